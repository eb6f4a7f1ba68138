/*
 * Builds timeline list rows by item type: "cm", "topic", "noa" and "twitter" each map to their own
 * cell class. An existing row view is reused when it is already of that class, and otherwise a new
 * cell is created. Items of any other type get an empty View.
 */
package jp.solvolor.Player.views.program.timeline;

import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.Player.model.Timeline;
import jp.solvolor.Player.views.common.AbsFeedAdapter;
import jp.solvolor.Player.views.common.CellOnAir;
import jp.solvolor.Player.views.common.CellTopic;

public class TimelineAdapter extends AbsFeedAdapter<Timeline> {

	/**
	 * The station used by cm and noa cells; it is replaced when a different program is selected.
	 */
	private SolvolorStation station;

	public TimelineAdapter(SolvolorStation station){
		this.station = station;
	}
	public void setStationInfo(SolvolorStation station){
		this.station = station;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item's itemType picks the builder; it is compared with equals on the literal, so a
		// null type falls through to the empty view.
		Timeline data = listData.get(position);
		String cellType = data.itemType;

		if("cm".equals(cellType)){
			return getCmView(data,convertView, parent);
			
		}else if("topic".equals(cellType)){
			return getTopicView(data,convertView, parent);
			
		}else if("noa".equals(cellType)){
			return getNoaView(data,convertView, parent);
			
		}else if("twitter".equals(cellType)){
			return getTwitterView(data,convertView, parent);
			
		}
		// どの種別にも当てはまらない場合の保険としてこの記述をつける
		return new View(parent.getContext());
	}

	/** twitterすっとりーむView */
	private View getTwitterView(Timeline data, View convertView, ViewGroup parent){
		CellTweet cell;
		// A recycled view of another cell class is not reused; a new cell is built instead.
		if (convertView instanceof CellTweet) {
			cell = (CellTweet) convertView;
		} else {
			cell = new CellTweet(parent.getContext());
		}
		cell.bindData(data);
		return cell;


	}
	
	private View getCmView(Timeline data, View convertView, ViewGroup parent){
		CellCm cell;
		if (convertView instanceof CellCm) {
			cell = (CellCm) convertView;
		} else {
			cell = new CellCm(parent.getContext());
		}
		// The cm cell needs the station id as well as the item.
		cell.bindData(station.id,data);
		return cell;
	}
	private View getTopicView(Timeline data, View convertView, ViewGroup parent){
		CellTopic cell;
		if (convertView instanceof CellTopic) {
			cell = (CellTopic) convertView;
		} else {
			cell = new CellTopic(parent.getContext());
		}
		cell.bindData(data);
		return cell;
		
	}

	private View getNoaView(Timeline data, View convertView, ViewGroup parent){
		// OnAirデータの作成
		CellOnAir cell;
		if (convertView instanceof CellOnAir) {
			cell = (CellOnAir) convertView;
		} else {
			cell = new CellOnAir(parent.getContext());
		}
		// The on-air model is built from the station id and the item, and the cell is then bound
		// with it and the full station.
		OnAir onAir = OnAir.fromTimeline(station.id,data);
		cell.bindData(onAir, station);
		return cell;
	}

}
