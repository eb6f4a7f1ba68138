/*
 * Runs as a WorkManager Worker. doWork first checks the stored API key, the authorization flag and
 * the device user id, then loads up to limit rows of each log kind for the current time. It
 * encodes everything into one form body and posts it. A failure result carries its reason under
 * SendLogOutputKeys.FAILURE_REASON, and a failed post raises sendlogErrorCount. Success resets
 * that count and records the send time.
 */
package jp.valnerio.worker.api.log

import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.database.DatabaseHelper
import app.geo.dao.BbSettingsDao
import app.geo.dao.LogStore
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.util.DebugLogger
import app.util.HttpUtil
import app.util.LibraryUtil
import app.util.PermissionUtil
import java.net.URLEncoder

/**
 * Uploads the BeaconLog, ContentsLog and LocationLog rows (and the user agent, once) to send_logs
 * with the device information and the extras; on an "ok" reply the sent rows are deleted and the
 * pending flag of the extras is cleared.
 */
class SendLogWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * DatabaseHelper is initialized when the worker is built, before doWork reads any DAO.
     */
    init {
        DatabaseHelper.initialize(context)
    }

    override fun doWork(): Result {
        DebugLogger.debug.logInfo(TAG, "ログ送信開始")
        val settings = BbSettingsDao.getInstance().getBbSettings()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        val apiKey = settings.apiKey
        // The three checks run in order, and each returns a failure with its own reason without
        // touching the logs or the error count.
        if (apiKey.isEmpty()) {
            return Result.failure(workDataOf(SendLogOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }
        if (userStatus.apikeyAuthorized != 1) {
            return Result.failure(workDataOf(SendLogOutputKeys.FAILURE_REASON.key to "Not authrised."))
        }
        if (settings.userId == 0L) {
            return Result.failure(workDataOf(SendLogOutputKeys.FAILURE_REASON.key to "Not register device."))
        }

        val store = LogStore.getInstance()
        // One timestamp in seconds serves as the load bound for all three log kinds and as
        // device_time.
        val now = LibraryUtil.getCurrentTimeSeconds()
        // A positive maxNumberOfLogs is the per-kind limit; otherwise AppConfig.maxItems is used.
        // With 0 configured the default applies; with 200, at most 200 rows of each kind are read.
        val limit = SdkConfigDao.getInstance().getSdkConfig().maxNumberOfLogs.let {
            if (it > 0) it.toLong() else AppConfig.maxItems.toLong()
        }
        val beaconLogs = store.loadBeaconLogs(now, limit)
        val contentsLogs = store.loadContentsLogs(now, limit)
        val locationLogs = store.loadLocationLogs(now, limit)
        val userAgentLogs = store.popUserAgentLogs(limit)

        // Form-encoded body: text and JSON values go through enc, while the numbers are appended
        // as they are. terms_agreed is 1 once an agreement time is stored.
        val param = "key=" + enc(apiKey) +
                "&device_time=" + now +
                "&userdevice_id=" + settings.userId +
                "&adid=" + enc(LibraryUtil.getAdvertisingId(context)) +
                "&manufacturer=" + enc(Build.MANUFACTURER) +
                "&model=" + enc(LibraryUtil.getDeviceModel()) +
                "&os=" + enc("Android" + Build.VERSION.RELEASE) +
                "&sdk=" + AppConfig.sdkVersion +
                "&language=" + enc(LibraryUtil.getLanguage(context)) +
                "&country=" + enc(LibraryUtil.getCountry(context)) +
                "&terms_agreed=" + (if (settings.agreementTimeStamp > 0L) 1 else 0) +
                "&location_enabled=" + PermissionUtil.getLocationPermission(context).code +
                "&bluetooth_enabled=" + (if (LibraryUtil.isBluetoothEnabled()) 1 else 0) +
                "&extra1=" + enc(settings.extra1) +
                "&extra2=" + enc(settings.extra2) +
                "&beacons=" + enc(LibraryUtil.toBeaconLogsJson(beaconLogs).toString()) +
                "&contents=" + enc(LibraryUtil.toContextLogsJson(contentsLogs).toString()) +
                "&locations=" + enc(LibraryUtil.toLocationLogsJson(locationLogs).toString()) +
                "&useragents=" + enc(LibraryUtil.toUserAgentLogsJson(userAgentLogs).toString())

        val result = HttpUtil.postJson(AppConfig.sendLogsUrl, param)
        // A null result, meaning no reply, gives an empty status. The check ignores case, so OK
        // also counts as success.
        val status = result?.optString("status") ?: ""
        if (!status.equals("ok", true)) {
            UserStatusDao.getInstance().updateUserStatus(sendlogErrorCount = userStatus.sendlogErrorCount + 1)
            // The reason is the app's network error text when there was no reply, otherwise the
            // server's message; the loaded rows are kept for the next run.
            val reason = if (result == null) AppConfig.networkErrorMessage else result.optString("message")
            return Result.failure(workDataOf(SendLogOutputKeys.FAILURE_REASON.key to reason))
        }

        // Only the rows loaded above are deleted, so rows written while the request ran stay for
        // the next send.
        store.deleteBeaconLogs(beaconLogs)
        store.deleteContentsLogs(contentsLogs)
        store.deleteLocationLogs(locationLogs)
        UserStatusDao.getInstance().updateUserStatus(
            changedExtra = false,
            sendlogErrorCount = 0,
            lastSendLogsTime = System.currentTimeMillis()
        )
        DebugLogger.debug.logInfo(TAG, "ログ送信完了")
        return Result.success()
    }

    /**
     * UTF-8 form encoding: a space becomes + and non-ASCII text becomes percent-encoded bytes.
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        private const val TAG = "SendLogWorker"
    }
}
