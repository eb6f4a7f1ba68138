// Stand-in for the push SDK's notice receiver base (jp.co.evvetro.ppsdk.notice.PPNoticeReceiver): the
// app declares its subclass in the manifest with the two actions below. Before a notice is shown the
// SDK asks noticeWillPush (true shows it, on the SDK's channel, opening the app with the notice); a
// tap reaches noticeDidClick through PP3NNoticeService.
package jp.co.evvetro.ppsdk.notice

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

abstract class PPNoticeReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_NOTICE_WILL_PUSH = "jp.co.evvetro.ppsdk.notice.WILL_PUSH"
        const val ACTION_NOTICE_DID_CLICK = "jp.co.evvetro.ppsdk.notice.DID_CLICK"
        const val EXTRA_CHANNEL = "jp.co.evvetro.ppsdk.notice.channel"
    }

    abstract fun noticeDidClick(context: Context?, notice: PPNotice): Boolean

    abstract fun noticeWillPush(context: Context?, notice: PPNotice, channel: String?): Boolean

    override fun onReceive(context: Context, intent: Intent) {
        val notice = PPNotice.fromIntent(intent) ?: return
        when (intent.action) {
            ACTION_NOTICE_WILL_PUSH -> {
                val channel = intent.getStringExtra(EXTRA_CHANNEL)
                if (noticeWillPush(context, notice, channel)) {
                    push(context, notice, channel ?: return)
                }
            }
            ACTION_NOTICE_DID_CLICK -> noticeDidClick(context, notice)
        }
    }

    private fun push(context: Context, notice: PPNotice, channel: String) {
        val open = (context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName))
            .putExtra(PP3NNoticeService.NOTICE_SERVICE_PROC_KIND, PP3NNoticeService.DO_NOTICE_TAP)
        notice.toIntent(open)
        val tap = PendingIntent.getActivity(context, notice.notificationId.hashCode(), open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(icon)
            .setContentTitle(notice.title)
            .setContentText(notice.message)
            .setAutoCancel(true)
            .setContentIntent(tap)
            .build()
        NotificationManagerCompat.from(context).notify(notice.notificationId.hashCode(), notification)
    }
}
