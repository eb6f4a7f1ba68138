/*
 * Runs the splash and area-check screen: it plays a looping background video and a delayed logo
 * animation, then polls the area-authentication state of the SolvolorManager until it reports
 * Complete and the activity is told to move on. `progress_checker` is the central loop.
 * `onResume`, every SolvolorManager event and the dismissal of any dialog shown through
 * `start_dialog` all re-run it, and it reschedules itself on the shared `env.handler` while it
 * waits. Each pass checks the location provider once, starts area auth when required, shows a
 * one-time low-memory warning, and then builds the progress text, an area-choice list, an update
 * screen or an error dialog from the current `AreaAuthResult`. Dialog buttons reach the fragment
 * again through the activity.
 */
package jp.solvolor.player;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.airbnb.lottie.LottieAnimationView;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AreaAuthState;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.common.LocationChecker;
import jp.solvolor.player.common.SolvolorMeta1;

import org.json.JSONObject;

/**
 * Timing state such as `last_option_sent` and the polling Runnables live on the instance, so a
 * recreated fragment starts with fresh values except `provider_checked`, which is saved in the
 * instance state.
 */
public class V6FragmentAreaCheck extends SolvolorFragmentBase implements View.OnClickListener {
    static final boolean DEBUG = false;
    static final boolean ui_test = false;

    LottieAnimationView logo_Solvolor_Animation;
    VideoView videoView_BackGround;
    /**
     * Static factory; it takes no arguments, so nothing has to be restored from a Bundle when the
     * fragment is recreated.
     */
    public static V6FragmentAreaCheck create() {
        return new V6FragmentAreaCheck();
    }

    /**
     * Back on this screen always exits the app and returns true, so back never pops to an earlier
     * fragment.
     */
    @Override
    public boolean handleBackPressed() {
        env.act.exit_app("back key on splash");
        return true;
    }

    @Override
    public void onResume() {
        // The resumed activity is kept in a static field so dialog callbacks can still find an
        // activity after `getActivity()` returns null; it is the last fallback in
        // `getDialogActivity`.
        last_resumed_activity = (ActCustomSchema) getActivity();
        time_resumed = SystemClock.elapsedRealtime();
        super.onResume();
        V6FragmentLive.clearCampaignItem();

        // Restarts polling on every resume; branches that stop without rescheduling (screen not
        // resumed, activity not resumed on Complete) depend on this call to pick up again.
        progress_checker.run();
    }
    @Override
    public void onPause() {
        last_resumed_activity = null;
        // Polling stops while paused because the pending `progress_checker` is removed; only the
        // resume or a manager event restarts it.
        endLogoAnimation();
        env.handler.removeCallbacks(progress_checker);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        // The exit button goes through the activity's back handling, which for this fragment ends
        // in `handleBackPressed` and app exit.
        if (v.getId() == R.id.ButtonExit) {
            env.act.onBackPressed();
        }
    }

    //==============================================
    //フラグメント復元関係
    static final String STATE_PROVIDER_CHECKED = "provider_checked";
    
