/*
 * Shows popular time-free programs as one list: in-area programs first, then a separator item,
 * then up to ten randomly chosen out-of-area programs. The presenter fetches the data in the
 * background and calls onGetPopularProgramsSuccess, which reads the stored response from
 * RealmOperation and rebuilds the shared adapterData list in place. The scroll position is stored
 * in the fragment arguments in onStop, restored on a later resume or reload, and carried across
 * recreation by onSaveInstanceState and onViewStateRestored. A tap opens a detail screen through
 * the home root fragment, or shows a registration prompt for out-of-area programs when the user is
 * not paid.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.HomePopularProgramContract;
import jp.solvolor.player.adapter.HomePopularProgramAdapter;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.presenter.HomePopularProgramPresenter;
import jp.solvolor.singleton.InAppBillingManager;
import jp.solvolor.singleton.StationsByArea;

/**
 * 人気番組一覧画面<br>
 * 人気のタイムフリー番組をリスト表示します。
 */
public class V6FragmentPopularProgram extends SolvolorFragmentBase implements
        HomePopularProgramContract.HomePopularProgramView,
        HomePopularProgramContract.HomePopularProgramFragment,
        HomePopularProgramContract.HomePopularProgramShowMoreItemClick {

    /**
     * Arguments key for the layout manager's saved scroll state; written in onStop and read in
     * onResume and onGetPopularProgramsSuccess.
     */
    private static final String KEY_SCROLL_PARCELABLE = "KEY_SCROLL_PARCELABLE";
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    private HomePopularProgramAdapter adapter;
    /**
     * Holds Program items plus one plain Object used as the separator; the adapter keeps this same
     * list instance, so it is cleared and refilled rather than replaced.
     */
    private List<Object> adapterData; //MIXING item
    /**
     * Grandparent in the fragment chain; left null when either parent is missing or the
     * grandparent is of another type.
     */
    public V6FragmentHomeRoot homeRootFragment;
    private PopularProgramResponse timeFreePrograms;
    private List<Program> timeFreeProgramList;
    /**
     * Index of the first out-of-area item in adapterData; positions below it, including the
     * separator, count as in-area in onItemClick.
     */
    private int outsideProgramPosition;
    /**
     * Read once from the login state when the adapter is first built in onResume.
     */
    private boolean isPaidUser;

    @Inject
    public HomePopularProgramPresenter presenter;


    public static V6FragmentPopularProgram newInstance() {
        Bundle bundle = new Bundle();
        V6FragmentPopularProgram fragment = new V6FragmentPopularProgram();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Merges restored state back into the arguments so the scroll key saved through
        // onSaveInstanceState is found again after recreation.
        if (savedInstanceState != null) {
            getArguments().putAll(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_popular_program_show_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fills the presenter field before the rest of view setup runs.
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        //設定
        try {
            // The catch covers both a null parent returned by getParentFragment and a grandparent
            // of an unexpected type.
            homeRootFragment = (V6FragmentHomeRoot) getParentFragment().getParentFragment();
        } catch (NullPointerException | ClassCastException e) {
            homeRootFragment = null;
        }
        //プレーヤの状態変化時にリストを再描画する
        V6MinimizePlayer.getInstance().addStatusChangedHandler(onPlayerStatusChangedHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // First resume builds empty lists and the adapter; a later resume with a recreated view
        // reattaches the surviving adapter and restores the saved scroll state.
        if (adapter == null) {
            adapterData = new ArrayList<>();
            timeFreeProgramList = new ArrayList<>();
            isPaidUser = env.getSolvolor().getLoginState().isAreaFree();
            setupUI();
        } else if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
            // A fresh LinearLayoutManager has no position of its own, so the saved state from the
            // arguments is applied to it next.
            recyclerView.setLayoutManager(new LinearLayoutManager(env.act));

            Parcelable parcelable = null;
            if (getArguments() != null) {
                parcelable = getArguments().getParcelable(KEY_SCROLL_PARCELABLE);
            }

            if (null != parcelable) {
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
                }
            }
        }
        // The subscription is handed to the presenter, and onPause calls its clearDisposable, so
        // each resume subscribes again.
        setupRxBus();
    }

    @Override
    public void onPause() {
        presenter.clearDisposable();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves only when the list has items, so an empty list does not overwrite an earlier saved
        // position.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 && recyclerView.getLayoutManager() != null) {
            if (getArguments() != null) {
                getArguments().putParcelable(KEY_SCROLL_PARCELABLE, recyclerView.getLayoutManager().onSaveInstanceState());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies every argument, including the scroll state from onStop, into the outgoing bundle;
        // onViewStateRestored merges them back.
        outState.putAll(getArguments());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated.
        V6MinimizePlayer.getInstance().removeStatusChangedHandler(onPlayerStatusChangedHandler);
        super.onDestroyView();
    }

    /**
     * 人気番組一覧の取得完了時にコールされます。
     *
     */
    @Override
    public void onGetPopularProgramsSuccess() {
        // Only the first stored response is used; with none stored the method returns and the
        // current list stays as it is.
        List<PopularProgramResponse> popularProgramResponse = RealmOperation.getPopularPrograms();
        if (popularProgramResponse.size() > 0) {
            timeFreePrograms = popularProgramResponse.get(0);
        } else {
            return;
        }
        timeFreeProgramList.clear();
        timeFreeProgramList.addAll(timeFreePrograms.getPopularPrograms());
        //エリア外・エリア内の番組をリスト化する
        List<Program> t_programs = new ArrayList<>(getTimeFreePopularPrograms().getPopularProgramsOutside());
        List<Program> current_area_programs = new ArrayList<>(getTimeFreePopularPrograms().getPopularProgramsInside());

        // Example: 5 in-area and 25 out-of-area programs give in-area at indices 0 to 4, the
        // separator at 5, outsideProgramPosition 6, and ten shuffled outside programs at 6 to 15;
        // with only 3 outside, all 3 are added.
        adapterData.clear();
        adapterData.addAll(current_area_programs);
        // Shuffles a copy, so the order inside the stored response is left untouched.
        Collections.shuffle(t_programs);
        //ランダムシャッフルして先頭から10個抜き出す
        List<Program> programs = new ArrayList<>();
        for (int i = 0; i < t_programs.size() && i < 10; i++) {
            Program program = t_programs.get(i);
            programs.add(program);
        }
        //外の地域の人気番組をまとめて追加
        adapterData.add(new Object());    //エリア内とエリア外の区切りとなるアイテム
        outsideProgramPosition = adapterData.size();
        adapterData.addAll(programs);


        Parcelable parcelable = null;

        if (getArguments() != null) {
            parcelable = getArguments().getParcelable(KEY_SCROLL_PARCELABLE);
        }

        // With in-area programs and no saved state, jumps to a random index from 0 to size minus
        // 1; otherwise the saved state, which may be null, goes to the layout manager.
        if (!current_area_programs.isEmpty() && parcelable == null) {
            int random_position = new Random().nextInt(current_area_programs.size());
            //指定された位置へ移動
            recyclerView.scrollToPosition(random_position);
        } else {
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }

        // The adapter reads adapterData directly, so this redraw shows the rebuilt list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public PopularProgramResponse getTimeFreePopularPrograms() {
        return timeFreePrograms;
    }

    /**
     * アイテムクリック時に遷移します.
     *
     * @param program 対象の番組情報
     * @param StationId 対象のStation ID
     * @param position positionTapped
     */
    @Override
    public void onItemClick(Program program, String StationId, int position) {
        // The resolved area or region id is passed to the detail screen in every branch that opens
        // one.
        SolvolorManager.AreaOrRegion aregion = env.getSolvolor().strictAreaOrRegion(StationsByArea.getInstance().getCurrentLocationId(), StationId, 0);

        // A bookmark found for this station and time span supplies the starting seek position.
        TimeFreeLimiterDB.Entry e = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(StationId, program.getTimeStart(), program.getTimeEnd());

        //エリア内か
        boolean is_outside_program = true;
        // Uses the split index set when the list was built.
        if (position < outsideProgramPosition) {
            is_outside_program = false;
        }

        // The click is tracked before navigating or showing the prompt.
        HashMap<String, Object> trackingMap = new HashMap<>();
        trackingMap.put("program_title", program.getTitle());
        trackingMap.put("program_date", TreasureDataManager.convertTimeStringToDateString(program.getTimeStartString()));
        trackingMap.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program.getTimeStart())));
        trackingMap.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program.getTimeEnd())));
        trackingMap.put("station_id", program.getStationId());
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "home_popular_program", "A-3-0", "E-2-0", trackingMap);
        SolvolorProgram.Item rpi = program.toSolvolorProgramItem();

        // In-area programs open for every user, and out-of-area programs only for paid users; each
        // open starts from the clamped bookmark position or, without a bookmark, from the program
        // start.
        if (!is_outside_program) {      //エリア内番組の場合
            if (e != null) {   //しおりが見つかった時の処理
                // Example: start 1000, end 5000, bookmark 6000 gives 5000; bookmark 3000 stays
                // 3000.
                final long cliped_seek_position = clipLong(program.getTimeStart(), program.getTimeEnd(), e.seek_position);
                homeRootFragment.addFragment(V6FragmentHomeDetailProgram.createTimeShift(3, StationId, aregion.getAreaOrRegionId(), cliped_seek_position, rpi, false, "popular_program", true, "popular", 1));
            } else {
                homeRootFragment.addFragment(V6FragmentHomeDetailProgram.createTimeShift(3, StationId, aregion.getAreaOrRegionId(), program.getTimeStart(), rpi, false, "popular_program", true, "popular", 1));
            }
        } else {
            if (isPaidUser) {  //有料会員の場合
                if (e != null) {   //しおりが見つかった時の処理
                    final long cliped_seek_position = clipLong(program.getTimeStart(), program.getTimeEnd(), e.seek_position);
                    homeRootFragment.addFragment(V6FragmentHomeDetailProgram.createTimeShift(3, StationId, aregion.getAreaOrRegionId(), cliped_seek_position, rpi, false, "popular_program", true, "popular", 1));
                } else {
                    homeRootFragment.addFragment(V6FragmentHomeDetailProgram.createTimeShift(3, StationId, aregion.getAreaOrRegionId(), program.getTimeStart(), rpi, false, "popular_program", true, "popular", 1));
                }
            }else{
                showDialogRequireRegister(rpi);
            }
        }
    }

    /**
     * 番組リストの表示を設定します。
     */
    private void setupUI() {
        // The adapter is given the same adapterData list and this fragment as its click receiver.
        adapter = new HomePopularProgramAdapter(env, adapterData, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(env.act));
    }

    /**
     * 人気番組一覧をバックグラウンド取得します.
     */
    public void getPopularPrograms() {
        // Fetches only when nothing is loaded yet or the presenter reports its data as expired;
        // adapterData is still null before the first onResume. The result arrives in
        // onGetPopularProgramsSuccess.
        if (adapterData == null || adapterData.isEmpty() || presenter.isExpired()) {
            presenter.getPopularPrograms(StationsByArea.getInstance().getCurrentLocationId());
        }
    }

    public void smoothScrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public enum ProgramType {
        TIME_FREE,
        LIVE
    }

    //2500ms後に実行する
    ObjectCallHandler<Boolean> onPlayerStatusChangedHandler = playing -> new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            // Redraws the whole list 2500 ms after each player status change; the playing flag is
            // not used.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }, 2500);

    private void showDialogRequireRegister(SolvolorProgram.Item rpi) {
        FragmentManager fragmentManager = env.act.getSupportFragmentManager();
        // The event title is built from the program's station and start time for the area-free
        // prompt.
        String eventTitle = TreasureDataManager.formatEventTitleProgram(rpi.station_id,rpi.time_start);
        InAppBillingManager.getInstance(getContext()).showAreaFreeRequireBottomSheet(fragmentManager,env.getSolvolor().getLoginState(),eventTitle);
    }

    private void setupRxBus() {
        // Any AreaChangeEvent rebuilds the list from the stored response; errors are only printed.
        Disposable disposable = RxBus.listen(AreaChangeEvent.class)
                .subscribe(bufferingEvent -> onGetPopularProgramsSuccess(), Throwable::printStackTrace);
        presenter.addDisposable(disposable);
    }

    /**
     * Clamps value into start to end. Example with start 100 and end 200: 50 gives 100, 250 gives
     * 200, 150 stays 150.
     */
    public static long clipLong(long start, long end, long value) {
        if (value < start) {
            return start;
        }
        if (value > end) {
            return end;
        }
        return value;
    }
}
