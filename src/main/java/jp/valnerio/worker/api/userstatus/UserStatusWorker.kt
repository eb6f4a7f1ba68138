/*
 * Runs as a WorkManager job that checks the stored API key and its authorization flag, posts the
 * key to the status URL and turns the JSON reply into a work Result. doWork does the checks and
 * the request, then hands the reply to onPostExecute for parsing. Only an "ok" status with a data
 * object updates the SDK config and stores the new user status with the current time. Every other
 * path returns failure with a reason string under the FAILURE_REASON output key.
 */
package jp.valnerio.worker.api.userstatus

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.database.DatabaseHelper
import app.geo.dao.BbSettingsDao
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.util.DebugLogger
import app.util.HttpUtil
import org.json.JSONObject

class UserStatusWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    init {
        // Done in the constructor so the database is initialized before doWork reads settings and
        // status through the DAOs.
        DatabaseHelper.initialize(context)
    }

    companion object {
        const val NAME = "jp.valnerio.worker.api.apikey.UserStatusWorker"
        private const val TAG = "UserStatusWorker"
    }

    override fun doWork(): Result {

        DebugLogger.debug.logInfo(TAG, "ユーザーステータス取得開始")

        val settings = BbSettingsDao.getInstance().getBbSettings()
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        // Both checks run before any network call, so an empty key or an apikeyAuthorized value
        // other than 1 fails without sending a request.
        if (settings.apiKey.isEmpty()) {
            // APIキーがない
            val output = workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to "Not found API Key.")
            return Result.failure(output)
        }

        if (userStatus.apikeyAuthorized != 1) {
            // 権限がない
            val output = workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to "Not authrised.")
            return Result.failure(output)
        }

        val body = "key=${settings.apiKey}"
        // A null reply from postJson is not checked here; onPostExecute turns it into a failure.
        val response = HttpUtil.postJson(AppConfig.statusUrl, body)
        return onPostExecute(response)
    }

    fun onPostExecute(result: JSONObject?): Result {
        val responseBody = ResponseBody.fromJson(result)

        if (responseBody == null) {
            val output = workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to "response.body is null.")
            return Result.failure(output)
        }

        // The status is compared ignoring case, so "OK" also succeeds; a missing data object then
        // fails with the same reason text as a null body.
        if (responseBody.status.equals("ok", true)) {
            val data = responseBody.data
                ?: return Result.failure(workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to "response.body is null."))
            DebugLogger.debug.logInfo(TAG, "onPostExecute data:$data")

            // SdkConfig 更新
            SdkConfigDao.getInstance().updateFromUserStatus(data)

            val userStatusDao = UserStatusDao.getInstance()
            // Only the userStatus field of data is saved here, stamped with the time this reply
            // was handled.
            userStatusDao.updateUserStatus(userStatus = data.userStatus, lastCheckUserStatusTime = System.currentTimeMillis())
            DebugLogger.debug.logInfo(TAG, "ユーザーステータス取得完了")

            return Result.success()
        } else {
            // A non-ok reply logs the raw JSON and uses the server message, which may be null, as
            // the failure reason.
            DebugLogger.debug.logInfo(TAG, "$result")
            val output = workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to responseBody.message)
            return Result.failure(output)
        }
    }
}
