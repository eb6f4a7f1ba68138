/*
 * Shows one station's timetable for one date in a ListView, backed by a process-wide cache of
 * per-date program data that load_info fills from the network. Lifecycle and player events drive
 * checkDate, which picks the station and date, and reports the listen state, logo and date through
 * ProgramListCallback. It then fills the adapter, shows a one-row message, or asks for a reload.
 * load_info is not called from this class and fetches synchronously on the caller's thread, so
 * reloads are requested through the callback.
 */
package jp.solvolor.Player.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibClient.ui_helper.StationLogoLoader;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LifeCycleListener;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;

public class ProgramListManager {
	static final LogCategory log = new LogCategory("RRProgList");

	final static boolean debug = true;

	/**
	 * Keyed by date spec string and static, so every instance shares it; it holds data for one
	 * area at a time because load_info clears it when the area changes.
	 */
	static ConcurrentHashMap<String,Cache2> cache_days = new ConcurrentHashMap<String, Cache2>();

	final HelperEnvUISolvolor env;
	ListView lvTimeTable;

	ProgramListCallback ui_callback;

	/**
	 * On a new intent the list is emptied and the initialized flag dropped, so the next
	 * ACTIVITY_RESUME rereads the station, the logos and today's date.
	 */
	LifeCycleListener activity_listener = new LifeCycleListener() {
		@Override
		public void onNewIntent() {
			bInitialized = false;
			timetable_adaptor.clear();
		}
	};

	HashMap<String,Bitmap> station_logo_map; // 局のロゴ(局ID→bitmap)を保持
	ProgramListAdapter timetable_adaptor;

	/**
	 * checkDate does nothing until the first resume has set this.
	 */
	volatile boolean bInitialized = false;

