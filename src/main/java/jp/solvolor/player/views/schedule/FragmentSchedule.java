/*
 * Shows a horizontally paged program schedule, with one SchedulePage per station in the latest
 * program list. While resumed, it observes the activity's programs manager. Each onProgramsChanged
 * stores the area-filtered result, rebuilds every page through the adapter, starts a repeating
 * 15-second timer that pushes the current time into each live page, and moves the pager to the
 * station now playing. When a scroll settles, each page learns which index is current so it can
 * enable or disable its list. onPause removes the page listener, the observer and the timer.
 */
package jp.solvolor.Player.views.schedule;

import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.helper.ProgramsManager;
import jp.solvolor.Player.loader.ProgramListLoader;
import jp.solvolor.Player.views.common.AbsFragmentBase;

public class FragmentSchedule extends AbsFragmentBase implements ProgramsManager.ProgramsCallback {

	final static LogCategory log = new LogCategory("FragmentSchedule");

	private ViewPager pager = null;

	/**
	 * Area passed with the last non-null program list; each page gets it in setPrograms.
	 */
	String area_id;
	/**
	 * Stays null until the first non-null programs callback; while null the adapter reports zero
	 * pages and initPagePosition does nothing.
	 */
	ProgramListLoader.Result result = null;

	// update view every 15s to highlight the current program
	private Handler highlightUpdateHander = new Handler();
	/**
	 * 15 000 ms between highlight refreshes.
	 */
	private static final int INTERVAL_UPDATE_HIGHLIGHT = 1000 * 15;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_program_schedule,container,false);

		pager = layout.findViewById(R.id.program_schedule_pager);

		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// view pager settings
		{
			float scale = getResources().getDisplayMetrics().density;
			// A negative margin makes neighbouring pages overlap. The cast truncates toward zero,
			// so at density 2.0 the value is -60 + 0.5 = -59.5, which becomes -59 px.
			int pageMargin = (int) ((-30 * scale) + 0.5f);
			pager.setPageMargin(pageMargin);
			// Keeps up to three pages on each side alive as pager children, and those children are
			// what the timer and the settle handler loop over.
			pager.setOffscreenPageLimit(3);

			pager.setAdapter(pagerAdapter);
			pager.addOnPageChangeListener(page_listener);
			// Positions the pager only if a result is already held; otherwise it returns early and
			// onProgramsChanged calls it again once data arrives.
			initPagePosition();
		}

		// Stays visible until onProgramsChanged hides it.
		setProgressVisibility(true);

		((ActMain) getActivity()).programs_manager.addProgramsObserver(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		pager.removeOnPageChangeListener(page_listener);
		((ActMain) getActivity()).programs_manager.removeProgramsObserver(this);

		stopHighlightUpdater();
	}

	private void startHighlightUpdater() {
		proc_updateCurrentTime.run();
	}

	private void stopHighlightUpdater() {
		highlightUpdateHander.removeCallbacks(proc_updateCurrentTime);
	}

	/**
	 * Reads the playing station from the play status and compares its id with each station in
	 * result order; the first match becomes the current page. With no playing station or no result
	 * it leaves the pager alone, and any exception is printed and swallowed.
	 */
	private void initPagePosition() {
		try {
			SolvolorStation current_station;
			current_station = getEnv().solvolor.getPlayStatus().getStation();
			if (current_station == null || result == null) {
				return;
			}

			int len = result.station_list.size();
			for (int i = 0; i < len; i++) {
				String currentStationId = current_station.id;
				if (currentStationId.equals(result.station_list.get(i).id)) {
					pager.setCurrentItem(i);
					return;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	final ViewPager.OnPageChangeListener page_listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// Settling fires once the target page is known, so each live page can compare its own
			// index with the new current item.
			case ViewPager.SCROLL_STATE_SETTLING:
				int idx = pager.getCurrentItem();
				int len = pager.getChildCount();
				for (int i = 0; i < len; i++) {
					((SchedulePage) pager.getChildAt(i)).onActivePageChanged(idx);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	};

	final Runnable proc_updateCurrentTime = new Runnable() {

		@Override
		public void run() {
			// Clears any pending post first, so a direct call from startHighlightUpdater restarts
			// the chain instead of adding a second one.
			highlightUpdateHander.removeCallbacks(proc_updateCurrentTime);

			// Shifts the wall-clock time back by the play status delay before the pages test which
			// program is on air.
			long now = System.currentTimeMillis() - getEnv().solvolor.getPlayStatus().getDelay();
			int len = pager.getChildCount();
			for (int i = 0; i < len; i++) {
				View v = pager.getChildAt(i);
				if (v instanceof SchedulePage) {
					((SchedulePage) v).updateCurrentTime(now);
				}
			}
			highlightUpdateHander.postDelayed(proc_updateCurrentTime, INTERVAL_UPDATE_HIGHLIGHT);
		}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		public Object instantiateItem(ViewGroup container, int position) {
			SchedulePage page = new SchedulePage(container.getContext(), position);

			// Positions outside the current station list still get a page, but it stays without
			// logo or programs.
			if (result != null && 0 <= position && position < result.station_list.size()) {
				ProgramListLoader.Station station_data = result.station_list.get(position);
				page.setStationAndLogo(((ActMain) getActivity()).getStationAndLogo(1, station_data.id));
				page.setPrograms(station_data, area_id);
			}

			// Sets the page's enabled state from the current item at creation, because the settle
			// event for that index may already have passed.
			page.onActivePageChanged(((ViewPager) container).getCurrentItem());

			container.addView(page);

			return page;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == ((SchedulePage) object);
		}

		@Override
		public int getCount() {
			return result == null ? 0 : result.station_list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}

		/**
		 * force refresh
		 */
		@Override
		public int getItemPosition(Object object) {
			// Together with notifyDataSetChanged, this makes the pager drop and re-create every
			// page instead of reusing old ones.
			return POSITION_NONE;
		}
	};

	@Override
	public void onProgramsChanged(ProgramListLoader.Result result, String area_id) {
		setProgressVisibility(false);

		// A null list stops the timer but keeps the previous result and pages on screen.
		if (result == null) {
			stopHighlightUpdater();
		} else {
			this.result = result;
			// filter non-areafree programs
			this.result = this.result.filterNonAreaFree(getEnv(), area_id);
			this.area_id = area_id;

			pager.getAdapter().notifyDataSetChanged();
			startHighlightUpdater();
			initPagePosition();
		}
	}
}
