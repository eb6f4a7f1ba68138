/*
 * Acts as the single process-wide entry point of a beacon SDK: it authorizes an API key, then uses
 * WorkManager to run network jobs (user status, log upload, beacon data, group download, content
 * send limit, device token, a generic periodic job) and starts the scanner, monitor and ranger.
 * `initialize` must run first, because it cancels all tagged work, resets the stores, queues API
 * key authorization and, on devices with Bluetooth LE, builds the scan components and schedules
 * the periodic jobs. `startMonitoring` stays pending until authorization succeeds, and the success
 * path goes through `sendNotificationToApp`, which retries it. Each enqueue helper watches its
 * request on the main thread through `observeUntilFinished` and starts follow-up work from the
 * result. A process lifecycle observer calls `onAppBecomeActive` on each return to the foreground,
 * which reruns `infrequentlyExecutedTask`.
 */
package jp.valnerio.manager

import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.appset.AppSet
import constants.Settings
import delegate.StringPreference
import java.io.IOException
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
import monitoring.BeaconMonitor
import preferences.PrefsProvider
import ranging.BeaconRanger
import scanning.BeaconScanner
import sdk.BeaconBankSdk
import status.AuthorizationStatus
import status.PermissionState
import status.ResultStatusCode
import store.ConfigStore
import store.CredentialStore
import store.RemoteConfig
import store.TrackerHolder
import util.DebugLog
import util.DeviceModel
import util.IntervalCalculator
import util.Logger
import util.PermissionChecker
import util.SecureStore

/**
 * Only `getInstance` can create this class, because the constructor is private. The context given
 * by the first caller is kept for the life of the process, and later contexts are ignored.
 */
class BbManager private constructor(private val context: Context) {
    companion object InstanceProvider {
        private const val TAG = "BbManager"

        /**
         * Holds the cached singleton. It is read once without a lock and read again inside the
         * lock before a new instance is created.
         */
        private var instance: BbManager? = null

        /**
         * `BbManager` used as a value here means the companion object, so every caller locks the
         * same monitor. Only the first call with no cached instance builds one.
         */
        fun getInstance(context: Context): BbManager {
            return instance ?: synchronized(BbManager) {
                instance ?: BbManager(context).also { instance = it }
            }
        }
    }

