/*
 * Receives callbacks from the BbManager SDK and also sets that SDK up. The companion initialize
 * gets the manager for a context and attaches a new EventLogger as its listener. It then
 * initializes the manager with the API key, turns scanning off, starts monitoring and passes
 * solvolorId as extra info. saveToken hands a push token to the manager obtained the same way.
 * Each callback only builds string forms of its arguments and keeps none of them.
 */
package jp.solvolor.player

import android.content.Context
import android.location.Location
import app.valnerio.core.BbListener
import app.valnerio.core.BbManager
import app.beacon.model.BbErrorCode
import java.io.FileNotFoundException

class EventLogger : BbListener {
    override fun onEvent(
        timestamp: Long,
        eventType: Int,
        groups: List<Any?>,
        userGroups: List<Any?>,
        contents: List<Any?>,
        attributes: Map<String, Any?>,
    ) {
        groups.toString()
        userGroups.toString()
        contents.toString()
        attributes.toString()
    }

    override fun onEventBatch(
        timestamp: Long,
        groups: List<Any?>,
        userGroups: List<Any?>,
        contents: List<Any?>,
    ) {
        groups.toString()
        userGroups.toString()
        contents.toString()
    }

    override fun onError(
        code: BbErrorCode,
        message: String,
    ) {
        code.name
    }

    override fun onLocationUpdate(location: Location) {
        location.toString()
    }

    companion object {
        /**
         * Java callers see FileNotFoundException as a checked exception they must handle.
         */
        @Throws(FileNotFoundException::class)
        fun initialize(context: Context, apiKey: String, solvolorId: String) {
            BbManager.getInstance(context).apply {
                // The listener is assigned before initialize2(apiKey) and startMonitoring2(), so it
                // is in place when either runs.
                listener = EventLogger()
                initialize2(apiKey)
                // Scanning is switched off after initialize2 but before monitoring starts.
                scanEnabled = false
                startMonitoring2()
                setExtraInfo2(solvolorId, "")
            }
        }

        fun saveToken(context: Context, token: String) {
            // The manager is obtained through the same getInstance(context) call that initialize
            // uses.
            BbManager.getInstance(context).onNewFcmToken(token)
        }
    }
}
