/*
 * Decides whether the app's UI counts as active and pushes each change to the login, area-auth,
 * beacon, info-download and play-status components. The decision combines the set of resumed
 * managers, screen on/off broadcasts, a one-second grace period after every resume or pause,
 * background boot and a running area authentication. On a relaunch that is not a fresh start, the
 * constructor restores component state from an app-private JSON file, and every pause writes it
 * back. Component callbacks meet in fireSolvolorEvent, which moves to the UI thread and passes
 * each event code to every resumed manager. The class also owns a TextToSpeech engine that is
 * created asynchronously and used by addSpeech, and dispose ends all of it.
 */
package jp.solvolor.LibClient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AreaAuthState;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.OIDCToken;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.UIUtil;

import org.json.JSONObject;

/**
 * UIの活性状態と、ログイン・エリア認証・再生状態などの共通処理を管理するクラスです。
 */
public class SolvolorUIBackground {
    final static LogCategory log = new LogCategory("RkBack");

    /**
     * App-private file that saveState writes and loadState reads; the EXTRA_ constants are the
     * top-level keys of the JSON object stored in it.
     */
    private final static String STATE_FILENAME = "UIBackground.json";
    private final static String EXTRA_LOGIN_STATE = "login_state";
    private final static String EXTRA_AUTH_RESULT = "auth_result";
    private final static String EXTRA_APP_META = "app_meta";
    private final static String EXTRA_AUDIENCE_ONE = "audience_one";
    private final static String EXTRA_AREA_AUTH_REQUIRED = "area_auth_required";

    final Context app_context;

    /**
     * fireSolvolorEvent reposts itself to this handler whenever it is called off the UI thread, so
     * the handler must deliver on the UI thread.
     */
    final Handler handler;

    //最後にresumeしたアクティビティ
    final AtomicReference<Activity> last_activity = new AtomicReference<Activity>();
    /**
     * Accessed only inside synchronized(rm_set), because it is read from fireSolvolorEvent as well
     * as the resume and pause paths.
     */
    final HashSet<SolvolorManager> rm_set = new HashSet<SolvolorManager>();

    // 最後にアクティビティがresume/pauseした時刻
    private long last_activity_changed = System.currentTimeMillis();

    // UIが活性状態かどうか
    final AtomicBoolean isAppActivated = new AtomicBoolean(false);

    // 画面点灯状態。ブロードキャストを受信するまでは null
    AtomicBoolean isScreenShown = null;

    final AtomicBoolean bExitMode = new AtomicBoolean(false);

    /**
     * Persisted under EXTRA_AREA_AUTH_REQUIRED and restored by the constructor, which uses true
     * when the key is absent.
     */
    final AtomicBoolean bAreaAuthRequired = new AtomicBoolean(false);

    public final ConfigurationFileSP pref;
    private SolvolorServiceConfigManager serviceConfigManager;
    public final SolvolorMeta app_meta;
    public final LoginState login_state;
    public final AreaAuth area_auth;
    final BeaconManager beacon_manager;
    final PlayStatusReceiver playstatus_receiver;
    final InfoDownloader info_downloader;
    public final AudienceOne audience_one;

    public final TimeFreeLimiterDB timefree_limiter_db;

    // the startup URI one old screen sets and the next one reads (SolvolorManager.getStartupParam)
    StartupParam startup_param;

    /**
     * When true, a change to inactive also stops any playback still running, with
     * DisabledBackgroundPlay as the reason.
     */
    public boolean disable_background_play = false;

    /**
     * While true, proc_check_activate keeps the UI active no matter which activities are resumed
     * or whether the screen is on.
     */
    private boolean isInBackgroundBoot;

