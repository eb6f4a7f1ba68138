/*
 * Shows every station in one fast-scroll list loaded through the injected presenter, and sends a
 * tapped station either to playback or to the area-free purchase sheet. onViewCreated injects,
 * binds views, keeps the local area and its station list, then asks the presenter for all
 * stations. onGetAllStationsSuccess marks which entries are in the local list and builds the
 * adapter, with this fragment as the click listener. onPause clears presenter work and remembers
 * an unfinished load so that onResume can request it again. onItemClick logs the tap and then
 * either publishes a StationSelectEvent on RxBus or shows the sheet.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.StationList50SoundContract;
import jp.solvolor.player.adapter.StationList50SoundAdapter;
import jp.solvolor.player.model.event.StationSelectEvent;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.view.alphabet_recycler_view.FastScrollRecyclerView;
import jp.solvolor.player.view.alphabet_recycler_view.FastScrollRecyclerViewItemDecoration;
import jp.solvolor.presenter.StationList50SoundPresenter;
import jp.solvolor.singleton.InAppBillingManager;

public class V6FragmentStationList50Sound extends SolvolorFragmentBase
        implements StationList50SoundContract.StationList50SoundView, StationList50SoundContract.StationItemClick {

    @BindView(R.id.rv_stations)
    public FastScrollRecyclerView rvStations;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.tv_header_title)
    public TextView tvHeaderTitle;

    @BindView(R.id.tv_right)
    public TextView tvRight;

    @Inject
    public StationList50SoundPresenter presenter;

    public static V6FragmentStationList50Sound newInstance() {
        return new V6FragmentStationList50Sound();
    }

    /**
     * Both are read in onViewCreated before the station request is made, and onItemClick and
     * distinguishBelongLocalStation test membership against this list.
     */
    SolvolorStation.List local_station_list;
    SolvolorArea local_area;

    /**
     * Holds mixed entries from the presenter, and only Station instances are marked local.
     * onItemClick casts the entry at the tapped position, so that position must hold a Station.
     */
    private List<Object> stationList;

    /** Set when a pause cancels a station load that had not finished yet. */
    private boolean loadCancelled;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_station_list_50_sound, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection comes first so that presenter is set when getAllStations runs at the end of
        // this method.
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        local_area = env.getSolvolor().getLocalArea();
        local_station_list = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id);
        stationList = new ArrayList<>();

        tvHeaderTitle.setText("選局");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("地域順");

        // The flag is reset before the request, so only a pause during this load can set it again.
        loadCancelled = false;
        presenter.getAllStations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a load that a pause interrupted is requested again; a list that finished loading
        // stays as it is.
        if (loadCancelled) {
            loadCancelled = false;
            presenter.getAllStations();
        }
    }

    @Override
    public void onPause() {
        // Pending presenter work is cleared on every pause. An unfinished load is restarted on resume.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            loadCancelled = true;
        }
        presenter.clearDisposable();
        super.onPause();
    }

    @Override
    public void showProgress() {
        rvStations.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGetAllStationsSuccess(List<Object> mappedStations, HashMap<String, Integer> mProfileCharacters) {
        // Entries are appended to the list created in onViewCreated, and local membership is
        // flagged before the adapter reads them.
        stationList.addAll(mappedStations);
        distinguishBelongLocalStation();
        rvStations.setHasFixedSize(true);
        rvStations.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the area-free login state as it is now, and this fragment as the
        // listener whose onItemClick handles taps.
        StationList50SoundAdapter adapter = new StationList50SoundAdapter(env.act,
                stationList,
                mProfileCharacters,
                env.getSolvolor().getLoginState().isAreaFree(),
                this);

        rvStations.setAdapter(adapter);
        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(env.act);
        rvStations.addItemDecoration(decoration);
        rvStations.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.btn_header_back, R.id.tv_right})
    public void onClick(View view) {
        // The back press runs for both buttons, so this list closes first; only tv_right then
        // opens V6FragmentStationSelect in mode 0 with no last station.
        env.act.onBackPressed();

        switch (view.getId()) {
            case R.id.tv_right:
                V6FragmentStationSelect frag = V6FragmentStationSelect.newInstance(0, null);
                env.act.addFragment(frag);

                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        final Station station = (Station) stationList.get(position);

        HashMap<String, Object> sendData = new HashMap<>();

        sendData.put("station_id",station.getId());
        String areaRegionId = env.getSolvolor().getLocalArea().id;
        SolvolorManager.AreaOrRegion areaOrRegion = env.getSolvolor().strictAreaOrRegion(areaRegionId, station.getId(), 0);
        // The lookup key joins the area or region id and the station id with an underscore, so
        // area A and station S give A_S. sub_station_id is sent only when a match is found.
        String subStationID = env.getSolvolor().findSubStationId(areaOrRegion.getAreaOrRegionId()+"_"+station.getId());
        if(subStationID != null){
            sendData.put("sub_station_id",subStationID);
        }

        TreasureDataManager.getInstance().sendClickEvent(
                env.act.solvolor,
                "menu_tuning_select_station",
                "G-6-1",
                "E-1-0",
                sendData
        );

        StationSelectEvent stationSelectEvent = new StationSelectEvent(station.getId(), local_area.id, true);
        // Area-free users may pick any station, so the local check is skipped and mode 2 is
        // published.
        if (env.getSolvolor().getLoginState().isAreaFree()) {
            env.act.getFragmentController().clearFullScreenFragment();
            stationSelectEvent.setMode(2);
            RxBus.publish(stationSelectEvent);
            return;
        }

        // If the user is not area-free and the station is outside the local list, the purchase
        // sheet opens and no event is published; a local station is published in mode 1.
        if (local_station_list.findStation(station.getId()) == null) {
            showRegisterDialog(station.getId());

        } else {
            env.act.getFragmentController().clearFullScreenFragment();
            stationSelectEvent.setMode(1);
            RxBus.publish(stationSelectEvent);
        }
    }

    /**
     * Sets the belong-local flag on each Station found in local_station_list. Other entry types
     * and stations that are not found are left as they are, so this method only ever turns the
     * flag on.
     */
    private void distinguishBelongLocalStation() {
        for (int i = 0; i < stationList.size(); i++) {
            if (stationList.get(i) instanceof Station) {
                Station station = ((Station) stationList.get(i));
                if (local_station_list.findStation(station.getId()) != null) {
                    station.setBelongLocal(true);
                }
            }
        }
    }

    private void showRegisterDialog(String stationId) {
        // 非プレミアムdialog表示
        FragmentManager fm = env.act.getSupportFragmentManager();
        InAppBillingManager.getInstance(getContext()).showAreaFreeRequireBottomSheet(fm, env.getSolvolor().getLoginState(), stationId);
    }

}
