package app.geo.model

import java.util.TimeZone

/** A ContentsLog row (LogStore.readContentsLog). */
data class ContentsLogEntry(
    var id: Long = 0,
    var logCategory: Int = 0,
    var contentsId: Long = 0,
    var beaconId: Long = 0,
    var usergroupId: Long = 0,
    var groupId: Long = 0,
    var detectedTime: Long = 0,
    var timezone: String? = TimeZone.getDefault().id,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var altitude: Double? = null,
    var acch: Float? = null,
    var acca: Float? = null,
    var timelag: Long = 0,
    var batteryLevel: Float = 0f
)
