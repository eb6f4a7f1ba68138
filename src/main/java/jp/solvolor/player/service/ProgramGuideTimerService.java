/*
 * Runs a started service that publishes a ProgramGuideTimerEvent on RxBus right away and then
 * repeats it every programGuideTTL milliseconds. Each start command may replace the interval from
 * an intent extra, then restarts the timer. onDestroy cancels the timer so it stops firing.
 */
package jp.solvolor.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.ProgramGuideTimerEvent;

/**
 * 番組表用タイマーサービスクラス
 */
public class ProgramGuideTimerService extends Service {

    private Timer programGuideTimer;
    private TimerTask programGuideTask;
    /**
     * Default period of 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private long programGuideTTL = 30 * 60 * 1000;
    public static final String PROGRAM_GUIDE_TTL = "ARG_PROGRAM_GUIDE_TTL";

    public ProgramGuideTimerService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (null != intent) {
            // If the extra is missing, the period falls back to 30 minutes. A null intent, as
            // after a sticky restart, keeps the current value.
            programGuideTTL = intent.getLongExtra(PROGRAM_GUIDE_TTL, (30 * 60 * 1000));
        }

        startTimer();

        // START_STICKY asks the system to restart the service after it is killed. The restart may
        // deliver a null intent, which the check above handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopTimerTask();
    }

    /**
     * タイマーのタスクを初期化する
     * programGuideTTL おきに ProgramGuideTimerEvent を発行する
     */
    public void initializeTimerTask() {
        this.programGuideTask = new TimerTask() {
            public void run() {
                RxBus.publish(new ProgramGuideTimerEvent());
            }
        };
    }

    /**
     * タイマーを開始する
     * 既存のタイマーを停止してから、スケジュールを開始する
     */
    public void startTimer() {
        // Cancels any earlier timer first, so repeated start commands never leave two timers
        // publishing events.
        stopTimerTask();
        this.programGuideTimer = new Timer();
        initializeTimerTask();
        // A delay of 0 fires the first event immediately. Timer.schedule throws
        // IllegalArgumentException if the period is zero or negative, so the TTL extra must be
        // positive.
        programGuideTimer.schedule(programGuideTask, 0, programGuideTTL);
    }

    /**
     * タイマータスクを停止する
     * タイマーをキャンセルして、 programGuideTimer を null にする
     */
    public void stopTimerTask() {
        if (null != this.programGuideTimer) {
            // A cancelled Timer cannot take new tasks, which is why startTimer always creates a
            // fresh one.
            this.programGuideTimer.cancel();
            this.programGuideTimer = null;
        }
    }
}
