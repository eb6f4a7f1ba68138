/*
 * Persists SDK settings as a Realm object and copies them into a plain LocalSdkConfigData through
 * convert. Every field has a default, so a freshly constructed instance carries a full
 * configuration, and its id of 1 means default instances share one primary key.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import jp.valnerio.entities.local.LocalSdkConfigData

@RealmClass
open class SdkConfigData() : RealmObject() {
    @PrimaryKey
    open var id: Int = 1
    open var isSecurityMode = false
    open var isDetectSharedBeacon = false
    /**
     * Defaults to true, unlike the other flags here, which start false.
     */
    open var isTermsAgreed = true
    open var isAgreementNotRequired = false
    open var disableBehaviorLog = false
    open var scanDuration = 20
    open var scanInterval = 5
    open var geofenceDuration = 300
    open var geofenceInterval = 5
    open var locationLogInterval = 300
    open var correctImm = 0.0
    open var correctNear = 0.0
    open var scan_by_distance_interval = 0L
    open var getStatusInterval = 600
    open var disableRealtimeSendlogs = false
    open var maxNumberOfLogs = 1000
    open var disableLocationOnExitLog = false
    open var bleScanMode = 0
    open var locationPriority = 104
    /**
     * Millisecond values: 180000 is 180 seconds, and the fastest interval below is 120000, two
     * minutes, so it is shorter than this one.
     */
    open var locationIntervalMillis = 180000L
    open var locationFastestIntervalMillis = 120000L
    open var sendLogsInterval = 0L
    open var updateBeaconsInterval = 0L
    open var disableUnlistedBeaconInquiries = false

    /**
     * Passes all 25 fields positionally in declaration order; several are same-typed Ints or
     * Booleans, so a reordering would compile but swap values.
     */
    internal fun convert(): LocalSdkConfigData {
        return LocalSdkConfigData(
                this.id,
                this.isSecurityMode,
                this.isDetectSharedBeacon,
                this.isTermsAgreed,
                this.isAgreementNotRequired,
                this.disableBehaviorLog,
                this.scanDuration,
                this.scanInterval,
                this.geofenceDuration,
                this.geofenceInterval,
                this.locationLogInterval,
                this.correctImm,
                this.correctNear,
                this.scan_by_distance_interval,
                this.getStatusInterval,
                this.disableRealtimeSendlogs,
                this.maxNumberOfLogs,
                this.disableLocationOnExitLog,
                this.bleScanMode,
                this.locationPriority,
                this.locationIntervalMillis,
                this.locationFastestIntervalMillis,
                this.sendLogsInterval,
                this.updateBeaconsInterval,
                this.disableUnlistedBeaconInquiries
        )
    }
}