    /**
     * Field initializers, including the callbacks and screen_receiver declared further down, run
     * before this body, so they are already non-null when they are handed to the components here.
     */
    public SolvolorUIBackground(Context app_context, Handler handler, SolvolorMeta app_meta, boolean is_app_launched, boolean bDebugMode, boolean bDisableAreaAuth, SolvolorServiceConfigManager serviceConfigManager) throws IOException {
        this.app_context = app_context;
        this.handler = handler;
        this.app_meta = app_meta;
        this.pref = SolvolorPref.getConfig(app_context);
        this.serviceConfigManager = serviceConfigManager;

        //アプリの新規起動の場合ステートファイルは使用しない
        JSONObject state;
        if (is_app_launched) {
            log.d("!!!! APP LAUNCHED !!!");
            if (bDebugMode) {
                SolvolorEventListener.getEventName(1);
                app_meta.getMetaName(50);
            }
            state = new JSONObject();
        } else {
            // A missing or unparsable file makes loadState return an empty object, so every opt
            // below yields null and each component starts from its defaults.
            state = loadState();
            Object raw_app_meta = state.opt(EXTRA_APP_META);
            if (raw_app_meta instanceof JSONObject) {
                app_meta.decodeState((JSONObject) raw_app_meta);
            }
        }

        // opt returns null for an absent key, and the instanceof test also rejects a value of the
        // wrong type, so in both cases LoginState is built with null state.
        Object raw_login_state = state.opt(EXTRA_LOGIN_STATE);
        if (raw_login_state instanceof JSONObject) {
            login_state = new LoginState(app_context, handler, app_meta, pref, callback_login_state, (JSONObject) raw_login_state);
        } else {
            login_state = new LoginState(app_context, handler, app_meta, pref, callback_login_state, null);
        }

        Object raw_area_auth = state.opt(EXTRA_AUTH_RESULT);
        if (raw_area_auth instanceof JSONObject) {
            AreaAuthResult auth_result = AreaAuthResult.decodeJSON((JSONObject) raw_area_auth);
            area_auth = new AreaAuth(app_context, handler, app_meta, callback_areaauth, auth_result, bDisableAreaAuth, serviceConfigManager);
        } else {
            area_auth = new AreaAuth(app_context, handler, app_meta, callback_areaauth, null, bDisableAreaAuth, serviceConfigManager);
        }

        Object raw_audience_one = state.opt(EXTRA_AUDIENCE_ONE);
        if (raw_audience_one instanceof JSONObject) {
            audience_one = new AudienceOne(app_context, handler, app_meta, (JSONObject) raw_audience_one);
        } else {
            audience_one = new AudienceOne(app_context, handler, app_meta, null);
        }

        // A saved false survives a relaunch, while a fresh start or an unreadable file gives true.
        bAreaAuthRequired.set(state.optBoolean(EXTRA_AREA_AUTH_REQUIRED, true));

        beacon_manager = new BeaconManager(app_context, handler, app_meta, callback_beacon_manager);
        playstatus_receiver = new PlayStatusReceiver(app_context, handler, app_meta, callback_playstatus_receiver);
        info_downloader = new InfoDownloader(app_context, handler, app_meta, callback_info_downloader);
        timefree_limiter_db = new TimeFreeLimiterDB(app_context);

        // Gets the same preferences that callback_playstatus_receiver.save later commits to.
        playstatus_receiver.initialize(pref);

        // スクリーン点灯状態を把握するための登録
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // registerReceiver returns the current sticky broadcast for the filter, or null, and
        // feeding it to onReceive seeds isScreenShown when one exists; onReceive ignores a null
        // intent.
        screen_receiver.onReceive(app_context,
                app_context.registerReceiver(screen_receiver, filter));

        //保存済みのエリア認証結果があれば完了として通知する
        if (area_auth.result.getLocalArea() != null)
            callback_areaauth.onComplete(area_auth.result, false, true);

        // At this point rm_set is still empty, so any event fired above reaches no manager,
        // although the components have been notified.
        log.d("ctor. AppActivated=%s,ScreenOn=%s",
                isAppActivated.get(), isScreenShown == null ? "?" : isScreenShown.get());

        // Starts the asynchronous engine creation; tts stays null and addSpeech only logs until
        // onInit succeeds.
        enableSpeech();

    }

