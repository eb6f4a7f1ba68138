// Stand-in for an internal of the KARTE notifications library (not served): the push event a
// notification intent names in its krt_event_name extra.
package push

enum class MessageType(val eventName: String) {
    MESSAGE_OPEN("message_open"),
    MESSAGE_IGNORE("message_ignore");

    companion object {
        fun fromEventName(eventName: String?): MessageType? = values().firstOrNull { it.eventName == eventName }
    }
}
