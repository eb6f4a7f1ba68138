package app.geo.model

import java.util.TimeZone

/** A BeaconLog row (LogStore.readBeaconLog). */
data class BeaconLogEntry(
    var id: Long = 0,
    var logKind: Int = 0,
    var eventKind: Int = 0,
    var detectedTime: Long = 0,
    var beaconId: Long = 0,
    var noticed: Int = 0,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var acch: Float? = null,
    var acca: Float? = null,
    var timelag: Long = 0,
    var uuid: String? = null,
    var major: Int = 0,
    var minor: Int = 0,
    var bdaddr: String? = null,
    var altitude: Double? = null,
    var timezone: String? = TimeZone.getDefault().id,
    var rssi: Int? = null,
    var groupIds: String? = null,
    var debug: String? = null,
    var wildcardBeaconId: Long = 0,
    var detectedDistance: Float = 0f
)