    /**
     * Reached only from setUIActivate on a change to active; it notifies the five components in
     * the same order that onUIDeactivated uses.
     */
    protected void onUIActivated() {
        log.d("onUIActivated");
        login_state.onUIActivated();
        area_auth.onUIActivated();
        beacon_manager.onUIActivated();
        info_downloader.onUIActivated();
        playstatus_receiver.onUIActivated();
    }

    protected void onUIDeactivated() {
        log.d("onUIDeactivated");
        login_state.onUIDeactivated();
        area_auth.onUIDeactivated();
        beacon_manager.onUIDeactivated();
        info_downloader.onUIDeactivated();
        playstatus_receiver.onUIDeactivated();
    }

    /**
     * Must run on the thread that owns the handler, because it removes pending activation checks
     * before the components are disposed.
     */
    public void dispose() {
        log.d("dispose");
        app_context.unregisterReceiver(screen_receiver);
        handler.removeCallbacks(proc_check_activate);

        login_state.dispose();
        area_auth.dispose();
        timefree_limiter_db.dispose();
        beacon_manager.dispose();
        info_downloader.dispose();
        playstatus_receiver.dispose();
        last_activity.set(null);

        // Clearing this flag makes an engine creation still in progress shut itself down when it
        // finishes instead of being kept.
        willSpeechEnabled = false;
        if (tts != null) {
            tts.shutdown();
            tts = null;
            tts_status = TTS_STATUS_NONE;
        }
    }

    //***** Solvolor Manager Methods *****

    public void onActivityResume(SolvolorManager from_activity) {
        // Updated under the same lock that fireSolvolorEvent and proc_check_activate use when they
        // read the set.
        synchronized (rm_set) {
            rm_set.add(from_activity);
            last_activity.set(from_activity.activity); //一番最後にresumeしたactivityがctxになる
        }
        // Starts the one-second grace period that proc_check_activate measures from this time.
        last_activity_changed = System.currentTimeMillis();

        // Runs synchronously, so a resume turns the UI active at once, before ACTIVITY_RESUME
        // reaches the manager.
        proc_check_activate.run();

        from_activity.fireEventListener(SolvolorEventListener.ACTIVITY_RESUME);

    }

    public void onActivityPause(SolvolorManager rm_activity) {
        // Fired before the manager leaves rm_set, so the pausing manager receives its own pause
        // event.
        rm_activity.fireEventListener(SolvolorEventListener.ACTIVITY_PAUSE);

        // Saving on every pause means the state file holds the latest data if the process is
        // killed in the background.
        saveState(); //最終状態をセーブする

        synchronized (rm_set) {
            rm_set.remove(rm_activity);
        }

        last_activity_changed = System.currentTimeMillis();
        // Because the grace period has just restarted, this check keeps the UI active and checks
        // again after about one second. A pause of screen A followed by a resume of screen B
        // within that second therefore never deactivates the UI.
        proc_check_activate.run();
    }

    public void setInBackgroundBoot(boolean isInBackgroundBoot) {
        this.isInBackgroundBoot = isInBackgroundBoot;
        proc_check_activate.run();
    }

