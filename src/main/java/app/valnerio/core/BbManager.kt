/*
 * Runs the SDK as one instance per process. initialize2 stores the API key, resets stored status
 * and queues WorkManager jobs tagged with AppConfig.workerPrefName: key authorization, user
 * status, log sending, beacon download and a periodic task. Each job's WorkInfo LiveData is
 * observed on the main thread, and finished runs drive the next step; for example, a BeaconWorker
 * success queues ContentSendLimitWorker, which then handles waiting beacon content. Monitoring
 * starts only after the key is authorized, BLE is present and the terms are agreed. A refused
 * start is kept in pendingStartMonitoring and retried later.
 */
package app.valnerio.core

import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.util.DebugLogger
import app.util.FileLogger
import app.util.LibraryUtil
import app.util.PermissionUtil
import app.util.RealmMigration
import app.util.SharedPrefsUtil
import app.config.AppConfig
import app.database.DatabaseHelper
import app.beacon.scan.BeaconManager
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.LogStore
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.geo.LocationTracker
import app.geo.model.ApiKeyStatus
import app.beacon.model.BbErrorCode
import app.beacon.model.PermissionState
import app.util.PrefsHelper
import app.util.StringPreferenceProperty
import geofence.GeofenceManager
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import java.io.FileNotFoundException
import java.util.UUID
import java.util.concurrent.TimeUnit
import jp.valnerio.worker.api.apikey.ApiKeyOutputKeys
import jp.valnerio.worker.api.apikey.ApiKeyWorker
import jp.valnerio.worker.api.beacon.BeaconInputKeys
import jp.valnerio.worker.api.beacon.BeaconWorker
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker
import jp.valnerio.worker.api.devicetoken.DeviceTokenInputKeys
import jp.valnerio.worker.api.devicetoken.DeviceTokenOutputKeys
import jp.valnerio.worker.api.devicetoken.DeviceTokenWorker
import jp.valnerio.worker.api.downloadgroups.DownloadGroupsOutputKeys
import jp.valnerio.worker.api.downloadgroups.DownloadGroupsWorker
import jp.valnerio.worker.api.log.SendLogWorker
import jp.valnerio.worker.api.periodic.PeriodicWorker
import jp.valnerio.worker.api.userstatus.UserStatusOutputKeys
import jp.valnerio.worker.api.userstatus.UserStatusWorker

/**
 * BeaconBankの各機能をコントロールするクラス
 */
internal class BbManager private constructor(private val context: Context) {
    /**
     * 実行イベントのコールバックを受け取るリスナー
     */
    var listener: BbListener? = null

    // デバッグモード
    var debug: Boolean = false

    // 開始している場合、true
    var started = false

    // パラメータ scanEnabled majorValue minorValue extra1 extra2 extra3
    var scanEnabled = false
    /**
     * Scan filter values passed unchanged to BeaconManager.startScan in startMonitoring2 and to
     * restartScanIfNeeded after each user-status run, so callers set them before starting
     * monitoring.
     */
    var majorValue: Int? = null
    var minorValue: Int? = null
    var extra1: String? = null
    var extra2: String? = null
    var extra3: String? = null
    var extraFlag: Boolean = false

    /**
     * Empty until initialize2 assigns it; initialize2 also stores it through BbSettingsDao.
     */
    private var apiKey: String
    /**
     * Last token given to enqueueRegisterFcmToken. observeDeviceTokenWork clears it when the
     * matching registration succeeds, and while it is not empty performInfrequentTask queues the
     * registration again during monitoring.
     */
    private var fcmToken: String
    /**
     * In-memory flag only. Every initialize2 call sets it to false, and only the ApiKeyWorker
     * observer sets it to true, on SUCCEEDED; startMonitoring2 and performInfrequentTask both
     * check it first.
     */
    internal var apiKeyAuthorized = false
    /**
     * Becomes true once startMonitoring2 has started all three scanners; performInfrequentTask
     * reads it through isMonitoringRunning to choose between restarting scans and retrying a
     * pending start.
     */
    var monitoring = false
        private set
    /**
     * Set at the top of every startMonitoring2 call and cleared only after the scans really start,
     * so a start refused for authorization, BLE, terms or missing managers stays queued for
     * sendNotificationToApp and performInfrequentTask.
     */
    var pendingStartMonitoring = false
    var userDeviceId: Long? = null

    var notification: Notification? = null

    // ビーコン取得の実行間隔
    private var beaconUpdateInterval: Long

    /**
     * Assigned in initialize2 only when BLE is supported; while they are null, startMonitoring2
     * does not start scanning and the observers' safe calls do nothing.
     */
    private var locationTracker: LocationTracker? = null
    private var geofenceManager: GeofenceManager? = null
    private var beaconManager: BeaconManager? = null
    /**
     * Interval values captured when the user-status work is scheduled;
     * observeScheduledUserStatusWork compares them with the current SdkConfig after each run to
     * decide whether to reschedule.
     */
    private var lastUserStatusSetting = 0
    private var lastSendLogSetting: Long = 0
    /**
     * Ids of scheduled works, kept so that the next reschedule can cancel the previous request.
     * They exist only in memory, which is why initialize2 cancels works from earlier processes by
     * tag.
     */
    private var beaconWorkId: UUID? = null
    private var sendLogWorkId: UUID? = null
    private var userStatusWorkId: UUID? = null
    /**
     * Keeps a second ProcessObserver from being added when initialize2 is called more than once on
     * the same instance.
     */
    private var processObserverAdded = false
    // For infrequently executed Task
    private var lastRunTime: Long = 0
    // SharedPrefs
    val prefs: SharedPreferences = PrefsHelper.getPrefs(context)
    /**
     * Reads and writes of notifiedContentResponse are delegated to this object, which is built
     * with prefs, AppConfig.notifiedResponseBodyKey and an empty default.
     */
    private val notifiedContentResponseProperty = StringPreferenceProperty(prefs, AppConfig.notifiedResponseBodyKey, "")
    var notifiedContentResponse: String by notifiedContentResponseProperty

