/*
 * Follows the system Bluetooth on/off broadcast so that BeaconManager's scan matches the radio
 * state. When Bluetooth turns on, scanning restarts from the saved settings. When it turns off,
 * scanning stops. Intermediate states and any other action are only logged.
 */
package jp.valnerio.receiver

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.beacon.scan.BeaconManager
import app.util.DebugLogger

class BluetoothBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BluetoothBroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        DebugLogger.logInfo(TAG,"onReceive() start")

        if (null == intent || null == context) {
            DebugLogger.logInfo(TAG, "onReceive() any vars is null.")
            DebugLogger.logInfo(TAG, "onReceive() end")
            return
        }

        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                DebugLogger.logInfo(TAG,"onReceive() ACTION_STATE_CHANGED")
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val state = bluetoothAdapter.state
                val isEnabled = bluetoothAdapter.isEnabled
                // Decisions are based on the state carried in the intent. The adapter's current
                // state is read only for the log line.
                val newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                val previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1)
                DebugLogger.logInfo(TAG,"state:" + state + "  isEnabled:" + isEnabled + "  exstate:" + newState + "  exprev:" + previousState)

                // Only STATE_ON and STATE_OFF lead to action. The TURNING_ON and TURNING_OFF
                // transitions fall through this when with no effect.
                when(newState) {
                    BluetoothAdapter.STATE_ON -> {
                        val beaconManager = BeaconManager.getOrCreate(context)
                        // Restarting from the saved settings means a scan stopped by a radio-off
                        // event comes back with its earlier configuration.
                        beaconManager?.startScanWithSavedSettings()
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        val beaconManager = BeaconManager.getOrCreate(context)
                        beaconManager?.stopScan()
                    }
                }
            }
            else -> {
                DebugLogger.logInfo(TAG,"onReceive() other action.")
            }
        }//end when
        DebugLogger.logInfo(TAG,"onReceive() end")
    }
}
