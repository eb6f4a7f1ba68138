/*
 * Started service that publishes a LiveTimerEvent on RxBus at once and then every liveTTL
 * milliseconds from a Timer thread. onStartCommand reads the period from the intent, and
 * startTimer cancels any earlier Timer first, so repeated starts restart the timer rather than
 * stacking timers. onDestroy cancels it.
 */
package jp.solvolor.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import jp.solvolor.player.model.event.LiveTimerEvent;
import jp.solvolor.singleton.RxBus;

public class LiveTimerService extends Service {

    public static final String LIVE_TTL = "ARG_LIVE_TTL";
    private Timer liveTimer;
    private TimerTask liveTimerTask;
    private long liveTTL = 5 * 60 * 1000; // 初期値 5分

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // A missing extra falls back to five minutes (300000 ms).
            liveTTL = intent.getLongExtra(LIVE_TTL, 5 * 60 * 1000);
        }
        startTimer();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimerTask();
    }

    /**
     * LiveTimerEvent を発行するタイマータスクを生成
     */
    public void initializeTimerTask() {
        liveTimerTask = new TimerTask() {
            @Override
            public void run() {
                RxBus.publish(new LiveTimerEvent());
            }
        };
    }

    public void startTimer() {
        stopTimerTask();
        liveTimer = new Timer();
        initializeTimerTask();
        // Timer.schedule rejects a period of zero or less, so such values revert to five minutes.
        if (liveTTL <= 0) {
            liveTTL = 5 * 60 * 1000;
        }
        // A delay of 0 fires the first event immediately.
        liveTimer.schedule(liveTimerTask, 0, liveTTL);
    }

    public void stopTimerTask() {
        if (liveTimer != null) {
            liveTimer.cancel();
            liveTimer = null;
        }
    }
}
