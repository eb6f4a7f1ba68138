package jp.solvolor.player.ontimer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

/**
 * Sets one alarm per on-timer, at its next on-air time; the alarm reaches AlarmReceiver with
 * ON_TIMER_ACTION and the timer's station. Alarms of disabled timers are cancelled.
 */
object OnTimerScheduler {
    const val ACTION_ON_TIMER = "jp.solvolor.player.ON_TIMER_ACTION"
    const val EXTRA_STATION_ID = "stationId"
    const val EXTRA_ON_TIMER_ID = "onTimerId"

    fun setNextAlarms(context: Context, alarmManager: AlarmManager, timers: List<OnTimer>) {
        val now = Calendar.getInstance()
        timers.forEach { timer ->
            val pendingIntent = pendingIntent(context, timer)
            alarmManager.cancel(pendingIntent)
            if (!timer.enabled) return@forEach
            val next = timer.next(now.clone() as Calendar) ?: return@forEach
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.timeInMillis, pendingIntent)
        }
    }

    private fun pendingIntent(context: Context, timer: OnTimer): PendingIntent {
        // Sent within the app's package, where AlarmReceiver takes ON_TIMER_ACTION.
        val intent = Intent(ACTION_ON_TIMER).apply {
            setPackage(context.packageName)
            putExtra(EXTRA_STATION_ID, timer.stationId)
            putExtra(EXTRA_ON_TIMER_ID, timer.id)
        }
        return PendingIntent.getBroadcast(
            context, timer.id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
