package app.beacon.model

/** The event of a beacon or geofence log row (BeaconLog.event_kind). */
enum class BeaconEventType(val value: Int) {
    ENTER(1),
    EXIT(2),
    SCAN_ERROR(9);

    fun getCode(): Int = value
}
