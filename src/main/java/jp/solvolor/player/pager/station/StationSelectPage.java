/*
 * Shows one page of the station-select pager as a grid of stations. Page 0 lists the stations of
 * the user's local area. Page n lists the stations of region n-1, keeping only those that are
 * area-free or found among local stations. onPageCreate builds a StationGridAdapter and wires in
 * both listeners, which come from the environment's fragment. Grid clicks report the station, plus
 * the region on non-local pages, to the StationSelectListener.
 */
package jp.solvolor.player.pager.station;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;

public class StationSelectPage extends StationSelectPagerAdapter.PageViewHolder implements AdapterView.OnItemClickListener {
    private final GridView mGridView;
    private StationSelectListener mStationSelectListener;
    private StationGridAdapter.BindGridItemListener mBindGridItemListener;
    private StationGridAdapter mAdapter;
    private int mPageIndex;

    public StationSelectPage(SolvolorFragmentEnv env, View v) {
        super(env);
        mGridView = v.findViewById(R.id.grid);
        // The fragment must implement StationSelectListener and BindGridItemListener, or these
        // casts throw ClassCastException.
        mStationSelectListener = (StationSelectListener) env.getFragment();
        mBindGridItemListener = (StationGridAdapter.BindGridItemListener) env.getFragment();
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onPageCreate(int position, View v) {
        // Stored first, because isLocalArea, getPageIndex and the region lookup in onItemClick all
        // read it.
        mPageIndex = position;
        SolvolorStation.List stationList;
        if (position == 0) {
            // 0ページ目は地方局
            String area = env.getSolvolor().getLocalArea().id;
            stationList = env.getSolvolor().getStationList(area);
        } else {
            // 地域指定の場合は、地域の情報を取得して渡す
            SolvolorRegion region = env.getRegionList().get(position - 1);
            // Built as a new list so that filtering does not change the region's own station_list.
            stationList = new SolvolorStation.List();
            // 有効な放送局だけを追加していく
            for (SolvolorStation station : region.station_list) {
                // A station is kept if it is area-free or its id resolves to a local station.
                // Stations that are neither never reach the grid.
                if(station.areafree || env.getSolvolor().findLocalStation(station.id) != null) {
                    stationList.add(station);
                }
            }
        }
        // isLocalArea() already reflects the new page index here.
        mAdapter = new StationGridAdapter(env, isLocalArea(), stationList, env.act.station_logo_1, mBindGridItemListener);
        mAdapter.setStationSelectListener(mStationSelectListener);
        // The adapter keeps this page so its click handler can read the page index later.
        mAdapter.setStationSelectPage(this);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void onPageDestroy(int position, View v) {
        // Detaches the listener so clicks after the page is destroyed do not call back into this
        // holder.
        mGridView.setOnItemClickListener(null);
    }

    /**
     * ローカル放送局のページか否かを判定する。
     */
    public boolean isLocalArea() {
        return mPageIndex == 0;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VTHook.hookAction("android.widget.AdapterView$OnItemClickListener#onItemClick",
                new Object[]{parent, view, position, id});
        // 地域指定の場合は、地域の情報を取得して渡す
        SolvolorRegion region = null;
        if (!isLocalArea()) {
            // Same offset as in onPageCreate: page index 1 maps to region 0.
            region = env.getRegionList().get(mPageIndex-1);
        }

        SolvolorStation station = (SolvolorStation) mAdapter.getItem(position);
        mStationSelectListener.onStationSelected(isLocalArea(), region, station);
    }

    public interface StationSelectListener {
        void onStationSelected(boolean isLocal, SolvolorRegion region, SolvolorStation station);
    }
}