    /**
     * `initialize` registers this observer on `ProcessLifecycleOwner`, and the
     * `processObserverAdded` flag keeps it from being added twice. Only ON_START and ON_STOP reach
     * the manager; the other events are only logged. ON_START fires when the app's first activity
     * starts, so it stands for a return to the foreground.
     */
    private class ProcessLifecycleObserver(private val context: Context) : LifecycleObserver {
        companion object ObserverCompanion {
            private const val TAG = "ProcessLifecycleObserver"
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onApplicationCreate() {
            Logger.log(TAG, "_onCreate")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onApplicationDestroy() {
            Logger.log(TAG, "_onDestroy")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onApplicationPause() {
            Logger.log(TAG, "_onPause")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onApplicationResume() {
            Logger.log(TAG, "_onResume")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onApplicationStart() {
            Logger.log(TAG, "_onStart")
            // The observer keeps only a context and looks up the singleton on each event, so it
            // always reaches the same manager that `initialize` set up.
            BbManager.getInstance(context).onAppBecomeActive()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onApplicationStop() {
            Logger.log(TAG, "_onStop")
            BbManager.getInstance(context).onAppBecomeInactive()
        }
    }
    @Suppress("MemberVisibilityCanBePrivate")
    var enabled : Boolean = false
    /**
     * Receives every event passed through `sendNotificationToApp` and debug messages from
     * `logDebug`. While it is null, those events reach no one.
     */
    var listener : ValneRioListener? = null
    /**
     * These ranging parameters are passed unchanged to the ranger in `startMonitoring` and again
     * after each completed user status run. A change takes effect at the next of those calls, not
     * at once.
     */
    var rangingEnabled : Boolean = false
    var major : Int? = null
    var minor : Int? = null
    var uuidFilter : String? = null
    var regionId : String? = null
    var regionName : String? = null
    var forceUpdate : Boolean = false
    /**
     * `initialize` sets this to false, and it becomes true only in the success branch of the
     * ApiKeyWorker observer. `startMonitoring` and `infrequentlyExecutedTask` check it before
     * touching scanning.
     */
    private var isApiKeyAuthorized : Boolean = false
    @Suppress("MemberVisibilityCanBePrivate")
    var isScanningActive : Boolean = false
        private set
    /**
     * Set to true at the start of every `startMonitoring` call and cleared only after scanning has
     * really started. While it is true, an authorization or terms-agreed event, or the next
     * infrequent task, calls `startMonitoring` again.
     */
    private var isMonitoringPending : Boolean = false
    private var userDeviceId: Long? = null
    private var beaconScanner : BeaconScanner? = null
    private var monitor : BeaconMonitor? = null
    private var ranger : BeaconRanger? = null
    /**
     * These hold the remote intervals in effect when the user status schedule was built. After
     * each completed run they are compared with the current remote config to decide whether to
     * schedule again.
     */
    private var userStatusInterval : Int = 0
    private var sendLogsInterval : Long = 0
    /**
     * These are the ids of the current periodic requests. Send-logs and beacon work are enqueued
     * without a unique name, so these ids are the only way to cancel the previous request before a
     * new one replaces it.
     */
    private var userStatusWorkId : UUID? = null
    private var sendLogsWorkId: UUID? = null
    private var beaconWorkId : UUID? = null
    private val pref: SharedPreferences = PrefsProvider.pref(context)
    private var notifiedContentResponse: String by StringPreference(pref, Settings.prefName(), "")
    private var apiKey: String = ""
    /**
     * The interval in seconds of the beacon periodic work now scheduled. It lets
     * `enqueueScheduledMonitoringBeacons` skip scheduling again when the resolved interval has not
     * changed.
     */
    private var beaconInterval = Settings.defaultBeaconInterval
    /**
     * Epoch milliseconds of the last accepted run. Starting at 0 lets the first non-manual call
     * pass the interval check.
     */
    private var lastInfrequentTaskTime = 0L
    private var notification : Notification? = null
    /**
     * Holds the latest token until a registration succeeds. While it is non-empty, each infrequent
     * task with active scanning queues the registration again.
     */
    private var fcmToken = ""
    /**
     * `initialize` may be called more than once, and this flag keeps the process lifecycle
     * observer from being registered twice.
     */
    private var processObserverAdded = false
    private val debug = false

    /**
     * Runs once per process, because only the singleton path constructs the class.
     */
    init {
        BeaconBankSdk.init(context)
        DebugLog.init(context)
        DebugLog.log(context, "BbManager.init model:${DeviceModel.model} os:${Build.VERSION.RELEASE}")
    }

    /**
     * The result depends only on whether the device reports the Bluetooth LE system feature.
     */
    fun isSupportOs() : Boolean {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false
        }
        val osVersion = Build.VERSION.RELEASE
        return true
    }

    /**
     * 端末を最前面に表示した時にSDKがバックグランドから復帰したことを検知する
     */
    fun onAppBecomeActive() {
        Logger.log(TAG, "onAppBecomeActive()")
        // Passing true skips the interval check, so every return to the foreground runs the full
        // task.
        infrequentlyExecutedTask(true)
    }

    /**
     * 端末を最前面の状態から背面に遷移した時にバックグランドに移動したことを検知する
     */
    fun onAppBecomeInactive() {
        Logger.log(TAG, "onAppBecomeInactive()")
    }

    /**
     * 一定間隔で行いたい処理を行う
     * @param manual 手動呼び出し時true
     *               手動呼び出し時は前回実行時から一定時間経たなくても処理を実行する
     */
    fun infrequentlyExecutedTask(manual: Boolean = false) {
        Logger.log(TAG, "infrequentlyExecutedTask")
        DebugLog.log(context, "infrequentlyExecutedTask")
        val currentTimeMillis = System.currentTimeMillis()
        // A manual call always runs. Otherwise, with an interval of 600000 ms and a last run at
        // 1000000, a call at 1500000 returns because 500000 < 600000, while a call at 1600000
        // runs. The timestamp is stored before the authorization check, so a run that only retries
        // authorization still counts.
        if (manual || currentTimeMillis - lastInfrequentTaskTime >= Settings.infrequentTaskInterval) {
            lastInfrequentTaskTime = currentTimeMillis
        } else {
            Logger.log(TAG, "INTERVALが経過してないので処理しない")
            return
        }
        // Until authorization succeeds, this run only asks for authorization again. The unique
        // work name with KEEP leaves an auth request that is still pending in place instead of
        // adding a second one.
        if (!isApiKeyAuthorized) {
            Logger.log(TAG, "APIKey認証のリトライ")
            enqueueApiKeyWorker(isSupportOs())
            return
        }
        // Log upload is queued only while remote settings enable logging. `SendLogWorker` uses
        // KEEP, so a pending upload takes in this request.
        val sdkConfig = ConfigStore.instance
        if (sdkConfig.settings.isLogEnabled()) {
            enqueueSendLogs()
        }
        // With scanning active, ranging, monitoring and scanning are all restarted, and a device
        // token that has not yet been sent is registered again.
        if (isScanningActive) {
            Logger.log(TAG, "BLEスキャンのリスタート")
            val ranger = BeaconRanger.get(context)
            ranger?.stopRanging()
            BeaconRanger.get(context)?.startRanging()
            monitor?.stop()
            monitor?.start()
            beaconScanner?.start()
            if (fcmToken.isNotEmpty()) {
                enqueueDeviceToken(fcmToken)
            }

        } else if(isMonitoringPending) {
            Logger.log(TAG, "startMonitoring()の再開")
            startMonitoring()
        }
    }

    /**
     * Sends the message to the listener as BB_DEBUG only while the `debug` field is true.
     * Otherwise the call does nothing.
     */
    fun logDebug(message: String) {
        if (debug){
            listener?.onEvent(
                ResultStatusCode.BB_DEBUG,
                message
            )
        }
    }

    /**
     * 状態
     */
    fun isMonitoringEnabled(): Boolean = isScanningActive

    /**
     * 初期化
     */
    @Throws(IOException::class)
    fun initialize(apiKey: String) {
        Logger.log(TAG, "initialize() start")
        val versionMessage = "ValneRio SDK version ${Settings.version}"
        val supportOsMessage = "isSupportOs: ${isSupportOs()}"

        requestAppSetId()

        // `ProcessLifecycleOwner` dispatches on the main thread. The flag makes sure a repeated
        // `initialize` call does not add a second observer.
        if (!processObserverAdded) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleObserver(context))
            processObserverAdded = true
        }

        // すべてのwork(Periodic含む)をキャンセル
        val workManager = WorkManager.getInstance(context)
        // This cancels every request carrying the shared tag, periodic ones included, so each
        // schedule is built again from scratch below.
        workManager.cancelAllWorkByTag(Settings.workTag)
        // The beacon work was cancelled on the line above. Clearing its id stops
        // `enqueueScheduledMonitoringBeacons` from taking the "interval unchanged" skip and
        // leaving no beacon work scheduled.
        beaconWorkId = null

        // 前回のapikey, token情報をクリアする
        val credentialStore = CredentialStore.instance
        // The key is written to `SecureStore` only while the stored credentials are not
        // authorized. The credential store gets the key in every case.
        if (!credentialStore.credentials.isAuthorized()) {
            SecureStore.save(context,apiKey)
        }
        this.apiKey = apiKey
        CredentialStore.instance.update(apiKey = apiKey)
        val config = ConfigStore.instance
        // Config and tracker state are cleared, so nothing from an earlier session carries over
        // into the new authorization.
        config.reset()
        TrackerHolder.instance.clear()

        // The flag was just set to false, so the authorization request below is always queued by
        // `initialize`.
        isApiKeyAuthorized = false
        val versionName = Settings.version

        ConfigStore.instance.update(
            authorizationStatus = AuthorizationStatus.NOT_AUTHORIZED,
            sdkVersion = versionName
        )
        Logger.log(TAG, "apikey_authorized:${ConfigStore.instance.settings.apiKeyAuthorized} isApiKeyAuthorized:$isApiKeyAuthorized")

        userDeviceId = CredentialStore.instance.credentials.userDeviceId
        userDeviceId?.let { "userdevice_id: $it" }

        // パーミッション該当なし通知
        sendPermissionStatus()

        // APIKey認証
        if (!isApiKeyAuthorized) {
            enqueueApiKeyWorker(isSupportOs())
        }

        // On a device without Bluetooth LE, no scan components are created and no periodic jobs
        // are scheduled. `startMonitoring` then stops at its OS check.
        if (isSupportOs()) {
            beaconScanner = BeaconScanner.get(context)
            monitor = BeaconMonitor.get(context)
            ranger = BeaconRanger.get(context)

            enqueueScheduledUserStatus()

            enqueueScheduledSendLogs()

            enqueueScheduledMonitoringBeacons()

            enqueuePeriodicWorker()
        }

        Logger.log(TAG, "initialize() end")
    }

    /**
     * extra1, extra2を設定し、変更があればログを送信する
     */
    fun setExtraInfo(extra1: String, extra2: String) {
        Logger.log(TAG, "setExtraInfo() start")

        val credentials = CredentialStore.instance.credentials
        // Nothing happens when both values match the stored ones. A change marks the config as
        // needing sync and queues a one-off log upload.
        if (credentials.extra1 != extra1 || credentials.extra2 != extra2) {
            CredentialStore.instance.update(
                extra1 = extra1,
                extra2 = extra2
            )
            ConfigStore.instance.update(needsSync = true)

            enqueueSendLogs()
        }
        Logger.log(TAG, "setExtraInfo() end")
    }

    /**
     * モニタリングを開始する
     * 開始できない場合は保留し、APIKey認証後などに再度実施する
     */
    fun startMonitoring() {
        Logger.log(TAG, "startMonitoring() start")
        // The flag is set before any check, so every early return below leaves monitoring pending,
        // to be retried when authorization or terms agreement is reported.
        isMonitoringPending = true

        if (!isApiKeyAuthorized) {
            Logger.log(TAG, "startMonitoring() Not Authrized.")
            Logger.log(TAG, "startMonitoring() end")
            return
        }

        // サポートOSチェック
        if (!isSupportOs()) {
            Logger.log(TAG, "startMonitoring() Not Support OS.")
            Logger.log(TAG, "startMonitoring() end")
            return
        }

        // 規約の同意状態と最新のrc_dataを体を取得
        // termsIdの存在もチェック
        val settings = RemoteConfig.instance.settings
        // Monitoring is refused only when there is no terms id and the remote config shows no
        // agreement. For example, termsId 0 with termsAgreed true passes, and so does termsId 5
        // with termsAgreed false.
        if (CredentialStore.instance.credentials.termsId == 0L && !settings.termsAgreed) {
            Logger.log(TAG, "startMonitoring() Not agree to the terms.")
            Logger.log(TAG, "startMonitoring() end")
            return
        }

        // Beacon Scan
        val beaconScanner = beaconScanner
        // These stay null until `initialize` has run on a device with Bluetooth LE. Returning here
        // keeps monitoring pending.
        if (beaconScanner == null ||
            monitor == null ||
            ranger == null) {
            Logger.log(TAG, "startMonitoring() end")
            return
        }
        // The ranger gets the current public ranging parameters at this point. Later changes reach
        // it only through `updateRanging` after a user status run.
        isScanningActive = true
        beaconScanner.start()
        monitor?.start()
        ranger?.startRanging(rangingEnabled, major, minor, uuidFilter, regionId, regionName, forceUpdate)
        isMonitoringPending = false
        Logger.log(TAG, "startMonitoring() end")
    }

    fun getNotification() : Notification? {
        return notification
    }

    /**
     * `observeForever` must be called on the main thread, which is why every caller posts this
     * through a main-looper Handler. The observer removes itself once the state is finished
     * (SUCCEEDED, FAILED or CANCELLED). An observer on periodic work therefore stays until that
     * work is cancelled.
     */
    private fun observeUntilFinished(workManager: WorkManager, id: UUID, handler: (WorkInfo?) -> Unit) {
        val liveData = workManager.getWorkInfoByIdLiveData(id)
        liveData.observeForever(object : Observer<WorkInfo?> {
            override fun onChanged(workInfo: WorkInfo?) {
                handler(workInfo)
                if (workInfo != null && workInfo.state.isFinished) {
                    liveData.removeObserver(this)
                }
            }
        })
    }

    private fun enqueueApiKeyWorker(isSupportOs : Boolean) {
        Logger.log(TAG, "enqueueApiKeyWorker() start")

        val workManager = WorkManager.getInstance(context)
        // The request runs only while a network connection is available. Its tag lets `initialize`
        // cancel it.
        val requestBuilder = OneTimeWorkRequestBuilder<ApiKeyWorker>()
            .addTag(Settings.workTag)
            .setConstraints(Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build())

        val workRequest = requestBuilder.build()
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.ApiKeyWorker", ExistingWorkPolicy.KEEP, workRequest)

        // The `isSupportOs` argument is captured when the request is queued, so a later result
        // uses that value.
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    Logger.log(TAG, "enqueueApiKeyWorker() ApiKeyWorker state -> ${workInfo.state}")
                    // 正常認証
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        // On success the flag is set before the listener is notified.
                        // `sendNotificationToApp` then finds authorization in place when it calls
                        // `startMonitoring` for a pending monitoring request.
                        isApiKeyAuthorized = true
                        sendNotificationToApp(ResultStatusCode.BB_APIKEY_AUTHORIZED, "")
                        if (isSupportOs) {
                            enqueueMonitoringBeacon(0, 0)
                        }
                        if (ConfigStore.instance.settings.isLogEnabled()){
                            enqueueSendLogs()
                        }
                        enqueueScheduledDownloadGroupsWorker()
                    } else if (workInfo.state == WorkInfo.State.FAILED) {
                        val failureReason = ApiKeyOutputKeys.FAILURE_REASON
                        Logger.log(TAG, "enqueueApiKeyWorker() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                        // Only the network error reason maps to BB_ERROR_NETWORK. Any other reason
                        // is passed to the listener as text with BB_ERROR_WORKER, and a missing
                        // reason is rendered by the string template as "null".
                        if(workInfo.outputData.getString(failureReason.key) == Settings.networkErrorReason) {
                            sendNotificationToApp(ResultStatusCode.BB_ERROR_NETWORK, "")
                        } else {
                            sendNotificationToApp(ResultStatusCode.BB_ERROR_WORKER, "${workInfo.outputData.getString(failureReason.key)}")
                        }
                    }
                }
        }

        Logger.log(TAG, "enqueueApiKeyWorker() end")
    }

