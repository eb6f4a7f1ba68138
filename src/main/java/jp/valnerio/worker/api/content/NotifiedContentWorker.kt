/*
 * Runs as a WorkManager job that fetches notified content from a server and caches the raw JSON
 * reply in shared preferences. doWork reads paging, category, date-range and extra values from
 * inputData and takes the API key and user id from BbSettingsDao. It fails early with a
 * FAILURE_REASON output if either of those two is missing. Otherwise it builds a query string,
 * posts it with HttpUtil.postJson and passes the reply to onPostExecute. That method succeeds only
 * when ResponseBody reports status "ok", and then stores the full JSON through
 * notifiedContentResponse.
 */
package jp.valnerio.worker.api.content

import android.content.Context
import android.content.SharedPreferences
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.database.DatabaseHelper
import app.util.StringPreferenceProperty
import app.geo.dao.BbSettingsDao
import app.util.PrefsHelper
import app.util.DebugLogger
import app.util.HttpUtil
import java.net.MalformedURLException
import org.json.JSONObject

class NotifiedContentWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    // sharedPreferences
    private val pref: SharedPreferences = PrefsHelper.getPrefs(context)
    /**
     * Backed by pref under AppConfig.notifiedResponseBodyKey with "" as its default; assigning to
     * it writes the value to preferences.
     */
    var notifiedContentResponse: String by StringPreferenceProperty(pref, AppConfig.notifiedResponseBodyKey, "")

    @Throws(MalformedURLException::class)
    override fun doWork(): Result {
        DebugLogger.logInfo(TAG, "通知コンテンツ取得開始")

        // Settings are read after the init block has already called DatabaseHelper.initialize
        // during construction.
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()

        // API call
        val sendCategory = this.inputData.getInt(NotifiedContentInputKeys.SEND_CATEGORY.key, 0)
        val page = this.inputData.getInt(NotifiedContentInputKeys.PAGE.key, 0)
        val pageSize = this.inputData.getInt(NotifiedContentInputKeys.PAGE_SIZE.key, 0)
        // A missing FROM, TO or EXTRA value is null, and its parameter is then left out of the
        // query.
        val from = this.inputData.getString(NotifiedContentInputKeys.FROM.key)
        val to = this.inputData.getString(NotifiedContentInputKeys.TO.key)
        val userIdType = this.inputData.getInt(NotifiedContentInputKeys.USER_ID_TYPE.key, 0)
        val extra = this.inputData.getString(NotifiedContentInputKeys.EXTRA.key)
        val apiKey = bbSettings.apiKey
        val userDeviceId = bbSettings.userId

        // param の設定
        if (apiKey.isEmpty()) {
            val outputData = workDataOf(NotifiedContentOutputKeys.FAILURE_REASON.key to "Not found API Key.")
            return Result.failure(outputData)
        } else if (userDeviceId == 0L) {
            val outputData = workDataOf(NotifiedContentOutputKeys.FAILURE_REASON.key to "Not found userId.")
            return Result.failure(outputData)
        }
        // Example query with all ints defaulted:
        // key=...&userdevice_id=5&send_category=0&page=0&page_size=0&user_id_type=0.
        var param = "key=${apiKey}"
        param += "&userdevice_id=${userDeviceId}"
        param += "&send_category=$sendCategory"
        param += "&page=$page"
        param += "&page_size=$pageSize"
        if (from != null) param += "&from=$from"
        if (to != null) param += "&to=$to"
        param += "&user_id_type=$userIdType"
        if (extra != null) param += "&extra=$extra"
        // the API key is masked in the log output
        DebugLogger.logInfo(TAG, "param: ${param.replace(apiKey, "***")}")

        // A null result is handled in onPostExecute, which then fails with "response.body is
        // null."
        val result  = HttpUtil.postJson(AppConfig.notifiedContentsUrl, param)
        return onPostExecute(result)
    }

    fun onPostExecute(result: JSONObject?): Result {
        val responseBody = ResponseBody.fromJson(result)
        // responseが空の場合
        if (responseBody == null) {
            val outputData = workDataOf(NotifiedContentOutputKeys.FAILURE_REASON.key to "response.body is null.")
            return Result.failure(outputData)
        }

        // The status check ignores case, so "OK" also succeeds. result is non-null here because
        // ResponseBody.fromJson returns null for null input.
        if (responseBody.status.equals("ok", ignoreCase = true)) {
            notifiedContentResponse = result.toString()
            return Result.success()
        } else {
            // For any status other than "ok", the whole reply is logged and its message becomes
            // the failure reason.
            DebugLogger.logInfo(TAG, "$result")
            val outputData = workDataOf(NotifiedContentOutputKeys.FAILURE_REASON.key to responseBody.message)
            return Result.failure(outputData)
        }
    }

    companion object {
        const val NAME = "jp.valnerio.worker.api.content.NotifiedContentWorker"
        private const val TAG = "NotifiedContentWorker"
    }

    init {
        DatabaseHelper.initialize(context)
    }
}
