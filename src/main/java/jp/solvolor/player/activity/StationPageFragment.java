/*
 * Lists the station names of one region as a page. Only the page index is stored, in the arguments
 * bundle. The region is looked up from the host activity each time it is needed, so without an
 * activity the page shows an empty list and ignores taps. Opening a station goes through open,
 * which works out whether the station lies outside the local area before handing off.
 */
package jp.solvolor.Player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;

/**
 * One page of ActStationSelect: the stations of the region at its page index (page 0 is the local
 * area). A tap, or selectRandom, opens the station through the host's openStationSub.
 */
public class StationPageFragment extends ListFragment {
	static final String ARG_PAGE_IDX = "page_idx";

	/**
	 * Storing the index in the arguments lets it survive the system recreating the fragment.
	 */
	public static StationPageFragment newInstance(int page_idx) {
		StationPageFragment f = new StationPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE_IDX, page_idx);
		f.setArguments(args);
		return f;
	}

	SolvolorRegion getRegion() {
		ActStationSelect act = (ActStationSelect) getActivity();
		// Null when the fragment has no activity.
		return act == null ? null : act.getRegion(getArguments().getInt(ARG_PAGE_IDX));
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		SolvolorRegion region = getRegion();
		// Names are copied once, when the view is made. The adapter does not follow later changes
		// to station_list.
		if (region != null) for (SolvolorStation station : region.station_list) names.add(station.name);
		setListAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, names));
	}

	@Override public void onListItemClick(ListView l, View v, int position, long id) {
		SolvolorRegion region = getRegion();
		// Taps past the current end of station_list are ignored, for example if the list shrank
		// after the names were copied.
		if (region != null && position < region.station_list.size()) open(region.station_list.get(position));
	}

	/** Opens a station picked at random from this page. */
	public void selectRandom() {
		SolvolorRegion region = getRegion();
		if (region == null || region.station_list.isEmpty()) return;
		// Uses the activity's shared random to pick an index from 0 to size minus 1.
		open(region.station_list.get(((ActStationSelect) getActivity()).random.nextInt(region.station_list.size())));
	}

	void open(SolvolorStation station) {
		ActStationSelect act = (ActStationSelect) getActivity();
		String local_area_id = act.env.solvolor.getLocalArea().id;
		// Out of area means the local area's station list has no station with this id.
		boolean bOutOfArea = act.env.solvolor.getStationList(local_area_id).findStation(station.id) == null;
		// Passes the station's area_id when it is set, otherwise the local area's id.
		act.openStationSub(bOutOfArea, station.id, station.area_id != null ? station.area_id : local_area_id);
	}
}
