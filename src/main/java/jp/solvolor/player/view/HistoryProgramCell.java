/*
 * A program cell for history lists built on ProgramCellBase. It inflates the program cell layout
 * and gives the base class its background and margin views, and the overridden setUp methods hand
 * the base class the concrete title, personality, logo, poster and genre views. setUpCell runs the
 * base setup, picks the background, and formats the time range for display and for TalkBack. It
 * also turns the my-list button into a menu button and sets the time-free limiter icon and the
 * now-playing speaker. Those two icons read the time-free limiter database and the
 * V6MinimizePlayer singleton, so they reflect that state only when setUpCell runs.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.player.App1;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6MinimizePlayer;
import jp.solvolor.player.databinding.LayoutProgramCellBinding;
import jp.solvolor.player.util.ProgramUtils;

public class HistoryProgramCell extends ProgramCellBase {

    /**
     * Inflated without attaching to this view; getView returns its root for the caller to place.
     */
    LayoutProgramCellBinding mBinding;

    public HistoryProgramCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBinding = LayoutProgramCellBinding.inflate(layoutInflater, this, false);
        // Hands the inflated background and margin views to the base-class init.
        init(mBinding.cellBackground, mBinding.topMargin, mBinding.bottomMargin);
    }

    public void setUpCell(SolvolorFragmentEnv env, SolvolorProgram.Item program, boolean isDrawTopMargin, boolean isDrawBottomMargin, boolean isTimeFree, boolean isLive, boolean hideDate) {
        // Base setup runs first; isGenreTab and isBlue used below are base-class state.
        super.setUpCell(env, program, isDrawTopMargin, isDrawBottomMargin, isTimeFree);
        setUpContainer(mBinding.programContainer, isLive, isTimeFree);
        // Genre-tab or live cells get the gray background; otherwise time-free cells get pink and
        // the rest blue.
        int background = (isGenreTab || isLive) ? R.drawable.bg_elevation_gray : ((isTimeFree) ? R.drawable.bg_elevation_pink : R.drawable.bg_elevation_blue);
        setUpBackground(background);
        SolvolorTime.TimeRangeString time = SolvolorTime.formatTimeRange(program.time_start, program.time_end, 4);
        // timeTxt is the visible text joined by a hyphen; timeTxtTB is the spoken TalkBack text
        // joined by a word instead.
        String timeTxt = String.format("%s-%s", time.timeStart, time.timeEnd);
        String timeTxtTB = String.format("%sから%s", time.timeStart, time.timeEnd);
        // Unless hideDate is set, the date is put in front of both, after a space for the visible
        // text and a Japanese comma for the spoken one.
        if (!hideDate) {
            timeTxt = time.date + " " + timeTxt;
            timeTxtTB = time.date + "、" + timeTxtTB;
        }
        // The date colour is chosen by the base class's isBlue flag.
        int dateColor = isBlue ? 0xff00a7e9 : 0xffea597b;
        setUpDateTime(mBinding.programCellDetail.tvProgramTime, timeTxt, dateColor);
        setUpMenu();
        setImvLimiter(program, isTimeFree);
        setImvSpeaker(program, isLive);
        setUpContainerTalkBack(env, mBinding.programContainer, timeTxtTB);
    }

    @Override
    void setUpTitle() {
        setUpTitle(mBinding.programCellDetail.tvProgramTitle);
    }

    @Override
    void setUpPersonality() {
        setUpPersonality(mBinding.programCellDetail.programPersonality);
    }

    @Override
    void setUpLogo(SolvolorFragmentEnv env) {
        setUpLogo(env, mBinding.programCellDetail.imvStationLogo);
    }

    @Override
    void setUpPoster() {
        setUpPoster(mBinding.programCellDetail.imvProgramPoster);
    }

    @Override
    void setUpGenre(SolvolorProgram.Item program) {
        setUpGenre(mBinding.programCellDetail.tvGenreProgram, mBinding.programCellDetail.tvGenrePersonality, program);
    }

    @Override
    public View getView() {
        return mBinding.getRoot();
    }

    public void setUpCell(SolvolorFragmentEnv env, SolvolorProgram.Item program, boolean isTimeFree, boolean isLive) {
        // Shorthand for the full setUpCell with no top or bottom margin and the date shown.
        setUpCell(env, program, false, false, isTimeFree, isLive, false);
    }

    private void setUpMenu() {
        mBinding.buttonMyList.setImageResource(R.drawable.ic_menu_more_vertical);
        // The word under the icon names the menu here, not the my list.
        ((android.widget.TextView) mBinding.getRoot().findViewById(R.id.my_list_word)).setText(R.string.words_menu);
    }

    private void setImvLimiter(SolvolorProgram.Item program, boolean isTimeFree) {
        String stationId = program.station_id;
        long startTime = program.time_start;
        long endTime = program.time_end;
        // The limiter entry is looked up only for time-free cells, keyed by station, start time
        // and end time; with no entry the icon is hidden.
        TimeFreeLimiterDB.Entry limiter = isTimeFree ? App1.ui_backend.timefree_limiter_db.getEntry(stationId, startTime, endTime) : null;
        mBinding.programCellDetail.imageViewLimiter.setVisibility(limiter == null ? View.GONE : View.VISIBLE);
        if (limiter == null) {
            return;
        }
        // The ended-timer icon is used when either ProgramUtils check, date limit or time-free
        // limit, is true for this program; otherwise the running-timer icon.
        boolean isTimeOut = ProgramUtils.isDateLimit(program.time_start) || ProgramUtils.isTimeFreeLimit(program.station_id, program.time_start, program.time_end);
        mBinding.programCellDetail.imageViewLimiter.setImageResource(
                isTimeOut ? R.drawable.ic_timer_end_new : R.drawable.ic_timer_new);
    }

    private void setImvSpeaker(SolvolorProgram.Item program, boolean isLive) {
        // Hidden first, so each early return leaves it off. The speaker shows only for a non-live
        // cell while the player holds a program on the same station with the same start time and
        // is playing.
        mBinding.speakerContainer.setVisibility(View.GONE);
        if (isLive) {
            return;
        }
        String stationId = program.station_id;
        long programStart = program.time_start;
        V6MinimizePlayer player = V6MinimizePlayer.getInstance();
        if (player.getProgram() == null) {
            return;
        }
        if (!player.getStationID().equals(stationId)) {
            return;
        }
        if (player.getProgramStart() != programStart) {
            return;
        }
        if (!player.isMediaPlaying()) {
            return;
        }

        mBinding.speakerContainer.setVisibility(View.VISIBLE);
        // Index 4 of the current stack is a caller several frames up. When that caller is
        // LookUpResultAdapter, the time-free icon is used even while the player reports isBlue.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String className = stackTraceElements[4].getClassName(); // Class of a caller further up the call stack
        int imageId = (player.isBlue() && !className.equals("jp.solvolor.player.adapter.LookUpResultAdapter")) ? R.drawable.ic_play_live_new : R.drawable.ic_play_timefree_new;
        mBinding.imvSpeaker.setImageResource(imageId);
    }

    public LayoutProgramCellBinding getBinding() {
        return mBinding;
    }

    /**
     * Clicks go to the my-list action view, which setUpMenu turned into the menu button.
     */
    public void setMenuClickListener(View.OnClickListener clickListener) {
        mBinding.myListActionView.setOnClickListener(clickListener);
    }
}
