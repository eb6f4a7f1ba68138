// Stand-in for an internal of the KARTE SDK (not served): its log helper, on android.util.Log.
package logger

import android.util.Log

object KarteLogger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
