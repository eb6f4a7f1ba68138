/*
 * Shows a station-by-station program timetable in a looping ViewPager, with one pull-to-refresh
 * program list per station for a single chosen date. The is_blue flag is true only for a
 * V6FragmentTimeTable; it picks the colours, the preference keys, and whether stations must carry
 * the timefree flag. onCreate and onViewStateRestored work out the date, area and station from
 * saved state, arguments, preferences or the play status, and load_pages then builds the station
 * list and the pager adapter. Date changes from the picker or from pull gestures go through
 * setDate, and area changes rebuild the pages; both mark the saved per-page scroll positions in
 * scroll_list as invalid. While the fragment is resumed, a handler runnable refreshes the limiter
 * icons on every live page.
 */
package jp.solvolor.player;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.TimeShiftTopPagerStrip;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LiveProgramTracker;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadRequest;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.player.pager.station.StationSelectPagerAdapter;
import jp.solvolor.player.view.TextViewMultilineEllipsize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V6FragmentTimeTableBase extends SolvolorFragmentBase
{
	/**
	 * Set in onViewCreated. It chooses between the "timetable_" and "timefree_" preference keys,
	 * and when false only stations with the timefree flag are listed.
	 */
	boolean is_blue;

	ViewPager pager;
	TimeShiftTopPagerStrip pager_strip;
	MyPagerAdapter pager_adapter;
	V6HeaderPlayer header_player;
	SolvolorStation.List station_list;
	SolvolorArea area;

	/**
	 * Redraws every live page when the tracker reports the current program; the has_view guard
	 * skips this once the view is gone.
	 */
	final LiveProgramTracker.Callback2 program_callback = new LiveProgramTracker.Callback2()
	{
		@Override public void showCurrentProgram(CurrentProgramInfo item, int update_mode)
		{
			if (has_view) pager_adapter.updateCurrentProgramAll();
		}
	};
	final SolvolorEventListener play_listener = new SolvolorEventListener()
	{
		// Only event ids 201, 202 and 203 trigger a redraw; every other id is ignored.
		@Override public void onEvent(int event_id)
		{
			if (has_view)
			switch (event_id)
			{
			case 201:
			case 202:
			case 203:
				pager_adapter.updateCurrentProgramAll();
				break;
			}
		}
	};

	@Override public void onResume()
	{
		super.onResume();
		header_player.onResume();
		// The area result runs first. If it rebuilds the pages, a date result that follows reloads
		// the pages of the new adapter.
		handleAreaPickerResult();
		handleDatePickerResult();
		
		env.getSolvolor().addEventListener(play_listener);
		env.act.program_now_tracker.addCallback(program_callback);

		pager_adapter.updateCurrentProgramAll();
		// Starts the limiter refresh 500 ms after resume; proc_update_limiter then reposts itself
		// every 2000 ms while the fragment stays resumed.
		env.handler.postDelayed(proc_update_limiter, 500);
	}

	@Override public void onPause()
	{
		super.onPause();
		header_player.onPause();

		env.getSolvolor().removeEventListener(play_listener);
		env.act.program_now_tracker.removeCallback(program_callback);

		// The area, showing station and date are stored only when a page is really showing and a
		// date is set; onViewStateRestored reads them back as fallbacks next time.
		if (area != null && station_list != null && station_list.size() > 0)
		if (pager != null && pager_adapter != null && pager_adapter.getCountReal() > 0)
		if (target_time > 0)
		{
			env.getSolvolor().pref().edit()
				.putString(is_blue ? "timetable_last_area_id" : "timefree_last_area_id", area.id)
				.putString(is_blue ? "timetable_last_station_id" : "timefree_last_station_id", getShowingPage().id)
				.putLong(is_blue ? "timetable_last_date" : "timefree_last_date", target_time)
				.commit();
		}
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Live pages must write their positions into scroll_list before encodeScrollList
		// serialises it.
		if (pager_adapter != null) pager_adapter.saveScrollPosAll();

		String sv = encodeScrollList();
		if (sv != null) outState.putString(STATE_SCROLL, sv);

		if (area != null) outState.putString(STATE_AREA_ID, area.id);

		SolvolorStation station = getShowingPage();
		// When no page is showing, the station id stashed by onDestroyView is saved instead.
		outState.putString(STATE_STATION_ID, station != null ? station.id : station_id_tmp);
		outState.putLong(STATE_TARGET_TIME, target_time);
		// Kept so that a picker result can still be matched to its request after the fragment is
		// recreated.
		outState.putLong(STATE_TIME_PICKER_OPEN, time_picker_open);
		log.d("onSaveInstanceState: target_time=%s,area=%s,station=%s", SolvolorTime.formatTime24(target_time),area==null?null:area.id,station!=null?station.id:station_id_tmp);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only plain fields are restored here; station lookup and page building wait for
		// onViewStateRestored.
		if (savedInstanceState != null)
		{
			String sv = savedInstanceState.getString(STATE_SCROLL);
			if (sv != null) decodeScrollList(sv);

			target_time = savedInstanceState.getLong(STATE_TARGET_TIME);
			station_id_tmp = savedInstanceState.getString( STATE_STATION_ID);
			area = SolvolorArea.findArea(savedInstanceState.getString( STATE_AREA_ID));
			time_picker_open = savedInstanceState.getLong(STATE_TIME_PICKER_OPEN);
			log.d("onCreate: restore target_time=%s,area=%s,station=%s", SolvolorTime.formatTime24(target_time),area==null?null:area.id,station_id_tmp);
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.v6_frag_timetable, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Must be set before the header player is built, because its arguments and callbacks
		// depend on it.
		is_blue = this instanceof V6FragmentTimeTable;

		header_player = new V6HeaderPlayer(env, view, is_blue, is_blue, is_blue ? 4 : 3, new V6HeaderPlayer.Callback()
		{
			@Override public String getLiveStationId()
			{
				SolvolorStation station = getShowingPage();
				return station == null ? null : station.id;
			}

			// In blue mode the header gets only a live station; the timefree station, area and
			// date are null or 0.
			@Override public String getTimefreeStationId()
			{
				if (is_blue) return null;
				SolvolorStation station = getShowingPage();
				return station == null ? null : station.id;
			}

			@Override public String getTimefreeAreaId()
			{
				return is_blue ? null : area.id;
			}

			@Override public long getTimefreeDate()
			{
				return is_blue ? 0 : target_time;
			}
		});

		pager = view.findViewById(R.id.ts_top_pager);
		pager_strip = view.findViewById(R.id.ts_top_pager_strip);
	}

	@Override public void onViewStateRestored(Bundle state)
	{
		super.onViewStateRestored(state);

		pager_strip.setBackgroundColor(0xffffffff);
		pager_strip.setDrawFullUnderline(true);
		// The indicator colour and marker image follow the mode: blue when is_blue, pink
		// otherwise.
		pager_strip.setTabIndicatorColor(is_blue ? 0xff00a7e9 : 0xffe73c64);
		pager_strip.setIndicatorImage(ContextCompat.getDrawable(env.act, is_blue ? R.drawable.timetable_pager_marker_blue : R.drawable.timetable_pager_marker_pink), false);
		pager_strip.setImageCallback(new TimeShiftTopPagerStrip.ImageCallback()
		{
			@Override public Bitmap getBitmap(String station_id)
			{
				return env.act.station_logo_1.get(station_id);
			}
		});

		SharedPreferences pref = env.getSolvolor().pref();
		SolvolorStation station;
		SolvolorManager solvolor = env.getSolvolor();

		// There are three sources. Saved state uses the restored fields, first initialisation
		// reads the arguments, and a reused fragment keeps its fields and uses station_id_tmp from
		// onDestroyView.
		if (state != null)
		{
			station = env.getSolvolor().findStationFromID(station_id_tmp);
			
			log.d("onViewStateRestored: target_time=%s,area=%s,station=%s from saved state", SolvolorTime.formatTime24(target_time),area==null?null:area.id,station!=null?station.id:null);
		}
		else if (is_first_initialize)
		{
			Bundle args = getArguments();
			// A default of -1 for a missing date lets the fallback chain below replace it.
			long target_time = args.getLong(ARG_TARGET_TIME, -1);
			String area_id = args.getString(ARG_AREA_ID);
			String station_id = args.getString(ARG_STATION_ID);

			log.d("args=%s,%s,%s", target_time, area_id,station_id);
			
			this.target_time = target_time;
			this.area = SolvolorArea.findArea(area_id);
			station = env.getSolvolor().findStationFromID(station_id);
			log.d("onViewStateRestored: target_time=%s,area=%s,station=%s from argument", SolvolorTime.formatTime24(target_time),area==null?null:area.id,station!=null?station.id:null);
			
		}
		else
		{
			station = env.getSolvolor().findStationFromID(station_id_tmp);
			log.d("onViewStateRestored: target_time=%s,area=%s,station=%s (reuse fragment)", SolvolorTime.formatTime24(target_time),area==null?null:area.id,station!=null?station.id:null);
		}
		
		// Each value falls back first to the mode's saved preference and then to the live play
		// status or local area; a station that is still null reaches load_pages as null.
		if (target_time <= 0)
		{
			target_time = pref.getLong(is_blue ? "timetable_last_date" : "timefree_last_date", -1);
		}
		
		if (target_time <= 0)
		{
			target_time = solvolor.getPlayStatus().getPseudoTime();
		}

		if (area == null)
		{
			area = SolvolorArea.findArea(pref.getString(is_blue ? "timetable_last_area_id" : "timefree_last_area_id", null));
		}
		
		if (area == null)
		{
			area = solvolor.getLocalArea();
		}

		if (station == null)
		{
			station = env.getSolvolor().findStationFromID(pref.getString(is_blue ? "timetable_last_station_id" : "timefree_last_station_id", null));
		}
		
		if (station == null)
		{
			station = solvolor.getPlayStatus().getStation();
		}

		load_pages(station != null ? station.id : null);
	}

	/**
	 * Clamps target_time into a window of 14 days, from seven days before today to just under
	 * seven days after it. For example, a date ten days ahead becomes date_end - 1, one
	 * millisecond before date_today plus seven DATE_DURATIONs.
	 */
	void load_pages(String station_id)
	{
		log.d("load_pages: target_time=%s,area=%s,station=%s (before adjust)", SolvolorTime.formatTime24(target_time), area == null ? null : area.id, station_id);

		long date_today = SolvolorTime.floorDate(env.getPlayStatus().getPseudoTime());
		long date_start = date_today - DATE_DURATION * 7;
		long date_end = date_today + DATE_DURATION * 7;
		if (target_time <= date_start) target_time = date_start;
		if (target_time >= date_end) target_time = date_end - 1;

		boolean user_has_areafree = env.getSolvolor().getLoginState().isAreaFree();
		
		// A user without the areafree login state always gets the local area, whatever area was
		// requested.
		if (area == null || !user_has_areafree)
		{
			area = env.getSolvolor().getLocalArea();
		}
		
		// A station is listed only if it is flagged areafree or also appears in the local area's
		// station list.
		SolvolorStation.List local_station_list = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id);
		int page_idx;

		// The loop looks for station_id. If it is missing and the user has areafree, it switches
		// to the area that findAreaForStation returns and rebuilds the list. It stops when there
		// is no id, the id is found, areafree is off, or no other area is returned.
		for (;;)
		{
			log.d("load_pages:area=%s", area.id);
			station_list = new SolvolorStation.List();
			for (SolvolorStation station: env.getSolvolor().getStationList(area.id))
			{
				if (!is_blue && !station.timefree) continue;
				
				if (station.areafree || local_station_list.findStation(station.id) != null)
				{
					station_list.add(station);
				}
			}
	
			// A random start page is used unless the requested station is found below; an empty
			// list gives 0.
			page_idx = station_list.isEmpty() ? 0 : env.getRandom().nextInt(station_list.size());
			
			if (station_id == null) break;
			
			int idx = station_list.findStationIndex(station_id);
			if (idx != -1)
			{
				page_idx = idx;
				break;
			}
			
			if (!user_has_areafree) break;
			
			String area_id = env.getSolvolor().findAreaForStation(station_id, !is_blue);
			if (area_id == null || area_id.equals(area.id)) break;
			
			area = SolvolorArea.findArea(area_id);
		}

		// Each call builds a new adapter, so the pages of the previous adapter are dropped
		// together with it.
		pager_adapter = new MyPagerAdapter(env);
		for (SolvolorStation station: station_list)
		{
			pager_adapter.addPage(station.id, R.layout.v6_page_timeshift_top, PageProgramList.class);
		}
		int page_count = station_list.size();
		pager.setAdapter(pager_adapter);
		// The pager runs in loop mode, so it starts near the middle of a very large virtual range,
		// aligned to a multiple of page_count, which lets the user swipe either way and keeps
		// position % page_count equal to page_idx. With 5 stations (5000 positions) and page_idx 2:
		// (5000 / 2 / 5) * 5 = 2500, plus 2 gives 2502, and 2502 % 5 = 2. The position is set
		// only when page_count is at least 1.
		if (page_count > 0) pager.setCurrentItem((pager_adapter.getCount() / 2 / page_count) * page_count + (page_idx % page_count));
	}

	/**
	 * station_id_tmp records the showing station while pager and station_list are still set, for
	 * the reuse path and for onSaveInstanceState.
	 */
	@Override public void onDestroyView()
	{
		header_player.onDestroyView(getView());
		SolvolorStation station = getShowingPage();
		if (station != null) station_id_tmp = station.id;
		super.onDestroyView();
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		if (pager != null)
		{
			removeViewFromParent(pager);
			pager.setAdapter(null);
			pager = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	static class MyPagerAdapter extends StationSelectPagerAdapter
	{
		/**
		 * Adds bulk operations over the page holders in the base adapter's mHolderList; holders
		 * that are not PageProgramList are skipped.
		 */
		public MyPagerAdapter(SolvolorFragmentEnv env)
		{
			super(env);
		}
		
		public void updateCurrentProgramAll()
		{
			for (int i = 0, ie = mHolderList.size(); i < ie; i++)
			{
				PageViewHolder vh = mHolderList.valueAt(i);
				if (vh instanceof PageProgramList) ((PageProgramList)vh).updateCurrentProgram();
			}
		}
		
		public void saveScrollPosAll()
		{
			for (int i = 0, ie = mHolderList.size(); i < ie; i++)
			{
				PageViewHolder vh = mHolderList.valueAt(i);
				if (vh instanceof PageProgramList) ((PageProgramList)vh).saveScrollPos();
			}
		}

		public void reloadAll()
		{
			for (int i = 0, ie = mHolderList.size(); i < ie; i++)
			{
				PageViewHolder vh = mHolderList.valueAt(i);
				if (vh instanceof PageProgramList) ((PageProgramList)vh).startLoading();
			}
		}

		public void updateLimiterAll()
		{
			for (int i = 0, ie = mHolderList.size(); i < ie; i++)
			{
				PageViewHolder vh = mHolderList.valueAt(i);
				if (vh instanceof PageProgramList) ((PageProgramList)vh).updateLimiter();
			}
		}
	}

	/**
	 * One station page: a program list for fragment.target_time, an error or loading text, and
	 * date and area buttons that open the fragment's pickers.
	 */
	public static class PageProgramList extends StationSelectPagerAdapter.PageViewHolder implements AdapterView.OnItemClickListener, View.OnClickListener
	{
		// ビュー
		final TextView tvError;
		final PullToRefreshListView refreshListView;
		final Button btnDate;
		final Button btnArea;
		final V6FragmentTimeTableBase fragment;

		// 状態
		int page_idx;
		SolvolorStation station;
		MyListViewAdapter adapter;
		LoadRequest last_request;

		/**
		 * The position is used directly as an index into station_list and as the key in
		 * scroll_list, since load_pages adds one page per station in list order.
		 */
		@Override protected void onPageCreate(int position, View root) throws Throwable
		{
			this.page_idx = position;
			this.station = fragment.station_list.get(page_idx);

			refreshListView.setAdapter(adapter = new MyListViewAdapter(env, page_idx));
			startLoading();
		}

		@Override protected void onPageDestroy(int position, View root) throws Throwable
		{
			// The scroll position is saved before the adapter is detached, while the list still
			// has rows to measure.
			saveScrollPos();
			refreshListView.setOnItemClickListener(null);
			refreshListView.setAdapter(null);
			env.fragment.removeViewFromParent(refreshListView);
		}

		public PageProgramList(SolvolorFragmentEnv env, View root)
		{
			super(env);
			tvError = root.findViewById(R.id.tvError);
			refreshListView = root.findViewById(R.id.listView);
			btnDate = root.findViewById(R.id.btnDate);
			btnArea = root.findViewById(R.id.btnArea);
			fragment = (V6FragmentTimeTableBase)env.fragment;

			refreshListView.setOnItemClickListener(this);

			ListView lv = refreshListView.getRefreshableView();
			lv.setFooterDividersEnabled(true);
			lv.setDivider(new ColorDrawable(0xffb8b8b8));
			lv.setDividerHeight(env.dp2px_int(0.5f));

			btnDate.setOnClickListener(this);
			btnArea.setOnClickListener(this);
			
			// Both buttons get the same drawable: blue in blue mode, pink otherwise.
			btnDate.setBackgroundResource( ((V6FragmentTimeTableBase)env.fragment).is_blue ? R.drawable.state_button_bg_round12_blue : R.drawable.state_button_bg_round12_pink);
			btnArea.setBackgroundResource( !((V6FragmentTimeTableBase)env.fragment).is_blue ? R.drawable.state_button_bg_round12_pink : R.drawable.state_button_bg_round12_blue);
			btnArea.setText( ((V6FragmentTimeTableBase)env.fragment).area.name);

			refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
			{
				@Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// Pulling down selects one millisecond before floorDate of the current target;
					// pulling up adds DATE_DURATION to that floored value. Either reload runs 100
					// ms later on the handler, after the gesture callback has returned.
					PageProgramList.this.env.handler.postDelayed(new Runnable()
					{
						@Override public void run()
						{
							refreshListView.onRefreshComplete(null);
							fragment.setDate(SolvolorTime.floorDate(fragment.target_time) - 1);
						}
					}, 100);
				}
				
				@Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					PageProgramList.this.env.handler.postDelayed(new Runnable()
					{
						@Override public void run()
						{
							refreshListView.onRefreshComplete(null);
							fragment.setDate(SolvolorTime.floorDate(fragment.target_time) + DATE_DURATION);
						}
					}, 100);
				}
			});
		}

		public void updateCurrentProgram()
		{
			if (adapter != null) adapter.notifyDataSetChanged();
		}

		/**
		 * Stores the first visible row and its pixel offset. This is skipped while the state is
		 * invalid, so a pending reset is not overwritten; any exception, such as an empty list
		 * with no child at index 0, is swallowed.
		 */
		public void saveScrollPos()
		{
			try
			{
				ListView lv = refreshListView.getRefreshableView();
				ScrollState s = fragment.obtainScrollState(page_idx);
				if (!s.invalid)
				{
					s.pos = lv.getFirstVisiblePosition();
					s.y = lv.getChildAt(0).getTop();
				}
			}
			catch (Throwable ex)
			{
			}
		}

		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Subtracts 1 for the header row that the refreshable list puts before the data.
			// getItem returns null outside the data range, so a click there does nothing.
			SolvolorProgram.Item item = (SolvolorProgram.Item)adapter.getItem(position - 1);
			if (item != null)
			{
				boolean is_blue = ((V6FragmentTimeTableBase)env.fragment).is_blue;
				long now = env.getSolvolor().getPlayStatus().getPseudoTime();
				
				// In blue mode, a program airing now opens the live detail; anything else opens
				// the time-shift detail at the program's start time.
				if (is_blue && item.time_start <= now && now < item.time_end)
				{
					env.act.openLiveDetail(13, station.id, ((V6FragmentTimeTableBase)env.fragment).area.id ,true);
				}
				else
				{
					env.act.openTimeShiftDetail(is_blue ? 12 : 3, station.id, ((V6FragmentTimeTableBase)env.fragment).area.id, item.time_start, false, null);
				}
			}
		}

		void startLoading()
		{
			// Cancelling the previous request keeps a late result for an older date from
			// overwriting this one.
			if (last_request != null)
			{
				last_request.cancel();
				last_request = null;
			}
			
			if (refreshListView.getVisibility() == View.VISIBLE && adapter.getCount() >= 1) saveScrollPos();

			long date_today = SolvolorTime.floorDate(env.getPlayStatus().getPseudoTime());
			long date_start = date_today - DATE_DURATION * 7;
			long date_end = date_today + DATE_DURATION * 7;
			
			long date_target = SolvolorTime.floorDate(fragment.target_time);
			
			// Pages exist from date_start through date_end minus one day, which is 14 dates. Bit 1
			// allows pulling to the previous day and bit 2 to the next day. Today gives 3 (BOTH);
			// today plus six days gives only bit 1 (PULL_FROM_START), because adding one day there
			// reaches date_end.
			boolean has_date_prev = date_start < date_target;         // !!古すぎ
			boolean has_date_next = date_target + DATE_DURATION < date_end;  // 未来過ぎ
			
			switch((has_date_prev ? 1 : 0) + (has_date_next ? 2 : 0))
			{
			case 0:
				refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			case 1:
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case 2:
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				break;
			case 3:
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			}
			
			// The start-side loading layout gets the previous-day prompt and drawable; the
			// end-side layout gets the next-day ones.
			String sv = "このまま引っ張ると前日の番組表を表示します";
			ILoadingLayout ll = refreshListView.getLoadingLayoutProxy(true, false);
			ll.setLastUpdatedLabel(sv);
	        ll.setPullLabel(sv);
			ll.setRefreshingLabel(sv);
			ll.setReleaseLabel(sv);
			ll.setLoadingDrawable(ContextCompat.getDrawable(env.act, R.drawable.timetable_pull_top));

			sv = "このまま引っ張ると翌日の番組表を表示します";
			ll = refreshListView.getLoadingLayoutProxy(false, true);
			ll.setLastUpdatedLabel(sv);
	        ll.setPullLabel(sv);
			ll.setRefreshingLabel(sv);
			ll.setReleaseLabel(sv);
			ll.setLoadingDrawable(ContextCompat.getDrawable(env.act, R.drawable.timetable_pull_bottom));
			
			// The error text doubles as the loading indicator, hiding the list until data arrives.
			showError("読み込み中");
			
			btnDate.setText(SolvolorTime.formatDateCaption(fragment.target_time, true));
			
			last_request = env.act.program_list_loader.addRequest(station.id, fragment.target_time, new LoadCallback()
			{
				@Override public void onError(int result_code_set)
				{
					// Both callbacks do nothing once the activity is finishing or the fragment's
					// view is gone.
					if (!env.isActivityFinishing() && fragment.has_view) showError("番組情報の読み込みに失敗");
				}

				@Override public void onDataLoaded(LoadResult result)
				{
					if (!env.isActivityFinishing() && fragment.has_view)
					{
						SolvolorProgram.Station list = ProgramListLoader.castResult(result);
						if (list == null)
						{
							showError("番組情報の読み込みに失敗");
						}
						else
						{
							adapter.setData(list);
							refreshListView.setVisibility(View.VISIBLE);
							tvError.setVisibility(View.GONE);

							ListView lv = refreshListView.getRefreshableView();
							ScrollState ss = fragment.obtainScrollState(page_idx);
							// An invalid state (after a date or area change) or a position never
							// saved (-1) jumps to the program at target_time; otherwise the saved
							// row and offset are restored. Clearing invalid lets saveScrollPos
							// record positions again.
							if (ss.invalid || ss.pos < 0)
							{
								ss.invalid = false;
								lv.setSelectionFromTop(fragment.findScrollPosition(adapter.program_list), 0);
							}
							else
							{
								lv.setSelectionFromTop(ss.pos, ss.y);
							}
						}
					}
				}
			});
		}

		public void updateLimiter()
		{
			try
			{
				// Exceptions are printed and swallowed, so updateLimiterAll still reaches the
				// remaining pages.
				adapter.updateLimiter();
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		void showError(String message)
		{
			refreshListView.setVisibility(View.GONE);
			tvError.setVisibility(View.VISIBLE);
			tvError.setText(message);
		}

		@Override public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.btnDate:
				fragment.openDatePicker();
				break;

			case R.id.btnArea:
				fragment.openAreaPicker();
				break;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	static class MyListViewAdapter extends BaseAdapter
	{
		/**
		 * Final list that setData refills in place, so the adapter keeps the same instance.
		 */
		final SolvolorProgram.List program_list = new SolvolorProgram.List();
		final SolvolorFragmentEnv env;
		final int page_idx;
		final LayoutInflater inflater;
		final V6FragmentTimeTableBase fragment;

		int program_width;
		int program_height;

		TimeFreeLimiterDB.List limiter_list;

		public MyListViewAdapter(SolvolorFragmentEnv env, int page_idx)
		{
			this.env = env;
			this.page_idx = page_idx;
			this.inflater = env.act.getLayoutInflater();
			this.fragment = (V6FragmentTimeTableBase)env.fragment;

			// The image is 40.25% of the screen width with a 1.6 aspect ratio. For a width of 1080
			// px, 434.7 + 0.5 gives 435, and 435 / 1.6 + 0.5 gives 272.
			this.program_width = (int)(env.metrics.widthPixels * 0.4025f + 0.5f);
			this.program_height = (int)(program_width / 1.6f + 0.5f);
		}

		public void setData(SolvolorProgram.Station list)
		{
			this.program_list.clear();
			this.program_list.addAll(list);
			// The limiter range is looked up for the loaded station and date; updateLimiter later
			// queries again with the ids stored in limiter_list.
			this.limiter_list = App1.ui_backend.timefree_limiter_db.getRange(list.station_id, list.program_date);
			
			notifyDataSetChanged();
		}

		public void updateLimiter()
		{
			// Does nothing until setData has loaded a non-empty list.
			if (program_list.size() > 0 && limiter_list != null)
			{
				limiter_list = App1.ui_backend.timefree_limiter_db.getRange(limiter_list.station_id, limiter_list.datespec);
				notifyDataSetChanged();
			}
		}

		@Override public int getCount()
		{
			return program_list.size();
		}

		@Override public Object getItem(int position)
		{
			return position >= 0 && position < program_list.size() ? program_list.get(position) : null;
		}

		@Override public long getItemId(int position)
		{
			return 0;
		}

		@Override public View getView(int position, View view, ViewGroup parent)
		{
			SolvolorProgram.Item item = (SolvolorProgram.Item)getItem(position);
			// A recycled row reuses the holder that the ListItemViewHolder constructor stored as
			// its tag.
			if (view != null)
			{
				Object tag = view.getTag();
				((ListItemViewHolder)tag).bindData(env, item, limiter_list, view);
			}
			else
			{
				view = inflater.inflate(R.layout.v6_lv_timeshift_top, parent, false);
				new ListItemViewHolder(this, view).bindData(env, item, limiter_list, view);
			}
			return view;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	static class ListItemViewHolder
	{
		MyListViewAdapter adapter;
		ImageView ivProgram;
		ImageView ivSpeaker;
		ImageView ivLimiter;
		TextViewMultilineEllipsize tvTitle;
		TextView tvPerformer;
		TextView tvTime;

		public ListItemViewHolder(MyListViewAdapter adapter, View v)
		{
			// Stored as the view's tag so that getView can rebind a recycled row without new
			// lookups.
			v.setTag(this);
			ivProgram = v.findViewById(R.id.ivProgram);
			ivSpeaker = v.findViewById(R.id.ivSpeaker);
			ivLimiter = v.findViewById(R.id.ivLimiter);
			tvTitle = v.findViewById(R.id.tvTitle);
			tvPerformer = v.findViewById(R.id.tvPerformer);
			tvTime = v.findViewById(R.id.tvTime);

			this.adapter = adapter;

			if (ivProgram != null)
			{
				ViewGroup.LayoutParams lp = ivProgram.getLayoutParams();
				lp.width = adapter.program_width;
				lp.height = adapter.program_height;
				ivProgram.setLayoutParams(lp);
			}

			// The minimum row height matches the image height, even when the image is hidden.
			v.setMinimumHeight(adapter.program_height);
		}

		public void bindData(SolvolorFragmentEnv env, SolvolorProgram.Item item, TimeFreeLimiterDB.List limiter_list, View viewRoot)
		{
			long now = env.getPlayStatus().getPseudoTime();
			boolean bCurrent = item.time_start <= now && now < item.time_end;

			// A program airing now gets the mode's current-state background; an ended program gets
			// the pink state background and a future one the blue, in either mode.
			viewRoot.setBackgroundResource(bCurrent ? (((V6FragmentTimeTableBase)env.fragment).is_blue ? R.drawable.timetable_bg_current_state_blue : R.drawable.timetable_bg_current_state_pink) : (now >= item.time_end ? R.drawable.timetable_bg_state_pink : R.drawable.timetable_bg_state_blue));
			
			tvTitle.setStyle(2, 14, bCurrent ? 0xffffffff : 0xff333333, 3, Typeface.DEFAULT_BOLD);
			tvPerformer.setTextColor(bCurrent ? 0xffffffff : 0xff333333);
			tvTime.setTextColor(bCurrent ? 0xffffffff : 0xff333333);

			PlayStatusReceiver ps = env.getPlayStatus();
			// The speaker shows only for the playing station. In live play the program must be
			// airing now; otherwise its start must equal the playing program's start.
			boolean playing_item = ps.isPlaying() && ps.getStation() != null && ps.getStation().id.equals(item.station_id)
				&& ( ps.isLive() ? now >= item.time_start && now < item.time_end : ps.getProgramStart() == item.time_start );
			if (!playing_item)
			{
				ivSpeaker.setVisibility(View.GONE);
			}
			else
			{
				ivSpeaker.setVisibility(View.VISIBLE);
				ivSpeaker.setImageResource(bCurrent ? R.drawable.timetable_speaker_white : (now >= item.time_end ? R.drawable.timetable_speaker_pink : R.drawable.timetable_speaker_blue));
			}
			
			// 残時間 limiter_remain
			// 保存できるまでの残り limiter_available

			TimeFreeLimiterDB.Entry limiter_entry = limiter_list.find(item.time_start, item.time_end);
			// With no limiter entry, both values are Long.MAX_VALUE and the icon is hidden. With
			// an entry, remaining_time is multiplied by 1000, and the availability is the limiter
			// result minus the current wall-clock time.
			long limiter_remain = limiter_entry == null ? Long.MAX_VALUE : limiter_entry.remaining_time * 1000L;
			long limiter_available = limiter_entry == null ? Long.MAX_VALUE : env.getSolvolor().getTimefreeLimiterAvailable(limiter_entry.listen_start, item.time_start) - System.currentTimeMillis();
			
			if (limiter_available == Long.MAX_VALUE)
			{
				ivLimiter.setVisibility(View.GONE);
			}
			else
			{
				// The icon switches to its ended form when either value has dropped to zero or
				// below.
				boolean limiter_is_end = limiter_remain <= 0 || limiter_available <= 0;
				ivLimiter.setVisibility(View.VISIBLE);
				ivLimiter.setImageResource(limiter_is_end ? R.drawable.timefree_limit_2 : R.drawable.timefree_limit_1);
				ivLimiter.setColorFilter(bCurrent ? 0xffffffff : now >= item.time_end ? 0xffe73c64 : 0xff00a7e9, PorterDuff.Mode.SRC_IN);
			}
			
			tvTitle.setText(item.title);
			tvPerformer.setText(item.pfm);
			// ftl and tol are read as four-digit HHMM strings, so "0530" and "0700" become
			// "05:30～07:00"; each needs at least four characters.
			tvTime.setText(item.ftl.substring(0, 2) + ":" + item.ftl.substring(2, 4) + "～" + item.tol.substring(0, 2) + ":" + item.tol.substring(2, 4));

			if (ivProgram != null && item != null)
			{
				if (TextUtils.isEmpty(item.img))
				{
					ivProgram.setVisibility(View.GONE);
				}
				else
				{
					ivProgram.setVisibility(View.VISIBLE);
					ActCustomSchema.image_downloader.bindImageView(ivProgram, item.img, null);
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	String station_id_tmp;
	long target_time = 0;

	/**
	 * Builds the Bundle that onViewStateRestored reads on first initialisation; a date of 0 or
	 * less makes it fall back to preferences.
	 */
	public static Bundle encodeArguments(String area_id, String station_id, long target_time)
	{
		Bundle args = new Bundle();
		ActCustomSchema.log.d("encodeArguments: %s,%s,%s", target_time, area_id,station_id);
		args.putString(ARG_AREA_ID, area_id);
		args.putString(ARG_STATION_ID, station_id);
		args.putLong(ARG_TARGET_TIME, target_time);
		return args;
	}
	
	// ページごとのスクロール位置

	final ArrayList<ScrollState> scroll_list = new ArrayList<ScrollState>();

	/**
	 * Encodes the per-page states in page order; returns null on failure, so nothing is stored.
	 */
	String encodeScrollList()
	{
		try
		{
			JSONArray array = new JSONArray();
			for (ScrollState src: scroll_list)
			{
				array.put(src.encodeJSON());
			}
			return array.toString();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces scroll_list only after the string parses as a JSON array; entries that are not
	 * objects are skipped.
	 */
	void decodeScrollList(String sv)
	{
		try
		{
			JSONArray array = new JSONArray(sv);
			scroll_list.clear();
			for (int i = 0, ie = array.length(); i < ie; i++)
			{
				JSONObject src = array.optJSONObject(i);
				if (src != null) scroll_list.add(ScrollState.decodeScrollState(src));
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * pos -1 means never saved; invalid means the next load jumps to findScrollPosition. Keys
	 * missing from the JSON keep these defaults.
	 */
	static class ScrollState
	{
		int pos = -1;
		int y;
		boolean invalid;

		JSONObject encodeJSON() throws JSONException
		{
			JSONObject json = new JSONObject();
			json.put("i", invalid);
			json.put("p", pos);
			json.put("y", y);
			return json;
		}

		static ScrollState decodeScrollState(JSONObject src)
		{
			ScrollState dst = new ScrollState();
			dst.invalid = src.optBoolean("i", dst.invalid);
			dst.pos = src.optInt("p", dst.pos);
			dst.y = src.optInt("y", dst.y);
			return dst;
		}
	}

	void invalidateScrollState()
	{
		for (ScrollState ss: scroll_list) ss.invalid = true;
	}

	/**
	 * Clamps the index to 0..300 and grows the list with fresh states as needed; for example, page
	 * 3 on an empty list adds four entries.
	 */
	ScrollState obtainScrollState(int page_idx)
	{
		if (page_idx < 0)
		{
			page_idx = 0;
		}
		else if (page_idx > 300)
		{
			page_idx = 300;
		}

		while (page_idx >= scroll_list.size())
		{
			scroll_list.add(new ScrollState());
		}
		return scroll_list.get(page_idx);
	}

	SolvolorStation getShowingPage()
	{
		// Maps the looping pager's virtual position back to a station by taking it modulo the list
		// size; returns null before pages exist.
		return pager == null || station_list == null || station_list.isEmpty() ? null : station_list.get(pager.getCurrentItem() % station_list.size());
	}

	static final String STATE_SCROLL = "scroll";
	static final String STATE_TARGET_TIME = "target_time";
	static final String STATE_AREA_ID = "area_id";
	static final String STATE_STATION_ID = "station_id";
	static final String STATE_TIME_PICKER_OPEN = "time_picker_open";

	static final String ARG_TARGET_TIME = "target_time";
	static final String ARG_AREA_ID = "area_id";
	static final String ARG_STATION_ID = "station_id";

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	static final long DATE_DURATION = 24 * 60 * 60L * 1000L;
	
	/**
	 * 最後にピッカを表示した時刻
	 */
	long time_picker_open;

	void openAreaPicker()
	{
		// The same timestamp is passed to the picker and later to getResult in onResume, to fetch
		// this picker's result.
		time_picker_open = System.currentTimeMillis();
		env.act.page_push(V6FragmentAreaPicker.create(is_blue, area.id, time_picker_open), 3);
	}

	void handleAreaPickerResult()
	{
		SolvolorArea result_area = V6FragmentAreaPicker.getResult(time_picker_open);
		if (result_area != null)
		{
			// Choosing the same area does nothing. A different area invalidates scroll states and
			// rebuilds the pages with no station, so the start page is random.
			if (!result_area.id.equals(area.id))
			{
				area = result_area;
				
				invalidateScrollState();
				load_pages(null);
			}
		}
	}

	void openDatePicker()
	{
		time_picker_open = System.currentTimeMillis();
		env.act.page_push(V6FragmentDatePicker.create("日付変更", is_blue, target_time, false, time_picker_open), 3);
	}

	void handleDatePickerResult()
	{
		long result_date = V6FragmentDatePicker.getResult(time_picker_open);
		// Only a result above zero is treated as a chosen date.
		if (result_date > 0) setDate(result_date);
	}

	private void setDate(long date)
	{
		// Invalidating before reloadAll makes every page skip saving its old offset and jump to
		// the program at the new date.
		target_time = date;
		
		invalidateScrollState();
		pager_adapter.reloadAll();
	}

	final Runnable proc_update_limiter = new Runnable()
	{
		@Override public void run()
		{
			// Removing any pending copy first keeps repeated onResume posts from stacking; the
			// loop ends by itself once the fragment is not resumed.
			env.handler.removeCallbacks(proc_update_limiter);
			
			if (isResumed())
			{
				pager_adapter.updateLimiterAll();
				env.handler.postDelayed(proc_update_limiter, 2000);
			}
		}
	};

	/**
	 * Returns i + 1 for the first program i ending after target_time, which is the list position
	 * of that row after the header. The result is the size when none qualifies and 0 for an empty
	 * list. For programs ending at 05:00, 06:00 and 07:00 with a target of 05:30, it returns 2.
	 */
	public int findScrollPosition(SolvolorProgram.List program_list)
	{
		long target = target_time;
		int size = program_list.size();
		if (size != 0)
		{
			for (int i = 0; i < size; i++)
			{
				SolvolorProgram.Item item = program_list.get(i);
				if (target < item.time_end)
				{
					size = i + 1;
					break;
				}
			}
		}
		return size;
	}
}