	// constructor
	public ProgramListManager(HelperEnvUISolvolor _env , ListView listview , ProgramListCallback _callback, boolean has_bg ) {
		env = _env;
		lvTimeTable = listview;
		ui_callback = _callback;
		this.has_bg = has_bg;

		// adaptor
		timetable_adaptor = new ProgramListAdapter(env);

		// Transparent selector, so tapped rows show no highlight.
		lvTimeTable.setSelector(new ColorDrawable(0));
		lvTimeTable.setAdapter(timetable_adaptor);
		if( ! has_bg ) {
			lvTimeTable.setDivider(new ColorDrawable(0xffe0e0e0));
			lvTimeTable.setDividerHeight(2);
		} else {
			lvTimeTable.setDivider(new ColorDrawable(0));
			lvTimeTable.setDividerHeight(0);
		}
		lvTimeTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int count = timetable_adaptor.getCount();
				if( position >= count ) {
					// 範囲外の行がクリックされたら先頭に戻す
					lvTimeTable.scrollTo(0, 0);
					if( count > 0) {
						lvTimeTable.setSelection(0);
					}
				} else {
					ListView lv = (ListView) parent;
					SolvolorProgram.Item list_item = (SolvolorProgram.Item) lv.getItemAtPosition(position);
					// The item's station is looked up again by ID; items with no station, or whose
					// ID is not found, are ignored on click.
					SolvolorStation station = list_item.station == null ? null : env.solvolor.findStationFromID(list_item.station.station_id);
					if (station != null) {
						ui_callback.onProgramClick(station, list_item);
					}
				}
			}
		});

		env.lifecycle_manager.add(activity_listener);
		env.solvolor.addEventListener(solvolor_listener);
	}
	SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override
		public void onEvent(int event_id) {
			switch(event_id) {
			case SolvolorEventListener.ACTIVITY_RESUME:
				// Activity resume is handled only once until onNewIntent clears the flag.
				if(! bInitialized) {
					bInitialized = true;
					// Captures the playing station, loads the logos and shows today, which runs
					// checkDate through setTimeTableDay.
					station = env.solvolor.getPlayStatus().getStation();
					station_logo_map = StationLogoLoader.loadStationLogoMap(env, 1);
					setTimeTableDay(null);
				}
				break;
			case SolvolorEventListener.PLAY_START: case SolvolorEventListener.PLAY_STOP:{
				station = env.solvolor.getPlayStatus().getStation();
				// Play start and stop always mark the list for reselection but ask for a reload only
				// while playing.
				if( env.solvolor.getPlayStatus().isPlaying()) {
					checkDate(true, true); // initiate access when play started
				} else {
					checkDate(true, false);
				}
				}break;
			}
		}
	};


	public interface ProgramListCallback {
		void onProgramClick(SolvolorStation station, SolvolorProgram.Item item);
		void setListenButton(boolean play);
		void setDisplayDate(String disp_date);
		void setStationLogo(String station_id, Bitmap logo_image);
		void requestReload();
	}
	/**
	 * One-shot request to scroll to the airing program: set by checkDate and consumed by the first
	 * setListData that finds one, so later refreshes keep the user's scroll position.
	 */
	AtomicBoolean bWillSelect = new AtomicBoolean(false);

	/**
	 * Marks selection, stops before initialization or without a station, pushes the button state,
	 * logo and date to the callback, drops past dates from the cache, then shows data for
	 * current_date. A missing or expired entry asks for a reload only when request_reload is set;
	 * otherwise the list is left as it is.
	 */
	public void checkDate(boolean will_select , boolean request_reload) {
		if (will_select) {
			bWillSelect.set(true);
		}
		if (! bInitialized) {
			log.d("checkDate: not initialized");
		} else if (station==null) {
			log.d("checkDate: missing station");
		} else {
			ui_callback.setListenButton(env.solvolor.getPlayStatus().isPlayingLive(station.id));
			Bitmap logo = station_logo_map.get(station.id);
			ui_callback.setStationLogo(station.id, logo);

			// Pseudo time from the play status, not the wall clock, decides today and expiry; now
			// equal to expire already counts as expired.
			long now = env.solvolor.getPlayStatus().getPseudoTime();
			String now_date = SolvolorTime.formatDateSpec(SolvolorTime.getCurrentDate(now));
			clearOldCache(now_date);

			// 表示中の日付が現在の日付より前なら現在の日付に進める
			if( current_date.compareTo(now_date) < 0 ) {
				current_date = now_date;
			}

			ui_callback.setDisplayDate(current_date);

			Cache2 cache = cache_days.get(current_date);
			if (cache == null || now >= cache.expire) {
				if (request_reload) {
					// 再読込を要求する
					ui_callback.requestReload();
					// A loading message row replaces the list until new data is shown.
					setError(env.getString(R.string.DataProgress));
					log.d("checkDate: set loading flag.");
				} else {
					log.d("checkDate: incorrect data state. cache=%s,now=%s,expire=%s", cache, now, cache == null ? -1 : cache.expire);
				}
			} else if (cache.status != Cache2.OK) {
				setError("番組表の取得に失敗しました");
				log.d("checkDate: error.");
			} else {
				SolvolorProgram.Station list = cache.map.get(station.id);
				if (list != null) {
					log.d("checkDate: got list.");
					setListData(list); // 番組一覧をLVに設定する
				} else {
					// 該当局のデータがない
					setError("該当局の番組表データがありません");
					log.d("checkDate: missing station data.");
				}
			}
		}
	}

	/**
	 * Replaces the list with a single item whose title is the message, so messages render through
	 * the same row layout as programs.
	 */
	public void setError(String msg) {
		SolvolorProgram.Item item = new SolvolorProgram.Item();
		item.title = msg;
		timetable_adaptor.clear();
		timetable_adaptor.add(item);
		timetable_adaptor.notifyDataSetChanged();
	}

	// 番組一覧リスト一覧をLVに設定する
	void setListData(ArrayList<SolvolorProgram.Item> list) {
		long now = env.solvolor.getPlayStatus().getPseudoTime();
		timetable_adaptor.clear();
		int selected=-1;
		int i=0;
		for(SolvolorProgram.Item item : list) {
			updateCurrentPlayItem(now, item);
			if( item.bCurrentPlay ) {
				selected = i;
			}
			timetable_adaptor.add(item);
			i++;
		}
		timetable_adaptor.notifyDataSetChanged();
		if( selected != -1 ) {
			if( bWillSelect.getAndSet(false)) {
				lvTimeTable.setSelection(selected>=1 ? selected-1 : selected);
			}
		}
	}

	// 番組の放送状況を更新する。変化があればtrueを返す
	static boolean updateCurrentPlayItem(long now, SolvolorProgram.Item item) {
		boolean bCurrentPlay = now >= item.time_start && now < item.time_end;
		boolean changed = false;
		if( item.bCurrentPlay != bCurrentPlay ) {
			item.bCurrentPlay = bCurrentPlay;
			changed = true;
		}
		return changed;
	}

	public static void clearCache() {
		cache_days.clear();
	}

	/**
	 * Drops entries whose date key sorts before today's, which relies on date spec strings sorting
	 * in date order; ConcurrentHashMap allows removal while its key set is iterated.
	 */
	void clearOldCache(String now_date) {
		for( String key : cache_days.keySet() ) {
			if( key.compareTo(now_date) < 0 ) {
				cache_days.remove(key);
			}
		}
	}

	/**
	 * A new entry starts as ERROR with expire 0, so it counts as expired until load_info sets both
	 * fields.
	 */
	static class Cache2 {
		public final static int ERROR=1, OK=2;
		SolvolorProgram.StationList map; // 全局番組。stationIDで引くと予定列となる
		int status = ERROR;
		long expire=0;
	}

	String last_area_id;

	/**
	 * Fetches the whole area's timetable for current_date and returns true when usable data is
	 * cached. Success and failure both store an entry: OK for an hour, or ERROR for 3 s, after
	 * which checkDate treats it as expired again.
	 */
	public boolean load_info(HTTPClient client, SolvolorArea area ) {
		// The date is read once, so a concurrent setTimeTableDay cannot change it during the load.
		String strDate = current_date;
		String auth_token = env.solvolor.getAreaAuthResult().getAuthToken();
		if(area==null||auth_token==null||strDate==null){
			log.d("missing solvolor,area,token,date");
			return false;
		}

		// Cache keys carry only the date, so switching area must clear everything.
		if( ! area.id.equals(last_area_id)) {
			last_area_id = area.id;
			clearCache();
		}

		long now = System.currentTimeMillis();
		Cache2 cache = cache_days.get(strDate);
		// A cached OK entry is reused only if it has more than 30 s left; one expiring in 20 s is
		// fetched again.
		if (cache != null && cache.status == Cache2.OK && now + 30000 < cache.expire ) {
			return true;
		}
		Cache2 newCache = new Cache2();
		// Breaking out of this labelled block on a null body falls through to the error entry
		// below, as does any exception.
		elog:try {
			String url = env.getMeta().getURL(121, area.id, strDate);
			log.d("loading %s", url);

			// The auth token goes as a request header set on the shared client before the fetch.
			client.extra_header = new String[] {"X-Solvolor-AuthToken", auth_token};
			byte data[]=client.getHTTP(url);
			if( data == null ) {
				break elog;
			}
			String data_str = DataUtil.decodeUTF8(data);
			SolvolorProgram.StationList map = SolvolorProgram.parseXML(data_str);

			// 各種前処理
			for(Map.Entry<String, SolvolorProgram.Station> entry: map.entrySet()) {

				SolvolorProgram.Station station_schedule = entry.getValue();

				String ft_min = null, to_max = null; // デバッグ用
				for(SolvolorProgram.Item item: station_schedule) {
					// 番組として保持しておく情報の事前加工
					SolvolorProgram.prepareDisplay(item);
					// デバッグ用確認
					if( ft_min == null || ft_min.compareTo(item.ft) > 0  ) ft_min = item.ft;
					if( to_max == null || to_max.compareTo(item.to) < 0  ) to_max = item.to;
				}
			}

			newCache.map = map;
			newCache.expire = System.currentTimeMillis() + 3600 * 1000; // 一時間後まで保持
			newCache.status = Cache2.OK;
			cache_days.put(strDate, newCache);
			return true;
		}catch(Throwable ex) {
			ex.printStackTrace();
		}
		newCache.status = Cache2.ERROR;
		newCache.expire = System.currentTimeMillis() + 3000; // エラーの場合3秒後
		cache_days.put(strDate,newCache);
		return false;
	}

	volatile SolvolorStation station;
	/**
	 * current_date is set by setTimeTableDay, and checkDate only ever moves it forward, to today.
	 */
	volatile String current_date;

	public SolvolorStation getStation() {
		return station;
	}
	public void setStationFromID(String id) {
		setStation(env.solvolor.findStationFromID(id));
	}
	/**
	 * A null station is ignored; otherwise the current date is rechecked and a reload may be
	 * requested.
	 */
	public void setStation(SolvolorStation station) {
		if( station != null ) {
			this.station = station;
			checkDate(true, true); // station変更時は日付変更なしだが再読込可
		}
	}

	/**
	 * Null means today by pseudo time and always rechecks; an explicit date equal to the current
	 * one returns without any work. Errors are printed, not thrown.
	 */
	public void setTimeTableDay(String str_date) {
		try {
			if( str_date == null ) {
				str_date = SolvolorTime.formatDateSpec(SolvolorTime.getCurrentDate(env.solvolor.getPlayStatus().getPseudoTime()));
			} else {
				if( str_date.equals(current_date)) {
					return;
				}
			}
			this.current_date = str_date;

			checkDate(true, true);
		}catch(Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rows reuse recycled views through ViewHolder tags; the airing program gets a pale yellow
	 * background in both the time and text areas, and BGProgramList styles the root only when
	 * has_bg is set.
	 */
	class ProgramListAdapter extends ArrayAdapter<SolvolorProgram.Item> {
		final BGProgramList bg;

		public ProgramListAdapter(HelperEnvUISolvolor env) {
			super(env.context, R.layout.lv_program_list, new ArrayList<SolvolorProgram.Item>()); 
			this.bg = new BGProgramList(env);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder)view.getTag();
			} else {
				view = env.inflater.inflate(R.layout.lv_program_list, null);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.title = (TextView)view.findViewById(R.id.Listtitle);
				holder.pfm = (TextView)view.findViewById(R.id.Listpfm);
				holder.sttime = (TextView)view.findViewById(R.id.Liststtime);
				holder.edtime = (TextView)view.findViewById(R.id.Listedtime);
				holder.llRoot = (LinearLayout)view.findViewById(R.id.llRoot);
				holder.llTextBG = (LinearLayout)view.findViewById(R.id.llTextBG);
				holder.llTimeBG = (LinearLayout)view.findViewById(R.id.llTimeBG);
			}
			SolvolorProgram.Item item = getItem(position);

			String s = DataUtil.font_taisaku(item.title,false);
			// Null text becomes empty before HTML parsing.
			holder.title.setText(Html.fromHtml(s==null?"":s));

			s = DataUtil.font_taisaku(item.pfm,false);
			holder.pfm.setText(Html.fromHtml(s==null?"":s));

			holder.sttime.setText(item.timestr_start);
			holder.edtime.setText(item.timestr_end);

			holder.llTimeBG.setBackgroundColor( item.bCurrentPlay ? Color.rgb(255, 255, 204) : Color.WHITE);
			holder.llTextBG.setBackgroundColor( item.bCurrentPlay ? Color.rgb(255, 255, 204) : Color.WHITE);
			if(has_bg) {
				bg.set(holder.llRoot, position, this.getCount());
			}
			return view;
		}
	}
	static class ViewHolder {
		TextView edtime,sttime,title,pfm;
		LinearLayout llRoot,llTextBG,llTimeBG;
	}
	boolean has_bg;
}
