/*
 * Receives geofence transitions from a broadcast and forwards each triggering geofence's request
 * id to GeofenceManager. If the manager is no longer scanning, the event is discarded and stopScan
 * is called. Enter transitions go to onEnter and exit transitions go to onExit, one call per
 * triggering geofence. Any other transition type is ignored.
 */
package jp.valnerio.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import geofence.GeofenceManager
import app.util.DebugLogger

class GeofencingBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "GeofencingBroadcastReceiver"
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        DebugLogger.logInfo(TAG,"onReceive() start")

        if (null == intent || null == context) {
            DebugLogger.logInfo(TAG, "onReceive() any vars is null.")
            DebugLogger.logInfo(TAG, "onReceive() end")
            return
        }

        when (intent.action) {
            "jp.valnerio.receiver.GeofencingBroadcastReceiver.action.PROCESS_UPDATES" -> {
                DebugLogger.logInfo(TAG,"onReceive() update geofence status")
                // GeofencingEvent.fromIntent may return null, which is why every later access uses
                // a safe call.
                val geofencingEvent = GeofencingEvent.fromIntent(intent)
                val geofenceManager = GeofenceManager.getInstance(context)
                // Events arriving after scanning has been turned off are dropped, and stopScan is
                // called so that no more arrive.
                if (!geofenceManager.isScanning) {
                    geofenceManager.stopScan()
                    return
                }
                // A null event and an event without triggering geofences both end here without
                // logging "onReceive() end".
                if(geofencingEvent?.triggeringGeofences == null) {
                    return
                }
                geofencingEvent?.triggeringGeofences?.forEach {
                    // The transition belongs to the whole event, so every geofence in the list
                    // gets the same call. A dwell transition matches neither branch.
                    when (geofencingEvent?.geofenceTransition) {
                        Geofence.GEOFENCE_TRANSITION_ENTER -> {
                            DebugLogger.logInfo(TAG,"Geofence Enter: ${it.requestId}")
                            geofenceManager.onEnter(it.requestId)
                        }
                        Geofence.GEOFENCE_TRANSITION_EXIT -> {
                            DebugLogger.logInfo(TAG,"Geofence Exit: ${it.requestId}")
                            geofenceManager.onExit(it.requestId)
                        }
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
