/*
 * Builds the pager pages that list stations with their current programs.
 * PageProgramList.onPageCreate picks the stations for its page, wraps them in a
 * LiveTopListViewAdapter, sets it on the ListView and restores the scroll position. Every row is a
 * ListItemViewHolder that pulls program info from the hosting fragment on each bind. Program info,
 * region lists, scroll positions and the local/blue flags all come from env.fragment cast to
 * Callback. A tap opens the live detail or a premium guide dialog, depending on the page kind and
 * the login state.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.pager.station.StationSelectPagerAdapter;
import jp.solvolor.player.view.TextViewMultilineEllipsize;

public class V6PageAreaFree {
	@SuppressWarnings("unused")
	static final LogCategory log = new LogCategory("V6PageAreaFree");

	/**
	 * Row adapter over a private copy of the station list that is also the click listener for its
	 * ListView.
	 */
	static class LiveTopListViewAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		public LiveTopListViewAdapter(SolvolorFragmentEnv env,
				PageProgramList page, int page_idx,
				SolvolorStation.List station_list) {
			this.env = env;
			this.page_idx = page_idx;
			this.page = page;
			this.station_list.addAll(station_list);
			inflater = env.act.getLayoutInflater();
			// The cast fails if the fragment does not implement Callback; the later null checks
			// cover a null fragment.
			callback = (Callback) env.fragment;

			// Program images take 40.25% of the screen width at 16:10, e.g. 1080px gives
			// (int)(434.7+0.5)=435 wide and (int)(271.9+0.5)=272 high.
			program_width = (int) (env.metrics.widthPixels * 0.4025f + 0.5f); // 16:10で計算。
			program_height = (int) (program_width / 1.6f + 0.5f);

			station_height = env.dp2px_int(25f);
			// With 25dp as 75px the logo width is (int)(75*4.3+0.5)=323.
			station_width = (int) (station_height * 172f / 40f + 0.5f); // 172:40の比率。
		}

		final SolvolorFragmentEnv env;
		final int page_idx;
		final PageProgramList page;
		final SolvolorStation.List station_list = new SolvolorStation.List();
		final LayoutInflater inflater;
		final Callback callback;

		int program_width;
		int program_height;
		int station_width;
		int station_height;

		@Override
		public int getCount() {
			return station_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list, such as the footer row at position size(), return null
			// so callers can skip them.
			return (position >= 0 && position < station_list.size()) ? station_list
					.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Type 1 selects the no-image row layout when there is no program info, no program for the
		 * station, or an empty image URL; it must stay below getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			int ret = 0;
			SolvolorStation s = (SolvolorStation) getItem(position);
			if (s != null) {
				SolvolorProgram.Item item = null;
				CurrentProgramInfo program_info = callback
						.AreaFreePage_getProgramInfo();
				if (program_info != null) {
					item = program_info.get(s.id);
				}
				if (item == null || TextUtils.isEmpty(item.img)) {
					ret = 1;
				}
			}
			return ret;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ListItemViewHolder vh = null;
			// ListView recycles views per view type, so a reused view already has the layout for
			// this position and its holder in the tag.
			if (view == null) {
				LayoutInflater layoutInflater = env.getLayoutInflater();
				int type = this.getItemViewType(position);
				view = layoutInflater.inflate(
						type == 1 ? R.layout.v6_lv_live_top_noimage
								: R.layout.v6_lv_live_top, parent, false);
				vh = new ListItemViewHolder(this, view);
			} else {
				vh = (ListItemViewHolder) view.getTag();
			}
			SolvolorStation s = (SolvolorStation) getItem(position);
			if (s != null) {
				vh.bindData(s);
			}

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SolvolorStation s = (SolvolorStation) getItem(position);
			if (s == null || callback == null)
				return;

			// Local pages open with the first argument 1 and the local area id, and area-free
			// logins open with 2 and the id of this page's region.
			if (callback.AreaFreePage_isLocal()) {
				env.act.openLiveDetail(1, s.id,
						page.local_area.id, true);
				env.act.showCampaignDialog(s.id,
						"image_before_simul_play");
			} else {
				if (env.getSolvolor().getLoginState().isAreaFree()) {
					SolvolorRegion region = callback.AreaFreePage_getRegionList()
							.get(page_idx);
					env.act.openLiveDetail(2, s.id,
							region.id, true);
					env.act.showCampaignDialog(s.id,
							"image_before_simul_play");
				} else {
					// Without area-free login only stations in the user's own area list can be
					// played; the rest show the premium guide.
					if (page.local_station_list.findStation(s.id) != null) {
						// 自エリアに属する局
						env.act.openLiveDetail(1, s.id,
								page.local_area.id, true);
						env.act.showCampaignDialog(s.id,
								"image_before_simul_play");
					} else {
						env.show_dialog(DlgPremiumGuide.create(env.act));
					}
				}
			}
		}
	}

	static class ListItemViewHolder {
		public ListItemViewHolder(LiveTopListViewAdapter adapter, View v) {
			// Registering as the tag lets getView get the holder back when the view is reused.
			v.setTag(this);

			this.view = v;
			this.adapter = adapter;
			ivProgram = v.findViewById(R.id.ivProgram);
			ivStation = v.findViewById(R.id.ivStation);
			tvProgram = (TextViewMultilineEllipsize) v
					.findViewById(R.id.tvProgram);
			tvTime = v.findViewById(R.id.tvTime);
			ViewGroup.LayoutParams lp = ivStation.getLayoutParams();
			lp.width = adapter.station_width;
			lp.height = adapter.station_height;

			// ivProgram is optional, so only the station logo is sized unconditionally.
			if (ivProgram != null) {
				lp = ivProgram.getLayoutParams();
				lp.width = adapter.program_width;
				lp.height = adapter.program_height;
				ivProgram.setLayoutParams(lp);
			}
		}

		LiveTopListViewAdapter adapter;
		View view;

		ImageView ivProgram;
		ImageView ivStation;
		TextViewMultilineEllipsize tvProgram;
		TextView tvTime;

		SolvolorStation station;

		/**
		 * Program info is looked up on each bind, so notifyDataSetChanged is enough to show new
		 * current programs.
		 */
		public void bindData(SolvolorStation station) {
			this.station = station;
			if (adapter.callback == null)
				return;
			SolvolorProgram.Item item = null;
			CurrentProgramInfo program_info = adapter.callback
					.AreaFreePage_getProgramInfo();
			if (program_info != null) {
				item = program_info.get(station.id);
			}

			Bitmap b = adapter.env.act.station_logo_1.get(station.id);
			if (b == null) {
				ivStation.setImageDrawable(null);
			} else {
				ivStation.setImageBitmap(b);
			}

			String time = "";
			String title = "";
			// With no program both texts become empty, which clears stale text in a recycled row.
			if (item != null) {
				SolvolorTime.TimeRangeString trs = SolvolorTime.formatTimeRange(
						item.time_start, item.time_end,
						4);
				time = String.format("%s%s-%s", trs.date, trs.timeStart,
						trs.timeEnd);
				title = item.title;
			}
			tvProgram.setText(title);
			tvTime.setText(time);
			if (ivProgram != null && item != null
					&& !TextUtils.isEmpty(item.img)) {
				ActCustomSchema.image_downloader.bindImageView(ivProgram,
						item.img, adapter.env.act.getProgramFallbackDrawable(
								adapter.callback.AreaFreePage_is_blue()));
			}
		}
	}

	/**
	 * Implemented by the hosting fragment; scroll positions are stored and loaded per page index.
	 */
	public interface Callback {
		SolvolorRegion.List AreaFreePage_getRegionList();

		boolean AreaFreePage_isLocal();

		boolean AreaFreePage_is_blue();

		CurrentProgramInfo AreaFreePage_getProgramInfo();

		void AreaFreePage_saveScrollPos(int page_idx, int pos, int y);

		ScrollPos AreaFreePage_loadScrollPos(int page_idx);
	}

	/**
	 * pos is the first visible adapter position and y its pixel offset from the list's top
	 * padding.
	 */
	public static class ScrollPos {
		public int pos;
		public int y;
	}

	/**
	 * Holds one pager page; the local area and its station list are resolved once when the page is
	 * built.
	 */
	public static class PageProgramList extends StationSelectPagerAdapter.PageViewHolder {
		public PageProgramList(SolvolorFragmentEnv env, View root) {
			super(env);

			tvError = root.findViewById(R.id.tvError);
			listView = root.findViewById(R.id.listView);
			callback = (Callback) env.fragment;
			local_area = env.getSolvolor().getLocalArea();
			local_station_list = env.getSolvolor().getStationList(
					local_area.id);

			// リストが入っていないときにも境界線を表示。
			UIUtil.setBackground(listView, new ColorDrawable(
					V6Styler.color_other_border_blue));
		}

		LiveTopListViewAdapter adapter;

		final TextView tvError;
		final ListView listView;
		final Callback callback;

		SolvolorArea local_area;
		SolvolorStation.List local_station_list;
		int page_idx;

		/**
		 * The early return on a null callback leaves adapter unset.
		 */
		@Override
		protected void onPageCreate(int page_idx, View root) throws Throwable {
			this.page_idx = page_idx;
			if (callback == null)
				return;

			if (callback.AreaFreePage_isLocal()) {
				SolvolorStation.List sl = local_station_list;
				adapter = new LiveTopListViewAdapter(env, this, page_idx, sl);
			} else {
				SolvolorRegion region = callback.AreaFreePage_getRegionList()
						.get(page_idx);
				SolvolorStation.List sl = new SolvolorStation.List();
				// Region pages keep only stations flagged areafree or found among the local
				// stations.
				for (SolvolorStation s : region.station_list) {
					if (s.areafree
							|| env.getSolvolor().findLocalStation(s.id) != null) {
						sl.add(s);
					}
				}
				adapter = new LiveTopListViewAdapter(env, this, page_idx, sl);
			}

			tvError.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			listView.setOnItemClickListener(adapter);

			// The footer is added before setAdapter, which older ListView versions require.
			View footer = new View(env.act);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					env.dp2px_int(V6Styler.float_footer_height_dp));
			footer.setLayoutParams(lp);
			footer.setBackgroundColor(V6Styler.color_other_bg_blue);
			listView.addFooterView(footer);

			listView.setAdapter(adapter);
			// The loaded ScrollPos is used directly, so the callback must never return null.
			ScrollPos sp = callback.AreaFreePage_loadScrollPos(page_idx);
			listView.setSelectionFromTop(sp.pos, sp.y);
		}

		@Override
		protected void onPageDestroy(int page_idx, View root) throws Throwable {
			// The scroll position is saved first, while the list still holds its children.
			saveScrollPos();

			listView.setOnItemClickListener(null);

			env.fragment.removeViewFromParent(listView);
		}

		public void updateCurrentProgram() {
			adapter.notifyDataSetChanged();
		}

		/**
		 * If the first row sits 30px above the padding edge, y is -30, and setSelectionFromTop
		 * restores exactly that offset.
		 */
		public void saveScrollPos() {
			try {
				int pos = listView.getFirstVisiblePosition();
				int y = 0;
				View v = listView.getChildAt(0); // 最上段のView
				if (v != null) {
					y = v.getTop() - listView.getPaddingTop();
				}
				if (callback != null) {
					callback.AreaFreePage_saveScrollPos(page_idx, pos, y);
				}
			} catch (Throwable ex) {
			}
		}
	}
}
