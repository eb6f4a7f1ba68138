/*
 * Reads push-related string extras from one Intent into properties when the object is built, and
 * exposes them through PushPayload. Every property is a val filled at construction, so clearExtras
 * and restoreComponent change the Intent but not the values already read. A caller can check
 * isValid and read the campaign data, then strip the extras and restore the saved component on the
 * same Intent.
 */
package push

import android.content.ComponentName
import android.content.Intent
import util.StringMapParser

class PushIntentParser(private val intent: Intent) : PushPayload {

    val pushNotification: String? = intent.getStringExtra("krt_push_notification")

    val massPushNotification: String? = intent.getStringExtra("krt_mass_push_notification")

    /**
     * True when either extra is present with any value, whereas isPushNotification and isMassPush
     * need exactly "true". For example, an extra of "false" makes isPush true but both flags
     * false.
     */
    val isPush: Boolean = pushNotification != null || massPushNotification != null

    private val event: MessageType? = MessageType.fromEventName(intent.getStringExtra("krt_event_name"))

    override val eventValues: Map<String, String>? = StringMapParser.parse(intent.getStringExtra("krt_event_values"))

    override val campaignId: String? = intent.getStringExtra("krt_campaign_id")

    override val shortenId: String? = intent.getStringExtra("krt_shorten_id")

    override val isPushNotification: Boolean = pushNotification == "true"

    override val isMassPush: Boolean = massPushNotification == "true"

    override val isValid: Boolean
        get() = isPush

    fun getEvent(): MessageType? = event

    fun getIntent(): Intent = intent

    override fun clearExtras() {
        intent.removeExtra("krt_push_notification")
        intent.removeExtra("krt_mass_push_notification")
        intent.removeExtra("krt_event_values")
        intent.removeExtra("krt_campaign_id")
        intent.removeExtra("krt_shorten_id")
        intent.removeExtra("krt_event_name")
    }

    /**
     * Removes the saved name before applying it. If the extra is absent, or unflattenFromString
     * cannot parse it and returns null, the component is cleared.
     */
    fun restoreComponent() {
        val extra = intent.getStringExtra("krt_component_name")
        intent.removeExtra("krt_component_name")
        if (extra != null) {
            intent.component = ComponentName.unflattenFromString(extra)
        } else {
            intent.component = null
        }
    }
}
