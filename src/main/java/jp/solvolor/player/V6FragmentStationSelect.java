/*
 * Presents stations as a paged grid inside a looping pager. The local area comes first, followed
 * by one page per region, and the pager opens near its middle on the page of the current play
 * area. newInstance stores the open mode and the last station in the arguments. In normal mode a
 * chosen station is published as a StationSelectEvent; in on-timer mode it is stored in the static
 * lastSelectedStation and the fragment closes. A choice not allowed by the user's area and login
 * state opens the area-free purchase sheet instead.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.databinding.V6FragStationSelectBinding;
import jp.solvolor.player.event.CallbackFragment;
import jp.solvolor.player.model.event.StationSelectEvent;
import jp.solvolor.player.pager.TabAdapter;
import jp.solvolor.player.pager.station.StationGridAdapter;
import jp.solvolor.player.pager.station.StationSelectPage;
import jp.solvolor.player.pager.station.StationSelectPagerAdapter;
import jp.solvolor.singleton.InAppBillingManager;

public class V6FragmentStationSelect extends SolvolorFragmentBase
        implements StationSelectPage.StationSelectListener, StationGridAdapter.BindGridItemListener {
    private static final String ARG_OPEN_MODE = "open_mode";
    private static final String ARG_SHOW_CHARACTER = "show_50_character";
    private static final String ARG_IS_ON_TIMER = "on_timer";
    private static final String ARG_LAST_STATION_ID = "last_station_id";
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    private V6FragStationSelectBinding mBinding;
    private String mLastStationId;
    private StationSelectPagerAdapter mPagerAdapter;

    /**
     * Static so that the choice outlives this fragment once it closes; newInstance resets it to
     * null so each new picker starts with no choice.
     */
    static SolvolorStation lastSelectedStation;

    CallbackFragment callback;
    public void setCallback(CallbackFragment callback){
        this.callback = callback;
    }

    /**
     * On-timer mode hides the tv_right switch through the show flag and turns on highlighting of
     * lastStationId in the grid. A null lastStationId is left out of the arguments, so
     * mLastStationId is null and no cell is highlighted.
     */
    public static V6FragmentStationSelect newInstance(int mode, String lastStationId) {
        boolean onTimer = (mode == MODE_ONTIMER);
        lastSelectedStation = null;

        Bundle args = new Bundle();
        args.putInt(ARG_OPEN_MODE, mode);
        args.putBoolean(ARG_SHOW_CHARACTER, !onTimer);
        args.putBoolean(ARG_IS_ON_TIMER, onTimer);
        if (lastStationId != null) {
            args.putString(ARG_LAST_STATION_ID, lastStationId);
        }
        V6FragmentStationSelect fragment = new V6FragmentStationSelect();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isModeOnTimer() {
        // A missing mode argument counts as MODE_NORMAL.
        return getArguments().getInt(ARG_OPEN_MODE, MODE_NORMAL) == MODE_ONTIMER;
    }

    private boolean isSelectedStation(@NonNull String stationId) {
        return stationId.equals(mLastStationId);
    }

    static final int MODE_NORMAL = 0;
    static final int MODE_ONTIMER = 1;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLastStationId = getArguments().getString(ARG_LAST_STATION_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = V6FragStationSelectBinding.inflate(inflater);
        return mBinding.getRoot();
    }

    @OnClick({R.id.btn_header_back, R.id.tv_right})
    public void onClick(View view) {
        // The back press runs for both buttons and closes this fragment; tv_right then logs the
        // switch and opens the full station list.
        env.act.onBackPressed();

        switch (view.getId()) {
            case R.id.tv_right:
                HashMap<String, Object> sendData = new HashMap<>();
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "menu_tuning_gojuon",
                        "G-6-0",
                        "G-6-1",
                        sendData
                );

                V6FragmentStationList50Sound frag = V6FragmentStationList50Sound.newInstance();
                env.act.addFragment(frag);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        KarteManager.getInstance().sendViewEvent("select_station_area", "選局（地域順）");

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("50音順");

        // A missing show flag defaults to false, so the switch appears only when newInstance set
        // the flag, which happens outside on-timer mode.
        if (!getArguments().getBoolean(ARG_SHOW_CHARACTER, false)) {
            tvRight.setVisibility(View.GONE);
        }

        tvHeaderTitle.setText("選局");

        SolvolorRegion.List list = env.getRegionList();
        // mPagerAdapter must be assigned before getFirstPosition runs, because that method reads
        // its counts.
        mPagerAdapter = createPagerAdapter(list);

        int firstPosition = getFirstPosition(list);
        mBinding.pager.setAdapter(mPagerAdapter);
        mBinding.pager.setCurrentItem(firstPosition);
    }

    /**
     * Page order is fixed: index 0 is the local area, then the regions follow in list order. This
     * is why getFirstPosition adds one to a region's index.
     */
    private StationSelectPagerAdapter createPagerAdapter(SolvolorRegion.List list) {
        StationSelectPagerAdapter adapter = new StationSelectPagerAdapter(env);
        String localAreaName = env.getSolvolor().getLocalArea().name;
        adapter.addPage(localAreaName, R.layout.v6_page_station_select, StationSelectPage.class);

        for (SolvolorRegion item : list) {
            adapter.addPage(item.name, R.layout.v6_page_station_select, StationSelectPage.class);
        }
        return adapter;
    }

    /**
     * The matched position is shifted by one for the local page and reduced modulo the real page
     * count, then added to the pager's midpoint. For example, with getCount() 1000 and
     * getCountReal() 4, a play area equal to the region at list index 1 gives position 2 and item
     * 502. A null area id or no match gives 500, which is the local page.
     */
    private int getFirstPosition(SolvolorRegion.List list) {
        String areaId = env.getSolvolor().getPlayStatus().getAreaOrRegionId();

        int position = 0;
        if (areaId != null) {
            for (int i = 0; i < list.size(); i++) {
                SolvolorRegion item = list.get(i);
                if (areaId.equals(item.id)) {
                    // 現在選択されているエリア
                    position = i + 1;
                    break;
                }
            }
        }
        // ループするページャーの中央付近から始める
        return mPagerAdapter.getCount() / 2 + (position % mPagerAdapter.getCountReal());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Tapping a tab moves the pager to that position, with or without animation as the tab
        // layout requests.
        TabAdapter tabAdapter = new TabAdapter(mPagerAdapter, (position, animated) -> {
            mBinding.pager.setCurrentItem(position, animated);
        });
        mBinding.tabLayout.setUp(mBinding.pager, tabAdapter);

    }

    @Override
    public void onDestroyView() {
        View v = getView();
        if (v != null) {
            V6Styler.disposeHeaderClose(v);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the pager from its parent, then tells any registered callback that the fragment
        // has closed.
        if (mBinding.pager != null) {

            removeViewFromParent(mBinding.pager);
        }

        if(callback != null) {
            callback.closeFragment();
        }
    }

    @Override
    public void onStationSelected(boolean isLocal, SolvolorRegion region, SolvolorStation station) {
        // A null station is ignored. Analytics are sent only outside on-timer mode, using the same
        // station and sub-station keys as the full list.
        if (station == null) return;
        if(getArguments() != null && !getArguments().getBoolean(ARG_IS_ON_TIMER,false)) {
            HashMap<String, Object> sendData = new HashMap<>();
            sendData.put("station_id", station.id);
            String areaRegionId = env.getSolvolor().getLocalArea().id;
            SolvolorManager.AreaOrRegion areaOrRegion = env.getSolvolor().strictAreaOrRegion(areaRegionId, station.id, 0);
            String subStationID = env.getSolvolor().findSubStationId(areaOrRegion.getAreaOrRegionId() + "_" + station.id);
            if (subStationID != null) {
                sendData.put("sub_station_id", subStationID);
            }

            TreasureDataManager.getInstance().sendClickEvent(
                    env.act.solvolor,
                    "menu_tuning_select_station",
                    "G-6-0",
                    "E-1-0",
                    sendData
            );
        }
        SolvolorArea local = env.getSolvolor().getLocalArea();
        // isLocalStation checks the local area's station list no matter which page was tapped,
        // while isLocal is passed in by the page.
        boolean isLocalStation = env.getSolvolor().getStationList(local.id).findStation(station.id) != null;

        if (isModeOnTimer()) {
            onStationSelectedOnTimer(!isLocalStation, station);
        } else {
            int mode = getOpenDetailMode(isLocal, env.getSolvolor().getLoginState().isAreaFree(), isLocalStation);
            if (mode == -1) {
                dialogAreaError(station.id);
                return;
            }
            // Mode 1 plays in the local area; mode 2 uses the tapped page's region id.
            String areaOrRegionId = mode == 1 ? local.id : region.id;
            onStationSelectedNormal(mode, areaOrRegionId, station.id);
        }
    }

    private void onStationSelectedNormal(int mode, String regionId, String stationId) {
        env.act.getFragmentController().clearFullScreenFragment();
        RxBus.publish(new StationSelectEvent(mode, stationId, regionId, true));
    }

    /**
     * needCheckArea is true for stations outside the local list. Such a station passes only if it
     * is marked areafree and the login is area-free; otherwise the sheet opens and nothing is
     * stored.
     */
    private void onStationSelectedOnTimer(boolean needCheckArea, SolvolorStation station) {
        if (needCheckArea) {
            if (!station.areafree) {
                // 他エリアのフリーでない局を選択
                dialogAreaError(station.id);
                return;
            }
            if (!env.getSolvolor().getLoginState().isAreaFree()) {
                dialogAreaError(station.id);
                return;
            }
        }
        lastSelectedStation = station;

        // The back press comes after the store, so lastSelectedStation is already set when this
        // fragment is popped.
        env.act.onBackPressed();
    }

    @Override
    public void onBindGridItem(ImageButton child, String stationId, String contentDescription, Bitmap icon, boolean stationLinked) {
        child.setImageBitmap(icon);
        child.setContentDescription(contentDescription);
        // colorFilter is applied only to linked stations that have an icon; all other cells are
        // drawn unfiltered.
        child.setColorFilter(icon == null || !stationLinked ? null : colorFilter);
        // 選択されたstationはエフェクトをかける
        boolean alreadySelected = isModeOnTimer() && isSelectedStation(stationId);
        if (alreadySelected) {
            // 選択過去があった場合は、その背景に□を入れる
            child.setBackgroundResource(R.drawable.station_select_highlight);
            child.getBackground().setColorFilter(stationLinked ? colorFilter : null);

        } else {
            // 背景はnull
            ViewCompat.setBackground(child, null);
        }
    }

    private void dialogAreaError(String stationId) {
        // 非プレミアムdialog表示
        FragmentManager fm = env.act.getSupportFragmentManager();
        InAppBillingManager.getInstance(getContext()).showAreaFreeRequireBottomSheet(fm, env.getSolvolor().getLoginState(), stationId);
    }

    /**
     * Returns 1 for a local station tapped on the local page, otherwise 2 if the login is
     * area-free, otherwise -1, which means not allowed. For example, a local station tapped on a
     * region page gives 2 for an area-free user and -1 for anyone else.
     */
    private int getOpenDetailMode(boolean sameArea, boolean isAreaFree, boolean isLocalStation) {
        int mode = -1;
        if (sameArea && isLocalStation) {
            // 今いる場所の局
            mode = 1;
        } else if (isAreaFree) {
            mode = 2;
        }
        return mode;
    }
}
