package app.geo.model

import java.util.Date

/** A TargetBeaconInfo row with its resolved groups (GeoDao.cursorToBeacon). */
data class BeaconInfo(
    var id: Long = 0,
    var wildcardId: Long = 0,
    var name: String = "",
    var uuid: String = "",
    var major: Int = 0,
    var minor: Int = 0,
    var longitude: Double = 0.0,
    var latitude: Double = 0.0,
    var altitude: Double = 0.0,
    var address: String = "",
    var proximity: Int = 0,
    var lastDetected: Date? = null,
    var priority: Int = 0,
    var targetBeacon: Int = 0,
    var contentPopupNg: Int = 0,
    var groupIds: String = "",
    var groups: List<BeaconGroup> = ArrayList(),
    var attributesJson: String = "",
    var wildcardDetected: Boolean = false,
    var downloadGroupBeacon: Boolean = false
)
