/*
 * Background work that rebuilds alarms from saved timer settings. It reads the JSON list of timers
 * kept in the plugin's private preferences, parses it into timers, and passes them with the alarm
 * service to the scheduler, which sets the next alarms.
 */
package jp.solvolor.player.ontimer

import android.app.AlarmManager
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

class RescheduleAlarmWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): ListenableWorker.Result {
        return try {
            val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val preferences = applicationContext.getSharedPreferences(OnTimerPlugin.PREFERENCES, Context.MODE_PRIVATE)
            val onTimersJson = preferences.getString(OnTimerPlugin.KEY_ON_TIMERS, null)

            // A missing or empty entry yields an empty list, so the scheduler still runs, with no
            // timers.
            val onTimers = if (onTimersJson.isNullOrEmpty()) {
                emptyList()
            } else {
                OnTimer.onTimersFromJson(onTimersJson)
            }
            OnTimerScheduler.setNextAlarms(context = applicationContext, alarmManager = alarmManager, timers = onTimers)

            ListenableWorker.Result.success()
        } catch (e: Exception) {
            ListenableWorker.Result.failure()
        }

    }
}
