// Stand-in for an internal of the KARTE notifications library (not served): on a tap of a KARTE
// push, tracks the message-click event with the campaign and the push's event values, then drops
// the krt_* extras from the intent.
package handler

import io.karte.android.tracking.Tracker
import push.PushPayload

object MessageHandler {
    fun handle(payload: PushPayload) {
        if (payload.isValid) {
            Tracker.track("_message_click", values(payload))
        }
        payload.clearExtras()
    }

    internal fun values(payload: PushPayload): Map<String, Any?> {
        val values = HashMap<String, Any?>(payload.eventValues ?: emptyMap())
        values["message"] = mapOf(
            "campaign_id" to payload.campaignId,
            "shorten_id" to payload.shortenId,
            "mass_push" to payload.isMassPush,
        )
        return values
    }
}