    fun enqueueContentSendLimit() {
        Logger.log(TAG, "enqueueContentSendLimit() start")

        val workManager = WorkManager.getInstance(context)
        // This request has no network constraint. KEEP means a send-limit request that is still
        // pending takes in later calls.
        val workRequest = OneTimeWorkRequestBuilder<ContentSendLimitWorker>()
            .addTag(Settings.workTag)
            .build()
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.ContentSendLimitWorker", ExistingWorkPolicy.KEEP, workRequest)

        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                if (workInfo == null) {
                    return@observeUntilFinished
                }
                Logger.log(TAG, "enqueueContentSendLimit() ContentSendLimitWorker state -> ${workInfo.state}")
                if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                    Logger.log(TAG, "enqueueContentSendLimit Succeeded")
                    // After a successful run the ranger reloads its content limit. Then, when both
                    // coordinates are -1.0, the location state is set back to 0.
                    BeaconRanger.get(context)?.refreshContentLimit()
                    val settings = ConfigStore.instance.settings
                    // 位置情報が未取得(-1.0)の場合は状態を初期化する
                    if (settings.latitude == -1.0 && settings.longitude == -1.0) {
                        ConfigStore.instance.update(locationState = 0)
                    }
                } else if (workInfo.state == WorkInfo.State.FAILED) {
                    val failureReason = UserStatusOutputKeys.FAILURE_REASON
                    Logger.log(TAG, "enqueueContentSendLimit() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                }
            }
        }

