// Stand-in for the push SDK's notice (jp.co.evvetro.ppsdk.notice.PPNotice): the fields a notice push
// carries, under the extra names PP3NNoticeService reads.
package jp.co.evvetro.ppsdk.notice

import android.content.Intent

class PPNotice(
    val notificationId: String,
    val title: String?,
    val message: String?,
    val url: String?,
    val triggerKind: String?,
    val triggerId: Int,
    val triggerTagId: Int,
    val triggerEvent: String?,
    val pushStart: String?,
    val pushEnd: String?
) {
    fun toIntent(intent: Intent): Intent = intent
        .putExtra("notification_id", notificationId)
        .putExtra("notification_title", title)
        .putExtra("notification_message", message)
        .putExtra("notification_url", url)
        .putExtra("trigger_kind", triggerKind)
        .putExtra("trigger_id", triggerId)
        .putExtra("trigger_tag_id", triggerTagId)
        .putExtra("trigger_event", triggerEvent)
        .putExtra(PUSH_START, pushStart)
        .putExtra(PUSH_END, pushEnd)

    companion object {
        const val PUSH_START = "jp.evvetro.ppsdk3.android.notice.pushStart"
        const val PUSH_END = "jp.evvetro.ppsdk3.android.notice.pushEnd"

        /** Null when the intent carries no notice id. */
        @JvmStatic
        fun fromIntent(intent: Intent): PPNotice? {
            val id = intent.getStringExtra("notification_id") ?: return null
            return PPNotice(id, intent.getStringExtra("notification_title"), intent.getStringExtra("notification_message"),
                intent.getStringExtra("notification_url"), intent.getStringExtra("trigger_kind"),
                intent.getIntExtra("trigger_id", -1), intent.getIntExtra("trigger_tag_id", -1),
                intent.getStringExtra("trigger_event"), intent.getStringExtra(PUSH_START), intent.getStringExtra(PUSH_END))
        }

        /** Null when the push data carry no notice id (not a notice of this SDK). */
        @JvmStatic
        fun fromData(data: Map<String, String>): PPNotice? {
            val id = data["notification_id"] ?: return null
            return PPNotice(id, data["notification_title"], data["notification_message"], data["notification_url"],
                data["trigger_kind"], data["trigger_id"]?.toIntOrNull() ?: -1, data["trigger_tag_id"]?.toIntOrNull() ?: -1,
                data["trigger_event"], data["push_start"], data["push_end"])
        }
    }
}