    /**
     * Saves whether the location provider was already found enabled, so a recreated fragment does
     * not ask about location settings again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PROVIDER_CHECKED, provider_checked);
    }

    //==============================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null Bundle means a fresh start; the field then keeps its initial false and the
        // provider check runs on the first poll.
        if (savedInstanceState != null) {
            provider_checked = savedInstanceState.getBoolean(STATE_PROVIDER_CHECKED, provider_checked);
        }
    }

    /**
     * The layout must supply the video view, the logo animation, `placeholder`, `ButtonExit`,
     * `TextView00` and `llContent`; `onViewCreated` looks them all up without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_area_check, container, false);
    }
    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Both views are looked up before `initAnimeFrames` and the video setup, which dereference
        // them right away.
        videoView_BackGround = v.findViewById(R.id.videoView_BackGround);
        logo_Solvolor_Animation = v.findViewById(R.id.lottie_SolvolorLogo);
        initAnimeFrames();
        setScreenOn(true);

        // From API 26 the video is told not to request audio focus, so the silent splash loop does
        // not interrupt other audio playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView_BackGround.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        videoView_BackGround.setVideoPath("android.resource://" + getContext().getPackageName() + "/" + R.raw.splash_av);
        // On completion the video seeks to 0 and starts again, so the background loops for as long
        // as the screen is shown.
        videoView_BackGround.setOnCompletionListener(player -> {
            videoView_BackGround.seekTo(0);
            videoView_BackGround.start();
        });
        videoView_BackGround.setDrawingCacheEnabled(true);
        videoView_BackGround.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                return false;
            }
        });
        videoView_BackGround.setVisibility(View.VISIBLE);
        videoView_BackGround.start();

        // The logo appears one second after the view is created; the placeholder is hidden at that
        // point and made visible again when area auth completes.
        new Handler().postDelayed(() -> {
            logo_Solvolor_Animation.setVisibility(View.VISIBLE);
            logo_Solvolor_Animation.playAnimation();
            v.findViewById(R.id.placeholder).setVisibility(View.GONE);
        }, 1000);

        btnExit = v.findViewById(R.id.ButtonExit);
        tvDesc = v.findViewById(R.id.TextView00);
        llContent = v.findViewById(R.id.llContent);

        // The exit button starts hidden; `setProgress` shows it only while playback is active.
        btnExit.setVisibility(View.GONE);
        btnExit.setOnClickListener(V6FragmentAreaCheck.this);

        // Developer builds show a toast and, when area selection is enabled in the meta, build the
        // manual area list that `progress_checker` shows while progress reads "(地域を選択してください)".
        if (SolvolorMeta1.DEVELOPER_MODE) {
            env.act.env.show_toast(true, "開発版です");
            if( env.getMeta().is_area_select ) freeloc_init(v);
        }
        try {
            env.act.dumpDisplayMetrics();
            // Every SolvolorManager event re-runs progress_checker; the listener is removed again in
            // onDestroyView.
            env.getSolvolor().addEventListener(solvolor_listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Layout measuring is started here, after the views exist, because `proc_size_detector` reads
     * `llContent` width and height.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        proc_size_detector.run();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener matches the `addEventListener` call in `onViewCreated`, so manager
        // events stop touching views once they are destroyed.
        env.getSolvolor().removeEventListener(solvolor_listener);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeViewFromParent(btnExit);
    }

    final SolvolorEventListener solvolor_listener = new SolvolorEventListener() {
        public void onEvent(int event_type) {
            progress_checker.run();
        }
    };

    /**
     * Keeps the screen awake during the check; `progress_checker` turns it off on Complete and on
     * error dialogs, and back on while progress or area choice is showing.
     */
    void setScreenOn( boolean screen_on ) {
        if( screen_on ) {
            env.act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            env.act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Becomes true once the location provider is seen enabled and is never reset here, so the
     * settings dialog appears at most until that first success.
     */
    boolean provider_checked = false;

    //画面上部の余白を作る。
    final Runnable proc_size_detector = new Runnable() {
        // Polls every 33 ms until `llContent` has been laid out to at least 16x16 pixels, then
        // sets the top padding. For width 1080 and height 1920: ax = int(612.17 + 0.5) = 612, ay =
        // int(224.28 + 0.5) = 224, dip = int(1085.97 + 0.5 - 189.27) = 897, so the top padding is
        // 897 px.
        public void run() {
            // Dropping any pending copy first means repeated calls never leave two measuring loops
            // queued.
            env.handler.removeCallbacks(this);
            int width = llContent.getWidth();
            int height = llContent.getHeight();
            if (width < 16 || height < 16) {
                env.handler.postDelayed(this, 33);
                return;
            }
            // The +0.5 before each int cast rounds to the nearest pixel instead of truncating.
            int ax = (int) ((width * 0.5668277f) + 0.5f);
            int ay = (int) ((ax * 0.36647728f) + 0.5f);//縦横比
            int dip = (int) ((height * 0.5656109f) + 0.5f - ay * 0.8449612f);//ロゴ中心
            logo_width = ax;
            llContent.setPadding(0, dip, 0, env.dp2px_int(15.5f));
        }
    };

    //logo
    int logo_width;
    /**
     * `current_res_id` and `logo_bitmap` are only cleared in `endLogoAnimation`; `logo_time_start`
     * is set in `initAnimeFrames`.
     */
    int current_res_id;
    long logo_time_start;
    Bitmap logo_bitmap;

    //progress
    LocationInfo[] location_list;
    /**
     * Makes the low-memory check run at most once per fragment instance; `check_memory` sets it
     * only after it has actually checked.
     */
    boolean check_memory_done = false;

    /**
     * `\A` anchors at the very start of the input, so only an auth1 error that begins with "msg:"
     * counts as a custom message; for "msg:Please update" the dialog text becomes "Please update".
     */
    final Pattern reCustomMessage = Pattern.compile("\\Amsg:");

    /**
     * Uptime in ms of the last dialog button or update action; popups are held back for 2000 ms
     * after it so a closing dialog is not followed at once by a new one.
     */
    long last_option_sent = 0;
    int countPlay=0;
    /**
     * The area-check state machine. It exits quietly when there is no manager, the activity is
     * finishing or exit mode is on; retries every second while a dialog is up or no result exists
     * yet; and otherwise turns the current `AreaAuthResult` into screen text, a dialog or the page
     * switch.
     */
    final Runnable progress_checker = new Runnable() {
        public void run() {

            // Clearing pending runs first keeps at most one scheduled poll even though resume,
            // events and dialog dismissals all call `run` directly.
            env.handler.removeCallbacks(this);
            SolvolorManager solvolor = env.getSolvolor();
            if (solvolor == null) {
                return;
            }
            if (env.isActivityFinishing()) {
                log.d("progress_checker: isActivityFinishing is true");
                return;
            }
            if (solvolor.isExitMode()) {
                log.d("progress_checker: isExitMode is true");
                return;
            }
            // While any dialog is shown nothing else is evaluated, so two dialogs from this loop
            // never stack; the check comes back after 1000 ms.
            if (env.act.isDialogShown()) {
                env.handler.postDelayed(progress_checker, 1000);
                return;
            }
            // The provider check runs before area auth starts, so area auth is not started while
            // the location provider is off.
            if( !provider_checked ){
                if ( !LocationChecker.isProviderEnabled(env.context)) {
                    if (!isResumed()) {
                        //画面がresumeしていない場合は何もしない。onResumeからこの処理が再度呼ばれる。
                        log.d("location provider not enabled. screen not resumed.");
                        return;
                    }
                    log.d("create provider error dialog!");
                    {
                        AlertDialog dialog = new AlertDialog.Builder(env.context)
                                .setMessage("ラジコは、あなたの今いるエリア内の放送局が聴けるサービスです。\n" +
                                        "ラジコを利用するには、位置情報が必要です。\n\n" +
                                        "下記から位置情報の設定をONにしてください。")
                                .setNegativeButton("キャンセル", click_exit)
                                .setPositiveButton("設定", click_location_setting)
                                .create();
                        // Touches outside the dialog do not cancel it; a back press still does and
                        // goes to `cancel_exit`, which exits the app.
                        dialog.setCanceledOnTouchOutside(false);
                        start_dialog(dialog, cancel_exit);
                    }
                    return;
                }
                // Reached only when the provider is enabled; the flag is saved in
                // `onSaveInstanceState`.
                provider_checked = true;
            }
            // Auth starts only while resumed, and the required flag is cleared first so the next
            // poll does not start it a second time; `restartAreaCheck` sets the flag to request a
            // new run.
            if ( isResumed() && solvolor.isAreaAuthRequired()) {
                solvolor.setAreaAuthRequired(false);
                solvolor.startAreaAuth(true);
            }
            // A null result means the manager has no auth state yet; polling continues every
            // second until one appears.
            AreaAuthResult result = env.getSolvolor().getAreaAuthResult();
            if (result == null) {
                log.d("progress_checker: getAreaAuthResult is null");
                env.handler.postDelayed(progress_checker, 1000);
                return;
            }
            // Locking on the result object keeps state, error reason and progress text read from
            // it consistent while this pass runs.
            synchronized (result) {
                SolvolorMeta1 meta = env.getMeta();
                String title;
                AreaAuthState state = result.getState();
                AreaAuthError error_reason = result.getErrorReason();
                String progress = result.getProgress();
                StringBuilder message = new StringBuilder();

                // On success any dialog is closed and the activity dispatches to the next page,
                // but only if the activity is resumed; otherwise the method returns without
                // rescheduling and `onResume` re-runs it.
                if (state == AreaAuthState.Complete) {
                    //成功
                    setScreenOn(false);
                    if (env.act.isDialogShown()) {
                        env.act.dismissAllDialog();
                    }
                    if ( env.act.is_resumed ) {
                        tvDesc.setVisibility(View.GONE);
                        getView().findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
                        env.act.page_dispatch("area check complete");
                    }
                    return;
                }

                // The memory warning is checked once after the Complete case, so a finished auth
                // never shows it; while it is up, polling resumes every second and waits on the
                // dialog check.
                if (check_memory()) {
                    log.d("progress_checker: showing memory warning.");
                    env.handler.postDelayed(progress_checker, 1000);
                    return;
                }

                // Only non-progress states are logged, so the frequent Progress polls do not flood
                // the log.
                if (state != AreaAuthState.Progress) {
                    log.d("checkAreaAuth %s %s", state, meta.getText(state.getStringId(env.context)));
                }

                // Shows the description and, when playing, the exit button before any branch below
                // may hide them again.
                setProgress();

                //作業中のメッセージ
                title = meta.getText(state.getStringId(env.context));
                if (title != null && title.length() > 0) {
                    message.append(title);
                }

                //エラーメッセージ
                String error_msg = meta.getText(error_reason.getStringId(env.context));
                if (error_msg != null && error_msg.length() > 0) {
                    if (message.length() > 0) {
                        message.append("\n");
                    }
                    message.append(error_msg);
                }

                //追加メッセージがあれば
                if (progress != null && progress.length() > 0) {
                    if (message.length() > 0) {
                        message.append("\n");
                    }
                    message.append(progress);
                }
                // The combined state, error and progress text in `message` is only logged; the
                // on-screen text is the progress string alone, and it stays empty when progress is
                // null, empty or one of the two excluded loading messages.
                String message_progress = "";
                if(progress!=null
                        &&!progress.equals("放送局の情報を取得しています…")
                        &&!progress.equals("地域一覧を取得します…")
                        &&!progress.equals(""))
                message_progress=progress;
                Log.d("sbToString",message.toString());
                // For example progress "アップデート情報があります" is shown as is, while "地域一覧を取得します…" leaves
                // the text empty.
                tvDesc.setText(message_progress.toString());

                // Progress is not a final state; this branch schedules no retry of its own and
                // waits for the next manager event or resume to poll again.
                if (state == AreaAuthState.Progress) {
                    setScreenOn(true);

                    if( SolvolorMeta1.DEVELOPER_MODE ) {
                        if (meta.is_area_select) {
                            boolean show_list = "(地域を選択してください)".equals(progress);
                            lvAreaList.setVisibility(show_list ? View.VISIBLE : View.GONE);
                        }
                    }

                    // This progress text opens the update screen built from `update_info`. Within
                    // 2000 ms of the last option sent it only polls again, so a quick re-poll
                    // after a button press does not add a second update fragment.
                    if("アップデート情報があります".equals(progress)){

                        //クリック後少時間はダイアログ表示しない
                        if (SystemClock.elapsedRealtime() - last_option_sent < 2000) {
                            env.handler.postDelayed(progress_checker, 1000);
                            return;
                        }

                        // `optString` and `optBoolean` return empty text or false for missing
                        // keys, so a partial update JSON still builds the screen; a missing
                        // `allow_start` means closing it exits the app.
                        JSONObject update_info = meta.update_checker.update_info;

                        String title_update = update_info.optString("title");
                        String message_update = update_info.optString("message");
                        String ok_button_text = update_info.optString("ok_button_text");
                        String cancel_button_text = update_info.optString("cancel_button_text");
                        String link = update_info.optString("ok_button_link");
                        boolean allow_start = update_info.optBoolean("allow_start");


                        // Set before the fragment is added, so polls in the next two seconds skip
                        // this branch while the update screen comes up.
                        last_option_sent = SystemClock.elapsedRealtime();

                        // update() opens the link and exits with start_selection 1. close()
                        // continues with start_selection 0 when `allow_start` is true, and
                        // otherwise exits with start_selection 2. Both send the same click event,
                        // set `actionAfterDialog`, pop the fragment and restart the 2000 ms quiet
                        // window.
                        FragmentUpdate FRAGMENT_UPDATE = FragmentUpdate.newInstance(title_update,message_update,ok_button_text,cancel_button_text);
                        FRAGMENT_UPDATE.setUpdateCallBack(new FragmentUpdate.UpdateCallBack() {
                            @Override
                            public void update() {
                                HashMap<String, Object> sectionAction = new HashMap<>();
                                sectionAction.put("start_selection", 1);

                                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "force_update", "Z-0-4", "", sectionAction);
                                ((SolvolorMeta1) env.getSolvolor().getMeta()).update_checker.actionAfterDialog.set(1);
                                env.act.open_browser(link);
                                env.act.exit_app("update ok link open");
                                env.act.getFragmentController().popFragment();
                                last_option_sent = SystemClock.elapsedRealtime();
                            }

                            @Override
                            public void close() {
                                HashMap<String, Object> sectionAction = new HashMap<>();
                                if( allow_start ) {//	スプラッシュに戻って続行
                                    sectionAction.put("start_selection", 0);
                                    ((SolvolorMeta1) env.getSolvolor().getMeta()).update_checker.actionAfterDialog.set(2);
                                }else{//	アプリを終了
                                    sectionAction.put("start_selection", 2);
                                    ((SolvolorMeta1) env.getSolvolor().getMeta()).update_checker.actionAfterDialog.set(1);
                                    env.act.exit_app("update is cancelled and allow_start is false");
                                }
                                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "force_update", "Z-0-4", "", sectionAction);
                                env.act.getFragmentController().popFragment();

                                last_option_sent = SystemClock.elapsedRealtime();
                            }
                        });
                        env.act.addFragment(FRAGMENT_UPDATE);
                    }

                } else if (state == AreaAuthState.MultiArea) {
                    //複数地域から1つを選択させる
                    setScreenOn(true);

                    // Builds a dialog listing the local area names in list order, so the tapped
                    // index `which` maps straight to `area_list` and its id is sent to
                    // `selectArea`.
                    final ArrayList<SolvolorArea> area_list = env.getSolvolor().getLocalAreaList();
                    final int size = area_list.size();
                    String[] name_list = new String[size];
                    for (int i = 0; i < size; i++) {
                        name_list[i] = area_list.get(i).name;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(env.context)
                            .setTitle("地域を選択してください")
                            .setItems(name_list, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which >= 0 && which <= size) {
                                        env.getSolvolor().selectArea(area_list.get(which).id);
                                    }
                                }
                            })
                            .create();

                    // Cancelling the area list exits the app through `cancel_exit`; picking an
                    // area dismisses it, and the dismiss listener restarts polling.
                    start_dialog(dialog, cancel_exit);

                } else {
                    //エラーダイアログ
                    String error_message = meta.getText(error_reason.getStringId(env.context));
                    // No error text means nothing to show, so the method returns without
                    // scheduling another poll.
                    if (TextUtils.isEmpty(error_message)) {
                        return;
                    }
                    // The screen may sleep again and progress views are hidden even when no dialog
                    // follows, as when the fragment is not resumed.
                    setScreenOn(false);
                    clearProgress();

                    // A dialog is shown only while resumed; `onResume` re-runs this check later.
                    if( !isResumed() ){
                        return;
                    }

                    //クリック後少時間はダイアログ表示しない
                    if (SystemClock.elapsedRealtime() - last_option_sent < 2000) {
                        env.handler.postDelayed(progress_checker, 1000);
                        return;
                    }

                    // An update dialog replaces the retry dialog only for an auth1 error whose
                    // server text starts with "msg:"; any other auth1 error keeps the generic
                    // message and buttons.
                    boolean show_update = false;
                    if( error_reason == AreaAuthError.Auth1AuthError ) {
                        String message_auth1_error = result.getAuth1Error();
                        if (message_auth1_error != null && message_auth1_error.length() > 0) {
                            Matcher matcher = reCustomMessage.matcher(message_auth1_error);
                            if (matcher.find()) {
                                error_message = matcher.replaceFirst("");
                                show_update = true;
                            }
                        }
                    }else if( error_reason== AreaAuthError.MissingWirelessNetwork ){
                        error_message="ラジコは、あなたの今いるエリア内の放送局が聴けるサービスです。\n" +
                                "\n" +
                                "ラジコを利用するには位置情報が必要です。\n\n" +
                                "位置情報が取得できなかったので、再度、やり直すか、下記から設定をしてください。\n※天候や場所によっては、位置情報が取得できない事があります。";
                        Log.d("CheckWirelessNetwork",error_message);

                    }

                    //構築
                    AlertDialog.Builder builder = new AlertDialog.Builder(env.context)
                            .setMessage(error_message)
                            .setCancelable(false);

                    // The update dialog offers the store page plus close; the retry dialog offers
                    // settings, retry and cancel. Cancel and close exit the app in both.
                    if (show_update) {
                        //アップデート
                        builder.setPositiveButton("アップデート", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // `getDialogActivity` is used so the store intent can still start
                                // when the fragment is detached from its activity.
                                ActCustomSchema activity = getDialogActivity(dialog);
                                if (activity != null) {
                                    try {
                                        // Starting the intent is wrapped in try so a missing store
                                        // app still falls through to exit.
                                        String url = getUpdateURL(env.context);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Exits after trying to open the store, whether the intent started
                                // or not.
                                click_exit.onClick(dialog, 0);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.close), click_exit);

                    } else {
                        //エリア再判定
                        builder.setPositiveButton("設定", click_area_setting);
                        builder.setNeutralButton("やり直す", click_restart_area_check);
                        builder.setNegativeButton(getString(R.string.cancel), click_exit);
                    }
                    // The dialog is non-cancelable, so it only closes through its buttons;
                    // dismissing it restarts polling.
                    start_dialog(builder.create(), cancel_exit);
                }
            }//synchronized
        }
    };

     /**
      * Used as the dismiss action of every dialog from `start_dialog` and as the OK button of the
      * memory warning. It restarts polling after 333 ms on whichever fragment the activity returns
      * now, which may not be the instance that built the dialog.
      */
     final DialogInterface.OnClickListener click_progress = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ActCustomSchema activity = getDialogActivity(dialog);
            if (activity != null) {
                V6FragmentAreaCheck fragment = activity.getAreaCheckFragment();
                if (fragment != null) {
                    try {
                        fragment.env.handler.postDelayed(fragment.progress_checker, 333);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Exits the app and then stamps `last_option_sent` on the current area-check fragment, so no
     * new popup appears in the next 2000 ms while the exit proceeds.
     */
    final DialogInterface.OnClickListener click_exit = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ActCustomSchema activity = getDialogActivity(dialog);
            if (activity != null) {
                activity.exit_app("area check cancelled by user action");
                V6FragmentAreaCheck fragment = activity.getAreaCheckFragment();
                if (fragment != null) {
                    fragment.last_option_sent = SystemClock.elapsedRealtime();
                }
            }
        }
    };
    /**
     * Turns any cancel, such as back on a cancelable dialog, into the same exit as the exit
     * button.
     */
    final DialogInterface.OnCancelListener cancel_exit = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            click_exit.onClick(dialog, 0);
        }
    };

    /**
     * Stamps the option time before opening the location settings, so the provider dialog is not
     * re-shown right after the user leaves for settings.
     */
    final DialogInterface.OnClickListener click_location_setting = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ActCustomSchema activity = getDialogActivity(dialog);
            if (activity != null) {
                V6FragmentAreaCheck fragment = activity.getAreaCheckFragment();
                if (fragment != null) {
                    fragment.last_option_sent = SystemClock.elapsedRealtime();
                }
                LocationChecker.openLocationSetting(activity);
            }
        }
    };

    /**
     * Opens the area option dialog on the current fragment; its own cancel also exits the app.
     */
    final DialogInterface.OnClickListener click_area_setting = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ActCustomSchema activity = getDialogActivity(dialog);
            if (activity != null) {
                V6FragmentAreaCheck fragment = activity.getAreaCheckFragment();
                if (fragment != null) {
                    fragment.openAreaAuthSetting();
                }
            }
        }
    };

    /**
     * Flags a reboot on both the activity and the shared area-auth backend before asking the
     * current fragment to restart the check.
     */
    final DialogInterface.OnClickListener click_restart_area_check = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ActCustomSchema activity = getDialogActivity(dialog);
            if (activity != null) {
                // The reboot flags are set even when no area-check fragment is found; only the
                // restart step needs the fragment.
                activity.isReboot = true;
                App1.ui_backend.area_auth.setReboot(true);
                V6FragmentAreaCheck fragment = activity.getAreaCheckFragment();
                if (fragment != null) {
                    fragment.restartAreaCheck();
                }
            }
        }
    };

    /**
     * Static, so it spans fragment instances; it is set in `onResume` and cleared in `onPause`.
     */
    static ActCustomSchema last_resumed_activity;
    /**
     * The dialog most recently shown through `start_dialog`; used to find the owning activity
     * after the fragment loses its activity.
     */
    Dialog last_dialog;
    /**
     * Uptime at the last resume.
     */
    long time_resumed;

    /**
     * Finds an activity for a dialog callback by trying in order: the fragment's own activity, the
     * owner of `last_dialog`, the owner of the given dialog when it is a `Dialog`, and the static
     * last resumed activity. It returns null only when all four fail, and callers skip their
     * action then.
     */
    private ActCustomSchema getDialogActivity(DialogInterface dialog) {
        ActCustomSchema result = null;
        //①

        result = (ActCustomSchema)getActivity();
        // The normal case; the later steps only run while the fragment is detached.
        if( result != null){
            return result;
        }
        log.e("getDialogActivity: Fragment.getActivity() returns null.");
        //②
        if( last_dialog == null ) {
            log.e("getDialogActivity: last_dialog is null.");
        }else{
            // The owner activity may be unset on a dialog, so a null here falls through to the
            // next source.
            result  = (ActCustomSchema)last_dialog.getOwnerActivity();
            if( result != null ){
                return result;
            }
            log.e("getDialogActivity: Dialog.getOwnerActivity() returns null.");
        }
        //③
        if( dialog == last_dialog || dialog instanceof Dialog ){
            // Reached when the given dialog is the last one or is a `Dialog` at all; the cast is
            // safe in both of those cases that occur here.
            result = (ActCustomSchema)((Dialog)dialog).getOwnerActivity();
            if( result != null ){
                return result;
            }
            log.e("getDialogActivity: getOwnerActivity() returns null. (2)");
        }else{
            log.d("getDialogActivity: DialogInterface is not Dialog.");
        }

        //④
        result = last_resumed_activity;
        // The static field may still be set from an earlier resume; null is returned as is.
        if( result == null ){
            log.d("getDialogActivity: last_resumed_activity is null.");
        }

        return result;
    }

    /**
     * Every dialog in this screen goes through here so that `last_dialog` is tracked, cancel has a
     * handler when one is given, and dismissal always restarts polling after 333 ms through
     * `click_progress`.
     */
    void start_dialog(Dialog dlg, DialogInterface.OnCancelListener listener) {
        last_dialog = dlg;
        if( listener != null )
        dlg.setOnCancelListener(listener);
        // The dismiss listener fires for every way the dialog closes, button or cancel, so the
        // poll loop always resumes.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                click_progress.onClick(dialog, 0);
            }
        });
        env.show_dialog(dlg);
    }

    /**
     * Chooses a store link for this package: the market: URL when an activity from package
     * com.android.vending can handle it, else the amzn: URL when com.amazon.venezia can handle it,
     * else the market: URL again. Lookup failures are printed and treated as no match.
     */
    public static String getUpdateURL(Context context) {
        String name = context.getPackageName();
        String url;
        PackageManager pm = context.getPackageManager();

        try {
            // `MATCH_DEFAULT_ONLY` limits results to activities that accept the default category,
            // the ones a plain view intent can start.
            url = "market://details?id=" + name;
            List<ResolveInfo> play_store_list = pm.queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PackageManager.MATCH_DEFAULT_ONLY);
            if (play_store_list != null) {
                for (ResolveInfo resolve_info : play_store_list) {
                    if ("com.android.vending".equals(resolve_info.activityInfo.packageName)) {
                        return url;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        try {
            // Checked only after the market link found no matching handler.
            url = "amzn://apps/android?p=" + name;
            List<ResolveInfo> amazon_list = pm.queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PackageManager.MATCH_DEFAULT_ONLY);
            if (amazon_list != null) {
                for (ResolveInfo resolve_info : amazon_list) {
                    if ("com.amazon.venezia".equals(resolve_info.activityInfo.packageName)) {
                        return "amzn://apps/android?p=" + name;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The fallback when neither package name matched.
        return "market://details?id=" + name;
    }


    //dev
    static class ViewHolder {
        /**
         * Holder for recycled list rows, so `getView` finds the text view once per row view.
         */
        TextView tvAreaName;
    }

    /**
     * A latitude, longitude and label for one developer-mode area entry; the list item click turns
     * its values into the location text posted to the manager.
     */
    static class LocationInfo{
        double lat;
        double lng;
        public String name;


        public double getLatitude() {
            return lat;
        }
        public double getLongitude() {
            return lng;
        }

        public LocationInfo(double lat, double lng, String name) {
            this.lat = lat;
            this.lng = lng;
            this.name = name;
        }
    }

    /**
     * Created in `freeloc_init`, so it exists only in developer builds with area selection
     * enabled.
     */
    AreaListAdapter adapter;
    /**
     * Reads straight from `location_list`, which `freeloc_init` fills before creating the adapter;
     * the count and items follow that array.
     */
    class AreaListAdapter extends BaseAdapter{

        LayoutInflater layoutInflater = env.act.getLayoutInflater();
        @Override
        public int getCount() {
            // Relies on `location_list` being set first; this adapter is only built after that
            // assignment.
            return location_list.length;
        }

        @Override
        public Object getItem(int position) {
            return location_list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses `convertView` when the list passes one and reads its holder from the tag,
         * inflating a new row only when none is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.lv_arealist,parent,false);
                holder = new ViewHolder();
                holder.tvAreaName=convertView.findViewById(R.id.tvAreaName);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            holder.tvAreaName.setText(location_list[position].name);


            return convertView;
        }
    }
    /**
     * Only set up in developer builds with area selection on; `progress_checker` and `setProgress`
     * touch it only under the same two conditions.
     */
    ListView lvAreaList;

    /**
     * Developer-only manual area picker. Both guards repeat the caller's checks, so a call under
     * any other configuration leaves the list unset.
     */
    void freeloc_init(View v){
        if( !SolvolorMeta1.DEVELOPER_MODE ) {
            return;
        }
        if( !env.getMeta().is_area_select ) {
            return;
        }
        // The first entries are the ones shown at the top of the list; item position indexes
        // straight into this array.
        location_list = new LocationInfo[]{
                new LocationInfo(35.689488, 139.691706, "JP13 東京都"),
                new LocationInfo(34.686297, 135.519661, "JP27 大阪府"),
                new LocationInfo(35.463976, 127.994052, "OUT 地域外"),
                new LocationInfo(43.064615, 141.346807, "JP01 北海道"),
                new LocationInfo(40.824308, 140.739998, "JP02 青森県"),
                new LocationInfo(39.703619, 141.152684, "JP03 岩手県"),
                new LocationInfo(38.268837, 140.872100, "JP04 宮城県"),
                new LocationInfo(39.718614, 140.102364, "JP05 秋田県"),
                new LocationInfo(38.240436, 140.363633, "JP06 山形県"),
                new LocationInfo(37.750299, 140.467551, "JP07 福島県"),
                new LocationInfo(36.341811, 140.446793, "JP08 茨城県"),
                new LocationInfo(36.565725, 139.883565, "JP09 栃木県"),
                new LocationInfo(36.390668, 139.060406, "JP10 群馬県"),
                new LocationInfo(35.856999, 139.648849, "JP11 埼玉県"),
                new LocationInfo(35.605057, 140.123306, "JP12 千葉県"),
                new LocationInfo(35.447507, 139.642345, "JP14 神奈川県"),
                new LocationInfo(37.902552, 139.023095, "JP15 新潟県"),
                new LocationInfo(36.695291, 137.211338, "JP16 富山県"),
                new LocationInfo(36.594682, 136.625573, "JP17 石川県"),
                new LocationInfo(36.065178, 136.221527, "JP18 福井県"),
                new LocationInfo(35.664158, 138.568449, "JP19 山梨県"),
                new LocationInfo(36.651299, 138.180956, "JP20 長野県"),
                new LocationInfo(35.391227, 136.722291, "JP21 岐阜県"),
                new LocationInfo(34.977120, 138.383084, "JP22 静岡県"),
                new LocationInfo(35.180188, 136.906565, "JP23 愛知県"),
                new LocationInfo(34.730283, 136.508588, "JP24 三重県"),
                new LocationInfo(35.004531, 135.868590, "JP25 滋賀県"),
                new LocationInfo(35.021247, 135.755597, "JP26 京都府"),
                new LocationInfo(34.691269, 135.183071, "JP28 兵庫県"),
                new LocationInfo(34.685334, 135.832742, "JP29 奈良県"),
                new LocationInfo(34.225987, 135.167509, "JP30 和歌山県"),
                new LocationInfo(35.503891, 134.237736, "JP31 鳥取県"),
                new LocationInfo(35.472295, 133.050500, "JP32 島根県"),
                new LocationInfo(34.661751, 133.934406, "JP33 岡山県"),
                new LocationInfo(34.396560, 132.459622, "JP34 広島県"),
                new LocationInfo(34.185956, 131.470649, "JP35 山口県"),
                new LocationInfo(34.065718, 134.559360, "JP36 徳島県"),
                new LocationInfo(34.340149, 134.043444, "JP37 香川県"),
                new LocationInfo(33.841624, 132.765681, "JP38 愛媛県"),
                new LocationInfo(33.559706, 133.531079, "JP39 高知県"),
                new LocationInfo(33.606576, 130.418297, "JP40 福岡県"),
                new LocationInfo(33.249442, 130.299794, "JP41 佐賀県"),
                new LocationInfo(32.744839, 129.873756, "JP42 長崎県"),
                new LocationInfo(32.789827, 130.741667, "JP43 熊本県"),
                new LocationInfo(33.238172, 131.612619, "JP44 大分県"),
                new LocationInfo(31.911096, 131.423893, "JP45 宮崎県"),
                new LocationInfo(31.560146, 130.557978, "JP46 鹿児島県"),
                new LocationInfo(26.212400, 127.680932, "JP47 沖縄県")
        };
        // Starts hidden; `progress_checker` shows it only while the progress text asks for an
        // area.
        lvAreaList =v.findViewById(R.id.lvAreaList);
        adapter = new AreaListAdapter();
        lvAreaList.setAdapter(adapter);
        lvAreaList.setVisibility(View.GONE);

        // A tap posts an "AreaSelect" meta command whose "location" value is "lat,lng,gps".
        lvAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VTHook.hookAction("android.widget.AdapterView$OnItemClickListener#onItemClick",
                        new Object[]{adapterView, view, position, id});
                // Bounds check against the array keeps a stale or header position from indexing
                // outside the list.
                if (position >= 0 && position < location_list.length) {
                    LocationInfo loc = location_list[position];
                    Bundle bundle = new Bundle();
                    // `%f` prints six decimals and Locale.JAPAN uses a dot as the decimal mark, so
                    // the first entry becomes "35.689488,139.691706,gps".
                    String location = String.format(Locale.JAPAN, "%f,%f,%s", loc.getLatitude(), loc.getLongitude(), "gps");
                    bundle.putString("location", location);
                    env.getSolvolor().postMetaCommand("AreaSelect", bundle);
                }
            }
        });

    }

    //animation
    ArrayList<AnimeFrames> frame_list;
    /**
     * Sum of `duration_per_list` over every block added since `initAnimeFrames` reset it.
     */
    long duration_total;

    /**
     * One block of frame resources played at a fixed rate; `duration_per_list` is that rate times
     * the frame count.
     */
    static class AnimeFrames {
        long duration_per_frame;
        long duration_per_list;
        int[] list_frame_res_id;
    }

    /**
     * The end id is exclusive: `addAnimeFrames(600, 613, 99)` gives 13 frames named splash_00600
     * to splash_00612, 1287 ms for the block. Needs an attached activity for resources and package
     * name.
     */
    void addAnimeFrames(int res_start, int res_end, long duration_per_frame) {
        AnimeFrames frames = new AnimeFrames();
        // Equal start and end give zero frames and add nothing to the total; an end below start
        // gives a negative count and the array allocation throws.
        int frame_count = res_end - res_start;
        frames.list_frame_res_id = new int[frame_count];
        frames.duration_per_frame = duration_per_frame;
        frames.duration_per_list = duration_per_frame * frame_count;
        Resources res = getActivity().getResources();
        String package_name = getActivity().getPackageName();
        for (int i = 0; i < frame_count; ++i) {
            // `getIdentifier` returns 0 for a name with no drawable, so a missing frame is stored
            // as id 0.
            frames.list_frame_res_id[i] = res.getIdentifier(String.format("splash_%05d", res_start + i), "drawable", package_name);
        }

        frame_list.add(frames);
        duration_total += frames.duration_per_list;
    }

    /**
     * Resets the frame list and total before adding the single block, so a second call does not
     * double the duration; it also records the wall-clock start time.
     */
    void initAnimeFrames() {
        frame_list = new ArrayList<AnimeFrames>();
        duration_total = 0;
        addAnimeFrames(600, 613, 99);
        logo_time_start = System.currentTimeMillis();
    }

    /**
     * Releases the decoded logo bitmap on pause; `current_res_id` is reset only when a bitmap
     * existed.
     */
    private void endLogoAnimation() {
        if( logo_bitmap != null ){
            logo_bitmap.recycle();
            logo_bitmap = null;
            current_res_id = 0;
        }
    }

    /**
     * Decodes a drawable at the coarsest power-of-two sample size that keeps its width at or above
     * `at_least_width`. For a 2000 px wide image and a 400 px minimum, width halves to 1000 then
     * 500, stops since 250 < 400, and decodes with sample size 4. Returns null if decoding fails
     * or the bounds are unknown.
     */
    public static Bitmap loadAtLeastWidth(Resources res, int res_id, int at_least_width) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            // The first decode reads only the size into `outWidth` and `outHeight`; `inScaled`
            // false keeps density scaling out of those numbers.
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            options.inSampleSize = 1;
            BitmapFactory.decodeResource(res, res_id, options);

            int width = options.outWidth;
            int height = options.outHeight;
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = false;
                int shift = 0;
                // Halves only while the next half still meets the minimum, so the result never
                // drops below it when the source was at least that wide.
                while (width / 2 >= at_least_width) {
                    width /= 2;
                    ++shift;
                }
                // `BitmapFactory` uses power-of-two sample sizes, which is why the halving count
                // is turned into a shift.
                options.inSampleSize = 1 << shift;
                bitmap = BitmapFactory.decodeResource(res, res_id, options);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Stamps the option time, then shows the area option dialog; its finish callback does nothing,
     * and polling restarts through the dismiss listener set in `start_dialog`.
     */
    void openAreaAuthSetting() {
        last_option_sent = SystemClock.elapsedRealtime();
        Dialog dlg = DlgAreaOption.create(env.act, new DlgAreaOption.Callback() {
            public void onFinish(boolean bOK) {
            }
        });
        start_dialog(dlg, cancel_exit);
    }

    /**
     * Marks area auth as required and polls at once; the next pass starts a fresh auth if the
     * fragment is resumed, otherwise `onResume` does it.
     */
    private void restartAreaCheck() {
        last_option_sent = SystemClock.elapsedRealtime();
        env.getSolvolor().setAreaAuthRequired(true);
        progress_checker.run();
    }

    /**
     * These three views are looked up in `onViewCreated`; `setProgress` uses them without null
     * checks, while `clearProgress` checks each one.
     */
    Button btnExit;
    TextView tvDesc;
    View llContent;

    /**
     * Returns true only when it has just shown the low-memory dialog; every later call returns
     * false because the one-shot flag is set.
     */
    boolean check_memory() {
        if (check_memory_done) {
            return false;
        }
        // When another dialog is up, the check is put off without setting the flag, so it runs on
        // a later poll.
        if (env.act.isDialogShown()) {
            return false;
        }
        // Set before querying, so even a normal result keeps the check from running again.
        check_memory_done = true;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) env.act.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Bytes to MiB; 20971520 available bytes gives 20.00 MB, which passes the 16 MB threshold.
        float mem_MB = mi.availMem / 1048576.0f;
        // Warns when the system reports low memory or under 16 MB is free. OK resumes polling, and
        // Finish or cancel exits the app.
        if (mi.lowMemory || mem_MB < 16.0f) {
            AlertDialog dialog = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                    .setTitle(String.format("利用可能メモリ\n%.2fMB", mem_MB))
                    .setMessage("メモリが少ないため安定した再生は行えませんが、続けますか？")
                    .setCancelable(false)
                    .setPositiveButton("OK", click_progress)
                    .setNegativeButton("終了", click_exit)
                    .create();
            start_dialog(dialog, cancel_exit);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the description for an ongoing check and hides the developer area list, which
     * `progress_checker` may show again when area selection is requested.
     */
    void setProgress() {
        //show only my app playing
        btnExit.setVisibility(env.getPlayStatus().isPlaying() ? View.VISIBLE : View.GONE);
        tvDesc.setVisibility(View.VISIBLE);
        // The list is only touched under the same conditions that created it in `freeloc_init`.
        if( SolvolorMeta1.DEVELOPER_MODE ) {
            if (env.getMeta().is_area_select) lvAreaList.setVisibility(View.GONE);
        }
    }
    /**
     * Null checks let this run even when the views were never set up, as for the developer list in
     * normal builds.
     */
    void clearProgress() {
        if(tvDesc!=null)tvDesc.setVisibility(View.GONE);
        if(btnExit!=null)btnExit.setVisibility(View.GONE);
        if( SolvolorMeta1.DEVELOPER_MODE ) {
            if (env.getMeta().is_area_select && lvAreaList!=null) lvAreaList.setVisibility(View.GONE);
        }
    }
}
