/*
 * Shows the home screen's personal program list, falling back to popular time-free programs when
 * no personal recommendations arrive. getPrograms runs on each area-change event: it picks a user
 * id and asks the presenter for recommendations. The presenter's success or error callback either
 * feeds that list straight in or requests popular programs, which are flattened into the same
 * response shape. updateInfoDataResponse attaches station logos and refills programLists, then
 * handleDataReponse trims and groups the rows by membership and area before redrawing. Tapping a
 * row logs a click event and opens a time-shift detail screen in the grandparent home fragment.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.player.adapter.HomeToYouProgramAdapter;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.model.station.ProgramDTO;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.model.station.UserRecommendDTO;
import jp.solvolor.player.model.station.UserRecommendResponse;
import jp.solvolor.presenter.HomeToYouPresenter;
import jp.solvolor.singleton.StationsByArea;

/**
 * Serves as both the presenter's view and the adapter's callback target, so presenter results and
 * row taps both come back into this fragment.
 */
public class V6FragmentToYou extends SolvolorFragmentBase implements HomeLiveContract.HomeToYouView, HomeToYouProgramAdapter.CallBackRequestLogin {
    /**
     * Stations of the current area, used only to look up logos; replaced on every getPrograms call
     * and empty until the first one.
     */
    private List<Station> listStation = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled in
     * place; reassigning it would leave the adapter showing a stale list.
     */
    private List<UserRecommendDTO> programLists = new ArrayList<>();

