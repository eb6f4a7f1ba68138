/*
 * Keeps a stored set of circular geofences registered with Google Play location services, and also
 * decides enter and exit from raw location fixes. startScan replaces the registration with one
 * fence per GeoDao row, sends every transition to a single broadcast PendingIntent, and stamps
 * lastScanStartTime. updateGeofenceStatus checks each stored fence against a fix and calls onEnter
 * or onExit only after a timeout has passed in the new state. onEnter and onExit follow one shared
 * path: a duplicate check, a flag update, optional content delivery, and a beacon log row whose
 * duration counts from lastScanStartTime. One shared instance is handed out by getInstance.
 */
package geofence

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.beacon.model.BbErrorCode
import app.beacon.model.BeaconEventType
import app.beacon.model.BeaconTargetType
import app.beacon.model.PermissionState
import app.valnerio.core.BbManager
import app.config.AppConfig
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.LogStore
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.geo.model.AgreementInfo
import app.geo.model.Geofence2
import app.geo.model.ScanConfig
import app.geo.model.UserStatus
import app.beacon.scan.BeaconManager
import app.util.DebugLogger
import app.util.LibraryUtil
import app.util.PermissionUtil
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.receiver.GeofencingBroadcastReceiver

//=============================================
// Class
//=============================================
internal class GeofenceManager private constructor(context: Context) {
    /**
     * Kept for the geofencing client, the PendingIntent and the BeaconManager lookups; it is
     * whatever Context the first getInstance call passed.
     */
    private val context: Context
    private val bbManager: BbManager
    private val notificationManager: BbNotificationManager
    private val geofencingClient: GeofencingClient
    /**
     * Set true once startScan passes the permission and monitoring checks, even if the stored list
     * turns out empty, and set false only by stopScan; callers can read it but not change it.
     */
    var isScanning = false
        private set
    /**
     * Called once from init, so the same client handles every add and remove.
     */
    private fun createGeofencingClient(): GeofencingClient {
        return LocationServices.getGeofencingClient(context)
    }

    /**
     * Only the NOT permission state stops here; any other PermissionState goes on to registration.
     * The lint suppression covers addGeofences, which needs location permission at run time.
     */
    @SuppressLint("MissingPermission")
    fun startScan() {
        val logger = DebugLogger
        val tag = "BbGeofenceManager"
        logger.logInfo(tag, "startScan() start")

        // 位置情報権限が無い場合は処理をスキップ
        if (PermissionUtil.getLocationPermission(context) === PermissionState.NOT) {
            logger.logInfo(tag, "パーミッションエラー (ACCESS_FINE_LOCATION)")
            // The host app gets the error code through BbManager; isScanning and any existing
            // registration stay untouched.
            bbManager.sendNotificationToApp(
                BbErrorCode.BB_ERROR_PERMISSION_DENIED,
                "Permission denied (ACCESS_FINE_LOCATION)"
            )
            return
        }

        // Monitoring must be switched on in BbManager; when it is off the method returns without
        // changing isScanning or any existing registration.
        if (!bbManager.isMonitoringRunning) {
            logger.logInfo(tag, "startScan() bbManager.isEnableScan is false.")
            return
        }
        isScanning = true
        // Registrations made with the same PendingIntent are removed first, so the new list
        // replaces them instead of adding to them; the removal task's result is not awaited before
        // addGeofences is called.
        geofencingClient.removeGeofences(createPendingIntent())
        // Built from every row in GeoDao, so an empty table leaves nothing registered and
        // lastScanStartTime unchanged.
        val geofenceList: List<Geofence> = buildGeofenceList()
        if (geofenceList.size > 0) {
            val request: GeofencingRequest = buildRequest(geofenceList)
            // Registration is asynchronous. Success or failure shows up only in the listeners
            // below, as log lines and debug messages, and isScanning stays true either way.
            val task = geofencingClient.addGeofences(request, createPendingIntent())
            task.addOnSuccessListener { aVoid: Void? ->
                DebugLogger.logInfo("BbGeofenceManager", "startScan() addGeofences success")
                bbManager.sendDebugMessage("addGeofences success")
            }
            task.addOnFailureListener {
                DebugLogger.logInfo("BbGeofenceManager", "startScan() addGeofences failed $it")
                bbManager.sendDebugMessage("addGeofences failed")
            }
            // The start time is written when registration is requested, not when it succeeds,
            // because the listeners above run later. onEnter and onExit measure duration from
            // this value.
            UserStatusDao.getInstance()
                .updateUserStatus(
                    lastScanStartTime = System.currentTimeMillis()
                );
        } else {
            logger.logInfo(tag, "startScan() Geofence List is empty.")
        }
        logger.logInfo(tag, "startScan() end")
    }

