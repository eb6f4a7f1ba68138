/*
 * Handles BLE scan deliveries sent by a broadcast for the PROCESS_UPDATES action and passes them
 * to BeaconManager. A delivery that arrives while the manager is not scanning stops the scan and
 * is dropped. An error code in the intent is turned into a readable message and stored through
 * LogStore. Otherwise the scan results go to onBeaconsFound, and three housekeeping steps run.
 * Each step returns early, so at most one of these paths runs per broadcast.
 */
package jp.valnerio.receiver

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.geo.dao.LogStore
import app.beacon.model.BeaconEventType
import app.beacon.model.BeaconTargetType
import app.beacon.scan.BeaconManager
import app.util.DebugLogger
import app.util.FileLogger

class BleScanBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BleScanBroadcastReceiver"
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        DebugLogger.logInfo(TAG,"BleScanBroadcastReceiver onReceive() start")

        // Both parameters are nullable in the signature, so a null one ends the call with only
        // logging.
        if (null == intent || null == context) {
            DebugLogger.logInfo(TAG, "onReceive() any vars is null.")
            DebugLogger.logInfo(TAG, "onReceive() end")
            return
        }

        when (intent.action) {
            "jp.valnerio.receiver.BleScanBroadcastReceiver.action.PROCESS_UPDATES" -> {
                val beaconManager = BeaconManager.getOrCreate(context)
                // A delivery arriving while the manager reports it is not scanning is treated as
                // stale. stopScan is called so that deliveries stop, and nothing is stored.
                if (!beaconManager.isScanning) {
                    //ここでサービスが動いていたら停止する
                    beaconManager.stopScan()
                    return
                }

                // The default -1 marks "no error extra". Any other value means this broadcast
                // reports a failure instead of results.
                val errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1)
                if (errorCode != -1) {
                    // 発生したエラーの内容を表す文字列を生成する
                    DebugLogger.logInfo(TAG, "BLE Scan error : ${errorCode}")
                    val errorMessage: String
                    // Known ScanCallback codes get fixed messages. Any other code is embedded in
                    // the text, so a code of 99 is stored as "想定外のエラーが発生しました(エラーコード：99)".
                    when (errorCode) {
                        ScanCallback.SCAN_FAILED_ALREADY_STARTED ->
                            errorMessage = "既にBLEスキャンを実行中です"
                        ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED ->
                            errorMessage = "BLEスキャンを開始できませんでした"
                        ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED ->
                            errorMessage = "BLEの検索をサポートしていません。"
                        ScanCallback.SCAN_FAILED_INTERNAL_ERROR ->
                            errorMessage = "内部エラーが発生しました"
                        else ->
                            errorMessage = "想定外のエラーが発生しました(エラーコード：" + errorCode + ")"
                    }
                    DebugLogger.logInfo(TAG, "BLE Scan error : $errorMessage")

                    // エラー内容をデータ層への保存処理を行う
                    val logStore: LogStore = LogStore.getInstance()
                    // The error is stored as not tied to a target beacon. Its time is in whole
                    // seconds, so 1700000000999 ms becomes 1700000000.
                    logStore.insertBeaconError(
                        BeaconTargetType.NOT_TARGET_BEACON,
                        BeaconEventType.SCAN_ERROR,
                        System.currentTimeMillis()/1000,
                        errorMessage
                    )

                    // An error delivery returns here and skips the cleanup and conditional checks
                    // below.
                    return
                }

                // A null list ends the call before cleanup. An empty list is logged and still goes
                // on to cleanup.
                val scanResults = intent.getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)
                if(null == scanResults) {
                    DebugLogger.logInfo(TAG,"ScanResult is null.")
                    DebugLogger.logInfo(TAG,"onReceive() end")
                    return
                } else {
                    FileLogger.writeLog(context, "ScanResult: ${scanResults.size}")
                    if(scanResults.size == 0) {
                        DebugLogger.logInfo(TAG,"ScanResult is empty.")
                    } else {
                        beaconManager.onBeaconsFound(scanResults)
                    }
                }
                // These run after every result delivery, empty or not, so cache expiry and
                // conditional content checks happen even when no beacon was seen.
                beaconManager.deleteBeaconCacheIfNeeded()
                beaconManager.deleteWildcardDetectedBeaconInfoIfNeeded()
                beaconManager.checkConditionalContentIfNeeded()
            }
            else -> {
                DebugLogger.logInfo(TAG,"onReceive() other action.")
            }
        }//end when
        DebugLogger.logInfo(TAG,"onReceive() end")
    }
}
