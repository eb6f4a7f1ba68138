package app.beacon.model

/** The category of a contents log row: the notification was posted, or the user opened it. */
enum class LogCategory(val value: Int) {
    PUSH(1),
    VIEW(2)
}
