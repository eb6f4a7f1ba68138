/*
 * Stores a beacon record as a Realm object keyed by id, holding coordinates, detection state,
 * linked BeaconGroup entries and an attributes JSON string. convert turns it into a
 * LocalTargetBeaconInfo and converts each group along the way.
 */
package jp.valnerio.entities

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import java.util.Date

import jp.valnerio.entities.local.LocalTargetBeaconInfo

@RealmClass
open class TargetBeaconInfo : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var wildCardId: Long = 0
    @Required
    var name: String
    @Required
    var uuid: String
    var major: Int = 0
    var minor: Int = 0
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var altitude: Double = 0.0
    @Required
    var address: String
    var proximity: Int = 0
    var lastDetected: Date? = null
    var priority: Int = 0
    var targetBeacon: Int = 0
    var contentPopupNg: Int = 0
    var groups: RealmList<BeaconGroup>
    @Required
    var attributesJson: String
    var wildcardDetected: Boolean = false

    init {
        name = ""
        uuid = ""
        address = ""
        groups = RealmList()
        attributesJson = ""
    }

    /**
     * Arguments are positional, so their order must match the LocalTargetBeaconInfo constructor.
     */
    internal fun convert(): LocalTargetBeaconInfo = LocalTargetBeaconInfo(
        id,
        wildCardId,
        name,
        uuid,
        major,
        minor,
        longitude,
        latitude,
        altitude,
        address,
        proximity,
        lastDetected,
        priority,
        targetBeacon,
        contentPopupNg,
        groups.map { it.convert() },
        attributesJson,
        wildcardDetected
    )
}
