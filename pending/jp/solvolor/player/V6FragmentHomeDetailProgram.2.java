package jp.solvolor.player;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import dagger.android.support.AndroidSupportInjection;

import io.karte.android.visualtracking.internal.VTHook;
import io.reactivex.disposables.CompositeDisposable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import jp.galdenia.view.FlickLinearLayout;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.adapter.SolvolorNewsAdapter;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.loader.LoadRequest;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.util.ProgramUtils;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.view.ProgramDetailScrollView;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

/**
 * Fragment showing the details of a program.
 */
public class V6FragmentHomeDetailProgram
        extends SolvolorContentFragmentBase
        implements
        View.OnClickListener,
        SolvolorNewsContract.SolvolorNewsView,
        TimeSeekBar.OnSeekBarChangeListener {

    /**
     * ボタン要素の一覧
     */
    static final int[] btn_id_list = new int[]{ //
            R.id.btnShare

            , R.id.btnMyList
            , R.id.btnPlay
          };

    /**
     * 表示モード
     */
    private int mode = 0;

    private boolean is_live = false;

    private String mTetParamKpi = null;

    V6MinimizePlayer player = V6MinimizePlayer.getInstance();

    private ActCustomSchema activity;

    SolvolorFeed banner_feed;
    private V6FragDetailProgramBinding binding;
    private boolean clickPlayLive;
    private CompositeDisposable compositeDisposable;
    private boolean forcePlay;
    private boolean isPlayingTF;
    private boolean is_blue;
    private boolean is_future;
    LoadRequest last_program_request;
    private long last_progress;
    LocalStationTask local_station_task;
    long program_end;
    long program_start;
    private SolvolorNewsAdapter solvolorNewsAdapter;
    SolvolorProgram.Item showing_program;
    private SolvolorStation station;
    private long target_time;
    String title_text_last;
    private String mSearchTag = "";
    private String mSearchGenre = "";
    private boolean seek_by_user = false;
    private boolean is_stopper_set = false;
    private String recommendStr = "";
    boolean isAjustTextSize = false;
    boolean isPlayFT = true;
    int showing_sub = 0;
    boolean isScrollBottom = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        binding = V6FragDetailProgramBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // DI injection
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        activity = (ActCustomSchema) getActivity();

        compositeDisposable = new CompositeDisposable();

        // After recreation, mode comes from the saved state, while is_live and clickPlayLive are
        // re-read from the arguments. On a fresh view they are taken from the arguments only on
        // the first initialization. Later views keep the values already held in the fields.
        if (savedInstanceState != null) {
            // onActivityRecreated
            mode = savedInstanceState.getInt("mode");
            is_live = getArguments().getBoolean("is_live");
            clickPlayLive = getArguments().getBoolean("STATE_CLICK_PLAY_LIVE", false);
        } else {
            // not onActivityRecreated
            mode = getArguments().getInt("mode", mode);
            if (is_first_initialize) {
                // インスタンス生存中の初期化の初回のみの処理
                is_live = getArguments().getBoolean("is_live", is_live);
                clickPlayLive = getArguments().getBoolean("STATE_CLICK_PLAY_LIVE", false);
            }
        }
        // These values are re-read from the arguments on every view creation, whichever branch ran
        // above.
        isPlayingTF = getArguments().getBoolean("STATE_IS_PLAY_TF");
        recommendStr = getArguments().getString("STATE_IS_PLAYING_RECOMMEND");

        forcePlay = getArguments().getBoolean("state_forcePlay");
        title_text_last = getArguments().getString("STATE_TITLE");
        program_start = getArguments().getLong("STATE_PROGRAM_START");
        program_end = getArguments().getLong("STATE_PROGRAM_END");
        mTetParamKpi = getArguments().getString("STATE_TET_PARAM_KPI", null);

        mSearchTag = getArguments().getString("STATE_SEARCH_TAG", "");
        mSearchGenre = getArguments().getString("STATE_SEARCH_GENRE", "");


        mView = view;

        // toolbar の初期化
        btnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        badgeView = view.findViewById(R.id.badge_view);
        tvHeaderTitle = view.findViewById(R.id.tvHeaderTitle);

        // Windowの背景は描画しない
        env.act.getWindow().setBackgroundDrawable(null);

        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{view});
                activity.onBackPressed();
            }
        });

        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                Map<String, Object> properties = new HashMap<>();
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice" , getCurrentTDScreenId(), "G-7-0", properties);
                activity.addFragment(V6FragmentInformationList.create());
            }
        });

        // view の背景色を変更
        binding.linearDetailNextProgram.setBackgroundColor(Color.WHITE);

        binding.programDetailHeader.textTimefreeVailable.setBackgroundResource(R.drawable.future_border_gray);

        //----------------------------------
        // set onClickListener

        for (int id : btn_id_list) {
            View v = view.findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }

        final float flick_start_max_y = env.dp2px(8);
        final float flick_start_min_x = env.dp2px(8);
        final float flick_end_min_velocity_x = env.dp2px(750);

        // This local shadows the activity field and refers to the same host activity.
        ActCustomSchema activity = (ActCustomSchema) getActivity();

        // The station arrows and flick switching exist only for live programs opened under
        // V6FragmentHomeRoot. In every other case the arrows are hidden and no flick callback is
        // set.
        if (is_live && activity.getFragmentController().rootFragment() instanceof V6FragmentHomeRoot) {

            binding.ivRightArrow.setVisibility(View.VISIBLE);
            binding.ivLeftArrow.setVisibility(View.VISIBLE);

            binding.ivRightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                    getStationId();
                    // A positive step moves to the next station. If the player is already on the
                    // newly shown station, the play button is hidden.
                    flick_station(1);
                    if (player.getProgram() != null && showing_program != null) {
                        if (showing_program != null && showing_program.station_id != null) {
                            if (player.getProgram().station_id
                                    .equals(showing_program.station_id)) {
                                binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            binding.ivLeftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                    getStationId();
                    flick_station(-1);
                    if (player.getProgram() != null && showing_program != null) {
                        if (showing_program != null && showing_program.station_id != null) {
                            if (player.getProgram().station_id
                                    .equals(showing_program.station_id)) {
                                binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            binding.llFlicker.setCallback(new FlickLinearLayout.Callback() {
                @Override
                public boolean checkFlingFailed(float dx, float dy) {
                    // A gesture counts as failed once vertical movement passes 8 dp. It starts
                    // only after horizontal movement reaches 8 dp.
                    return Math.abs(dy) > flick_start_max_y;
                }

                @Override
                public boolean checkFlingStart(float dx, float dy) {
                    return Math.abs(dx) >= flick_start_min_x;
                }

                @Override
                public void onFlingEnd(float dx, float dy) {
                    getStationId();
                    if (is_live == false) return;

                    // A flick needs |dx| of at least the 750 dp threshold and at least 1.5 times
                    // |dy|. For example, dx=1000 and dy=700 is rejected, because 1000 < 1050.
                    if (Math.abs(dx) < flick_end_min_velocity_x || Math.abs(dx) < Math.abs(dy) * 1.5f) {
                        log.d("onFlingEnd: not flick %s,%s", dx, dy);
                    } else {
                        // A rightward flick (positive dx) goes to the previous station, and a
                        // leftward one goes to the next.
                        flick_station(dx > 0 ? -1 : 1);
                        if (player.getProgram() != null && showing_program != null) {
                            if (showing_program != null && showing_program.station_id != null) {
                                if (player.getProgram().station_id
                                        .equals(showing_program.station_id)) {
                                    binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }
            });
        } else {
            binding.ivRightArrow.setVisibility(View.GONE);
            binding.ivLeftArrow.setVisibility(View.GONE);
        }


        player.addStatusChangedHandler(onStatusChangedHandler);
        player.addDataChangedHandler(onDataChangedHandler);

        binding.scrollView.setScrollToBottomListener(new ProgramDetailScrollView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom(ProgramDetailScrollView view) {
                // A view beacon is sent on reaching the bottom only after a banner feed has been
                // loaded.
                if (banner_feed != null) {
                    env.getSolvolor().sendBeaconView(
                            banner_feed.station_id,
                            banner_feed.evid);
                }
            }

            @Override
            public void isScrollBottom(boolean scrollBottom) {
                isScrollBottom = scrollBottom;
            }
        });

        // The flag is written back into the arguments, which outlive view recreation. This makes
        // the branch below run once per fragment instance. Later creations send only the
        // delivery_end view event.
        boolean deliveryEnd = getArguments().getBoolean("STATE_DELIVERY_END_FLAG", false);

        // 番組詳細表示時のクイックログ
        if(!is_live && getArguments() != null){
            title_text_last = getArguments().getString("STATE_TITLE", title_text_last);
            program_start = getArguments().getLong("STATE_PROGRAM_START", program_start);
            program_end = getArguments().getLong("STATE_PROGRAM_END", program_end);
            String stationId = getArguments().getString("station_id", "");
            // 番組詳細画面を2度目以降開いた場合や画面の回転をしたときには本ログを取らない
            if(!deliveryEnd){
                getArguments().putBoolean("STATE_DELIVERY_END_FLAG", true);
                long now = env.getSolvolor().getPlayStatus().getPseudoTime();
                // The checks run in a fixed order: date limit, then time-free limit, then future,
                // then ended. A program that is on air now (start <= now <= end) sends no view
                // event.
                if(ProgramUtils.isDateLimit(program_start)){
                    // 日付制限
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("program_title", title_text_last);
                    properties.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program_start))));
                    properties.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
                    properties.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));
                    properties.put("station_id", stationId);
                    String screenId = "E-4-0";
                    TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "program_details_delivery_end", screenId, screenId, properties);

                    KarteManager.getInstance().sendViewEvent(
                            "program_details_delivery_end",
                            KarteManager.formatEventTitleProgram(
                                    title_text_last,
                                    stationId,
                                    program_start
                            ));
                } else{
                    // 日付制限ではないとき
                    if(ProgramUtils.isTimeFreeLimit(stationId, program_start, program_end)){
                        // 有効期限
                        KarteManager.getInstance().sendViewEvent(
                                "program_details_time_limit",
                                KarteManager.formatEventTitleProgram(
                                        title_text_last,
                                        stationId,
                                        program_start
                                ));
                    } else{
                        // 未来の番組
                        if(now < program_start){
                            KarteManager.getInstance().sendViewEvent(
                                    "program_details_future",
                                    KarteManager.formatEventTitleProgram(
                                            title_text_last,
                                            stationId,
                                            program_start
                                    ));
                        } else{
                            // 放送終了後の番組
                            if(now > program_end){
                                KarteManager.getInstance().sendViewEvent(
                                        "program_details_timefree",
                                        KarteManager.formatEventTitleProgram(
                                                title_text_last,
                                                stationId,
                                                program_start
                                        ));
                            }
                        }
                    }
                }
            } else {
                KarteManager.getInstance().sendViewEvent(
                        "program_details_delivery_end",
                        KarteManager.formatEventTitleProgram(
                                title_text_last,
                                stationId,
                                program_start
                        ));
            }
        }
        updateUnreadInfoNum();
    }

    @Override
    public void onResume() {
        super.onResume();

        setupRxBus();

        isPlayFT = false;

        // セクション毎のロードを再開
        resumeFeedLoader();

        // 番組タイトルを再描画させる
        binding.programDetailHeader.tvProgramTitle.invalidate();

        showCommentTarget(activity.getCommentTarget());

        stopAutoStopMode("onResume");

        proc_update_limiter.run();

        // program_start is reset from the arguments on every resume, discarding any value changed
        // since.
        program_start = getArguments().getLong("STATE_PROGRAM_START");
        // 番組が再生中の場合
        if (is_blue == player.isBlue() //
                && env.getPlayStatus() != null)
            if (env.getPlayStatus().isPlaying() && //
                    station != null)
                if (station.id.equals(player.getStationID()) && //
                        program_start == player.getProgramStart()) {
                    // 再生ボタンは非表示
                    binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                }

        binding.newsRecycler.setNestedScrollingEnabled(false);
        // The news adapter is attached once, and only after it exists. A later resume keeps the
        // adapter already set.
        if (binding.newsRecycler.getAdapter() == null && solvolorNewsAdapter != null) {
            binding.newsContainer.setVisibility(View.VISIBLE);
            binding.newsRecycler.setAdapter(solvolorNewsAdapter);
            binding.newsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This clears the subscriptions that setupRxBus adds in onResume, so each resume starts
        // without leftovers.
        compositeDisposable.clear();

        log.d("onPause: is_stopper_set=%s",is_stopper_set);
        // setStopper(0) is skipped when is_stopper_set is true.
        if (!is_stopper_set) {
            // 確実に止める
            env.getSolvolor().setStopper(0);
        }

        closePerformerPopup();

        // Pending jacket and seek bar callbacks are removed so none run while the fragment is
        // paused.
        env.handler.removeCallbacks(proc_jacket_show);

        // セクション毎のロードを一時停止
        pauseFeedLoader();

        // シークバー更新ハンドラを停止
        env.handler.removeCallbacks(proc_updateSeekbar);
    }

    @Override
    public void onDestroyView() {
        if (mView != null) {
            // Click listeners are detached from the same button ids wired in onViewCreated.
            for (int id : btn_id_list) {
                View v = mView.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(null);
                }
            }
        }

        // タスクをキャンセルしておく
        if (local_station_task != null) {
            local_station_task.cancel(true);
            local_station_task = null;
        }

        if (last_program_request != null) {
            last_program_request.cancel();
            last_program_request = null;
        }

        // 再度初期化関数が呼ばれる際に初期化されるようにする
        isAjustTextSize = false;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // The flick callback and the player handlers registered in onViewCreated are released
        // here, in onDestroy, not in onDestroyView.
        if (binding != null && binding.llFlicker != null) {
            binding.llFlicker.setCallback(null);
            removeViewFromParent(binding.llFlicker);
        }
        player.removeStatusChangedHandler(onStatusChangedHandler);
        player.removeDataChangedHandler(onDataChangedHandler);

        super.onDestroy();
    }


    @Override
    public boolean handleBackPressed() {
        // While a sub view is showing, back is consumed without navigating anywhere.
        if (showing_sub != 0) {
            return true;
        }
        // Only modes 1 to 3 are handled; any other mode value throws when back is pressed. The
        // mode comes from the saved state or the arguments.
        switch (mode) {
            default:
                throw new RuntimeException("not implemented");
            case 1:
                activity.openLiveTop(station != null ? station.id : null,9,8);
                break;
            case 2:
                activity.openAreaFreeTop(getAreaOrRegionId(), station != null ? station.id : null,9,8);
                break;
            case 3:
                log.d("back to timefree: area=%s,station=%s", getAreaOrRegionId(), station == null ? null : station.id);
                // A live view returns to the pseudo "now", and any other view returns to
                // target_time.
                activity.openTimefreeTop(
                        getAreaOrRegionId()
                        , station != null ? station.id : null
                        , is_live
                                ? env.getSolvolor().getPlayStatus().getPseudoTime() : target_time
                        ,9,8
                );
                break;
        }
        return true;
    }

    private View mView;
    private TextView tvHeaderTitle;
    private ImageView btnHeaderBack;
    private NotificationBadgeView badgeView;

    @Override
    public void onClick(final View v) {
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        // 操作不能にする
        v.setEnabled(false);
        // Every button in btn_id_list is disabled for 1000 ms to swallow repeated taps. The
        // Handler is bound to the thread running onClick.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);

        String screenId;
        String areaPlayEventName, areaListenLaterEvent;
        // 現在時刻が終了時刻を過ぎているかどうか
        if (System.currentTimeMillis() > program_end) {
            // 放送後 (タイムフリー)
            screenId = "E-2-0";
            areaListenLaterEvent = "program_details_time_free_listen_later";
            areaPlayEventName = "program_details_time_free_playback";
        } else {
            screenId = is_future ? "E-3-0" : "E-1-0";
            areaListenLaterEvent = "program_details_listen_later";
            areaPlayEventName = "program_details_playback";
        }

        int id = v.getId();
        if (id == R.id.btnShare) {
            openShareTargetDialog();
        } else if (id == R.id.btnPlay) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("program_title", title_text_last);
            properties.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program_start))));
            properties.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
            properties.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));
            if (station != null) {
                properties.put("station_id", station.id);
            } else {
                properties.put("station_id", "");
            }
            String stationId = env.getSolvolor().findSubStationId(getAreaOrRegionId() + "_" + station.id);
            if (stationId != null) {
                properties.put("sub_station_id", stationId);
            }
            // The tag is sent only when the starting point code is "8", and the genre only when it
            // is "9". Otherwise they are empty strings.
            String kpi = getStartingPoint().code;
            properties.put("starting_point", getStartingPoint().code);
            properties.put("tag", kpi.equals("8") ? mSearchTag : "");
            properties.put("genre", kpi.equals("9") ? mSearchGenre : "");

            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, areaPlayEventName, screenId, screenId, properties);

            KarteManager.getInstance().sendCustomEvent(
                    "play_program",
                    title_text_last,
                    station != null ? station.id : "",
                    new Date(program_start),
                    new Date(program_start),
                    new Date(program_end),
                    "timefree",
                    getAreaOrRegionId() != null ? getAreaOrRegionId() : ""
            );

            btnPlay_click();
        } else if (id == R.id.btnMyList) {
            // My list is toggled with the event name and screen id chosen above for the current
            // program phase.
            MyListUtils.getInstance().toggleMyList(env, showing_program, is_blue, binding.programDetailHeader.btnMyList, areaListenLaterEvent, screenId);
        }
    }


    //////////////////////////////////
    //////////////////////////////////
    //////////////////////////////////

    @Override
    public void onProgressChanged(TimeSeekBar timeSeekBar, long progress, boolean fromUser) {
        // Changes driven by playback updates are ignored. Only a user drag leads to a seek on
        // release.
        if (fromUser) {
            seek_by_user = true;
        }
    }

    @Override
    public void onStartTrackingTouch(TimeSeekBar timeSeekBar) {
        // The progress at touch-down is kept as the fallback seek target. seek_by_user is cleared
        // so that only changes made during this touch count.
        last_progress = timeSeekBar.getProgress();
        seek_by_user = false;
        // The flick layout and the scroll view must not steal the drag. A horizontal drag would
        // otherwise switch stations, and a vertical one would scroll the page.
        binding.llFlicker.requestDisallowInterceptTouchEvent(true);
        binding.scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(TimeSeekBar timeSeekBar) {
        // Touch interception is handed back to both parents whether or not the user actually moved
        // the thumb.
        binding.llFlicker.requestDisallowInterceptTouchEvent(false);
        binding.scrollView.requestDisallowInterceptTouchEvent(false);
        if (seek_by_user) {
            // The seek bar progress is an offset from program_start, so it is added back to get an
            // absolute time. For example, a start of 10:00 and a progress of 15 minutes seeks to
            // 10:15. The second time is where to return to, built from the progress saved when the
            // touch began.
            TS_seekTo(program_start + timeSeekBar.getProgress(), program_start + last_progress/*復帰時のSeek先*/, false, false);

            // The bookmark is stored as an absolute position, the player's seek offset plus
            // program_start. It is tagged with the wall-clock time of the update, and station must
            // already be set.
            App1.ui_backend.timefree_limiter_db
                    .updateBookmarkInfo(
                            station.id
                            , program_start
                            , program_end
                            , V6MinimizePlayer.getInstance().getSeekPosition() + program_start
                            , System.currentTimeMillis() // ブックマークを更新した時刻
                    );


        }
    }


}
