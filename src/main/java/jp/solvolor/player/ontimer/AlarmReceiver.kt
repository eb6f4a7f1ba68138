/*
 * Handles two broadcasts. An on-timer alarm takes a partial wake lock for 100 seconds and passes
 * the same intent to OnTimerService. Boot completion queues a RescheduleAlarmWorker as unique
 * work. The wake lock is kept in a field so that any lock this instance still holds is released
 * before a new one is taken.
 */
package jp.solvolor.player.ontimer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * オンタイマーのアラーム受信と、端末起動時の RescheduleAlarmWorker 登録を行う BroadcastReceiver。
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context no service or work can be started, so the broadcast is dropped.
        context ?: return
        when (intent?.action) {
            OnTimerScheduler.ACTION_ON_TIMER -> {
                // The lock is taken before the service is started so the CPU stays awake while it
                // starts up.
                acquireWakeLock(context)
                OnTimerService.start(context, intent)
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                // With a fixed work name and REPLACE, a repeated boot broadcast leaves only one
                // reschedule request queued.
                WorkManager.getInstance(context).enqueueUniqueWork(
                    "reschedule_alarms",
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(RescheduleAlarmWorker::class.java).build()
                )
            }
        }
    }

    /**
     * WAKE_LOCK をパーミッションに追加する必要あり。
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * 100 秒間 WakeLock を保持する。
     */
    @Suppress("DEPRECATION")
    private fun acquireWakeLock(context: Context) {
        // Dropping a lock this instance still holds keeps two locks from stacking.
        releaseWakeLock()

        wakeLock = (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)
            ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Solvolor::Alarm")
            ?.apply {
                // The timeout lets the lock release itself after 100,000 ms even if release is
                // never called.
                acquire(100 * 1000L)
            }
    }

    private fun releaseWakeLock() {
        val wl = wakeLock
        // Releasing a lock that is no longer held, for example after its timeout, throws, so
        // isHeld is checked first.
        if (wl != null && wl.isHeld)
            wl.release()
        wakeLock = null
    }
}
