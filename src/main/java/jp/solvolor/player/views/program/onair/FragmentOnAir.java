/*
 * Shows the list of programs now on air. The fragment inflates a plain list layout and builds an
 * OnairAdapter that starts from the station currently playing. While resumed, it is registered
 * with the activity's station feed manager for on-air updates, and it unregisters when paused.
 * Selecting a program swaps the adapter's station for the one looked up by the program's station
 * id.
 */
package jp.solvolor.Player.views.program.onair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.Player.R;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.Player.views.common.AbsFeedAdapter;
import jp.solvolor.Player.views.program.AbsFragmentProgramPage;

public class FragmentOnAir extends AbsFragmentProgramPage<OnAir>{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.listview, container, false);
		return layout;
	}

	// OnAir RelatedInfo値変更通知
	@Override
	public void onResume() {
		// The start here and the stop in onPause form a pair, so updates only reach the fragment
		// while it is resumed.
		super.onResume();
		((ActMain)getActivity()).station_feed_manager.startObserveOnAir(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((ActMain)getActivity()).station_feed_manager.stopObserveOnAir(this);
	}

	// ヘッダを返す
	@Override protected List<View> getHeaders() {
		return null;
	}
	
	// アダプタの取得
	@Override protected AbsFeedAdapter<OnAir> createAdapter() {
		// A program that is already selected overrides the playing station. This covers the case
		// where a selection happened before the adapter existed.
		OnairAdapter adapter = new OnairAdapter(getEnv().solvolor.getPlayStatus().getStation());
		SolvolorProgram.Item item = ((ActMain)getActivity()).getSelectedProgram();
		if(item != null){
			adapter.setStationInfo(((ActMain)getActivity()).env.solvolor.findStationFromID(item.station_id));
		}
		return adapter;
	}

	// OnAirに該当番組なしの時
	@Override public void onNotFound() {
	}
	
	@Override public void setStationAndLogo(StationAndLogo sal){
	}
	
	@Override public void onProgramSelected(SolvolorProgram.Item item){
		if(item != null) {
			// Before createAdapter has run this is null, and the selection is dropped here.
			// createAdapter picks it up later through getSelectedProgram.
			OnairAdapter adapter = (OnairAdapter) getAdapter();
			if( adapter != null) adapter.setStationInfo(((ActMain) getActivity()).env.solvolor.findStationFromID(item.station_id));
		}
	}
}
