/*
 * Holds one immutable set of settings values as a Kotlin data class with no logic of its own
 * beyond the compiler-generated equals, hashCode, toString, copy and componentN functions. Callers
 * build it in one constructor call and read each value by name or by position.
 */
package jp.valnerio.worker.api.apikey

/**
 * Only userDeviceId may be null, so every other value must be supplied. The enable and disable
 * settings are Int, not Boolean. Declaration order fixes positional arguments and component1
 * through component36, so reordering parameters silently shifts destructured values.
 */
data class ResponseData
(
    val userDeviceId                    :Long?
    ,val enableSecurityMode             :Int
    ,val enableDetectSharedBeacon       :Int
    ,val scanInterval                   :Int
    ,val scanDuration                   :Int
    ,val agreementNotRequired           :Int
    ,val correctImm                     :Double
    ,val correctNear                    :Double
    ,val locationLogInterval            :Int
    ,val locationActivityType           :Int
    ,val locationDistanceFilter         :Int
    ,val locationDesiredAccuracy        :Int
    ,val locationPauseLocation          :Int
    ,val disableBehaviorLog             :Int
    ,val disableBgScanBeacon         :Int
    ,val disableRealtimeSendLogs        :Int
    ,val scanByDistanceInterval         :Long
    ,val getStatusInterval              :Int
    ,val geoFenceInterval               :Int
    ,val geoFenceDuration               :Int
    ,val wakeupMode                     :Int
    ,val wakeupRegionRadius             :Double
    ,val maxNumberOfLogs                :Int
    ,val disableLocationOnExitLog       :Int
    ,val bleScanMode                    :Int
    ,val locationPriority               :Int
    ,val locationIntervalMillis         :Long
    ,val locationFastestIntervalMillis  :Long
    ,val sendLogsInterval               :Long
    ,val updateBeaconsInterval          :Long
    ,val disableUnlistedBeaconInquiries :Int
    ,val conditionalContentRequestInterval:Long
    ,val conditionalContentLocationValidPeriod: Int
    ,val enableDebugMode: Int
    ,val locationMinUpdateDistanceMeters: Double
    ,val recordUseragentFlg: Int
)
