/*
 * Shows a full-screen player dialog for one program on top of the shared V6MinimizePlayer
 * singleton. The dialog can only be built through create, which copies every argument into fields
 * and marks them valid. onCreateView inflates the layout, wires the seek bar, play, my-list,
 * share, title, close and flick controls, registers three player callbacks and calls bindUI to
 * paint titles, images, times, the seek bar and the time-free remaining-time line. After that,
 * player callbacks keep the views current until onDismiss unregisters them, while onStart and
 * onStop bracket two RxBus subscriptions. Positions are held in milliseconds, and the seek bar
 * counts whole seconds.
 */
package jp.solvolor.player.expansion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.galdenia.view.FlickLinearLayout;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.App1;
import jp.solvolor.player.BaseFragment;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.UnpaidWarning;
import jp.solvolor.player.V6DlgShareTarget;
import jp.solvolor.player.V6FragmentHomeDetailProgram;
import jp.solvolor.player.V6MinimizePlayer;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.expansion.Handlers.VoidCallHandler;
import jp.solvolor.player.model.event.DispatchUrlLiveEvent;
import jp.solvolor.player.model.event.TimeFreePlayFinishEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.view.PlayButton;
import jp.solvolor.singleton.StationsByArea;

/**
 * The whole dialog state is held in plain fields filled by create rather than in fragment
 * arguments, so it exists only on the instance that create returned.
 */
@SuppressWarnings({
        "OverlyCoupledClass"
        , "UnusedDeclaration"
        , "FieldCanBeLocal"
        , "OverlyCoupledMethod"
        ,"OverlyLongMethod"
})
public class MaximizePlayerDialog extends DialogFragment {

    // Log tag for this class; the log calls below pass literal tags instead.
    @SuppressWarnings("unused")
    private static final String TAG = "MaximizePlayerDialog";

    // ダイアログの生成に必要な情報を全て設定し、パラメータ有効として返します。
    public static MaximizePlayerDialog create(
        int mode,
        String aorID,
        String stationID,
        String shareURL,
        SolvolorFragmentEnv env,
        SolvolorStation station,
        SolvolorProgram.Item program,
        SolvolorManager.AreaOrRegion aor,
        long seekPosition,
        long seekMax,
        long programStart,
        long programEnd,
        boolean isLive,
        boolean isFuture,
        boolean isAddedToMyList,
        String recommendStr,
        BlurHelper blurHelper,
        V6MinimizePlayer.Callback callback) {
        // Every argument is copied as given with no checks, so a null env, program, station or aor
        // only fails later, when onCreateView, bindUI or a click handler dereferences it.
        MaximizePlayerDialog dialog = new MaximizePlayerDialog();
        dialog.mode = mode;
        dialog.aorID = aorID;
        dialog.stationID = stationID;
        dialog.shareURL = shareURL;
        dialog.env = env;
        dialog.station = station;
        dialog.program = program;
        dialog.aor = aor;
        dialog.seekPosition = seekPosition;
        dialog.seekMax = seekMax;
        dialog.programStart = programStart;
        dialog.programEnd = programEnd;
        dialog.isLive = isLive;
        dialog.isFuture = isFuture;
        dialog.isAddedToMyList = isAddedToMyList;
        dialog.recommendStr = recommendStr;
        dialog.blurHelper = blurHelper;
        dialog.callback = callback;
        // This flag is set last and is the only thing onCreate checks, so create is the sole path
        // that yields a dialog that stays open.
        dialog.isParamValid = true;
        return dialog;
    }

    // Stays false on any instance built without create, for example one the fragment framework
    // re-instantiates with the no-argument constructor; onCreate then dismisses it straight away.
    boolean isParamValid = false;
    int mode;
    String aorID;
    String stationID;
    String shareURL;
    SolvolorFragmentEnv env;
    SolvolorStation station;
    SolvolorProgram.Item program;
    SolvolorManager.AreaOrRegion aor;
    // seekPosition is the playback offset from the program start in milliseconds, and seekMax is
    // the program length in milliseconds; the seek bar shows both divided by 1000.
    long seekPosition;
    long seekMax;
    long programStart;
    long programEnd;
    boolean isLive;
    boolean isFuture;
    String recommendStr;
    // Time of the last accepted seek-bar release or play tap in elapsed-realtime milliseconds,
    // shared by both, so a seek release can also block a play tap that follows within 1000 ms.
    private long mLastClickTime = 0;
    // The dialog drives the player singleton directly, and the player's handlers registered in
    // onCreateView call back into this instance until onDismiss removes them.
    V6MinimizePlayer player = V6MinimizePlayer.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without valid parameters every later step would dereference null fields, so the dialog
        // closes itself and skips the style setup.
        if( !isParamValid ){
            // 必要な情報が与えられなかった
            this.dismiss();
            return;
        }

        // setStyle has to run here, before the dialog window is created, for the title-less theme
        // to take effect.
        setStyle(STYLE_NO_TITLE, R.style.ShareTargetDialogTheme);

    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog can be null, for example when the fragment is shown as an embedded view, so
        // the window sizing runs only for a real dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to the full screen; this is done in onStart because the
            // window exists only once the dialog has been created.
            dialog.getWindow().setLayout(width, height);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        // A fresh container is created on every start, and onStop clears it, so subscriptions
        // never outlive the visible period.
        compositeDisposable = new CompositeDisposable();

        // When time-free playback finishes, the bar, the counters and the stored bookmark are
        // reset to the program start.
        Disposable disposable = RxBus.listen(TimeFreePlayFinishEvent.class)
                .subscribe(timeFreePlayFinishEvent -> {
                    seekBarToStartPosition();
                }, e -> e.printStackTrace());
        compositeDisposable.add(disposable);

