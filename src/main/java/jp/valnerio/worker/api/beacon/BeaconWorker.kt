/*
 * Fetches the beacon list from a server in the background and stores it locally. doWork blocks
 * overlapping runs with a status flag and a start time kept in preferences. It then checks the
 * stored API key, the authorization flag and the device id, and posts the user's last position,
 * range and detected beacon id. onPostExecute parses the reply, stores the interval, the range and
 * the user settings, and replaces holidays, contents, groups, geofences and beacons through the
 * DAOs. Each return after the lock is taken sets the flag back to STOP.
 */
package jp.valnerio.worker.api.beacon

import jp.valnerio.BuildConfig
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.HolidayDao
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.database.DatabaseHelper
import app.util.LongPreferenceProperty
import app.util.StringPreferenceProperty
import app.beacon.model.MonitoringStatus
import org.json.JSONObject
import app.util.PrefsHelper
import app.util.DebugLogger
import app.util.HttpUtil
import app.util.SharedPrefsUtil
import java.text.SimpleDateFormat
import java.util.Date

class BeaconWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {
        private const val TAG = "BeaconWorker"

        private const val KEY_MONITORING_BEACONS_STATUS = "key.bb.workmanager.monitoringbeacons.status"
        private const val KEY_MONITORING_BEACONS_LOCK_START_TIME_IN_MILLIS = "key.bb.workmanager.monitoringbeacons.lockStartTimeInMillis"
        /**
         * 1 * 60 * 3 * 1000 = 180,000 ms, which is three minutes; a RUNNING flag older than this
         * is treated as left over from an earlier run.
         */
        private const val MAX_LOCK_TIME_IN_MILLIS = 1 * 60 * 3 * 1000

