/*
 * Runs when the alarm broadcast scheduled by AlarmService arrives. It takes a wake lock and then
 * starts the timer and alarm services.
 */
package jp.solvolor.player.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import jp.solvolor.player.common.SolvolorMeta1;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keep the CPU awake while the services start.
        PowerManager power_manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wake_lock = power_manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SolvolorAlarm");
        // The lock is never released here; it lapses by itself after 10 * 1000 = 10,000 ms.
        wake_lock.acquire(10 * 1000L);

        SolvolorMeta1.startOnTimerService(context);
        SolvolorMeta1.startAlarmService(context);
    }
}
