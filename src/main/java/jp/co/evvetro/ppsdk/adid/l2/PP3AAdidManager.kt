/*
 * Holds the device advertising ID and its limit-ad-tracking setting in companion fields, which
 * getGoogleAdInfo fills from AdvertisingIdClient. Construction records a version string and
 * registers one AdidFetchTask, built with this manager, with the task manager twice. updateState
 * sets the shared work flag from the SDK state. After a fetch, callers read adid, adTrackingLimit
 * and exceptionFlag.
 */
package jp.co.evvetro.ppsdk.adid.l2

import android.content.Context
import android.os.HandlerThread
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import jp.co.evvetro.ppsdk.core.interfaces.PP3CAppSettingAccessorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CDebugLogGeneratorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CPPSdkState
import jp.co.evvetro.ppsdk.core.interfaces.PP3CPPSdkStateAccessorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CRemoteConfigAccessorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CSharePreferenceAccessorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CTaskManagerIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CUserDataAccessorIF

class PP3AAdidManager(
    private val sharePreferenceAccessor: PP3CSharePreferenceAccessorIF,
    private val appSettingAccessor: PP3CAppSettingAccessorIF,
    private val ppsdkStateAccessor: PP3CPPSdkStateAccessorIF,
    private val userDataAccessor: PP3CUserDataAccessorIF,
    private val taskManager: PP3CTaskManagerIF,
    private val remoteConfig: PP3CRemoteConfigAccessorIF,
    private val debugLogGenerator: PP3CDebugLogGeneratorIF) {

    /**
     * Companion state is shared across all instances, so a value stored through one manager is
     * seen through any other.
     */
    companion object {
        // 保持用
        var adid: String? = null
        /**
         * Stays null when the lookup threw; otherwise holds the limit-ad-tracking value read last.
         */
        var adTrackingLimit: Boolean? = null
        /**
         * Set to true on a failed lookup and never cleared by this class.
         */
        var exceptionFlag = false

        // 処理中フラグ
        var work = false

        // Permission確認用
        private const val ADID_PERMISSION = "com.google.android.gms.permission.AD_ID"

        // 取得間隔 24時間のみ
        private const val GET_ADID_TASK_EXECUTION_INTERVAL = 24 * 60 * 60

        // SharedPreferenceキー
        private const val KEY_ADID_LAST_GET_TIME = "adid_last_get_time"

        // 権限がない場合の広告ID値
        private const val NO_PERMISSION_ADID = "00000000-0000-0000-0000-000000000000"
    }

    init {
        // バージョン登録
        appSettingAccessor.setAdidVer("3.7.0")

        // Task登録
        val adidFetchTask = AdidFetchTask(this)
        // The same task object is registered twice, once with each flag value.
        taskManager.addTask(adidFetchTask, false)
        taskManager.addTask(adidFetchTask, true)
    }

    fun updateState(sdkThread: HandlerThread) {
        // Any state other than STOP sets work to true.
        work = when (ppsdkStateAccessor.ppSdkState) {
            PP3CPPSdkState.STOP -> {
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo is a blocking call that the library rejects on the
     * main thread; such a rejection lands in the catch below like any other exception.
     */
    fun getGoogleAdInfo(context: Context) {
        var googleAdid: String? = null
        var tmpAdTrackingLimit: Boolean? = null
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            tmpAdTrackingLimit = adInfo.isLimitAdTrackingEnabled
            // The ID is kept only when tracking is not limited and it differs from
            // NO_PERMISSION_ADID. For example, limited = true leaves adid null but sets
            // adTrackingLimit to true.
            if (!tmpAdTrackingLimit && NO_PERMISSION_ADID != adInfo.id) {
                googleAdid = adInfo.id
            }
        } catch (e: Exception) {
            exceptionFlag = true
            debugLogGenerator.generateDebugLog(
                "error",
                "[getGoogleAdInfo] Exception: $e",
                null
            )

        }
        // Both fields are overwritten on every call, so a failed lookup also clears a previously
        // stored ID.
        adid = googleAdid
        adTrackingLimit = tmpAdTrackingLimit
    }
}
