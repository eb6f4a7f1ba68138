/*
 * List adapter that renders each topic in a CellTopic, reusing a recycled cell when the list hands
 * one back.
 */
package jp.solvolor.Player.views.program.detail;

import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.Player.model.Topic;
import jp.solvolor.Player.views.common.AbsFeedAdapter;
import jp.solvolor.Player.views.common.CellTopic;

public class TopicAdapter extends AbsFeedAdapter<Topic> {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CellTopic cell;
		if(convertView instanceof CellTopic){
			cell = (CellTopic)convertView;
		}else{
			cell = new CellTopic(parent.getContext());
		}
		// When there is no list data, each cell is bound to null.
		cell.bindData( listData!=null ? listData.get(position) : null );
		return cell;
	}
}