    /**
     * Removes every fence registered under the shared PendingIntent and clears isScanning; the
     * stored rows and their enter and exit flags in GeoDao stay as they are.
     */
    fun stopScan() {
        DebugLogger.logInfo("BbGeofenceManager", "stopScan() start")
        geofencingClient.removeGeofences(createPendingIntent())
        bbManager.sendDebugMessage("stopGeofence")
        isScanning = false
        DebugLogger.logInfo("BbGeofenceManager", "stopScan() end")
    }

    /**
     * Checks a location fix against every stored fence with a time hysteresis. A fence must stay
     * in its new state across calls for longer than a configured timeout before onEnter or onExit
     * fires, and the first fix in the new state only records a start time. Example: with
     * connectTimeoutMs 30000 and priority 100000, a fix inside at 125000 gives diff 25000 and only
     * a debug message; a fix at 131000 gives 31000, calls onEnter and clears priorityTime.
     */
    fun updateGeofenceStatus(latitude: Double, longitude: Double, accuracy: Float) {
        val logger = DebugLogger
        logger.logInfo("BbGeofenceManager", "updateGeofenceStatusIfNeed() start")
        // A fix whose reported accuracy radius is larger than distanceFactor changes nothing: no
        // timers, no events and no log upload.
        if (accuracy > AppConfig.distanceFactor) {   // 誤差が大きい場合は状態更新を抑制する。
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        val geofences = loadGeofences()
        val geoDao: GeoDao = GeoDao.getInstance()
        for (geofence in geofences) {
            if (!isInside(
                    geofence.latitude,
                    geofence.longitude,
                    geofence.radius,
                    latitude,
                    longitude
                )
            ) {
                logger.logInfo("BbGeofenceManager", geofence.id.toString() + " -> 領域外")
                bbManager.sendDebugMessage(geofence.id.toString() + " -> 領域外")
                // Exit handling applies only to a fence marked entered and not exited; a fence
                // that was never entered falls through to the priority reset below.
                if (!geofence.isExit() && geofence.isEnter()) {
                    // A zero targetBeacon means no exit wait is under way, so this fix only stamps
                    // lastDetectedTime with the current time.
                    if (geofence.targetBeacon == 0L) {
                        geoDao.updateGeofence(geofence.id, lastDetectedTime = currentTimeMillis)
                        bbManager.sendDebugMessage(geofence.id.toString() + " firstExit")
                    } else {
                        // Example: targetBeacon 10000 and now 45000 give diff 35000. onExit runs
                        // only if readTimeoutMs is below that; otherwise the seconds so far (35)
                        // go out as a debug message.
                        val diff = currentTimeMillis - geofence.targetBeacon
                        if (diff > AppConfig.readTimeoutMs) {
                            logger.logInfo(
                                "BbGeofenceManager",
                                "updateGeofenceStatusIfNeed Exit:" + geofence.name + " (" + geofence.id + ")"
                            )
                            onExit(geofence.id.toString())
                            // Cleared after onExit so the next exit wait starts from zero.
                            geoDao.updateGeofence(geofence.id, lastDetectedTime = 0L)
                        } else {
                            logger.logInfo("BbGeofenceManager", "エリア外だが規定時間経過していないのでまだExitしない")
                            bbManager.sendDebugMessage(
                                geofence.id.toString() + " d:" + (diff / 1000)
                            )
                        }
                    }
                }
                // Any fix outside the fence clears priorityTime when priority is nonzero, whether
                // or not an exit was handled above.
                if (geofence.priority != 0L) {
                    geoDao.updateGeofence(geofence.id, priorityTime = 0L)
                }
            } else {
                logger.logInfo("BbGeofenceManager", geofence.id.toString() + " -> 領域内")
                bbManager.sendDebugMessage(geofence.id.toString() + " -> 領域内")
                // Enter handling applies whenever the fence is not marked entered, whatever its
                // exit flag says.
                if (!geofence.isEnter()) {
                    if (geofence.priority == 0L) {
                        geoDao.updateGeofence(geofence.id, priorityTime = currentTimeMillis)
                        bbManager.sendDebugMessage(geofence.id.toString() + " firstEnter")
                    } else {
                        val diff = currentTimeMillis - geofence.priority
                        // The same test as diff above, compared with connectTimeoutMs instead of
                        // readTimeoutMs.
                        if (currentTimeMillis - geofence.priority > AppConfig.connectTimeoutMs) {
                            logger.logInfo(
                                "BbGeofenceManager",
                                "updateGeofenceStatusIfNeed Enter:" + geofence.name + " (" + geofence.id + ")"
                            )
                            onEnter(geofence.id.toString())
                            geoDao.updateGeofence(geofence.id, priorityTime = 0L)
                        } else {
                            logger.logInfo("BbGeofenceManager", "エリア内だが規定時間経過していないのでまだEnterしない")
                            bbManager.sendDebugMessage(
                                geofence.id.toString() + " d:" + (diff / 1000)
                            )
                        }
                    }
                }
                // Any fix inside the fence clears lastDetectedTime when targetBeacon is nonzero.
                if (geofence.targetBeacon != 0L) {
                    geoDao.updateGeofence(geofence.id, lastDetectedTime = 0L)
                }
            }
        }
        // After all fences are checked, a log upload is queued unless the SDK config turns
        // real-time sending off; this happens even when no event fired.
        if (!SdkConfigDao.getInstance().getSdkConfig().disableRealtimeSendLogs) {
            bbManager.enqueueSendLogs()
        }
        logger.logInfo("BbGeofenceManager", "updateGeofenceStatusIfNeed() start")
    }

    /**
     * Handles an enter for the fence whose id arrives as a decimal string; a non-numeric requestId
     * makes toLong throw NumberFormatException. Both the geofencing broadcast path and
     * updateGeofenceStatus can reach this method, and the triggered check lets only the first of
     * repeated enters through.
     */
    fun onEnter(requestId: String) {
        val logger = DebugLogger
        logger.logInfo("BbGeofenceManager", "onEnter() start")
        // EnterトリガーIDからトリガーを取得
        val geofenceId = requestId.toLong()
        val userStatus: UserStatus = UserStatusDao.getInstance().getUserStatus()
        val sdkConfig: ScanConfig = SdkConfigDao.getInstance().getSdkConfig()
        val bbSettings: AgreementInfo = BbSettingsDao.getInstance().getBbSettings()
        // 重複呼び出しチェック
        val eventType: BeaconEventType = BeaconEventType.ENTER
        val duplicatedExecution = GeoDao.getInstance().isGeofenceTriggered(geofenceId, eventType)
        if (!duplicatedExecution) {
            // Seconds since the last startScan registration.
            val duration = (System.currentTimeMillis() - userStatus.lastScanStartTime) / 1000
            // Duration is in whole seconds: lastScanStartTime 1000000 and now 1090500 give 90. The
            // entered and not-exited flags are written before the fence lookup, so that write is
            // requested even when getGeofence returns null and the method returns.
            GeoDao.getInstance().updateGeofence(geofenceId, true, false)

            // ジオフェンスの取得
            val geofence: Geofence2? = GeoDao.getInstance().getGeofence(geofenceId)
            if (geofence == null) {
                logger.logInfo("BbGeofenceManager", "onEnter() Not Found GeofenceId: $geofenceId")
                return
            }

            // The trigger time is logged in epoch seconds, unlike the millisecond timestamps the
            // timers use.
            val geofenceTriggerTime = System.currentTimeMillis() / 1000
            // Content is extracted and queued only when the fence has groups and the user has
            // agreed (a positive agreement timestamp) or the config does not require agreement.
            // The log row's flag below is 1 only when this ran and BbManager has a listener set.
            var isContentEventTrigger = false

            // コンテンツ配信・送信データ収集
            if (geofence.groups.size > 0 && (bbSettings.agreementTimeStamp > 0 || sdkConfig.isAgreementNotRequired)) {
                isContentEventTrigger = true
                val contentInfos = notificationManager.extractContentInfosToNotify(
                    geofence,
                    eventType
                )
                // User groups from all of the fence's groups are merged into one list; the zero
                // and the empty map are passed as constants for geofence events.
                val userGroups = geofence.groups.flatMap { it.userGroups }
                BeaconManager.getOrCreate(context).enqueueContentSendLimitAndPushNotify(
                    BeaconEventType.ENTER,
                    contentInfos,
                    geofence.id,
                    0,
                    geofence.groups,
                    userGroups,
                    emptyMap()
                )
            }

            // ログ保存
            LogStore.getInstance().insertBeaconLog(
                BeaconTargetType.TARGET_BEACON,
                BeaconEventType.ENTER,
                geofenceTriggerTime,
                geofenceId,
                (if (isContentEventTrigger && bbManager.listener != null) 1 else 0),
                userStatus.lastLat,
                userStatus.lastLon,
                userStatus.lastAlt,
                userStatus.lastAccuracy,
                userStatus.lastVerticalAccuracy,
                duration,
                LibraryUtil.geofenceIdsToString(geofence)
            )

            // 条件付きコンテンツのチェック
            BeaconManager.getOrCreate(context).enqueueCheckConditionalContent()
        }
        logger.logInfo("BbGeofenceManager", "onEnter() end")
    }

    /**
     * Mirrors onEnter for an exit: same id parsing and duplicate check, but it writes entered
     * false and exited true, and it queues no conditional content check afterwards.
     */
    fun onExit(requestId: String) {
        val logger = DebugLogger
        logger.logInfo("BbGeofenceManager", "onExit() start")
        // イグジットトリガーIDからトリガーを取得
        val geofenceId = requestId.toLong()
        val userStatus: UserStatus = UserStatusDao.getInstance().getUserStatus()
        val sdkConfig: ScanConfig = SdkConfigDao.getInstance().getSdkConfig()
        val bbSettings: AgreementInfo = BbSettingsDao.getInstance().getBbSettings()
        // 重複呼び出しチェック
        val eventType: BeaconEventType = BeaconEventType.EXIT;
        val duplicatedExecution = GeoDao.getInstance().isGeofenceTriggered(geofenceId, eventType)
        if (!duplicatedExecution) {
            // As in onEnter, the flag write comes before the null check on the fence.
            GeoDao.getInstance().updateGeofence(geofenceId, false, true)

            // ジオフェンスの取得
            val geofence: Geofence2? = GeoDao.getInstance().getGeofence(geofenceId)
            if (geofence == null) {
                logger.logInfo("BbGeofenceManager", "onExit() Not Found GeofenceId: $geofenceId")
                return
            }

            val geofenceTriggerTime = System.currentTimeMillis() / 1000
            var isContentEventTrigger = false

            // コンテンツ配信・送信データ収集
            if (geofence.groups.size > 0 && (bbSettings.agreementTimeStamp > 0 || sdkConfig.isAgreementNotRequired)) {
                isContentEventTrigger = true
                val contentInfos = notificationManager.extractContentInfosToNotify(
                    geofence,
                    eventType
                )
                val userGroups = geofence.groups.flatMap { it.userGroups }
                BeaconManager.getOrCreate(context).enqueueContentSendLimitAndPushNotify(
                    BeaconEventType.EXIT,
                    contentInfos,
                    geofence.id,
                    0,
                    geofence.groups,
                    userGroups,
                    emptyMap()
                )
            }

            // ログ保存
            val duration: Long
            val latitude: Double
            val longitude: Double;
            val altitude: Double;
            val accuracy: Float;
            val verticalAccuracy: Float;
            // With disableLocationOnExitLog set, the exit row carries zero for location, altitude,
            // both accuracies and also duration; otherwise it reuses the last fix stored in
            // UserStatus.
            if (sdkConfig.disableLocationOnExitLog) {
                duration = 0
                latitude = 0.0
                longitude = 0.0
                altitude = 0.0;
                accuracy = 0.0f;
                verticalAccuracy = 0.0f;
            } else {
                // Counted in whole seconds from the last startScan registration, as in onEnter.
                duration = (System.currentTimeMillis() - userStatus.lastScanStartTime) / 1000
                latitude = userStatus.lastLat
                longitude = userStatus.lastLon
                altitude = userStatus.lastAlt;
                accuracy = userStatus.lastAccuracy;
                verticalAccuracy = userStatus.lastVerticalAccuracy;
            }
            LogStore.getInstance().insertBeaconLog(
                BeaconTargetType.TARGET_BEACON,
                BeaconEventType.EXIT,
                geofenceTriggerTime,
                geofenceId,
                (if (isContentEventTrigger && bbManager.listener != null) 1 else 0),
                latitude,
                longitude,
                altitude,
                accuracy,
                verticalAccuracy,
                duration,
                LibraryUtil.geofenceIdsToString(geofence)
            )
        }
        logger.logInfo("BbGeofenceManager", "onExit() end")
    }
    // -----------------------------------------------------------
    // Utility Methods
    // -----------------------------------------------------------
    private fun isInside(
        centerLatitude: Double,
        centerLongitude: Double, radius: Double, latitude: Double,
        longitude: Double
    ): Boolean {
        // The distance is compared directly with radius, which setCircularRegion treats as meters,
        // so the helper's result must be in meters too; a point exactly on the boundary counts as
        // inside.
        val distance: Float = LibraryUtil.getHaversineDistance(
            centerLatitude,
            centerLongitude,
            latitude,
            longitude
        ).toFloat()
        return distance <= radius
    }

    private fun buildGeofenceList(): List<Geofence> {
        val geofenceList: MutableList<Geofence> = ArrayList()
        // Adds one Geofence per stored row with no filtering, so every row in GeoDao gets
        // registered.
        for (geofence in GeoDao.getInstance().getAllGeofences()) {
            geofenceList.add(createGeofence(geofence))
        }
        return geofenceList
    }

    private fun createGeofence(geofence: Geofence2): Geofence {
        val builder: Geofence.Builder = Geofence.Builder()
        // The id becomes the request id as a decimal string, which onEnter and onExit parse back
        // with toLong.
        builder.setRequestId(geofence.id.toString())
        builder.setCircularRegion(
            geofence.latitude,
            geofence.longitude,
            geofence.radius.toFloat()
        )
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE) // 無期限
        builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT or Geofence.GEOFENCE_TRANSITION_DWELL)
        builder.setLoiteringDelay(5) // 滞在していた場合に DWELL を発動するまでの時間(ミリ秒)
        // Zero asks the service to deliver transitions without a deliberate batching delay.
        builder.setNotificationResponsiveness(0) // 通知の応答性(ミリ秒)
        return builder.build()
    }

    private fun buildRequest(geofenceList: List<Geofence>): GeofencingRequest {
        val builder: GeofencingRequest.Builder = GeofencingRequest.Builder()
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER) // 登録時点でEnter状態の場合はEnterを起動するようにする
        builder.addGeofences(geofenceList)
        return builder.build()
    }

    /**
     * Every call builds the same intent with request code 0, so the PendingIntent matches across
     * calls, and that match lets removeGeofences drop what addGeofences registered. FLAG_MUTABLE
     * lets location services fill in the transition details, and FLAG_UPDATE_CURRENT keeps a
     * single entry.
     */
    private fun createPendingIntent(): PendingIntent {
        val intent = Intent(context, GeofencingBroadcastReceiver::class.java)
        intent.action =
            "jp.valnerio.receiver.GeofencingBroadcastReceiver.action.PROCESS_UPDATES"
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Reads every stored fence fresh on each updateGeofenceStatus call, so the flag and time
     * writes from earlier calls are seen.
     */
    private fun loadGeofences(): List<Geofence2> {
        return GeoDao.getInstance().getAllGeofences()
    }

    companion object {
        @Volatile
        private var instance: GeofenceManager? = null

        /**
         * The first caller's Context is stored; later calls ignore their argument and return the
         * same instance. The volatile field lets the unsynchronized first read see a fully built
         * instance.
         */
        fun getInstance(context: Context): GeofenceManager { // double-checked locking pattern
            return instance ?: synchronized(this) {
                var manager = instance
                if (manager == null) {
                    manager = GeofenceManager(context)
                    instance = manager
                }
                manager
            }
        }
    }

    init {
        this.context = context
        bbManager = BbManager.getInstance(context)
        notificationManager = BbNotificationManager.getInstance(context)
        // Must stay after the context assignment, because createGeofencingClient reads the context
        // field.
        geofencingClient = createGeofencingClient()
    }
}
