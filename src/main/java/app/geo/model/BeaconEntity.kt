package app.geo.model

/** A CachedBeacon row: a detected beacon kept until its exit (CachedBeaconDao). */
data class BeaconEntity(
    var id: Long = 0,
    var uuid: String = "",
    var major: Int = 0,
    var minor: Int = 0,
    var address: String = "",
    var lastDetected: Long = 0,
    var rssi: Int = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var altitude: Double = 0.0,
    var accuracy: Float = 0f,
    var verticalAccuracy: Float = 0f,
    var timelag: Long = 0,
    var detectedDistance: Float = 0f,
    var beaconId: Long = 0
)
