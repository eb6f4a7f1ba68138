/*
 * Receives batched location results from a broadcast and forwards the newest fix to
 * LocationTracker. When tracking has been turned off, it calls stopTracking and drops the result
 * instead. Any other action is only logged.
 */
package jp.valnerio.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.geo.LocationTracker
import app.util.DebugLogger
import com.google.android.gms.location.LocationResult

class LocationUpdatesBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "LUBroadcastReceiver"
    }

    /*
    - BroadcastPendingIntentからの位置情報更新結果を受け取る
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        DebugLogger.logInfo(TAG,"onReceive() start")

        if (null == intent || null == context) {
            DebugLogger.logInfo(TAG, "onReceive() any vars is null.")
            DebugLogger.logInfo(TAG, "onReceive() end")
            return
        }

        when (intent.action) {
            // The action constant comes from LocationTracker, so it must be the same one the
            // update request used.
            LocationTracker.ACTION_PROCESS_UPDATES -> {
                DebugLogger.logInfo(TAG,"onReceive() update location.")
                val locationTracker = LocationTracker.getInstance(context)
                // Results delivered after tracking stopped are discarded, and stopTracking is
                // called so that deliveries end.
                if (!locationTracker.isTracking) {
                    //ここでサービスが動いていたら停止する
                    locationTracker.stopTracking()
                    return
                }
                // extractResult gives null when the intent carries no LocationResult. In that case
                // nothing is updated.
                val result = LocationResult.extractResult(intent)
                if (result != null && result.lastLocation != null) {
                    val location = result.lastLocation
                    // Only lastLocation, the most recent fix in the batch, is forwarded. Earlier
                    // fixes in the same result are ignored.
                    locationTracker.updateLocation(location!!)
                }
            }
            else -> {
                DebugLogger.logInfo(TAG, "onReceive() other action.")
            }
        }//end when
        DebugLogger.logInfo(TAG, "onReceive() end")
    }
}