    /**
     * Runs once for each BbManager. Because getInstance keeps a single instance, the database
     * helper and the file log directory are set up before initialize2 or any other method of this
     * instance can run.
     */
    init {
        // Init
        apiKey = ""
        // Starting value only; enqueueScheduledMonitoringBeacons replaces it with the interval it
        // actually schedules.
        beaconUpdateInterval = AppConfig.sessionLimit.toLong()
        fcmToken = ""

        DatabaseHelper.initialize(context)

        val log = FileLogger.Companion
        log.initLogDir(context)
        log.writeLog(context, "BbManager.init model:" + LibraryUtil.getDeviceModel() + " os:" + Build.VERSION.RELEASE)
    }

    /**
     * SDKを初期化します
     *
     * @param apiKey アプリを識別するキー
     */
    @Throws(FileNotFoundException::class)
    fun initialize2(apiKey: String) {
        // Order matters here: the tag cancel comes before every enqueue below, and
        // apiKeyAuthorized is cleared before enqueueApiKeyWorker, so only that worker's observer
        // can set it again.
        val log = DebugLogger.Companion
        log.logInfo(TAG, "initialize() start")

        // AppSet IDを取得
        registerAppSetId()

        // Callbackを登録
        val lifecycleOwner = ProcessLifecycleOwner.get()
        // If the process is already started, the lifecycle replays ON_CREATE and ON_START to the
        // new observer at once. In that case onAppBecomeActive runs here, before the key and user
        // status below are set.
        if (!processObserverAdded) {
            lifecycleOwner.lifecycle.addObserver(ProcessObserver(context))
            processObserverAdded = true
        }

        // タグ付きのWorkをキャンセルする
        val manager = WorkManager.getInstance(context)
        // Removes every tagged work, including schedules left by an earlier process whose ids this
        // instance never saw. The log and beacon schedules use plain enqueue, so without this they
        // would pile up. beaconWorkId is cleared so enqueueScheduledMonitoringBeacons does not
        // skip on an unchanged interval.
        manager.cancelAllWorkByTag(AppConfig.workerPrefName)
        beaconWorkId = null

        // 初期化処理
        if (!BbSettingsDao.getInstance().getBbSettings().realmDataMigrated) {
            // 初回のみ過去の設定を移行
            RealmMigration.migrateRealmData(context, apiKey)
        }

        this.apiKey = apiKey

        // apiKeyを更新
        BbSettingsDao.getInstance().updateBbSettings(apiKey = apiKey)

        // UserStatusをロード
        UserStatusDao.getInstance().preload()

        // DBの不要なbeaconを消す
        GeoDao.getInstance().deleteNonDetectedBeacons()

        // apikey未認証にする
        apiKeyAuthorized = false
        // The stored status is reset to NOT_AUTHORIZED together with the current SDK version,
        // matching the in-memory flag cleared above.
        UserStatusDao.getInstance()
            .updateUserStatus(apiKeyStatus = ApiKeyStatus.NOT_AUTHORIZED, lastSdkVersion = AppConfig.sdkVersion)

        log.logInfo(
            TAG,
            "apikey_authorized:" + UserStatusDao.getInstance().getUserStatus().apikeyAuthorized + " isApiKeyAuthorized:" + apiKeyAuthorized
        )

        // 共通パラメータを初期化
        userDeviceId = BbSettingsDao.getInstance().getBbSettings().userId


        // パーミッションの状態を通知 (LOCATION)
        sendPermissionStatus()

        // apiKeyAuthorized was set to false a few lines above, so every call requests
        // authorization; the KEEP policy in enqueueApiKeyWorker keeps a request that is still
        // pending instead of adding another one.
        if (!apiKeyAuthorized) {
            // APIKEY認証
            enqueueApiKeyWorker(isBluetoothLeSupported())
        }

        // BLE対応OSか確認
        if (isBluetoothLeSupported()) {
            // Without BLE support none of the four schedules below is queued, and the managers
            // stay null.
            locationTracker = LocationTracker.getInstance(context)
            geofenceManager = GeofenceManager.getInstance(context)
            beaconManager = BeaconManager.getOrCreate(context)

            // UserStatusを定期送信する
            enqueueScheduledUserStatus()
            // LOGを定期送信する
            enqueueScheduledSendLogs()
            // 定期的にビーコンをダウンロードする
            enqueueScheduledMonitoringBeacons()
            // 定期処理のセット
            enqueuePeriodicWorker()
        }

        log.logInfo(TAG, "initialize() end")
    }

