/*
 * Turns BLE scan results into beacon Enter and Exit events. Each iBeacon sighting is checked
 * against registered beacons, a per-visit cache of seen beacons and wildcard entries, then logged;
 * beacons with groups are also queued for push and listener delivery. One process-wide instance
 * holds the scan state, the throttle timestamps and a lock-guarded list of waiting events, which
 * is filled by sighting handlers and drained when a ContentSendLimitWorker run finishes. Unknown
 * beacons go through WildcardBeaconWorker and come back through onWildcardBeaconInfoResponse.
 * deleteBeaconCacheIfNeeded turns stale cache rows into Exit events and removes them. Scanning
 * runs either through a PendingIntent to BleScanBroadcastReceiver or through BleScanService, and
 * stopScan has to take the same path that startScan took.
 */
package app.beacon.scan

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import jp.valnerio.model.ContentInfo
import app.valnerio.core.BbManager
import app.geo.model.AgreementInfo
import app.geo.model.BeaconEntity
import app.geo.model.BeaconGroup
import app.geo.model.BeaconInfo
import app.geo.model.ScanConfig
import app.geo.model.UserGroup
import app.geo.model.UserStatus
import app.beacon.model.BbErrorCode
import app.beacon.model.BeaconEventType
import app.beacon.model.BeaconTargetType
import app.beacon.model.PermissionState
import app.config.AppConfig
import app.geo.dao.BbSettingsDao
import app.geo.dao.CachedBeaconDao
import app.geo.dao.GeoDao
import app.geo.dao.LogStore
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.util.DebugLogger
import app.util.FileLogger
import app.util.LibraryUtil
import app.util.PermissionUtil
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.receiver.BleScanBroadcastReceiver
import jp.valnerio.service.BleScanService
import jp.valnerio.worker.api.conditionalcontent.ConditionalContentInputKeys
import jp.valnerio.worker.api.conditionalcontent.ConditionalContentWorker
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker
import jp.valnerio.worker.api.userstatus.UserStatusOutputKeys
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconInputKeys
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconOutputKeys
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconWorker
import org.json.JSONObject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor

/**
 * Beaconスキャン制御・BLEコールバック処理を担当するコアクラス。
 */
class BeaconManager private constructor(private val context: Context) {