        Logger.log(TAG, "enqueueContentSendLimit() end")
    }

    private fun enqueueScheduledDownloadGroupsWorker() {
        Logger.log(TAG, "enqueueScheduledDownloadGroupsWorker() start")

        val workManager = WorkManager.getInstance(context)
        // REPLACE under a fixed unique name means each successful authorization restarts the group
        // download schedule instead of adding a second one.
        val workRequest: PeriodicWorkRequest = PeriodicWorkRequestBuilder<DownloadGroupsWorker>(Settings.downloadGroupsIntervalSeconds, TimeUnit.SECONDS)
            .addTag(Settings.workTag)
            .build()
        workManager.enqueueUniquePeriodicWork("jp.valnerio.worker.api.apikey.DownloadGroupsWorker", ExistingPeriodicWorkPolicy.REPLACE, workRequest)

        Handler(Looper.getMainLooper()).post{
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    Logger.log(TAG, "enqueueScheduledDownloadGroupsWorker() DownloadGroupsWorker state -> ${workInfo.state}")
                    if (workInfo.state == WorkInfo.State.FAILED) {
                        val failureReason = DownloadGroupsOutputKeys.FAILURE_REASON
                        Logger.log(TAG, "enqueueScheduledDownloadGroupsWorker() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                    }
                }
        }

        Logger.log(TAG, "enqueueScheduledDownloadGroupsWorker() end")
    }

    private fun enqueueScheduledMonitoringBeacons() {
        Logger.log(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() start")
        val workManager = WorkManager.getInstance(context)

        // beaoconIntervalが変更がなければ処理しない
        val settings = RemoteConfig.instance.settings
        // The remote value is in minutes and the work interval is in seconds, so 15 becomes 900. A
        // value of 0 falls back to `IntervalCalculator`, and if that also gives 0, to the default
        // interval.
        var interval: Long = settings.beaconIntervalMinutes * 60
        if (interval == 0L) {
            interval = IntervalCalculator.calculate(context, Settings.minInterval, Settings.maxInterval)
        }
        if (interval == 0L) {
            interval = Settings.defaultBeaconInterval
        }

        // intervalが変更されていて既にworkが登録済みなら一度キャンセルして再登録する
        // まだ登録されていなければが新規登録する
        val beaconWorkId = beaconWorkId
        // With work already scheduled and the same interval, nothing is queued again. This is what
        // keeps the call at the end of each completed beacon run from piling up requests.
        if (beaconWorkId != null && beaconInterval == interval) {
            Logger.log(TAG, "実行間隔が変わらないのでskip")
            return
        }
        beaconInterval = interval

        // The beacon request is queued with plain `enqueue`, so the old request has to be
        // cancelled by its id. Its observer then sees CANCELLED and detaches.
        if (beaconWorkId != null) {
            workManager.cancelWorkById(beaconWorkId)
        }

        // PeriodicWorkRequestの作成
        val beaconInputData = Data.Builder()
            .put(BeaconInputKeys.DETECTED_BEACON_ID.key, 0)
            .put(BeaconInputKeys.FORCE_UPDATE.key, 1)
            .build()
        // WorkManager raises a periodic interval below its 15-minute minimum up to that minimum,
        // so a resolved 300 seconds runs every 900 seconds.
        val workRequest: PeriodicWorkRequest = PeriodicWorkRequestBuilder<BeaconWorker>(
            beaconInterval,
            TimeUnit.SECONDS
        )
            .addTag(Settings.workTag)
            .setInputData(beaconInputData)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            )
            .build()
        workManager.enqueue(workRequest)

        // This variable is captured by the observer of this one request, so the RUNNING to
        // ENQUEUED transition is tracked separately for each scheduled request.
        var lastState: WorkInfo.State? = null
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    Logger.log(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() UserStatusWorker state -> ${workInfo.state}")
                    // A periodic run ends by going from RUNNING back to ENQUEUED; it never reports SUCCEEDED.
                    val completedRun = workInfo.state == WorkInfo.State.ENQUEUED && lastState == WorkInfo.State.RUNNING
                    lastState = workInfo.state
                    if (completedRun) {
                        // After each completed beacon run, monitoring restarts, the content send
                        // limit is refreshed, and the schedule is checked again for an interval
                        // change.
                        monitor?.stop()
                        monitor?.start()

                        enqueueContentSendLimit()
                        enqueueScheduledMonitoringBeacons()
                    } else if (workInfo.state == WorkInfo.State.FAILED) {
                        val failureReason = UserStatusOutputKeys.FAILURE_REASON
                        Logger.log(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                    }
                }
        }

        // The id is stored after the observer has been posted, but the observer callback runs
        // later on the main thread, so by then the id already points to this request.
        this.beaconWorkId = workRequest.id
        Logger.log(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() end")
    }

    fun enqueueSendLogs() {
        Logger.log(TAG, "enqueueSendLogs() start")

        val workManager = WorkManager.getInstance(context)
        val requestBuilder = OneTimeWorkRequestBuilder<SendLogWorker>()
            .addTag(Settings.workTag)

        val workRequest = requestBuilder.build()

        // KEEP under a fixed name means that while an upload is enqueued or running, extra
        // requests are dropped instead of stacking up.
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.log.SendLogWorker", ExistingWorkPolicy.KEEP, workRequest)

        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    Logger.log(TAG, "enqueueSendLogs() SendLogWorker state -> ${workInfo.state}")
                    if (workInfo.state == WorkInfo.State.FAILED) {
                        val failureReason = UserStatusOutputKeys.FAILURE_REASON
                        Logger.log(TAG, "enqueueSendLogs() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                    }
                }
        }

        Logger.log(TAG, "enqueueSendLogs() end")
    }

    private fun enqueueScheduledUserStatus() {
        Logger.log(TAG, "enqueueScheduledUserStatus() start")

        val workManager = WorkManager.getInstance(context)

        // The previous user status request is cancelled here, and the REPLACE policy below also
        // replaces any request under the same unique name.
        val userStatusWorkIdLocal = userStatusWorkId
        if (userStatusWorkIdLocal != null) {
            workManager.cancelWorkById(userStatusWorkIdLocal)
        }

        val config = RemoteConfig.instance.settings
        // Both intervals are saved here so the observer can tell, after each run, whether the
        // remote config has moved away from the schedule in use.
        userStatusInterval = config.userStatusIntervalSeconds
        sendLogsInterval = config.sendLogsIntervalMinutes

        val workRequest = PeriodicWorkRequestBuilder<UserStatusWorker>(userStatusInterval.toLong(), TimeUnit.SECONDS)
            .addTag(Settings.workTag)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()

        // The interval is in seconds, and WorkManager's periodic minimum applies to it as well.
        workManager.enqueueUniquePeriodicWork("jp.valnerio.worker.api.apikey.UserStatusWorker", ExistingPeriodicWorkPolicy.REPLACE, workRequest)

        var lastState: WorkInfo.State? = null
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                if (workInfo == null) {
                    return@observeUntilFinished
                }
                Logger.log(TAG, "enqueueScheduledUserStatus() UserStatusWorker state -> ${workInfo.state}")
                // A periodic run ends by going from RUNNING back to ENQUEUED; it never reports SUCCEEDED.
                val completedRun = workInfo.state == WorkInfo.State.ENQUEUED && lastState == WorkInfo.State.RUNNING
                lastState = workInfo.state
                if (completedRun) {
                    // 設定値が変わっていれば再登録する
                    val settings = RemoteConfig.instance.settings
                    // When the interval changed, calling this method again cancels the request
                    // being observed. That observer then sees CANCELLED and detaches, leaving only
                    // the new schedule watched.
                    if (userStatusInterval != settings.userStatusIntervalSeconds) {
                        enqueueScheduledUserStatus()
                    }
                    if (sendLogsInterval != settings.sendLogsIntervalMinutes) {
                        enqueueScheduledSendLogs()
                    }
                    // After every user status run the beacon schedule is checked again, and the
                    // ranger and scanner get the current public ranging parameters.
                    enqueueScheduledMonitoringBeacons()
                    ranger?.updateRanging(rangingEnabled, major, minor, uuidFilter, regionId, regionName, forceUpdate)
                    beaconScanner?.update()
                } else if (workInfo.state == WorkInfo.State.FAILED) {
                    val failureReason = UserStatusOutputKeys.FAILURE_REASON
                    Logger.log(TAG, "enqueueScheduledUserStatus() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                }
            }
        }
        this.userStatusWorkId = workRequest.id

        Logger.log(TAG, "enqueueScheduledUserStatus() end")
    }

    private fun enqueueScheduledSendLogs() {
        Logger.log(TAG, "enqueueScheduledSendLogs() start")

        val workManager = WorkManager.getInstance(context)

        val sendLogsWorkId = sendLogsWorkId
        if (sendLogsWorkId != null) {
            workManager.cancelWorkById(sendLogsWorkId)
        }
        // Minutes are converted to milliseconds, so 30 becomes 1800000. A remote value of 0 falls
        // back to the default value, which is also read as milliseconds.
        val workRequestDelay: Long = RemoteConfig.instance.settings.sendLogsIntervalMinutes * 60 * 1000
        // 設定された値が0の場合デフォルト値を設定
        val workRequest = PeriodicWorkRequestBuilder<SendLogWorker>(
            if (workRequestDelay != 0L) {
                workRequestDelay
            } else {
                Settings.defaultSendLogsInterval
            },
            TimeUnit.MILLISECONDS)
            .addTag(Settings.workTag)
            .build()
        // A plain `enqueue` with no unique name, so `sendLogsWorkId` is the only handle used to
        // cancel the request next time.
        workManager.enqueue(workRequest)

        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                if (workInfo == null) {
                    return@observeUntilFinished
                }
                Logger.log(TAG, "enqueueScheduledSendLogs() UserStatusWorker state -> ${workInfo.state}")
                if (workInfo.state == WorkInfo.State.FAILED) {
                    val failureReason = UserStatusOutputKeys.FAILURE_REASON
                    Logger.log(TAG, "enqueueScheduledSendLogs() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                }
            }
        }
        this.sendLogsWorkId = workRequest.id

        Logger.log(TAG, "enqueueScheduledSendLogs() end")
    }

    fun enqueueMonitoringBeacon(detectedBeaconId: Int, forceUpdate: Int) {
        Logger.log(TAG, "enqueueMonitoringBeacon() start")
        val workManager = WorkManager.getInstance(context)
        // Both values are passed to BeaconWorker as input. After authorization this is called with
        // 0 and 0, while the scheduled beacon work sends 0 and 1.
        val input = Data.Builder()
            .put(BeaconInputKeys.DETECTED_BEACON_ID.key, detectedBeaconId)
            .put(BeaconInputKeys.FORCE_UPDATE.key, forceUpdate)
            .build()
        val workRequest = OneTimeWorkRequestBuilder<BeaconWorker>()
            .addTag(Settings.workTag)
            .setInputData(input)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP under a fixed name means that while a one-off beacon request is pending, a later
        // call is dropped, along with its own input values.
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.beacon.BeaconWorker", ExistingWorkPolicy.KEEP, workRequest)

        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                if (workInfo == null) {
                    return@observeUntilFinished
                }
                Logger.log(TAG, "enqueueMonitoringBeacon() BeaconWorker state -> ${workInfo.state}")
                // Only a successful one-off beacon run restarts monitoring and refreshes the
                // content send limit. A failure is only logged.
                if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                    monitor?.stop()
                    monitor?.start()
                    enqueueContentSendLimit()
                } else if (workInfo.state == WorkInfo.State.FAILED) {
                    val failureReason = UserStatusOutputKeys.FAILURE_REASON
                    Logger.log(TAG, "enqueueMonitoringBeacon() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                }
            }
        }

        Logger.log(TAG, "enqueueMonitoringBeacon() end")
    }

    private fun enqueueDeviceToken(token: String) {
        Logger.log(TAG, "enqueueRegisterFcmToken() start")
        // The token is stored before the request is queued, so `infrequentlyExecutedTask` can
        // resend it if this registration never succeeds.
        fcmToken = token
        val workManager = WorkManager.getInstance(context)
        val deviceTokenInputData = Data.Builder()
            .put(DeviceTokenInputKeys.TOKEN.key, token)
            .build()
        // The request waits 5 seconds and then needs a network connection before it runs.
        val workRequest = OneTimeWorkRequestBuilder<DeviceTokenWorker>()
            .addTag(Settings.workTag)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(deviceTokenInputData)
            .build()
        // A token given while an earlier registration is still pending replaces that pending
        // request, because of REPLACE.
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.DeviceTokenWorker", ExistingWorkPolicy.REPLACE, workRequest)

        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                if (workInfo == null) {
                    return@observeUntilFinished
                }
                Logger.log(TAG, "enqueueDeviceToken() DeviceTokenWorker state -> ${workInfo.state}")
                if (workInfo.state == WorkInfo.State.FAILED) {
                    val failureReason = DeviceTokenOutputKeys.FAILURE_REASON
                    Logger.log(TAG, "enqueueDeviceToken() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                } else if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                    // Only a successful registration empties the token.
                    fcmToken = ""
                }
            }
        }

        Logger.log(TAG, "enqueueRegisterFcmToken() end")
    }

