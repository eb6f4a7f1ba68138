package common

import android.app.Service
import android.content.Context
import android.util.Log
import com.rentedor.audioservice.AudioService
import com.rentedor.audioservice.AudioServicePlugin

/**
 * Stops the audio service's foreground state, alone or together with the shared FlutterEngine.
 */
object AudioServiceController {
    private const val TAG = "AudioServiceController"

    /** [stopForegroundMode] is one of Service.STOP_FOREGROUND_REMOVE / STOP_FOREGROUND_DETACH; the engine is kept. */
    fun stopForegroundServiceOnly(reason: String, stopForegroundMode: Int) {
        Log.d(TAG, "stopForegroundServiceOnly: $reason")
        AudioService.instance?.stopForeground(stopForegroundMode)
    }

    fun stopForegroundServiceAndDisposeFlutterEngine(context: Context, reason: String) {
        Log.d(TAG, "stopForegroundServiceAndDisposeFlutterEngine: $reason")
        AudioService.instance?.let {
            it.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            it.stopSelf()
        }
        AudioServicePlugin.disposeFlutterEngine()
    }
}
