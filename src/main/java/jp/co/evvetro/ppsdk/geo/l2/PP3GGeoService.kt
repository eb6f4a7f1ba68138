/*
 * Runs geo work queued through JobIntentService on a background worker. Each job sets up the SDK
 * manager, passes the intent to the geo controller singleton, and logs start, end and any
 * exception through that controller's SDK context when the context is set.
 */
package jp.co.evvetro.ppsdk.geo.l2

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import jp.co.evvetro.ppsdk.core.PPSDKManager

/**
 * ジオ機能のJobIntentService
 */
class PP3GGeoService : JobIntentService() {

    companion object Launcher {
        private const val JOB_ID = 2001
        /**
         * Every geo job is queued under the fixed ID 2001, apart from the notice service's ID 1.
         */
        fun enqueueGeoWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, PP3GGeoService::class.java, JOB_ID, work)
        }
    }

    override fun onHandleWork(intent: Intent) {

        try {
            // This runs before the controller is touched so that the SDK is set up first.
            PPSDKManager.sharedManager(applicationContext)

            PP3GGeoController.SharedInstance.getInstance().mSdkContext?.let {
                it.debugLogGenerator?.generateDebugLog("debug", "ジオサービス処理 開始" + " [intent:" + intent + "]", null)
            }

            // ジオ機能の処理を依頼
            PP3GGeoController.SharedInstance.getInstance().onIntentReceive(intent)

            PP3GGeoController.SharedInstance.getInstance().mSdkContext?.let {
                it.debugLogGenerator?.generateDebugLog("debug", "ジオサービス処理 終了" + " [intent:" + intent + "]", null)
            }
        } catch (e: Exception) {
            // Any Exception from setup or from the controller is stored as an error log only when
            // the SDK context exists; otherwise nothing is recorded.
            PP3GGeoController.SharedInstance.getInstance().mSdkContext?.let {
                // 例外内容を残す
                it.debugLogGenerator?.storeErrorLog(e)
            }
        }
    }

}
