/*
 * Shows the stored alarms as a list of rows, then fills in station logos that the cached logo map
 * lacks. init_page starts a LoadThread and cancels any earlier one. The thread reads every alarm
 * through the content resolver and posts showData to the handler. It then fetches the all-station
 * list to download the missing logos, posting each one to showStationLogo. A ContentObserver
 * reruns init_page whenever alarm data changes, and onDestroy unregisters it and cancels the
 * worker, while rows are matched to stations through their view tags.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibService.Util;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.common.SolvolorMeta1;

public class ActAlarmList extends SolvolorActivityBase {

	/**
	 * The current loader; init_page replaces it each time, so only the latest load may update the
	 * screen.
	 */
	LoadThread worker;

	LinearLayout llAlarmList;
	ContentObserver content_observer;

	@Override
	public void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_alarm_list);
		setHeader2( R.drawable.back_back_state , getString(R.string.alarm_setting) );

		// Logos already cached, keyed by station ID; the worker treats any alarm station not found
		// in this map as missing.
		logo_map = env.loadStationLogoMap(2);

		llAlarmList = (LinearLayout)findViewById(R.id.llAlarmList);

		content_observer = new ContentObserver(env.handler){
			@Override
			public void onChange(boolean selfChange){
				super.onChange(selfChange);
				init_page();
			}
		};
		// Passing true also reports changes to URIs below the alarm content URI, so an edit to a
		// single alarm item reloads the list.
		env.cr.registerContentObserver(AlarmData.meta.content_uri, true, content_observer);

		init_page();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		init_page();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		env.cr.unregisterContentObserver(content_observer);
		// Cancelling sets the worker's flag, so any UI updates it has already posted are dropped
		// after the screen is gone.
		if( worker != null ) worker.cancel();
	}

	void init_page(){
		// Cancelling first marks the old loader's pending posts as stale, so an earlier, slower
		// load cannot overwrite the newer list.
		if( worker != null ) worker.cancel();
		worker = new LoadThread();
		worker.start();
	}

	HashMap< String,Bitmap > logo_map;



	// 表示順(月曜から)の曜日番号。0が日曜
	static final int[] week_order = new int[]{
		1
		,2
		,3
		,4
		,5
		,6
		,0
	};

	/**
	 * Fills one alarm row and makes a tap open ActAlarmForm for that alarm's item URI. The detail
	 * line holds either the repeat weekdays or the one-off date, then the hour from
	 * AlarmData.format_hour and the minute.
	 */
	void render(View root,final AlarmData data ){
		root.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = env.makeNextIntent(ActAlarmForm.class);
				intent.setData( AlarmData.meta.getItemURI(data.id) );
				env.moveScreen(intent);
			}
		} );

		// A station with no cached logo gets an empty icon; showStationLogo may set the logo
		// later.
		Bitmap b = logo_map.get(data.station_id);

		ImageView ivIcon = (ImageView)root.findViewById(R.id.ivIcon);
		if( b == null ){
			ivIcon.setImageDrawable(null);
		}else{
			ivIcon.setImageBitmap(b);
		}

		(( TextView )root.findViewById(R.id.tvTitle)).setText(data.title);
		(( TextView )root.findViewById(R.id.tvStationName)).setText( data.station_name );

		StringBuilder sb = new StringBuilder();
		// Bit v of week marks weekday v, with Sunday as 0. For example, week 0b1000011 has bits 0,
		// 1 and 6 set; it is visited in the order 1 to 6 then 0, so it prints the Monday, Saturday
		// and Sunday characters in that order.
		if(data.repeat == 1){
			sb.append("繰り返し:");
			String str_week = "日月火水木金土";

			for(int i=0;i<str_week.length();++i){
				int v = week_order[i];

				if( (data.week & (1<<v)) != 0 ) sb.append( str_week.charAt(v) );
			}

		}else{
			sb.append("日時:");
			sb.append(
				getString(
					R.string.alarm_date_format
					,data.year
					,data.month
					,data.day
				)
			);
		}
		sb.append(" ");
		sb.append( AlarmData.format_hour(data.hour) );
		// The minute is appended without zero padding, so 5 stays 5.
		sb.append( Integer.toString(data.minute) );
		sb.append("分");
		(( TextView )root.findViewById(R.id.tvDetail)).setText(sb.toString());
	}


	/**
	 * Rebuilds the list. A null result means the load failed and shows an error text, an empty
	 * list shows the empty-state layout, and otherwise each alarm gets a row with a 1-pixel grey
	 * divider between rows. view_list is cleared first, so later logo posts reach only the rows
	 * shown now.
	 */
	void showData( ArrayList< AlarmData > result ){
		llAlarmList.removeAllViews();

		view_list.clear();

		if( result == null ){
			llAlarmList.setBackgroundDrawable(null);

			TextView tv = new TextView(env.context);
			tv.setText(R.string.alarm_read_error);
			llAlarmList.addView(tv);

		}else if( result.size() == 0 ){
			llAlarmList.setBackgroundResource(R.drawable.box_alarm);

			llAlarmList.addView(env.inflater.inflate(R.layout.lv_alarm_empty, null));
		}else{
			llAlarmList.setBackgroundResource(R.drawable.box_alarm);
			// list view
			int i=0;
			for( final AlarmData item : result ){
				// 2つめ以降は区切り線を表示
				if( i++ > 0 ){
					View v = new View(env.context);
					v.setLayoutParams( new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT
						, 1
						, 0.f
					));
					v.setBackgroundColor(0xffcccccc);
					llAlarmList.addView(v);
				}

				// 項目
				View v = env.inflater.inflate(R.layout.lv_alarm_item, null);
				render(v,item);
				llAlarmList.addView(v);

				// stationIDをtagからとれるようにしておく
				v.setTag(item.station_id);

				// Kept so that showStationLogo can find the rows of this load.
				view_list.add(v);
			}
		}
	}


	ArrayList< View > view_list = new ArrayList< View >();

	/**
	 * Sets the logo on every current row whose tag equals station_id, so several alarms on one
	 * station all update; equals is called on station_id, so a row with a null tag never matches.
	 */
	void showStationLogo(String station_id,Bitmap b){
		for(View root : view_list){
			String s = (String)root.getTag();
			if( station_id.equals(s)){
				ImageView ivIcon = (ImageView)root.findViewById(R.id.ivIcon);
				if( b == null ){
					ivIcon.setImageDrawable(null);
				}else{
					ivIcon.setImageBitmap(b);
				}
			}
		}
	}


	/**
	 * bCancelled is shared with its HTTP client and is checked before each UI update and inside
	 * each loop, so cancel stops both the network work and any later screen changes.
	 */
	class LoadThread extends WorkerBase{

		AtomicBoolean bCancelled = new AtomicBoolean(false);
		HTTPClient client = new HTTPClient(10000,10,"alarmlist_stationlogo", bCancelled);

		@Override
		public void cancel() {
			bCancelled.set( true );
			client.cancel();
			notifyEx();;
		}

		@Override
		public void run() {
			final ArrayList< AlarmData > list = AlarmData.loadAll( env.cr);
			env.handler.post(new Runnable(){
				@Override
				public void run() {
					// The list is posted even when it is null, so showData can show the read
					// error.
					if( ! bCancelled.get() ) showData(list);
				}
			});
			// If loading fails, the read error is shown and no logos are fetched.
			if(list==null) return;

			// A set, so a station used by several alarms is looked up only once.
			HashSet< String > missing_station_set = new HashSet< String >();

			// 局アイコンのキャッシュに存在しない局IDを収集
			for( final AlarmData item : list ){
				if( bCancelled.get() ) return;
				if( ! logo_map.containsKey( item.station_id ) ){
					log.d("missing %s",item.station_id);
					missing_station_set.add( item.station_id );
				}
			}

			// 全局リスト中に存在しない局IDは無視
			if( missing_station_set.size() > 0 ){

				// 全局リスト
				SolvolorMeta1 meta = new SolvolorMeta1( env );
				String listurl = String.format( meta.getURL(105) , "ALL" );
				File cache_dir = getFileStreamPath("station_list_all_cache");
				// The all-station list is fetched into the station_list_all_cache directory, which
				// the logo downloads below also use.
				File file = client.getFile(cache_dir, new String[]{listurl},null );

				if( file != null ){
					try {
						ArrayList< SolvolorStation > station_list = SolvolorStation.parseStationList( log ,file, meta.getAppID());
						if( station_list != null ){
							for( final SolvolorStation station : station_list ){
								if( bCancelled.get() ) return;

								SolvolorActivityBase.log.d("station %s",station.id );

								if( missing_station_set.contains( station.id )){
									// Removing each ID as it is handled means a station listed
									// twice downloads only once, and only stations absent from the
									// full list remain for the log below.
									missing_station_set.remove( station.id );
									final Bitmap b = meta.loadStationLogoForAlarmList( client, cache_dir, station ,2);
									if( b != null ){
										final String station_id = station.id;
										// Posted once per logo, so each row icon appears as soon
										// as its download finishes.
										env.handler.post(new Runnable(){
											@Override
											public void run() {
												if( ! bCancelled.get() ) showStationLogo(station_id,b);
											}
										});
									}
								}
							}
							// ギャップがないか確認
							for( String station_id : missing_station_set ){
								SolvolorActivityBase.log.d("missing %s, but not found in list of all-station.",station_id );
							}
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}


}