        const val NAME = "jp.valnerio.worker.api.beacon.BeaconWorker"
    }

    private val pref = PrefsHelper.getPrefs(context)

    /**
     * The lock is kept in preferences rather than in a plain field, so later worker instances see
     * the value this run wrote.
     */
    private var runningMonitoringBeaconsWorker: String by StringPreferenceProperty(pref,
        KEY_MONITORING_BEACONS_STATUS, "")
    private var lockStartTimeInMillis by LongPreferenceProperty(pref,
        KEY_MONITORING_BEACONS_LOCK_START_TIME_IN_MILLIS, 0)

    init {
        DatabaseHelper.initialize(context)
    }

    override fun doWork(): Result {
        DebugLogger.debug.logInfo(TAG, "ビーコンリスト取得開始")

        // While the flag is RUNNING, this run fetches nothing and reports success. A lock older
        // than the limit is only cleared here, so the fetch waits for the next run. For example, a
        // lock taken 200,000 ms ago exceeds 180,000 and is reset to STOP.
        if (runningMonitoringBeaconsWorker == MonitoringStatus.RUNNING.value) {
            if (System.currentTimeMillis() - lockStartTimeInMillis > MAX_LOCK_TIME_IN_MILLIS) {
                runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
            }
            return Result.success()
        } else {
            runningMonitoringBeaconsWorker = MonitoringStatus.RUNNING.value
            lockStartTimeInMillis = System.currentTimeMillis()
        }

        // DBから各種設定取得
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        // Input Data
        val detectedBeaconId = inputData.getInt(BeaconInputKeys.DETECTED_BEACON_ID.key, 0)
        val forceUpdate = inputData.getInt(BeaconInputKeys.FORCE_UPDATE.key, 0)

        // There are three preconditions: a non-empty API key, an authorization flag equal to 1,
        // and a nonzero user id. Each failure releases the lock and returns failure with a reason.
        if (bbSettings.apiKey.isEmpty()) {
            runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
            return Result.failure(workDataOf(
                BeaconOutputKeys.FAILURE_REASON.key to "Not found API Key."
            ))
        }
        if (userStatus.apikeyAuthorized != 1) {
            runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
            return Result.failure(workDataOf(
                BeaconOutputKeys.FAILURE_REASON.key to "Not authrised."
            ))
        }
        if (bbSettings.userId == 0L) {
            runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
            return Result.failure(workDataOf(
                BeaconOutputKeys.FAILURE_REASON.key to "Not register device."
            ))
        }

        // Without a force update, a non-empty local beacon list is kept and no request is sent.
        if (forceUpdate == 0) {
            val geoDao: GeoDao = GeoDao.getInstance()
            if (geoDao.getBeaconCount() > 0) {
                DebugLogger.debug.logInfo(
                    NAME,
                    "force_update==0 かつビーコンリストが存在するので無視"
                )
                runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
                return Result.success()
            }
        }

        // Lat , Lng 更新
        UserStatusDao.getInstance().updateUserStatus(lastLocationRequestTime = System.currentTimeMillis(),
            beaconUpdateLon = userStatus.lastLon,
            beaconUpdateLat = userStatus.lastLat, lastBeaconListUpdateTime = System.currentTimeMillis())

        // ロケーション更新範囲設定
        val range = SharedPrefsUtil.helper.getInt(context, AppConfig.locationPrefName, AppConfig.locationRangeIdKey)

        // Carries the last position stored in userStatus, the range read from preferences and the
        // detected beacon id.
        val param = "key=${bbSettings.apiKey}&userdevice_id=${bbSettings.userId}" +
                "&lat=${userStatus.lastLat}&lng=${userStatus.lastLon}" +
                "&range=${range}" +
                "&detect=${detectedBeaconId}"

        "param: ${param}"

        val json = HttpUtil.postJson(AppConfig.monitoringBeaconsUrl, param)

        // The lock is released as soon as the network call returns, so the reply is stored by
        // onPostExecute outside the lock.
        runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
        DebugLogger.debug.logInfo(TAG, "ビーコンリスト取得終了")

        return onPostExecute(json)
    }

    /**
     * Takes the raw JSON, which may be null. A body that ResponseBody.fromJson returns as null
     * becomes a failure.
     */
    fun onPostExecute(result: JSONObject?): Result {
        val body: ResponseBody? = ResponseBody.fromJson(result)
        if (body == null) {
            runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
            return Result.failure(workDataOf(
                BeaconOutputKeys.FAILURE_REASON.key to "response.body is null."
            ))
        }

        val geoDao = GeoDao.getInstance()

        // BeaconBank管理外のビーコンをDBから削除
        geoDao.deleteNonDetectedBeacons()

        if (body.status != "OK") {
            runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
            return Result.failure(workDataOf(
                BeaconOutputKeys.FAILURE_REASON.key to body.message
            ))
        }


        // For any flavor other than bb_product, or for any debug build, saves a timestamped copy
        // of the latest position and the reply's data object in the test preferences.
        if (BuildConfig.FLAVOR != "bb_product" || BuildConfig.BUILD_TYPE == "debug") {
            val latestUserStatus = UserStatusDao.getInstance().getUserStatus()
            val sdfLog = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            SharedPrefsUtil.helper.putString(
                context,
                AppConfig.testPrefName,
                AppConfig.TEST_BEACON_LIST_JSON_KEY,
                "${sdfLog.format(Date())}\n${latestUserStatus.lastLat},${latestUserStatus.lastLon}\n${result?.optJSONObject("data")}"
            )
        }

        // Saves the same text through SdkConfigDao when the SDK debug mode flag is 1.
        if (SdkConfigDao.getInstance().getSdkConfig().enableDebugMode == 1) {
            val latestUserStatus = UserStatusDao.getInstance().getUserStatus()
            val sdfLog = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            SdkConfigDao.getInstance().updateBeaconListJson(
                "${sdfLog.format(Date())}\n${latestUserStatus.lastLat},${latestUserStatus.lastLon}\n${result?.optJSONObject("data")}"
            )
        }

        // data
        val data = body.data
        // Stores contents, then user groups, then deletes the default group, then stores beacon
        // groups, geofences and beacons, in that order.
        if (data != null) {
            // A non-positive interval or a negative range leaves the stored value unchanged; a
            // range of 0 is still stored.
            if (data.interval > 0) {
                DebugLogger.debug.logInfo("BeaconWorker", "next interval:${data.interval}")
                SharedPrefsUtil.helper.putInt(context, AppConfig.locationPrefName, AppConfig.locationUpdateIntervalKey, data.interval)
            }
            if (data.range >= 0) {
                SharedPrefsUtil.helper.putInt(context, AppConfig.locationPrefName, AppConfig.locationRangeIdKey, data.range)
            }

            UserStatusDao.getInstance().updateUserStatus(
                locationDistanceThreshold = data.locationDistanceThreshold,
                maskBeaconId = data.maskBeaconId,
                maskRssi = data.maskRssi,
                locationDigits = data.locationDigits,
                attributeParams = data.attributeParams,
                lastCheckUserStatusTime = 0L
            )
            // The holiday list is replaced as a whole by the server's list.
            HolidayDao.getInstance().replaceHolidays(data.holiday)

            // ビーコンコンテンツ保存
            geoDao.saveContents(data.contents)
            // ビーコンユーザーグループ保存
            geoDao.saveUserGroups(data.usergroups)
            // BeaconBankのデフォルトグループを削除
            geoDao.deleteDefaultGroup()
            // ビーコングループ保存
            geoDao.saveBeaconGroups(data.groups)
            // ジオフェンス保存
            geoDao.saveGeofences(data.geofences)
            // ビーコン保存
            geoDao.saveBeacons(data.beacons)
        }

        // Reached also when data is null; success is then returned, and only the deletion above
        // has changed the database.
        runningMonitoringBeaconsWorker = MonitoringStatus.STOP.value
        DebugLogger.debug.logInfo(TAG, "ビーコンリスト取得終了")

        return Result.success()
    }
}