    //画面点灯状態の受信
    BroadcastReceiver screen_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                log.d("ACTION_SCREEN_ON received.");
                // Created on the first broadcast, so null keeps meaning that the screen state is
                // still unknown.
                if (isScreenShown == null) isScreenShown = new AtomicBoolean();
                isScreenShown.set(true);
                // Posted rather than run directly so the check runs on the handler thread, like
                // the other entry points.
                handler.post(proc_check_activate);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                log.d("ACTION_SCREEN_OFF received.");
                if (isScreenShown == null) isScreenShown = new AtomicBoolean();
                isScreenShown.set(false);
                handler.post(proc_check_activate);
            }
        }
    };

    /**
     * Decides activation by priority: background boot, then running area auth, then the grace
     * period, then an empty manager set, then the screen state. An unknown screen state counts as
     * active.
     */
    private final Runnable proc_check_activate = new Runnable() {
        @Override
        public void run() {
            // Drops any check that is already scheduled, so at most one delayed check is pending
            // however often this runs.
            handler.removeCallbacks(this);

            if (isInBackgroundBoot) {
                log.d("check_ui_activate:(T)area_auth is running.");
                setUIActivate(true);
                return;
            } else if (area_auth.is_runnning()) {
                log.d("check_ui_activate:(T)area_auth is running.");
                setUIActivate(true);
                return;
            }

            long now = System.currentTimeMillis();
            long expire = last_activity_changed + 1000;
            // For example, a pause at 10000 ms and a check at 10300 ms give expire 11000 and
            // remain 700, so the check runs again 700 ms later and stays active until then.
            long remain = expire - now;
            if (remain > 0) {
                // Caps the delay at one second, which only matters if the system clock moved
                // backwards after the last change.
                if (remain > 1000) remain = 1000;
                handler.postDelayed(this, remain);
                log.d("check_ui_activate:(T)activity resume/pause recently.");
                setUIActivate(true);
                return;
            }

            // Only an empty set deactivates at this step; once the grace period is over, any
            // resumed manager falls through to the screen test.
            synchronized (rm_set) {
                if (rm_set.isEmpty()) {
                    log.d("check_ui_activate:(F)no resumed activity.");
                    setUIActivate(false);
                    return;
                }
            }

            if (isScreenShown != null) {
                log.d("check_ui_activate:(%s)screen state.", isScreenShown.get());
                // Screen off with a resumed activity makes the UI inactive; screen on makes it
                // active.
                setUIActivate(isScreenShown.get());
                return;
            } else {
                log.d("check_ui_activate:(T)unknown screen state.");
                setUIActivate(true);
                return;
            }
        }

        private void setUIActivate(boolean b) {
            // compareAndSet(!b, b) succeeds only on a real change, so repeated checks with the
            // same result notify no component. For example, with the UI already active, a call
            // with true tries false to true, fails, and does nothing.
            if (isAppActivated.compareAndSet(!b, b)) {
                log.d("Activate State changed.%s", b);
                if (b) {
                    onUIActivated();
                } else {
                    onUIDeactivated();
                    // Runs after the components have been deactivated, and only while playback is
                    // still running.
                    if (disable_background_play && playstatus_receiver.isPlaying()) {
                        playstatus_receiver.sendPlayStop(PlayStopReason.DisabledBackgroundPlay, 0);
                    }
                }
            }
        }
    };

    final AreaAuth.Callback callback_areaauth = new AreaAuth.Callback() {

        @Override
        public boolean isAppActivated() {
            return isAppActivated.get();
        }

        @Override
        public LoginAPIResponse getLoginAPIResponse() {
            return login_state.account_data;
        }

        @Override
        public OIDCToken getOidcToken() {
            // Returns the token only when both the AuthManager instance and its token exist;
            // otherwise it returns null.
            if(AuthManager.getInstance() != null && AuthManager.getInstance().getOidcToken() != null) {
               return AuthManager.getInstance().getOidcToken();
            }
            return null;
        }

        @Override
        public void onProgress(AreaAuthResult progress) {
            fireSolvolorEvent(SolvolorEventListener.AREAAUTH_PROGRESS);
        }

        @Override
        public void onComplete(AreaAuthResult result, boolean area_id_changed, boolean not_silent) {
            // Rechecks activation first, since the end of a running area auth can change the
            // result.
            proc_check_activate.run();
            boolean complete = result.getState() == AreaAuthState.Complete;
            if (complete) {
                // Reads the local area and app type from area_auth.result rather than from the
                // parameter; the beacon manager gets a null id when there is no local area.
                SolvolorArea local_area = area_auth.result.getLocalArea();
                String app_type = area_auth.result.getAppType();

                beacon_manager.onAreaAuthComplete(local_area != null ? local_area.id : null, app_type);
                playstatus_receiver.onAreaAuthComplete(area_auth.result);
                info_downloader.onAreaAuthComplete(area_auth.result);

                // With not_silent false the components are still updated, but no manager event is
                // fired.
                if (not_silent)
                    fireSolvolorEvent(SolvolorEventListener.AREAAUTH_COMPLETE);
                // AREAAUTH_AREA_CHANGED is fired only when the area id changed in a reported
                // completion. AREAAUTH_COMPLETE alone reports the completion.
                if (area_id_changed && not_silent)
                    fireSolvolorEvent(SolvolorEventListener.AREAAUTH_AREA_CHANGED);
            } else {
                // Any state other than Complete is reported as an error, and only when not_silent
                // is true.
                if (not_silent)
                    fireSolvolorEvent(SolvolorEventListener.AREAAUTH_ERROR);
            }
        }
    };

    final BeaconManager.Callback callback_beacon_manager = new BeaconManager.Callback() {

    };

    final InfoDownloader.Callback callback_info_downloader = new InfoDownloader.Callback() {
        @Override
        public int getDelay() {
            // Gives the info downloader the delay held by the play-status receiver.
            return playstatus_receiver.getDelay();
        }

        @Override
        public void onDataUpdate(int event_code) {
            fireSolvolorEvent(event_code);
        }

    };

    final PlayStatusReceiver.Callback callback_playstatus_receiver = new PlayStatusReceiver.Callback() {

        @Override
        public void save() {
            // commit writes the preferences synchronously, and any failure is printed and ignored,
            // so play continues even if saving fails.
            try {
                SharedPreferences.Editor e = pref.edit();
                playstatus_receiver.save(e);
                e.commit();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlayStart() {
            fireSolvolorEvent(SolvolorEventListener.PLAY_START);
        }

        @Override
        public void onPlayStop() {
            fireSolvolorEvent(SolvolorEventListener.PLAY_STOP);

            // The stop reason is read after PLAY_STOP has already reached the managers.
            PlayStopReason reason = playstatus_receiver.getStopReason();
            log.d("onPlayStop: reason=%s", reason);
            // When the login state changed while in area-free mode, the stop is turned into its
            // silent form and a background session update is forced instead.
            if (reason == PlayStopReason.LoginStateChanged && login_state.isAreaFree()) {
                playstatus_receiver.setStopReason(PlayStopReason.LoginStateChangedSilent);
                login_state.forceBackgroundSessionUpdate();
            } else if (reason == PlayStopReason.Offtimer_Elapsed) {
                // 繰り返しでなければスリープタイマー停止とともにスリープ時間も消去
                if (playstatus_receiver != null && !playstatus_receiver.isOffTimerRepeat()) {
                    // Applies only to a non-repeating off timer; a repeating timer keeps its
                    // duration for the next play.
                    playstatus_receiver.__setOffTimerDuration(0);
                }
            } else if (reason == PlayStopReason.RefreshTokenInvalid){
              fireSolvolorEvent(SolvolorEventListener.LOGIN_REFRESH_TOKEN_INVALID);
            } else if (reason == PlayStopReason.FetchUserInfoFailed) {
              fireSolvolorEvent(SolvolorEventListener.LOGIN_FETCH_USERINFO_FAILED);
            }
        }

        @Override
        public void onPlayStatusMinor() {
            fireSolvolorEvent(SolvolorEventListener.PLAY_STATUS_MINOR);
        }
    };

    final LoginState.Callback callback_login_state = new LoginState.Callback() {
        @Override
        public void onBackgroundSessionUpdatePermanentError() {
            fireSolvolorEvent(SolvolorEventListener.LOGIN_SESSION_UPDATE_ERROR);
        }

        @Override
        public void onRefreshTokenInvalid() {
            fireSolvolorEvent(SolvolorEventListener.LOGIN_REFRESH_TOKEN_INVALID);
        }

        @Override
        public void onFetchUserInfoFailed() {
            fireSolvolorEvent(SolvolorEventListener.LOGIN_FETCH_USERINFO_FAILED);
        }

        @Override
        public void onUserRollChanged() {
            fireSolvolorEvent(SolvolorEventListener.LOGIN_USER_ROLL_CHANGED);
        }

        @Override
        public void onUnpaid() {
            fireSolvolorEvent(503);
        }

        @Override
        public boolean isUIActivated() {
            return isAppActivated.get();
        }
    };

    /**
     * Callable from any thread; off the UI thread it reposts itself with the same code and
     * returns, so listeners always run on the UI thread.
     */
    public void fireSolvolorEvent(final int event_code) {
        //UIスレッド以外から呼ばれた場合はUIスレッドで実行し直す
        if (!UIUtil.isUIThread()) {
            handler.post(new Runnable() {
                public void run() {
                    fireSolvolorEvent(event_code);
                }
            });
            return;
        }
        // Copying the set under the lock and firing outside it lets a listener resume or pause a
        // manager during delivery without changing the set being iterated.
        final ArrayList<SolvolorManager> managers = new ArrayList<SolvolorManager>(3);
        boolean enable_log = true;
        synchronized (rm_set) {
            for (SolvolorManager rm : rm_set)
                managers.add(rm);
            //頻繁に発生するイベントはログを出さない
            if (event_code == SolvolorEventListener.AREAAUTH_PROGRESS) enable_log = false;
            if (event_code == SolvolorEventListener.PLAY_STATUS_MINOR) enable_log = false;
        }
        // Delivery goes to every manager in the copy, and an empty set delivers nothing.
        String name = SolvolorEventListener.getEventName(event_code);
        for (SolvolorManager rm : managers) {
            if (enable_log)
                log.d("fireSolvolorEvent %s to %s", name, rm.activity.getClass().getSimpleName());
            rm.fireEventListener(event_code);
        }
    }

    /**
     * Errors are printed and swallowed, so a failed write leaves last_state unchanged and the next
     * call tries again.
     */
    public void saveState() {
        // Skipped while area auth runs, so an in-progress result is never persisted; the next
        // pause saves the finished one.
        if (area_auth.is_runnning()) return; // エリア認証中は保存しない

        try {
            JSONObject a = new JSONObject();
            JSONObject b = null;

            b = login_state.encodeJSON();
            if (b != null) {
                a.put(EXTRA_LOGIN_STATE, b);
            }

            b = audience_one.encodeJSON();
            if (b != null) {
                a.put(EXTRA_AUDIENCE_ONE, b);
            }

            a.put(EXTRA_AREA_AUTH_REQUIRED, bAreaAuthRequired.get());

            // The auth result is added after the other keys; absent parts are left out rather than
            // written as null.
            b = area_auth.result.encodeJSON(true, true, true);
            if (b != null) a.put(EXTRA_AUTH_RESULT, b);

            b = app_meta.encodeState();
            if (b != null) a.put(EXTRA_APP_META, b);

            // Comparing the serialized text with the last written text skips the file write when
            // nothing changed between pauses.
            String s = a.toString();

            //連打しても同じ状態なら何もしない
            if (s.equals(last_state))
                return;

            byte[] d = TextUtil.encodeUTF8(s);

            // MODE_PRIVATE replaces the file's previous contents with this snapshot.
            FileOutputStream out = app_context.openFileOutput(STATE_FILENAME, Context.MODE_PRIVATE);
            try {
                out.write(d);
            } finally {
                out.close();
            }
            // Set only after the stream has been written and closed, so an exception keeps the old
            // value.
            last_state = s;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Text of the last snapshot that was written successfully; it is null until the first save, so
     * the first save always writes.
     */
    String last_state;

    /**
     * Reads the whole file in 4 KiB chunks and parses it as UTF-8 JSON; any failure, including a
     * missing file on first run, returns an empty object instead of throwing.
     */
    public JSONObject loadState() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileInputStream in = app_context.openFileInput(STATE_FILENAME);
            int readBytes;
            byte[] temp = new byte[4 * 1024];
            try {
                // A read that returns 0 or -1 ends the loop.
                while ((readBytes = in.read(temp, 0, temp.length)) > 0) {
                    out.write(temp, 0, readBytes);
                }
            } finally {
                in.close();
            }

            return new JSONObject(TextUtil.decodeUTF8(out.toByteArray()));
        } catch (Throwable e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static final int TTS_STATUS_NONE = 0;
    public static final int TTS_STATUS_INITIALIZING = 1;
    public static final int TTS_STATUS_INITIALIZED = 2;

    /**
     * Changed only on the main thread: here, in the init callbacks and in dispose. getSpeechStatus
     * reports it.
     */
    private int tts_status = TTS_STATUS_NONE;

    public int getSpeechStatus() {
        return tts_status;
    }

    private TextToSpeech tts;
    /**
     * Static, so utterance ids keep rising across instances within the process.
     */
    private static int utteranceIdSeed = 0;
    private boolean willSpeechEnabled;

    /**
     * Starts creating an engine only when none exists and none is being created, and shuts down an
     * existing engine when speech is no longer wanted.
     */
    private void enableSpeech() {
        willSpeechEnabled = isTextToSpeechRequired();
        if (willSpeechEnabled && tts == null && tts_status == TTS_STATUS_NONE) {
            tts_status = TTS_STATUS_INITIALIZING;
            log.d("initializing TextToSpeech…");
            //非同期で初期化する
            new AsyncTask<Void, Void, TextToSpeech>() {
                TextToSpeech tmp_tts;

                @Override
                protected TextToSpeech doInBackground(Void... params) {
                    // The engine is built on a background thread; its readiness arrives later
                    // through tts_init_listener.
                    return tmp_tts = new TextToSpeech(app_context,
                            tts_init_listener);
                }

                final TextToSpeech.OnInitListener tts_init_listener = new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // On failure the half-made engine is shut down and the status returns to
                        // NONE, so a later enableSpeech can try again.
                        if (status != TextToSpeech.SUCCESS) {
                            log.d("speech initialize failed. status=%s", status);
                            UIUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tmp_tts != null) tmp_tts.shutdown();
                                    tts_status = TTS_STATUS_NONE;
                                }
                            });
                            return;
                        }
                        UIUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // If dispose ran while the engine was being created, the new
                                // engine is shut down instead of being kept.
                                if (willSpeechEnabled == false) {
                                    log.d("shutdown TextToSpeech…");
                                    tmp_tts.shutdown();
                                } else {
                                    tts = tmp_tts;
                                    tts_status = TTS_STATUS_INITIALIZED;
                                    log.d("speech initialize completed.");
                                }
                            }
                        });
                    }
                };
            }.execute();

        }

        if (willSpeechEnabled == false && tts != null) {
            log.d("shutdown TextToSpeech…");
            tts.shutdown();
            tts = null;
            tts_status = TTS_STATUS_NONE;
        }
    }

    /**
     * Returns true unconditionally, so enableSpeech always requests an engine.
     */
    private boolean isTextToSpeechRequired() {
        return true;
    }

    /**
     * Can be called from any thread; the work runs on the main thread, where tts is assigned and
     * cleared.
     */
    public void addSpeech(final String text) {
        //UIスレッドで実行する
        UIUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Empty or null text is dropped before the engine is checked.
                    if (TextUtils.isEmpty(text)) return;
                    if (tts == null) {
                        log.e("addSpeech: tts is null");
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // QUEUE_FLUSH discards any utterance still queued, so only the newest text
                        // is spoken. Each call uses a fresh id, for example "1" for the first call
                        // in the process.
                        tts.speak(text,
                                TextToSpeech.QUEUE_FLUSH, null, Integer
                                        .toString(++utteranceIdSeed));
                    } else {
                        log.e("addSpeech: device version <21. speech not supported.");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    log.e("addSpeech failed.");
                }
            }
        });
    }
}
