/*
 * Runs BLE beacon scanning in repeating scan-and-pause cycles from a background service.
 * onStartCommand sets up the managers, can move the service to the foreground, and starts a timer
 * that calls controlBleScanStatus about every 1.1 seconds. Each tick compares the current time
 * with the stored lastScanStartTime, using the configured interval and duration, to decide whether
 * to call startBleScan or stopBleScan. It then runs BeaconManager's cache and content
 * housekeeping. The tick and onDestroy both lock the service instance, so teardown cannot run in
 * the middle of a tick.
 */
package jp.valnerio.service

import app.config.AppConfig
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.beacon.scan.BeaconManager
import app.beacon.model.BbErrorCode
import app.beacon.model.BeaconEventType
import app.beacon.model.BeaconTargetType
import app.beacon.model.PermissionState
import app.valnerio.core.BbManager
import app.geo.dao.LogStore
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.util.DebugLogger
import app.util.FileLogger
import app.util.PermissionUtil
import java.util.Timer
import java.util.TimerTask

/**
 * Service that controls BLE scanning for Beacon Bank.
 *
 */
class BleScanService: Service() {
    /**
     * Fetched again from BeaconManager before each start and stop, so a null or switched-off
     * adapter is checked every time rather than reused from onStartCommand.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    private lateinit var beaconManager: BeaconManager
    private lateinit var bbManager: BbManager
    private lateinit var scanCallback: ScanCallback

    /**
     * Set true by startBleScan even when the adapter is off or startScan throws, and cleared
     * whenever stopBleScan runs; the tick uses it with lastScanStartTime to choose between
     * starting and stopping.
     */
    private var isRunning = false
    /**
     * One Timer per service instance; after onDestroy cancels it, it cannot schedule tasks again.
     */
    private val scanTimer = Timer()
    /**
     * Written and read only while holding the instance lock, so a tick that was already queued
     * does nothing once teardown has set it.
     */
    private var isDestroyed = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        DebugLogger.log.logInfo(TAG, "onDestroy")
        // Cancelling the timer stops future ticks but does not interrupt a tick that is running,
        // so the flag and the stop below take the same lock that controlBleScanStatus holds.
        scanTimer.cancel()
        synchronized(this) {
            isDestroyed = true
            stopBleScan()
        }
        // Passing true also removes the foreground notification.
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // These lateinit fields must be assigned here, before the timer starts, because every tick
        // and both scan methods read them.
        bbManager = BbManager.getInstance(applicationContext)
        beaconManager = BeaconManager.getOrCreate(applicationContext)
        bluetoothAdapter = beaconManager.getBluetoothAdapter()
        scanCallback = createScanCallback()

        // Resetting the start time to 0 makes the first tick see an elapsed time far larger than
        // interval plus duration, so the start condition holds on that first tick.
        UserStatusDao.getInstance().updateUserStatus(lastScanStartTime = 0L)

