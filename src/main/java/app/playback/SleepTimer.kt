/*
 * Pauses playback after a set number of minutes, but only if it is still playing when the delay
 * ends. Each new schedule replaces the previous timer, and the check is posted to the handler's
 * thread.
 */
package app.playback

import android.os.Handler
import java.util.Timer
import java.util.TimerTask

class SleepTimer(
    private val handler: Handler,
    private val isPlayingProvider: () -> Boolean,
    private val pauseAction: () -> Unit
) {

    private var timer: Timer? = null

    fun scheduleAutoPause(minutes: Long) {
        // A negative value only cancels, while zero schedules an immediate check.
        if (minutes < 0L) {
            cancelTimer()
            return
        }
        cancelTimer()
        // For example, 15 minutes gives a delay of 900,000 ms.
        timer = Timer().also { newTimer ->
            newTimer.schedule(object : TimerTask() {
                override fun run() {
                    handler.post {
                        if (isPlayingProvider()) {
                            pauseAction()
                        }
                    }
                }
            }, minutes * 60_000L)
        }
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }
}
