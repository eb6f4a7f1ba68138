// Stand-in for an internal of the KARTE notifications library (not served): what a push carries
// for the click/ignore events.
package push

interface PushPayload {
    val eventValues: Map<String, String>?
    val campaignId: String?
    val shortenId: String?
    val isPushNotification: Boolean
    val isMassPush: Boolean
    val isValid: Boolean

    fun clearExtras()
}
