/*
 * Work runs once per start request: onStartCommand reads the stored timer JSON, decodes it and
 * passes the list to OnTimerScheduler, then stops the service.
 */
package jp.solvolor.player.ontimer

import android.app.AlarmManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

// 保存済みのタイマー予約を AlarmManager に登録し直して、すぐに終了するサービス
class RescheduleAlarmService : Service() {
    /**
     * Lazy, so getSystemService runs only after the service has its context, not during
     * construction.
     */
    private val alarmManager: AlarmManager by lazy {
        getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    private fun rescheduleAlarms() {
        val preferences = getSharedPreferences(OnTimerPlugin.PREFERENCES, Context.MODE_PRIVATE)
        val serializedOnTimers = preferences.getString(OnTimerPlugin.KEY_ON_TIMERS, null)

        // A missing or empty stored string becomes an empty list, which is still passed to the
        // scheduler.
        val onTimers = if (serializedOnTimers.isNullOrEmpty()) {
            listOf()
        } else {
            OnTimer.onTimersFromJson(serializedOnTimers)
        }

        OnTimerScheduler.setNextAlarms(context = this, alarmManager = alarmManager, timers = onTimers)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        rescheduleAlarms()
        // All work above finishes synchronously, so the service can stop at once.
        stopSelf()

        // The system will not restart the service after killing it unless another start request is
        // pending.
        return START_NOT_STICKY
    }
}
