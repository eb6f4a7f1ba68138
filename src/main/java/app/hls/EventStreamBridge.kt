/*
 * Registers itself as the stream handler of a Flutter event channel and forwards events and errors
 * to whichever sink is listening; while no listener is attached, sends are dropped.
 */
package app.hls

import ads.PlayerException
import io.flutter.plugin.common.EventChannel

class EventStreamBridge(private val eventChannel: EventChannel): EventChannel.StreamHandler {

    private var sink: EventChannel.EventSink? = null

    init {
        eventChannel.setStreamHandler(this)
    }

    fun dispose() {
        sink?.also {
            it.endOfStream()
            onCancel(null)
        }
        eventChannel.setStreamHandler(null)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        sink = events
    }

    override fun onCancel(arguments: Any?) {
        sink = null
    }

    fun error(code: String?, message: String?, detail: Any?) {
        // A PlayerException is turned into its detail map, so the sink receives a map in its
        // place.
        val detail: Any? = if(detail is PlayerException) detail.toDetailMap() else detail
        sink?.error(code, message, detail)
    }

    fun sendEvent(method: String, arguments: Map<String, Any?> = HashMap()) {
        // The event name goes under the "event" key, replacing any caller entry with that key.
        sink?.success(
            arguments.plus("event" to method)
        )
    }
}