        // A dispatched live-URL event closes this dialog, so it never stays on screen over the
        // playback that the event starts.
        Disposable dispatchUrlLiveEvent = RxBus.listen(DispatchUrlLiveEvent.class)
                .subscribe(event -> {
                    dismiss();
                }, e -> e.printStackTrace());
        compositeDisposable.add(dispatchUrlLiveEvent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 表示を更新
        if (player.isMediaPlaying()) {
            // The play button is re-synced on each resume, because the playback state may have
            // changed while the dialog was not in the foreground.
            button_Play.changePlayButton(player.isBlue());
        } else {
            button_Play.changePauseButton(player.isBlue());
        }

        // setIsResumeShowCompanionBanner suppresses the banner for exactly one resume; the flag is
        // then set back to true, so later resumes show it again.
        if(isResumeShowCompanionBanner) {
            player.resumeShowCompanionBanner();
        } else {
            isResumeShowCompanionBanner = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear disposes both RxBus subscriptions, so events arriving while the dialog is stopped
        // do not touch its views.
        compositeDisposable.clear();
    }

    private void seekBarToStartPosition() {
        // Resets to offset 0; with seekMax 3,600,000 the bar gets a max of 3600 at progress 0, and
        // the counters read 00:00:00 and 01:00:00.
        seekPosition = 0;
        seekBar_TimeProgress.setMax((int) (seekMax / 1000));
        seekBar_TimeProgress.setProgress((int) (seekPosition / 1000));

        textView_TimeStart.setText(formatTime(seekPosition));
        textView_TimeEnd.setText(formatTime(seekMax));

        // With an offset of 0 the target is the program start itself; the clip keeps it inside the
        // player's start-to-end range.
        long target = clipLong(
                player.getProgramStart(),
                player.getProgramEnd(),
                seekPosition + player.getProgramStart());

        // Stores the bookmark for this station and program span at the clipped target, stamped
        // with the current wall-clock time.
        App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(
                station.id,
                player.getProgramStart(),
                player.getProgramEnd(),
                target,
                System.currentTimeMillis()
        );
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    View rootView;
    LinearLayout linear_close_area;
    ImageView  imageView_Close;
    ImageView  imageView_Program;
    ImageView imageView_CompanionBanner;
    ImageView imageView_Station;
    TextView textView_TimeStart;
    TextView textView_TimeEnd;
    TextView textView_Tag;
    TextView textView_Title;
    TextView textView_TimeRange;
    TextView textView_TimeFreeAvailable;
    PlayButton button_Play;
    Button button_MyList;
    Button button_Share;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up once here and kept in a field; the handlers and bindUI rely on
        // these fields being set before they run.
        rootView = inflater.inflate(R.layout.expansion_maximize_player, container, false);
        linear_close_area = (LinearLayout) rootView.findViewById(R.id.llClickClosingArea);
        imageView_Close = (ImageView) rootView.findViewById(R.id.imageView_Close);
        imageView_Program = (ImageView) rootView.findViewById(R.id.imageView_Program);
        imageView_CompanionBanner = (ImageView) rootView.findViewById(R.id.imageView_CompanionBanner);
        imageView_Station = (ImageView) rootView.findViewById(R.id.imageView_Station);
        textView_TimeStart = (TextView) rootView.findViewById(R.id.textView_TimeStart);
        textView_TimeEnd = (TextView) rootView.findViewById(R.id.textView_TimeEnd);
        textView_Tag = (TextView) rootView.findViewById(R.id.textView_Tag);
        textView_Title = (TextView) rootView.findViewById(R.id.textView_Title);
        textView_TimeRange = (TextView) rootView.findViewById(R.id.textView_TimeRange);
        textView_TimeFreeAvailable = (TextView) rootView.findViewById(R.id.textView_TimeFreeAvailable);
        button_Play = (PlayButton) rootView.findViewById(R.id.button_Play);
        button_MyList = (Button) rootView.findViewById(R.id.button_MyList);
        button_Share = (Button) rootView.findViewById(R.id.button_Share);
        seekBar_TimeProgress = (SeekBar) rootView.findViewById(R.id.seekBar_TimeProgress);

        llFlicker = (FlickLinearLayout)rootView.findViewById(R.id.llFlicker);

        // karte map
        String miniViewEventName;
        String largeViewEventName;
        // The analytics event names depend on whether the program ended before the player's pseudo
        // time; the mini name is kept for the close button below.
        long current_time = env.getSolvolor().getPlayStatus().getPseudoTime();
        if (program.time_end < current_time) {
            miniViewEventName = "program_listen_timefree_mini";
            largeViewEventName = "program_listen_timefree_large";
        } else {
            miniViewEventName = "program_listen_live_mini";
            largeViewEventName = "program_listen_live_large";
        }

        // The large-view event is sent once per view creation, using the program title, station
        // and start time.
        KarteManager.getInstance().sendViewEvent(largeViewEventName,
                KarteManager.formatEventTitleProgram(program.title, program.station_id, program.time_start));

        // 番組タイトルをタップすると番組詳細を表示する
        textView_Title.setOnClickListener(v->{

            // ダイアログを閉じる
            dismiss();

            // 番組情報が無い場合はここまで
            if( program == null ) return;

            // エリアIDを取得
            SolvolorManager.AreaOrRegion aor = env.getSolvolor()
                    .strictAreaOrRegion(
                            StationsByArea.getInstance().getCurrentLocationId()
                            ,program.station_id,0
                    );

            // 番組詳細画面を表示
            BaseFragment base_fragment=(BaseFragment)env.act.getFragmentController().rootFragment();
            // The detail screen is opened through the root BaseFragment, using a different
            // createTimeShift overload depending on isLive; the dialog has already been dismissed
            // by this point.
            base_fragment.addFragment(
                    isLive ?
                            V6FragmentHomeDetailProgram.createTimeShift(
                                    3
                                    ,program.station_id
                                    ,aor.getAreaOrRegionId()
                                    ,program.time_start
                                    ,program
                                    ,false
                                    ,null
                                    ,4
                            )
                            : V6FragmentHomeDetailProgram.createTimeShift(
                            3
                            ,program.station_id
                            ,aor.getAreaOrRegionId()
                            ,program.time_start
                            ,program
                            ,false
                            ,null
                            ,true,""
                            ,4));
        });

        // The button starts in the state changePlayButton sets, and onResume and bindUI correct it
        // afterwards from the player's playing state.
        button_Play.changePlayButton(player.isBlue());

        // 閉じる
        imageView_Close.setOnClickListener((v) -> {
            // karte map
            KarteManager.getInstance().sendViewEvent(miniViewEventName,
                    KarteManager.formatEventTitleProgram(program.title, program.station_id, program.time_start));
            // Close sends the mini-view event before dismissing, paired with the large-view event
            // sent when the view was created.
            dismiss();
        });

        // CM再生中にシークバーが動かないようにする
        seekBar_TimeProgress.setOnTouchListener( (v, event) -> player.cmDataList.size() > 0 );

        // シークバーの変更の処理
        seekBar_TimeProgress.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            // Set only in the confirm handler, after which a later rewind on this listener seeks
            // directly instead of asking again.
            boolean isLivePlaybackConfirm = false ;

            // ツマミをドラッグしたときに呼ばれる
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

                //手動でシークバーの位置を戻す場合もここが呼び出される
                if(fromUser) {
                    // Progress is in seconds, and both counters are derived from it: progress 90
                    // with seekMax 3,600,000 shows 00:01:30 elapsed and 00:58:30 remaining.
                    long position = seekBar.getProgress() * 1000;
                    textView_TimeStart.setText(formatTime(position));
                    textView_TimeEnd.setText(formatTime(seekMax - position));
                    seekBar_TimeProgress.setProgress((int) (position / 1000));
                }

                // 移動中のポップアップの値を設定
                setTextPopupSeekPos( progress * 1000);
            }
            // ツマミに触ったときに呼ばれる
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The player's progress timer is paused while the thumb is held, so the timer's
                // position ticks do not pull the bar away from the finger.
                player.stopTimer();

                // ポップアップを表示する
                showPopupSeekPos();
            }

