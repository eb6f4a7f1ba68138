// Stand-in for an internal of the KARTE notifications library (not served): a dismissed KARTE
// push is tracked as ignored and its krt_* extras dropped.
package handler

import io.karte.android.tracking.Tracker
import push.PushPayload

object IgnoredMessageHandler {
    fun handle(payload: PushPayload) {
        if (payload.isValid) {
            Tracker.track("_message_ignore", MessageHandler.values(payload))
        }
        payload.clearExtras()
    }
}
