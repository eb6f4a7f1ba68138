/*
 * Authenticates the stored API key with the auth endpoint from a WorkManager job and saves what
 * the server returns. doWork reads the key and user id from BbSettingsDao, gathers device, locale
 * and permission state, and posts a key=value&... string with HttpUtil.postJson. onPostExecute
 * parses the reply through ResponseBody.fromJson and, on an "ok" status, saves the config, marks
 * the key AUTHORIZED and records the server's device id. Each failure result carries a text reason
 * under ApiKeyOutputKeys.FAILURE_REASON.
 */
package jp.valnerio.worker.api.apikey

import android.content.Context
import android.os.Build
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.geo.dao.BbSettingsDao
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.database.DatabaseHelper
import java.net.URLEncoder
import jp.valnerio.manager.notification.BbNotificationManager
import app.geo.model.ApiKeyStatus
import org.json.JSONObject
import app.util.DebugLogger
import app.util.HttpUtil
import app.util.LibraryUtil
import app.util.PermissionUtil

class ApiKeyWorker(private val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    companion object {
        const val NAME = "jp.valnerio.worker.api.apikey.ApiKeyWorker"
        private const val TAG = "ApiKeyWorker"
        private const val FLG_TERMS_AGREED : Int = 1
    }

    /**
     * The database is set up when the worker is built, so the DAO singletons used in doWork and
     * onPostExecute can use it.
     */
    init {
        DatabaseHelper.initialize(context)
    }
    override fun doWork(): Result {
        DebugLogger.debug(TAG,"APIキー認証開始")
        val settingsDao = BbSettingsDao.getInstance()
        val bbSettings = settingsDao.getBbSettings()
        val apiKey = bbSettings.apiKey
        val userDeviceId = bbSettings.userId
        // A stored user id of 0 marks a device the server has not assigned yet, sent as
        // newdevice=1 together with user_device_id=0.
        val newFlg = (userDeviceId == 0L)
        val agreed = bbSettings.agreementTimeStamp > 0L
        val aid = LibraryUtil.getAdvertisingId(context)
        val model = LibraryUtil.getDeviceModel()
        val manufacturer = Build.MANUFACTURER
        val os = "Android" + Build.VERSION.RELEASE
        val language = LibraryUtil.getLanguage(context)
        val country = LibraryUtil.getCountry(context)
        val apiBase = AppConfig.authApikeyUrl
        val sdkVersion = AppConfig.sdkVersion
        val locationStatus = PermissionUtil.getLocationPermission(context).code
        val bluetoothStatus = if (LibraryUtil.isBluetoothEnabled()) 1 else 0
        val notificationManager = BbNotificationManager.getInstance(context)
        val channelId = notificationManager.channelId
        val notificationStatus = LibraryUtil.getChannelStatus(context, channelId)

        // An empty key ends the job as a failure before any request is sent.
        if (apiKey.isEmpty()) {
            return Result.failure(workDataOf(ApiKeyOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }
        // manufacturer and model go through URLEncoder, so a value such as "Google Inc" is sent as
        // "Google+Inc"; the other values are appended as they are.
        val paramStr = "key="+apiKey+
            "&newdevice="+(if (newFlg) 1 else 0)+
            "&adid="+aid+
            "&manufacturer="+URLEncoder.encode(manufacturer, "UTF-8")+
            "&model="+URLEncoder.encode(model, "UTF-8")+
            "&os="+os+
            "&language="+language+
            "&country="+country+
            "&sdk="+sdkVersion+
            "&terms_agreed="+(if (agreed) FLG_TERMS_AGREED else 0)+
            "&location_enabled="+locationStatus+
            "&bluetooth_enabled="+bluetoothStatus+
            "&notification_enabled="+notificationStatus+
            "&user_device_id="+userDeviceId
        val result = HttpUtil.postJson(apiBase, paramStr)
        return onPostExecute(result)
    }

    fun onPostExecute(result: JSONObject?): Result {
        val responseBody = ResponseBody.fromJson(result)
        if (responseBody != null) {
            // The status match ignores case, so "OK" or "Ok" also counts as success.
            if (responseBody.status.equals("ok", true)) {
                val data = responseBody.data
                    ?: return Result.failure(workDataOf(ApiKeyOutputKeys.FAILURE_REASON.key to "response.body is null."))
                DebugLogger.debug(TAG, "onPostExecute data:$data")
                // The config is written before the status becomes AUTHORIZED, so if
                // updateFromResponse throws, the status is not updated.
                SdkConfigDao.getInstance().updateFromResponse(data)
                UserStatusDao.getInstance().updateUserStatus(apiKeyStatus = ApiKeyStatus.AUTHORIZED)
                // A null or 0 id skips updateBbSettings, so the stored id stays as it was.
                if (data.userDeviceId != null && data.userDeviceId > 0) {
                    val settingsDao = BbSettingsDao.getInstance()
                    settingsDao.updateBbSettings(data.userDeviceId)
                }
                return Result.success()
            } else {
                DebugLogger.debug(TAG,result.toString())
                // Any other status fails with the server's message as the reason, after the raw
                // reply is logged.
                return Result.failure(workDataOf(ApiKeyOutputKeys.FAILURE_REASON.key to responseBody.message))
            }
        } else {
            return Result.failure(workDataOf(ApiKeyOutputKeys.FAILURE_REASON.key to "response.body is null."))
        }
    }

}