        // Foreground mode is entered only when the caller sets key.bb.isForeground.
        if (intent != null && intent.getBooleanExtra("key.bb.isForeground", false)) {
            startBbForegroundService(intent, bbManager.notification)
        }
        startBeaconScanTimer()

        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // then arrives with a null intent, and the check above skips foreground setup in that
        // case.
        return Service.START_STICKY
    }

    /**
     * Control BLE scan status.
     *
     */
    @Synchronized
    private fun controlBleScanStatus() {
        if (isDestroyed) return
        DebugLogger.log.logInfo(TAG, "controlBleScanStatus() start")
        val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        // Both config values are multiplied by 1000 so they can be compared with differences of
        // System.currentTimeMillis.
        val scanInterval = sdkConfig.scanInterval * 1000
        val scanDuration = sdkConfig.scanDuration * 1000

        // Start BLE Scan if lastUpdatedMs is expiration
        if (!isRunning &&
            (System.currentTimeMillis() - (userStatus.lastScanStartTime + scanInterval)) > scanDuration) {
            // The start test reduces to now minus lastScanStartTime being greater than interval
            // plus duration; with scanInterval 10 and scanDuration 5, a scan begun at t=0 stops
            // after 5000 ms and the next one starts once more than 15000 ms have passed, checked
            // at the 1.1 s tick rate.
            FileLogger.support.writeLog(applicationContext, "startBleScan")
            startBleScan()
        }
        // Stop BLE Scan if lastUpdatedMs is expiration
        else if (isRunning && (System.currentTimeMillis() - userStatus.lastScanStartTime) > scanDuration) {
            // The stop test measures from the same start time, so a scan lasts just over
            // scanDuration, give or take one tick; the else means a tick never starts and stops in
            // one pass.
            FileLogger.support.writeLog(applicationContext, "stopBleScan")
            stopBleScan()
        }

        // Delete beacon cache
        beaconManager.deleteBeaconCacheIfNeeded()
        // Delete wildcard beacon info
        beaconManager.deleteWildcardDetectedBeaconInfoIfNeeded()
        // Check conditional content and clear if needed
        beaconManager.checkConditionalContentIfNeeded()

        DebugLogger.log.logInfo(TAG, "controlBleScanStatus() end")
    }

    /**
     * Createing ScanCallbadk
     *
     * @return ScanCallbadk
     */
    private fun createScanCallback(): ScanCallback {
        // A single result is passed on only when it carries manufacturer-specific data for ID
        // 0x4C, while a batch goes to onBeaconsFound without that filter.
        return object : ScanCallback() {
            @SuppressLint("NewApi")
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                DebugLogger.log.logInfo(TAG, "onScanResult result:$result")
                FileLogger.support.writeLog(applicationContext, "onScanResult result:$result")
                result?.let {
                    val device = it.device
                    val rssi = it.rssi
                    val manufacturerData = it.scanRecord?.getManufacturerSpecificData(0x4C)
                    manufacturerData?.let { data ->
                        beaconManager.onBeaconFound(device, rssi, data)
                    }
                }
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                DebugLogger.log.logInfo(TAG, "onScanFailed")
                FileLogger.support.writeLog(applicationContext, "onScanFailed")

                // Known failure codes map to fixed messages, and any other code falls to the else
                // branch with the number appended, so every failure writes a text to the error
                // log.
                val errorText = when (errorCode) {
                    ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "既にBLEスキャンを実行中です"
                    ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "BLEスキャンを開始できませんでした"
                    ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "BLEの検索をサポートしていません。"
                    ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "内部エラーが発生しました"
                    else -> "想定外のエラーが発生しました(エラーコード：$errorCode)"
                }
                DebugLogger.log.logInfo(TAG, "BLE Scan error : $errorText")
                val type = BeaconTargetType.NOT_TARGET_BEACON
                val action = BeaconEventType.SCAN_ERROR
                // The error timestamp is stored in whole seconds, not milliseconds.
                val startTs = System.currentTimeMillis() / 1000

                LogStore.getInstance().insertBeaconError(type, action, startTs, errorText)
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                super.onBatchScanResults(results)
                DebugLogger.log.logInfo(TAG, "onBatchScanResults results:$results")
                FileLogger.support.writeLog(applicationContext, "onBatchScanResults results:$results")
                results?.let { beaconManager.onBeaconsFound(it) }
            }
        }
    }

    /**
     * Start BB Foreground Service
     *
     * @param intent Intnet of Beacon Bank SDK
     * @param bbNotify Notification of Beacon Bank SDK
     */
    private fun startBbForegroundService(intent: Intent, bbNotify: Notification?) {
        DebugLogger.log.logInfo(TAG, "startBbForegroundService() start notification:$bbNotify")
        val notification: Notification
        val notificationManager: NotificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
        // Create default foreground notification if notification is null
        if (bbNotify == null) {
            // Create notification channel
            val channel = NotificationChannel(
                AppConfig.FG_SERVICE_CHANNEL_ID,
                "ValneRio",
                NotificationManager.IMPORTANCE_LOW
            )
            // The default channel and notification are built only when BbManager supplies none;
            // creating a channel whose ID already exists does not add a second one.
            notificationManager.createNotificationChannel(channel)
            // Getting notification data from intent
            val iconResourceId = intent.getIntExtra("key.bb.notification.res.id", -1)
            // Missing extras fall back to -1 for the icon and 0 for the color, and the checks
            // below skip those setters for the fallback values.
            val iconColorResourceId = intent.getIntExtra(
                "key.bb.notification.res.color", 0)
            val groupKey = intent.getStringExtra("key.bb.notification.group.key")

            val notificationBuilder = NotificationCompat.Builder(
                applicationContext,
                AppConfig.FG_SERVICE_CHANNEL_ID
            )
                .setContentTitle(intent.getStringExtra("key.bb.notification.title"))
                .setContentText(intent.getStringExtra("key.bb.notification.message"))
                .setPriority(NotificationCompat.PRIORITY_MIN)
            // Set group key for notification
            if (groupKey != null && groupKey.isNotEmpty()) {
                notificationBuilder.setGroup(groupKey)
            }
            if (iconResourceId != -1) {
                notificationBuilder.setSmallIcon(iconResourceId)
            }
            if (iconColorResourceId != 0) {
                notificationBuilder.setColor(iconColorResourceId)
            }
            notification = notificationBuilder.build()
        } else {
            notification = bbNotify
        }
        // notify and startForeground use the same ID, 100, so the foreground call takes over the
        // notification just posted instead of adding another.
        notificationManager.notify(100, notification)
        startForeground(100, notification);
        DebugLogger.log.logInfo(TAG, "startBbForegroundService() end")
    }

    /**
     * Start Beacon Scan Timer
     * 
     */
    private fun startBeaconScanTimer() {
        DebugLogger.log.logInfo(TAG, "startBeaconScanTimer")
        // The first tick runs after 1000 ms and later ticks every 1100 ms on the timer's own
        // thread, which is why controlBleScanStatus is synchronized.
        scanTimer.schedule(object : TimerTask() {
            override fun run() {
                controlBleScanStatus()
            }
        }, 1000L, 1100L)
    }

    /**
     * Start BLE Scan
     *
     */
    @SuppressLint("MissingPermission")
    fun startBleScan() {
        DebugLogger.log.logInfo(TAG, "startBleScan() start")
        // On this path the app is notified and neither isRunning nor lastScanStartTime changes, so
        // the next tick tries again and sends the notification again.
        if (PermissionUtil.getLocationPermission(applicationContext) == PermissionState.NOT) {
            DebugLogger.log.logInfo(TAG, "パーミッションエラー (ACCESS_FINE_LOCATION)")
            bbManager.sendNotificationToApp(BbErrorCode.BB_ERROR_PERMISSION_DENIED,
                "Permission denied (ACCESS_FINE_LOCATION)")
            DebugLogger.log.logInfo(TAG, "startScan() end")
            return
        }
        // Do not execute if scanning is not allowed or BLE scan is already started
        if (!bbManager.isMonitoringRunning || isRunning) {
            // This return also leaves the timing state unchanged, so a scan starts on the first
            // tick after monitoring is turned on.
            DebugLogger.log.logInfo(TAG, "startBleScan() skip. (isEnableScan: " +
                    "${bbManager.isMonitoringRunning} isRunning: $isRunning)")
            DebugLogger.log.logInfo(TAG, "startBleScan() end")
            return
        }
        // A scan is requested only when the adapter exists, is enabled and reports STATE_ON;
        // otherwise the request is skipped, but the state below is still updated.
        bluetoothAdapter = beaconManager.getBluetoothAdapter()
        if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled
            && bluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
            try {
                val config = SdkConfigDao.getInstance().getSdkConfig()
                val bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
                // Results go to the PendingIntent from BeaconManager rather than to scanCallback,
                // and a null scanner skips the call.
                bluetoothLeScanner?.startScan(
                    beaconManager.createScanFilters(),
                    beaconManager.createScanSettings(config.bleScanMode),
                    beaconManager.createBleScanPendingIntent()
                )
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        // These lines run even if the adapter was off or startScan threw, so the cycle keeps its
        // timing and the stop comes once scanDuration has passed.
        UserStatusDao.getInstance().updateUserStatus(lastScanStartTime = System.currentTimeMillis())
        isRunning = true
        DebugLogger.log.logInfo(TAG, "startBleScan() end")
    }

    /**
     * Stop BLE Scan
     */
    @SuppressLint("MissingPermission")
    fun stopBleScan() {
        DebugLogger.log.logInfo(TAG, "stopBleScan() start")
        if (isRunning) {
            try {
                // The stop uses a newly built PendingIntent from BeaconManager; when the adapter
                // is off, no stop request is sent.
                bluetoothAdapter = beaconManager.getBluetoothAdapter()
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled
                    && bluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                    val bluetoothLeScanner = bluetoothAdapter!!.bluetoothLeScanner
                    bluetoothLeScanner.stopScan(beaconManager.createBleScanPendingIntent())
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            // Cleared even when stopScan threw or was skipped, so the next start depends only on
            // the timing test.
            isRunning = false
        }
        DebugLogger.log.logInfo(TAG, "stopBleScan() end")
    }

    companion object {
        /**
         * Log tag
         */
        const val TAG = "BleScanService"
    }
}
