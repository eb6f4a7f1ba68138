package jp.solvolor.player.ontimer

import android.app.AlarmManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import jp.solvolor.player.MainActivity

/**
 * Runs a fired on-timer: opens the app on the timer's station (MainActivity's station intent, which
 * Dart plays) and sets the timers' next alarms, so a weekly timer fires again.
 */
class OnTimerService : Service() {

    companion object {
        fun start(context: Context, intent: Intent) {
            context.startService(Intent(context, OnTimerService::class.java).putExtras(intent))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val stationId = intent?.getStringExtra(OnTimerScheduler.EXTRA_STATION_ID)
        if (stationId != null) {
            startActivity(MainActivity.createStationIntent(this, stationId))
        }
        val preferences = getSharedPreferences(OnTimerPlugin.PREFERENCES, Context.MODE_PRIVATE)
        val json = preferences.getString(OnTimerPlugin.KEY_ON_TIMERS, null)
        if (!json.isNullOrEmpty()) {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            OnTimerScheduler.setNextAlarms(context = this, alarmManager = alarmManager, timers = OnTimer.onTimersFromJson(json))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
