/*
 * A WorkManager job that downloads download-group data from the server and replaces the local
 * copy. doWork reads the stored settings and user status. It fails early when the API key is
 * empty, authorization is not 1, the user id is 0, or the stored expiry has not passed. Otherwise
 * it posts the key and device id and hands the JSON response to onPostExecute. On an "ok" status,
 * onPostExecute clears the old group data, saves contents, user groups and groups, and stores the
 * new expiry that gates the next run.
 */
package jp.valnerio.worker.api.downloadgroups

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.database.DatabaseHelper
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.UserStatusDao
import app.util.DebugLogger
import app.util.HttpUtil
import jp.valnerio.worker.api.beacon.BeaconOutputKeys
import org.json.JSONObject

class DownloadGroupsWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {
        const val NAME = "jp.valnerio.worker.api.apikey.DownloadGroupsWorker"
        private const val TAG = "DownloadGroupsWorker"
    }

    /**
     * Runs before doWork, so the DAO calls there find the database initialized.
     */
    init {
        DatabaseHelper.initialize(context)
    }

    override fun doWork(): Result {
        DebugLogger.debug.logInfo(TAG, "DLグループ情報取得開始")
        val agreementInfo = BbSettingsDao.getInstance().getBbSettings()
        val appState = UserStatusDao.getInstance().getUserStatus()
        val apiKey = agreementInfo.apiKey
        val deviceId = agreementInfo.userId
        if (apiKey.isEmpty()) {
            return Result.failure(workDataOf(DownloadGroupsOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }
        // 1: 認証済み
        if (appState.apikeyAuthorized != 1) {
            return Result.failure(workDataOf(BeaconOutputKeys.FAILURE_REASON.key to "Not authrised."))
        }
        // The user id is the value later sent as userdevice_id.
        if ((agreementInfo.userId) == 0L) {
            return Result.failure(workDataOf(BeaconOutputKeys.FAILURE_REASON.key to "Not register device."))
        }

        // expiresを確認し、期限前であればskipして終了
        val now = (System.currentTimeMillis() / 1000)
        // now is in epoch seconds; with expires 1000, now 999 skips and now 1000 proceeds to the
        // request.
        if (now < appState.downloadgroupsExpires) {
            DebugLogger.debug.logInfo(TAG, "expires前なのでskip")
            return Result.failure(workDataOf(DownloadGroupsOutputKeys.FAILURE_REASON.key to "skip (now < expires)"))
        }

        val url = AppConfig.downloadGroupsUrl
        // Form-style body, e.g. key=abc&userdevice_id=42.
        val bodyParameter = "key=$apiKey&userdevice_id=$deviceId"

        // A null response is reported as the "response.body is null." failure, because
        // ResponseBody.fromJson returns null.
        val response = HttpUtil.postJson(url, bodyParameter)
        return onPostExecute(response)
    }

    fun onPostExecute(result: JSONObject?): Result {
        val body = ResponseBody.fromJson(result)
        if (body == null) {
            return Result.failure(workDataOf(DownloadGroupsOutputKeys.FAILURE_REASON.key to "response.body is null."))
        }

        // The comparison ignores case, so "OK" also counts as success.
        if (body.status.equals("ok", true)) {
            DebugLogger.debug.logInfo(TAG, "onPostExecute data:${body.data}")

            // contents, usergroups, groups
            body.data?.let {
                GeoDao.getInstance().let { geoDao ->
                    GeoDao.getInstance().deleteDownloadGroupData()
                    geoDao.saveContents(it.contents)
                    geoDao.saveUserGroups(it.usergroups)
                    geoDao.saveDownloadGroups(it.groups)

                    // expiresの更新
                    UserStatusDao.getInstance().updateUserStatus(
                        downloadgroupsExpires = it.expires
                    )
                }
            }
            return Result.success()
        } else {
            DebugLogger.debug.logInfo(TAG, "${result}")
            // The server's message is passed through as the failure reason and may be null.
            return Result.failure(workDataOf(DownloadGroupsOutputKeys.FAILURE_REASON.key to body.message))
        }
    }
}
