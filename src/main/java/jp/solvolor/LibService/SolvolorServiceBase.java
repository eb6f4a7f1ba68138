/*
 * Runs the playback service. onCreate builds the stream engine, the status sender, the beacon
 * senders, the program tracker and the time-free limiter, all around one main-thread Handler and
 * the app_meta that must be set beforehand. Start intents reach handleCommand, which turns the
 * play_start, play_stop and set_stopper actions into startPlay, stopPlay or an engine stopper. The
 * engine reports back through stream_listener: it holds wake and Wi-Fi locks while playing, keeps
 * the foreground notification current, posts throttled toasts and works out time-shift listening
 * deadlines from the limiter database. Stops release the locks, update the notification and
 * status, and for AppExit stop the service three seconds later; check_exit tears everything down.
 */
package jp.solvolor.LibService;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.SessionState;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibUtil.DebugUncaughtExceptionHandler;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.UIUtil;

/**
 * Subclasses supply makeNotification and may override the empty hooks whose names end in two
 * underscores. They must assign app_meta before onCreate runs, because every component constructor
 * there receives it.
 */
public abstract class SolvolorServiceBase extends MediaBrowserServiceCompat {
    public static final LogCategory log = new LogCategory("RkSrv");
    static final boolean debug = true;

    //// Service
    public Context context = this;
    /**
     * Full teardown, in this order: stop the engine with Service_Exit, then the senders, the
     * tracker and any CM controller created so far, then unregister the screen receiver, drop
     * foreground state and dispose of the limiter database. After that, pending toasts are drained
     * at once rather than posted, the locks are released and the service stops. An
     * IllegalArgumentException from stopSelf is swallowed.
     */
    public void check_exit() {
        log.d("check_exit(): will_exit detected.");
        stream_engine.stop(PlayStopReason.Service_Exit);
        tet_beacon_sender.stop();
        audience_one_sender.stop();
        program_tracker.stop();
        if( cmTrackingController != null ) cmTrackingController.stop();
        screen_receiver_unregist();
        stopForeground(true);
        timefree_limiter.dispose();
        handler.removeCallbacks(toast_runnable);
        toast_runnable.run(); // process all toast.
        this.wakelock_release_runnable.run();
        try {
            stopSelf();
        } catch (IllegalArgumentException ignore) {
        }
    }
    @Override
    public void onCreate() {
        log.d("onCreate");
        super.onCreate();
        // A static weak reference lets the static sendIntent hand intents straight to this running
        // instance, without keeping the instance alive after it is destroyed.
        refService = new WeakReference<Service>(this);

        // 未捕捉の例外のスタックトレースを error.txt に書き出す
        DebugUncaughtExceptionHandler.set(
                getApplicationContext(),
                new DebugUncaughtExceptionHandler.Callback() {
                    // Overwrites ERROR_FILE in app-private storage with the full stack trace
                    // encoded as UTF-8. Any failure while opening or writing is ignored, and the
                    // method returns false in every case.
                    @Override public boolean onError(@NonNull Context context, Throwable e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String msg = sw.toString();
                        try {
                            final FileOutputStream f = context.openFileOutput(ERROR_FILE, Context.MODE_PRIVATE);
                            try {
                                f.write(TextUtil.encodeUTF8(msg));
                            } finally {
                                f.close();
                            }
                        } catch (Throwable ignore) {
                        }
                        return false;
                    }
                });
        // Created on the thread that runs onCreate, the main thread. Everything posted to it
        // therefore runs on the thread that isUIThread tests for.
        handler = new Handler();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        connection_manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        timefree_limiter = new TimeFreeLimiterDB(getApplicationContext());
        // Every component shares the same handler and app_meta. program_tracker must be
        // constructed before audience_one_sender, because that sender takes the tracker as an
        // argument.
        play_status = new PlayStatusSender(SolvolorServiceBase.this, handler, app_meta);
        stream_engine =new StreamEngine(SolvolorServiceBase.this, handler, app_meta, stream_listener);
        tet_beacon_sender = new TETBeaconSender(SolvolorServiceBase.this, handler, app_meta, callback_tet_sender);
        program_tracker = new ProgramTracker(SolvolorServiceBase.this, handler, app_meta, callback_program_tracker);
        audience_one_sender = new AudienceOneSender(
                SolvolorServiceBase.this,
                handler,
                app_meta,
                program_tracker,
                callback_aos_sender);
        creator = new PlaylistCreator(app_meta, context);
        // The AudienceOne sender starts as soon as the service exists. The TET sender, by
        // contrast, is only notified when playback starts or stops.
        screen_receiver_regist();
        audience_one_sender.start();
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        // Creates a partial wake lock with ON_AFTER_RELEASE. Because it is not reference counted,
        // a single release undoes any number of acquires.
        wake_lock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE,
                "jp.solvolor.player");
        wake_lock.setReferenceCounted(false);
        final WifiManager wifi_manager =
                (WifiManager)getApplicationContext().
                        getSystemService(WIFI_SERVICE);
        // Creates a full-mode Wi-Fi lock, also not reference counted, so that
        // wakelock_release_runnable can drop it with one release.
        wifi_lock =
                wifi_manager.createWifiLock(
                        WifiManager.WIFI_MODE_FULL,
                        "solvolor");
        wifi_lock.setReferenceCounted(false);
    }
    @Override
    public void onDestroy() {
        // bAlive is cleared before teardown so that runnables posted earlier (the stop
        // notification, and stopSelf after AppExit) return without acting. isStartServiceFinished
        // is reset so that the next sendIntent starts a fresh service instead of calling this
        // instance.
        log.i("(onDestroy");

        refService = null;
        bAlive.set(false);
        isStartServiceFinished = false;
        check_exit();
        wakelock_release_runnable.run();

        log.i(")onDestroy");
        super.onDestroy();
    }

    ////Service 起動終了処理
    @Override
    public void onTaskRemoved(Intent intent) {
        // Cancels the notification id that showNotification passes to startForeground, then stops
        // the service.
        super.onTaskRemoved(intent);
        NotificationManagerCompat.from(this)
                .cancel(app_meta.getResID(21));
        //Service停止
        stopSelf();
    }
    /**
     * Legacy start path, routed to the same handler with flags 0. The START_STICKY result is
     * discarded here.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent, 0, startId);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return handleCommand(intent, flags, startId);
    }
    /**
     * Remembered so that an AppExit stop can call stopSelf with the latest start id. sendIntent
     * passes 0 when it delivers an intent directly to a live instance.
     */
    int last_startId;
    /**
     * Always returns START_STICKY, so the system may restart the service with a null intent; that
     * case is only logged. Exceptions from any action are printed and swallowed, so one bad intent
     * never stops the service.
     */
    private int handleCommand(Intent intent, int flags, int startId) {
        last_startId= startId;
        if( intent == null ) {
            log.d("onStartCommand: null intent with flag=0x%x,startId=%d," ,flags,startId);
        } else {
            String s = intent.getAction();
            log.d("onStartCommand action=%s,flag=0x%x,startId=%d,", s,flags, startId);
            try {
                // play_start clears any stored stop time, then decodes the spec. A spec that is
                // missing or has no auth_result is rejected. If the spec carries
                // dummy_stop_reason, the result is a stop rather than a start, with the spec's
                // seek_time used as stop_at and the spec itself becoming last_spec.
                if ("play_start".equals(s)) {
                    stop_at = 0;
                    SolvolorPlaySpec spec = SolvolorPlaySpec.decodeBundle(
                            intent.getBundleExtra("play_spec"));
                    if (spec != null && spec.auth_result != null) {
                        PlayStopReason r = spec.dummy_stop_reason ;
                        if( r != null ) {
                            stopPlay(r,spec.seek_time,spec);
                        } else {
                            startPlay(spec);
                        }
                    } else {
                        log.e("cannot decode PlaySpec!");
                    }
                } else if ("play_stop".equals(s)) {
                    // A missing stop_at defaults to 0. stopPlay replaces a null or NoError reason
                    // with UserControl.
                    stopPlay(PlayStopReason.parse(
                            intent.getStringExtra("stop_reason")),
                            intent.getLongExtra("stop_at",0),
                            null);
                } else if ("set_stopper".equals(s)) {
                    // The new stop time is applied only while playing. When idle it is discarded,
                    // not kept for later.
                    long stop_at_new = intent.getLongExtra("stop_at",0);
                    if( stream_engine.isPlaying() ) {
                        stream_engine.setStopper(stop_at_new);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    ////Wake Lock
    public Runnable wakelock_runnable = new Runnable() {
        @Override
        public void run() {
            if( ! wake_lock.isHeld() ) {
                wake_lock.acquire();
                log.d("wake_lock.acquire result=%s", wake_lock.isHeld());
            }
            if( ! wifi_lock.isHeld() ) {
                wifi_lock.acquire();
                log.d("wifi_lock.acquire result=%s", wifi_lock.isHeld());
            }
        }
    };
    /**
     * Removes any queued acquire first. Without this, a wakelock_runnable posted just before a
     * stop could take the locks again after they were released.
     */
    protected Runnable wakelock_release_runnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(wakelock_runnable);
            if( wake_lock.isHeld() ) wake_lock.release();
            if( wifi_lock.isHeld() ) wifi_lock.release();
        }
    };
    //// Toast
    static class ToastItem {
        boolean bLong;
        String text;
        public ToastItem(boolean bLong, String text) {
            this.bLong = bLong;
            this.text = text;
        }
    }

    /**
     * Concurrent queue because showToast may be called off the main thread while toast_runnable
     * drains it on the main thread.
     */
    ConcurrentLinkedQueue<ToastItem> toast_queue = new ConcurrentLinkedQueue<ToastItem>();
    Toast prev_toast = null;
    /**
     * Each run drains the whole queue, so a later posted run may find it empty. Null or empty
     * texts are skipped. Every shown toast cancels the previous one, so when several are queued,
     * only the last stays on screen.
     */
    Runnable toast_runnable = new Runnable() {
        @Override
        public void run() {
            for(;;) {
                ToastItem item = toast_queue.poll();
                if( item == null )
                    break;
                try {
                    if( item.text != null && item.text.length() > 0 ) {
                        if( prev_toast != null ) {
                            try {
                                prev_toast.cancel();
                            } catch (Throwable ignore) {
                            }
                            prev_toast = null;
                        }
                        prev_toast = UIUtil.showIconToast(
                                context, item.text, item.bLong,
                                app_meta.getResID(20), 25);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Every call enqueues first and then posts one drain. The queue keeps items in order even when
     * the posts coalesce.
     */
    protected void showToast(boolean bLong, String text) {
        // Toast 表示を開始するときに前の Toast を消す。さもないとスタックする。
        try {
            toast_queue.add( new ToastItem(bLong, text));
        } catch (Throwable ignore) {
        }
        handler.post(toast_runnable);
    }

    public final AtomicLong last_stream_time = new AtomicLong(0);

    /**
     * The engine's callback hub. The two fields below are only touched on the main thread, where
     * showMinorError uses them to throttle repeated error toasts.
     */
    StreamEngine.Callback stream_listener = new StreamEngine.Callback() {
        long last_minor_error = 0;
        String last_error_string;
        @Override
        public void onControllerStart(final @NonNull SolvolorPlaySpec spec) {
            log.d("onControllerStart %s ", spec.station.id);
            handler.post(wakelock_runnable);
            play_status.sendPlayStart(spec); // まず再生開始を通知し
            showNotification(NOTIFICATION_PLAY_START,spec, PlayStopReason.NoError);
            onControllerStart__(spec);
        }
        @Override
        public void onIdle() {
            handler.post(wakelock_runnable);
        }
        @Override
        public boolean loadStreamList(final PlaylistCreator.Env env) {
            return creator.loadStreamList(env);
        }
        @Override
        public boolean createPlayList(final PlaylistCreator.Env env) {
            return creator.createPlaylist(env);
        }
        @Override
        public void onAfterCreatePlayList() {
            onAfterCreatePlayList__();
        }
        @Override  public void resetDelay(final SolvolorPlaySpec spec) {
            play_status.resetDelay(spec);
        }
        @Override public ProgramTracker getProgramTracker() {
            return program_tracker;
        }
        // Returns 0 when no limit applies: the spec is not time-shift, it has no available time,
        // or flag bit 2 is set (logged as FLAG_NO_LIMIT). Returns -1 when the database has no
        // entry for the program. Otherwise it returns the earlier of now plus the stored remaining
        // time and listen_start plus available_time, the latter capped at eight days from the
        // program's day. Example: listen_start T, available 24h, remaining 3h, now T+1h gives
        // T+4h.
        @Override
        public long getTimeFreeLimitEnd(final SolvolorPlaySpec spec) {
            if (!spec.isTimeShift()) {
                log.d("getTimeFreeLimitEnd: not timeshift.");
                return 0;
            }
            if (spec.available_time <= 0) {
                log.d("getTimeFreeLimitEnd: remaining_time<=0L");
                return 0;
            }
            if ((spec.flags & 2) != 0) {
                log.d("getTimeFreeLimitEnd: FLAG_NO_LIMIT");
                return 0;
            }
            log.d("getTimeFreeLimitEnd %s %s %s %s %s",
                    SolvolorTime.formatTSTimeSpec(spec.program_start),
                    SolvolorTime.formatTSTimeSpec(spec.program_end),
                    spec.station.id,
                    spec.remaining_time,
                    spec.available_time);
            TimeFreeLimiterDB.Entry entry = timefree_limiter.getEntry(
                    spec.station.id,
                    spec.program_start,
                    spec.program_end);
            if (entry == null) {
                log.d("getTimeFreeLimitEnd: missing entry.");
                return -1;
            }
            last_update_time = System.currentTimeMillis();
            // 番組日からの上限で切り詰める
            Long avail = getTimefreeLimiterAvailable(
                    entry.listen_start + spec.available_time,
                    entry.program_start);
            long end_date = last_update_time + entry.remaining_time;
            if (end_date < avail) {
                return end_date;
            }
            return avail;
        }

        // The cap is floorDate(program_start) plus 691199000 ms, which is 8 × 86400000 − 1000,
        // eight days less one second. A date at or past the cap returns the cap. The boxed Long
        // result is unboxed when the caller compares it.
        private Long getTimefreeLimiterAvailable(
                long date,
                long program_start)
        {
            // 番組の日付の開始から 8日 - 1秒 を上限とする
            long limit = SolvolorTime.floorDate(program_start) + 691199000L;
            if (date >= limit) {
                return limit;
            }
            return date;
        }

        @Override
        public long setTimeFreeLimitListenStart(final SolvolorPlaySpec spec) {
            if (!spec.isTimeShift()) {
                log.d("setTimeFreeLimitListenStart: not timeshift.");
                return 0;
            }
            if (spec.available_time <= 0L) {
                log.d("setTimeFreeLimitListenStart: remaining_time<=0L");
                return 0;
            }
            if ((spec.flags & 2) != 0) {
                log.d("setTimeFreeLimitListenStart: FLAG_NO_LIMIT");
                return 0;
            }
            log.d("setTimeFreeLimitListenStart:  %s %s %s %s %s",
                    SolvolorTime.formatTSTimeSpec(spec.program_start),
                    SolvolorTime.formatTSTimeSpec(spec.program_end),
                    spec.station.id,
                    spec.remaining_time,
                    spec.available_time);
            TimeFreeLimiterDB.Entry entry = timefree_limiter.getEntry(
                    spec.station.id,
                    spec.program_start,
                    spec.program_end);
            if (entry != null) {
                log.d("setTimeFreeLimitListenStart: entry already exists.");
            } else {
                entry = new TimeFreeLimiterDB.Entry();
                entry.program_start = spec.program_start;
                entry.program_end = spec.program_end;
                entry.listen_start = System.currentTimeMillis();
                entry.remaining_time = spec.remaining_time;
                entry.seek_position = spec.seek_time;
                timefree_limiter.save(
                        spec.station.id,
                        spec.program_start,
                        spec.program_end,
                        entry.listen_start,
                        entry.remaining_time,
                        entry.seek_position);
                log.d("setTimeFreeLimitListenStart: entry created.");
            }
            last_update_time = System.currentTimeMillis();
            timefree_limiter.updateBookmarkInfo(
                    spec.station.id,
                    spec.program_start,
                    spec.program_end,
                    entry.seek_position,
                    last_update_time
            );
            long avail = entry.listen_start + spec.available_time;
            long end_date = last_update_time + entry.remaining_time;
            if (end_date < avail) {
                return end_date;
            }
            return avail;
        }

        @Override
        public long updateTimeFreeLimitEnd(long date, final SolvolorPlaySpec spec) {
            if (last_update_time == 0) last_update_time = date;
            long delta = date - last_update_time;
            long avail = date + spec.available_time;
            long rem = spec.remaining_time - delta;
            TimeFreeLimiterDB.Entry entry = timefree_limiter.getEntry(
                    spec.station.id,
                    spec.program_start,
                    spec.program_end);
            if( entry != null ) {
                // 同一番組の時
                avail = entry.listen_start + spec.available_time;
                rem = (int) entry.remaining_time - delta;
            }
            timefree_limiter.updateRemainingTime(
                    spec.station.id,
                    spec.program_start,
                    spec.program_end,
                    rem);
            long seek_position = 0;
            TimeFreeLimiterDB.Entry bookmark_entry = timefree_limiter.getBookmarkEntry(
                    spec.station.id,
                    spec.program_start,
                    spec.program_end);
            // The bookmark advances by the time elapsed since its last recorded listening end.
            // Example: seek 600000 ms saved at 10:00:00 and an update at 10:00:30 gives 630000 ms.
            // A bookmark that is missing or zero falls back to the spec's seek_time.
            if( bookmark_entry != null && bookmark_entry.seek_position != 0 ) {
                // 同一番組の時
                seek_position = bookmark_entry.seek_position + (date - bookmark_entry.last_listening_end_date);
            }else{
                // 別番組の時、初期値としてspecシーク位置
                seek_position = spec.seek_time;
            }
            timefree_limiter.updateBookmarkInfo(
                    spec.station.id,
                    spec.program_start,
                    spec.program_end,
                    seek_position,
                    date
            );
            // Storing date here makes the next call charge only the new interval, so elapsed time
            // is never deducted twice.
            last_update_time = date;
            long end_date = last_update_time + rem;
            if (end_date < avail)
                return end_date;
            return avail;
        }
        @Override  public void invalidateStreamTime() {
            play_status.invalidateStreamTime();
        }
        @Override
        public void onStartCM(final @NonNull CMTrackingData cm_tracking_data) {
            cmTrackingController = new CMTrackingController(context,
                    app_meta, cm_tracking_data,
                    callback_cm_controller);
            cmTrackingController.start();
        }
        @Override
        public void onProgress(long stream_time, long duration) {
            // Reads the time-shift flag and buffer duration from last_spec, not from the spec the
            // engine is playing.
            play_status.sendProgress(stream_time, duration,
                    last_spec.isTimeShift(),
                    last_spec.buffer_duration);
        }
        @Override
        public void onControllerEnd(boolean bNoStop, @NonNull final SolvolorPlaySpec spec, @NonNull final PlayStopReason reason) {
            log.d("onControllerEnd: reason=%s %s",
                    reason, app_meta.getText(reason.getStringId(context)));
            onControllerEnd__(bNoStop, spec, reason);

            if( cmTrackingController != null ) {
                cmTrackingController.stop();
            }
            if( ! bNoStop ) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( ! bAlive.get() ) return;
                        wakelock_release_runnable.run();
                        showNotification(
                                NOTIFICATION_PLAY_STOP,
                                last_spec,
                                reason);
                        play_status.sendPlayStop(reason, stop_at);
                        stop_at = 0;
                        stopForeground(reason == PlayStopReason.AppExit);
                    }
                });
                if (reason == PlayStopReason.AppExit) {
                    final int _startId = last_startId;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if( ! bAlive.get() ) return;
                            stopSelf(_startId);
                        }
                    }, 3000);
                }else if( reason == PlayStopReason.AreaFreeStateChanged ){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onAreaFreeStateChanged__();
                        }
                    }, 3000);
                }
            }
        }

        // Moves to the main thread first, so the throttle fields have one writer. A non-important
        // error is dropped if any error was shown within the last 11 s. An important one is
        // dropped within 5 s only if its text matches the previous error. Example: important "A"
        // at 0 s is shown, "A" at 3 s is dropped, "B" at 3 s is shown, "A" at 6 s is shown.
        void showMinorError(final boolean bImportant, final String str /*null可*/){
            if( str == null || str.length()==0 )
                return;
            if( ! isUIThread() ) {
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        showMinorError(bImportant, str);
                    }
                });
                return;
            }
            long now = System.currentTimeMillis();
            if(now - last_minor_error < (bImportant?5000:11000)){
                if( ! bImportant )
                    return;
                if( str.equals(last_error_string)) { // 同じなら通知しない
                    return;
                }
            }
            showToast(false, str);
            last_error_string = str;
            last_minor_error = now;
        }
        @Override
        public void onDecoderReset() {
            log.d("onDecoderReset");
            showMinorError(true, app_meta.getText(R.string.StreamEngine_DecoderReset));
        }
        @Override
        public void onBufferUnderrun(){
            log.d("onBufferUnderrun");
            play_status.sendBufferUnderrun();
            showMinorError(false, app_meta.getText(R.string.StreamEngine_BufferUnderrun));
        }
        @Override
        public void onBufferChanged(final int buffer_state){
            // Only the posted path checks bAlive, because a direct call on the main thread runs
            // while the service is still handling callbacks.
            if( ! isUIThread() ) {
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        if( ! bAlive.get() ) return;
                        onBufferChanged(buffer_state);
                    }
                });
                return;
            }
            play_status.sendBufferChanged(buffer_state);
        }

        @Override
        public void onSessionStartRetry(final SessionState session_state, final String detail ) {
            if( ! isUIThread() ) {
                 handler.post( new Runnable() {
                    @Override
                    public void run() {
                        if( ! bAlive.get() ) return;
                        onSessionStartRetry(session_state,detail);
                    }
                });
                return;
            }
            // The toast appears only when the resource text is non-empty. The retry status is sent
            // in either case.
            final String msg = app_meta.getText(
                    R.string.StreamEngine_PlaylistCreateFailed, detail);
            if (msg.length() > 0) {
                showToast(false, msg);
            }
            play_status.sendSessionRetry();
        }

        @Override
        public void onPlaylistError() {
            if( ! isUIThread() ) {
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        if( ! bAlive.get() ) return;
                        onPlaylistError();
                    }
                });
                return;
            }
            // A dropped playlist is reported to the status sender as a session retry, the same as
            // a failed session start.
            final String msg = app_meta.getText(R.string.StreamEngine_PlaylistDropped);
            if (msg.length() > 0) {
                showToast(false, msg);
            }
            play_status.sendSessionRetry();
        }

        @Override public void onConfigChanged(final SolvolorPlaySpec spec) {
            String msg = app_meta.getText(R.string.StreamEngine_ConfigUpdate);
            if (msg.length() > 0) {
                showToast(false, msg);
            }
        }

        @Override public void resetBufferState(int buffer_state) {
            play_status.resetBufferState(buffer_state);
        }
        // Returns false when there is no active network, the network is not connected, or the
        // query throws.
        @Override public boolean isNetworkConnected() {
            try {
                NetworkInfo network_info = connection_manager.getActiveNetworkInfo();
                if( network_info != null && network_info.isConnected() )
                    return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
        // Reports the current value of the public flag, which starts out false.
        @Override public boolean isPowerConnected() {
            boolean power_connected = bPowerConnected.get();
            log.d("isPowerConnected: %s",power_connected);
            return power_connected;
        }
        @Override
        public void onPlaylistRetry(final int resid) {
            showMinorError(true, app_meta.getText(resid));
        }
    };

    /**
     * Registered on the application context, so unregistering must use the same context. Failures
     * are printed rather than thrown, and onCreate carries on without screen events.
     */
    void screen_receiver_regist() {
        try {
            IntentFilter filters = new IntentFilter();
            filters.addCategory(Intent.CATEGORY_DEFAULT);
            filters.addAction(Intent.ACTION_SCREEN_ON);
            filters.addAction(Intent.ACTION_SCREEN_OFF);
            getApplicationContext().registerReceiver(screen_receiver, filters);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Exceptions are ignored, for example when registration had failed, so that check_exit can
     * always call this.
     */
    void screen_receiver_unregist() {
        try {
            getApplicationContext().unregisterReceiver(screen_receiver);
        } catch (Throwable ignore) {
        }
    }
    BroadcastReceiver screen_receiver = new BroadcastReceiver() {
        // Forwards screen on/off to the TET sender's flag. Other actions are only logged.
        @Override public void onReceive(Context context,Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                log.d("screen on!");
                tet_beacon_sender.tet_screen_on.set(true);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)){
                log.d("screen off!");
                tet_beacon_sender.tet_screen_on.set(false);
            } else {
                log.d("unknown action %s",action);
            }
        }
    };

    /**
     * True only on the thread of the main looper, the same thread the service's handler posts to.
     */
    public final boolean isUIThread() {
        return Thread.currentThread().equals(this.getMainLooper().getThread());
    }

    //// Start/Stop(Play)
    public SolvolorPlaySpec last_spec;

    protected void onControllerStart__(@NonNull SolvolorPlaySpec spec) {

    }

    protected void onAfterCreatePlayList__() {
    }

    protected void onControllerEnd__(boolean bNoStop,
                                     @NonNull SolvolorPlaySpec spec,
                                     final @NonNull PlayStopReason reason) {
    }

    protected void onAreaFreeStateChanged__() {

    }

    /**
     * While something is already playing, a change in program window, station or flags clears the
     * tracker's program before the new spec replaces last_spec. The engine then receives the spec,
     * the tracker starts and the TET sender is told playback began.
     */
    public void startPlay(SolvolorPlaySpec spec) {
        if( stream_engine.isPlaying() && last_spec != null ) {
            boolean bPlacementChanged = last_spec.program_start != spec.program_start ||
                    last_spec.program_end != spec.program_end ||
                    ! last_spec.station.id.equals(spec.station.id) ||
                    last_spec.flags != spec.flags;
            if( bPlacementChanged ) {
                // 再生中に別の番組に切り替わったら番組情報を破棄する
                program_tracker.clearProgram();
            }
        }

        last_spec = spec;
        stream_engine.setPlaySpec(last_spec);
        program_tracker.start();
        tet_beacon_sender.notify_play_start();
    }
    /**
     * A given dummy spec replaces last_spec first, so the stop notification and status describe
     * it. stop_at is stored for the stop status: while playing, the engine's end callback sends
     * it. Otherwise the stop is finished right away.
     */
    public void stopPlay( PlayStopReason stop_reason, long stop_at, SolvolorPlaySpec dummy_spec ) {
        if( dummy_spec != null ) {
            last_spec = dummy_spec;
            play_status.setDummySpec(last_spec);
        }
        if( stop_reason == null || stop_reason == PlayStopReason.NoError )
            stop_reason = PlayStopReason.UserControl;
        this.stop_at = stop_at;
        if( stream_engine.isPlaying() ) {
            stream_engine.stop(stop_reason);
        } else {
            onPlayStop_sub(stop_reason);
        }
        program_tracker.stop();
        tet_beacon_sender.notify_play_stop();
    }
    /**
     * Runs the stop steps directly when the engine is not playing, mirroring the posted block in
     * onControllerEnd: release locks, show the stop notification, send the status with stop_at and
     * then reset it, leave the foreground. For AppExit it also schedules stopSelf after 3000 ms.
     */
    void onPlayStop_sub(PlayStopReason stop_reason) {
        wakelock_release_runnable.run();
        showNotification( NOTIFICATION_PLAY_STOP, last_spec,stop_reason);
        play_status.sendPlayStop(stop_reason, stop_at);
        stop_at = 0;
        stopForeground(stop_reason == PlayStopReason.AppExit);
        if( stop_reason == PlayStopReason.AppExit ) {
            final int _startId = last_startId;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( ! bAlive.get() ) return;
                    stopSelf(_startId);
                }
            }, 3000);
        }
    }
    //// Notification
    NotificationManager mNM;
    /**
     * These ids choose the content built by makeNotification. startForeground always uses the
     * single id from app_meta.getResID(21), so each new notification replaces the current one.
     */
    public static final int NOTIFICATION_PLAY_START =2;
    public static final int NOTIFICATION_PLAY_STOP=3;
    public static final int NOTIFICATION_BOOT_START=4;
    protected abstract Notification makeNotification(int id, SolvolorPlaySpec spec, PlayStopReason stop_reason);
    /**
     * Moves to the main thread before building the notification. Exceptions from makeNotification
     * or startForeground are printed and swallowed, so a broken notification never interrupts
     * playback control.
     */
    public void showNotification(final int id, final SolvolorPlaySpec spec, final PlayStopReason stop_reason) {
        if( ! isUIThread() ) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNotification(id, spec, stop_reason);
                }
            });
            return;
        }
        try {
            Notification n = makeNotification(id, spec, stop_reason);
            startForeground(app_meta.getResID(21), n);
        } catch( Throwable e ) {
            e.printStackTrace();
        }
    }
    /**
     * True only when a running process named after this package has IMPORTANCE_FOREGROUND. A null
     * process list counts as background.
     */
    private static boolean isAppForeground(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if(appProcesses == null){
            return false;
        }
        final String packageName = context.getPackageName();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)){
                return true;
            }
        }
        return false;
    }

    //// Service start
    static private boolean isStartServiceFinished = false;
    static private WeakReference<Service> refService;
    /**
     * Always runs on the main thread, re-posting itself if needed. A live, started instance gets
     * the intent through onStartCommand with startId 0. Otherwise, on API S and above with the app
     * not in the foreground, the intent is dropped silently; else the service is started, as a
     * foreground service from API O. Start failures are rethrown as RuntimeException.
     */
    static public void sendIntent(final Context context, final Intent intent){
        if (! UIUtil.isMainThread()) {
            UIUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendIntent(context, intent);
                }
            });
        }else {
            final Service service = refService == null ? null : refService.get();
            if (service != null && isStartServiceFinished)
                service.onStartCommand(intent, 0, 0);
            else {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            !isAppForeground(context)) {
                        // Android 12 以上ではバックグラウンドから起動しない
                        return;
                    }
                    isStartServiceFinished = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (Throwable e) {
                    throw new RuntimeException("sendIntent failed", e);
                }
            }
        }
    }
    //// 新しいフレームワーク
    public SolvolorMeta app_meta; // onCreateより先にセットすること
    public TimeFreeLimiterDB timefree_limiter;
    public PlayStatusSender play_status;
    public StreamEngine stream_engine;
    /**
     * Set by play_start (cleared there) and by stopPlay. It is sent with the stop status and then
     * reset to 0.
     */
    long stop_at;
    /**
     * Zero means no update has happened yet. updateTimeFreeLimitEnd treats that as its first call
     * and charges no elapsed time.
     */
    long last_update_time;
    PlaylistCreator creator;
    public TETBeaconSender tet_beacon_sender;
    public AudienceOneSender audience_one_sender;
    public ProgramTracker program_tracker;
    public Handler handler;
    PowerManager.WakeLock wake_lock;
    WifiManager.WifiLock wifi_lock;
    public CMTrackingController cmTrackingController;

    ConnectivityManager connection_manager;

    /**
     * Starts true and becomes false only in onDestroy. Delayed runnables check it before they
     * touch the service.
     */
    final AtomicBoolean bAlive = new AtomicBoolean(true);
    public final AtomicBoolean bPowerConnected = new AtomicBoolean(false);

    public static final String ERROR_FILE = "error.txt";

    /**
     * Every getter except isPlaying dereferences last_spec, so these calls assume startPlay or
     * stopPlay has already set a spec.
     */
    final TETBeaconSender.Callback callback_tet_sender = new TETBeaconSender.Callback() {
        @Override public boolean isPlaying() {
            return stream_engine.isPlaying();
        }
        @Override public SolvolorPlaySpec getLastPlaySpec() {
            return last_spec;
        }
        @Override public int getDelay() {
            return play_status.getDelay(last_spec.buffer_duration);
        }
        @Override public String getInstallID() { return last_spec.auth_result.getInstallID(); }
        // For time-shift it returns the progress time held by the status sender; for live streams
        // it returns 0.
        @Override public long getTSStreamTime(){
            if (last_spec.isTimeShift()) {
                return play_status.status.stream_time;
            }
            return 0;
        }
        @Override public String getRecommend() {
            return last_spec.recommend;
        }
    };
    final BeaconSender.Callback callback_aos_sender = new BeaconSender.Callback() {
        @Override public boolean isPlaying() {
            return stream_engine.isPlaying();
        }
        @Override public SolvolorPlaySpec getLastPlaySpec() {
            return last_spec;
        }
        @Override public String getInstallID() { return last_spec.auth_result.getInstallID(); }
        // For time-shift it uses the status sender's stream time, falling back to the spec's
        // seek_time until progress is positive. For live streams it returns the current time minus
        // the buffering delay.
        @Override public long getStreamTime(){
            if (last_spec.isTimeShift()) {
                return play_status.status.stream_time > 0 ?
                        play_status.status.stream_time : last_spec.seek_time;
            }
            return System.currentTimeMillis() -
                    play_status.getDelay(last_spec.buffer_duration);
        }
        @Override public SolvolorMeta getMetaInfo() {
            return app_meta;
        }
    };
    private long lastStreamTime=0 ,getLastStreamTimeTime=0;
    private ProgramTracker.Callback callback_program_tracker = new ProgramTracker.Callback() {
        @Override public boolean isPlaying() {
            return stream_engine.isPlaying();
        }
        @Override public SolvolorPlaySpec getLastPlaySpec() {
            return last_spec;
        }
        // Unlike the AudienceOne callback, the time-shift case returns the spec's starting
        // seek_time rather than current progress.
        @Override public long getStreamTime(){
            if (last_spec.isTimeShift()) {
                return last_spec.seek_time;
            }
            return System.currentTimeMillis() -
                    play_status.getDelay(last_spec.buffer_duration);
        }
        @Override public void changeProgram(SolvolorProgram.Item item ) {
            if( last_spec.program_start == item.time_start &&
                    last_spec.program_end == item.time_end
                        && last_spec.station != null &&
                    last_spec.station.id.equals(item.station_id)) {
            }
        }
    };
    private CMTrackingController.Callback  callback_cm_controller = new CMTrackingController.Callback() {
        @Override public SolvolorPlaySpec getLastPlaySpec() {
            return last_spec;
        }
        // Derived directly from the spec and not from play_status: a buffer_duration of 3 gives
        // 3000.
        @Override public int getDelay(){
            return last_spec.buffer_duration*1000;
        }
        @Override public String getInstallID() { return last_spec.auth_result.getInstallID(); }
        @Override public long getTSStreamTime(){
            if (last_spec.isTimeShift()) {
                return play_status.status.stream_time;
            }
            return 0;
        }
    };
}
