// Stand-in for the push SDK's notice controller (jp.co.evvetro.ppsdk.notice.l2.PP3NNoticeController):
// a tapped notice is broadcast to the app's PPNoticeReceiver (noticeDidClick).
package jp.co.evvetro.ppsdk.notice.l2

import android.content.Intent
import jp.co.evvetro.ppsdk.core.interfaces.PP3CSDKContextIF
import jp.co.evvetro.ppsdk.notice.PPNotice
import jp.co.evvetro.ppsdk.notice.PPNoticeReceiver

class PP3NNoticeController private constructor() {

    object SharedInstance {
        private val instance = PP3NNoticeController()

        @JvmStatic
        fun getInstance(): PP3NNoticeController = instance
    }

    var mSdkContext: PP3CSDKContextIF? = null

    fun onNotificationClick(intent: Intent) {
        val context = mSdkContext?.applicationContext ?: return
        val notice = PPNotice.fromIntent(intent) ?: return
        context.sendBroadcast(notice.toIntent(Intent(PPNoticeReceiver.ACTION_NOTICE_DID_CLICK)).setPackage(context.packageName))
    }
}
