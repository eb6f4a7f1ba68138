package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import java.util.Calendar;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

/**
 * 番組詳細画面
 */
public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView, TimeSeekBar.OnSeekBarChangeListener {

    private ActCustomSchema activity;
    private SharedPreferences pref;
    private V6FragDetailProgramBinding binding;
    private SolvolorProgram.Station dataItem;

    //データ引数
    private SolvolorStation station; //番組のある放送局
    private SolvolorStation.List station_list; //放送局リスト
    private SolvolorManager.AreaOrRegion aor;
    private int mode;
    SolvolorProgram.Item showing_program; //表示中の番組
    private boolean is_live; //trueならライブ放送
    private boolean is_future; //true なら未来番組
    private boolean is_blue;
    private String share_url;

    private boolean isError;
    private long target_time;

    // 番組存続期間
    long program_start;
    long program_end;
    long program_duration;

    // タイムシフト

    boolean mIsCurrentStream;
    boolean mIsPlaying; // プレイヤーの状態が再生中
    long mStreamTime; // プレイヤーの状態における現在時刻
    long mStreamTimeUpdate; // プレイヤーの状態を最後にチェックした時刻。

    boolean show_play; // 再生ボタンを表示する
    private String recommendStr = "";
    private boolean isAddedToMyList = false;
    V6MinimizePlayer player = V6MinimizePlayer.getInstance();

    /**
     * プレイヤーの状態から、
     * いま再生中の番組が、この画面に表示されている番組と同一かどうか
     */
    private boolean TS_playing_current;

    boolean previous_time_valid = false;


    // プレイヤーがこの番組を再生中で、色モードも一致する場合に真
    boolean TS_playing_current_strict = false;

    boolean isDialogShow = false;
    boolean isKarteEventSent = false;
    boolean canPlay = false;

    boolean isCurrentStation;
    boolean isPlayingCurrent;
    LocalStationTask local_station_task;
    public boolean disclaimer_closed;
    Dialog disclaimer_dialog;
    private boolean preroll_checked = false;

    private String mSearchGenre = "";

    /**
     * 番組詳細表示呼び出し（タイムフリー）
     *
     * @param mode            EXTRA_TIMETABLE_MODE_???
     * @param station_id      番組のある放送局ID
     * @param area_id         放送エリア
     * @param target_time     再生開始時刻
     * @param no_checkpay     LocalStationTask に渡すフラグ
     * @param unused          未使用
     * @param share_url       シェアURL（無い場合はnull）
     * @param recommendStr    null でなければ保持する文字列
     * @param keepSearchGenre 検索ジャンル情報を維持するならtrue
     */
    public void flickToTimeShift(int mode, String station_id, String area_id, long target_time, boolean no_checkpay, String unused, String share_url, String recommendStr, boolean keepSearchGenre) {
        // Preroll state is reset here unless preroll_checked is already set.
        if (!preroll_checked)  {
            resetPrerollChecked();
        }
        // The arguments are updated as well, so restored state does not bring back the old genre.
        if(!keepSearchGenre) { // ジャンル検索から呼ばれたのでないなら検索ジャンル情報は破棄する
            mSearchGenre = "";
            this.getArguments().putString("STATE_SEARCH_GENRE", mSearchGenre);
        }

        resetFeedLoader();
        resetTimefreeLimiter();
        SolvolorManager solvolor = env.getSolvolor();
        // On failure the feed loader and limiter have already been reset, but no program state has
        // changed yet.
        aor = solvolor.strictAreaOrRegion(area_id, station_id, 1);
        if (aor == null) {
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                    .setMessage("放送局の指定が無効です")
                    .setCancelable(true)
                    .setNegativeButton(R.string.close, null)
                    .create();
            env.show_dialog(dialog);
            return;
        }

        // ニュースを見つけておく
        getSolvolorNews(station_id);

        station_list = aor.station_list;

        this.target_time = target_time;

        this.mode = mode;

        is_live = false;
        // A target time after the player's pseudo time marks the program as future, and the blue
        // color mode follows that.
        is_future = target_time > env.getPlayStatus().getPseudoTime();
        is_blue = is_future;
        this.share_url = share_url;
        if (recommendStr != null)
            this.recommendStr = recommendStr;

        setUIColor();

        binding.programDetailHeader.btnPlay.setContentDescription("タイムフリー再生");

        // This placeholder stays until LocalStationTask loads the program.
        showProgramError("番組情報の読み込み中");

        // If the station id does not resolve, LocalStationTask is never started.
        if (!chooseStationFromId(station_id)) {
            // 再生は中断する
            env.show_toast(false, "放送局の指定が無効です");
            return;
        }

        local_station_task = new LocalStationTask(no_checkpay);
        local_station_task.execute();
    }

    /**
     * This drops pending limiter updates so that a previously shown program stops refreshing the
     * label.
     */
    void resetTimefreeLimiter() {
        env.handler.removeCallbacks(proc_update_limiter);
    }

    /**
     * This is true for live play of this station, or for timeshift play of this station whose
     * stream time falls inside the shown program.
     */
    boolean Live_isPlayingCurrentStation() {
        if (station == null){
            return false;
        }
        PlayStatusReceiver ps = env.getPlayStatus();
        if (ps == null){
            return false;
        }

        if (ps.isPlayingLive(station.id))
            return true;
        // ここからはタイムシフト再生
        if (showing_program != null && ps.isPlaying() && station.equals( ps.getStation()) ) {
            long pt = ps.getFallbackStreamTime();
            // The interval is half-open, so a stream time exactly at time_end belongs to the next
            // program.
            return (showing_program.time_start <= pt && pt < showing_program.time_end);
        }

        return false;
    }

    /**
     * The order is seek, then update the player's stream time, then bookmark the target position
     * for this program.
     */
    void settingShareSeekPosition() {

        log.d("force seek! t=%s", target_time);
        TS_seekTo(  target_time, mStreamTime, false, false);
        env.getPlayStatus().setStreamTime(target_time);
        App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(station.id, program_start, program_end, target_time, System.currentTimeMillis());
    }
    void TS_updateStatusUI(boolean call_proc) {
        if (showing_program == null) {
            log.d("TS_updateStatusUI: missing program information");
            TS_playing_current_strict = false;
            return;
        } else {
            // The previous value is kept only so that transitions can be logged.
            boolean temp_TS_playing_current = TS_playing_current;

            PlayStatusReceiver ps = env.getPlayStatus();

            // The assignment inside the condition refreshes mIsPlaying before it is tested.
            if (!(mIsPlaying = ps.isPlaying())) {
                TS_playing_current_strict = TS_playing_current = false;
                if (temp_TS_playing_current)
                    log.d("TS_updateStatusUI: TS_playing_current=false. cause=!mIsPlaying");
            }

            long stream_time = ps.getFallbackStreamTime();

            long stream_time_update = ps.getStreamTimeUpdate();

            // The stream time counts as valid only when both the time and its update stamp are
            // positive.
            boolean time_valid = (stream_time_update > 0 && stream_time > 0);
            Log.d("stream_time_update", "" + stream_time_update);
            // The time-validity change is logged only when it flips, not on every status refresh.
            if (time_valid != previous_time_valid) {
                previous_time_valid = time_valid;
                if (time_valid) log.d("time valid. %s %s", SolvolorTime.formatTSTimeSpec(stream_time), SolvolorTime.formatTSTimeSpec(stream_time_update));
                else log.d("time not valid.");
            }

            // This is cleared on every call and only refilled when the player is on this program.
            mStreamTimeUpdate = 0;

            if (!time_valid) {
                TS_playing_current_strict = false;
            } else {
                SolvolorStation ps_station = ps.getStation();
                boolean is_related_station = (ps_station != null) && station.id.equals(ps_station.id);
                boolean is_related_time = (program_start <= stream_time && stream_time < program_end);
                boolean is_blue_same = is_blue == player.isBlue();

                // シェア再生時の当該番組判定は番組詳細画面に表示した後は行わない

                mIsCurrentStream = is_related_station &&  is_related_time && share_url == null;
                TS_playing_current_strict = mIsPlaying && mIsCurrentStream && is_blue_same;
                TS_playing_current = TS_playing_current_strict;
                if ( TS_playing_current != temp_TS_playing_current)
                    log.d("TS_updateStatusUI: TS_playing_current=%s. cause=time_valid", TS_playing_current);

                if(mIsCurrentStream) {
                    mStreamTime = stream_time;
                    mStreamTimeUpdate = stream_time_update;
                }
                else {
                    // When another stream is playing, the seek position is parked at the end of
                    // this program.
                    mStreamTime = program_end;
                }
            }
        }
        // The seekbar is only driven by player time when the player is on this program.
        if (mIsCurrentStream)  {
            proc_updateSeekbar.run();

        }
    }
    // 再生ボタンの表示/非表示を更新する。
    boolean updatePlayButton() {
        // Long.MAX_VALUE means "no limit known". This holds for live, future or error programs and
        // for programs with no limiter entry.
        long o_expire = Long.MAX_VALUE;
        long o_remain = Long.MAX_VALUE;
        long o_expire_remain = Long.MAX_VALUE; // 配信期限までの残り時間


        SolvolorManager solvolor = env.getSolvolor();

        boolean timefree_check = false;

        // Live programs can always be played. Future, missing or failed programs never show play.
        if (is_live) {
            show_play = true;
        } else if (is_future || showing_program == null || isError) {
            show_play = false;
        } else {

            timefree_check = true;

            TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getEntry(station.id, showing_program.time_start, showing_program.time_end);

            o_remain = entry == null ? Long.MAX_VALUE : entry.remaining_time;
            o_expire = entry == null ? Long.MAX_VALUE : env.getSolvolor().getTimefreeLimiterAvailable(entry.listen_start, showing_program.time_start);
            // With no limiter entry, o_expire stays Long.MAX_VALUE, and subtracting the current
            // time leaves a large positive value rather than overflowing.
            o_expire_remain = o_expire - System.currentTimeMillis();

            show_play = (o_remain > 0 && o_expire_remain > 0);
            player.setLimiter(o_remain);
        }

        // The out-of-area check can only turn show_play off, never on.
        if (show_play && station != null) { // エリア外判定を行う

            show_play = !isError;

            // ここは dataItem を利用しない エリアフリーの判定が入るため
            if (solvolor.getStationList(solvolor.getLocalArea().id).findStation(station.id) == null) {
                if (!station.areafree) {
                    show_play = false;
                } else {
                    if (!solvolor.getLoginState().isAreaFree()) {
                        show_play = false;
                    }
                }
            }
        }

        Calendar cal = timefreePeriodCalendar();
        // A missing dataItem or program_date counts as the current period, which hides the play
        // button.
        boolean currentPeriod =
            !(dataItem != null && dataItem.program_date != null)
            || dataItem.program_date.equals(SolvolorTime.formatDateYear(cal));

        boolean is_blue_same = is_blue == player.isBlue();
        // The button is shown only outside the current period, and only when the player is not
        // already playing this same program, station and color mode.
        if (show_play && !currentPeriod && (program_start != player.getProgramStart()
                                            || !station.id.equals(player.getStationID())
                                            || !player.isMediaPlaying()
                                            || !is_blue_same)) {
            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
        } else {
            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
        }

        // o_remain stays at the sentinel when the timefree check was skipped or no entry exists.
        // The label text is only written when it is empty, so an earlier warning is not replaced.
        if (o_remain == Long.MAX_VALUE) {
            //再生警告メッセージを未表示時のみ表示する
            if(TextUtils.isEmpty(binding.programDetailHeader.textTimefreeVailable.getText())) {
                binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
                binding.programDetailHeader.textTimefreeVailable.setVisibility(View.GONE);
                binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timer_end_new, 0, 0, 0);
                binding.programDetailHeader.textTimefreeVailable.setText("配信期間が終了しました");

            }
        } else {
            env.getSolvolor().getPlayStatus().getPseudoTime();
            // The blue (future) mode hides the limit label even when an entry exists.
            if (is_blue) {
                binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
                binding.programDetailHeader.textTimefreeVailable.setVisibility(View.GONE);
            }
            else {
                binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
            }

            Calendar expire_cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
            expire_cal.setTimeInMillis(o_expire);
            int expire_plus_24;
            // Expiry times before 05:00 are shown as the previous day past 24:00. For example, an
            // expiry of 02:30 on the 10th is shown as the 9th at 26:30.
            if (expire_cal.get(Calendar.HOUR_OF_DAY) >= 5) {
                expire_plus_24 = 0;
            } else {
                expire_plus_24 = 24;
                expire_cal.setTimeInMillis(o_expire - 86400000L);
            }

            // Calendar months are zero-based, hence the +1.
            String sExpire = String.format("  聴取可能期限：%d/%d/%d %d:%02dまで", expire_cal.get(Calendar.YEAR), expire_cal.get(Calendar.MONTH) + 1, expire_cal.get(Calendar.DATE), expire_cal.get(Calendar.HOUR_OF_DAY) + expire_plus_24, expire_cal.get(Calendar.MINUTE));


            // ミリ秒からミニッツに変換しつつ、制限ラベル表示用に切り上げを行い分単位に変更する
            long remain_ms = o_remain < 0 ? 0 : o_remain;

            // The label shows whichever runs out first: the remaining listening time or the time
            // left until the expiry.
            long miliSec = remain_ms < o_expire_remain ? remain_ms : o_expire_remain;

            // This rounds up to whole minutes, so 1 ms shows as 1 minute, 60000 ms as 1 and 60001
            // ms as 2. The result can be negative when the expiry has already passed, which the
            // next check clamps to 0.
            long minute = (miliSec + 59999) / 60000;
            if (minute < 0)
                minute = 0;

            // This is the same condition that makes show_play true in the timefree branch.
            if (o_remain > 0 && o_expire_remain > 0) {

                binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timer_new, 0, 0, 0);
                binding.programDetailHeader.textTimefreeVailable.setBackgroundResource(R.drawable.future_border_pink);
                binding.programDetailHeader.textTimefreeVailable.setTextColor(0xffe73c64);
                binding.programDetailHeader.textTimefreeVailable.setText(String.format(" %02d:%02d", minute / 60, minute % 60) + " " + sExpire);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setMessage("配信期間が終了した番組のため、聴取できません。")
                        .setCancelable(true)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timer_end_new, 0, 0, 0);
                if(o_remain <= 0) {
                    // remaining listening time exhausted
                    binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setText("ご利用期限が終了しました。");
                    // The event is sent at most once while isKarteEventSent stays set. The
                    // delivery-end branch below shares the same flag.
                    if(!isKarteEventSent){
                        isKarteEventSent = true;
                        KarteManager.getInstance().sendViewEvent("dialog_timefree_limit", "（ダイアログ）番組の利用期間終了");
                    }

                }else {
                    // delivery period limit
                    binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setText("配信期間が終了しました。");
                    if(!isKarteEventSent) {
                        isKarteEventSent = true;
                        KarteManager.getInstance().sendViewEvent(
                            "dialog_delivery_end",
                            KarteManager.formatEventTitleProgram(
                                showing_program.title,
                                showing_program.station_id,
                                showing_program.time_start
                            )
                        );
                    }

                }
                binding.programDetailHeader.textTimefreeVailable.setTextColor( 0xff666666);
                binding.programDetailHeader.textTimefreeVailable.setBackgroundResource(R.drawable.future_border_gray);
                // The dialog is built on every call but shown only once per fragment.
                if (!isDialogShow) {
                    env.show_dialog(dialog);
                    isDialogShow = true;
                }
                // Playback is stopped only if the player holds exactly this program, matched by
                // station, start and end.
                if ((showing_program.station_id.equals(player.getStationID()))
                        && (showing_program.time_start == player.getProgramStart())
                        && showing_program.time_end == player.getProgramEnd()) {
                   env.getSolvolor().play_stop(PlayStopReason.TimeShiftEnd);
                }

            }
        }

        // This returns whether the timefree limiter was consulted, not whether playback is
        // allowed.
        return timefree_check;
    }

    void showPlayStatus() {

        long pseudo = env.getSolvolor().getPlayStatus().getPseudoTime();

        // For future programs the buffer indicator is emptied.
        if (is_future) {
            setBufferIndicator(0);
        } else {
            if (!is_live && !TS_playing_current_strict) {
                PlayStatusReceiver ps = env.getSolvolor().getPlayStatus();
                isCurrentStation = false;
                binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                if (ps.isPlaying() && isCurrentStation) {
                    if (showing_program != null && Live_isPlayingCurrentStation() && !TS_playing_current_strict && showing_program.time_start <= pseudo && pseudo < showing_program.time_end) {

                        if (player.getProgram() != null
                                && player.getProgram().station_id.equals(showing_program.station_id)
                                && player.isLive()
                                && !player.isBlue()) {
                            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                                canPlay = true;
                        } else {
                            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                        }
                    } else {
                        // 別の局ないし、別の番組が再生中

                        binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                    }

                } else if (showing_program != null) {
                    // プレイヤーは停止中

                    program_start = showing_program.time_start;
                    program_end = showing_program.time_end;
                    // The duration is clamped to at least 1 ms and at most Integer.MAX_VALUE, so a
                    // zero-length or reversed program never yields a zero or negative duration.
                    program_duration = clipLong(1, Integer.MAX_VALUE, showing_program.time_end - showing_program.time_start);

                    if (ps.isPlayingLive(station.id)) {
                        isPlayingCurrent = isPlayingCurrent;
                    } else {
                        isPlayingCurrent = isPlayingCurrent && is_live;
                    }
                    if (RealmOperation.getFavoriteProgram(showing_program) != null) {
                        isAddedToMyList = true;
                        int resource = is_live ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf;
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(is_live ? 0xff00a7e9 : 0xffe73c64);
                    }
                    else {
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(0xff707070);
                    }
                }

                updateJacket(false);
            } else {
                updateJacket(true);
                isCurrentStation = true;
                if (showing_program != null && Live_isPlayingCurrentStation() && !TS_playing_current_strict && showing_program.time_start <= pseudo && pseudo < showing_program.time_end) {
                    binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                    if (RealmOperation.getFavoriteProgram(showing_program) != null) {
                        isAddedToMyList = true;
                        int resource = is_live ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf;
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(is_live ? 0xff00a7e9 : 0xffe73c64);
                    }
                    else {
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(0xff707070);
                    }
                    if (player.getProgram() != null
                            && player.getProgram().station_id.equals(showing_program.station_id)
                            && player.isLive()
                            && !player.isBlue()) {
                        binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                        canPlay = true;
                    }
                }
            }
        }

        // This runs last, so the play button visibility it sets overrides whatever the branches
        // above chose.
        updatePlayButton();
    }

    /**
     * バッファ残量インジケータの表示準備
     *	@param ratio 0に0%右端に100% の表示
     */
    private void setBufferIndicator(float ratio){

        // The ratio is clamped to 0..1 and then rounded to pixels. For example, 1080 px at 0.5
        // gives 540.
        if(ratio<0f) ratio = 0f;
        else if(ratio>1f) ratio = 1f;

        int w = (int)(getResources().getDisplayMetrics().widthPixels *ratio +0.5f);

        // 幅が変わった場合のみレイアウトを作り直す
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) binding.bufferIndicatorInner.getLayoutParams();
        // Layout params are only reassigned when the width changes, which avoids a relayout on
        // every call.
        if(lp.width != w) {
            lp.width = w;
            binding.bufferIndicatorInner.setLayoutParams(lp);
        }
    }

    private void showTimefreeDisclaimer() {
        if (env.act == null) return;

        // While the feature introduction is open, this re-checks every second so the disclaimer
        // appears soon after it closes.
        if (env.act.getFragmentController().fullScreenFragment() instanceof FragmentAppFeature) {
            // 機能紹介を表示中はダイアログを表示しない
            // 機能紹介を閉じた直後にもチェックが走るように 1秒後に再チェックする
            new Handler().postDelayed(this::showTimefreeDisclaimer, 1000);
            return;
        }

        // 位置情報判定が走るタイミングと
        // この処理が走るタイミングで、後者が先行する場合がある。
        if (activity.busy_openAreaCheck || is_future) return;

        // 既に抑制済みまたは閉じられた？
        if (env.getSolvolor().pref().getBoolean("suppress_timefree_disclaimer", false) || this.disclaimer_closed)
            return;

        // This prevents a second disclaimer stacking on one that is already visible.
        if( disclaimer_dialog !=null && disclaimer_dialog.isShowing() )
            return; // 既に表示されている

        disclaimer_dialog = UnpaidWarning.showTimefreeDisclaimer( activity, new UnpaidWarning.TimefreeDisclaimerCallback() {
            @Override public void onOK() {
                // Both OK and close set disclaimer_closed, so the disclaimer is not shown again by
                // this fragment.
                disclaimer_closed = true;
            }

            @Override public void onCloseButton() {
                disclaimer_closed = true;
            }

            @Override public void onDismiss() {
                // The reference is cleared on dismiss so that the isShowing check above does not
                // keep a dismissed dialog.
                disclaimer_dialog = null;
            }
        });

    }
}
