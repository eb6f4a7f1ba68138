/*
 * Fills one program cell: it inflates its layout, then sends the shared setup in ProgramCellBase
 * to the detail views of that layout, and adds the cell's own parts on top. The base setUpCell
 * runs first and stores the item and the live/timefree flag (isBlue); the steps after it rely on
 * both for colours, the my-list icon and the spoken description. The screen id given at
 * construction marks the guide screen ("C-3-0"), makes past search results ("C-2-0") timefree, and
 * is passed along with my-list toggles. The four-argument setUpCell sets isGenreTab, and nothing
 * here clears it, so later setups of the same cell keep genre-tab styling.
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
import jp.solvolor.player.databinding.LayoutProgramCellDetailBinding;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;

public class ProgramCell extends ProgramCellBase {
    LayoutProgramCellBinding mBinding;
    /**
     * Compared with equals on every setup, so it must not be null.
     */
    private String mScreenId;

    public ProgramCell(Context con, boolean attachToRoot, String screenId) {
        super(con);
        mScreenId = screenId;
        init(attachToRoot);
    }

    private void init(boolean attachToRoot) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The binding is inflated with this cell as parent, and attachToRoot decides whether it is
        // added to the cell. getView returns the binding root either way.
        mBinding = LayoutProgramCellBinding.inflate(inflater, this, attachToRoot);
        // Hands the background and the two margin spaces to the base class, which needs them
        // before any setUpCell call.
        init(mBinding.cellBackground, mBinding.topMargin, mBinding.bottomMargin);
    }

    @Override
    public void setUpCell(SolvolorFragmentEnv env, SolvolorProgram.Item program, boolean isDrawTopMargin, boolean isDrawBottomMargin, boolean isTimeFree) {
        boolean isGuideScreen = mScreenId.equals("C-3-0");
        // The past search results (C-2-0) show timefree cells, whatever isTimeFree says.
        setUpCell(env, program, isDrawTopMargin, isDrawBottomMargin, isTimeFree || mScreenId.equals("C-2-0"), isGuideScreen, false);
    }

    /**
     * The order matters: super.setUpCell sets isBlue and mItem, which the date colour, the my-list
     * icon and the description read below. With isGenre false, the date is put in front, e.g. date
     * D, start S and end E give "D S-E" shown and "D、SからE" spoken; with isGenre true only "S-E" is
     * shown.
     */
    public void setUpCell(SolvolorFragmentEnv env, SolvolorProgram.Item program, boolean isDrawTopMargin, boolean isDrawBottomMargin, boolean isTimeFree, boolean isGuideScreen, boolean isGenre) {
        super.setUpCell(env, program, isDrawTopMargin, isDrawBottomMargin, isTimeFree);

        setUpContainer(mBinding.programContainer, isGuideScreen, isTimeFree);
        // Gray whenever the cell is on the guide screen or a genre tab, otherwise pink for
        // timefree and blue for live.
        setUpBackground(isGuideScreen || isGenreTab ? R.drawable.bg_elevation_gray : (isTimeFree ? R.drawable.bg_elevation_pink : R.drawable.bg_elevation_blue));
        SolvolorTime.TimeRangeString time = SolvolorTime.formatTimeRange(program.time_start, program.time_end, 4);
        String programTime = String.format("%s-%s", time.timeStart, time.timeEnd);
        String talkBackTime = String.format("%sから%s",time.timeStart, time.timeEnd);
        if (!isGenre) {
            programTime = time.date + " " + programTime;
            talkBackTime = time.date + "、" + talkBackTime;
        }
        // isBlue here is !isTimeFree as set by the base, so live times use the first colour and
        // timefree times the second.
        setUpDateTime(mBinding.programCellDetail.tvProgramTime, programTime, isBlue ? 0xff00a7e9 : 0xffea597b);
        setUpMyList(env, program);
        setImvLimiter(env, program, isTimeFree);
        setImvSpeaker(program, isGuideScreen);
        // Runs last because it reads the mItem stored by the base setup and the time string built
        // above.
        setUpContainerTalkBack(env, mBinding.programContainer, talkBackTime);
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
    void setUpLogo(SolvolorFragmentEnv fragmentEnv) {
        setUpLogo(fragmentEnv, mBinding.programCellDetail.imvStationLogo);
    }

    @Override
    void setUpPoster() {
        setUpPoster(mBinding.programCellDetail.imvProgramPoster);
    }

    @Override
    void setUpGenre(SolvolorProgram.Item program) {
        LayoutProgramCellDetailBinding detailBinding = mBinding.programCellDetail;
        setUpGenre(detailBinding.tvGenreProgram, detailBinding.tvGenrePersonality, program);
    }

    /**
     * Genre-tab entry point: it marks the cell as a genre tab, draws no margins and keeps the date
     * prefix. Because isGenreTab is now true, setUpContainer leaves the container colour alone.
     */
    public void setUpCell(SolvolorFragmentEnv env, SolvolorProgram.Item program, boolean isTimeFree, boolean isGuideScreen) {
        isGenreTab = true;
        setUpCell(env, program, false, false, isTimeFree, isGuideScreen, false);
    }

    private void setUpMyList(SolvolorFragmentEnv env, SolvolorProgram.Item program) {
        // A program counts as on the my list when the favourites store returns an entry for it.
        boolean isMyList = RealmOperation.getFavoriteProgram(program) != null;
        int drawableChecked = isBlue ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf;
        int drawableIcon = isMyList ? drawableChecked : R.drawable.ic_mylist_off;
        mBinding.buttonMyList.setImageResource(drawableIcon);

        // The listener is replaced on each setup. It reads the isBlue field when clicked, so it
        // uses the latest setup's mode.
        mBinding.myListActionView.setOnClickListener(v ->
                MyListUtils.getInstance().toggleMyList(env, program, isBlue, mBinding.buttonMyList, "program_information_listen_later", mScreenId)
        );
    }

    /**
     * The limiter icon shows only for timefree cells that have a limiter entry for this station
     * and time range, and only when ui_backend exists. Otherwise it is GONE.
     */
    private void setImvLimiter(SolvolorFragmentEnv env, SolvolorProgram.Item program, boolean isTimeFree) {
        TimeFreeLimiterDB.Entry entry = null;
        if (isTimeFree && App1.ui_backend != null) {
            entry = App1.ui_backend.timefree_limiter_db.getEntry(program.station_id, program.time_start, program.time_end);
        }
        LayoutProgramCellDetailBinding detailBinding = mBinding.programCellDetail;
        detailBinding.imageViewLimiter.setVisibility(entry == null ? View.GONE : View.VISIBLE);
        if (entry == null) return;

        // Time left = the limiter's available time minus now. If it is positive and remaining_time
        // is positive, the running timer icon shows; e.g. 60000 ms left but remaining_time 0 shows
        // the ended icon.
        Long listenDeadLine = env.getSolvolor().getTimefreeLimiterAvailable(entry.listen_start, program.time_start) - System.currentTimeMillis();
        int drawable = listenDeadLine > 0L && entry.remaining_time > 0L ? R.drawable.ic_timer_new : R.drawable.ic_timer_end_new;
        detailBinding.imageViewLimiter.setImageResource(drawable);
    }

    private void setImvSpeaker(SolvolorProgram.Item program, boolean isGuideScreen) {
        // Hidden first, so a reused cell does not keep an old indicator; each early return below
        // leaves it hidden.
        mBinding.speakerContainer.setVisibility(View.GONE);

        if (isGuideScreen) return;
        String stationId = program.station_id;
        long programStart = program.time_start;
        V6MinimizePlayer player = V6MinimizePlayer.getInstance();
        // The speaker shows only when the minimized player has a program with the same station and
        // start time and is playing. Its icon follows the player's own live/timefree mode, not
        // this cell's.
        if (player.getProgram() == null) return;
        if (!player.getStationID().equals(stationId)) return;
        if (player.getProgramStart() != programStart) return;
        if (!player.isMediaPlaying()) return;
        mBinding.speakerContainer.setVisibility(View.VISIBLE);
        int playIcon = player.isBlue() ?  R.drawable.ic_play_live_new : R.drawable.ic_play_timefree_new;
        mBinding.imvSpeaker.setImageResource(playIcon);
    }

    public LayoutProgramCellBinding getBinding() {
        return mBinding;
    }

    @Override
    public View getView() {
        return mBinding.getRoot();
    }
}
