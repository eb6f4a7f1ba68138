package jp.solvolor.Player.views.common;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.LibBase.SolvolorStation;

/**
 * List adapter over the rows of one feed (on-air songs, topics, timeline, search results):
 * update replaces the rows, append adds a further page; subclasses build each row's view.
 */
public abstract class AbsFeedAdapter<T> extends BaseAdapter {

	protected ArrayList<T> listData = null;

	/** null clears the list. */
	public void update(List<T> data){
		listData = (data == null) ? null : new ArrayList<T>(data);
		notifyDataSetChanged();
	}

	public void append(List<T> data){
		if(data == null) return;
		if(listData == null) listData = new ArrayList<T>();
		listData.addAll(data);
		notifyDataSetChanged();
	}

	/** The adapters whose rows show the station take it here. */
	public void setStationInfo(SolvolorStation station){
	}

	@Override public int getCount(){
		return listData == null ? 0 : listData.size();
	}

	@Override public T getItem(int position){
		return listData.get(position);
	}

	@Override public long getItemId(int position){
		return position;
	}
}
