/*
 * A program cell for the my-list screen built from a data-binding layout. The constructor inflates
 * the layout and hands its background and margin views to ProgramCellBase.init. Each overridden
 * setUp hook passes the matching view in the programCellDetail sub-layout to the base helper of
 * the same name. setUpCell adds a gray background, a date-and-time line and the alarm icon, and
 * callers attach the notification and edit buttons through the listener setters.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.databinding.LayoutMyListProgramCellBinding;
import jp.solvolor.player.databinding.LayoutMyListProgramCellDetailBinding;

public
class MyListProgramCell extends ProgramCellBase{
    LayoutMyListProgramCellBinding mBinding;

    public MyListProgramCell(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToParent is false, so the inflated root is not added to this view; callers must
        // place getView() into their own hierarchy.
        mBinding = LayoutMyListProgramCellBinding.inflate(inflater, this, false);
        // Must follow inflate, since the base needs the bound background and margin views.
        super.init(mBinding.cellBackground, mBinding.topMargin, mBinding.bottomMargin);

        mBinding.programCellDetail.tvProgramTitle.setTextColor(Color.BLACK);
    }

    @Override
    public void setUpCell(SolvolorFragmentEnv env, SolvolorProgram.Item p, boolean isDrawTopMargin, boolean isDrawBottomMargin, boolean isTimeFree){
        super.setUpCell(env, p, isDrawTopMargin, isDrawBottomMargin, isTimeFree);
        setUpBackground(R.drawable.bg_elevation_gray);

        SolvolorTime.TimeRangeString str_time = SolvolorTime.formatTimeRange(p.time_start, p.time_end, 4);
        // Joins the formatted parts as "date start-end", so a date of d with times s and e yields
        // "d s-e".
        String date_time = String.format("%s %s-%s",str_time.date, str_time.timeStart, str_time.timeEnd);
        int color = getContext().getResources().getColor(R.color.header_text_color);
        setUpDateTime(mBinding.programCellDetail.tvProgramTime, date_time, color);

        setNotificationImg(p.alarm_enabled);
    }

    @Override
    void setUpTitle(){
        setUpTitle(mBinding.programCellDetail.tvProgramTitle);
    }
    @Override
    void setUpPersonality(){
        setUpPersonality(mBinding.programCellDetail.programPersonality);
    }
    @Override
    void setUpLogo(SolvolorFragmentEnv env){
        setUpLogo(env, mBinding.programCellDetail.imvStationLogo);
    }
    @Override
    void setUpPoster(){
        setUpPoster(mBinding.programCellDetail.imvProgramPoster);
    }
    /**
     * Ignores p and hides both genre labels every time, so my-list cells never show genre.
     */
    @Override
    void setUpGenre(SolvolorProgram.Item p){
        LayoutMyListProgramCellDetailBinding binding = mBinding.programCellDetail;
        binding.tvGenreProgram.setVisibility(GONE);
        binding.tvGenrePersonality.setVisibility(GONE);
    }

    /**
     * true shows the push-on icon, false the push-off icon.
     */
    public void setNotificationImg(boolean enable) {
        mBinding.imgNotification.setImageResource(
                enable ? R.drawable.mylist_push_on : R.drawable.mylist_push_off);
    }

    public void setNotificationBtnClickListener(View.OnClickListener listener) {
        mBinding.buttonNotification.setOnClickListener(listener);
    }

    public void setEditBtnClickListener(View.OnClickListener listener) {
        mBinding.buttonEdit.setOnClickListener(listener);
    }

    public LayoutMyListProgramCellBinding getBinding(){
        return mBinding;
    }


    @Override
    public View getView() {
        return mBinding.getRoot();
    }
}
