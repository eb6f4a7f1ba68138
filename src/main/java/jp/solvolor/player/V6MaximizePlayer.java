/*
 * Shows one program in a full-width dialog: title, time range, station logo, program image, a seek
 * bar with elapsed and remaining labels, and play, my-list and share buttons. The static create
 * fills the fields, inflates the layout and wires the listeners. It then starts two one-second
 * loops, seekBar_runable on this object's handler and proc_limiter_check on env.handler, and each
 * loop stops once the dialog is no longer showing. Seek bar releases go through
 * onStopTrackingTouch to TS_seekTo and TS_startPlaying, which call play_start on the
 * SolvolorManager and update the bookmark in the timefree limiter database. The static fields
 * station_Id, SEEK_POSITION and isPlayBlue are shared by all instances, so each call to create
 * overwrites them for every open player.
 */
package jp.solvolor.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.Calendar;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.helper.ShareInfo;
import jp.solvolor.player.model.event.UpdateMyFavoriteEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.AlarmUtils;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.view.PlayButton;
import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.singleton.RxBus;
import jp.solvolor.singleton.StationsByArea;

public class V6MaximizePlayer implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, Dialog.OnCancelListener, HomeLiveContract {
    /**
     * Set by create. Picks blue colors and drawables when true and red ones when false. In
     * onStopTrackingTouch it selects the path that asks for confirmation before switching to
     * timefree.
     */
    static boolean isPlayBlue;

    /**
     * Restriction kinds carried in PlayRestriction.type. getAreaErrorMessage returns
     * PR_ALLOW_SEEK, PR_MOVE_TO_LIVE, PR_STOP_AT or PR_SHOW_LOGIN, and onStopTrackingTouch passes
     * PR_MOVE_TO_LIVE as the first argument of onToTimeShift.
     */
    final static int PR_OTHER = 0;
    final static int PR_SHOW_LOGIN = 1;
    final static int PR_ALLOW_SEEK = 2;
    final static int PR_MOVE_TO_LIVE = 3;
    final static int PR_STOP_AT = 4;

    /**
     * Markers for share_url. When TS_startPlaying sees SHARE_URL_PROCESSED1, it switches the field
     * to SHARE_URL_PROCESSED2 and sends the share play beacon. Since nothing sets it back, the
     * beacon goes out at most once per player.
     */
    final static String SHARE_URL_PROCESSED1 = "share_url_processed1";
    final static String SHARE_URL_PROCESSED2 = "share_url_processed2";

    /**
     * Static, written by create. It keys the bookmark and limiter lookups in seekBar_runable,
     * onStopTrackingTouch, updatePlayButton and updateLimiter, so a newer player changes the key
     * for older ones too.
     */
    static String station_Id;
    /**
     * Copied from is_blue in create. When true, updatePlayButton treats playback as always
     * available and seekBar_runable stops syncing the bar to the bookmark.
     */
    boolean is_live;
    SolvolorProgram.Item program;

    /**
     * Static playback offset in milliseconds from the program start, since formatTime divides by
     * 1000 and 60000. create and updateSeekPosition write it; seekBar_runable and showPlayStatus
     * read it for the labels and the bar.
     */
    static long SEEK_POSITION;
    long seek_position;
    /**
     * Length of the seek bar in milliseconds. The remaining label shows seek_max minus
     * SEEK_POSITION.
     */
    long seek_max;
    /**
     * When true, updateLimiter hides both the play button and the detail row, whatever the limiter
     * state.
     */
    boolean hasAreaError;

    /**
     * For a future program, create hides the detail and close rows, and both updateLimiter and
     * updatePlayButton skip the limiter lookup.
     */
    boolean is_future;
    SolvolorStation station;
    V6DlgShareTarget share_dialog;
    SolvolorFragmentEnv env;

    boolean is_blue;
    int mode;

    SolvolorManager.AreaOrRegion aor;
    /**
     * openShareTargetDialog resets modify_from_dialog and stores the snapshot below before the
     * share dialog opens. isPlayStatusModified is true only while a share dialog exists and this
     * flag is set.
     */
    boolean modify_from_dialog;
    boolean before_share_is_playing;
    SolvolorStation before_share_station;
    String before_share_area_id;
    /**
     * For a live (blue) player, the program start and end snapshots are stored as 0 instead of the
     * play status values.
     */
    long before_share_program_start;
    long before_share_program_end;
    long before_share_seek_time;

    String share_url;

    boolean bMaximizePlay;

    Button button_MyList;
    V6FragmentHomeRoot homeRoot;
    PlayButton button_Play;
    Button button_Share;

    RelativeLayout relative_Maximize;
    ImageView imageView_CloseDlg;
    TextView textView_ProgramTitle;
    TextView textView_Time;
    LinearLayout linear_Detail;
    LinearLayout linear_Close;
    TextView textView_TImeStart;
    TextView textView_TimeEnd;
    TextView textView_TimefreeAvailable;
    ImageView imageView_Program;
    ImageView imageView_Station;
    SeekBar seekBar;
    /**
     * May be null; every call site in this class checks it first.
     */
    Callback callback;
    Dialog dialog;
    String aor_id;
    boolean addedToMyList;
    Context context;
    /**
     * Seek bar progress when the thumb is pressed. It is passed to TS_seekTo as the position to
     * restore if playback cannot start.
     */
    long last_progress;
    boolean bFromUser;
    /**
     * Becomes true once the live-to-timefree confirmation has been built, so later releases skip
     * the question.
     */
    boolean isDialogShown = false;
    long time_end;
    /**
     * Kept so that a new my-list toast, or a removal, cancels the toast still on screen.
     */
    Toast mToast;