    private fun enqueuePeriodicWorker() {
        Logger.log(TAG, "enqueuePeriodicWorker() start")
        val workManager = WorkManager.getInstance(context)

        // REPLACE under a fixed unique name keeps a single generic periodic job, however many
        // times `initialize` runs.
        val workRequest = PeriodicWorkRequestBuilder<PeriodicWorker>(
            Settings.periodicIntervalSeconds,
            TimeUnit.SECONDS)
            .addTag(Settings.workTag)
            .build()
        workManager.enqueueUniquePeriodicWork("jp.valnerio.lib.PeriodicWorker", ExistingPeriodicWorkPolicy.REPLACE, workRequest)

        Handler(Looper.getMainLooper()).post{
            observeUntilFinished(workManager, workRequest.id) { workInfo: WorkInfo? ->
                if (workInfo == null) {
                    return@observeUntilFinished
                }
                Logger.log(TAG, "enqueuePeriodicWorker() PeriodicWorker state -> ${workInfo.state}")
                if (workInfo.state == WorkInfo.State.FAILED) {
                    val failureReason = UserStatusOutputKeys.FAILURE_REASON
                    Logger.log(TAG, "enqueuePeriodicWorker() Reason -> ${workInfo.outputData.getString(failureReason.key)}")
                }
            }
        }

        Logger.log(TAG, "enqueuePeriodicWorker() end")
    }