    @Inject
    public HomeToYouPresenter presenter;
    /**
     * Stays null when the fragment is not nested two levels under a V6FragmentHomeRoot, and then
     * row taps open no detail screen.
     */
    private V6FragmentHomeRoot v6FragmentHome;
    HomeToYouProgramAdapter adapter;
    /**
     * Last detail screen opened from a tap; notifyData forwards only to this one.
     */
    private V6FragmentHomeDetailProgram fragmentDetial = null;
    /**
     * Chooses which trimming and grouping branch handleDataReponse applies.
     */
    private boolean isPaidMember;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    public static V6FragmentToYou newInstance() {
        return new V6FragmentToYou();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_to_you, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection comes first so the presenter field is set before any listener or adapter is
        // wired up.
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        try {
            // A missing parent or grandparent throws NullPointerException and a wrong type throws
            // ClassCastException; both are caught and leave the field null.
            v6FragmentHome = (V6FragmentHomeRoot) getParentFragment().getParentFragment();
        } catch (NullPointerException | ClassCastException ignored) {
            v6FragmentHome = null;
        }
        // Paired with the removal in onDestroyView so the player never keeps calling into a
        // destroyed view.
        V6MinimizePlayer.getInstance().addStatusChangedHandler(onPlayerStatusChangedHandler);

        // The adapter receives programLists itself, not a copy, which is why later in-place edits
        // show up after notifyDataSetChanged.
        adapter = new HomeToYouProgramAdapter(env, programLists, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new area-change subscription is added on every resume; onPause's clearDisposable on
        // the presenter is its counterpart.
        setupAreaChangeListener();
    }

    /**
     * The player status has changed. Trigger a re-draw
     */
    ObjectCallHandler<Boolean> onPlayerStatusChangedHandler = (Boolean objs) -> new Handler().post(() -> {
        // Running inside the posted message defers the full redraw until after the status callback
        // has returned, and every visible row is rebound.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        Objects.requireNonNull(adapter);
        adapter.notifyDataSetChanged();
    });

    @Override
    public void onPause() {
        // Ends the subscriptions registered through the presenter, including the area listener and
        // any logo-mapping pipeline.
        presenter.clearDisposable();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        V6MinimizePlayer.getInstance().removeStatusChangedHandler(onPlayerStatusChangedHandler);
        super.onDestroyView();
    }

    @Override
    public void onGetToYouProgramSuccess(UserRecommendResponse data) {
        // A null response or an empty recommendation list counts as no result and triggers the
        // same popular-program fallback as an error.
        if (data != null && !data.getRecommend().isEmpty()) {
            updateInfoDataResponse(data, false);
        } else {
            presenter.getStationListPopular("timefree", StationsByArea.getInstance().getCurrentLocationId());
        }
    }

    @Override
    public void onGetToYouProgramError() {
        presenter.getStationListPopular("timefree", StationsByArea.getInstance().getCurrentLocationId());
    }

    @Override
    public void onGetStationPopularSuccess(PopularProgramResponse popularData) {
        // Inside-area programs are appended first and outside ones after, each tagged with
        // setMyArea so handleDataReponse can split them again.
        UserRecommendResponse userRecommendResponse = new UserRecommendResponse();
        for (int i = 0; i < popularData.getPopularProgramsInside().size(); i++) {
            UserRecommendDTO item = new UserRecommendDTO();
            item.setProgram(new ProgramDTO(popularData.getPopularProgramsInside().get(i)));
            item.setStation_id(item.getProgram().getStation_id());
            item.getProgram().setMyArea(true);
            userRecommendResponse.getRecommend().add(item);
        }

        for (int i = 0; i < popularData.getPopularProgramsOutside().size(); i++) {
            UserRecommendDTO item = new UserRecommendDTO();
            item.setProgram(new ProgramDTO(popularData.getPopularProgramsOutside().get(i)));
            item.setStation_id(item.getProgram().getStation_id());
            item.getProgram().setMyArea(false);
            userRecommendResponse.getRecommend().add(item);
        }
        updateInfoDataResponse(userRecommendResponse, true);
    }

    @Override
    public void onRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.request_member_dialog);
        builder.setPositiveButton(R.string.login_dialog, (dialog, which) -> {
        }).show();
    }

    @Override
    public void itemViewCallback(String resourceUrl, ProgramDTO program_title) {
        // Start and end times come back as epoch milliseconds, which the click event and the
        // detail screen both use.
        final long ftime = SolvolorTime.parseEPGTimeSpec(program_title.getFt());
        final long totime = SolvolorTime.parseEPGTimeSpec(program_title.getTo());
        final SolvolorManager.AreaOrRegion areaOrRegion = env.getSolvolor().strictAreaOrRegion(StationsByArea.getInstance().getCurrentLocationId(), resourceUrl, 1);
        // A bookmark entry for this program and time range means playback should resume from its
        // saved seek position.
        final TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(resourceUrl, ftime, totime);
        HashMap<String, Object> data = new HashMap<>();
        data.put("program_title", program_title.getTitle());
        data.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(ftime))));
        data.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(ftime)));
        data.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(totime)));
        data.put("station_id", program_title.getStation_id());
        // Logs the tap before navigating, so the click event is sent even when no home fragment is
        // available.
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "home_you", "A-2-0", "E-2-0", data);
        if (v6FragmentHome != null) {
            if (entry != null) {
                // A saved position outside the program falls back to the start, so playback never
                // begins beyond the program's bounds.
                final long start_at = clipLong(ftime, totime, entry.seek_position);
                fragmentDetial = V6FragmentHomeDetailProgram.createTimeShift(3, resourceUrl, areaOrRegion.getAreaOrRegionId(), start_at, program_title.toSolvolorProgramItem(), false, null, true, "user", 1);
            } else {
                fragmentDetial = V6FragmentHomeDetailProgram.createTimeShift(3, resourceUrl, areaOrRegion.getAreaOrRegionId(), ftime, program_title.toSolvolorProgramItem(), false, null, true, "user", 1);
            }

            v6FragmentHome.addFragment(fragmentDetial);
        }
    }

    public void notifyData() {
        if (fragmentDetial != null) {
            fragmentDetial.notifyData();
        }
    }


    public void smoothScrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Returns low for p below low or above high, otherwise p; e.g. low=100, high=200: p=150 gives
     * 150, p=50 gives 100, p=250 gives 100.
     */
    public static long clipLong(long low, long high, long p) {
        if (p < low)
            return low;
        return p > high ? low : p;
    }


    public void getPrograms() {

        try {
            // The stored login JSON may be absent; the decode result is checked for null below.
            String jsonLogin = SolvolorPref.getConfig(getContext()).getString("login_account_data", null);
            LoginAPIResponse loginAPIResponse = LoginAPIResponse.decodeJSON(jsonLogin);
            isPaidMember = false;
            if (loginAPIResponse != null) {
                // With no stored login, isPaidMember stays false.
                isPaidMember = loginAPIResponse.isAreaFree();
            }
            listStation = StationsByArea.getInstance().getStations();
            // Uses the login's sub as the user id when present, otherwise the install ID, so
            // guests still get recommendations. An IOException anywhere in this block only prints
            // a stack trace and sends no request.
            presenter.getHomeToYouProgram(loginAPIResponse != null && loginAPIResponse.sub != null ? loginAPIResponse.sub : env.getSolvolor().getMeta().getInstallID());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateInfoDataResponse(UserRecommendResponse data, boolean isPopular) {
        // Clears first so rows from an earlier load or area never mix with the new response.
        if (programLists.size() > 0) {
            programLists.clear();
        }
        // Runs synchronously on the calling thread because no scheduler is given: each item gets
        // its logo and is added to programLists, then doOnComplete reorders the list. On an error
        // the trace is printed and no reordering or redraw happens.
        Disposable disposable = Observable.fromIterable(data.getRecommend())
                .map(userRecommendDTO -> {
                    for (Station station : listStation) {
                        if (station.getId().equals(userRecommendDTO.getStation_id())) {
                            // A station with no logos sets an empty string; a program whose
                            // station is not in listStation keeps whatever logo it already had.
                            userRecommendDTO.getProgram().setLogo(station.getLogo() != null && station.getLogo().size() != 0 ? station.getLogo().get(0).getLogoLink() : "");
                            break;
                        }
                    }
                    return userRecommendDTO;
                })
                .doOnComplete(() ->
                        handleDataReponse(isPopular))
                .subscribe(userRecommendDTO -> programLists.add(userRecommendDTO),
                        Throwable::printStackTrace);
        presenter.addDisposable(disposable);
    }

    private void handleDataReponse(boolean isPopular) {
        // Members may see out-of-area programs, so they are kept and only capped; non-members are
        // filtered against the local area's station list.
        if (isPaidMember) {
            if (isPopular) {
                //레스폰스 데이터는 popular_programs_inside, outside로 나뉘어져 들어옴
                List<UserRecommendDTO> programPopularInside = new ArrayList<>();
                List<UserRecommendDTO> programPopularOutSide = new ArrayList<>();
                for (int i = 0; i < programLists.size(); i++) {
                    if (programLists.get(i).getProgram().isMyArea()) {
                        programPopularInside.add(programLists.get(i));
                    } else {
                        programPopularOutSide.add(programLists.get(i));
                    }
                }
                //clear old data
                programLists.clear();
                //rebuild programLists data
                programLists.addAll(programPopularInside);
                // Only outside programs are capped; e.g. 4 inside and 13 outside give 4 rows, a
                // header row, then 10 rows, so 15 in total.
                if (programPopularOutSide.size() > 10) {
                    programPopularOutSide = programPopularOutSide.subList(0, 10);
                }
                // A placeholder row with station id RECOMMEND_PROGRAM marks where out-of-area
                // programs begin; it is added only when at least one follows.
                if (programPopularOutSide.size() > 0) {
                    ProgramDTO recommendProgram = new ProgramDTO();
                    recommendProgram.setStation_id("RECOMMEND_PROGRAM");
                    UserRecommendDTO recommendDTO = new UserRecommendDTO();
                    recommendDTO.setStation_id(recommendProgram.getStation_id());
                    recommendDTO.setProgram(recommendProgram);
                    programLists.add(recommendDTO);
                }
                programLists.addAll(programPopularOutSide);
            } else {
                // Personal recommendations for members are cut in place to the first 10, with no
                // header row.
                if (programLists.size() > 10) {
                    programLists.subList(10, programLists.size()).clear();
                }
            }
        } else {//user k trả tiền
            // Popular programs for non-members keep only stations found in the local area's list,
            // in their original order, with no header row.
            if (isPopular) {
                List<UserRecommendDTO> recommendDTOList = new ArrayList<>();
                for (UserRecommendDTO recommend : programLists) {
                    SolvolorStation stationMatched = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id)
                            .findStation(recommend.getStation_id());
                    if (stationMatched != null) {
                        recommendDTOList.add(recommend);
                    }
                }
                programLists.clear();
                programLists.addAll(recommendDTOList);
            } else {
                // Non-member recommendations split by local-area station match, each part capped
                // at 10; e.g. 12 local and 3 others give 10 rows, a header, then 3 rows, so 14 in
                // total.
                List<UserRecommendDTO> programLocalAreaLists = new ArrayList<>();
                List<UserRecommendDTO> programOutAreaLists = new ArrayList<>();

                for (UserRecommendDTO recommend : programLists) {
                    SolvolorStation stationMatched = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id)
                            .findStation(recommend.getStation_id());
                    if (stationMatched != null) {
                        programLocalAreaLists.add(recommend);
                    } else {
                        programOutAreaLists.add(recommend);
                    }
                }
                //clear old data
                programLists.clear();
                //rebuild programLists data
                if (programLocalAreaLists.size() > 10) {
                    programLocalAreaLists = programLocalAreaLists.subList(0, 10);
                }
                programLists.addAll(programLocalAreaLists);
                if (programOutAreaLists.size() > 10) {
                    programOutAreaLists = programOutAreaLists.subList(0, 10);
                }
                if (programOutAreaLists.size() > 0) {// add title
                    ProgramDTO recommendProgram = new ProgramDTO();
                    recommendProgram.setStation_id("RECOMMEND_PROGRAM");
                    UserRecommendDTO recommendDTO = new UserRecommendDTO();
                    recommendDTO.setProgram(recommendProgram);
                    recommendDTO.setStation_id(recommendProgram.getStation_id());
                    programLists.add(recommendDTO);
                }
                programLists.addAll(programOutAreaLists);
            }
        }
        // One full refresh after the rebuild, since rows may have been removed, inserted and
        // reordered.
        adapter.notifyDataSetChanged();
    }

    private void setupAreaChangeListener() {
        // Each AreaChangeEvent reloads the whole list for the new area through getPrograms.
        Disposable disposable = RxBus.listen(AreaChangeEvent.class).subscribe(areaChangeEvent -> getPrograms(), Throwable::printStackTrace);
        presenter.addDisposable(disposable);
    }

}