    /**
     * Holds the singleton and the WorkManager observer helpers. The helpers that need the manager
     * receive it as a parameter instead of reaching an outer instance.
     */
    companion object {
        /**
         * Volatile, so a thread that reads instance outside the synchronized block in getOrCreate
         * sees an object fully built by another thread.
         */
        @Volatile
        private var instance: BeaconManager? = null
        /**
         * Double-checked locking: the first read skips the lock once the instance exists, and the
         * second read inside the lock stops two racing callers from each building one. The context
         * from the first call is the one kept for the process, and later contexts are ignored.
         */
        fun getOrCreate(context: Context): BeaconManager =
            instance ?: synchronized(this) { instance ?: BeaconManager(context).also { instance = it } }

        /** Observes one-time work until it finishes; then the observer is removed. */
        private fun observeUntilFinished(workManager: WorkManager, req: OneTimeWorkRequest, onChange: (WorkInfo?) -> Unit) {
            // LiveData for this exact request id. Its observeForever and removeObserver calls must
            // run on the main thread, which is why every caller posts here through a main-looper
            // Handler.
            val status = workManager.getWorkInfoByIdLiveData(req.id)
            // An anonymous object rather than a lambda, so that onChanged can pass itself as this
            // to removeObserver.
            val observer = object : Observer<WorkInfo?> {
                override fun onChanged(value: WorkInfo?) {
                    onChange(value)
                    // Detaches once the work reaches SUCCEEDED, FAILED or CANCELLED, so a stored
                    // request keeps its observer only until it ends. Null emissions and
                    // intermediate states still go to onChange, but the observer stays attached.
                    if (value != null && value.state.isFinished) status.removeObserver(this)
                }
            }
            // observeForever has no lifecycle owner. Without the two removal paths, the observer
            // and everything its lambda captures would stay registered for the life of the
            // process.
            status.observeForever(observer)
            // A request that KEEP ignored is never stored and its LiveData never emits. This lookup
            // runs after the enqueue on WorkManager's serial executor, so no work means ignored.
            val stored = workManager.getWorkInfoById(req.id)
            // The future's listener is posted to the main looper because removeObserver has the
            // same main-thread rule as observeForever. A null result means the id was never
            // stored, so its LiveData would never reach a finished state.
            stored.addListener({ if (stored.get() == null) status.removeObserver(observer) }, Executor { Handler(Looper.getMainLooper()).post(it) })
        }

        /** ConditionalContentWorkerの状態を監視する */
        private fun observeConditionalContentWork(workManager: WorkManager, req: OneTimeWorkRequest) {
            // Only logs; nothing in this class reads the ConditionalContentWorker result.
            observeUntilFinished(workManager, req) { workInfo ->
                logConditionalContentState(workInfo)
            }
        }

        /** ConditionalContentWorkerの状態をログ出力する */
        private fun logConditionalContentState(workInfo: WorkInfo?) {
            // A null WorkInfo, emitted while the id is not known to WorkManager, is ignored.
            workInfo ?: return
            DebugLogger.debug.logInfo(
                "BbBeaconManager",
                "enqueueCheckConditionalContent() ConditionalContentWorker state -> " + workInfo.state
            )
        }

        /** ContentSendLimitWorkerの状態を監視する */
        private fun observeContentSendLimitWork(workManager: WorkManager, req: OneTimeWorkRequest, beaconManager: BeaconManager) {
            // Each call observes its own request. Because enqueueing uses KEEP, the observer of a
            // dropped request is removed early, and the observer of the run that was already
            // pending does the draining.
            observeUntilFinished(workManager, req) { workInfo ->
                onContentSendLimitFinished(beaconManager, workInfo)
            }
        }

        /** ContentSendLimitWorkerの状態をログ出力し、終了していれば待機Push処理する */
        private fun onContentSendLimitFinished(beaconManager: BeaconManager, workInfo: WorkInfo?) {
            // Null emissions are skipped, so nothing drains until a real state arrives.
            workInfo ?: return
            DebugLogger.debug.logInfo(
                "BbBeaconManager",
                "enqueueContentSendLimit() ContentSendLimitWorker state -> " + workInfo.state
            )
            // 成功・失敗いずれの場合も待機していたものをすべて処理する
            if (workInfo.state == WorkInfo.State.SUCCEEDED || workInfo.state == WorkInfo.State.FAILED) {
                // Only a failure logs a reason. getString gives null when the worker wrote nothing
                // under that key.
                if (workInfo.state == WorkInfo.State.FAILED) {
                    DebugLogger.debug.logInfo(
                        "BbBeaconManager",
                        "enqueueContentSendLimit() Reason -> " + workInfo.outputData.getString(
                            UserStatusOutputKeys.FAILURE_REASON.key
                        )
                    )
                }
                // Drains every waiting event, not only the one queued by the call that created
                // this request. CANCELLED is not part of the condition, so a cancelled run leaves
                // the queue for a later run to drain.
                beaconManager.handleWaitingBeaconContentInfos()
            }
        }

        /** WildcardBeaconWorkerの状態を監視する */
        private fun observeWildcardBeaconWork(workManager: WorkManager, req: OneTimeWorkRequest, beaconManager: BeaconManager, cachedBeacon: BeaconEntity, rssi: Int, power: Int, fallbackId: Long) {
            // rssi, power and fallbackId from the original sighting travel with the observer,
            // because only the beacon id is read back from the worker's output.
            observeUntilFinished(workManager, req) { workInfo ->
                onWildcardBeaconWorkFinished(beaconManager, cachedBeacon, rssi, power, fallbackId, workInfo)
            }
        }

        /** WildcardBeaconWorkerの結果に応じてビーコン情報の返却処理/ログ記録を行う */
        private fun onWildcardBeaconWorkFinished(beaconManager: BeaconManager, cachedBeacon: BeaconEntity, rssi: Int, power: Int, fallbackId: Long, workInfo: WorkInfo?) {
            // Skips null emissions. Every non-null state, intermediate ones included, is written
            // to both the debug log and the support file log.
            workInfo ?: return
            DebugLogger.debug.logInfo(
                "BbBeaconManager",
                "enqueueGetWildcardBeaconInfo() WildcardBeaconWorker state -> "
                        + workInfo.state
            )
            FileLogger.support.writeLog(beaconManager.context, "WildcardBeaconWorker state -> " + workInfo.state)

            // Only SUCCEEDED reads a beacon id. Every other state emitted for this request, not
            // just FAILED, takes the else branch.
            if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                // -1 is the default when the key is missing, so a success without an id is treated
                // like an id of 0 or below.
                val beaconId = workInfo.outputData.getLong(WildcardBeaconOutputKeys.SUCCESS_BEACON_ID.key, -1L)
                // A non-positive id means the server returned no registration for this sighting.
                // It is logged once as an unregistered-beacon Enter, using the location and
                // timelag stored in the cache row at sighting time rather than current values.
                if (beaconId <= 0L) {
                    FileLogger.support.writeLog(beaconManager.context, "不明ビーコンとしてEnterログ記録")
                    DebugLogger.debug.logWarning(
                        "BbBeaconManager",
                        "不明ビーコンとしてEnterログ記録 " + cachedBeacon.uuid + " " + cachedBeacon.major + "/" + cachedBeacon.minor + " " + cachedBeacon.address
                    )
                    // Distance is recomputed from the sighting's rssi and power, since the worker
                    // result carries no distance.
                    val distance = LibraryUtil.calculateDistance(rssi, power).toFloat()
                    // The timestamp falls back to the current time only when the cache row has no
                    // lastDetected. Milliseconds are divided by 1000, so 1_234_567 ms is logged as
                    // 1234 s.
                    LogStore.getInstance().insertBeaconLog(
                        BeaconTargetType.NOT_TARGET_BEACON,
                        BeaconEventType.ENTER,
                        ((cachedBeacon.lastDetected ?: System.currentTimeMillis()) / 1000),
                        cachedBeacon.uuid ?: "",
                        cachedBeacon.major ?: 0,
                        cachedBeacon.minor ?: 0,
                        cachedBeacon.address ?: "",
                        cachedBeacon.latitude ?: 0.0,
                        cachedBeacon.longitude ?: 0.0,
                        cachedBeacon.altitude ?: 0.0,
                        cachedBeacon.accuracy,
                        cachedBeacon.verticalAccuracy,
                        cachedBeacon.timelag,
                        rssi,
                        distance
                    )
                } else {
                    FileLogger.support.writeLog(
                        beaconManager.context,
                        "サーバーからビーコン情報が返却された beaconId:" + beaconId
                    )
                    // A positive id continues as a registered-beacon Enter.
                    // onWildcardBeaconInfoResponse re-reads the beacon by this id and applies the
                    // range check.
                    beaconManager.onWildcardBeaconInfoResponse(beaconId, cachedBeacon, rssi, power, fallbackId)
                }
            } else {
                // The reason is whatever string the worker wrote under FAILURE_REASON, or null.
                FileLogger.support.writeLog(
                    beaconManager.context, "WildcardBeaconWorker FAILED Reason -> "
                            + workInfo.outputData.getString(
                        WildcardBeaconOutputKeys.FAILURE_REASON.key
                    )
                )
            }
        }
    }

    /**
     * Shared instance built from this manager's context. It supplies the listener, the saved scan
     * options, the monitoring flags and log sending.
     */
    private val bbManager: BbManager = BbManager.getInstance(context)

    /**
     * Supplies content selection per event and posts content notifications.
     */
    private val notificationManager: BbNotificationManager = BbNotificationManager.getInstance(context)

    /**
     * Wall-clock marks of the last run of each throttled check. Starting at 0 lets the first call
     * of each one run at once.
     */
    private var lastCacheCleanTime: Long = 0
    private var lastWildcardCleanTime: Long = 0
    private var lastConditionalCheckTime: Long = 0

    /**
     * Read at construction, then refreshed by startScan and stopScan before use, so a change in
     * Bluetooth state since the last call is picked up.
     */
    private var bluetoothAdapter: BluetoothAdapter? = getBluetoothAdapter()
    /**
     * Set after a successful PendingIntent start or when the service is started, and cleared by
     * stopScan. startScan refuses to start while it is true.
     */
    private var scanning = false

    /**
     * Mode used by the last PendingIntent-based start, compared by restartScanIfNeeded with the
     * stored config. The service path leaves it unchanged.
     */
    private var scanMode = 0
    val isScanning: Boolean
        get() = scanning

    // 待機Push通知
    class WaitingBeaconEvent(
        // ビーコンId
        val beaconId: Long,
        // イベント種別
        val event: BeaconEventType,
        // RSSI(電波強度)
        val rssi: Int,
        // コンテンツ情報
        val contents: List<ContentInfo>,
        // グループ情報
        val groups: List<BeaconGroup>,
        // ユーザーグループ情報
        val userGroups: List<UserGroup>,
        // アトリビュート
        val attributes: Map<String, String>
    )

    /**
     * Events queued by enqueueContentSendLimitAndPushNotify and drained by
     * handleWaitingBeaconContentInfos. Every access holds waitingLock, so adding and draining
     * never overlap.
     */
    private var waitingEvents: MutableList<WaitingBeaconEvent> = ArrayList()
    /**
     * A private lock object rather than this, so no code outside this class can hold it.
     */
    private val waitingLock = Any()

    // -------------------------------------------------------------------------
    // BLE コールバック処理
    // -------------------------------------------------------------------------

    /** ScanRecordからiBeaconフォーマット（iBeacon=23バイト, prefix=0x02,0x15）を検証する */
    fun isIBeaconFormat(scanRecord: ByteArray): Boolean {
        /**
         * The bytes checked here are manufacturer data for one company id. Requiring exactly 23
         * bytes plus the two prefix bytes rejects other payloads from that id. Example: a 25-byte
         * payload with the right prefix still returns false.
         */
        return scanRecord.size == 23 && scanRecord[0] == 2.toByte() && scanRecord[1] == 21.toByte()
    }

    /** スキャン結果1件を処理してビーコンのEnterを判定する */
    fun onBeaconFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() start")

        // All three settings are read fresh for each sighting, so a config change takes effect at
        // the next scan result without a restart.
        val dbSettings: AgreementInfo = BbSettingsDao.getInstance().getBbSettings()
        val dbSdkConfig: ScanConfig = SdkConfigDao.getInstance().getSdkConfig()
        val dbUserStatus: UserStatus = UserStatusDao.getInstance().getUserStatus()

        // 同意してない場合は何もしない
        if (dbSettings.agreementTimeStamp <= 0 && !(dbSdkConfig.isAgreementNotRequired)) {
            DebugLogger.debug.logWarning("BbBeaconManager", "onBeaconFound() not agreed")
            DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() end")
            return
        }

        // Without this check, the fixed offsets read by LibraryUtil and index 22 below could fall
        // outside the array or read unrelated bytes.
        if (!isIBeaconFormat(scanRecord)) {
            DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() not iBeacon format")
            DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() end")
            return
        }

        // アドレス
        val address = if (device.getAddress().length > 0) device.getAddress() else AppConfig.unknownValue

        // uuid, major and minor, together with the address, identify the beacon in every DAO
        // lookup below.
        val uuid = LibraryUtil.getUuidFromScanRecord(scanRecord)
        val major = LibraryUtil.getMajor(scanRecord)
        val minor = LibraryUtil.getMinor(scanRecord)
        // Last byte of the 23-byte record, read as a signed byte, so stored values above 127
        // become negative. It is used with rssi for distance and range checks.
        val power = scanRecord[22].toInt()

        DebugLogger.debug.logInfo(
            "BbBeaconManager", "beacon->" + uuid + " "
                    + major + " " + minor + " RSSI:" + rssi + " power:" + power + " name:" + " address:" + address
        )

        // One timestamp for this sighting, so that the cache row and the Enter log agree.
        val now = System.currentTimeMillis()
        val detectedDistance = LibraryUtil.calculateDistance(rssi, power).toFloat()

        // Age of the last location fix in whole seconds; a fix taken 125_400 ms ago gives 125. It
        // is stored with the row so later logs show how stale the position was.
        val timelag: Long = (now - dbUserStatus.locationTime) / 1000

        // Matches on identifiers and address; the last known position is also passed to
        // findBeacon.
        val beaconInfo = GeoDao.getInstance().findBeacon(
            uuid, major, minor, address, dbUserStatus.lastLat, dbUserStatus.lastLon
        )
        DebugLogger.debug.logInfo("BbBeaconManager", "findBeacon result: " + beaconInfo)
        // 登録ビーコンに該当しない場合はワイルドカードIDを確認
        if (beaconInfo == null) {
            // Looked up by uuid and major only, so one wildcard entry can cover every minor under
            // that pair.
            val wildcardBeaconInfo = GeoDao.getInstance().findWildcardBeacon(
                uuid, major
            )
            // DBキャッシュに未登録の場合
            if (CachedBeaconDao.getInstance().getBeacon(
                    uuid, major, minor, address
                ) == null
            ) {
                // Beacon id 0 marks an unregistered row. The row also records that an Enter has
                // happened for this visit, so later sightings of the same beacon only touch it
                // until the cache cleanup removes it.
                CachedBeaconDao.getInstance().saveBeacon(
                    0L, uuid, major, minor, address, rssi,
                    dbUserStatus.lastLat, dbUserStatus.lastLon, dbUserStatus.lastAlt, dbUserStatus.lastAccuracy, dbUserStatus.lastVerticalAccuracy,
                    timelag, detectedDistance
                )

                // ワイルドカードIDがなく、不明ビーコンのEnterログを設定している場合
                if (wildcardBeaconInfo == null && dbSdkConfig.isDetectSharedBeacon) {
                    // Logged directly with current values, because no server lookup will follow.
                    DebugLogger.debug.logWarning(
                        "BbBeaconManager", "問い合わせずにEnterログ記録 " + uuid + " " + major + "/" + minor + " " + address
                    )
                    LogStore.getInstance().insertBeaconLog(
                        BeaconTargetType.NOT_TARGET_BEACON,
                        BeaconEventType.ENTER, System.currentTimeMillis() / 1000,
                        uuid, major, minor, address,
                        dbUserStatus.lastLat,
                        dbUserStatus.lastLon,
                        dbUserStatus.lastAlt,
                        dbUserStatus.lastAccuracy,
                        dbUserStatus.lastVerticalAccuracy,
                        timelag,
                        rssi,
                        detectedDistance
                    )
                } else {
                    // サーバーにビーコン情報を問い合わせる
                    val beacon = CachedBeaconDao.getInstance().getBeacon(
                        uuid, major, minor, address
                    )
                    // Reads the row back so the worker gets the stored values. The else branch
                    // also covers a missing wildcard when isDetectSharedBeacon is false, so the
                    // server is still asked, with fallbackId 0. A wildcard hit passes its id as
                    // fallbackId for the later Enter log.
                    enqueueGetWildcardBeaconInfo(beacon, rssi, power, wildcardBeaconInfo?.id ?: 0L)
                }
            } else {
                // Already cached: only the row's detection time moves, which delays its Exit. No
                // second Enter is logged.
                CachedBeaconDao.getInstance().touchBeacon(
                    uuid, major, minor, address
                )
            }
        } else if (beaconInfo.groups.size > 0) {
            // 通知ありビーコンとして処理
            // 範囲チェック
            val isInRange = LibraryUtil.isInRange(beaconInfo.proximity, rssi, power)
            // An out-of-range sighting leaves no cache row and no lastDetected update, so an Exit
            // for this beacon can only follow an in-range Enter.
            if (!isInRange) {
                DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() end")
                return
            }

            // すでにEnter検出済みの場合は最終発見時間の更新のみを行う
            if (CachedBeaconDao.getInstance().getBeaconById(beaconInfo.id) != null) {
                // Already entered: refreshing both the registered beacon and its cache row
                // restarts the Exit timer.
                GeoDao.getInstance().updateLastDetected(beaconInfo.id)
                CachedBeaconDao.getInstance().touchBeaconById(beaconInfo.id)
                DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() end")
                return
            }

            // ユーザー状態が異常な場合は無視
            if (dbUserStatus.userStatus != AppConfig.defaultRetry) {
                // Checked after the cache check, so beacons entered earlier still get their timers
                // refreshed. Only new Enters are suppressed, and since nothing is cached they are
                // tried again on the next sighting.
                DebugLogger.debug.logInfo("BbBeaconManager", "ユーザー状態異常のため無視")
                DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() end")
                return
            }
            // The cache row is written before the notification work is queued and is keyed by the
            // registered id, so a second result for the same beacon in this batch takes the touch
            // path above.
            GeoDao.getInstance().updateLastDetected(beaconInfo.id)
            CachedBeaconDao.getInstance().saveBeacon(
                beaconInfo.id, uuid, major, minor, address, rssi,
                dbUserStatus.lastLat, dbUserStatus.lastLon, dbUserStatus.lastAlt, dbUserStatus.lastAccuracy, dbUserStatus.lastVerticalAccuracy,
                timelag, detectedDistance
            )

            // Contentを保持している個数が1以上の場合にイベント処理（通知検出）を実施
            val shouldNotify = beaconInfo.groups.size > 0 && (dbSettings.agreementTimeStamp > 0 || dbSdkConfig.isAgreementNotRequired)
            // shouldNotify gates only the push and listener path. The Enter log below is written
            // either way.
            if (shouldNotify) {
                val beaconAttributes: Map<String, String> = createBeaconAttributesMap(
                    beaconInfo, dbUserStatus.attributeParams
                )
                // 通知対象のコンテント情報を抽出
                val contentInfos =
                    notificationManager.extractContentInfosToNotify(
                        beaconInfo, BeaconEventType.ENTER
                    )
                // Flattens every group's user groups into one list. A user group shared by two
                // groups appears twice.
                val userGroups = ArrayList<UserGroup>()
                for (beaconGroup in beaconInfo.groups) {
                    userGroups.addAll(beaconGroup.userGroups)
                }

                // Queues the event and starts or joins the send-limit check. Delivery happens
                // later, when that work finishes.
                enqueueContentSendLimitAndPushNotify(
                    BeaconEventType.ENTER,
                    contentInfos,
                    beaconInfo.id,
                    rssi,
                    beaconInfo.groups,
                    userGroups,
                    beaconAttributes
                )
            }
            // ログを保存
            val groupIds = LibraryUtil.beaconGroupIdsToString(
                beaconInfo
            )
            // The notify flag is 1 only when an event was queued and bbManager had a listener at
            // this moment.
            LogStore.getInstance().insertBeaconLog(
                BeaconTargetType.TARGET_BEACON,
                BeaconEventType.ENTER, now / 1000,
                beaconInfo.id,
                address,
                if (shouldNotify && bbManager.listener != null) 1 else 0,
                dbUserStatus.lastLat,
                dbUserStatus.lastLon,
                dbUserStatus.lastAlt,
                dbUserStatus.lastAccuracy,
                dbUserStatus.lastVerticalAccuracy,
                timelag,
                rssi,
                groupIds,
                0L,
                detectedDistance
            )

            // 維持通知の確認
            enqueueCheckConditionalContent()
        } else {
            // 通知なしビーコンとして処理
            val dbBeacon = CachedBeaconDao.getInstance().getBeaconById(
                beaconInfo.id
            )
            // Registered beacon without groups: one NOT_TARGET Enter per visit, logged by
            // identifiers, while the cache row carries the registered id.
            if (dbBeacon == null) {
                GeoDao.getInstance().updateLastDetected(beaconInfo.id)
                CachedBeaconDao.getInstance().saveBeacon(
                    beaconInfo.id, uuid, major, minor, address, rssi,
                    dbUserStatus.lastLat, dbUserStatus.lastLon, dbUserStatus.lastAlt, dbUserStatus.lastAccuracy, dbUserStatus.lastVerticalAccuracy,
                    timelag, detectedDistance
                )
                LogStore.getInstance().insertBeaconLog(
                    BeaconTargetType.NOT_TARGET_BEACON,
                    BeaconEventType.ENTER, now / 1000,
                    uuid, major, minor, address,
                    dbUserStatus.lastLat,
                    dbUserStatus.lastLon,
                    dbUserStatus.lastAlt,
                    dbUserStatus.lastAccuracy,
                    dbUserStatus.lastVerticalAccuracy,
                    timelag,
                    rssi,
                    detectedDistance
                )
            } else {
                // 最終発見時間を更新
                GeoDao.getInstance().updateLastDetected(beaconInfo.id)
                // Touched by identifiers rather than by id, unlike the notifying path.
                CachedBeaconDao.getInstance().touchBeacon(
                    uuid, major, minor, address
                )
            }
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconFound() end")
    }

    /**
     * スキャン結果のバッチコールバック
     *
     * @param scanResults スキャン結果リスト
     */
    fun onBeaconsFound(scanResults: List<ScanResult>) {
        DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconsFound() start")

        // Each result is handled on its own. A NullPointerException from one result is printed,
        // and the rest of the batch still runs.
        for (result in scanResults) {
            try {
                // iBeaconフォーマットは ManufacturerId == 0x4C のカスタムデータ
                val customData: ByteArray? = result.scanRecord?.getManufacturerSpecificData(0x4C)

                // Results without manufacturer data for this id are skipped.
                if (customData != null) {
                    onBeaconFound(result.device, result.rssi, customData)
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }

        // ログ送信
        val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
        // Log upload is requested once per batch, after all results, not once per beacon.
        if (!sdkConfig.disableRealtimeSendLogs) {
            bbManager.enqueueSendLogs()
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "onBeaconsFound() end")
    }

    /**
     * ビーコンExit処理
     *
     * @param beacons 退域したビーコンのキャッシュ行リスト
     */
    fun onBeaconsExited(beacons: List<BeaconEntity>) {
        DebugLogger.debug.logInfo("BbBeaconManager", "onExit() start")

        // Read once for the whole list, so every Exit in this call uses the same agreement state
        // and position.
        val dbSettings = BbSettingsDao.getInstance().getBbSettings()
        val dbSdkConfig = SdkConfigDao.getInstance().getSdkConfig()
        val dbUserStatus = UserStatusDao.getInstance().getUserStatus()

        // Zeros are logged as the position whenever location on Exit is disabled, and timelag
        // stays 0 as well.
        var latitude = 0.0
        var longitude = 0.0
        var altitude = 0.0
        var horizontal = 0.0f
        var vertical = 0.0f
        var timelag: Long = 0

        if (!dbSdkConfig.disableLocationOnExitLog) {
            // 位置情報をログに含める
            latitude = dbUserStatus.lastLat
            longitude = dbUserStatus.lastLon
            altitude = dbUserStatus.lastAlt
            horizontal = dbUserStatus.lastAccuracy
            vertical = dbUserStatus.lastVerticalAccuracy
            // Same seconds-since-fix rule as on Enter, measured at exit time.
            timelag = (System.currentTimeMillis() - dbUserStatus.locationTime) / 1000
        }

        // Rows are handled one at a time, and each is deleted right after its own log.
        for (cachedBeacon in beacons) {
            val beaconId = cachedBeacon.beaconId
            // Null for unregistered rows with beacon id 0, or for a registered beacon that is no
            // longer stored. Both fall to the NOT_TARGET branch.
            val beaconInfo: BeaconInfo? = GeoDao.getInstance().getBeacon(beaconId)
            // Read back by its row key _id, as unknown beacons all share beacon id 0.
            val dbBeacon: BeaconEntity? = CachedBeaconDao.getInstance().allBeacons.firstOrNull { it.id == cachedBeacon.id }
            // A row that was already deleted, for instance by an earlier call, is skipped without
            // a log.
            if (dbBeacon == null) {
                continue
            }
            DebugLogger.debug.logInfo("BbBeaconManager", "ログ記録(EXIT) id:" + (beaconInfo?.id))

            // Registered beacons with at least one group log a TARGET Exit. Everything else,
            // including registered beacons without groups, is logged by identifiers.
            if (beaconInfo != null && beaconInfo.groups.size > 0) {
                // 通知対象の場合
                val shouldNotify = beaconInfo.groups.size > 0 && (dbSettings.agreementTimeStamp > 0 || dbSdkConfig.isAgreementNotRequired)
                if (shouldNotify) {
                    val contentInfos =
                        notificationManager.extractContentInfosToNotify(beaconInfo, BeaconEventType.EXIT)
                    val userGroups = ArrayList<UserGroup>()
                    for (beaconGroup in beaconInfo.groups) {
                        userGroups.addAll(beaconGroup.userGroups)
                    }

                    // Exit events carry rssi 0 and no attributes; the listener later receives them
                    // through onEventBatch.
                    enqueueContentSendLimitAndPushNotify(
                        BeaconEventType.EXIT,
                        contentInfos,
                        beaconInfo.id,
                        0,
                        beaconInfo.groups,
                        userGroups,
                        emptyMap()
                    )
                }
                // rssi and distance are 0 on Exit, since no signal is measured.
                LogStore.getInstance().insertBeaconLog(
                    BeaconTargetType.TARGET_BEACON,
                    BeaconEventType.EXIT, System.currentTimeMillis() / 1000,
                    beaconId,
                    dbBeacon.address ?: "",
                    if (shouldNotify && bbManager.listener != null) 1 else 0,
                    latitude,
                    longitude,
                    altitude,
                    horizontal,
                    vertical,
                    timelag,
                    0,
                    LibraryUtil.beaconGroupIdsToString(
                        beaconInfo
                    ),
                    0L,
                    0.0f
                )
            } else {
                // Identifiers come from the cache row, which is the only record an unregistered
                // beacon has.
                LogStore.getInstance().insertBeaconLog(
                    BeaconTargetType.NOT_TARGET_BEACON,
                    BeaconEventType.EXIT, System.currentTimeMillis() / 1000,
                    dbBeacon.uuid ?: "", dbBeacon.major ?: 0,
                    dbBeacon.minor ?: 0, dbBeacon.address ?: "",
                    latitude, longitude, altitude, horizontal, vertical, timelag, 0,
                    0.0f
                )
            }

            // Deleting after logging means a repeated Exit for the same row stops at the cache
            // check above, and the next sighting counts as a new Enter.
            CachedBeaconDao.getInstance().deleteByRowId(dbBeacon.id)
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "onExit() end")
    }

    /** ビーコン情報返却後のEnter通知処理 */
    fun onWildcardBeaconInfoResponse(
        beaconId: Long,
        cachedBeacon: BeaconEntity,
        rssi: Int,
        power: Int,
        fallbackId: Long
    ) {
        DebugLogger.debug.logInfo("BbBeaconManager", "onGetWildcardBeaconInfoResponse() start")

        // Reads the beacon stored locally under the id the worker returned. If nothing is stored
        // under it, the response ends here with no log.
        val beaconInfo = GeoDao.getInstance().getBeacon(beaconId)
        if (beaconInfo == null) {
            DebugLogger.debug.logInfo("BbBeaconManager", "onGetWildcardBeaconInfoResponse() end")
            return
        }

        // 範囲チェック
        val isInRange = LibraryUtil.isInRange(beaconInfo.proximity, rssi, power)
        // Same proximity rule as direct sightings, using the rssi and power of the sighting that
        // started the lookup.
        if (!isInRange) {
            DebugLogger.debug.logInfo("BbBeaconManager", "onGetWildcardBeaconInfoResponse() end")
            return
        }

        // Read after the lookup finishes, so agreement and config are those current at response
        // time, not at sighting time.
        val dbUserStatus = UserStatusDao.getInstance().getUserStatus()
        val dbSdkConfig = SdkConfigDao.getInstance().getSdkConfig()
        val dbSettings = BbSettingsDao.getInstance().getBbSettings()

        // Contentを保持している個数が1以上の場合にイベント処理を実施
        val shouldNotify = beaconInfo.groups.size > 0 && (dbSettings.agreementTimeStamp > 0 || dbSdkConfig.isAgreementNotRequired)
        if (shouldNotify) {
            val beaconAttributes: Map<String, String> =
                createBeaconAttributesMap(
                    beaconInfo,
                    dbUserStatus.attributeParams
                )
            // 通知対象のコンテント情報を抽出
            val contentInfos: List<ContentInfo> = notificationManager.extractContentInfosToNotify(
                beaconInfo, BeaconEventType.ENTER
            )
            val userGroups = ArrayList<UserGroup>()
            for (beaconGroup in beaconInfo.groups) {
                userGroups.addAll(beaconGroup.userGroups)
            }

            // Same queueing as a direct Enter, with the attributes built from the resolved beacon.
            enqueueContentSendLimitAndPushNotify(
                BeaconEventType.ENTER,
                contentInfos,
                beaconInfo.id,
                rssi,
                beaconInfo.groups,
                userGroups,
                beaconAttributes
            )
        }

        // ログを保存
        val distance = LibraryUtil.calculateDistance(rssi, power).toFloat()
        // Time, position, accuracy and timelag come from the cache row written at sighting time.
        // fallbackId is the wildcard id, or 0, recorded when the lookup was queued.
        LogStore.getInstance().insertBeaconLog(
            BeaconTargetType.TARGET_BEACON,
            BeaconEventType.ENTER,
            ((cachedBeacon.lastDetected ?: System.currentTimeMillis()) / 1000),
            beaconInfo.id,
            beaconInfo.address,
            if (shouldNotify && bbManager.listener != null) 1 else 0,
            cachedBeacon.latitude,
            cachedBeacon.longitude,
            cachedBeacon.altitude,
            cachedBeacon.accuracy,
            cachedBeacon.verticalAccuracy,
            cachedBeacon.timelag,
            rssi,
            LibraryUtil.beaconGroupIdsToString(beaconInfo),
            fallbackId,
            distance
        )

        // 維持通知の確認
        enqueueCheckConditionalContent()

        // ログ送信
        if (!dbSdkConfig.disableRealtimeSendLogs) {
            // This runs from a work observer, outside onBeaconsFound, so it requests its own log
            // upload.
            bbManager.enqueueSendLogs()
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "onGetWildcardBeaconInfoResponse() end")
    }

    // -------------------------------------------------------------------------
    // スキャン制御
    // -------------------------------------------------------------------------

    fun restartScanIfNeeded(
        scanEnabled: Boolean, resId: Int?, resColor: Int?,
        title: String?, message: String?, groupKey: String?,
        useForegroundService: Boolean
    ) {
        DebugLogger.debug.logInfo("BbBeaconManager", "restartScanIfNeeds() start")

        // Restarts only when the configured mode differs. scanMode starts at 0 and is set only by
        // a PendingIntent start, so after a service-based start the comparison uses its earlier
        // value.
        if (SdkConfigDao.getInstance().getSdkConfig().bleScanMode != this.scanMode) {
            // Stops first so that scanning is false; otherwise startScan would skip because a scan
            // is still marked as running.
            stopScan()
            startScan(scanEnabled, resId, resColor, title, message, groupKey, useForegroundService)
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "restartScanIfNeeds() end")
    }

    fun startScanWithSavedSettings() {
        // Passes the values saved on bbManager by position into the seven startScan parameters.
        // extraFlag lands in useForegroundService, which is the same flag stopScan reads to choose
        // its path.
        startScan(
            bbManager.scanEnabled, bbManager.majorValue, bbManager.minorValue,
            bbManager.extra1, bbManager.extra2, bbManager.extra3, bbManager.extraFlag
        )
    }

    /**
     * Guards run in order: location permission, monitoring flag and running scan, Bluetooth state,
     * then BLE support. Only after all of them does one of the two scan paths start.
     */
    fun startScan(
        scanEnabled: Boolean, resId: Int?, resColor: Int?,
        title: String?, message: String?, groupKey: String?,
        useForegroundService: Boolean
    ) {
        DebugLogger.debug.logInfo("BbBeaconManager", "startScan() start")

        // パーミッションがない場合
        if (PermissionUtil.getLocationPermission(context) === PermissionState.NOT) {
            DebugLogger.debug.logInfo(
                "BbBeaconManager",
                "パーミッションエラー (ACCESS_FINE_LOCATION)"
            )
            // Only PermissionState.NOT blocks; other permission states continue. The app is told
            // through sendNotificationToApp with the permission error code.
            bbManager.sendNotificationToApp(
                BbErrorCode.BB_ERROR_PERMISSION_DENIED, "Permission denied (ACCESS_FINE_LOCATION)"
            )
            DebugLogger.debug.logInfo("BbBeaconManager", "startScan() end")
            return
        }

        // スキャンが無効か、すでにスキャンが実行されている場合は、処理しない
        if (!bbManager.isMonitoringRunning || scanning) {
            // Does nothing while monitoring is off or a scan is already marked as running.
            DebugLogger.debug.logInfo(
                "BbBeaconManager", "startScan() skip. (isEnableScan: "
                        + bbManager.isMonitoringRunning + " isRunning: " + scanning + ")"
            )
            DebugLogger.debug.logInfo("BbBeaconManager", "startScan() end")
            return
        }

        // BlueTooth処理。BlueToothが有効かを調べる
        bluetoothAdapter = getBluetoothAdapter()
        // Needs an adapter that is both enabled and in STATE_ON. This return leaves scanning false
        // and writes no end log.
        if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled || bluetoothAdapter!!.getState() != BluetoothAdapter.STATE_ON) {
            DebugLogger.debug.logInfo(
                "BbBeaconManager",
                "startScan() skip. (bluetoothAdapter not enabled) bluetoothAdapter:" + bluetoothAdapter
            )
            return
        }

        // BluetoothLE未対応端末
        if (!bbManager.isBluetoothLeSupported()) {
            // Unsupported devices only log a warning, and scanning stays false.
            DebugLogger.debug.logWarning("BbBeaconManager", "startScan() Not Support OS")
        } else {
            // 常駐サービスを使わない場合
            if (!useForegroundService) {
                // getBluetoothLeScanner returns null while Bluetooth is off, so it is checked
                // before use.
                if (bluetoothAdapter!!.getBluetoothLeScanner() == null) {
                    DebugLogger.debug
                        .logInfo("BbBeaconManager", "startScan() skip. (bluetoothLeScanner is null) bluetoothAdapter:" + bluetoothAdapter)
                    return
                }
                DebugLogger.debug.logWarning("BbBeaconManager", "startScan() PendingIntent")

                // モードを設定
                val dbSdkConfig: ScanConfig = SdkConfigDao.getInstance().getSdkConfig()
                // Remembered so that restartScanIfNeeded can detect a later mode change.
                this.scanMode = dbSdkConfig.bleScanMode

                // スキャン開始
                try {
                    // PendingIntent-based scan: the system delivers results to
                    // BleScanBroadcastReceiver instead of a callback object, using the filter and
                    // settings built by the helpers below.
                    bluetoothAdapter!!.getBluetoothLeScanner().startScan(
                        createScanFilters(), createScanSettings(
                            scanMode
                        ), createBleScanPendingIntent()
                    )
                    // スキャン中設定
                    scanning = true
                    // スキャン開始時間の更新
                    UserStatusDao.getInstance().updateUserStatus(
                        lastScanStartTime = System.currentTimeMillis()
                    )
                } catch (e: Exception) {
                    // On failure, scanning stays false and lastScanStartTime is not updated, so a
                    // later startScan tries again.
                    e.printStackTrace()
                }
            } else {
                // 常駐サービスでスキャンする
                DebugLogger.debug.logWarning(
                    "BbBeaconManager", "startScan() Service　useForegroundServiceForAndroid8Later:" +
                            useForegroundService
                )

                // スキャン中設定
                scanning = true

                // 常駐サービス生成
                val intent = Intent(context, BleScanService::class.java)
                // The notification resource, color, texts and group key are passed to the service
                // under these keys.
                intent.putExtra("key.bb.isForeground", true)
                intent.putExtra("key.bb.notification.res.id", resId)
                intent.putExtra("key.bb.notification.res.color", resColor)
                intent.putExtra("key.bb.notification.title", title)
                intent.putExtra("key.bb.notification.message", message)
                intent.putExtra("key.bb.notification.group.key", groupKey)
                // scanning was already set to true before this call and does not depend on whether
                // the service starts.
                context.startService(intent)
            }
            DebugLogger.debug.logInfo("BbBeaconManager", "startScan() end")
        }
    }

    /**
     * Mirrors startScan's two paths. The path taken depends on bbManager.extraFlag, not on a
     * parameter.
     */
    fun stopScan() {
        DebugLogger.debug.logInfo("BbBeaconManager", "stopScan() start")

        // BluetoothLE未対応端末
        if (!bbManager.isBluetoothLeSupported()) {
            DebugLogger.debug.logWarning("BbBeaconManager", "stopScan() Not Support OS")
        } else {
            // 常駐サービスを使わない場合
            if (!bbManager.extraFlag) {
                // Taken when bbManager.extraFlag is false. A null adapter or scanner means there
                // is nothing to stop.
                if (bluetoothAdapter == null || bluetoothAdapter!!.getBluetoothLeScanner() == null) {
                    DebugLogger.debug.logInfo(
                        "BbBeaconManager","stopScan() skip. (bluetoothLeScanner is null) bluetoothAdapter:"
                                + bluetoothAdapter
                    )
                    // The scanner is null while Bluetooth is off, and no scan outlives the radio.
                    scanning = false
                    return
                }

                DebugLogger.debug.logWarning("BbBeaconManager", "stopScan() PendingIntent")

                // BlueTooth処理。BlueToothが有効かを調べる
                bluetoothAdapter = getBluetoothAdapter()
                // The refreshed adapter must be on before stopScan is called on its scanner.
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled && bluetoothAdapter!!.getState() == BluetoothAdapter.STATE_ON) {
                    // Scan止める
                    try {
                        // This must be the same PendingIntent that was given to startScan.
                        bluetoothAdapter!!.getBluetoothLeScanner().stopScan(createBleScanPendingIntent())
                        // Cleared only when stopScan did not throw; after an exception, scanning
                        // stays true.
                        scanning = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // With Bluetooth off the scan has ended with the radio.
                    scanning = false
                }
            } else {
                DebugLogger.debug.logWarning("BbBeaconManager", "stopScan() Service")

                // スキャン中設定
                scanning = false

                // 常駐サービス停止
                val intent = Intent(context, BleScanService::class.java)
                // scanning was cleared before this stop request, whatever the service does with
                // it.
                context.stopService(intent)
            }
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "stopScan() end")
    }

    // -------------------------------------------------------------------------
    // 維持通知チェック
    // -------------------------------------------------------------------------
    fun checkConditionalContentIfNeeded() {
        DebugLogger.debug.logInfo("BbBeaconManager", "checkConditionalContentIfNeeds() start")

        val dbSdkConfig: ScanConfig = SdkConfigDao.getInstance().getSdkConfig()

        // The interval is in seconds. With an interval of 60, the check runs once at least 60_000
        // ms have passed since the last run here. Enter handling calls
        // enqueueCheckConditionalContent directly and does not move this mark.
        if ((System.currentTimeMillis() - lastConditionalCheckTime) >= dbSdkConfig
                .conditionalContentRequestInterval * 1000
        ) {
            // Marked before enqueueing, so the next check waits a full interval even if enqueueing
            // throws.
            lastConditionalCheckTime = System.currentTimeMillis()

            // 維持通知の確認
            enqueueCheckConditionalContent()
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "checkConditionalContentIfNeeds() end")
    }

    // -------------------------------------------------------------------------
    // ヘルパー
    // -------------------------------------------------------------------------

    /**
     * Attributes(Map形式)を作る
     * 　属性値はカンマ区切りで設定（例）latitude,longitude
     */
    fun createBeaconAttributesMap(beaconInfo: BeaconInfo, attributeParams: String): HashMap<String, String> {
        // Builds the attribute map handed to the listener with Enter events.
        DebugLogger.debug.logInfo("BbBeaconManager", "createBeaconAttributesHashMap() start")

        val attributesHash = HashMap<String, String>()
        // split keeps whitespace and empty pieces. "latitude, altitude" gives the key " altitude",
        // which does not match by name and is looked up in the JSON. An empty attributeParams
        // yields one empty key.
        val attributeKeys: List<String> = attributeParams.split(",")
        DebugLogger.debug.logInfo("BbBeaconManager", "getBeaconAttributes attributeParams:" + attributeParams + " attributesJson:" + beaconInfo.attributesJson)
        try {
            var attrJson: JSONObject? = null
            // The attributes JSON is parsed only when present. Invalid JSON throws into the catch
            // below, and an empty map is returned.
            if (!beaconInfo.attributesJson.isNullOrEmpty()) {
                attrJson = JSONObject(beaconInfo.attributesJson)
            }

            // Keys are handled in attributeParams order; a repeated key overwrites the same map
            // entry.
            for (key in attributeKeys) {
                // Position keys always come from the beacon's own fields, never from the JSON,
                // even when the JSON has the same name.
                if (key == "latitude") {
                    attributesHash.put("latitude", beaconInfo.latitude.toString())
                    DebugLogger.debug.logInfo("BbBeaconManager", "  put latitude:" + attributesHash.get("latitude"))
                    continue
                }

                if (key == "longitude") {
                    attributesHash.put("longitude", beaconInfo.longitude.toString())
                    DebugLogger.debug.logInfo("BbBeaconManager", "  put longitude:" + attributesHash.get("longitude"))
                    continue
                }

                if (key == "altitude") {
                    attributesHash.put("altitude", beaconInfo.altitude.toString())
                    DebugLogger.debug.logInfo("BbBeaconManager", "  put altitude:" + attributesHash.get("altitude"))
                    continue
                }

                // Keys missing from the JSON are still put, with an empty string, so every
                // requested key appears in the map. Example: "latitude,floor" with JSON
                // {"floor":"3"} gives latitude from the beacon and floor=3.
                var value = ""
                if (attrJson != null && attrJson.has(key)) {
                    value = attrJson.getString(key)
                }

                attributesHash.put(key, value)
                DebugLogger.debug.logInfo("BbBeaconManager", "  put " + key + ":" + attributesHash.get(key))
            }
        } catch (error: Exception) {
            // An exception stops the loop. Keys added before it stay in the returned map.
            error.printStackTrace()
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "createBeaconAttributesHashMap() end")

        return attributesHash
    }

    /** BLEスキャン用フィルタを生成する */
    fun createScanFilters(): MutableList<ScanFilter> {
        // A single-element list that startScan passes as its filter list.
        val filters: MutableList<ScanFilter> = ArrayList()

        // iBeaconフォーマットのみを検出する
        // iBeaconフォーマットは ManufacturerId == 0x4C(Apple)、先頭2バイトが 0x02, 0x15
        val manufacturerData: ByteArray =
            byteArrayOf(
                0x02.toByte(),
                0x15.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte()
            )

        // マスク対象のbit設定
        // マスクのビット値が「0」の場合は、filterデータと比較しない。
        val dataMask: ByteArray =
            byteArrayOf(
                0x01.toByte(),
                0x01.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte()
            )
        // One filter on manufacturer id 0x4C. This is why onBeaconsFound reads manufacturer data
        // only for that id.
        filters.add(
            ScanFilter.Builder().setManufacturerData(0x4C, manufacturerData, dataMask).build()
        )
        return filters
    }

    /** BLEスキャン設定を生成する（scanModeがnullの場合はModeなし） */
    fun createScanSettings(scanMode: Int?): ScanSettings {
        // A null scanMode leaves the builder's default mode; startScan always passes the stored
        // int.
        val scanSettingsBuilder = ScanSettings.Builder()
        if (scanMode != null) {
            scanSettingsBuilder.setScanMode(scanMode)
        }
        // スキャン結果をまとめて通知する遅延(ms)
        scanSettingsBuilder.setReportDelay(1000L)
        // The report delay of 1000 ms makes results arrive in batches rather than one by one,
        // which matches the list that onBeaconsFound takes.
        return scanSettingsBuilder.build()
    }

    /** 一定時間を過ぎたビーコンキャッシュを削除する */
    fun deleteBeaconCacheIfNeeded() {
        DebugLogger.debug.logInfo("BbBeaconManager", "deleteBeaconCacheIfNeeds() start")

        // Runs at most once per 30_000 ms of wall-clock time; calls in between only log.
        if ((System.currentTimeMillis() - lastCacheCleanTime) >= 30000L) {
            lastCacheCleanTime = System.currentTimeMillis()

            // The formatter is used only to print lastDetected in the log.
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)

            val removeTargets = ArrayList<BeaconEntity>()

            // Reads every cache row, registered and unregistered alike.
            val beacons: List<BeaconEntity> = CachedBeaconDao.getInstance().allBeacons
            for (beacon in beacons) {
                val currentTime = System.currentTimeMillis()
                // A row without lastDetected counts from 0, so its diff equals the whole current
                // time and it always qualifies.
                val diff = currentTime - (beacon.lastDetected ?: 0L)

                // 規定時間経過したビーコンを処理
                if (diff > AppConfig.shortIntervalMs) {
                    val timeLastDetected = sdf.format(Date(beacon.lastDetected ?: 0L))
                    DebugLogger.debug.logInfo("BbBeaconManager", "EXIT id:" + beacon.id + "(uuid: " + beacon.uuid + ") " + diff / 1000 + "秒経過 (最終検出：" + timeLastDetected + ")")
                    // Collected first, then handed to onBeaconsExited in one call, which logs and
                    // deletes each row.
                    removeTargets.add(beacon)
                }
            }
            // Exit判定処理
            onBeaconsExited(removeTargets)
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "deleteBeaconCacheIfNeeds() end")
    }

    /** 一定時間を過ぎたワイルドカード検出ビーコン情報を削除する */
    fun deleteWildcardDetectedBeaconInfoIfNeeded() {
        DebugLogger.debug.logInfo("BbBeaconManager", "deleteWildcardDetectedBeaconInfoIfNeeds() start")

        // Same 30_000 ms throttle, with its own timestamp, so the two cleanups do not hold each
        // other back.
        if ((System.currentTimeMillis() - lastWildcardCleanTime) >= 30000L) {
            lastWildcardCleanTime = System.currentTimeMillis()

            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)

            // Beacons stored from wildcard lookups. Those with no lastDetected are logged and
            // never deleted here.
            val beacons: List<BeaconInfo> = GeoDao.getInstance().getWildcardDetectedBeacons()
            for (wildcardBeaconInfo in beacons) {
                if (wildcardBeaconInfo.lastDetected == null) {
                    DebugLogger.debug.logInfo(
                        "BbBeaconManager", "beacon_id: " + wildcardBeaconInfo.id + "  lastDetected=null " +
                                " wildCardId:" + wildcardBeaconInfo.wildcardId + " " + wildcardBeaconInfo.uuid + " " +
                                wildcardBeaconInfo.major + "/" + wildcardBeaconInfo.minor
                    )
                    continue
                }

                DebugLogger.debug.logInfo(
                    "BbBeaconManager", "beacon_id: " + wildcardBeaconInfo.id + "  最終検出：" +
                            sdf.format(wildcardBeaconInfo.lastDetected) + " wildCardId:" +
                            wildcardBeaconInfo.wildcardId + " " + wildcardBeaconInfo.uuid +
                            " " + wildcardBeaconInfo.major + "/" + wildcardBeaconInfo.minor
                )

                val currentTime = System.currentTimeMillis()
                // lastDetected is a Date here, unlike the Long in cache rows, so its time gives
                // milliseconds.
                val diff = currentTime - wildcardBeaconInfo.lastDetected!!.time

                // 規定時間経過で削除対象とする
                if (diff > AppConfig.mediumIntervalMs) {
                    // ビーコンキャッシュに残っている場合は処理しない
                    if (CachedBeaconDao.getInstance().getBeaconById(wildcardBeaconInfo.id) != null) {
                        // A beacon whose Enter is still open keeps its stored row, so
                        // onBeaconsExited can still read it as a registered beacon with groups.
                        continue
                    }

                    DebugLogger.debug.logInfo("BbBeaconManager", "ワイルドカード検出ビーコン削除 id:" + wildcardBeaconInfo.id + " " + diff / 1000 + "秒経過 (最終検出：" + sdf.format(wildcardBeaconInfo.lastDetected) + ")")
                    // Deleted only after mediumIntervalMs since the last detection, and only when
                    // no cache row holds its id.
                    GeoDao.getInstance().deleteBeacon(wildcardBeaconInfo.id)
                }
            }
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "deleteWildcardDetectedBeaconInfoIfNeeds() end")
    }

    // -------------------------------------------------------------------------
    // ワーカー登録
    // -------------------------------------------------------------------------

    /**
     * 維持通知の確認のためにワーカーを登録する
     */
    fun enqueueCheckConditionalContent() {
        DebugLogger.debug.logInfo("BbBeaconManager", "enqueueCheckConditionalContent() start")

        val dbUserStatus: UserStatus = UserStatusDao.getInstance().getUserStatus()

        // WorkManager
        val workManager: WorkManager = WorkManager.getInstance(context)
        // Input is the last known position plus its age in seconds, both taken when this request
        // is built.
        val req = OneTimeWorkRequest.Builder(ConditionalContentWorker::class.java)
            .addTag(AppConfig.workerPrefName)
            .setInputData(
                workDataOf(
                    ConditionalContentInputKeys.LATITUDE.key to dbUserStatus.lastLat,
                    ConditionalContentInputKeys.LONGITUDE.key to dbUserStatus.lastLon,
                    ConditionalContentInputKeys.TIMELAG.key to ((System.currentTimeMillis() - dbUserStatus.locationTime) / 1000)
                )
            )
            .build()

        // KEEP: while a check is pending under this name, a new request is dropped, and the
        // pending one keeps the input it was built with.
        workManager.enqueueUniqueWork(
            "jp.valnerio.worker.api.apikey.ConditionalContentWorker",
            ExistingWorkPolicy.KEEP, req
        )

        // 状態監視
        Handler(Looper.getMainLooper()).post {
            // Posted to the main looper because observeForever must be called on the main thread.
            observeConditionalContentWork(
                workManager,
                req
            )
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "enqueueCheckConditionalContent() end")
    }

    /**
     * コンテント配信回数制限対象の確認とPUSH通知を行う
     */
    fun enqueueContentSendLimitAndPushNotify(
        eventType: BeaconEventType, contentInfos: List<ContentInfo>,
        beaconId: Long, rssi: Int, groups: List<BeaconGroup>,
        userGroups: List<UserGroup>, attributes: Map<String, String>
    ) {
        DebugLogger.debug.logInfo("BbBeaconManager", "enqueueContentSendLimitAndPushNotify() start")

        // Queued before the worker is enqueued, so a run that is already pending finds this event
        // when it finishes.
        synchronized(waitingLock) {
            waitingEvents.add(
                WaitingBeaconEvent(
                    beaconId, eventType, rssi,
                    contentInfos, groups, userGroups, attributes
                )
            )
        }

        val workManager: WorkManager = WorkManager.getInstance(context)

        // No input data is attached. The per-content limit is checked in
        // handleWaitingBeaconContentInfos after the run ends.
        val req =
            OneTimeWorkRequest.Builder(ContentSendLimitWorker::class.java)
                .addTag(AppConfig.workerPrefName)
                .build()

        // KEEP lets many events share one pending run.
        workManager.enqueueUniqueWork(
            "jp.valnerio.worker.api.ContentSendLimitWorker",
            ExistingWorkPolicy.KEEP, req
        )

        // Same main-thread rule as for the other observers.
        Handler(Looper.getMainLooper()).post {
            observeContentSendLimitWork(
                workManager,
                req,
                this
            )
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "enqueueContentSendLimitAndPushNotify() end")
    }

    /** WildcardBeaconWorkerを登録してサーバーからビーコン情報を取得する */
    fun enqueueGetWildcardBeaconInfo(cachedBeacon: BeaconEntity?, rssi: Int, power: Int, fallbackId: Long) {
        DebugLogger.debug.logInfo("BbBeaconManager", "enqueueGetWildcardBeaconInfo() start")
        FileLogger.support.writeLog(context, "enqueueGetWildcardBeaconInfo")

        // Null when the re-read in onBeaconFound found no row; then no work is queued.
        if (cachedBeacon == null) {
            DebugLogger.debug.logInfo("BbBeaconManager", "enqueueGetWildcardBeaconInfo() cachedBeacon is null.")
            DebugLogger.debug.logInfo("BbBeaconManager", "enqueueGetWildcardBeaconInfo() end")
            return
        }

        // WorkManager
        val workManager: WorkManager = WorkManager.getInstance(context)
        // Every sighting field that is sent is copied from the cache row written when the beacon
        // was first seen.
        val req = OneTimeWorkRequest.Builder(WildcardBeaconWorker::class.java)
            .addTag(AppConfig.workerPrefName)
            .setInputData(
                workDataOf(
                    WildcardBeaconInputKeys.UUID.key to cachedBeacon.uuid,
                    WildcardBeaconInputKeys.MAJOR.key to cachedBeacon.major,
                    WildcardBeaconInputKeys.MINOR.key to cachedBeacon.minor,
                    WildcardBeaconInputKeys.RSSI.key to cachedBeacon.rssi,
                    WildcardBeaconInputKeys.LATITUDE.key to cachedBeacon.latitude,
                    WildcardBeaconInputKeys.LONGITUDE.key to cachedBeacon.longitude,
                    WildcardBeaconInputKeys.ALTITUDE.key to cachedBeacon.altitude,
                    WildcardBeaconInputKeys.ADDRESS.key to cachedBeacon.address,
                    WildcardBeaconInputKeys.ACCURACY_HORIZONTAL.key to cachedBeacon.accuracy,
                    WildcardBeaconInputKeys.ACCURACY_ALTITUDE.key to cachedBeacon.verticalAccuracy,
                    WildcardBeaconInputKeys.TIMELAG.key to cachedBeacon.timelag,
                    WildcardBeaconInputKeys.DETECTED_DISTANCE.key to cachedBeacon.detectedDistance
                )
            )
            .build()

        // APPEND chains this request behind any unfinished one with the same name, so several
        // unknown beacons are looked up one after another, each with its own observer.
        workManager.enqueueUniqueWork(
            "jp.valnerio.worker.api.apikey.WildcardBeaconWorker",
            ExistingWorkPolicy.APPEND, req
        )

        // 状態監視
        Handler(Looper.getMainLooper()).post {
            observeWildcardBeaconWork(
                workManager,
                req,
                this,
                cachedBeacon,
                rssi,
                power,
                fallbackId
            )
        }

        DebugLogger.debug.logInfo("BbBeaconManager", "enqueueGetWildcardBeaconInfo() end")
    }

    fun createBleScanPendingIntent(): PendingIntent {
        // The explicit receiver class and the fixed action identify the broadcast.
        val intent = Intent(context, BleScanBroadcastReceiver::class.java)
        intent.setAction("jp.valnerio.receiver.BleScanBroadcastReceiver.action.PROCESS_UPDATES")
        // From Android 12 on, a PendingIntent must declare its mutability. It is mutable here so
        // that the system can add scan results to the intent before delivery.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code 0, the fixed action and the fixed receiver make every call produce a
        // PendingIntent equal to the one passed to startScan. That equality is what lets stopScan
        // cancel the scan. FLAG_UPDATE_CURRENT reuses the existing intent rather than creating a
        // second one.
        return PendingIntent.getBroadcast(context, 0, intent, flags)
    }

    /** 待機中のビーコンイベントPush通知処理 */
    fun handleWaitingBeaconContentInfos() {
        // Delivers every queued event to the listener, posting notifications for content still
        // under its limit, then empties the queue.
        DebugLogger.debug.logInfo("BbBeaconManager", "handleWaitingBeaconContentInfos")
        // Read once before draining, so the masking settings are the same for every event in this
        // pass.
        val dbUserStatus: UserStatus = UserStatusDao.getInstance().getUserStatus()
        // The lock is held while listener callbacks run. An enqueueContentSendLimitAndPushNotify
        // call on another thread waits until the drain ends.
        synchronized(waitingLock) {
            DebugLogger.debug.logInfo("BbBeaconManager", "waitingBeaconContentInfos.size: " + waitingEvents.size)
            for (event in waitingEvents) {
                DebugLogger.debug.logInfo("BbBeaconManager", "beaconId: " + event.beaconId)
                // Collects only content still under its limit. This list, not event.contents, is
                // what the listener and the group filters see.
                val contentInfos: MutableList<ContentInfo> = ArrayList<ContentInfo>()
                // Push通知
                for (contentInfo in event.contents) {
                    DebugLogger.debug.logInfo("BbBeaconManager", "contentId: " + contentInfo.contentId)

                    // 上限を判定する
                    if (!GeoDao.getInstance().hasExceededLimitContent(contentInfo.contentId)
                    ) {
                        DebugLogger.debug.logInfo(
                            "BbBeaconManager", "上限超えてないのでPush処理実行 contentId: "
                                    + contentInfo.contentId
                        )
                        // Added even when no notification is posted below, so the listener can
                        // receive content that was not shown as a notification.
                        contentInfos.add(contentInfo)

                        // 監視中で通知チャンネルが有効な場合のみ実行する
                        if (bbManager.started && LibraryUtil.isChannelEnabled(
                                context, notificationManager.channelId
                            )
                        ) {
                            notificationManager.registerBeaconContentNotification(
                                event.beaconId, contentInfo
                            )
                        }
                    } else {
                        DebugLogger.debug.logInfo(
                            "BbBeaconManager", "上限超えてるのでPushしない contentId: "
                                    + contentInfo.contentId
                        )
                    }
                }

                // Groups are converted to their public models, then user groups and groups are
                // narrowed to those matching the remaining contents.
                val groups = event.groups.map { LibraryUtil.toGroupModel(it) }.toMutableList()
                val userGroups = event.userGroups.map { LibraryUtil.toUserGroupModel(it) }.toMutableList()
                val filteredUserGroups = LibraryUtil.filterUserGroups(userGroups, contentInfos)
                val filteredGroups = LibraryUtil.filterGroups(groups, filteredUserGroups.toMutableList(), contentInfos)

                // A flag of 1 replaces the id with 0, and the line below does the same for rssi.
                // Only the values given to the listener change.
                val beaconId =
                    if (dbUserStatus.maskBeaconId == 1) 0L else event.beaconId

                val rssi = if (dbUserStatus.maskRssi == 1) 0 else event.rssi

                // Enter検出
                if (event.event == BeaconEventType.ENTER) {
                    // With no listener the event is skipped, but the clear below still removes it,
                    // so it is never delivered later.
                    val bbListener = bbManager.listener ?: continue
                    bbListener.onEvent(
                        beaconId, rssi,
                        filteredGroups, filteredUserGroups,
                        contentInfos, event.attributes
                    )
                    continue
                }

                // Exit検出
                if (event.event == BeaconEventType.EXIT) {
                    val bbListener = bbManager.listener ?: continue
                    // Exit events go to onEventBatch, which takes no rssi and no attributes.
                    bbListener.onEventBatch(
                        beaconId,
                        filteredGroups, filteredUserGroups,
                        contentInfos
                    )
                }
            }
            // Cleared inside the lock after the loop. An add from another thread waits for the
            // lock, so it lands after this clear and stays queued for the next drain.
            waitingEvents.clear()
        }

        // Log upload is requested once per drain, after the lock is released.
        if (!SdkConfigDao.getInstance().getSdkConfig().disableRealtimeSendLogs) {
            DebugLogger.debug.logInfo("BbBeaconManager", "handleWaitingBeaconContentInfosからのenqueueSendLogs")
            bbManager.enqueueSendLogs()
        }
    }

    // BluetoothAdapter を取得する
    fun getBluetoothAdapter(): BluetoothAdapter? {
        // NoSuchMethodError is caught and printed, and null is returned. Callers treat null as
        // Bluetooth being unavailable.
        try {
            val bluetoothManager = context
                .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            return bluetoothManager.getAdapter()
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
        }
        return null
    }

}