    /**
     * Queues the unique ApiKeyWorker run, which waits for a network connection, and reacts to its
     * result. monitoringBeacon is fixed when the request is queued and decides whether success
     * also queues a one-off BeaconWorker.
     */
    private fun enqueueApiKeyWorker(monitoringBeacon: Boolean) {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueApiKeyWorker() start")
        val manager = WorkManager.getInstance(context)
        val apiKeyRequestBuilder = OneTimeWorkRequest.Builder(ApiKeyWorker::class.java)
            .addTag(AppConfig.workerPrefName)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        apiKeyRequestBuilder.setConstraints(constraints)
        val apiKeyRequest = apiKeyRequestBuilder.build()
        // With KEEP, a new request is dropped while a work with this name is still pending or
        // running, and the existing work continues.
        manager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.ApiKeyWorker", ExistingWorkPolicy.KEEP, apiKeyRequest)
        // LiveData.observeForever must be called on the main thread, so posting to the main looper
        // lets this method be called from any thread.
        Handler(Looper.getMainLooper()).post(Runnable {
            val status = manager.getWorkInfoByIdLiveData(apiKeyRequest.id)

            // 監視中のResultを待つ
            status.observeForever(Observer { workInfo: WorkInfo? ->
                if (workInfo == null) {
                    return@Observer
                }
                log.logInfo(TAG, "enqueueApiKeyWorker() ApiKeyWorker state -> " + workInfo.state)
                if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                    // The flag is set before notifying. sendNotificationToApp may call
                    // startMonitoring2 for a pending start, and that call returns early while
                    // apiKeyAuthorized is false.
                    apiKeyAuthorized = true
                    sendNotificationToApp(BbErrorCode.BB_APIKEY_AUTHORIZED, "")
                    if (monitoringBeacon) {
                        // 広告出力 (ContentDownload)を取得する
                        enqueueMonitoringBeacon(0, 0)
                    }
                    // ログの送信
                    if (UserStatusDao.getInstance().getUserStatus().changedExtra) {
                        // setExtraInfo2 sets changedExtra, so a successful authorization also
                        // sends the logs while that mark is set.
                        enqueueSendLogs()
                    }
                    // グループIDの定期的なダウンロード
                    enqueueScheduledDownloadGroups()
                } else if (workInfo.state == WorkInfo.State.FAILED) {
                    val messageString =
                        workInfo.outputData
                            .getString(ApiKeyOutputKeys.FAILURE_REASON.key)
                    log.logInfo(TAG, "enqueueApiKeyWorker() Reason -> $messageString")
                    // Example: a FAILURE_REASON equal to AppConfig.networkErrorMessage gives
                    // BB_ERROR_NETWORK with an empty message. Any other value gives
                    // BB_ERROR_WORKER, and a missing reason becomes the text "null" through
                    // toString on a null String.
                    if (workInfo.outputData
                            .getString(ApiKeyOutputKeys.FAILURE_REASON.key) == AppConfig.networkErrorMessage
                    ) {
                        sendNotificationToApp(BbErrorCode.BB_ERROR_NETWORK, "")
                    } else {
                        sendNotificationToApp(
                            BbErrorCode.BB_ERROR_WORKER,
                            workInfo.outputData
                                .getString(ApiKeyOutputKeys.FAILURE_REASON.key).toString()
                        )
                    }
                }
            })
        })
        log.logInfo(TAG, "enqueueApiKeyWorker() end")
    }

    /**
     * OSがBluetoothLe対応しているかチェックします
     *
     * @return true:対応 false:未対応
     */
    fun isBluetoothLeSupported(): Boolean {
        // BLEをサポートしていないと起動しない
        val pm = context.packageManager
        // Checks the FEATURE_BLUETOOTH_LE system feature, which reports device support, not
        // whether Bluetooth is currently switched on.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false
        }

        return true
    }

    // AppSet IDを取得する
    private fun registerAppSetId() {
        // The id arrives later through a Google Play services Task, and initialize2 does not wait
        // for it. Only the success path is handled, so a failed lookup writes no appsetId.
        val appSetIdClient = AppSet.getClient(context)
        val appSetIdInfoTask = appSetIdClient.appSetIdInfo
        appSetIdInfoTask.addOnSuccessListener { appSetIdInfo: AppSetIdInfo ->
            val scope = appSetIdInfo.scope
            val appSetId = appSetIdInfo.id
            val log = DebugLogger.Companion
            log.logInfo(TAG, "AppSetID: $appSetId  scope:$scope")
            // appSetIdを保存する
            UserStatusDao.getInstance().updateUserStatus(appsetId = appSetId)
        }
    }

    /**
     * アプリがフォアグランドになった時イベントが通知されます
     */
    fun onAppBecomeActive() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "onAppBecomeActive()")

        // Userstatusにユーザーエージェントを追加(モード指定のみ)
        val config =
            SdkConfigDao.getInstance().getSdkConfig()
        // The user agent is recorded only when the config flag is exactly 1.
        if (config.recordUseragentFlg == 1) {
            // ユーザーエージェントを更新
            LogStore.getInstance().setUserAgent(LibraryUtil.getUserAgent(context))
        }

        // ログの送信
        enqueueSendLogs()

        // Passing true skips the interval check in performInfrequentTask, so each foreground start
        // runs the task and resets lastRunTime.
        performInfrequentTask(true)

    }

    /**
     * アプリがバックグランドに回った時イベントが通知されます
     */
    fun onAppBecomeInactive() {
        // Only logs; going to the background changes no state here.
        val log = DebugLogger.Companion
        log.logInfo(TAG, "onAppBecomeInactive()")
    }

    /**
     * 広告監視 ON
     */
    fun startMonitoring2() {
        // Each early return below leaves pendingStartMonitoring true. That lets
        // sendNotificationToApp (on BB_APIKEY_AUTHORIZED or BB_TERMS_AGREED) and
        // performInfrequentTask call this method again later.
        val log = DebugLogger.Companion
        log.logInfo(TAG, "startMonitoring() start")

        // startMonitoring()の後にBluetoothが戻ってきた場合の復活処理のために
        pendingStartMonitoring = true

        if (!apiKeyAuthorized) {
            log.logInfo(TAG, "startMonitoring() Not Authrized.")
            log.logInfo(TAG, "startMonitoring() end")
            return
        }
        if (!isBluetoothLeSupported()) {
            log.logInfo(TAG, "startMonitoring() Not Support OS.")
            log.logInfo(TAG, "startMonitoring() end")
            return
        }

        // 利用規約確認
        val config = SdkConfigDao.getInstance().getSdkConfig()
        val agreement = BbSettingsDao.getInstance().getBbSettings().agreementTimeStamp
        // Starting needs either a stored agreement timestamp or the config's isTermsAgreed, and
        // only both missing blocks it. Example: agreementTimeStamp 0 with isTermsAgreed false
        // returns here; a non-zero timestamp passes whatever the flag is.
        if (agreement == 0L && !config.isTermsAgreed) {
            log.logInfo(TAG, "startMonitoring() Not agree to the terms.")
            log.logInfo(TAG, "startMonitoring() end")
            return
        }

        // スキャン処理再開
        val tracker = locationTracker
        val geofences = geofenceManager
        val beacons = beaconManager

        if (tracker != null && geofences != null && beacons != null) {
            // monitoring is set before the scanners start, and the scan filter is read from the
            // public fields at this moment.
            monitoring = true
            tracker.startTracking()
            geofences.startScan()
            beacons.startScan(
                scanEnabled, majorValue, minorValue, extra1,
                extra2, extra3, extraFlag
            )

            pendingStartMonitoring = false
            log.logInfo(TAG, "startMonitoring() end")
        } else {
            log.logInfo(TAG, "startMonitoring() end")
        }
    }

    /**
     * 開始しているかチェック
     *
     * @return 開始                    停止
     */
    val isMonitoringRunning: Boolean
        get() = monitoring

    /**
     * 実行回数の少ない処理をここで行う
     */
    fun performInfrequentTask(isImmediate: Boolean = false) {
        val log = DebugLogger.Companion

        log.logInfo(TAG, "infrequentlyExecutedTask")
        FileLogger.writeLog(context, "infrequentlyExecutedTask")

        // 前回の実行から次の実行までのインターバルを経過しているか
        val currentTime = System.currentTimeMillis()
        // Example: lastRunTime starts at 0, so the first call that is not immediate always passes.
        // A later call made less than AppConfig.minuteIntervalMs after the previous run returns
        // here and leaves lastRunTime unchanged.
        if (!isImmediate && (currentTime - lastRunTime) < AppConfig.minuteIntervalMs) {
            log.logInfo(TAG, "INTERVAL経過してないので処理しない")
            return
        }
        // Set before the authorization check, so key retries are also limited to one per interval.
        lastRunTime = currentTime

        // Apikey認証
        if (!apiKeyAuthorized) {
            log.logInfo(TAG, "APIKey認証のリトライ")
            enqueueApiKeyWorker(isBluetoothLeSupported())
            // Nothing else runs until the key is authorized; the remaining steps wait for a later
            // call.
            return
        }

        // ログ送信
        if (UserStatusDao.getInstance().getUserStatus().changedExtra) {
            enqueueSendLogs()
        }

        // 監視中の場合は、スキャンを再開する
        if (isMonitoringRunning) {
            log.logInfo(TAG, "BLEスキャンのリスタート")
            // Each scan is restarted by stopping and then starting it. startScanWithSavedSettings
            // takes no arguments, so the scan filter fields of this class are not passed here,
            // unlike in startMonitoring2.
            BeaconManager.getOrCreate(context)?.stopScan();
            BeaconManager.getOrCreate(context)?.startScanWithSavedSettings()
            geofenceManager?.stopScan();
            geofenceManager?.startScan()
            locationTracker?.startTracking()

            // observeDeviceTokenWork clears fcmToken once its registration succeeds. The token is
            // therefore re-registered here until then.
            if (fcmToken.isNotEmpty()) {
                // FCMとAPIKeyの紐付け
                enqueueRegisterFcmToken(fcmToken)
            }
        } else if (pendingStartMonitoring) {
            // Not monitoring, but a start was requested earlier, so it is retried and every check
            // in startMonitoring2 runs again.
            log.logInfo(TAG, "startMonitoring()の再開")
            startMonitoring2()
        }

    }

    /**
     * Queued by the beacon observers after a successful download. KEEP drops a second request
     * while one is pending, and unlike most one-off works here this one has no network constraint.
     */
    private fun enqueueContentSendLimit() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueContentSendLimit() start")

        val manager: WorkManager = WorkManager.getInstance(context)
        val requestBuilder =
            OneTimeWorkRequest.Builder(ContentSendLimitWorker::class.java)
                .addTag(AppConfig.workerPrefName)
        val request = requestBuilder.build()
        manager.enqueueUniqueWork("jp.valnerio.worker.api.ContentSendLimitWorker", ExistingWorkPolicy.KEEP, request)
        Handler(Looper.getMainLooper()).post(Runnable {
            observeContentSendLimitWork(
                manager,
                request,
                this
            )
        })
        log.logInfo(TAG, "enqueueContentSendLimit() end")
    }

    /**
     * Caches the token first so observeDeviceTokenWork can tell whether it changed while
     * registration ran. The request waits 5 seconds and a network connection. With KEEP, a token
     * that arrives while an older request is pending stays in fcmToken for a retry from
     * performInfrequentTask.
     */
    private fun enqueueRegisterFcmToken(token: String) {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueRegisterFcmToken() start")

        fcmToken = token

        val manager: WorkManager = WorkManager.getInstance(context)

        val fcmTokenRequestBuilder =
            OneTimeWorkRequest.Builder(DeviceTokenWorker::class.java)
                .addTag(AppConfig.workerPrefName)
        fcmTokenRequestBuilder
            .setInitialDelay(5, TimeUnit.SECONDS)
        val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        fcmTokenRequestBuilder.setConstraints(constraints)
        val data = workDataOf(DeviceTokenInputKeys.TOKEN.key to token)
        fcmTokenRequestBuilder.setInputData(data)

        val fcmTokenRequest = fcmTokenRequestBuilder.build()
        manager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.DeviceTokenWorker", ExistingWorkPolicy.KEEP, fcmTokenRequest)

        Handler(Looper.getMainLooper()).post(Runnable {
            observeDeviceTokenWork(
                manager,
                fcmTokenRequest,
                this
            )
        })

        log.logInfo(TAG, "enqueueRegisterFcmToken() end")
    }

    /**
     * One-off BeaconWorker run with the given inputs; the authorization path passes 0 for both,
     * while the scheduled variant passes 0 and 1. Its observer restarts geofence scanning and
     * queues the content send limit check on success.
     */
    private fun enqueueMonitoringBeacon(detectedId: Int, updateGeofence: Int) {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueMonitoringBeacon() start")

        val manager: WorkManager = WorkManager.getInstance(context)

        val beaconRequestBuilder =
            OneTimeWorkRequest.Builder(BeaconWorker::class.java)
                .addTag(AppConfig.workerPrefName)
        val data = workDataOf(
            BeaconInputKeys.DETECTED_BEACON_ID.key to detectedId,
            BeaconInputKeys.FORCE_UPDATE.key to updateGeofence
        )
        beaconRequestBuilder.setInputData(data)

        val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        beaconRequestBuilder.setConstraints(constraints)
        val beaconRequest = beaconRequestBuilder.build()
        manager.enqueueUniqueWork("jp.valnerio.worker.api.beacon.BeaconWorker", ExistingWorkPolicy.KEEP, beaconRequest)

        Handler(Looper.getMainLooper()).post(Runnable {
            observeBeaconWork(
                manager,
                beaconRequest,
                this
            )
        })

        log.logInfo(TAG, "enqueueMonitoringBeacon() end")
    }

    /**
     * REPLACE cancels any existing PeriodicWorker with this name and starts a new schedule each
     * time initialize2 calls this, with AppConfig.quarterHourMs as the interval.
     */
    private fun enqueuePeriodicWorker() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueuePeriodicWorker() start")
        val manager: WorkManager = WorkManager.getInstance(context)
        val requestBuilder =
            PeriodicWorkRequest.Builder(
                PeriodicWorker::class.java,
                AppConfig.quarterHourMs.toLong(), TimeUnit.MILLISECONDS
            )
                .addTag(AppConfig.workerPrefName)
        val request = requestBuilder.build()
        manager.enqueueUniquePeriodicWork("jp.valnerio.lib.PeriodicWorker", ExistingPeriodicWorkPolicy.REPLACE, request)
        Handler(Looper.getMainLooper()).post(Runnable {
            observePeriodicWork(
                manager,
                request
            )
        })
        log.logInfo(TAG, "enqueuePeriodicWorker() end")
    }

    /**
     * グループIDを定時にダウンロードする
     */
    private fun enqueueScheduledDownloadGroups() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueScheduledDownloadGroupsWorker() start")

        val manager: WorkManager = WorkManager.getInstance(context)

        val requestBuilder =
            PeriodicWorkRequest.Builder(
                DownloadGroupsWorker::class.java,
                AppConfig.syncIntervalMs.toLong(), TimeUnit.MILLISECONDS
            )
                .addTag(AppConfig.workerPrefName)
        val request = requestBuilder.build()
        // REPLACE cancels the previous download schedule, so repeated successful authorizations
        // keep exactly one periodic download.
        manager.enqueueUniquePeriodicWork(
            "jp.valnerio.worker.api.apikey.DownloadGroupsWorker",
            ExistingPeriodicWorkPolicy.REPLACE,
            request
        )
        Handler(Looper.getMainLooper()).post(Runnable {
            observeDownloadGroupsWork(
                manager,
                request
            )
        })
        log.logInfo(TAG, "enqueueScheduledDownloadGroupsWorker() end")
    }

    private fun enqueueScheduledMonitoringBeacons() {
        val log = DebugLogger.Companion

        log.logInfo(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() start")
        val manager: WorkManager = WorkManager.getInstance(context)

        // ビーコン取得の間隔
        var interval =
            SdkConfigDao.getInstance().getSdkConfig().updateBeaconsInterval * 60
                .toLong()
        // The config value is in minutes and becomes seconds, matching TimeUnit.SECONDS below. A
        // value of 0 falls back to the stored location update interval, then to
        // AppConfig.sessionLimit. Example: updateBeaconsInterval 30 gives 1800 seconds; 0 with a
        // stored value of 0 uses sessionLimit.
        if (interval == 0L) {
            interval = SharedPrefsUtil.getInt(
                context,
                AppConfig.locationPrefName,
                AppConfig.locationUpdateIntervalKey
            ).toLong()
        }
        if (interval == 0L) {
            interval = AppConfig.sessionLimit.toLong()
        }
        val workId = beaconWorkId
        // ワークが存在し、間隔が変わっていなければ何もしない
        if (workId != null && beaconUpdateInterval == interval) {
            log.logInfo(TAG, "実行間隔が変わらないのでskip")
            return
        }
        // Recorded before queuing, so the next call skips while the config interval stays the
        // same. That includes the call this work's own observer makes after every run.
        beaconUpdateInterval = interval
        // ワークが存在していれば削除する
        if (workId != null) {
            manager.cancelWorkById(workId)
        }

        // WorkManager raises a periodic interval below its 15-minute minimum up to that minimum,
        // so small config values still run every 15 minutes.
        val requestBuilder =
            PeriodicWorkRequest.Builder(
                BeaconWorker::class.java,
                beaconUpdateInterval, TimeUnit.SECONDS
            )
                .addTag(AppConfig.workerPrefName)
        val data = workDataOf(
            BeaconInputKeys.DETECTED_BEACON_ID.key to 0,
            BeaconInputKeys.FORCE_UPDATE.key to 1
        )
        requestBuilder.setInputData(data)
        val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        requestBuilder.setConstraints(constraints)
        val request = requestBuilder.build()
        // Plain enqueue, not unique work: beaconWorkId is the only link to the previous schedule,
        // which is why the old id is cancelled above.
        manager.enqueue(request)
        Handler(Looper.getMainLooper()).post(Runnable {
            observeScheduledMonitoringWork(
                manager,
                request,
                this
            )
        })
        beaconWorkId = request.id
        log.logInfo(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() end")
    }
    /**
     * Cancels the previous schedule by id and also uses REPLACE on a unique name, so only one
     * UserStatusWorker schedule remains. Both interval snapshots come from the same config read,
     * for observeScheduledUserStatusWork to compare after every run.
     */
    private fun enqueueScheduledUserStatus() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueScheduledUserStatus() start")
        val manager: WorkManager = WorkManager.getInstance(context)

        val workId = userStatusWorkId
        if (workId != null) {
            // 存在していれば削除する
            manager.cancelWorkById(workId)
        }

        val config =
            SdkConfigDao.getInstance().getSdkConfig()

        lastUserStatusSetting = config.getStatusInterval
        lastSendLogSetting =
            config.sendLogsInterval.toLong()

        // getStatusInterval is used directly as a number of seconds.
        val requestBuilder =
            PeriodicWorkRequest.Builder(
                UserStatusWorker::class.java,
                lastUserStatusSetting.toLong(),
                TimeUnit.SECONDS
            )
                .addTag(AppConfig.workerPrefName)
        val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        requestBuilder.setConstraints(constraints)
        val request = requestBuilder.build()
        manager.enqueueUniquePeriodicWork(
            "jp.valnerio.worker.api.apikey.UserStatusWorker",
            ExistingPeriodicWorkPolicy.REPLACE,
            request
        )
        Handler(Looper.getMainLooper()).post(Runnable {
            observeScheduledUserStatusWork(
                manager,
                request,
                this
            )
        })
        userStatusWorkId = request.id
        log.logInfo(TAG, "enqueueScheduledUserStatus() end")
    }

    private fun enqueueScheduledSendLogs() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueScheduledSendLogs() start")

        val manager: WorkManager = WorkManager.getInstance(context)

        val workId = sendLogWorkId
        if (workId != null) {
            // 存在していれば削除する
            manager.cancelWorkById(workId)
        }

        // sendLogsInterval is read as minutes and converted to milliseconds: 5 gives 300000 ms. A
        // value of 0 falls back to AppConfig.taskIntervalMs.
        var time = SdkConfigDao.getInstance().getSdkConfig().sendLogsInterval * 60 * 1000
            .toLong()
        if (time == 0L) {
            time = AppConfig.taskIntervalMs.toLong()
        }

        val requestBuilder =
            PeriodicWorkRequest.Builder(
                SendLogWorker::class.java,
                time, TimeUnit.MILLISECONDS
            )
                .addTag(AppConfig.workerPrefName)
        val request = requestBuilder.build()
        // Plain enqueue tracked only through sendLogWorkId, like the beacon download schedule.
        manager.enqueue(request)
        Handler(Looper.getMainLooper()).post(Runnable {
            observeScheduledSendLogsWork(
                manager,
                request
            )
        })
        sendLogWorkId = request.id
        log.logInfo(TAG, "enqueueScheduledSendLogs() end")
    }

    fun enqueueSendLogs() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "enqueueSendLogs() start")

        val manager: WorkManager = WorkManager.getInstance(context)

        val requestBuilder =
            OneTimeWorkRequest.Builder(SendLogWorker::class.java)
                .addTag(AppConfig.workerPrefName)
        val request = requestBuilder.build()
        // APPEND_OR_REPLACE chains this run after any pending or running SendLogWorker with the
        // same name, or starts a new chain if the last one failed or was cancelled. Close calls,
        // such as a foreground start and setExtraInfo2, therefore run one after another.
        manager.enqueueUniqueWork("jp.valnerio.worker.api.log.SendLogWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        Handler(Looper.getMainLooper()).post(Runnable {
            observeSendLogsOnce(
                manager,
                request
            )
        })
        log.logInfo(TAG, "enqueueSendLogs() end")
    }

    fun sendDebugMessage(msg: String) {
        // Debug text uses the same onError callback with BB_DEBUG, and is sent only when debug is
        // true and a listener is set.
        if (debug) {
            val currentListener = listener
            if (currentListener != null) {
                currentListener.onError(
                    BbErrorCode.BB_DEBUG,
                    msg
                )
            }
        }
    }

    /**
     * 結果をアプリへ送信する
     *
     * @param resultStatusCode 状態コード
     * @param message          状態メッセージ
     */
    fun sendNotificationToApp(
        resultStatusCode: BbErrorCode,
        message: String
    ) {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "sendNotificationToApp() start")

        // Read once into a local so that the null check smart-casts.
        val currentListener = listener
        if (currentListener != null) {
            currentListener.onError(
                resultStatusCode,
                message
            )
        }
        // APIKEY認証又は規約同意が開始要求を出していた場合、広告監視を再開する
        if (pendingStartMonitoring) {
            if (
                BbErrorCode.BB_TERMS_AGREED.equals(resultStatusCode) ||
                BbErrorCode.BB_APIKEY_AUTHORIZED.equals(resultStatusCode)
            ) {
                startMonitoring2()
            }
        }
        log.logInfo(TAG, "sendNotificationToApp() end")
    }

    /**
     * ロケーションのパーミッションを通知する
     */
    fun sendPermissionStatus() {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "sendPermissionStatus() start")
        // LOCATION権限があることを確認
        if (PermissionUtil.getLocationPermission(context) ===
            PermissionState.NOT
        ) {
            val message = "Permission denied (ACCESS_FINE_LOCATION)"
            sendNotificationToApp(BbErrorCode.BB_ERROR_PERMISSION_DENIED, message)
        }

        log.logInfo(TAG, "sendPermissionStatus() end")
    }

    fun onNewFcmToken(token: String?) {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "registerFcmToken() start")
        log.logInfo(TAG, "registerFcmToken() new token -> $token")
        // A null token is only logged. A non-null one is cached and queued at once, whether or not
        // the key is authorized or monitoring is running.
        if (token != null) {
            enqueueRegisterFcmToken(token)
        }
        log.logInfo(TAG, "registerFcmToken() end")
    }

    /**
     * 拡張項目を追加します
     * @param extra1 拡張項目１
     * @param extra2 拡張項目２
     */
    fun setExtraInfo2(extra1: String, extra2: String) {
        val log = DebugLogger.Companion
        log.logInfo(TAG, "setExtraInfo() start")
        val settings =
            BbSettingsDao.getInstance().getBbSettings()
        // Compared with the stored settings, so identical values cause no write and no log
        // sending. A change to either value marks changedExtra and queues logs at once.
        if (settings.extra1 != extra1 || settings.extra2 != extra2) {
            BbSettingsDao.getInstance().updateBbSettings(extra1 = extra1, extra2 = extra2)
            // 情報が変更された場合、情報を送信する
            UserStatusDao.getInstance().updateUserStatus(changedExtra = true)
            enqueueSendLogs()
        }
        log.logInfo(TAG, "setExtraInfo() end")
    }

    /**
     * Connects process lifecycle events to the singleton: ON_START calls onAppBecomeActive,
     * ON_STOP calls onAppBecomeInactive, and the other events only log. It looks the manager up
     * through getInstance on each event instead of keeping a reference.
     */
    internal class ProcessObserver(private val context: Context) : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onApplicationCreate() {
            DebugLogger.logInfo("ProcessLifecycleObserver", "_onCreate")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onApplicationStart() {
            DebugLogger.logInfo("ProcessLifecycleObserver", "_onStart")
            BbManager.getInstance(context).onAppBecomeActive()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onApplicationResume() {
            DebugLogger.logInfo("ProcessLifecycleObserver", "_onResume")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onApplicationPause() {
            DebugLogger.logInfo("ProcessLifecycleObserver", "_onPause")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onApplicationStop() {
            DebugLogger.logInfo("ProcessLifecycleObserver", "_onStop")
            BbManager.getInstance(context).onAppBecomeInactive()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onApplicationDestroy() {
            DebugLogger.logInfo("ProcessLifecycleObserver", "_onDestroy")
        }

        companion object
    }

    /**
     * インスタンス管理とWorkの監視処理
     */
    companion object {
        private const val TAG = "BbManager"

        @Volatile
        private var instance: BbManager? = null
        /**
         * 唯一のBbManagerクラスのインスタンスを返却する
         *
         * @return BbManagerクラス
         */
        @JvmStatic
        fun getInstance(context: Context): BbManager {
            // Double-checked locking. The volatile read avoids taking the lock once an instance
            // exists, and the second check inside synchronized stops two threads from both
            // constructing one. Only the first caller's context is kept.
            return instance ?: synchronized(this) {
                instance ?: BbManager(context).also { instance = it }
            }
        }

        private fun observeScheduledUserStatusWork(
            manager: WorkManager,
            request: PeriodicWorkRequest,
            bbManager: BbManager
        ) {
            // previousState belongs to this observer alone and remembers the last state seen,
            // which the run-end check below needs.
            var previousState: WorkInfo.State? = null
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            status.observeForever(
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueueScheduledUserStatus() UserStatusWorker state -> " + workInfo.state
                    )
                    // A periodic run ends by going from RUNNING back to ENQUEUED, not to SUCCEEDED.
                    val runFinished = previousState === WorkInfo.State.RUNNING &&
                        workInfo.state === WorkInfo.State.ENQUEUED && workInfo.runAttemptCount == 0
                    previousState = workInfo.state
                    // Example: RUNNING followed by ENQUEUED with runAttemptCount 0 counts as a
                    // finished run. A run that asked for a retry comes back ENQUEUED with
                    // runAttemptCount above 0 and is ignored.
                    if (workInfo.state === WorkInfo.State.SUCCEEDED || runFinished) {
                        // The config is read again after each finished run, and each schedule is
                        // rebuilt only when its value differs from the snapshot;
                        // enqueueScheduledMonitoringBeacons makes its own interval check.
                        val config =
                            SdkConfigDao.getInstance().getSdkConfig()

                        // ユーザーステータス頻度が変わっていたら登録し直す必要がある
                        if (bbManager.lastUserStatusSetting != config.getStatusInterval) {
                            bbManager.enqueueScheduledUserStatus()
                        }
                        // ログ送信周期が変わっていたら登録し直す必要がある
                        if (bbManager.lastSendLogSetting != config.sendLogsInterval.toLong()) {
                            bbManager.enqueueScheduledSendLogs()
                        }
                        // その他の設定を更新
                        bbManager.enqueueScheduledMonitoringBeacons()

                        // 実行中の場合、設定を適用する必要がある
                        bbManager.beaconManager?.restartScanIfNeeded(
                            bbManager.scanEnabled,
                            bbManager.majorValue,
                            bbManager.minorValue,
                            bbManager.extra1,
                            bbManager.extra2,
                            bbManager.extra3,
                            bbManager.extraFlag
                        )
                        // restartScanIfNeeded receives the current scan fields, so values changed
                        // since startMonitoring2 are passed to the scanner after the next
                        // user-status run.
                        bbManager.locationTracker?.refresh()
                    } else if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(UserStatusOutputKeys.FAILURE_REASON.key)
                        log.logInfo(TAG, "enqueueScheduledUserStatus() Reason -> $messageString")
                    }
                })
        }

        private fun observeScheduledSendLogsWork(
            manager: WorkManager,
            request: PeriodicWorkRequest
        ) {
            // Only logs state changes and failure reasons; nothing else follows from this
            // schedule's runs.
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            status.observeForever(
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueueScheduledSendLogs() UserStatusWorker state -> " + workInfo.state
                    )
                    if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(UserStatusOutputKeys.FAILURE_REASON.key)
                        log.logInfo(TAG, "enqueueScheduledSendLogs() Reason -> $messageString")
                    }
                })
        }

        /** Observes one-time work until it finishes; then the observer is removed. */
        private fun observeUntilFinished(status: LiveData<WorkInfo?>, observer: Observer<WorkInfo?>) {
            // The wrapper passes on every value, then removes itself once the state is SUCCEEDED,
            // FAILED or CANCELLED. Removal uses this, the wrapper, because the inner observer is
            // never registered itself. Periodic works do not finish after a run, so their
            // observers call observeForever directly.
            status.observeForever(object : Observer<WorkInfo?> {
                override fun onChanged(value: WorkInfo?) {
                    observer.onChanged(value)
                    if (value != null && value.state.isFinished) status.removeObserver(this)
                }
            })
        }

        private fun observeContentSendLimitWork(
            manager: WorkManager,
            request: OneTimeWorkRequest,
            bbManager: BbManager
        ) {
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            observeUntilFinished(status,
                Observer<WorkInfo?> label@ { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@label
                    }
                    val log =
                        DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueueContentSendLimit() ContentSendLimitWorker state -> " + workInfo.state
                    )
                    // Success and failure lead to the same follow-up, so waiting beacon content is
                    // handled even when the limit check failed.
                    if (workInfo.state === WorkInfo.State.SUCCEEDED || workInfo.state === WorkInfo.State.FAILED) {
                        if (workInfo.state === WorkInfo.State.FAILED) {
                            val messageString =
                                workInfo.outputData
                                    .getString(UserStatusOutputKeys.FAILURE_REASON.key)
                            log.logInfo(
                                TAG,
                                "enqueueContentSendLimit() Reason -> $messageString"
                            )
                        }
                        BeaconManager.getOrCreate(bbManager.context)?.handleWaitingBeaconContentInfos()
                        val userStatus =
                            UserStatusDao.getInstance().getUserStatus()
                        // 位置が未設定(-1.0)の場合
                        if (userStatus.lastLat == -1.0 && userStatus.lastLon == -1.0) {
                            UserStatusDao.getInstance().updateUserStatus(contentSendLimitExpires = 0)
                        }
                    }
                })
        }

        private fun observeDeviceTokenWork(
            manager: WorkManager,
            request: OneTimeWorkRequest,
            bbManager: BbManager
        ) {
            // Read when this posted call runs on the main thread, and compared with fcmToken when
            // the registration succeeds.
            val sentToken = bbManager.fcmToken
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            observeUntilFinished(status,
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueueDeviceToken() DeviceTokenWorker state -> " + workInfo.state
                    )
                    if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(DeviceTokenOutputKeys.FAILURE_REASON.key)
                        log.logInfo(TAG, "enqueueDeviceToken() Reason -> $messageString")
                    } else if (workInfo.state === WorkInfo.State.SUCCEEDED) {
                        // A successful registration clears the cached token unless a newer one
                        // arrived meanwhile.
                        if (bbManager.fcmToken == sentToken) {
                            bbManager.fcmToken = ""
                        }
                    }
                })
        }

        /** BeaconWorker  */
        private fun observeBeaconWork(
            manager: WorkManager,
            request: OneTimeWorkRequest,
            bbManager: BbManager
        ) {
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            observeUntilFinished(status,
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueueMonitoringBeacon() BeaconWorker state -> " + workInfo.state
                    )
                    // Success restarts geofence scanning, then queues the content send limit
                    // check, whose observer handles waiting beacon content; a failure is only
                    // logged.
                    if (workInfo.state === WorkInfo.State.SUCCEEDED) {
                        bbManager.geofenceManager?.stopScan()
                        bbManager.geofenceManager?.startScan()
                        bbManager.enqueueContentSendLimit()
                    } else if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(UserStatusOutputKeys.FAILURE_REASON.key)
                        log.logInfo(TAG, "enqueueMonitoringBeacon() Reason -> $messageString")
                    }
                })
        }
        /** PeriodicWorker  */
        private fun observePeriodicWork(
            manager: WorkManager,
            request: PeriodicWorkRequest
        ) {
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            // Registered with observeForever and not removed, so it logs every state of this
            // request.
            status.observeForever(
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueuePeriodicWorker() PeriodicWorker state -> " + workInfo.state
                    )
                    if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(UserStatusOutputKeys.FAILURE_REASON.key)
                        log.logInfo(TAG, "enqueuePeriodicWorker() Reason -> $messageString")
                    }
                })
        }
        /** ログの送信処理  */
        private fun observeSendLogsOnce(
            manager: WorkManager,
            request: OneTimeWorkRequest
        ) {
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            // Removed once the run finishes; each enqueueSendLogs call adds its own observer for
            // its own request id.
            observeUntilFinished(status,
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueueSendLogs() SendLogWorker state -> " + workInfo.state
                    )
                    if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(UserStatusOutputKeys.FAILURE_REASON.key)
                        log.logInfo(TAG, "enqueueSendLogs() Reason -> $messageString")
                    }
                })
        }

        /** グループ情報の定期ダウンロード */
        private fun observeDownloadGroupsWork(
            manager: WorkManager,
            request: PeriodicWorkRequest
        ) {
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            status.observeForever(
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion
                    log.logInfo(
                        TAG,
                        "enqueueScheduledDownloadGroupsWorker() DownloadGroupsWorker state -> " + workInfo.state
                    )
                    // The failure reason is read with DownloadGroupsOutputKeys, the key set of the
                    // worker this observes.
                    if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(DownloadGroupsOutputKeys.FAILURE_REASON.key)
                        log.logInfo(
                            TAG,
                            "enqueueScheduledDownloadGroupsWorker() Reason -> $messageString"
                        )
                    }
                })
        }

        /**
         * ビーコン設定のDL後の処理
         */
        private fun observeScheduledMonitoringWork(
            manager: WorkManager,
            request: PeriodicWorkRequest,
            bbManager: BbManager
        ) {
            var previousState: WorkInfo.State? = null
            val status =
                manager.getWorkInfoByIdLiveData(
                    request.id
                )
            status.observeForever(
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@Observer
                    }
                    val log = DebugLogger.Companion

                    log.logInfo(
                        TAG,
                        "enqueueScheduledMonitoringBeaconsIfNeeds() UserStatusWorker state -> " + workInfo.state
                    )
                    // A periodic run ends by going from RUNNING back to ENQUEUED, not to SUCCEEDED.
                    val runFinished = previousState === WorkInfo.State.RUNNING &&
                        workInfo.state === WorkInfo.State.ENQUEUED && workInfo.runAttemptCount == 0
                    previousState = workInfo.state
                    // After each finished run the geofence scan restarts and the content send
                    // limit check is queued. enqueueScheduledMonitoringBeacons then checks the
                    // interval again: it returns early if unchanged, and otherwise cancels this
                    // work and schedules a new one with its own observer.
                    if (workInfo.state === WorkInfo.State.SUCCEEDED || runFinished) {
                        // スキャン更新
                        bbManager.geofenceManager?.stopScan()
                        bbManager.geofenceManager?.startScan()
                        bbManager.enqueueContentSendLimit()
                        bbManager.enqueueScheduledMonitoringBeacons()
                    } else if (workInfo.state === WorkInfo.State.FAILED) {
                        val messageString =
                            workInfo.outputData
                                .getString(UserStatusOutputKeys.FAILURE_REASON.key)
                        log.logInfo(
                            TAG,
                            "enqueueScheduledMonitoringBeaconsIfNeeds() Reason -> $messageString"
                        )
                    }
                })
        }
    }
}