    /**
     * FCM Tokenを登録する
     */
    fun registerFcmToken(token: String?) {
        Logger.log(TAG, "registerFcmToken() start")
        Logger.log(TAG, "registerFcmToken() new token -> $token")
        // A null token is ignored, and any earlier token that has not been sent stays in
        // `fcmToken`.
        if (token != null) {
            enqueueDeviceToken(token)
        }
        Logger.log(TAG, "registerFcmToken() end")
    }

    fun requestAppSetId() {
        val client = AppSet.getClient(context)
        // The lookup is asynchronous, so `initialize` continues without waiting. `ConfigStore`
        // gets the id only in the success callback, and nothing is stored on failure.
        client.appSetIdInfo.addOnSuccessListener {
            val appSetID = it.id
            val scope = it.scope
            Logger.log(TAG, "AppSetID: $appSetID  scope:$scope")
            ConfigStore.instance.update(appSetId = appSetID)
        }
    }

    fun sendNotificationToApp(resultStatusCode: ResultStatusCode, message: String) {
        Logger.log(TAG, "sendNotificationToApp() start")
        // The listener is notified before monitoring is resumed. Only BB_TERMS_AGREED or
        // BB_APIKEY_AUTHORIZED, while monitoring is pending, calls `startMonitoring` again.
        listener?.onEvent(resultStatusCode, message)

        // APIKey認証が終わったあとに保留されていたstartMonitoringを再度実施する
        if (isMonitoringPending &&
            (ResultStatusCode.BB_TERMS_AGREED == resultStatusCode ||
                    ResultStatusCode.BB_APIKEY_AUTHORIZED == resultStatusCode)){
            startMonitoring()
        }
        Logger.log(TAG, "sendNotificationToApp() end")
    }

    private fun sendPermissionStatus() {
        Logger.log(TAG, "sendPermissionStatus() start")
        val permissionState = PermissionChecker.check(context)
        // Only `PermissionState.NOT` produces an event. `initialize` calls this early, so a
        // listener has to be set before `initialize` to receive it.
        if (permissionState == PermissionState.NOT) {
            sendNotificationToApp(
                ResultStatusCode.BB_ERROR_PERMISSION_DENIED,
                "Permission denied (ACCESS_FINE_LOCATION)"
            )
        }
        Logger.log(TAG, "sendPermissionStatus() end")
    }
}
