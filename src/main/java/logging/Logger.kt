package logging

import android.util.Log

/** The player's log (HlsCache's catches): writes to logcat. */
object Logger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
