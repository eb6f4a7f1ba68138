package app.beacon.model

/** Whether monitoring runs, as kept in the settings. */
enum class MonitoringStatus(val value: String) {
    STOP("stop"),
    RUNNING("running")
}
