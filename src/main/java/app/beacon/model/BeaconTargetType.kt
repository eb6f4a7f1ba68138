package app.beacon.model

/** Whether a log row is about a registered beacon (BeaconLog.log_kind). */
enum class BeaconTargetType(val value: Int) {
    NOT_TARGET_BEACON(0),
    TARGET_BEACON(1);

    val code: Int get() = value
}
