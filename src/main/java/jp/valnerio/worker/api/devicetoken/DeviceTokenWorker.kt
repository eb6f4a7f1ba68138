/*
 * WorkManager worker that posts a device token, with the user device id and API key from
 * BbSettings, to the registration URL and maps the JSON reply to a Result. The init block calls
 * DatabaseHelper.initialize before doWork reads BbSettings, UserStatus and SdkConfig through their
 * DAOs. doWork fails on too many attempts or a missing token, and retries until the API key is
 * authorized and either a user id or terms agreement exists. onPostExecute turns an unparseable
 * reply into retry, status ok into success and anything else into failure carrying the server
 * message.
 */
package jp.valnerio.worker.api.devicetoken

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.geo.dao.BbSettingsDao
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.database.DatabaseHelper
import java.net.MalformedURLException
import org.json.JSONObject
import app.util.DebugLogger
import app.util.HttpUtil

@Suppress("FunctionName")
class DeviceTokenWorker(private val context:Context, workerParameters: WorkerParameters):Worker(context, workerParameters) {

    init {
        DatabaseHelper.initialize(context)
    }

    companion object {
        const val NAME = "jp.valnerio.worker.api.apikey.DeviceTokenWorker"
        private const val TAG = "DeviceTokenWorker"
    }

    @Throws(MalformedURLException::class)
    override fun doWork(): Result {
        DebugLogger.logInfo(TAG, "デバイストークン登録開始")

        // リトライ回数が上限を超えたら失敗にする
        if (runAttemptCount > 10) {
            val output = workDataOf(
                    DeviceTokenOutputKeys.FAILURE_REASON.key to "Limit retry."
            )
            return Result.failure(output)
        }

        // BbSettings設定を取得
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()

        // 利用状態取得
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        // sdk_config取得
        val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()

        // 利用状態が1以外の場合はリトライ
        if (userStatus.apikeyAuthorized != 1) {
            return Result.retry()
        }

        // countが0以下かつsdk_configが無効ならリトライ
        if (bbSettings.userId <= 0L && !sdkConfig.isTermsAgreed) {
            // リトライ
            return Result.retry()
        }

        val token = inputData.getString(DeviceTokenInputKeys.TOKEN.key)
        if (token == null) {
            val output = workDataOf(
                    DeviceTokenOutputKeys.FAILURE_REASON.key to "Not found token."
            )
            return Result.failure(output)
        }

        val param = "token=$token&userdevice_id=${bbSettings.userId}&key=${bbSettings.apiKey}"
        DebugLogger.logInfo(TAG, "param: token=***&userdevice_id=${bbSettings.userId}&key=***")

        // A null reply reaches onPostExecute, where ResponseBody.fromJson gives null and the work
        // is retried.
        return onPostExecute(HttpUtil.postJson(AppConfig.registerDeviceTokenUrl, param))
    }

    @Suppress("RedundantIf")
    fun onPostExecute(result: JSONObject?): Result {

        val response = ResponseBody.fromJson(result)

        if (response == null) {
            return Result.retry()
        }

        // The match ignores case, so "OK" succeeds. Any other status fails without a retry.
        if (response.status.equals("ok", true)) {
            DebugLogger.logInfo(TAG, "デバイストークン登録完了")
            return Result.success()
        } else {
            DebugLogger.logInfo(TAG, result.toString())
            val output = workDataOf(
                    DeviceTokenOutputKeys.FAILURE_REASON.key to response.message
            )
            return Result.failure(output)
        }
    }
}
