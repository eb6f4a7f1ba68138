/*
 * Shows one station's programs for one day in a pull-to-refresh list and lets the user pull past
 * either end to reach the neighbouring day. newInstance stores the station, delay, date and parent
 * guide view in the arguments. onViewCreated reads them once, builds the adapter and asks the
 * presenter for programs, which return through onGetProgramsSuccess into
 * updateRefreshListViewData. A pull is passed to the parent view as a day offset of -1 or +1, and
 * the mode saved then decides the scroll position of the next list unless the parent reports
 * today. itemViewCallback sends analytics events and opens a detail screen on the grandparent
 * fragment.
 */
package jp.solvolor.player;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.ProgramGuideChildContract;
import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.adapter.GuideProgramAdapter;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.presenter.ProgramGuideChildPresenter;
import jp.solvolor.singleton.StationsByArea;

public class V6FragmentProgramGuideChild extends SolvolorFragmentBase implements ProgramGuideContract.ProgramGuideChildView, ProgramGuideChildContract.ProgramGuideChildView {


    @Inject
    public ProgramGuideChildPresenter presenter;

    /**
     * Redraws the adapter's rows two seconds after each player status change; the playing flag
     * itself is never read.
     */
    ObjectCallHandler<Boolean> onPlayerStatusChangedHandler = playing -> new Handler().postDelayed(this.adapter::notifyDataSetChanged, 2000);


    /**
     * Argument keys written by newInstance and read back in onViewCreated, refresh and
     * itemViewCallback.
     */
    private static final String KEY_PARENT_FRAGMENT = "IParent";
    private static final String KEY_STATION_ID = "Station_ID";
    private static final String KEY_DELAY = "Station_Delay";
    private static final String KEY_DATE = "Date";
    @BindView(R.id.listView)
    public PullToRefreshListView refreshListView;

    /**
     * Backing list that the adapter holds; updateRefreshListViewData refills this same instance,
     * so the adapter never has to be rebuilt.
     */
    private List<Program> programs;
    private GuideProgramAdapter adapter;

    private String stationId;
    private ProgramGuideContract.ProgramGuideParentView iParent;
    private String date;
    /**
     * Which end was last pulled; refresh sets it and updateRefreshListViewData resets it to
     * DEFAULT once it has scrolled for it.
     */
    private Mode mode;
    private int stationDelay;

    /**
     * Grandparent fragment. It is null when a parent is missing or is not a BaseFragment, and then
     * taps open nothing and notifyData does nothing.
     */
    private BaseFragment v6FragmentProgramGuide;


    private enum Mode {
        PULL_UP,
        PULL_DOWN,
        DEFAULT
    }

