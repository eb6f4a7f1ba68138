package app.geo.model

/**
 * A GeofenceInfo row (GeoDao.cursorToGeofence). The table has no radius column: the radius is
 * kept in the address column; proximity marks an entered geofence, lastDetected an exited one.
 */
data class Geofence2(
    var id: Long = 0,
    var name: String = "",
    var longitude: Double = 0.0,
    var latitude: Double = 0.0,
    var altitude: Double = 0.0,
    var address: Double = 0.0,
    var proximity: Boolean = false,
    var lastDetected: Boolean = false,
    var priority: Long = 0,
    var targetBeacon: Long = 0,
    var groupIds: String = "",
    var groups: List<BeaconGroup> = ArrayList()
) {
    var radius: Double
        get() = address
        set(value) { address = value }

    fun isEnter(): Boolean = proximity

    fun isExit(): Boolean = lastDetected
}