            // ツマミを離したときに呼ばれる
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // 500ミリ秒未満の連打を許可しない。
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    // A release less than 500 ms after the last accepted one is ignored, but the
                    // popup is still closed and the timer restarted, so neither is left hanging.
                    closePopupSeekPos();
                    player.startTimer();
                    return;
                }

                // Only releases that pass the 500 ms check update the timestamp, so each rejected
                // release is measured against the last accepted one.
                mLastClickTime = SystemClock.elapsedRealtime();

                //ポップアップを閉じる
                closePopupSeekPos();

                int       currPos = seekBar.getProgress();
                Log.e("SeekPos", String.valueOf(currPos));
                Log.e("CurrentPos", String.valueOf(player.getSeekPosition()));

                // playStatus can be null; each check below treats null the same as not playing.
                PlayStatusReceiver playStatus = env.getPlayStatus();

                //ライブ再生の場合は巻き戻し時に追いかけ再生の確認ダイアログを表示する
                //ライブ再生でない場合はシークして再生する
                if (player.isBlue()) {
                    //現在位置より前に巻き戻した場合
                    if(seekBar.getProgress() < (player.getSeekPosition() / 1000)) {

                        // When isBlue is true and the thumb is moved behind the player's current
                        // position, the user is asked once to confirm before any seek happens.
                        if(!isLivePlaybackConfirm) {
                            TextView textView = new TextView(getContext());
                            textView.setText("聴取中の番組を追いかけ再⽣しますか？");

                            textView.setGravity(Gravity.CENTER);
                            textView.setTextSize(13.0f);
                            textView.setPadding(20,40,20,10);


                            // setCancelable(false) forces a choice, so one of the two button
                            // handlers always runs and either restarts the timer or replaces this
                            // dialog.
                            env.show_dialog(
                                    new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                                            .setView(textView)
                                            .setPositiveButton("続ける", (dialog, which) -> {

                                                // The analytics extras describe the program's date,
                                                // start, end and station, and is_continue is 1 on
                                                // this button and 0 on cancel.
                                                HashMap<String, Object> extras = new HashMap<>();
                                                extras.put("program_title",program.title);
                                                extras.put("program_date",TreasureDataManager.convertTimeStringToDateString(
                                                        TreasureDataManager.convertTimeToString2(new Date(program.time_start))));
                                                extras.put("program_start_time",TreasureDataManager.convertTimeToString(new Date(program.time_start)));
                                                extras.put("program_end_time",TreasureDataManager.convertTimeToString(new Date(program.time_end)));
                                                extras.put("station_id",program.station_id);
                                                extras.put("is_continue",1);
                                                // Treasure
                                                TreasureDataManager.getInstance().sendClickEvent(
                                                        env.act.solvolor,
                                                        "program_details_chasing_playback_dialog",
                                                        "E-1-5",
                                                        "E-2-5",
                                                        extras
                                                );
                                                // ダイアログを閉じる
                                                dismiss();

                                                // ライブ状態を解除
                                                player.setBlue(false);
                                                // mediaPlayer 停止
                                                player.stopMedia();

                                                // UI などでシークストップを通知
                                                player.NotifyDataChanged();

                                                // The confirm path stops playback, clears isBlue and
                                                // notifies listeners, then moves the player to the
                                                // chosen offset before opening the replacement
                                                // dialog.
                                                isLivePlaybackConfirm = true;
                                                //シーク位置を設定して新しいダイアログを表示する
                                                player.setSeekPosition(currPos * 1000);
                                                // The replacement dialog is built with isLive false
                                                // and the chosen offset, while every other argument
                                                // is passed on unchanged from this dialog.
                                                MaximizePlayerDialog dialog_new = MaximizePlayerDialog.create(
                                                        mode, aorID, program.station_id, shareURL, env,
                                                        station, program, aor,
                                                        currPos * 1000,
                                                        seekMax,
                                                        programStart,
                                                        programEnd,
                                                        false, isFuture,
                                                        player.isAddMyList(),
                                                        recommendStr, blurHelper, callback);
                                                // The new dialog is shown through the activity's
                                                // fragment manager, because this fragment has
                                                // already been dismissed by this point.
                                                dialog_new.show(env.act.getSupportFragmentManager(), "MaximizePlayerDialog");

                                                // 最後に聴いた局として保存
                                                RealmOperation.insertOrUpdateLastChannel(false,station,program);

                                                // 注意事項ダイアログ
                                                final Handler handler = new Handler();
                                                // The disclaimer is shown one second later on a new
                                                // Handler on the current thread, after the
                                                // replacement dialog has been put up.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Shows the disclaimer only if none is currently
                                                        // showing and the suppress_timefree_disclaimer
                                                        // preference is not set.
                                                        if ((disclaimer_dialog == null || !disclaimer_dialog.isShowing())
                                                                && !env.getSolvolor().pref().getBoolean("suppress_timefree_disclaimer", false)) {
                                                            disclaimer_dialog = UnpaidWarning.showTimefreeDisclaimer(
                                                                    env.act,
                                                                    new UnpaidWarning.TimefreeDisclaimerCallback() {
                                                                        @Override
                                                                        public void onDismiss() {
                                                                            // Clearing the reference on dismiss lets the showing
                                                                            // check above pass again on a later confirm.
                                                                            disclaimer_dialog = null;
                                                                        }

                                                                        @Override
                                                                        public void onCloseButton() {
                                                                            // nothing to do
                                                                        }

                                                                        @Override
                                                                        public void onOK() {
                                                                            // nothing to do
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }
                                                }, 1000);
                                            })
                                            .setNegativeButton(
                                                    "キャンセル",
                                                    (d, which) -> {
                                                        // On cancel no seek happens: the same analytics
                                                        // event is sent with is_continue 0, the bar and
                                                        // counters return to the player's position, and the
                                                        // timer restarts.
                                                        HashMap<String, Object> extras = new HashMap<>();
                                                        extras.put("program_title",program.title);
                                                        extras.put("program_date",TreasureDataManager.convertTimeStringToDateString(
                                                                TreasureDataManager.convertTimeToString2(new Date(program.time_start))));
                                                        extras.put("program_start_time",TreasureDataManager.convertTimeToString(new Date(program.time_start)));
                                                        extras.put("program_end_time",TreasureDataManager.convertTimeToString(new Date(program.time_end)));
                                                        extras.put("station_id",program.station_id);
                                                        extras.put("is_continue",0);
                                                        // Treasure
                                                        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor,
                                                                "program_details_chasing_playback_dialog",
                                                                "E-1-5",
                                                                "E-1-5",
                                                                extras
                                                        );
                                                        //シークポジションを現在の位置に更新
                                                        textView_TimeStart.setText(formatTime(player.getSeekPosition()));
                                                        textView_TimeEnd.setText(formatTime(seekMax - player.getSeekPosition()));
                                                        seekBar_TimeProgress.setProgress((int) (player.getSeekPosition() / 1000));
                                                        //進捗タイマーを再開する
                                                        V6MinimizePlayer player = V6MinimizePlayer.getInstance();
                                                        player.startTimer();
                                                    }
                                            )
                                            .setCancelable(false)
                                            .create());
                        } else {
                            // This branch is reached only after a rewind was confirmed; a playing
                            // player seeks at once, while a stopped one only records the offset
                            // for the next play tap.
                            if(null != playStatus && playStatus.isPlaying()){
                                playingSeek(seekBar.getProgress() * 1000);
                            }
                            else
                            {
                                //シーク対象時間を更新する
                                seekPosition= seekBar.getProgress() * 1000;
                            }
                        }

                    }
                    else
                    {
                        //現在位置より先へのシークは行わず、進捗タイマーを再開する
                        V6MinimizePlayer player=V6MinimizePlayer.getInstance();
                        // A forward move with isBlue true never seeks; the timer restarts, and
                        // while stopped the bar snaps back to the player's current position.
                        player.startTimer();
                        //停止中はシークポジションを現在の位置に戻す
                        if (null == playStatus || !playStatus.isPlaying())
                        {
                            // The counters and progress are rebuilt from the player's position;
                            // for example, 1,800,000 ms gives 00:30:00 and progress 1800.
                            textView_TimeStart.setText(formatTime(player.getSeekPosition()));
                            textView_TimeEnd.setText(formatTime(seekMax - player.getSeekPosition()));
                            seekBar.setProgress((int) (player.getSeekPosition() / 1000));
                        }

                    }
                } else {

                    //シークを更新する
                    seekPosition= seekBar.getProgress() * 1000;

                    // プレイ中
                    if (null != playStatus && playStatus.isPlaying()) {

                        // 位置がマックスを超えている→停止状態にする
                        if(seekPosition>=seekMax)
                        {
                            // シークがマックスを超えたらシークを０にして再生停止する
                            player.setSeekPosition(0);
                            // UI などでシークストップを通知
                            player.NotifyDataChanged();

                            // A release at or past the end resets the player to 0, notifies
                            // listeners and stops playback, and the bar is redrawn from the
                            // released offset.
                            textView_TimeStart.setText(formatTime(seekPosition));
                            textView_TimeEnd.setText(formatTime(seekMax - seekPosition));
                            seekBar_TimeProgress.setProgress((int) seekPosition / 1000);
                            // stopMedia runs last, after the player's position has already been
                            // set to 0.
                            player.stopMedia();
                        }
                        else
                        {
                            // 再生更新
                            playingSeek(seekPosition);
                        }
                    }
                }
            }
        });


        // Toggles playback: a playing player is stopped; otherwise analytics are sent, then live
        // content plays directly and time-free content plays from seekPosition.
        button_Play.setOnClickListener( (v) -> {

            // Nothing happens without an activity, because the analytics calls below read env.act.
            if(env.act==null) return;

            // 連打しづらくする
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000 ) {
                return;
            }
            // Taps closer than 1000 ms to the last accepted seek release or tap are dropped; a
            // release at 1000 ms followed by a tap at 1700 ms is ignored.
            mLastClickTime = SystemClock.elapsedRealtime();

            String mPlayType = "";
            // Treasure data
            HashMap<String , Object> extras = new HashMap<>();
            extras.put("program_title",program.title);
            extras.put("program_date",TreasureDataManager.convertTimeStringToDateString(
                    TreasureDataManager.convertTimeToString2(new Date(program.time_start))));
            extras.put("program_start_time",TreasureDataManager.convertTimeToString(new Date(program.time_start)));
            extras.put("program_end_time",TreasureDataManager.convertTimeToString(new Date(program.time_end)));
            extras.put("station_id", program.station_id);
            // The sub-station lookup key is aorID joined to the station ID with an underscore, and
            // the extra is added only when the lookup finds a value.
            String subStationId = env.getSolvolor().findSubStationId(aorID + "_" + program.station_id);
            if (subStationId != null) {
                extras.put("sub_station_id", subStationId);
            }

            // Stopping sends no analytics; only the start path below records a play event.
            if (player.isMediaPlaying())
            {
                player.stopMedia();
            }
            else
            {
                // The play type is timefree when the program ended before the current wall-clock
                // time and live otherwise, which selects the event key and codes.
                if (program.time_end < System.currentTimeMillis()) {
                    mPlayType = "timefree";
                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor,
                            "program_details_time_free_playback_large",
                            "E-2-5",
                            "E-2-5",
                            extras
                    );
                } else {
                    mPlayType = "live";
                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor,
                            "program_details_playback_large",
                            "E-1-5",
                            "E-1-5",
                            extras
                    );
                }
                // The program start time is passed twice, followed by the end time; the area ID
                // falls back to an empty string when it is null.
                KarteManager.getInstance().sendCustomEvent (
                        "play_program",
                        program.title,
                        station != null ? station.id : "",
                        new Date(program.time_start),
                        new Date(program.time_start),
                        new Date(program.time_end),
                        mPlayType,
                        aor.getAreaOrRegionId() != null ? aor.getAreaOrRegionId() : ""
                );

                // リアルタイム
                if( isLive ){
                    // isLive content plays without a seek and skips the time-free tracking that
                    // follows.
                    player.playMedia();
                    return;
                }

                // TimeFree を再生
                env.act.trackPlayStartTimeFree();

                // 現在のシークポジションを計算して再生
                if(seekPosition>seekMax)
                {
                    // シークがマックスを超えたらシークを０にする
                    player.setSeekPosition(0);
                    // UI などでシークを通知
                    player.NotifyDataChanged();
                    // When seekPosition is past seekMax, the player is reset to 0 and the display
                    // is redrawn from the field, and nothing is played.
                    textView_TimeStart.setText(formatTime(seekPosition));
                    textView_TimeEnd.setText(formatTime(seekMax - seekPosition));
                    seekBar_TimeProgress.setProgress((int) seekPosition / 1000);
                }
                else
                {
                    // Otherwise playback starts at the stored offset through playingSeek, which
                    // also writes the bookmark and recolors the controls.
                    playingSeek(seekPosition);
                }
            }
        });

        // 後で聴くの表示・処理
        button_MyList.setOnClickListener( (v) -> {
            // The event code and key follow the same ended-before-now rule as the play button;
            // MyListUtils receives the button so it can restyle it after toggling.
            String mEventCode = "";
            String cKey = "";
            if (program.time_end < System.currentTimeMillis()) {
                mEventCode = "E-2-5";
                cKey = "program_details_time_free_playback_large_listen_later";
            } else {
                mEventCode = "E-1-5";
                cKey = "program_details_playback_large_listen_later";
            }
            MyListUtils.getInstance().toggleMyList(env, program, player.isBlue(), button_MyList, cKey, mEventCode);
        });

        // Sharing sends a click event, records the share, checks the area restriction, and then
        // opens the share-target dialog over a blurred view.
        button_Share.setOnClickListener( (v)-> {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("program_title",program.title);
            extras.put("program_date",TreasureDataManager.convertTimeStringToDateString(program.ft));
            extras.put("program_start_time",TreasureDataManager.convertTimeToString(new Date(program.time_start)));
            extras.put("program_end_time",TreasureDataManager.convertTimeToString(new Date(program.time_end)));
            extras.put("station_id",program.station_id);
            String cKey = "";
            String mEventCode = "";
            String mEventCode2 = "";
            if (program.time_end < System.currentTimeMillis()) {
                mEventCode = "E-2-5";
                mEventCode2 = "E-2-3";
                cKey = "program_details_time_free_playback_large_friend";
            } else {
                mEventCode = "E-1-5";
                mEventCode2 = "E-1-3";
                cKey = "program_details_playback_large_friend";
            }

            // Treasure Data sendEvent
            TreasureDataManager.getInstance().sendClickEvent(
                    env.act.solvolor,
                    cKey,
                    mEventCode,
                    mEventCode2,
                    extras
            );

            // A live share passes 0, and otherwise the absolute time; for example, a start of
            // 1,000,000 with a seek of 60,000 passes 1,060,000.
            env.act.trackShare(aor.getAreaOrRegionId(), station, isLive ? 0 : V6MinimizePlayer.getInstance().getSeekPosition() + program.time_start);
            //タイムフリーの配信ができるかを確認する
            V6FragmentHomeDetailProgram.PlayRestriction restriction = V6FragmentHomeDetailProgram.getAreaErrorMessage(
                    env.context, env.getSolvolor(),
                    player.getStation(),
                    player.getProgram(),
                    true
                    ,player.isLive()
            );
            // This local BlurHelper shadows the field and blurs this dialog's own view, so the
            // share dialog is layered over the player, not over the page beneath it.
            BlurHelper blurHelper = new BlurHelper(env.act, (ViewGroup)getView());
            V6DlgShareTarget dlg = V6DlgShareTarget.create(env,
                    player.isBlue(),
                    player.isFuture(),
                    player.getAor().getAreaOrRegionId(),
                    player.getAor(),
                    player.getStation(),
                    player.getProgram(),
                    player.getSeekPosition(),
                    player.getSeekMax(),
                    restriction==null?null:restriction.msg,
                    recommendStr,
                    blurHelper, false, mEventCode,  null);
            // The blur is started before the share dialog is shown, so the dialog opens over an
            // already blurred background.
            blurHelper.startBlur();
            dlg.showDialog();
        });

        // These three handlers tie the views to the player, and onDismiss removes them again; the
        // seek handler is set rather than added, so it replaces any handler set before.
        player.addDataChangedHandler( onDataChangedHandler );
        player.addStatusChangedHandler(onStatusChangedHandler );
        player.setSeekPositionChangedHandler(onSeekPositionChangedHandler);

        // bindUI needs every view field assigned above, so it runs after all the lookups and
        // listener wiring.
        bindUI();

        // Both flick thresholds are 8 dp converted to pixels, while max_fling_vy is computed but
        // never passed on.
        final float flick_start_max_y = env.dp2px(8);
        final float flick_start_min_x = env.dp2px(8);

        @SuppressWarnings("UnusedAssignment")
        float max_fling_vy=env.dp2px(750);
        llFlicker.setCallback( new FlickLinearLayout.Callback(){
            // A gesture counts as a flick once the vertical travel reaches the threshold, whatever
            // the horizontal movement.
            @Override public boolean checkFlingStart(float diff_x, float diff_y){
                return Math.abs(diff_y) >= flick_start_max_y;
            }

            // The flick is abandoned once the horizontal travel exceeds its threshold, so sideways
            // drags do not close the dialog.
            @Override public boolean checkFlingFailed(float diff_x, float diff_y){
                return Math.abs(diff_x) > flick_start_min_x;
            }

            // The dialog closes only for mostly vertical flicks: with a dx of 10 and a dy of 20,
            // 20 is at least 15, so it dismisses; with a dy of 12, it stays open.
            @Override public void onFlingEnd(float diff_x, float diff_y){
                // 縦方向へのフリックなら閉じる
                if(Math.abs(diff_y)>=flick_start_max_y && Math.abs(diff_y)>=Math.abs(diff_x)*1.5f) {
                    dismiss();
                }
            }
        });

        // 閉じる領域をタッチするとダイアログを閉じる。
        linear_close_area.setOnClickListener((v)->{
            // The area outside the player panel acts like the close button, but sends no analytics
            // event.
            dismiss();
        });
        return rootView;
    }

    FlickLinearLayout llFlicker;

    // Starts playback at seekTime and notifies listeners; the bookmark uses the seekPosition
    // field, so callers set that field first when it should match seekTime.
    void playingSeek(long seekTime){

        player.playMediaWithSeek(seekTime);
        player.NotifyDataChanged();

        // テーマカラー変更 再生時間設定
        boolean isBlue = player.isBlue();
        // The bookmark target is clipped to the program span: with a start of 1000, an end of 5000
        // and an offset of 6000, the target is 5000.
        long target = clipLong(
                player.getProgramStart(),
                player.getProgramEnd(),
                seekPosition + player.getProgramStart());

        Log.e("Target TIme",player.getProgramStart() + " " + player.getProgramEnd() +" " + (player.getProgramStart() + seekPosition));

        App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(
                station.id,
                player.getProgramStart(),
                player.getProgramEnd(),
                target,
                System.currentTimeMillis()
        );
        // The range text and the progress track take the first color when isBlue is true and the
        // second otherwise; bindUI applies the same pair.
        textView_TimeRange.setTextColor(isBlue ? 0xff00a7e9 : 0xffe73c64);
        seekBar_TimeProgress.getProgressDrawable()
                .setColorFilter(
                        isBlue ? 0xff00a7e9 : 0xffe73c64,
                        PorterDuff.Mode.SRC_ATOP
                );
        // The thumb drawable switches with the same isBlue choice, so the thumb always matches the
        // track color.
        seekBar_TimeProgress.setThumb(getResources()
                .getDrawable(isBlue ?
                        R.drawable.seekbar_thumb_blue :
                        R.drawable.seekbar_thumb_pink));

        // 表示を更新
        if (player.isMediaPlaying()) {
            button_Play.changePlayButton(isBlue);
        } else {
            button_Play.changePauseButton(isBlue);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Tears down what the dialog set up: the blur ends, the caller is told, and the player
        // handlers are detached so the player stops updating this dialog's views.
        if (blurHelper != null) blurHelper.endBlur();
        if (callback != null) callback.onCloseDialog();
        // The data and status handlers are removed so a dismissed dialog's views are no longer
        // updated on player changes.
        player.removeDataChangedHandler(onDataChangedHandler);
        player.removeStatusChangedHandler(onStatusChangedHandler);
        player.setSeekPositionChangedHandler(null);
        super.onDismiss(dialogInterface);
    }

    boolean isAddedToMyList;
    // Starts as true, so the first onResume shows the banner unless setIsResumeShowCompanionBanner
    // has been called first.
    private boolean isResumeShowCompanionBanner = true;

    public ImageView getImageView_Program() {
        return imageView_Program;
    }

    public ImageView getImageView_CompanionBanner() {
        return imageView_CompanionBanner;
    }

    // Suppresses the banner for the next onResume only, because onResume sets the flag back to
    // true.
    public  void setIsResumeShowCompanionBanner() {
        isResumeShowCompanionBanner = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // dn を up から down の範囲に収めて返す
    public long clipLong(long min,long max,long value)
    {
        // Returns value bounded to min..max: with a min of 0 and a max of 100, a value of -5 gives
        // 0, 150 gives 100, and 42 stays 42.
        if(value<min) return min;
        if(value>max) return max;
        return value;
    }

    SeekBar seekBar_TimeProgress;

    // Reassigned in each onStart and cleared in each onStop.
    private CompositeDisposable compositeDisposable;

    // シークバーを動かすときのポップアップウインドウ
    PopupWindow popup_SeekPos;

    // シークバーを動かすときのテキスト
    TextView textView_PopupSeekPos;

    private BlurHelper blurHelper;
    private V6MinimizePlayer.Callback callback;

    // 注意事項ダイアログ
    Dialog disclaimer_dialog;


    // Paints every view from the current fields and player state; it runs on view creation and
    // again on each data change while the dialog is resumed.
    void bindUI(){
        // Without a context, the image load and resource lookups below cannot run, so nothing is
        // painted at all.
        if (env.context == null) {
            return;
        }

        textView_Title.setSelected(true);
        textView_Title.setText(program.title);
        Bitmap station_logo = null;
        String ruby = "";
        // The logo comes from the activity's bitmap cache and the ruby from the station list; with
        // no activity, the logo is cleared and no content description is set.
        if (env.act != null) {
            station_logo = env.act.station_logo_1.get(stationID);
            ruby  = env.getSolvolor().getAllStationList().findStation(stationID).ruby;
        }
        if (station_logo == null) {
            imageView_Station.setImageDrawable(null);
        } else {
            imageView_Station.setImageBitmap(station_logo);
            imageView_Station.setContentDescription(ruby);
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL )
                .priority( Priority.HIGH);
        // Glide loads the program image with full disk caching and high priority; submit has no
        // view target, so the listener is what places the drawable.
        Glide.with(env.context.getApplicationContext())
                .load(program.img)
                .apply(options)
                .listener( new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView_Program.post(()->{
                            // The image view is resized to keep the aspect ratio: a 300×200 image
                            // in a 900 px wide view gives a ratio of 0.667 and a height of 600.
                            float ratio = (float)resource.getIntrinsicHeight() / (float)resource.getIntrinsicWidth();
                            imageView_Program.getLayoutParams().height = (int)( imageView_Program.getWidth() * ratio );
                            imageView_Program.setImageDrawable( resource );
                            imageView_Program.requestLayout();
                        });
                        // Both callbacks return false, so Glide still completes its own handling
                        // of the request after the listener has run.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }) .submit();
        // The range reads as the date followed by start and end times, as produced by
        // SolvolorTime.formatTimeRange.
        SolvolorTime.TimeRangeString time_range = SolvolorTime.formatTimeRange(program.time_start, program.time_end, 0);
        textView_TimeRange.setText( String.format("%s %s-%s",time_range.date, time_range.timeStart, time_range.timeEnd) );
        textView_TimeRange.setTextColor( player.isBlue() ? 0xff00a7e9 : 0xffe73c64 );

        textView_TimeStart.setText( formatTime( seekPosition ) );
        // The remaining counter is updated only while the offset is before the end; otherwise it
        // keeps its previous text.
        if( seekPosition < seekMax) textView_TimeEnd.setText( formatTime( seekMax - seekPosition ));

        //左側がが再生済み右側が未再生
        seekBar_TimeProgress.getProgressDrawable()
                .setColorFilter(player.isBlue() ? 0xff00a7e9 : 0xffe73c64,
                        PorterDuff.Mode.SRC_IN);

        seekBar_TimeProgress.setThumb(getResources()
                .getDrawable(player.isBlue() ?
                        R.drawable.seekbar_thumb_blue :
                        R.drawable.seekbar_thumb_pink));
        // The bar works in whole seconds: a seekMax of 3,600,500 gives a max of 3600, and the
        // sub-second rest is dropped.
        seekBar_TimeProgress.setMax((int) (seekMax / 1000));
        seekBar_TimeProgress.setProgress( (int) (seekPosition / 1000));


        // 表示を更新
        button_Play.post( () -> {
            // The play button is updated in a post to its own queue, where it is also made visible
            // before its state is set.
            button_Play.setVisibility(View.VISIBLE);

            if(player.isMediaPlaying()){
                button_Play.changePlayButton(player.isBlue());
            } else {
                button_Play.changePauseButton(player.isBlue());
            }
        });

        //タイムフリーの表示
        long available_until = Long.MAX_VALUE;
        long remaining_time = Long.MAX_VALUE;

        // ライブ/未来/番組なしは常に Long.MAX_VALUE
        if (!player.isBlue() && !isFuture && program != null) {
            // The limiter entry is looked up only when isBlue is false, the program is not in the
            // future and a program exists; with no entry, both values stay at Long.MAX_VALUE.
            TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getEntry(station.id, program.time_start, program.time_end);
            remaining_time = entry == null ? Long.MAX_VALUE : entry.remaining_time;
            long listen_start = entry == null ? 0 : entry.listen_start;
            available_until = entry == null ? Long.MAX_VALUE : env.getSolvolor().getTimefreeLimiterAvailable(listen_start, program.time_start);

            Log.e("TAG","TAG");
        }

        // 聴取可能
        if (remaining_time == Long.MAX_VALUE) {
            // Long.MAX_VALUE marks unlimited listening, and the remaining-time line is hidden.
            textView_TimeFreeAvailable.setVisibility(View.GONE);
        }
        // 残り時間表示
        else {

            //タイムフリーへの表示切替
            long current_time = env.getSolvolor().getPlayStatus().getPseudoTime();
            // The line is hidden while the pseudo time falls inside the program, then shown
            // whenever isBlue is false.
            if( program.time_start <= current_time && current_time < program.time_end ){
                textView_TimeFreeAvailable.setVisibility(View.GONE);
            }
            if(!player.isBlue())
            {
                textView_TimeFreeAvailable.setVisibility(View.VISIBLE);
            }

            // 期限の時刻表示
            Calendar c = Calendar.getInstance(SolvolorTime.tz_tokyo);
            c.setTimeInMillis(available_until);
            int hour_bias = 0;
            // Hours before 5 are shown as the previous day's hours from 24 up: an expiry on the
            // 10th at 2:30 displays as the 9th at 26:30.
            if(c.get(Calendar.HOUR_OF_DAY)<5){
                c.setTimeInMillis(available_until - 24*3600000L );
                hour_bias = 24;
            }

            textView_TimeFreeAvailable.setTextColor( 0xffe73c64 );
            textView_TimeFreeAvailable.setTextSize(14);
            String desc_out_of_availability = String.format("  聴取可能期限：%d/%d/%d %d:%02dまで",c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),hour_bias+c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));

            // 残り時間の表示
            if (remaining_time < 0) remaining_time = 0;
            if (remaining_time >= Long.MAX_VALUE) remaining_time = Long.MAX_VALUE;
            // Remaining milliseconds are rounded up to whole minutes: 90,001 ms gives (90,001 +
            // 59,999) / 60,000 = 2, shown as 00:02.
            long remaining_minutes = (remaining_time + 60000 - 1) / 60000;
            if (remaining_minutes < 0) remaining_minutes = 0;

            textView_TimeFreeAvailable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timer_new, 0, 0, 0);
            // The minutes are shown as hours and minutes, followed by the expiry text: 125 minutes
            // reads 02:05.
            textView_TimeFreeAvailable.setText(String.format(" %02d:%02d", remaining_minutes / 60, remaining_minutes % 60) + " " + desc_out_of_availability);
        }

        // マイリスト状態を表示
        if ( RealmOperation.getFavoriteProgram(program) == null ) {
            // A program with no saved favorite gets the off icon in gray; a saved one gets the
            // isBlue-dependent icon and color.
            button_MyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
            button_MyList.setTextColor(0xff808080);
        } else {
            button_MyList.setCompoundDrawablesWithIntrinsicBounds(player.isBlue() ? R.drawable.ic_added_mylist_live: R.drawable.ic_added_mylist_tf, 0, 0, 0);
            button_MyList.setTextColor(player.isBlue() ? 0xff00a7e9 : 0xffe73c64);
        }
    }

    // 再生位置を時:分:秒の文字列にする
    private String formatTime(long x){
        // Formats milliseconds as hours, minutes and seconds, with hours not capped at 24:
        // 3,725,000 gives 01:02:05, and -5000 gives -00:00:05.
        boolean negative = (x<0);
        if(x<0) x=-x;
        return String.format("%s%02d:%02d:%02d"
                ,negative ? "-" : ""
                , x / 3600000
                , x / 60000 % 60
                , x / 1000 % 60
        );
    }


    /**
     * 移動中のポップアップを表示する
     */
    private void showPopupSeekPos() {
        // The popup is built once and reused on later drags, and its text view is kept for
        // setTextPopupSeekPos.
        if (popup_SeekPos == null) {
            // xmlに記述したポップアップのレイアウト
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.timeseekbar_guide, null);

            // テキストを表示したいビュー
            textView_PopupSeekPos = (TextView) popupView.findViewById(R.id.text);

            // ポップアップの幅を設定
            View popupSeekLayout = popupView.findViewById(R.id.rlGuidePanel);
            // The guide panel is given the root view's current width, so it spans the dialog.
            popupSeekLayout.getLayoutParams().width = rootView.getWidth();

            // ポップアップの設定
            popup_SeekPos = new PopupWindow(getContext());
            popup_SeekPos.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popup_SeekPos.setContentView(popupView);
            popup_SeekPos.setBackgroundDrawable(null);

        }

        // ポップアップが表示されていない場合、表示する
        if (!popup_SeekPos.isShowing()) {
            // The x offset centers a 320 dp span on the seek bar, and the negative y moves the
            // popup above the bar by its height plus 64 dp.
            popup_SeekPos.showAsDropDown(seekBar_TimeProgress, seekBar_TimeProgress.getWidth() / 2 - env.dp2px_int(320) / 2, -(env.dp2px_int(64) + seekBar_TimeProgress.getHeight()));
        }
    }

    /**
     * 移動中のポップアップを閉じる
     */
    private void closePopupSeekPos() {
        // Expects showPopupSeekPos to have created the window, which onStartTrackingTouch does
        // before any release reaches this point.
        if (popup_SeekPos.isShowing()) {
            popup_SeekPos.dismiss();
        }
    }

    /**
     * 移動中のポップアップのプログレス表示を変更する。
     *
     * @param progress プログレス
     */
    private void setTextPopupSeekPos(long progress) {

        // The popup shows the clock time program.time_start plus the dragged offset, not the
        // elapsed offset.
        String display_progress = SolvolorTime.formatShortSecond(program.time_start+progress);

        if( popup_SeekPos != null && popup_SeekPos.isShowing() ) {

            SpannableStringBuilder spannable = new SpannableStringBuilder(formatTime(progress));
            spannable.setSpan(
                    new RelativeSizeSpan(2.00f), // サイズを変更する
                    0,
                    spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView_PopupSeekPos.setText(display_progress);
            textView_PopupSeekPos.setTextSize(18);
        }
    }

    // Refreshes only the remaining-time line, using the same rules as bindUI but without the
    // isBlue or future checks, and is called on each seek tick and pause.
    private void updateRemainingTime() {
        long available_until = Long.MAX_VALUE;
        long remaining_time = Long.MAX_VALUE;

        TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getEntry(station.id, program.time_start, program.time_end);
        remaining_time = entry == null ? Long.MAX_VALUE : entry.remaining_time;
        long listen_start = entry == null ? 0 : entry.listen_start;
        available_until = entry == null ? Long.MAX_VALUE : env.getSolvolor().getTimefreeLimiterAvailable(listen_start, program.time_start);

        // 聴取可能
        if (remaining_time == Long.MAX_VALUE) {
            textView_TimeFreeAvailable.setVisibility(View.GONE);
        }
        // 残り時間表示
        else {
            // 期限の時刻表示
            Calendar c = Calendar.getInstance(SolvolorTime.tz_tokyo);
            c.setTimeInMillis(available_until);
            int hour_bias = 0;
            // Uses the same before-5 rule as bindUI: the date moves back one day and 24 is added
            // to the hour shown.
            if(c.get(Calendar.HOUR_OF_DAY)<5){
                c.setTimeInMillis(available_until - 24*3600000L );
                hour_bias = 24;
            }

            textView_TimeFreeAvailable.setTextColor( 0xffe73c64 );
            textView_TimeFreeAvailable.setTextSize(14);
            String desc_out_of_availability = String.format("  聴取可能期限：%d/%d/%d %d:%02dまで",c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),hour_bias+c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));

            // 残り時間の表示
            if (remaining_time < 0) remaining_time = 0;
            if (remaining_time >= Long.MAX_VALUE) remaining_time = Long.MAX_VALUE;
            // Same round-up as in bindUI: 59,999 ms still shows one minute, and 0 ms shows 00:00.
            long remaining_minutes = (remaining_time + 60000 - 1) / 60000;
            if (remaining_minutes < 0) remaining_minutes = 0;

            textView_TimeFreeAvailable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timer_new, 0, 0, 0);
            textView_TimeFreeAvailable.setText(String.format(" %02d:%02d", remaining_minutes / 60, remaining_minutes % 60) + " " + desc_out_of_availability);
        }
    }

    // Copies the player's program, offsets, span and my-list flag into the fields and repaints;
    // changes are ignored while the fragment is not resumed.
    VoidCallHandler onDataChangedHandler = ()->{
        // While not resumed, the update is skipped, and onResume does not rebind on its own, so
        // the views keep their older values.
        if(!isResumed()) return;
        this.program = player.getProgram();
        this.seekPosition= player.getSeekPosition();
        this.seekMax = player.getSeekMax();
        this.programStart = player.getProgramStart();
        this.programEnd=player.getProgramEnd();
        isAddedToMyList=player.isAddMyList();
        bindUI();
    };

    final ObjectCallHandler< Long > onSeekPositionChangedHandler =  pos->{
        // Position updates are dropped once the activity or its solvolor reference is gone.
        if(env.act==null || env.act.solvolor == null){
            return;
        }
        // Each tick moves the bar and both counters, and refreshes the remaining-time line when
        // isBlue is false.
        this.seekPosition= pos;
        textView_TimeStart.setText(formatTime(seekPosition));
        textView_TimeEnd.setText(formatTime(seekMax - seekPosition));
        seekBar_TimeProgress.setProgress((int) (seekPosition / 1000));
        if (player.isBlue()) {
            textView_TimeFreeAvailable.setVisibility(View.GONE);
        } else {
            textView_TimeFreeAvailable.setVisibility(View.VISIBLE);
            updateRemainingTime();
        }
        // Past the end, the remaining counter would format as a negative time, so it is shown as
        // 00:00:00 instead.
        if ((seekMax - seekPosition) < 0) {
            textView_TimeEnd.setText("00:00:00");
        }
    };

    // true switches to the playing look; false also refreshes the remaining time, so the line is
    // current after playback stops.
    final ObjectCallHandler< Boolean > onStatusChangedHandler = status->{
        if(status){
            button_Play.changePlayButton(player.isBlue());
        }else {
            updateRemainingTime();
            button_Play.changePauseButton(player.isBlue());
        }
    };

}