    /**
     * The parent view is stored as a Parcelable, so it can be read back from the arguments
     * whenever the field is empty.
     */
    public static V6FragmentProgramGuideChild newInstance(String stationId, long delay, String date, ProgramGuideContract.ProgramGuideParentView parent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PARENT_FRAGMENT, parent);
        bundle.putString(KEY_STATION_ID, stationId);
        bundle.putLong(KEY_DELAY, delay);
        bundle.putString(KEY_DATE, date);
        V6FragmentProgramGuideChild fragment = new V6FragmentProgramGuideChild();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_program_guide_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // A non-null adapter means this instance already loaded once and only its view was
        // rebuilt, so the old rows are reattached instead of fetched again.
        if (adapter == null) {
            mode = Mode.DEFAULT;
            Bundle bundle = getArguments();
            try {
                // Either getParentFragment call may return null; the catch turns that, or a
                // grandparent of another type, into no grandparent.
                v6FragmentProgramGuide = (BaseFragment) getParentFragment().getParentFragment();
            } catch (NullPointerException | ClassCastException e) {
                v6FragmentProgramGuide = null;
            }
            if (bundle != null) {
                iParent = bundle.getParcelable(KEY_PARENT_FRAGMENT);
                stationId = bundle.getString(KEY_STATION_ID);
                stationDelay = bundle.getInt(KEY_DELAY);
                date = bundle.getString(KEY_DATE);
                setupUI();
            }
            // Registered in both branches, because onDestroyView removes the handler every time
            // the view goes away.
            V6MinimizePlayer.getInstance().addStatusChangedHandler(onPlayerStatusChangedHandler);
            // The result comes back through onGetProgramsSuccess.
            presenter.getPrograms(stationId, date);
        } else {
            // The freshly bound list view has no listener or adapter yet, so both are set again.
            setRefreshListViewOnPullListener();
            refreshListView.setAdapter(adapter);
            V6MinimizePlayer.getInstance().addStatusChangedHandler(onPlayerStatusChangedHandler);
        }
    }

    @Override
    public void onDestroyView() {
        V6MinimizePlayer.getInstance().removeStatusChangedHandler(onPlayerStatusChangedHandler);
        super.onDestroyView();
    }

    @Override
    public void onGetProgramsSuccess(List<Program> programs) {
        // Passing true means that, with no pull pending and a day other than today, the list
        // starts at its first row.
        updateRefreshListViewData(programs, true);
    }


    /**
     * First-time setup: both ends can be pulled, each end gets its own label and icon, and an
     * empty program list plus adapter is created.
     */
    private void setupUI() {
        setRefreshListViewOnPullListener();
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The (true, false) proxy affects only the start header, and the (false, true) proxy below
        // affects only the end footer; each uses one text for all four states.
        final ILoadingLayout startLabel = refreshListView.getLoadingLayoutProxy(true, false);
        startLabel.setLastUpdatedLabel("このまま引っ張ると前日の番組表を表示します");
        startLabel.setPullLabel("このまま引っ張ると前日の番組表を表示します");
        startLabel.setRefreshingLabel("このまま引っ張ると前日の番組表を表示します");
        startLabel.setReleaseLabel("このまま引っ張ると前日の番組表を表示します");
        Drawable drawableTop = getActivity().getResources().getDrawable(R.drawable.timetable_pull_top);
        startLabel.setLoadingDrawable(drawableTop);

        final ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setLastUpdatedLabel("このまま引っ張ると翌日の番組表を表示します");
        endLabels.setPullLabel("このまま引っ張ると翌日の番組表を表示します");
        endLabels.setRefreshingLabel("このまま引っ張ると翌日の番組表を表示します");
        endLabels.setReleaseLabel("このまま引っ張ると翌日の番組表を表示します");
        Drawable drawableBottom = getActivity().getResources().getDrawable(R.drawable.timetable_pull_bottom);
        endLabels.setLoadingDrawable(drawableBottom);

        // The list must exist before updateRefreshListViewData runs, because that method reads
        // programs.size().
        programs = new ArrayList<>();
        adapter = new GuideProgramAdapter(env.act, stationId, programs, env, this);
        refreshListView.setAdapter(adapter);

    }


    private void setRefreshListViewOnPullListener() {
        // The library's pull-down is the top edge and maps to Mode.PULL_UP with -1 day; its
        // pull-up is the bottom edge and maps to Mode.PULL_DOWN with +1 day.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                refresh(Mode.PULL_UP, -1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(Mode.PULL_DOWN, +1);
            }
        });
    }

    /**
     * After 100 ms this ends the refresh spinner, recovers iParent from the arguments if needed,
     * asks the parent for the day at offset i and records the mode. Without a parent the pull just
     * ends and the mode stays unchanged.
     */
    private void refresh(Mode mode, int i) {
        new Handler().postDelayed(() -> {
            refreshListView.onRefreshComplete(null);
            if (iParent == null) if (getArguments() != null) {
                iParent = getArguments().getParcelable(KEY_PARENT_FRAGMENT);
            }
            if (iParent == null) {
                return;
            }
            iParent.getSelectedTimePrograms(i);
            this.mode = mode;
        }, 100);
    }


    public void updateRefreshListViewData(List<Program> insList, boolean isToday) {
        // The page's own load of its first day, if still running, would land after the day the
        // guide hands in here (a date picked, a pull) and show that first day again: it is dropped.
        presenter.clearDisposable();
        // Clearing and refilling keeps the same list object that the adapter was given.
        if (programs.size() > 0) programs.clear();
        programs.addAll(insList);
        adapter.notifyDataSetChanged();
        /**
         * Scroll so that the program currently on air is centered in the list
         */
        if (iParent.isToday()) {
            // Finds the first program with start <= pseudoTime < end. For slots 6-7, 7-8 and 8-9
            // with pseudoTime 7:30, the loop stops at 1 and the increment below makes it 2; with
            // no match it ends at size + 1.
            int selection = 0;
            long pseudoTime = env.getSolvolor().getPlayStatus().getPseudoTime();

            while (selection < insList.size() && (!(insList.get(selection).getTimeStart() <= pseudoTime && pseudoTime < insList.get(selection).getTimeEnd()))) {
                selection++;
            }
            selection++;
            int finalSelection = selection;
            // Posting waits until layout, so the heights are measured. With listHeight 1000 and
            // cellHeight 120, y = 500 - 60 = 440, which places that row's top 440 px down,
            // centred. With no child at index 1 the list does not scroll.
            refreshListView.getRefreshableView().post(() -> {
                final int listHeight = refreshListView.getRefreshableView().getHeight();
                View view = refreshListView.getRefreshableView().getChildAt(1);
                if (view == null) return;

                final int cellHeight = view.getHeight();
                final int y = listHeight / 2 - cellHeight / 2;
                refreshListView.getRefreshableView().setSelectionFromTop(finalSelection, y);
            });

        } else if (mode == Mode.PULL_UP) {
            // After moving to the earlier day the list jumps to its end, so the user continues
            // from the bottom of that day.
            refreshListView.getRefreshableView().setSelection(adapter.getCount());
            mode = Mode.DEFAULT;
        } else if (mode == Mode.PULL_DOWN || isToday) {
            // After moving to the later day, or on a first load, the list starts at the top.
            refreshListView.getRefreshableView().setSelection(0);
            mode = Mode.DEFAULT;
        }
    }


    /**
     * At dateTo only the end can be pulled, at dateFrom only the start, and otherwise both.
     * compareTo needs the dates to match to the millisecond.
     */
    public void setPullMode(Date selectedDate, Date dateTo, Date dateFrom) {
        int compareTo = selectedDate.compareTo(dateTo);
        if (compareTo == 0) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else if (selectedDate.compareTo(dateFrom) == 0) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void itemViewCallback(Program program) {
        SolvolorManager.AreaOrRegion region;
        Bundle bundle = getArguments();
        // The parent is needed to resolve the area; without it no event is sent and nothing opens.
        if (iParent == null && bundle != null) {
            iParent = bundle.getParcelable(KEY_PARENT_FRAGMENT);
        }
        if (iParent == null) return;
        // Resolves the area or region from the parent's area and this station; the detail screen
        // below receives its id.
        region = env.getSolvolor().strictAreaOrRegion(iParent.getAreaId(), stationId, 0);

        //region treasure data
        HashMap<String, Object> tdMap = new HashMap<>();
        tdMap.put("program_title", program.getTitle());
        tdMap.put("program_date", TreasureDataManager.convertTimeStringToDateString(program.getTimeStartString()));
        tdMap.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program.getTimeStart())));
        tdMap.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program.getTimeEnd())));
        tdMap.put("station_id", program.getStationId());

        // type stays empty for programs that have not started.
        String type = "";
        String eventCode = "";
        long pseudoTime = env.getSolvolor().getPlayStatus().getPseudoTime();
        String locationId = StationsByArea.getInstance().getCurrentLocationId();
        // The end is exclusive: for 7:00-8:00, a pseudoTime of 7:59 counts as live and 8:00 falls
        // to the past branch.
        if (program.getTimeStart() <= pseudoTime && pseudoTime < program.getTimeEnd()) {
            type = "live";
            eventCode = "E-1-0"; // live
            KarteManager.getInstance().sendViewEvent("program_details_live_list",
                    KarteManager.formatEventTitleProgram(program.getTitle(), program.getStationId(), program.getTimeStart()));
        } else if (pseudoTime < program.getTimeStart()) {
            eventCode = "E-3-0"; // upcoming
        } else {
            eventCode = "E-2-0"; // timefree
            type = "timefree";
        }
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_list", "B-1-0", eventCode, tdMap);
        KarteManager.getInstance().sendCustomEvent("program_list", program.getTitle(), program.getStationId(),
                new Date(program.getTimeStart()), new Date(program.getTimeStart()), new Date(program.getTimeEnd()), type, locationId);

        //endregion
        if (v6FragmentProgramGuide == null) return;
        v6FragmentProgramGuide.addFragment(V6FragmentHomeDetailProgram.createTimeShift(3, iParent.getStationId(), region.getAreaOrRegionId(), program.getTimeStart(), program.toSolvolorProgramItem(), false, 2, V6FragmentLookUpResult.SearchType.OTHER, "program"));
    }

    public static long clipLong(long min, long max, long val) {
        return val >= min && val <= max ? val : min;
    }

    /**
     * Forwards to each child of the grandparent whose class is exactly
     * V6FragmentHomeDetailProgram; subclasses are not matched.
     */
    public void notifyData() {
        if (v6FragmentProgramGuide == null)
            return;
        for (Fragment fragment : v6FragmentProgramGuide.getChildFragmentManager().getFragments()) {
            Class<? extends Fragment> aClass = fragment.getClass();
            if (V6FragmentHomeDetailProgram.class == aClass) {
                ((V6FragmentHomeDetailProgram) fragment).notifyData();
            }
        }
    }


}
