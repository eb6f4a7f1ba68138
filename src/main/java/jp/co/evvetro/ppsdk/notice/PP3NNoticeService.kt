/*
 * Handles notice work queued through JobIntentService. Each job sets up the SDK manager, gets the
 * notice controller singleton, and logs start and end when the controller's SDK context is set.
 * Only intents whose process-kind extra equals the tap marker are passed to the controller as
 * notification clicks; other intents produce only the log lines.
 */
package jp.co.evvetro.ppsdk.notice

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import jp.co.evvetro.ppsdk.core.PPSDKManager
import jp.co.evvetro.ppsdk.notice.l2.PP3NNoticeController

/**
 * 通知サービス
 */
class PP3NNoticeService : JobIntentService() {

    companion object Launcher {
        /**
         * Callers put DO_NOTICE_TAP under this key to make onHandleWork treat the intent as a
         * notification tap.
         */
        const val NOTICE_SERVICE_PROC_KIND = "noticeServiceProcKind"
        const val DO_NOTICE_TAP = "doNoticeTap"

        fun enqueueNoticeWork(context: Context, work: Intent) {
            // 戻値なし
            JobIntentService.enqueueWork(context, PP3NNoticeService::class.java, 1, work)
        }
    }

    override fun onCreate() {
        super.onCreate()

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onHandleWork(intent: Intent) {

        PPSDKManager.sharedManager(applicationContext)

        // 通知機能を取得
        val controller = PP3NNoticeController.SharedInstance.getInstance()

        controller.mSdkContext?.let {
            it.debugLogGenerator?.generateDebugLog("debug", "通知サービス処理開始" + " [intent:" + intent + "]", null)
        }

        // getStringExtra returns null when the key is absent, and Kotlin's == is null-safe, so
        // such intents skip the tap branch.
        if(intent.getStringExtra(NOTICE_SERVICE_PROC_KIND) == DO_NOTICE_TAP){
            // タップ時の処理
            intent.getStringExtra("notification_id")     // 通知の識別子
            intent.getStringExtra("notification_title")  // 通知のタイトル
            intent.getStringExtra("notification_message")    // 通知本文
            intent.getStringExtra("notification_url")    // 通知のURL
            intent.getStringExtra("trigger_kind")    // トリガーの種類
            intent.getIntExtra("trigger_id", -1)    // 通知トリガーのID
            intent.getIntExtra("trigger_tag_id", -1) // 通知トリガータグのID
            intent.getStringExtra("trigger_event")   // トリガーのイベント
            intent.getStringExtra("jp.evvetro.ppsdk3.android.notice.pushStart")
            intent.getStringExtra("jp.evvetro.ppsdk3.android.notice.pushEnd")
            // 通知のタップ処理をコントローラーに通知
            controller.onNotificationClick(intent)
        }

        controller.mSdkContext?.let {
            it.debugLogGenerator?.generateDebugLog("debug", "通知サービス処理終了" + " [intent:" + intent + "]", null)
        }

    }
}
