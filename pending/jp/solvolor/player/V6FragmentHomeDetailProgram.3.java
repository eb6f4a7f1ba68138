package jp.solvolor.player;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.adapter.SolvolorNewsAdapter;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.model.news.SolvolorNews;
import jp.solvolor.player.model.news.SolvolorNewsResponse;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.model.station.UserRecommendDTO;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.view.ProgramCell;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.repo.ApiRepository;
import jp.solvolor.singleton.StationsByArea;

public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements
        View.OnClickListener, SolvolorNewsContract.SolvolorNewsView,
        TimeSeekBar.OnSeekBarChangeListener {

    private String mTetParamKpi = null;

    private String mSearchTag = "";
    private String mSearchGenre = "";

    List<Program> lstProgram;

    private List<SolvolorNews> solvolorNewsList;
    private SolvolorNewsAdapter solvolorNewsAdapter;

    //--------------------------------------
    // プログラム情報
    //--------------------------------------

    SolvolorProgram.Item showing_program;
    long program_start;
    long program_end;
    long program_duration;
    long mStreamTime;
    long mStreamTimeUpdate;
    boolean mIsPlaying;
    boolean mIsCurrentStream;
    String title_text_last;

    private boolean TS_playing_current;
    private boolean clickPlayLive;
    private boolean isPlayingTF;
    private boolean is_blue;
    private boolean is_live;
    private boolean is_timefree;
    private int mode;
    private String share_url;
    private long target_time;
    private boolean is_stopper_set = false;
    private boolean preroll_checked = false;

    void showProgramError(String msg) {
        // プログラム欄の表示クリア
        env.handler.removeCallbacks(proc_updateSeekbar);
        closePerformerPopup();
        showing_program = null;
        // Zero bounds mark "no program". The screen id logic then treats the time as past the end.
        program_start = program_end = program_duration = 0;
        mStreamTime = mStreamTimeUpdate = 0;
        mIsPlaying = false;
        mIsCurrentStream = false;
        binding.programDetailHeader.btnShare.setVisibility(View.GONE);
        binding.programDetailHeader.btnMyList.setVisibility(View.GONE);
        binding.linearDetailNextProgram.setVisibility(View.GONE);
        binding.linearRecommend.setVisibility(View.GONE);
        binding.programDetailHeader.tvTime.setText("");
        title_text_last = null;
        binding.programDetailHeader.ivProgram.setImageDrawable(activity.getProgramFallbackDrawable(is_blue));
        binding.programDetailHeader.ivProgram.setTag(null);
        binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
        // Runs after the flags are cleared, so the button reflects the not-playing state.
        updatePlayButton();
    }

    private SolvolorManager.AreaOrRegion aor;
    private ActCustomSchema activity;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        {
            // A null area leaves no key, so restore reads null for it.
            String area_id = getAreaOrRegionId();
            if (area_id == null) {
                outState.remove("area_id");
            } else {
                outState.putString("area_id", area_id);
            }
        }

        if (station != null) {
            outState.putString("station_id", station.id);
        }
        // Keys written here must match the names read in onViewStateRestored.
        outState.putLong("target_time", target_time);
        outState.putInt("mode", mode);
        outState.putBoolean("is_live", is_live);
        outState.putBoolean("is_timefree", is_timefree);
        // Without a share URL the key is left out, and restore gets null.
        if (share_url != null) {
            outState.putString("share_url", share_url);
        }
        outState.putBoolean("is_stopper_set", is_stopper_set);
        outState.putBoolean("TS_playing_current", TS_playing_current);
        outState.putBoolean("preroll_checked", preroll_checked);
        outState.putBoolean("disclaimer_closed", disclaimer_closed);
        outState.putString("STATE_TITLE", title_text_last);
        outState.putLong("STATE_PROGRAM_START", program_start);
        outState.putLong("STATE_PROGRAM_END", program_end);
        outState.putString("STATE_TET_PARAM_KPI", mTetParamKpi);
        outState.putBoolean("STATE_CLICK_PLAY_LIVE", clickPlayLive);
        outState.putString("STATE_SEARCH_TAG", mSearchTag);
        outState.putString("STATE_SEARCH_GENRE", mSearchGenre);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Clears the sub-view index and any running animation before the state is replayed by the
        // flick calls below.
        resetProgramDetail();

        boolean force_seek = false;
        String station_id;
        String area_id;
        if (savedInstanceState != null) {
            log.d("restore from savedInstanceState");
            area_id = savedInstanceState.getString("area_id");
            station_id = savedInstanceState.getString("station_id");
            target_time = savedInstanceState.getLong("target_time", target_time);
            mode = savedInstanceState.getInt("mode", mode);
            is_live = savedInstanceState.getBoolean("is_live", is_live);
            is_timefree = savedInstanceState.getBoolean("is_timefree", is_timefree);
            isPlayingTF = savedInstanceState.getBoolean("STATE_IS_PLAY_TF", isPlayingTF);
            share_url = savedInstanceState.getString("share_url");
            is_stopper_set = savedInstanceState.getBoolean("is_stopper_set", is_stopper_set);
            TS_playing_current = savedInstanceState.getBoolean("TS_playing_current", TS_playing_current);
            preroll_checked = savedInstanceState.getBoolean("preroll_checked", preroll_checked);
            disclaimer_closed = savedInstanceState.getBoolean("disclaimer_closed", disclaimer_closed);
            title_text_last = savedInstanceState.getString("STATE_TITLE", title_text_last);
            program_start = savedInstanceState.getLong("STATE_PROGRAM_START", program_start);
            program_end = savedInstanceState.getLong("STATE_PROGRAM_END", program_end);
            mTetParamKpi = savedInstanceState.getString("STATE_TET_PARAM_KPI", null);
            clickPlayLive = savedInstanceState.getBoolean("STATE_CLICK_PLAY_LIVE", false);
            mSearchTag = savedInstanceState.getString("STATE_SEARCH_TAG", "");
            mSearchGenre = savedInstanceState.getString("STATE_SEARCH_GENRE", "");
        } else {
            Bundle args = getArguments();

            // Arguments are read only for values not already held. An existing area, station or
            // non-zero target_time takes precedence over the fragment arguments.
            if (aor != null) {
                area_id = aor.getAreaOrRegionId();
            } else {
                log.d("read area_id from args.");
                area_id = args.getString("area_id");
            }

            if (station != null) {
                station_id = station.id;
            } else {
                log.d("read station_id from args.");
                station_id = args.getString("station_id");
            }

            if (target_time == 0) {
                target_time = args.getLong("target_time", target_time);
                log.d("read target_time from args. %s", SolvolorTime.formatEPGTimeSpec(target_time));
            }

            // These are reset and read from the arguments only on the first initialise. A later
            // restore without a saved bundle keeps the current values.
            if (is_first_initialize) {
                log.d("initialize is_stopper_set");
                is_stopper_set = false;
                TS_playing_current = false;
                force_seek = args.getBoolean("force_seek", false);
                share_url = args.getString("share_url");
            }
        }
        log.d("is_stopper_set=%s,TS_playing_current=%s", is_stopper_set, TS_playing_current);
        boolean stopper_bak = is_stopper_set;
        // flickToLive and flickToTimeShift may change is_stopper_set. If the value differs
        // afterwards, the value from before the call is put back, so the restored or initialised
        // state wins.
        if (is_live) {
            flickToLive(mode, station_id, area_id, false);
        } else {
            flickToTimeShift(mode, station_id, area_id, target_time
                    , force_seek
                    , "%"
                    , share_url
                    , null
                    , true
            );
        }
        // Comparing against the copy taken before the call keeps the log quiet when nothing
        // changed.
        if (is_stopper_set != stopper_bak) {
            is_stopper_set = stopper_bak;
            log.d("restore is_stopper_set: %s", is_stopper_set);
        }
        check_account();
    }

    @Override
    public void onGetSolvolorNewsSuccess(SolvolorNewsResponse solvolorNewsResponse) {
        solvolorNewsList = solvolorNewsResponse.getList();
        if (solvolorNewsList != null && !solvolorNewsList.isEmpty()) {
            String stationId = solvolorNewsResponse.getStationId();
            String stationName = solvolorNewsResponse.getStationName();
            // If either value is missing, both are blanked, so a news item never carries a real id
            // with an empty name or the reverse.
            if (stationId == null || stationName == null) {
                stationId = "";
                stationName = "";
            }

            for (int i = 0; i < solvolorNewsList.size(); i++) {
                solvolorNewsList.get(i).setPublisherId(stationId);
                solvolorNewsList.get(i).setPublisherName(stationName);
            }


            binding.newsContainer.setVisibility(View.VISIBLE);
            solvolorNewsAdapter = new SolvolorNewsAdapter(env.act, solvolorNewsList, this);
            binding.newsRecycler.setAdapter(solvolorNewsAdapter);
            binding.newsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            binding.newsContainer.setVisibility(View.GONE);
        }
        // Scrolls to the top whether or not news was shown.
        binding.scrollView.scrollTo(0, 0); // scroll to top
    }

    @Override
    public void onNewsSelected(SolvolorNews news) {
        if (news.getHref() != null) {
            // E-3-0 means not started yet, E-1-0 means between start and end, and E-2-0 means
            // after end. After showProgramError both bounds are 0, so any current time gives
            // E-2-0.
            String screen_id = "E-3-0";
            long current = System.currentTimeMillis();
            if (current > program_end)
                screen_id = "E-2-0";
            else if (current > program_start)
                screen_id = "E-1-0";

            HashMap<String,Object> customAttributes = new HashMap<>();

            customAttributes.put("solvolor_news_title", news.getTitle());
            customAttributes.put("solvolor_news_date", TreasureDataManager.convertStringWithCustomFormat("yyyy-MM-dd'T'HH:mm:ssZ", news.getOpenTime()));
            customAttributes.put("solvolor_news_provider", news.getPublisherName());
            customAttributes.put("solvolor_news_station_id", news.getPublisherId());
            customAttributes.put("solvolor_news_URL", news.getHref());
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor,"program_details_related_article",screen_id,"",customAttributes);

            env.act.open_browser(news.getHref());
        }
    }

    @Override
    public String getCurrentTDScreenId() {
        // Same rule as in onNewsSelected. A time equal to program_start still counts as not
        // started.
        String screen_id = "E-3-0";
        long current = System.currentTimeMillis();
        if (current > program_end)
            screen_id = "E-2-0";
        else if (current > program_start)
            screen_id = "E-1-0";
        return screen_id;
    }

    private V6FragDetailProgramBinding binding;

    private NotificationBadgeView badgeView;
    private CompositeDisposable compositeDisposable;

    @Inject
    public ApiRepository apiRepository;

    private SolvolorStation station;

    int showing_sub = 0;

    private void resetProgramDetail() {
        showing_sub = 0;
        binding.llScrollInner.clearAnimation();
    }

    void getListNextProgram(String tag) {
        lstProgram = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // A date before 05:00 counts as the previous day, so between midnight and 05:00
        // yesterday's list is fetched first. For example, at 03:30 on day D the two lists
        // requested are D-1 and D.
        if (hour < 5)
            calendar.add(Calendar.DAY_OF_MONTH, -1);

        Date dt = calendar.getTime();

        // dt2 is always the day after dt. It is the fallback list when fewer than three later
        // programs remain in the first one.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dt2 = calendar.getTime();
        String stringDate = df.format(dt);
        String nextDate = df.format(dt2);
        Log.d("Next Day", nextDate);


        apiRepository.getStationProgramListByDate(station.id, stringDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(programs -> {
                    for (Program program : programs) {
                        long t = program.getTimeStart();
                        // Only programs starting after the one on screen count. The loop stops at
                        // three.
                        if (t > showing_program.time_start) {
                            lstProgram.add(program);
                            if (lstProgram.size() == 3)
                                break;
                        }
                    }
                    // not enough programs left today: fill up from the next day
                    if (lstProgram.size() < 3)
                        apiRepository.getStationProgramListByDate(station.id, nextDate)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(programs1 -> {
                                    // The next day's programs are taken from its start with no
                                    // time filter, topping the shared list up to three.
                                    for (Program program1 : programs1) {
                                        lstProgram.add(program1);
                                        Log.d("Program", "2");

                                        if (lstProgram.size() == 3)
                                            break;
                                    }
                                    // The view is filled only when exactly three were collected.
                                    // If both days together give fewer, nothing is shown.
                                    if (lstProgram.size() == 3)
                                        showNextProgram(lstProgram);
                                }, Throwable::printStackTrace);
                    // This runs right after the second request is started, so it fires only when
                    // the first day alone supplied three.
                    if (lstProgram.size() == 3)
                        showNextProgram(lstProgram);
                }, e -> {
                    Log.e("Object", "", e);
                });
    }

    private boolean isShowNextView = false;
    void showNextProgram(List<Program> lstProgram){
        // Nothing is drawn unless isShowNextView is set. At most three cells are added per call.
        if(isShowNextView) {
            binding.linearDetailNextProgram.setVisibility(View.VISIBLE);
            binding.linearNext.setVisibility(View.VISIBLE);
            int shown = 0;
            for (Program program : lstProgram) {
                ProgramCell programCell = new ProgramCell(env.context,true,"E-1-0");
                binding.linearNext.addView(programCell);
                program.setStationId(station.id);
                SolvolorProgram.Item item1 = program.toSolvolorProgramItem();
                bindNextProgram(programCell, item1);
                if (++shown == 3)
                    break;
            }
        }

    }

    public boolean disclaimer_closed = false;

    void bindNextProgram(ProgramCell programCell, SolvolorProgram.Item item1){
        programCell.setUpCell(env, item1,false,false,false,true,true);
        SolvolorTime.TimeRangeString tr = SolvolorTime.formatTimeRange(item1.time_start, item1.time_end, 0);

        programCell.getBinding().programCellDetail.tvProgramTime.setText( String.format("%s %s-%s", tr.date, tr.timeStart, tr.timeEnd));
        programCell.setOnClickListener(v-> {
            HashMap<String,Object> customAttributes = new HashMap<>();
            customAttributes.put("program_title", title_text_last);
            // The reported title and times are those of the program on screen, not of the clicked
            // next program.
            customAttributes.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program_start))));
            customAttributes.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
            customAttributes.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));

            if (station!= null)
                customAttributes.put("station_id", station.id);
            else
                customAttributes.put("station_id", "");
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_details_delivery","E-1-0","E-3-0",customAttributes);
            String current_location = StationsByArea.getInstance().getCurrentLocationId();
            KarteManager.getInstance().sendCustomEvent("program_details_delivery",item1.title,item1.station_id, KarteManager.convertTimeStringToDate(item1.ft.substring(0, 14)),KarteManager.convertTimeStringToDate(item1.ft.substring(0, 14)),KarteManager.convertTimeStringToDate(item1.to.substring(0, 14)),"", current_location);
            KarteManager.getInstance().sendViewEvent("program_details_future", KarteManager.formatEventTitleProgram(item1.title,item1.station_id,item1.time_start));

            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
            // The clicked program's start time becomes the target time. This needs station to be
            // set.
            flickToTimeShift(3, station.id, station.area_id, SolvolorTime.parseEPGTimeSpec(item1.ft), false,"Next Program" , null,"",false);
        });

    }

    void getRecommendProgram(String area_id, String stationId){
        apiRepository.getStationRecommendUserByTime(area_id,stationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stationRecommendUserByTimeResponse -> {

                    // Both lists are emptied first, so a repeated response replaces the cells
                    // rather than adding to them.
                    binding.linearRecommend.removeAllViews();
                    binding.linearRecommendPremium.removeAllViews();
                    binding.linearDetailRecommend.setVisibility(View.VISIBLE);
                    binding.linearRecommend.setVisibility(View.VISIBLE);

                    boolean isAreaFree = env.getSolvolor().getLoginState().isAreaFree();
                    View linear_Recommend_Advertising = env.act.findViewById(R.id.linear_Recommend_Advertising);
                    if (isAreaFree){
                        linear_Recommend_Advertising.setVisibility(View.GONE);
                    }else {
                        linear_Recommend_Advertising.setVisibility(View.VISIBLE);
                    }
                    Log.e("List Local Station Id"," "+env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id));

                    for (UserRecommendDTO userRecommendDTO : stationRecommendUserByTimeResponse.getRecommend()){
                        userRecommendDTO.getProgram().setStation_id(userRecommendDTO.getStation_id());
                        SolvolorProgram.Item item = userRecommendDTO.getProgram().toSolvolorProgramItem();

                        ProgramCell programCell = new ProgramCell(env.act, true,"E-2-0");
                        bindRecommendList(programCell, item);
                        // With area-free login every recommendation goes into the normal list and
                        // the premium list stays empty.
                        if (isAreaFree) {
                            binding.linearRecommend.addView(programCell);
                        } else {
                            // stations outside the local area go to the premium list
                            SolvolorStation areaStation = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id).findStation(userRecommendDTO.getStation_id());
                            if (areaStation != null) {
                                binding.linearRecommend.addView(programCell);
                            } else {
                                binding.linearRecommendPremium.addView(programCell);
                                binding.linearRecommendPremium.invalidate();
                            }
                        }
                    }
                    // When no premium cells were added, the premium list and the advertising view
                    // are hidden together.
                    if (!isAreaFree && binding.linearRecommendPremium.getChildCount() == 0) {
                        linear_Recommend_Advertising.setVisibility(View.GONE);
                        binding.linearRecommendPremium.setVisibility(View.GONE);
                    }
                },error ->{
                    Log.e("Debug","",error);
                });
    }
    void bindRecommendList(ProgramCell programCell, SolvolorProgram.Item item){
        long current = env.getSolvolor().getPlayStatus().getPseudoTime();
        // Both flags use the player's pseudo time, not the wall clock. A program ending exactly at
        // the current time counts as ended.
        boolean is_end = item.time_end <= current ;
        boolean is_ready = current < item.time_start;
        programCell.setUpCell(env,item,false,false,is_end,is_ready,false);
        programCell.setCellClickListener(view -> {
            SolvolorStation areaStation = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id).findStation(item.station_id);
            // Without area-free login, a station outside the local area opens the registration
            // dialog instead of playing.
            if (!env.getSolvolor().getLoginState().isAreaFree() && areaStation == null) {
                showDialogRequireRegister(item);
                return;
            } else {


                HashMap<String, Object> customAttributes = new HashMap<>();
                customAttributes.put("program_title", item.title);
                // ft and to are cut to 8, 12 and 14 leading characters here and below. A string
                // shorter than 14 characters throws StringIndexOutOfBoundsException.
                String date_start = item.ft.substring(0, 8);
                String time_start = item.ft.substring(0, 12);
                String time_end = item.to.substring(0, 12);
                customAttributes.put("program_date", date_start);
                customAttributes.put("program_start_time", time_start);
                customAttributes.put("program_end_time", time_end);
                customAttributes.put("station_id", item.station_id);
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_details_recommend", "E-2-0", "E-2-0", customAttributes);

                binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                String current_location = StationsByArea.getInstance().getCurrentLocationId();
                KarteManager.getInstance().sendCustomEvent("program_details_recommend", item.title, item.station_id, KarteManager.convertTimeStringToDate(item.ft.substring(0, 14)), KarteManager.convertTimeStringToDate(item.ft.substring(0, 14)), KarteManager.convertTimeStringToDate(item.to.substring(0, 14)), (is_end) ? "timefree" : "", current_location);

                // The clicked program's title and times are stored in the arguments under the same
                // keys onSaveInstanceState uses.
                if (this.getArguments() != null) {

                    this.getArguments().putString("STATE_TITLE", item.title);
                    this.getArguments().putLong("STATE_PROGRAM_START", SolvolorTime.parseEPGTimeSpec(item.ft));
                    this.getArguments().putLong("STATE_PROGRAM_END", SolvolorTime.parseEPGTimeSpec(item.to));
                }

                mTetParamKpi = "recommend_item";
                this.getArguments().putString("STATE_TET_PARAM_KPI", mTetParamKpi);
                flickToTimeShift(3, item.station_id, station.area_id, SolvolorTime.parseEPGTimeSpec(item.ft), false, "Next Program", null, "item", false);
            }

        });
    }
    private boolean isAddedToMyList = false;

    private void setupRxBus() {
        Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
                .subscribe( event -> updateUnreadInfoNum() , Throwable::printStackTrace);
        // Kept in compositeDisposable so it is released together with the fragment's other
        // subscriptions. compositeDisposable must exist before this runs.
        compositeDisposable.add(disposable);
    }

    private void updateUnreadInfoNum() {
        int unreadNum = RealmOperation.getUnreadInformationNum();
        // badgeView must already be set when an UpdateReadInformationListEvent arrives.
        badgeView.setCount(unreadNum);
    }
    public void notifyData(){
        // Returns quietly before the view is bound or after it is released.
        if (binding ==null)
            return;

        if (showing_program != null && RealmOperation.getFavoriteProgram(showing_program) != null) {
            isAddedToMyList = true;
            // Live uses the blue icon and text colour and time-free the pink pair, matching tvTime
            // in setUIColor.
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(is_live? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(is_live ? 0xFF00A7E9:0xFFE73C64);

        }else {
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(0xFF707070);
        }
    }

    void setUIColor() {
        int content_background;

        // is_live selects the blue background, play button and arrow, and time-free selects the
        // pink ones.
        if (is_live) {
            content_background = 0xFFE9F8FC;
        } else {
            content_background = 0xFFFAE5E5;
        }
        binding.llScrollInner.setBackgroundColor(content_background);
        binding.programDetailHeader.tvTime.setTextColor(is_live ? 0xFF00A7E9:0xFFE73C64);

        int resId = (is_live ?
                R.drawable.detail_playstart_blue :
                R.drawable.detail_playstart_pink);
        binding.programDetailHeader.btnPlay.setImageResource(resId);

        int arrowResId = (is_live?
                R.drawable.blue_left_arrow_2018:
                R.drawable.pink_left_arrow);
        binding.programDetailHeader.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowResId, 0);

    }
}
