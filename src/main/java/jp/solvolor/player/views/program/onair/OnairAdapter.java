/*
 * Renders each OnAir entry as a CellOnAir row. One station object is shared by all rows and passed
 * to every bind.
 */
package jp.solvolor.Player.views.program.onair;

import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.Player.views.common.AbsFeedAdapter;
import jp.solvolor.Player.views.common.CellOnAir;

public class OnairAdapter extends AbsFeedAdapter<OnAir> {
	private SolvolorStation station;
	
	public OnairAdapter(SolvolorStation station_list){
		this.station = station_list;
	}
	
	public void setStationInfo(SolvolorStation station_list){
		this.station = station_list;
		// Forces visible rows to rebind, so they show the new station at once.
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellOnAir cell;
		// Reuses the recycled view only if it is a CellOnAir; any other view is replaced by a new
		// cell.
		if(convertView instanceof CellOnAir ){
			cell = (CellOnAir)convertView;
		}else{
			cell = new CellOnAir(parent.getContext());
		}
		cell.bindData(listData.get(position),station);
		return cell;
	}
}
