package app.beacon.model

/** Extras of the notification intents; CONTENT is the one the host app reads ("BB_Content"). */
enum class IntentExtraKey(private val key: String) {
    BEACON_ID("BB_BeaconId"),
    CONTENT("BB_Content"),
    NOTIFICATION_CREATOR("BB_NotificationCreator");

    fun getKey(): String = key
}