    /**
     * Handler() with no arguments binds to the Looper of the constructing thread, so the player
     * must be created on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler();

    Handler myHandler = new Handler();
    V6FragmentProgramGuideRoot programGuideRoot;

    /**
     * Refreshes the seek bar and the elapsed and remaining labels from SEEK_POSITION. It then
     * reposts itself with no delay while the dialog shows, so it keeps running on this handler's
     * thread until the dialog is closed.
     */
    Runnable seekBar_runable = new Runnable() {
        // Example: program_start 1,000,000 and a bookmark at 1,600,000 move the bar to 600,000 ms.
        // With seek_max 3,600,000 and SEEK_POSITION 600,000, the labels read 00:10:00 and
        // 00:50:00.
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // The host hook runs first, so anything it writes through updateSeekPosition is shown
            // on this same tick.
            if (mCallbackSeekBar != null) {
                mCallbackSeekBar.updatePosition();
            }

            TimeFreeLimiterDB.Entry entry_dlg = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(station_Id, program_start, program_end);

            // Skipped for live playback and while the thumb is held, so a drag in progress is not
            // pulled back to the stored bookmark.
            if (entry_dlg != null && !is_live && !seekBar.isPressed()) {
                long seek_position = entry_dlg.seek_position - program_start;
                seekBar.setProgress((int) seek_position);
            }

            textView_TImeStart.setText(formatTime(SEEK_POSITION));
            textView_TimeEnd.setText(formatTime(seek_max - SEEK_POSITION));
            // Reposts one second later only while the dialog is showing. Once it is dismissed the
            // loop ends, and the OnShowListener in create starts it again.
            if (dialog.isShowing()) handler.postDelayed(seekBar_runable, 1000);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records whether the latest change came from touch. Seeking itself waits for the
        // release.
        bFromUser = fromUser;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        last_progress = seekBar.getProgress();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Live player: the first release builds a confirmation for switching to timefree chase
        // playback. Once that has been built, later releases call onToTimeShift directly and turn
        // the UI red.
        if (isPlayBlue) {
            if (!isDialogShown) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(env.context, R.style.MyAlertDialogStyle);

                TextView txt = new TextView(context);
                txt.setText("タイムフリー機能の\n追いかけ再生に\n移行しますか？\n");
                final boolean[] checkedItems = new boolean[1];
                checkedItems[0] = this.isDialogShown;
                txt.setGravity(Gravity.CENTER);
                txt.setTextSize(17);
                txt.setPadding(10, 20, 10, 10);
                alertDialogBuilder.setView(txt);
                // Confirming converts the bar offset to an absolute time and calls TS_seekTo with
                // play_if_needed set. If playback cannot start there, the bar returns to the
                // pressed position. The bookmark is then stored, the view is recolored red, and
                // the maximize dialog is dismissed and shown again.
                alertDialogBuilder.setPositiveButton("続ける", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("new seek", String.valueOf(seekBar.getProgress()));
                        Log.d("callback", "callback: " + callback);
                        TS_seekTo(
                                program_start + seekBar.getProgress(),
                                last_progress + program_start,
                                true,
                                false);
                        App1.ui_backend.timefree_limiter_db
                                .updateBookmarkInfo(station.id,
                                        program_start, program_end,
                                        program_start + seekBar.getProgress(),
                                        System.currentTimeMillis());
                        V6MaximizePlayer.this.dialog.dismiss();
                        textView_Time.setTextColor(0xFFE73C64);
                        seekBar.getProgressDrawable().setColorFilter(0xFFE73C64, PorterDuff.Mode.MULTIPLY);
                        seekBar.getProgressDrawable().setColorFilter(0xFFE73C64, PorterDuff.Mode.SRC_ATOP);
                        button_Play.setBackgroundResource(R.drawable.tf_btn_playing);
                        env.act.show_dialog(V6MaximizePlayer.this.dialog);
                    }
                });
                alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // the dialog closes itself
                    }
                });
                // Set when the dialog is built, not when it is confirmed, so pressing Cancel also
                // sends the next release straight to onToTimeShift.
                this.isDialogShown = true;

                // Not cancelable, so the user must pick one of the two buttons.
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                env.show_dialog(alertDialog);
            } else {
                Log.d("new seek", String.valueOf(seekBar.getProgress()));
                if (callback != null) {
                    // The fourth argument is absolute: program_start plus the bar offset.
                    callback.onToTimeShift(
                            V6MaximizePlayer.PR_MOVE_TO_LIVE,
                            station_Id,
                            aor.getAreaOrRegionId(),
                            program_start + seekBar.getProgress(),
                            true,
                            "To TimeFree Program",
                            null);
                }
                textView_Time.setTextColor(0xFFE73C64);
                seekBar.getProgressDrawable().setColorFilter(0xFFE73C64, PorterDuff.Mode.MULTIPLY);
                seekBar.getProgressDrawable().setColorFilter(0xFFE73C64, PorterDuff.Mode.SRC_ATOP);
                button_Play.setBackgroundResource(R.drawable.tf_btn_playing);
            }
            if (this.bFromUser) {
            }
        } else {
            TimeFreeLimiterDB.Entry entry_dlg = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(station_Id, program_start, program_end);

            long seek_position = program_start;
            if (entry_dlg != null) {
                seek_position = entry_dlg.seek_position;
            }

            // The area or region comes from the current location, checked against station_Id. If
            // strictAreaOrRegion finds none, the host receives null.
            String cur_location_id = StationsByArea.getInstance().getCurrentLocationId();
            SolvolorManager.AreaOrRegion aor = env.getSolvolor().strictAreaOrRegion(cur_location_id, station_Id, 1);
            String area_or_region_id = (aor == null) ? null : aor.getAreaOrRegionId();
            if (callback != null) {
                callback.onToTimeShift(
                        V6MaximizePlayer.PR_MOVE_TO_LIVE,
                        station_Id,
                        area_or_region_id,
                        program_start + seekBar.getProgress(),
                        true,
                        "To TimeFree Program",
                        null);
            }

            // play_if_needed is false, so TS_seekTo only clamps the position to the program bounds
            // and moves the bar if it differs. The host callback above handles the actual move.
            TS_seekTo(program_start + seekBar.getProgress(), program_start + last_progress, false, false);
            // Stores the absolute release time, so the next seekBar_runable tick keeps the bar
            // there instead of jumping back to an older bookmark.
            App1.ui_backend.timefree_limiter_db
                    .updateBookmarkInfo(station_Id,
                            program_start, program_end,
                            program_start + seekBar.getProgress(),
                            System.currentTimeMillis());
            if (callback != null) {
                callback.onStopSeek(seekBar);
            }

        }
    }

    /**
     * Absolute program bounds in milliseconds. Bar progress equals an absolute position minus
     * program_start, and TS_seekTo clamps positions into this range.
     */
    long program_start;
    long program_end;

    /**
     * Set through onPlayStart. It chooses the showPlayStatus branch and what the play button does.
     * showPlayStatus clears it once the play status no longer shows this program playing.
     */
    boolean isPlaying_by_Maximize;

    /**
     * Event codes 201, 202 and 203 refresh the view through showPlayStatus, and other codes are
     * ignored. It is registered in create and follows the layout's attach and detach.
     */
    final SolvolorEventListener play_listener =
            new SolvolorEventListener() {
                @Override
                public void onEvent(int cmd) {
                    switch (cmd) {
                        case 201:
                        case 202:
                        case 203:
                            showPlayStatus();
                            break;
                    }
                }
            };

    public void setCallBackUpdateSeekBar(CallbackUpdatePosition mCallbackSeekBar) {
        this.mCallbackSeekBar = mCallbackSeekBar;
    }

    CallbackUpdatePosition mCallbackSeekBar;

    /**
     * Host hooks for the events this player cannot finish alone. In this class, onToTimeShift
     * receives PR_MOVE_TO_LIVE in its first parameter and an absolute time in milliseconds in its
     * fourth.
     */
    public interface Callback {
        void onSeekBar(int seek_position, String station_id, String area_or_region_id,
                       long number_of_program, boolean shift_live,
                       String returnToTimeFree, String action, SeekBar seekBar);

        void onToTimeShift(int seek_position, String station_id, String area_or_region_id,
                           long number_of_program, boolean shift_live,
                           String returnToTimeFree, String action);

        void onStopSeek(SeekBar seekBar);

        void onClickPlayButtonMaximize(SolvolorProgram.Item program, long number_of_seconds, boolean unused);

        void addToMyList(boolean isAddToMyList);

        void onDismissDialog(boolean unused_fix_in_call);

        void onSeekByUser(SolvolorProgram.Item program, long number_of_seconds);
    }

    /**
     * Called at the start of each seekBar_runable tick, before the bookmark sync and the label
     * update.
     */
    public interface CallbackUpdatePosition {
        void updatePosition();
    }

    /**
     * Refreshed from Realm on every my-list tap and cleared after a removal.
     */
    boolean isAddedToMyList = false;

    /**
     * Builds and wires a player but does not show it; the caller must show player.dialog. Fields
     * come first, then the dialog, layout, views and listeners, and finally the limiter loop and
     * the favorite and play button drawables. seek_position and seek_max are milliseconds relative
     * to the program start, and env.act must be non-null because the dialog and the logo cache use
     * it.
     */
    public static V6MaximizePlayer create(SolvolorFragmentEnv env, boolean is_blue, boolean future, int returnCallBack, String aorId,
                                          String station_id, final SolvolorStation station, final SolvolorProgram.Item program,
                                          long seek_position, long seek_max, final Callback callback,
                                          long program_start, long program_end, Context context, SolvolorManager.AreaOrRegion aor, String url,
                                          V6FragmentHomeRoot homeRoot, V6FragmentProgramGuideRoot programGuideRoot, View view, boolean isPlayBlue, boolean addTOMyList)
    {

        // The constructor keeps only the callback, so every other field used later is assigned
        // right here.
        final V6MaximizePlayer player = new V6MaximizePlayer(env, view, callback);
        player.addedToMyList = addTOMyList;
        player.env = env;
        player.is_blue = is_blue;
        player.is_future = future;
        player.mode = returnCallBack;
        player.aor_id = aorId;
        V6MaximizePlayer.station_Id = station_id;
        player.station = station;
        player.is_live = (player.is_blue) ? true : false;
        player.program = program;
        // Static assignments: they change station_Id, SEEK_POSITION and isPlayBlue for every
        // existing player too.
        SEEK_POSITION = seek_position;
        player.seek_max = seek_max;
        player.callback = callback;
        player.program_start = program_start;
        player.program_end = program_end;
        player.context = context;
        player.share_url = url;
        player.aor = aor;
        player.homeRoot = homeRoot;
        player.programGuideRoot = programGuideRoot;
        V6MaximizePlayer.isPlayBlue = isPlayBlue;
        player.dialog = new Dialog(env.act, R.style.ShareTargetDialogTheme);

        Dialog dlg = player.dialog;
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnCancelListener(player);
        // Removing the pending runnable before posting means that showing the dialog again does
        // not start a second parallel refresh loop.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                player.handler.removeCallbacks(player.seekBar_runable);
                player.handler.postDelayed(player.seekBar_runable, 1000);
            }
        });
        // The window attributes are copied first so that only the width (full) and the vertical
        // offset of 100 px change.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        //for maximize dialog
        View view_player = env.getLayoutInflater().inflate(R.layout.v6_maximize_player, null, false);

        dlg.addContentView(view_player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        params.copyFrom(dlg.getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        params.y = 100;
        dlg.getWindow().setAttributes(params);
        Log.d("TextView TimeStart", player.formatTime(seek_position));

        view_player.findViewById(R.id.button_Play).setBackgroundResource((isPlayBlue) ? R.drawable.btn_live_share_play_blue : R.drawable.btn_share_play_red);

        player.button_Play = view_player.findViewById(R.id.button_Play);
        player.button_Play.setOnClickListener(player);

        player.button_MyList = view_player.findViewById(R.id.button_MyList);
        player.button_MyList.setOnClickListener(player);

        player.imageView_CloseDlg = view_player.findViewById(R.id.imageView_CloseDlg);
        player.linear_Detail = view_player.findViewById(R.id.linear_Detail);
        player.linear_Close = view_player.findViewById(R.id.linear_Close);
        player.linear_Close.setOnClickListener(player);
        player.textView_TimefreeAvailable = view_player.findViewById(R.id.textView_TimefreeAvailable);

        player.imageView_Program = view_player.findViewById(R.id.imageView_Program);
        player.imageView_Station = view_player.findViewById(R.id.imageView_Station);
        player.seekBar = view_player.findViewById(R.id.seekBar);
        // Drawable.setColorFilter replaces any earlier filter, so the SRC_ATOP call is the one
        // that remains.
        player.seekBar.getProgressDrawable().setColorFilter(isPlayBlue ? 0xFF00A7E9 : 0xFFE73C64, PorterDuff.Mode.MULTIPLY);
        player.seekBar.getProgressDrawable().setColorFilter(isPlayBlue ? 0xFF00A7E9 : 0xFFE73C64, PorterDuff.Mode.SRC_ATOP);
        player.seekBar.setOnSeekBarChangeListener(player);
        // The max is set before the progress so the offset is not clamped to the default max of
        // 100. Both are cast to int, which covers offsets up to Integer.MAX_VALUE ms, about 24.8
        // days.
        player.seekBar.setMax((int) seek_max);

        player.seekBar.setProgress((int) seek_position);
        player.textView_TImeStart = view_player.findViewById(R.id.textView_TimeStart);

        player.textView_TimeEnd = view_player.findViewById(R.id.textView_TimeEnd);
        player.textView_TimefreeAvailable = view_player.findViewById(R.id.textView_TimefreeAvailable);
        player.button_Share = view_player.findViewById(R.id.button_Share);

        player.relative_Maximize = view_player.findViewById(R.id.relative_Maximize);
        player.relative_Maximize.setVisibility(View.VISIBLE);
        player.button_Share.setOnClickListener(player);

        player.textView_ProgramTitle = view_player.findViewById(R.id.textView_ProgramTitle);
        player.textView_ProgramTitle.setText(program.title);
        // A title tap hides the maximize layout and tells the host through onDismissDialog(true).
        // The dialog itself stays open.
        player.textView_ProgramTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.relative_Maximize.setVisibility(View.GONE);

                if (callback != null) {
                    callback.onDismissDialog(true);
                }
            }
        });
        player.textView_Time = view_player.findViewById(R.id.textView_Time);

        SolvolorTime.TimeRangeString tr = SolvolorTime.formatTimeRange(program.time_start, program.time_end, 0);
        player.textView_Time.setText(String.format("%s %s-%s", tr.date, tr.timeStart, tr.timeEnd));
        player.textView_Time.setTextColor(isPlayBlue ? 0xFF00A7E9 : 0xFFE73C64);
        // Logo cache keyed by station id. A missing entry clears the image rather than leaving an
        // old logo.
        Bitmap bmp = env.act.station_logo_1.get(station_id);
        if (bmp == null) {
            player.imageView_Station.setImageDrawable(null);
        } else {
            player.imageView_Station.setImageBitmap(bmp);
        }
        // Glide loads program.img asynchronously into the view, tied to the given context.
        Glide.with(context).load(player.program.img).into(player.imageView_Program);

        if (future) {
            player.linear_Detail.setVisibility(View.GONE);
            player.linear_Close.setVisibility(View.GONE);
        }

        // The first status render happens before the dialog is shown. The seekBar_runable it posts
        // stops on its first run if the dialog is not showing by then.
        player.showPlayStatus();
        env.getSolvolor().addEventListener(player.play_listener);
        // The listener leaves with the dialog's window on every dismiss, and comes back when the
        // dialog is shown again.
        view_player.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                player.env.getSolvolor().addEventListener(player.play_listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                player.env.getSolvolor().removeEventListener(player.play_listener);
            }
        });

        // Sets button and detail visibility once now, then proc_limiter_check keeps it current
        // every second while the dialog shows.
        player.updateLimiter();
        env.handler.postDelayed(player.proc_limiter_check, 1000L);

        // A Realm favorite for this program selects the "added" icon in the live or timefree
        // color; otherwise the off icon is used.
        SolvolorProgram.Item progAdded = RealmOperation.getFavoriteProgram(program);

        if (progAdded != null) {
            player.button_MyList.setCompoundDrawablesWithIntrinsicBounds(isPlayBlue ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf, 0, 0, 0);
        } else {
            player.button_MyList.setCompoundDrawablesWithIntrinsicBounds(isPlayBlue ? R.drawable.ic_mylist_off : R.drawable.ic_mylist_off, 0, 0, 0);
        }

        player.button_Play.setBackgroundResource(isPlayBlue ? R.drawable.live_btn_playing : R.drawable.tf_btn_playing);
        // The final drawable follows the global play status: the playing drawable while
        // SolvolorManager reports playback, otherwise the play drawable.
        if (env.getSolvolor().getPlayStatus().isPlaying()) {
            player.button_Play.setBackgroundResource(isPlayBlue ? R.drawable.live_btn_playing : R.drawable.tf_btn_playing);
        } else {
            player.button_Play.setBackgroundResource(isPlayBlue ? R.drawable.btn_live_share_play_blue : R.drawable.btn_share_play_red);
        }

        return player;
    }

    /**
     * Returns true only for a past timefree program, when the limiter entry was consulted. The
     * program is available when both the remaining listening time and the time left until the
     * deadline are positive. Example: 5 minutes remaining with a deadline 2 hours away gives
     * available, while 0 remaining gives unavailable. It also writes the deadline and
     * remaining-time label.
     */
    boolean updatePlayButton() {
        SolvolorManager solvolor = env.getSolvolor();
        long solvolor_timefree_remaining_time = Long.MAX_VALUE;
        long timefree_available = Long.MAX_VALUE; // 最大は無限大
        long rest_time = Long.MAX_VALUE;

        boolean shouldUpdateLimiter = false;
        boolean isAvailable = false;

        //  region < Live >
        if (is_live) {
            isAvailable = true;
        } else {
            //  region< Future Program >
            if (is_future || program == null) {
                //未来の番組の場合は何もしない
            } else {
                TimeFreeLimiterDB.Entry timefree_limiter_entry = App1.ui_backend.timefree_limiter_db.getEntry(station_Id, program.time_start, program.time_end);
                //1. 残り時間
                solvolor_timefree_remaining_time = (timefree_limiter_entry == null) ? Long.MAX_VALUE : timefree_limiter_entry.remaining_time;

                //2. 視聴可能期限
                timefree_available = (timefree_limiter_entry == null) ? Long.MAX_VALUE : solvolor.getTimefreeLimiterAvailable(
                        timefree_limiter_entry.listen_start, program.time_start);

                rest_time = timefree_available - System.currentTimeMillis();

                shouldUpdateLimiter = true;

                isAvailable = (solvolor_timefree_remaining_time <= 0) ? false : (rest_time <= 0) ? false : true;
            }
        }

        if (isAvailable && station != null) {
            //check addArea
            SolvolorStation localStation = solvolor.getStationList(solvolor.getLocalArea().id).findStation(station.id);

            boolean isStationSubscribedInLocalArea = (localStation == null) ? false : true;

            boolean isStationAreaFree = station.areafree;

            if (!isStationSubscribedInLocalArea && isStationAreaFree) {
                solvolor.getLoginState().isAreaFree();
            }
        }
        // With no limiter entry, and for live or future programs, the remaining time stays
        // Long.MAX_VALUE and the label is hidden.
        if (solvolor_timefree_remaining_time == Long.MAX_VALUE) {
            textView_TimefreeAvailable.setVisibility(View.GONE);
        } else {
            long now = env.getSolvolor().getPlayStatus().getPseudoTime();
            // Hidden while the player's pseudo time lies inside the program. Outside it, the
            // visibility is left as it was.
            if (((program.time_start <= now) && (now < program.time_end))) {
                textView_TimefreeAvailable.setVisibility(View.GONE);
            }
            // Tokyo time. Hours before 5 are shown on the previous day with 24 added, so a
            // deadline at 02:30 prints as the previous day at 26:30.
            Calendar cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
            cal.setTimeInMillis(timefree_available);

            int add_hour = 0;
            if (cal.get(Calendar.HOUR_OF_DAY) < 5) {
                add_hour = 24;
                cal.setTimeInMillis(timefree_available - 24 * 3600 * 1000);
            }
            textView_TimefreeAvailable.setTextColor(0xFFE73C64);
            textView_TimefreeAvailable.setTextSize(14);
            String s = String.format(
                    "  聴取可能期限：%d/%d/%d %d:%02d" + "まで",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DATE),
                    cal.get(Calendar.HOUR_OF_DAY) + add_hour,
                    cal.get(Calendar.MINUTE));

            // The smaller of the two limits is shown. Example: 40 minutes of listening left with 3
            // hours until the deadline shows 40 minutes.
            long rest = 0;
            if (solvolor_timefree_remaining_time >= rest_time) {
                rest = rest_time;
            } else {
                rest = solvolor_timefree_remaining_time;
            }

            // Rounds up to whole minutes: 61,000 ms becomes (61,000 + 59,999) / 60,000 = 2, and
            // 60,000 becomes 1. Negative values truncate toward zero or below, and the check that
            // follows clamps them to 0.
            rest += 59999;
            rest /= 60000;

            if (rest < 0) {
                rest = 0;
            }

            textView_TimefreeAvailable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timer_new, 0, 0, 0);
            // Minutes are split into hours and minutes: 125 prints as " 02:05".
            textView_TimefreeAvailable.setText(String.format(" %02d:%02d", rest / 60, rest % 60) + " " + s);
        }
        return shouldUpdateLimiter;

    }

    /**
     * Writes the static field, so every open player reads the new position on its next refresh.
     */
    public void updateSeekPosition(long position) {
        SEEK_POSITION = position;
    }

    String getAreaOrRegionId() {
        if (aor == null) {
            return null;
        }

        return aor.getAreaOrRegionId();
    }

    /**
     * The parameter is milliseconds despite its name. Example: 3,723,000 gives "01:02:03" and
     * -5,000 gives "-00:00:05". Hours are not capped at 24.
     */
    private String formatTime(long sec) {
        final boolean is_minus = (sec < 0);
        if (sec < 0) {
            sec = -sec;
        }
        return String.format("%s%02d:%02d:%02d", is_minus ? "-" : "", sec / 60000 / 60, (sec / 60000) % 60, (sec / 1000) % 60);
    }

    public boolean isPlayStatusModified() {
        return share_dialog != null && modify_from_dialog;
    }

    //==============================================================================================
    //	Region < Life Cycle >
    public V6MaximizePlayer(SolvolorFragmentEnv env, View view_player, Callback callback) {
        // env and view_player are not stored here. create assigns env and every view, so a player
        // built only with this constructor has null views.
        this.callback = callback;
    }

    /**
     * A restriction kind from the PR_ constants together with a user-facing message.
     */
    public static class PlayRestriction {
        public int type;
        public String msg;

        public PlayRestriction(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }

    /**
     * Passes env.context, the static isPlayBlue flag and ignoreOldEvent as
     * play_now_in_any_program.
     */
    public PlayRestriction getAreaErrorMessage(boolean ignoreOldEvent) {
        return getAreaErrorMessage(env.context, env.getSolvolor(), station, program, ignoreOldEvent, isPlayBlue);
    }

    /**
     * Returns null when playback may proceed. Otherwise checks run in this order: program older
     * than 7 days (PR_ALLOW_SEEK), station without timefree, the in-area flag, then, outside the
     * local list, areafree support, the out-of-area flag and the login state. A live event request
     * (is_blue with play_now_in_any_program false) skips the age, timefree and flag checks.
     * ts_in_ng and ts_out_ng must be non-null because equals is called on them.
     */
    public static PlayRestriction getAreaErrorMessage(@NonNull Context context, @NonNull SolvolorManager solvolor, @NonNull SolvolorStation station,
                                                      @NonNull SolvolorProgram.Item program, boolean play_now_in_any_program, boolean is_blue) {

        boolean isPlayingEvent = (is_blue && !play_now_in_any_program);
        if (!isPlayingEvent) {
            String time = SolvolorTime.formatDateSpec(program.time_start);
            int prog_time_start = TextUtil.parse_int(time, 0);
            // 7 * 24 * 3600 * 1000 = 604,800,000 fits in an int. Dates are compared as integers
            // parsed from SolvolorTime.formatDateSpec, and an unparsable value becomes 0.
            int limit_time_start = TextUtil.parse_int(SolvolorTime.formatDateSpec(System.currentTimeMillis() - 7 * 24 * 3600 * 1000), 0);
            if (prog_time_start < limit_time_start) {
                return new PlayRestriction(PR_ALLOW_SEEK, context.getString(R.string.timefree_program_too_old));
            }
        }

        // A request that is not a live event stops here when the station has no timefree.
        if (!isPlayingEvent && !station.timefree) {
            return new PlayRestriction(PR_MOVE_TO_LIVE, context.getString(R.string.timefree_station_unsupported));
        }

        // A station counts as local when it appears in the station list of the manager's local
        // area.
        SolvolorStation localStation = solvolor.getStationList(solvolor.getLocalArea().id).findStation(station.id);

        boolean isStationSubscribedInLocalArea = (localStation == null) ? false : true;
        boolean isStationAreaFree = station.areafree;

        if (isStationSubscribedInLocalArea) {
            if (!isPlayingEvent && program.ts_in_ng.equals("2")) {
                return new PlayRestriction(PR_MOVE_TO_LIVE, context.getString(R.string.timefree_program_ng_in_area));
            }
        } else {
            if (!isStationAreaFree) {
                return new PlayRestriction(PR_STOP_AT, context.getString(R.string.areafree_station_unsupported));
            }
            // A program flagged "2" for outside the area gets the in-area message if it is also
            // flagged "2" inside the area, and the out-of-area message otherwise.
            if (!isPlayingEvent && program.ts_out_ng.equals("2")) {
                if (program.ts_in_ng.equals("2")) {
                    return new PlayRestriction(PR_MOVE_TO_LIVE, context.getString(R.string.timefree_program_ng_in_area));
                } else {
                    return new PlayRestriction(PR_MOVE_TO_LIVE, context.getString(R.string.timefree_program_ng_out_area));
                }
            }
            // Outside the local area, an areafree login is required: unpaid accounts get
            // PR_STOP_AT and the rest get PR_SHOW_LOGIN.
            if (!solvolor.getLoginState().isAreaFree()) {
                if (solvolor.getLoginState().isUnpaid()) {
                    return new PlayRestriction(PR_STOP_AT, context.getString(R.string.areafree_unpaid));
                }
                return new PlayRestriction(PR_SHOW_LOGIN, context.getString(R.string.areafree_permission));
            }
        }
        return null;
    }

    /**
     * Does nothing without a program. It records the current play status, then opens the share
     * target dialog at the bar's current offset with any area restriction message, and blurs the
     * fragment container behind it.
     */
    private void openShareTargetDialog() {
        if (program == null) {
            return;
        }

        modify_from_dialog = false;

        PlayStatusReceiver play_status = env.getPlayStatus();
        before_share_is_playing = play_status.isPlaying();
        before_share_station = play_status.getStation();

        if (before_share_station != null) {
            before_share_area_id = play_status.getAreaOrRegionId();
            before_share_program_start = (isPlayBlue) ? 0 : play_status.getProgramStart();
            before_share_program_end = (!isPlayBlue) ? play_status.getProgramEnd() : 0;

        }

        PlayRestriction area_error = getAreaErrorMessage(true);

        // The value is the program length in milliseconds, clamped to at least 1 and at most
        // Integer.MAX_VALUE, so a zero-length program passes 1.
        int max_seconds = (int) clip_long(1, Integer.MAX_VALUE, program.time_end - program.time_start);

        BlurHelper blur_helper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
        share_dialog = V6DlgShareTarget.create(env, is_blue, is_future, getAreaOrRegionId(), aor, station, program,
                seekBar.getProgress(), max_seconds, (area_error == null) ? null : area_error.msg, null, blur_helper, false, null, null);
        blur_helper.startBlur();
        env.act.show_dialog(share_dialog.dialog);
    }

    /**
     * Returns false, without starting anything, when there is no program or it is too early.
     * Playback may start only after the program start plus one minute plus the buffer. Example:
     * with a 10 s buffer and a program started 65 s ago, 60,000 + 10,000 - 65,000 = 5,000 > 0, so
     * it is refused.
     */
    private boolean TS_startPlaying(long seek_position, boolean remove_area_free, boolean from_user) {
        if (program == null) {
            return false;
        }
        boolean play_now_in_any_program = (from_user) ? is_live : false;
        long sec_playback = env.getPlayStatus().getBufferDuration() * 1000L;

        // playback may start only one minute plus the buffer after the program start
        if (program.time_start + 60000L + sec_playback - System.currentTimeMillis() > 0) {
            return false;
        }
        // Bit 0 marks a user request and bit 1 live playback for that user request: a user request
        // on a live player gives 3, and any non-user request gives 0.
        int mode = (play_now_in_any_program ? 2 : 0)
                | (from_user ? 1 : 0);
        if (SHARE_URL_PROCESSED1.equals(share_url)) {
            this.share_url = SHARE_URL_PROCESSED2;
            ShareInfo.sendSharePlayBeacon(env.getSolvolor(), station.id, SolvolorTime.formatTSTimeSpec(seek_position));
        }

        // Uses the stored program_start and program_end fields, not program.time_start and
        // time_end.
        env.getSolvolor().play_start(
                getAreaOrRegionId(),
                station,
                program.title,
                program_start,
                program_end,
                seek_position,
                mode,
                null,
                ""
        );
        return true;
    }

    /**
     * The position is absolute and is clamped to [program_start, program_end] first. When
     * play_if_needed is set, a non-user seek into the last 15 s starts playback directly with mode
     * 0. Otherwise TS_startPlaying is tried, and on refusal the bar goes back to currentPosition,
     * unless that is 0, and the method returns. Example: seeking to program_end - 10,000 takes the
     * direct path.
     */
    private void TS_seekTo(long seek_position, long currentPosition, boolean play_if_needed, boolean from_user) {
        if (program == null) {
            return;
        }

        seek_position = clip_long(program_start, program_end, seek_position);
        if (play_if_needed) {
            if (!from_user && seek_position > program_end - 15000) {
                env.getSolvolor().play_start(
                        getAreaOrRegionId(),
                        station,
                        program.title,
                        program_start,
                        program_end,
                        seek_position,
                        0,
                        PlayStopReason.UserControl,
                        "");
            } else {
                if (!TS_startPlaying(seek_position, true, from_user)) {
                    // playback could not start: restore the previous position
                    if (!from_user) {
                        if (currentPosition != 0) {
                            seekBar.setProgress((int) (currentPosition - program_start));
                        }

                        long duration = program_end - program_start;
                    }
                    return;
                }
            }
        }
        // For non-user seeks the bar is moved to the clamped offset; a user drag already placed
        // it.
        if (!from_user) {
            long seek_ms = seek_position - program_start;
            if (seekBar.getProgress() != seek_ms) {
                seekBar.setProgress((int) seek_ms);
            }
        }
    }

    /**
     * Decides the visibility of the play button and the detail row. Both are hidden for a future
     * program or without a program, and both are shown for a blue player. A timefree program
     * always shows the detail row, and the play button only while both limits are positive.
     * hasAreaError hides both. Returns true only on the timefree path, which keeps
     * proc_limiter_check repeating.
     */
    boolean updateLimiter() {
        SolvolorManager solvolor = env.getSolvolor();
        long solvolor_timefree_remaining_time = Long.MAX_VALUE;
        long timefree_available = Long.MAX_VALUE; // 最大は無限大
        long rest_time = Long.MAX_VALUE;

        boolean shouldUpdateLimiter = false;

        boolean show_layout = false;
        boolean show_detail_bar = false;

        if (is_future || program == null) {//未来の番組の場合は何もしない
        } else if (is_blue) { // live : always available
            show_layout = true;
            show_detail_bar = true;
        } else {
            show_detail_bar = true;
            TimeFreeLimiterDB.Entry timefree_limiter_entry = App1.ui_backend.timefree_limiter_db.getEntry(station_Id, program.time_start, program.time_end);
            //1. 残り時間
            solvolor_timefree_remaining_time = (timefree_limiter_entry == null) ? Long.MAX_VALUE : timefree_limiter_entry.remaining_time;

            //2. 視聴可能期限
            timefree_available = (timefree_limiter_entry == null) ? Long.MAX_VALUE : solvolor.getTimefreeLimiterAvailable(
                    timefree_limiter_entry.listen_start, program.time_start);

            rest_time = timefree_available - System.currentTimeMillis();

            shouldUpdateLimiter = true;

            show_layout = (solvolor_timefree_remaining_time <= 0) ? false : (rest_time <= 0) ? false : true;
        }

        if (hasAreaError) {
            show_layout = false;
            show_detail_bar = false;
        }

        button_Play.setVisibility((show_layout) ? View.VISIBLE : View.GONE);
        linear_Detail.setVisibility((show_detail_bar) ? View.VISIBLE : View.GONE);
        return shouldUpdateLimiter;
    }

    /**
     * Removes any pending copy first so only one stays queued. It reposts each second while the
     * dialog shows and updateLimiter returns true, so live and future players stop after one run.
     */
    final Runnable proc_limiter_check = new Runnable() {
        @Override
        public void run() {
            env.handler.removeCallbacks(proc_limiter_check);
            if (dialog.isShowing()) {
                if (updateLimiter()) {
                    env.handler.postDelayed(proc_limiter_check, 1000L);
                }
            }
        }
    };

    /**
     * Runs on back press or an outside touch, since create makes the dialog cancelable on both.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        dialog.dismiss();
    }

    public void onPlayStart(boolean value) {
        this.isPlaying_by_Maximize = value;
        showPlayStatus();
    }

    /**
     * Without maximize playback, the labels and bar come from SEEK_POSITION. With it, the method
     * returns early when no stream time has arrived yet, when bit 0 of the play status flags is
     * set, or while the host detail fragment is closing its share dialog. Otherwise it clears
     * isPlaying_by_Maximize unless the play status shows this program playing. The play button and
     * limiter label are refreshed only when no early return is taken.
     */
    void showPlayStatus() {
        if (!isPlaying_by_Maximize) {
            textView_TImeStart.setText(formatTime(SEEK_POSITION));
            Log.d("DDD", formatTime(SEEK_POSITION));
            textView_TimeEnd.setText(formatTime(seek_max - SEEK_POSITION));
            Log.d("EEE {pos}", String.valueOf(SEEK_POSITION));
            Log.d("EEE {max}", String.valueOf(seek_max));
            seekBar.setProgress((int) SEEK_POSITION);
            seekBar.setMax((int) seek_max);
            handler.postDelayed(seekBar_runable, 1000);
        } else {
            handler.postDelayed(seekBar_runable, 1000);
            Log.d("IsPlayByMaximize", "1");
            PlayStatusReceiver ps = env.getSolvolor().getPlayStatus();
            long now = ps.getValidStreamTime();
            long update = ps.getStreamTimeUpdate();
            if (update <= 0) {
                return;
            }
            seekBar.setProgress((int) SEEK_POSITION);
            seekBar.setMax((int) seek_max);
            int flags = ps.getFlags();

            if ((flags & 1) != 0) {
                return;
            }
            if (env.fragment instanceof V6FragmentHomeDetailProgram && ((V6FragmentHomeDetailProgram) env.fragment).isClosingShareDialog) {
                return;
            }
            // This program counts as playing only if the playing station matches
            // program.station_id, the valid stream time lies within the play status program
            // bounds, and playback is active.
            SolvolorStation station = ps.getStation();
            boolean now_p = (station != null && program.station_id.equals(station.id));
            if (now_p) {
                now_p = ps.getProgramStart() <= now && now < ps.getProgramEnd() && ps.isPlaying();
            }

            if (!now_p) {
                isPlaying_by_Maximize = false;
            }
        }
        updatePlayButton();
    }

    @Override
    public void onClick(View v) {
        // The close row dismisses the dialog. The other cases handle the play, my-list and share
        // buttons.
        switch (v.getId()) {
            case R.id.linear_Close: {
                dialog.dismiss();
                break;
            }
            case R.id.button_Play: {
                PlayStatusReceiver p = env.getSolvolor().getPlayStatus();

                // Playback started from this player is handed to the host along with the current
                // bar offset.
                if (isPlaying_by_Maximize) {

                    if (callback != null) {
                        callback.onClickPlayButtonMaximize(program, seekBar.getProgress(), false);
                    }
                } else {
                    // Otherwise the global play status decides: active playback is stopped with
                    // UserControl, and anything else is started through the host. The drawable
                    // changes right away, before any play event arrives.
                    if (p.isPlaying()) {

                        long now = env.getSolvolor().getPlayStatus().getPseudoTime();

                        if (isPlayBlue) {
                            button_Play.setBackgroundResource(R.drawable.btn_live_share_play_blue);
                        } else {
                            button_Play.setBackgroundResource(R.drawable.btn_share_play_red);
                        }
                        env.getSolvolor().play_stop(PlayStopReason.UserControl);
                    } else {
                        if (callback != null) {
                            callback.onClickPlayButtonMaximize(program, seekBar.getProgress(), false);
                        }
                        if (isPlayBlue) {
                            button_Play.setBackgroundResource(R.drawable.live_btn_playing);
                        } else {
                            button_Play.setBackgroundResource(R.drawable.tf_btn_playing);
                        }
                    }
                }
                break;
            }
            // Toggles the favorite. An existing favorite is removed only after an OK confirmation;
            // a new one is added at once with a disabled alarm.
            case R.id.button_MyList: {
                final SolvolorProgram.Item prog = RealmOperation.getFavoriteProgram(program);
                isAddedToMyList = prog != null;

                if (isAddedToMyList) {
                    //if added to my list before
                    new AlertDialog.Builder(env.act)
                            .setCancelable(true)
                            .setMessage("削除しても良いですか？")
                            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    final SolvolorProgram.Item prog = RealmOperation.getFavoriteProgram(program);
                                    // Deletion is skipped when no favorite is found or its db_id
                                    // is -1. The linked alarm is deleted only when it loads with
                                    // an id other than -1.
                                    if (prog != null && prog.db_id != -1) {
                                        RealmOperation.deleteFavoriteProgram(prog);
                                        if (mToast != null) mToast.cancel();
                                        AlarmData alarmData = AlarmData.loadItem(env.act.getContentResolver(), prog.alarm_id);

                                        // The alarm record is deleted only when one exists for
                                        // the favorite.
                                        if (alarmData != null && alarmData.id != -1) {
                                            alarmData.delete(env.act, true);
                                        }
                                            if (mToast != null) mToast.cancel();
                                            button_MyList.setCompoundDrawablesWithIntrinsicBounds(isPlayBlue ? R.drawable.ic_mylist_off : R.drawable.ic_mylist_off, 0, 0, 0);
                                            if (callback != null) {
                                                callback.addToMyList(false);
                                            }
                                            isAddedToMyList = false;
                                            // Published so that other screens listening on RxBus
                                            // can reload their favorites.
                                            RxBus.publish(new UpdateMyFavoriteEvent());
                                    }
                                }
                            }).show();
                } else {
                    //if add to MyList new
                    AlarmData alarm = V6FragmentAlarmForm.createFromProgram(env, program, null);
                    // The alarm is saved disabled, and its id is stored on the program before the
                    // Realm upsert so the favorite keeps a link to it.
                    alarm.last = System.currentTimeMillis();
                    program.alarm_enabled = alarm.enabled = false;
                    program.alarm_id = alarm.save(env.act);
                    // An empty searchTitle falls back to the program title.
                    if (TextUtils.isEmpty(program.searchTitle)) {
                        program.searchTitle = program.title;
                    }
                    RealmOperation.insertOrUpdateMyFavoriteProgram(program, station);

                    button_MyList.setCompoundDrawablesWithIntrinsicBounds(isPlayBlue ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf, 0, 0, 0);
                    if (callback != null) {
                        callback.addToMyList(true);
                    }
                    if (mToast != null) mToast.cancel();
                    mToast = Toast.makeText(env.act, "マイリストに追加しました", Toast.LENGTH_SHORT);
                    mToast.show();
                    // After saving, the in-memory item's db_id and alarm_id are reset to -1. The
                    // next tap finds the stored favorite again through
                    // RealmOperation.getFavoriteProgram.
                    program.db_id = -1;
                    program.alarm_id = -1;
                    RxBus.publish(new UpdateMyFavoriteEvent());
                }
                break;
            }
            case R.id.button_Share: {
                openShareTargetDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resolves and stores aor for the given area and station. If that fails it shows an
     * invalid-station alert and leaves aor null, so getAreaOrRegionId then returns null.
     */
    public void flickToTimeShift(int seek_position_since_program_start, final String station_id,
                                 String area_or_region_Id, final long num_mseconds_since_program_start, boolean useCallback, String returnToTimeFree, String action) {

        this.aor = env.getSolvolor().strictAreaOrRegion(area_or_region_Id, station_id, 1);
        if (aor == null) {
            AlertDialog alert = (new android.app.AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle))
                    .setMessage("放送局の指定が無効です")
                    .setCancelable(true)
                    .setNegativeButton(R.string.close, null)
                    .create();
            env.show_dialog(alert);
            return;
        }
    }

    /**
     * Clamps v into [min, max]. Example: clip_long(1, Integer.MAX_VALUE, 0) returns 1. The result
     * is undefined in spirit if min > max, since min is checked first.
     */
    private static long clip_long(long min, long max, long v) {
        return (v < min) ? min : (v > max) ? max : v;
    }
}
