/*
 * Shows one station's logo and programs as a vertical list and marks the program that is airing at
 * a held time. setPrograms stores the station and area, sets the time from the device clock and
 * scrolls to the first program on air. Later updateCurrentTime calls move that time and rebind
 * every row. Row height grows with program length, and the airing row is drawn disabled. The list
 * is enabled only when the pager's current index equals this page's index, and tapping a row hands
 * the program to the activity.
 */
package jp.solvolor.Player.views.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.loader.ProgramListLoader;
import jp.solvolor.Player.model.Program;

public class SchedulePage extends RelativeLayout {

	final static LogCategory log = new LogCategory("SchedulePage");

	ImageView ivStation;
	ListView listView;

	ProgramListLoader.Station station_data;
	String area_id;
	/**
	 * A single Calendar is reused for every update. It stays null until the first time is set, and
	 * no row is highlighted while it is null.
	 */
	Calendar now = null;

	/**
	 * The constructors without an index leave -1, which never equals a pager index, so such a page
	 * keeps its list disabled.
	 */
	private int page_idx = -1;

	public SchedulePage(Context context) {
		super(context);
		init(context);
	}

	public SchedulePage(Context context, int page_idx) {
		super(context);
		init(context);
		this.page_idx = page_idx;
	}

	public SchedulePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SchedulePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		inflate(context, R.layout.view_program_schedule_page, this);

		ivStation = findViewById(R.id.program_schedule_page_station);
		listView = findViewById(R.id.program_schedule_page_list);

		// Rows read station_data and now from this page, so they render nothing until setPrograms
		// runs.
		listView.setAdapter(new ScheduleListAdapter());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ActMain) getContext()).onProgramSelected(area_id, station_data.programs.get(position), !view.isEnabled());
			}
		});
	}

	public void setStationAndLogo(StationAndLogo sal) {
		StationAndLogo.fillImageView(ivStation, sal);
	}

	/**
	 * Throws on a null station or area, so callers must have both before binding.
	 */
	public void setPrograms(final ProgramListLoader.Station station_data, final String area_id) {
		if (station_data == null)
			throw new RuntimeException("missing station data");
		if (area_id == null)
			throw new RuntimeException("missing area_id");
		this.station_data = station_data;
		this.area_id = area_id;

		// Uses the device time without any playback delay; the fragment's next timer tick replaces
		// it.
		updateCurrentTime(System.currentTimeMillis());

		// scroll to current program
		int len = station_data.programs.size();
		// Selects the first program that is on air; if none is, the list position stays where it
		// was.
		for (int i = 0; i < len; i++) {
			Program program = station_data.programs.get(i);
			if (program.isOnAir(now)) {
				listView.setSelection(i);
				break;
			}
		}
	}

	public void updateCurrentTime(long millis) {
		if (now == null) {
			now = Calendar.getInstance();
		}
		// Rebinding all rows re-evaluates which one is on air at the new time.
		now.setTimeInMillis(millis);
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	public void onActivePageChanged(int current_page_idx) {
		setScrollEnabled(current_page_idx);
	}

	private int fromDpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	class ScheduleListAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				convertView = View.inflate(getContext(), R.layout.cell_programs, null);

				viewHolder = new ViewHolder();
				viewHolder.textGroup = convertView.findViewById(R.id.programs_cell_textgroup);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.programs_cell_title);
				viewHolder.onairView = (TextView) convertView.findViewById(R.id.programs_cell_onair);
				viewHolder.performerView = (TextView) convertView.findViewById(R.id.programs_cell_performer);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Program program = station_data.programs.get(position);

			viewHolder.titleView.setText(program.title);
			viewHolder.onairView.setText(program.getOnAirTime());
			viewHolder.performerView.setText(program.pfm);

			// on-air indicator
			boolean bHighlight = now != null && program.isOnAir(now);
			convertView.setEnabled(!bHighlight);

			// cell height
			int a1hr = fromDpToPx(100);
			int program_length_min = program.getSpanMinutes();
			if (program_length_min <= 60) {
				viewHolder.textGroup.setMinimumHeight(a1hr);
			} else if (program_length_min >= 300) {
				viewHolder.textGroup.setMinimumHeight(a1hr * 5);
			} else {
				// Multiplying before dividing keeps partial hours from being truncated away.
				viewHolder.textGroup.setMinimumHeight(a1hr * program_length_min / 60);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the first two characters of the program's ftl parsed as an integer, or null
			// for an out-of-range position or a parse failure.
			if (position < 0 || position >= getCount()) {
				return null;
			}
			try {
				Program program = station_data.programs.get(position);
				return Integer.valueOf(program.ftl.substring(0, 2));
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		public int getCount() {
			// Reports zero rows until setPrograms has stored a station.
			return station_data == null ? 0 : station_data.programs.size();
		}
	}

	static class ViewHolder {
		View textGroup;
		TextView titleView;
		TextView onairView;
		TextView performerView;
	}

	void setScrollEnabled(int current_page_idx) {
		if (listView == null) {
			log.d("setScrollEnabled: listview is null");
			return;
		}
		log.d("setScrollEnabled: page=%s,current=%s", page_idx, current_page_idx);
		// Only the page whose stored index matches the pager's current item accepts list scrolling
		// and taps.
		this.listView.setEnabled(current_page_idx == this.page_idx);
	}
}
