// Stand-in for the push SDK's notice entry (jp.co.evvetro.ppsdk.notice.PPNoticeManager): the app's
// FCM service hands it each push; a notice of this SDK goes, on the SDK's notice channel, to the app's
// PPNoticeReceiver (noticeWillPush); the app's activity hands it the intent a tap opened, which goes
// through PP3NNoticeService to PPNoticeReceiver.noticeDidClick.
package jp.co.evvetro.ppsdk.notice

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import jp.co.evvetro.ppsdk.core.PPSDKManager
import jp.co.evvetro.ppsdk.notice.util.NoticeChannelUtil

object PPNoticeManager {

    const val NOTICE_CHANNEL_ID = "jp.evvetro.ppsdk3.android.notice.ChannelId"

    @JvmStatic
    fun onMessageReceived(context: Context, remoteMessage: RemoteMessage): Boolean {
        val sdk = PPSDKManager.sharedManager(context).context
        val notice = PPNotice.fromData(remoteMessage.data) ?: return false
        try {
            NoticeChannelUtil.createNoticeChannel(sdk)
        } catch (e: Exception) {
            sdk.debugLogGenerator.storeErrorLog(e)
        }
        val app = sdk.applicationContext
        app.sendBroadcast(notice.toIntent(Intent(PPNoticeReceiver.ACTION_NOTICE_WILL_PUSH))
            .putExtra(PPNoticeReceiver.EXTRA_CHANNEL, NOTICE_CHANNEL_ID)
            .setPackage(app.packageName))
        return true
    }

    /** Passes an intent opened by a notice tap to the notice service, once. */
    @JvmStatic
    fun onNoticeClick(intent: Intent?, context: Context) {
        if (intent == null || intent.getStringExtra(PP3NNoticeService.NOTICE_SERVICE_PROC_KIND) != PP3NNoticeService.DO_NOTICE_TAP) return
        PP3NNoticeService.enqueueNoticeWork(context, Intent(intent))
        intent.removeExtra(PP3NNoticeService.NOTICE_SERVICE_PROC_KIND)
    }

    @JvmStatic
    fun onNewToken(context: Context) {
        PPSDKManager.sharedManager(context).refreshDeviceToken()
    }

    @JvmStatic
    fun onDeletedMessages(context: Context) {
        PPSDKManager.sharedManager(context).context.debugLogGenerator.generateDebugLog("debug", "messages deleted", null)
    }

    @JvmStatic
    fun onMessageSent(messageId: String, context: Context) {
        PPSDKManager.sharedManager(context).context.debugLogGenerator.generateDebugLog("debug", "message sent: $messageId", null)
    }

    @JvmStatic
    fun onSendError(messageId: String, e: Exception, context: Context) {
        PPSDKManager.sharedManager(context).context.debugLogGenerator.storeErrorLog(e)
    }
}
