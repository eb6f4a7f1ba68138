/*
 * Lists local stations as logo buttons laid out two per row and starts playing the station whose
 * logo is tapped. A touch listener on each row records whether the left or right half was touched.
 * The click handler combines that with the row position to find the station index. The list is
 * built on event 1, and play start or stop events redraw rows so the headset mark follows the
 * station playing live.
 */
package jp.solvolor.Player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.galdenia.widget.PanelHolder;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibUtil.LogCategory;

public class PanelStationList extends SolvolorPanelBase{
	static final LogCategory log = new LogCategory("RkStationList");

	/**
	 * Flat list of stations; row r shows entries 2r and 2r+1.
	 */
	ArrayList<StationItemUI> station_list = new ArrayList<StationItemUI>();
	static class StationItemUI {
		public String station_id;
		public Drawable logo;
		public Drawable headset;
	}
	static class ViewHolder{
		boolean bRight;
		int position;
		ImageView 
			ivIcon1
			,ivIcon2
			,ivHeadSet1
			,ivHeadSet2
			;
	}
	View.OnTouchListener old_touch_listener;
	/**
	 * Runs before the click and stores the touched half in the row's ViewHolder; returning false
	 * lets the list still deliver the click. For a 480-pixel row, an x of 240 or more counts as
	 * right.
	 */
	final View.OnTouchListener touch_listener = new View.OnTouchListener() {
		@Override public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			int w = v.getWidth();
			ViewHolder h = (ViewHolder)v.getTag();
			h.bRight = ( x >= w/2);
			return false;
		}
	};

	MyAdapter adapter;
	ListView listview;
	TextView header_text;

	public PanelStationList(PanelHolder ph){
		super(ph, R.layout.panel_basic, R.id.listview, R.id.header_reload, R.id.ivPanelHeaderLeft, R.id.list_altanate ,0);
		if(reload_icon != null) reload_icon.setVisibility(View.GONE);

		header_text = (TextView)root.findViewById(R.id.header_text1);
		listview = (ListView)inpanel_view;
		listview.setAdapter(adapter =new MyAdapter());
		String text =
			"放送局選択"
		;
		header_text.setText(text);
		
		listview.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> av, View view, int idx, long id) {
				ViewHolder h = (ViewHolder)view.getTag();
				// Row 2 tapped on the right gives 2*2+1 = 5; the range check drops the empty right
				// slot of an odd-length list.
				int i = h.position * 2 + ( h.bRight ? 1 : 0 );
				if( i>=0 && i < station_list.size() ){
					final String station_id = station_list.get(i).station_id;
					env.solvolor.play_start(env.solvolor.findAreaForStation(station_id,false),env.solvolor.findStationFromID(station_id),null,0,0,0,0);
					
					// After 333 ms the activity switches to the now-playing panel, but only if it
					// is still resumed.
					env.handler.postDelayed(new Runnable(){
						@Override public void run() {
							if( env.lifecycle_manager.isResume()  ){
								((ActNowOnAir)env.act).moveto_panel(((ActNowOnAir)env.act).panel_program_now);
							}
						}
					},333);
				}
			}
		});
		// A 2-pixel light grey divider, and a fully transparent selector that hides the press
		// highlight.
		listview.setDivider(new  ColorDrawable(0xffe0e0e0 ));
		listview.setDividerHeight(2);
		listview.setSelector( new  ColorDrawable(0  ));
	}
	
	final void setListContent(int idx,ImageView icon,ImageView headset){
		// An index past the list is the blank right half of the last row; it gets a grey
		// placeholder logo and no headset mark.
		if( idx >= station_list.size() ){
			icon.setImageDrawable(env.resources.getDrawable(R.drawable.solvolor_logo_grey).mutate());
			headset.setVisibility(View.INVISIBLE);
		}else{
			StationItemUI item = station_list.get(idx);
			icon.setImageDrawable(item.logo);
			// The headset mark is recomputed on each bind from whether that station is playing
			// live.
			headset.setVisibility(env.solvolor.getPlayStatus().isPlayingLive( item.station_id ) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override public void onSolvolorEvent(int event){
		switch(event){
		// Both cases post to the handler and skip the work once the activity is finishing.
		case 1:
			env.handler.post( new Runnable() {
				@Override public void run() {
					if( env.isFinishing() ) return;
					init_list();
				}
			});
			break;

		case SolvolorEventListener.PLAY_START:
		case SolvolorEventListener.PLAY_STOP:
			env.handler.post( new Runnable() {
				@Override public void run() {
					if( env.isFinishing() ) return;
					adapter.notifyDataSetChanged();
					listview.invalidate();
				}
			});
			break;
		}
	}

	void init_list(){
		// The list is built only while empty, so a repeated event 1 only refreshes the adapter. A
		// failure for one station is printed and skips just that station.
		if(station_list == null || station_list.size()==0){
			HashMap<String,Bitmap> logo_map = env.loadStationLogoMap(2);
			String selected_id = env.solvolor.getPlayStatus().getStation() == null ? null : env.solvolor.getPlayStatus().getStation().id;
			for ( SolvolorStation station : env.solvolor.getLocalStationList() ) {
				String station_id = station.id;
				try{
					StationItemUI item = new StationItemUI();
					item.station_id = station_id;

					Bitmap b = logo_map.get( station_id );
					// 局ロゴボタンのアイコン
					item.logo = new BitmapDrawable(env.resources , b);
					
					if( station_id.equals(selected_id) ){
						item.headset = new BitmapDrawable(env.resources , BitmapFactory.decodeResource(env.resources,R.drawable.headset) );
					}
					station_list.add(item);
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
		}
		// 画面更新
		adapter.notifyDataSetChanged();
	}

	class MyAdapter extends BaseAdapter{
		@Override public Object getItem(int idx){ return null; }
		@Override public long getItemId(int idx){ return 0; }
		@Override public int getCount(){
			// Rows needed at two per row, rounding up: 5 stations give (5+1)>>1 = 3 rows, 4 give
			// 2, none give 0.
			return (station_list.size() + 1) >> 1;
		}
		@Override public View getView(int idx, View view, ViewGroup parent) {
			ViewHolder h;
			// A new row view gets a ViewHolder stored as its tag plus the shared touch listener; a
			// recycled view reuses its holder.
			if( view == null ){
				view = env.inflater.inflate(R.layout.lv_station_select, null);

				// viewを解析してholderを作成する
				// position以外の値を設定する
				h = new ViewHolder();
				view.setTag(h);
				h.ivIcon1             = (ImageView)view.findViewById(R.id.ivStationLogo1);
				h.ivIcon2             = (ImageView)view.findViewById(R.id.ivStationLogo2);
				h.ivHeadSet1          = (ImageView)view.findViewById(R.id.ivHeadSet1Left);
				h.ivHeadSet2          = (ImageView)view.findViewById(R.id.ivHeadSet2Right);
				h.ivIcon1.setTag(0);
				h.ivIcon2.setTag(1);
				view.setOnTouchListener( touch_listener);
			}else{
				// 既に生成済みのビューが渡された場合。
				h = (ViewHolder)view.getTag();
			}
			// position is set on every bind because recycled views move between rows, and the
			// click handler reads it.
			h.position = idx;
			setListContent(idx*2  ,h.ivIcon1 ,h.ivHeadSet1);
			setListContent(idx*2+1,h.ivIcon2 ,h.ivHeadSet2);
			return view;
		}
	}

}
