/*
 * Shows a list whose rows display nothing but their own position, with a caption in the given
 * color and a fixed footer line. The adapter holds no data: it reports a large fixed count, and
 * every row is a recycled text row set to its index.
 */
package jp.solvolor.Player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.galdenia.widget.PanelHolder;

public class PanelNumeric extends SolvolorPanelBase {
	ListView listview;
	TextView header_text,footer_text;
	public PanelNumeric(PanelHolder holder_,String caption,int color){
		super(holder_,R.layout.panel_basic,
			R.id.listview, R.id.header_reload, R.id.ivPanelHeaderLeft, R.id.list_altanate, 0);
		
		if(reload_icon!=null) reload_icon.setVisibility(View.GONE);
		header_text = (TextView)root.findViewById(R.id.header_text1);
		footer_text =(TextView)root.findViewById(R.id.footer_text1);
		listview =(ListView)inpanel_view;
		listview.setAdapter(new IntAdapter());
		header_text.setText(caption);
		header_text.setTextColor(color);
		footer_text.setText("この放送局に切り替える");
	}
	
	class IntAdapter extends BaseAdapter{
		/**
		 * There is no backing item, so every row returns null and id 0.
		 */
		@Override public Object getItem(int position) { return null;}
		@Override public long getItemId(int position) {return 0;}
		
		/**
		 * (1<<22) - 1 is 4194303 rows, so positions run from 0 to 4194302.
		 */
		static final int ITEM_COUNT = (1<<22) - 1;
		@Override public int getCount() {return ITEM_COUNT;}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			ViewHolder holder;
			if (convertView == null) {
				row = env.inflater.inflate(R.layout.lv_text, null);
				holder = new ViewHolder();
				row.setTag(holder);
				holder.text1 = (TextView) row.findViewById(R.id.text1);
			} else {
				row = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text1.setText(Integer.toString(position));
			return row;
		}
		
	}
	
	static class ViewHolder {
		TextView text1;
	}
}
