/*
 * Runs as a WorkManager job that reports a detected beacon and the device location to the server
 * and stores what comes back. doWork reads the API key and user ID from BbSettingsDao, the consent
 * flag from UserStatusDao and the beacon fields from inputData, and fails early when a
 * prerequisite is missing. It builds a form-style query, posts it through HttpUtil and hands the
 * JSON reply to onPostExecute. That method parses the reply with ResponseBody, writes contents,
 * groups and the beacon through GeoDao, and updates the nearest beacon in CachedBeaconDao. It
 * returns the beacon ID as output data, or a failure reason.
 */
package jp.valnerio.worker.api.wildcardbeacon

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.geo.dao.BbSettingsDao
import app.geo.dao.CachedBeaconDao
import app.geo.dao.GeoDao
import app.geo.dao.UserStatusDao
import app.database.DatabaseHelper
import org.json.JSONObject
import java.net.URLEncoder
import app.util.DebugLogger
import app.util.HttpUtil
import app.util.LibraryUtil

class WildcardBeaconWorker(private val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    companion object {
         const val NAME = "jp.valnerio.worker.api.apikey.WildcardBeaconWorker"
        private const val TAG = "WildcardBeaconWorker"
    }

    init {
        // Initializes the helper at construction, ahead of the DAO lookups in doWork.
        DatabaseHelper.initialize(context)
    }

    override fun doWork(): Result {

        DebugLogger.logInfo(TAG, "ワイルドカードビーコン取得開始")

        val dao = BbSettingsDao.getInstance()
        val bbSettings = dao.getBbSettings()
        val status = UserStatusDao.getInstance().getUserStatus()
        val apiKey = bbSettings.apiKey
        val userId = bbSettings.userId
        // Missing input keys fall back to defaults: empty strings for uuid and address and zero
        // for the numbers, so an absent major is sent as major=0.
        val uuid = inputData.getString(WildcardBeaconInputKeys.UUID.key) ?: ""
        val major = inputData.getInt(WildcardBeaconInputKeys.MAJOR.key, 0)
        val minor = inputData.getInt(WildcardBeaconInputKeys.MINOR.key, 0)
        val rssi = inputData.getInt(WildcardBeaconInputKeys.RSSI.key, 0)
        val lat = inputData.getDouble(WildcardBeaconInputKeys.LATITUDE.key, 0.0)
        val lng = inputData.getDouble(WildcardBeaconInputKeys.LONGITUDE.key, 0.0)
        val alt = inputData.getDouble(WildcardBeaconInputKeys.ALTITUDE.key, 0.0)
        val address = inputData.getString(WildcardBeaconInputKeys.ADDRESS.key) ?: ""
        val acch = inputData.getFloat(WildcardBeaconInputKeys.ACCURACY_HORIZONTAL.key, 0f)
        val acca = inputData.getFloat(WildcardBeaconInputKeys.ACCURACY_ALTITUDE.key, 0f)
        val timelag = inputData.getLong(WildcardBeaconInputKeys.TIMELAG.key, 0L)
        val detectedDistance = inputData.getFloat(WildcardBeaconInputKeys.DETECTED_DISTANCE.key, 0f)

        // ライブラリ判定処理
        val finder = LibraryUtil.finder

        // The checks run in this order and return at the first miss, so a missing key is reported
        // even when consent is also absent.
        if (apiKey.isEmpty()) {
            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }

        //デバイス同意情報の確認
        if (status.apikeyAuthorized != 1) {
            // Reached for any apikeyAuthorized value other than exactly 1, for example 0 or 2.
            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "Not authrised."))
        }
        // A userId of 0 is the value treated as absent.
        if (userId == 0L) {

            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "Not found userId."))
        }

        // The uuid and address are URL-encoded before joining, so uuid "A", major 1 and minor 2 produce
        // "uuid=A&major=1&minor=2&rssi=...".
        val query = "uuid=" + URLEncoder.encode(uuid, "UTF-8") +
                "&major=" + major +
                "&minor=" + minor +
                "&rssi=" + rssi +
                "&lat=" + lat +
                "&lng=" + lng +
                "&address=" + URLEncoder.encode(address, "UTF-8") +
                "&userdevice_id=" + userId +
                "&key=" + apiKey +
                "&alt=" + alt +
                "&acch=" + acch +
                "&acca=" + acca +
                "&timelag=" + timelag +
                "&detected_distance=" + detectedDistance +
                "&finder=" + finder

        // The reply, possibly null, is passed on together with the request's uuid, major, minor,
        // address and coordinates, which onPostExecute needs for storing. rssi, altitude and the
        // other inputs are not passed.
        val data = HttpUtil.postJson(AppConfig.wildcardBeaconInfoUrl, query)
        return onPostExecute(data, uuid, major, minor,  address, lat, lng)
    }

    /**
     * Turns the reply into the worker result. A null parse gives "response.body is null.", a
     * status other than "ok" gives the server message, and a null data field gives a parse-error
     * failure. The status check ignores case, so "OK" also passes.
     */
    fun onPostExecute(
        result: JSONObject?,
        uuid: String,
        major: Int,
        minor: Int,
        address: String,
        latitude: Double,
        longitude: Double
    ): Result {
        // リスポンスがnullの場合
        val response = ResponseBody.fromJson(result) ?: return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "response.body is null."))
        //成功（OK）
        return if (response.status.equals("ok", true)) {
            val data = response.data
            DebugLogger.logInfo(TAG, "onPostExecute data:$data")
            if (data == null) {
                Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "response.body parse error."))
            } else {

                // Contents, user groups and beacon groups are saved before the beacon itself. The
                // nearest-beacon cache is then updated with the returned beaconId and the
                // request's coordinates.
                val dao = GeoDao.getInstance()
                dao.saveContents(data.contents)
                dao.saveUserGroups(data.usergroups)
                dao.saveBeaconGroups(data.groups)
                dao.saveResponseBeacon(uuid, major, minor,  address, data)

                val cachedBeaconDao = CachedBeaconDao.getInstance()
                cachedBeaconDao.updateNearestBeacon(data.beaconId, uuid, major, minor, address, latitude, longitude)

                DebugLogger.logInfo(TAG, "ワイルドカードビーコン取得終了")

                // The returned beaconId is exposed under SUCCESS_BEACON_ID to whoever observes
                // this work.
                Result.Success(workDataOf(WildcardBeaconOutputKeys.SUCCESS_BEACON_ID.key to data.beaconId))
            }
        } else {
            //失敗
            DebugLogger.logInfo(TAG, "" + result)
            // The server's message becomes the failure reason, after the raw JSON has been logged.
            Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to response.message))
        }

    }
}
