/*
 * Gives UI code one object through which it drives a shared SolvolorUIBackground. Playback start
 * and stop go to its play-status receiver, area and station lookups go to its area-auth result,
 * and beacons go to its beacon manager, while login, exit and area-auth flags live on the
 * background and are shared with every manager built on it. Event listeners registered here are
 * notified on the UI thread. Helpers turn reservation URLs into program items, expand URL tokens
 * and work out time-free playback limits. A check that may open the Play in-app review flow runs
 * when playback starts. Construct with a live background first and call dispose last.
 */
package jp.solvolor.LibClient;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.UIUtil;

public class SolvolorManager {

	/**
	 * Compile-time constant; nothing in this class reads it.
	 */
	static final boolean				debug					= false;
	static final LogCategory			log						= new LogCategory("SolvolorManager");

	/**
	 * Supply-type constants for live and time-shift streams; nothing in this class reads them.
	 */
	public static final int				SUPPLY_LIVE				= 0;
	public static final int				SUPPLY_TIMESHIFT		= 1;

	/**
	 * Checked exception thrown by decodeRegistUrl, with a message that can be shown to the user.
	 */
	public static class InvalidParameterException extends Exception {
		public InvalidParameterException(String msg) {
			super(msg);
		}
	}

	/**
	 * Result of strictAreaOrRegion. At most one of area and region is set; both are null when the
	 * station came only from the all-stations list.
	 */
	public static class AreaOrRegion {
		public SolvolorArea area;
		public SolvolorRegion region;
		public SolvolorStation.List station_list;
		public SolvolorStation station;

		/**
		 * Prefers the area id over the region id, and returns null when neither is set.
		 */
		public String getAreaOrRegionId() {
			if (area != null)
				return area.id;
			if (region != null)
				return region.id;
			return null;
		}
	}

	public static interface Callback {
		/**
		 * Lets the host app decide whether a time-shift program from ft to to was opened from a
		 * share; play_start only asks when ft is above zero.
		 */
		boolean isProgramFromShare(SolvolorStation station, long ft, long to);
	}

	/**
	 * Group 1 captures the token key. Every alternative has its own branch in renderURLMacro.
	 * "device" is tried before "device_name", so for the longer key the regex backtracks when ")"
	 * does not follow.
	 */
	public static final Pattern reParameter = Pattern.compile("_\\(radiko-(_|uid|delay|area|station|device|device_name|app)\\)");

	public Activity activity;
	private SolvolorUIBackground background;
	public Handler handler;
	private Callback callback;

	/**
	 * Guarded by its own monitor. fireEventListener copies it before dispatch, so listeners may
	 * add or remove themselves while handling an event.
	 */
	final LinkedList<SolvolorEventListener> listener_list = new LinkedList<SolvolorEventListener>();
	public SolvolorManager(Activity activity, SolvolorUIBackground background, Callback callback) {
		this.activity = activity;
		this.background = background;
		// The handler is taken from the background. fireEventListener uses it to move dispatch off
		// non-UI threads.
		this.handler = background.handler;
		this.callback = callback;
	}

	/**
	 * Drops the activity, handler and background. Any later call that reaches background or
	 * handler dereferences null, so this must be the last call on the manager.
	 */
	public void dispose() {
		activity = null;
		handler = null;
		background = null;
		synchronized (listener_list) {
			listener_list.clear();
		}
	}

	public SolvolorUIBackground getBackground() {
		return background;
	}

	/**
	 * Null and duplicate listeners are ignored, so each listener gets an event at most once.
	 */
	public void addEventListener(SolvolorEventListener l) {
		synchronized (listener_list) {
			if (l != null && !listener_list.contains(l))
				listener_list.add(l);
		}
	}

	public void removeEventListener(SolvolorEventListener l) {
		synchronized (listener_list) {
			if (l != null)
				listener_list.remove(l);
		}
	}

	/**
	 * Called off the UI thread, it posts itself to the handler and returns; the repost checks the
	 * thread again before dispatching. The snapshot taken under the lock is iterated without it,
	 * and each listener's exception is caught so the remaining listeners still receive the code.
	 */
	void fireEventListener(final int code) {
		if (!UIUtil.isUIThread()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					fireEventListener(code);
				}
			});
			return;
		}
		List<SolvolorEventListener> new_list = new ArrayList<SolvolorEventListener>();
		try {
			synchronized (listener_list) {
				new_list.addAll(listener_list);
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
		for (SolvolorEventListener l : new_list) {
			try {
				l.onEvent(code);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void onActivityResume() {
		background.onActivityResume(this);
	}

	public void onActivityPause() {
		background.onActivityPause(this);
	}

	/**
	 * Sends the stop immediately; the two-argument form passes a delay on to the receiver.
	 */
	public void play_stop(PlayStopReason reason) {
		background.playstatus_receiver.sendPlayStop(reason, 0);
	}

	public void play_stop(PlayStopReason reason, long delay) {
		background.playstatus_receiver.sendPlayStop(reason, delay);
	}

	public void setStopper(long delay) {
		background.playstatus_receiver.sendStopper(delay);
	}

	/**
	 * Restarts what the receiver is playing. The fields are read under the receiver's monitor so
	 * they come from one consistent state. A live stream passes 0 for the program times, which
	 * makes play_start skip the share check. Any exception is printed and swallowed.
	 */
	public void play_restart(int replay_options) {
		try {
			String area_or_region_id;
			SolvolorStation station;
			String program_title;
			long fallback_position;
			long program_ft;
			long program_to;
			PlayStatusReceiver ps = getPlayStatus();
			synchronized (ps) {
				area_or_region_id = ps.getAreaOrRegionId();
				station = ps.getStation();
				program_title = ps.getProgramTitle();
				if (ps.isLive()) {
					fallback_position = 0;
					program_ft = 0;
					program_to = 0;
				} else {
					fallback_position = ps.getFallbackStreamTime();
					program_ft = ps.getProgramStart();
					program_to = ps.getProgramEnd();
				}
			}
			// Goes through the seven-argument overload, so a restart also passes through the
			// review check on API 21 and later.
			play_start(
					area_or_region_id,
					station,
					program_title,
					program_ft,
					program_to,
					fallback_position,
					replay_options
			);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void play_start(
			String area_or_region_id,
			SolvolorStation station,
			String program_title,
			long program_ft,
			long program_to,
			long fallback_position,
			int replay_options
	) {
		// Defaults: no restart stop reason and an empty tag.
		play_start(
				area_or_region_id,
				station,
				program_title,
				program_ft,
				program_to,
				fallback_position,
				replay_options,
				null,
				""
		);
	}

	public void play_start(
			String area_or_region_id,
			SolvolorStation station,
			String program_title,
			long program_ft,
			long program_to,
			long fallback_position,
			int replay_options,
			PlayStopReason restart_flag_stop_reason,
			String tag
	) {
		// The review check runs before each start through this overload, and only on Lollipop and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkRequireReviewFlow();
		}
		play_start(
				area_or_region_id,
				station,
				program_title,
				program_ft,
				program_to,
				fallback_position,
				replay_options,
				restart_flag_stop_reason,
				tag,
				false
		);
	}

	public void play_start(
			String area_or_region_id,
			SolvolorStation station,
			String program_title,
			long program_ft,
			long program_to,
			long fallback_position,
			int replay_options,
			PlayStopReason restart_flag_stop_reason,
			String tag,
			boolean bFreeTrial
	) {

		// A null area id, station or local area only logs and returns; nothing is sent to the player.
		if (area_or_region_id == null) {
			log.d("play_start: missing area_or_region_id ");
			return;
		}

		if (station == null) {
			log.d("play_start: missing station ");
			return;
		}

		// Only a time-shift start (ft above zero) can count as shared, and only when a callback
		// was given.
		boolean share = program_ft > 0 && callback != null && callback.isProgramFromShare(station, program_ft, program_to);

		// true when the station is not in the user's local area
		SolvolorArea dst_area = getLocalArea();
		if (dst_area == null) {
			log.d("play_start: missing local area ");
			return;
		}
		// The station counts as out of area when the local area's station list lacks its id.
		boolean bOtherAreaStation = this.getStationList(dst_area.id).findStation(station.id) == null;

		// Builds the audience post data for this station before the start is sent.
		String auth = background.audience_one.encodePostData(this, station.id);

		// Reads the remaining and daily available time-free limits from the area-auth config
		// through the meta object; both values travel with the start request.
		int now_remaining_time_of_timefree = getMeta().getRemainingTime(getAreaAuthResult().getConfig().get1("remaining_time_of_timefree"));
		int max_daily_time_of_timefree = getMeta().getAvailableTime(getAreaAuthResult().getConfig().get1("available_time_of_timefree"));

		// The background session update is postponed before the start is sent to the player.
		background.login_state.delayBackgroundSessionUpdate();

		// Sub-station key joins the ids with an underscore: area "A" and station "S" look up
		// "A_S".
		String sub_station = this.getAreaAuthResult().findSubStation(area_or_region_id + "_" + station.id);

		background.playstatus_receiver.sendPlayStart(
				getLoginState().account_data,
				bOtherAreaStation,
				area_or_region_id,
				station,
				sub_station,
				program_title,
				program_ft,
				program_to,
				fallback_position,
				share,
				replay_options,
				restart_flag_stop_reason,
				auth,
				now_remaining_time_of_timefree,
				max_daily_time_of_timefree,
				tag,
				bFreeTrial
		);
	}

	public void setSharedInformation(
			String shareCode,
			long shareExpireDate,
			String shareFromUID,
			String shareFromName
	) {
		background.playstatus_receiver.addSharedInformation(shareCode, shareExpireDate, shareFromUID, shareFromName);
	}

	/**
	 * Stores the new off-timer value. If something is playing, it is then restarted with
	 * replay_options 0 so the stream runs with the new setting.
	 */
	public void setOffTimerDuration(int seconds) {
		background.playstatus_receiver.__setOffTimerDuration(seconds);
		if (background.playstatus_receiver.isPlaying())
			play_restart(0);
	}

	public void setOffTimerRepeat(boolean flag) {
		background.playstatus_receiver.__setOffTimerRepeat(flag);
	}

	/**
	 * Same pattern as setOffTimerDuration: store the value, then restart only while playing.
	 */
	public void setBufferDuration(int seconds) {
		background.playstatus_receiver.__setBufferDuration(seconds);
		if (background.playstatus_receiver.isPlaying())
			play_restart(0);
	}

	/**
	 * Created on first use by either read-mark method, which needs a non-null activity at that
	 * moment.
	 */
	ArticleReadMarker article_read_marker;

	/**
	 * Marks an article (information, feed item...) read, in ArticleReadMarker's store.
	 */
	public void setArticleReadMark(String key) {
		if (article_read_marker == null)
			article_read_marker = new ArticleReadMarker(activity.getApplicationContext(), handler, getMeta(), null);
		article_read_marker.setMark(key);
	}

	public boolean hasArticleReadMark(String key) {
		if (article_read_marker == null)
			article_read_marker = new ArticleReadMarker(activity.getApplicationContext(), handler, getMeta(), null);
		return article_read_marker.isMarked(key);
	}

	FeedIconManager feed_icon_manager;

	/**
	 * The local file of a feed type's icon, "" when it cannot be had, or null while it downloads.
	 */
	public String getFeedIconPath(int width, int height, String type) {
		// Lazily created with an empty completion callback, so a finished download triggers
		// nothing here.
		if (feed_icon_manager == null)
			feed_icon_manager = new FeedIconManager(activity.getApplicationContext(), handler, getMeta(), () -> {});
		return feed_icon_manager.getFeedIconPath(width, height, type);
	}

	public PlayStatusReceiver getPlayStatus() {
		return background.playstatus_receiver;
	}

	/**
	 * Cached on the background, so every manager sharing that background gets the same
	 * StartupParam instance.
	 */
	public StartupParam getStartupParam() {
		if (background.startup_param == null)
			background.startup_param = new StartupParam(background.app_context, handler, getMeta(), null, null);
		return background.startup_param;
	}

	public AreaAuthResult getAreaAuthResult() {
		return background.area_auth.result;
	}

	/**
	 * When forced, the station selection is reset before area auth starts.
	 */
	public void startAreaAuth(boolean bAnywayRequestIfNotGranted) {
		if (bAnywayRequestIfNotGranted)
			background.playstatus_receiver.resetStationSelect();
		background.area_auth.start(bAnywayRequestIfNotGranted);
	}

	// InfoDownloader

	public boolean requestInfoDownload(int type, String ... region_ids) {
		// Passes 0 as the second argument to requestUpdate, along with the given region ids.
		return background.info_downloader.requestUpdate(type, 0, region_ids);
	}

	/**
	 * returns status info
	 */
	public InfoDataStatus getInfoXML(int type) {
		return background.info_downloader.getInfo(type);
	}

	// AreaAuth

	public SolvolorArea.List getLocalAreaList() {
		return background.area_auth.result.getLocalAreaList();
	}

	/**
	 * Maps the area-auth local area through SolvolorArea.findArea by id, so an id unknown there
	 * also yields null, even when isInitialized is true.
	 */
	public SolvolorArea getLocalArea() {
		SolvolorArea o = background.area_auth.result.getLocalArea();
		if (o == null)
			return null;
		return SolvolorArea.findArea(o.id);
	}

	public SolvolorStation.List getAllStationList() {
		return background.area_auth.result.getAllStationList();
	}

	public SolvolorStation.List getStationList(String area_id) {
		return background.area_auth.result.getStationList(area_id);
	}

	@Deprecated
	public SolvolorStation.List getLocalStationList() {
		// Assumes a local area exists; getLocalArea returning null makes this throw.
		SolvolorArea a = getLocalArea();
		return background.area_auth.result.getStationList(a.id);
	}

	public HashMap<String, SolvolorStation.List> getStationListMap() {
		return background.area_auth.result.getStationListMap();
	}

	public String findSubStationId(String area_id_dash_station_id) {
		return background.area_auth.result.findSubStation(area_id_dash_station_id);
	}

	public void selectArea(String area_id) {
		background.area_auth.selectArea(area_id);
	}

	public void setBeaconURL(boolean disable, String beacon_url) {
		background.beacon_manager.sendBeaconURL(disable, beacon_url);
	}

	/**
	 * Remembers the last evid seen by sendBeaconView; it starts empty.
	 */
	private String latest_banner_evid = "";

	/**
	 * Returns true for a repeat of the previous evid; otherwise stores the new one and returns
	 * false. The sequence A, A, B, A sends views for A, B, A.
	 */
	private boolean matchesLatestEvid(String evid) {
		if (latest_banner_evid.equals(evid))
			return true;
		latest_banner_evid = evid;
		return false;
	}

	public void sendBeaconView(String rid, String evid) {
		if(matchesLatestEvid(evid)) {
			return;
		}
		background.beacon_manager.sendBeaconView(rid, evid);
	}

	/**
	 * Tokens in the click URL are expanded before sending; a null URL is passed on as null.
	 */
	public void sendBeaconClick(String evid, String kind, String url) {
		background.beacon_manager.sendBeaconClick(evid, kind, url == null ? null : renderURLMacro(url));
	}

	public void sendBeaconSite(String evid, String site) {
		background.beacon_manager.sendBeaconSite(evid, renderURLMacro(site));
	}

	public void sendBeaconURL(String url) {
		background.beacon_manager.sendBeaconURL(url);
	}

	public Bundle postMetaCommand(String command, Bundle param) {
		return getMeta().onReceiveMetaCommand(command, param);
	}

	public SolvolorRegion.List getRegionList() {
		return getAreaAuthResult().getRegionList();
	}

	// timefree limitation

	long remaining_time_cache = Long.MIN_VALUE;
	/**
	 * Both limits are fetched once and cached. A non-positive config value is stored as 0, which
	 * differs from Long.MIN_VALUE, so it is not fetched again.
	 */
	long available_time_cache = Long.MIN_VALUE;

	/**
	 * ftはミリ秒単位
	 */
	public Long getTimefreeLimiterRemain(long ft) {
		// Returns the time left before ft plus the remaining limit, measured from now. With ft =
		// 1,000,000, remain = 600,000 and now = 1,300,000 the result is 300,000. No limit (0)
		// gives Long.MAX_VALUE.
		if (remaining_time_cache == Long.MIN_VALUE) {
			int time = getMeta()
					.getRemainingTime(getAreaAuthResult()
							.getConfig()
							.get1("remaining_time_of_timefree"));
			remaining_time_cache = (time <= 0) ? 0 : time;
		}
		long remain = remaining_time_cache;
		if (remain <= 0)
			return Long.MAX_VALUE;
		return ft + remain - System.currentTimeMillis();
	}

	/**
	 * ftとtoはミリ秒単位
	 */
	public Long getTimefreeLimiterAvailable(long ft, long to) {
		// Returns the smaller of ft plus the available limit and the cap derived from to.
		// Long.MAX_VALUE means no limit is configured.
		if (available_time_cache == Long.MIN_VALUE) {
			int time = getMeta()
					.getAvailableTime(getAreaAuthResult()
							.getConfig()
							.get1("available_time_of_timefree"));
			available_time_cache = (time <= 0) ? 0 : time;
		}
		long avail = available_time_cache;
		if (avail <= 0)
			return Long.MAX_VALUE;

		ft += avail;

		// The cap is the value of SolvolorTime.floorDate(to) plus 691,199,000 ms, which is 8 ×
		// 86,400 − 1 seconds.
		to = SolvolorTime.floorDate(to) + 691199000L; // 8 days minus 1 second

		// Returns the cap when ft plus the limit reaches or passes it; otherwise returns ft plus
		// the limit.
		if (ft >= to)
			return to;

		return ft;
	}

	/**
	 * Finds where a station id can be played, trying in order: the id as a region, the id as an
	 * area, the local area, then a full scan of regions (online 0) or areas (online 1). Any other
	 * online value skips the scan. Returns null when no list holds the station.
	 */
	public AreaOrRegion strictAreaOrRegion(String area_or_region_id, String station_id, int online) {
		// check if area_or_region matches with station_id
		AreaOrRegion aor_matches_station = new AreaOrRegion();
		SolvolorRegion region = getAreaAuthResult().getRegionList().findRegion(area_or_region_id);
		// Runs at most once; the loop exists so each match can return and the final break falls
		// through to the all-stations fallback.
		for (; ; ) {
			SolvolorStation station;
			if (region != null) {
				station = region.station_list.findStation(station_id);
				if (station != null) {
					aor_matches_station.area = null;
					aor_matches_station.region = region;
					aor_matches_station.station_list = region.station_list;
					aor_matches_station.station = station;
					return aor_matches_station;
				}
			}
			SolvolorArea area = SolvolorArea.findArea(area_or_region_id);
			if (area != null) {
				SolvolorStation.List station_list = getStationList(area.id);
				station = station_list.findStation(station_id);
				if (station != null) {
					aor_matches_station.area = area;
					aor_matches_station.region = null;
					aor_matches_station.station_list = station_list;
					aor_matches_station.station = station;
					return aor_matches_station;
				}
			}
			area = getLocalArea();
			if (area != null) {
				SolvolorStation.List station_list = getStationList(area.id);
				station = station_list.findStation(station_id);
				if (station != null) {
					aor_matches_station.area = area;
					aor_matches_station.region = null;
					aor_matches_station.station_list = station_list;
					aor_matches_station.station = station;
					return aor_matches_station;
				}
			}
			if (online == 0) {
				for (SolvolorRegion r : getAreaAuthResult().getRegionList()) {
					station = r.station_list.findStation(station_id);
					if (station != null) {
						aor_matches_station.area = null;
						aor_matches_station.region = r;
						aor_matches_station.station_list = r.station_list;
						aor_matches_station.station = station;
						return aor_matches_station;
					}
				}
			} else if (online == 1) {
				for (SolvolorArea a : SolvolorArea.area_list) {
					SolvolorStation.List station_list = getStationList(a.id);
					station = station_list.findStation(station_id);
					if (station != null) {
						aor_matches_station.area = a;
						aor_matches_station.region = null;
						aor_matches_station.station_list = station_list;
						aor_matches_station.station = station;
						return aor_matches_station;
					}
				}
			}
			break;
		}
		// 最終手段として、全放送局の一覧を使う
		SolvolorStation st = findStationFromID(station_id);
		if (st != null) {
			aor_matches_station.area = null;
			aor_matches_station.region = null;
			aor_matches_station.station_list = new SolvolorStation.List();
			aor_matches_station.station_list.add(st);
			aor_matches_station.station = st;
			return aor_matches_station;
		}
		// not found
		return null;
	}

	public SolvolorStation findStationFromID(String station_id) {
		return getAllStationList().findStation(station_id);
	}

	public SolvolorStation findLocalStation(String station_id) {
		SolvolorArea area = getLocalArea();
		SolvolorStation.List local_station_list = getStationList(area.id);
		return local_station_list.findStation(station_id);
	}

	/**
	 * The station must be in the given area's list and must either be area-free or also appear in
	 * the local area's list. Lookup errors inside the try give null, but the local-area check runs
	 * before the try.
	 */
	public SolvolorStation findStationInArea(String area_id, String station_id) {
		boolean local = findLocalStation(station_id) != null;
		try {
			SolvolorStation.List station_list = getStationList(area_id);
			SolvolorStation st = station_list.findStation(station_id);
			if (st == null) {
				log.d("findStationInArea: missing station %s in area %s", station_id, area_id);
				return null;
			}
			if(!st.areafree && !local){
				log.d("findStationInArea: %s:%s is not areafree and not in user area", area_id, station_id);
				return null;
			}
			return st;
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Returns the first area whose list holds the station, skipping non-time-free entries when
	 * asked, and needs the station to be area-free or present in the local area. HashMap iteration
	 * order is unspecified, so when several areas qualify, which one is returned is not fixed.
	 */
	public String findAreaForStation(String station_id, boolean only_timefree) {
		SolvolorArea local_area = getLocalArea();
		boolean local = local_area != null && getStationList(local_area.id).findStation(station_id) != null;
		HashMap<String, SolvolorStation.List> map = getStationListMap();
		SolvolorStation st;
		for (Map.Entry<String, SolvolorStation.List> e : map.entrySet()) {
			String area_id = e.getKey();
			st = e.getValue().findStation(station_id);
			if (st == null)
				continue;
			if (only_timefree && !st.timefree) {
				log.d("findAreaForStation: %s:%s is not time-free", area_id, station_id);
				continue;
			}
			if (st.areafree || local) {
				return area_id;
			}
			log.d("findAreaForStation: %s:%s is not area-free and not in user area", area_id, station_id);
		}
		return null;
	}

	// meta

	public SolvolorMeta getMeta() {
		return background.app_meta;
	}

	/**
	 * Errors while reading the result give null; renderURLMacro then substitutes its own
	 * placeholder.
	 */
	public String getAppType() {
		try {
			return background.area_auth.result.getAppType();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public ArrayList<String> getAppHeader() {
		try {
			return background.area_auth.result.getAppHeader();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public ConfigurationFileSP pref() {
		return background.pref;
	}

	// State

	public void setExitMode() {
		background.bExitMode.set(true);
	}

	public boolean isExitMode() {
		return background.bExitMode.get();
	}

	public void setAreaAuthRequired(boolean value) {
		background.bAreaAuthRequired.set(value);
	}

	public boolean isAreaAuthRequired() {
		return background.bAreaAuthRequired.get();
	}

	public LoginState getLoginState() {
		return background.login_state;
	}

	/**
	 * Reads the raw area-auth local area without the findArea mapping that getLocalArea applies.
	 */
	public boolean isInitialized() {
		SolvolorArea a = background.area_auth.result.getLocalArea();
		if (a == null)
			return false;
		return true;
	}

	public boolean isNormalState() {
		if (!isInitialized())
			return false;
		if (isExitMode())
			return false;
		return true;
	}

	// other methods

	public void updateAreaAuthNow() {
		background.area_auth.updateAreaAuthNow();
	}

	public void forceError(AreaAuthError reason) {
		background.area_auth.forceError(reason);
	}

	public boolean hasAreaAuthError() {
		return background.area_auth.result.getErrorReason() != AreaAuthError.NoError;
	}

	public boolean isBackgroundPlayDisabled() {
		return background.disable_background_play;
	}

	/**
	 * Order matters: playback stops silently first, then the login data changes, then area auth is
	 * flagged with LoginStateChanged, which isStackClearRequired treats as a reason to clear the
	 * screen stack.
	 */
	public void setLoginAccount(LoginAPIResponse r) {
		log.d("setLoginAccount");
		play_stop(PlayStopReason.LoginStateChangedSilent);
		background.login_state.setLoginData(r);
		forceError(AreaAuthError.LoginStateChanged);
	}

	public void setLoginAnonymous() {
		log.d("setLoginAnonymous");
		play_stop(PlayStopReason.LoginStateChangedSilent);
		background.login_state.setAnonymousLogin();
		forceError(AreaAuthError.LoginStateChanged);
	}

	/**
	 * Consumes the role-change flag once: clears it, shows a toast, stops playback and flags area
	 * auth with LoginStateChanged. A second call does nothing until the flag is set again.
	 */
	public void dispatchBackgroundLoginError(HelperEnvUI helper) {
		LoginState login_state = background.login_state;
		if (login_state.background_roll_change) {
			login_state.background_roll_change = false;
			helper.show_toast(true, "ログインユーザの権限が変わりました");
			play_stop(PlayStopReason.LoginStateChangedSilent);
			forceError(AreaAuthError.LoginStateChanged);
		}
	}

	/**
	 * Read-and-clear: reports true once per raised unpaid flag.
	 */
	public boolean pollBackgroundUnpaid() {
		LoginState state = getLoginState();
		if (state.background_unpaid) {
			state.background_unpaid = false;
			return true;
		}
		return false;
	}

	/**
	 * Only result codes 1, 103, 501 and 502 are considered. For these, the answer is true when
	 * area auth holds one of the five listed errors or the role-change flag is still set.
	 */
	public boolean isStackClearRequired(String tag, int resultCode) {
		if(resultCode == 1 || resultCode == 103 || resultCode == 501 || resultCode == 502) {
			AreaAuthError reason = getAreaAuthResult().getErrorReason();
			// NoError and any enum value not listed fall through to the role-change check.
			switch(reason) {
				case NoError:
					break;
				case AreaChanged:
					/* Fall through */
				case OutArea:
					/* Fall through */
				case MemoryError:
					/* Fall through */
				case LoginStateChanged:
					/* Fall through */
				case MissingPermission:
					log.d("%s detects %s.", tag, getMeta().getText(reason.getStringId(activity)));
					return true;
			}
			if(getLoginState().background_roll_change) {
				log.d("%s detects background_roll_change. finish screen.", tag);
				return true;
			}
		}
		return false;
	}

	// ---- helper

	static final Pattern reDate = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");
	/**
	 * Both patterns accept any non-digit separators, so "2024/1/5" and "2024-01-05" parse alike,
	 * as do "25:30" and "25.30".
	 */
	static final Pattern reTime = Pattern.compile("(\\d+)\\D+(\\d+)");

	/**
	 * Returns the default only when the parameter is absent; an empty value is returned as "".
	 */
	static String optQueryParam(Uri uri, String key, String _default) {
		String string = uri.getQueryParameter(key);
		if (string != null)
			return string;
		return _default;
	}

	/**
	 * 予約登録URLのパラメータを解析する
	 *
	 * @param notes receives optional parameters (wday,repeat,prior,sound,vib)
	 */
	public SolvolorProgram.Item decodeRegistUrl(Uri uri, Bundle notes) throws InvalidParameterException {
		// Builds a one-minute program item from the URL path and query. The station id is the
		// first path segment ("_" when the path is empty) and must exist in the all-stations list.
		// A bad time or date becomes InvalidParameterException, while malformed optional values in
		// notes are skipped one by one.
		SolvolorProgram.Item item = new SolvolorProgram.Item();
		List<String> segments = uri.getPathSegments();
		item.station_id = (segments.size() == 0) ? "_" : segments.get(0);

		{
			SolvolorStation station_info = findStationFromID(item.station_id);
			if (station_info == null)
				throw new InvalidParameterException("予約URLのエラー:放送局IDが無効です");
		}

		int hour = 0, minute = 0;
		try {
			Matcher m = reTime.matcher(optQueryParam(uri, "time", ""));
			if (!m.find())
				throw new RuntimeException("invalid time parameter");
			hour = Integer.parseInt(m.group(1), 10);
			minute = Integer.parseInt(m.group(2), 10);
			// Hours 5 to 28 are accepted; 24 to 28 mean the early hours of the following calendar
			// day.
			if (hour < 5 || hour > 28)
				throw new RuntimeException("invalid hour range");
			if (minute < 0 || minute > 59)
				throw new RuntimeException("invalid minute range");
			item.ftl = String.format("%02d%02d", hour, minute);
			// The end time is one minute later. "25:30" gives ftl "2530" and tol "2531"; "25:59"
			// gives tol "2600" because the minute carries into the hour.
			item.tol = String.format("%02d%02d", hour + (minute + 1) / 60, (minute + 1) % 60);
		} catch (Throwable e) {
			throw new InvalidParameterException("予約URLのエラー:時刻指定が無効です");
		}

		try {
			Matcher m;
			Calendar c;

			m = reDate.matcher(optQueryParam(uri, "day", ""));
			if (m.find()) {
				c = Calendar.getInstance(SolvolorTime.tz_tokyo);
				c.setLenient(true);
				// The date is set at noon with lenient fields and a zero-based month, so
				// "2024/13/1" rolls over to January of the next year. Without a day parameter,
				// today in the Tokyo zone is used.
				c.set(Integer.parseInt(m.group(1), 10), Integer.parseInt(m.group(2), 10) - 1, Integer.parseInt(m.group(3), 10), 12, 0, 0);
			} else {
				c = Calendar.getInstance(SolvolorTime.tz_tokyo);
			}
			// Hour 25 moves to the next day at 01, so ft lies on the day after the given date.
			if (hour >= 24) {
				c.add(Calendar.DATE, 1);
				c.set(Calendar.HOUR_OF_DAY, hour - 24);
			} else {
				c.set(Calendar.HOUR_OF_DAY, hour);
			}
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Minute, second and millisecond are all pinned first, so ft and to are exactly one
			// minute apart.
			item.ft = SolvolorTime.formatEPGTimeSpec(c.getTimeInMillis());
			c.add(Calendar.MINUTE, 1);
			item.to = SolvolorTime.formatEPGTimeSpec(c.getTimeInMillis());
		} catch (Throwable e) {
			throw new InvalidParameterException("予約URLのエラー:日付指定が無効です");
		}

		// A missing title becomes "?".
		item.title = optQueryParam(uri, "title", "?");

		if (notes != null) {

			try { // note: digits '0'..'6' set bits of the day-of-week mask
				int wday = 0;
				String dow = optQueryParam(uri, "dow", null);
				if (!TextUtils.isEmpty(dow)) {
					int l = dow.length();
					// "dow=135" sets bits 1, 3 and 5, giving wday 42. Characters outside '0'..'6'
					// are ignored, and an all-invalid string stores nothing.
					for (int i = 0; i < l; i++) {
						char c = dow.charAt(i);
						if (c >= '0' && c <= '6')
							wday |= 1 << (c - '0');
					}
					if (wday > 0)
						notes.putInt("wday", wday);
				}
			} catch (Throwable e) {
			}

			try { // note: 0|1
				String repeat = optQueryParam(uri, "repeat", null);
				if (!TextUtils.isEmpty(repeat)) {
					// Only the exact string "1" maps to 1; any other non-empty value stores 0.
					// sound and vib below follow the same rule.
					notes.putInt("repeat", repeat.equals("1") ? 1 : 0);
				}
			} catch (Throwable e) {
			}

			try {
				String timing = optQueryParam(uri, "timing", null);
				if (!TextUtils.isEmpty(timing)) {
					// Stored as "prior"; a non-numeric timing throws, the catch discards it, and
					// no key is written.
					notes.putInt("prior", Integer.parseInt(timing, 10));
				}
			} catch (Throwable e) {
			}

			try { // note: 0|1
				String sound = optQueryParam(uri, "sound", null);
				if (!TextUtils.isEmpty(sound)) {
					// Stores one of two fixed labels rather than a number.
					notes.putString("sound", sound.equals("1") ? "チャイム" : "なし");
				}
			} catch (Throwable e) {
			}

			try { // note: 1|0
				String vib = optQueryParam(uri, "vib", null);
				if (!TextUtils.isEmpty(vib)) {
					notes.putInt("vib", vib.equals("1") ? 1 : 0);
				}
			} catch (Throwable e) {
			}
		}

		return item;
	}

	// URL parameter expansion ---------------------------------------------------------------------------

	public String renderURLMacro(String text) {
		// Tokens have the form "_(solvolor-KEY)"; text without any token is returned unchanged.
		Matcher m = reParameter.matcher(text);
		// Each matched token is replaced in place, with the text between tokens copied through
		// unchanged.
		if (!m.find())
			return text;
		int prev = 0;
		SolvolorMeta meta = getMeta();
		StringBuilder sb = new StringBuilder();
		do {
			String key = m.group(1);
			sb.append(text.substring(prev, m.start()));
			// The "_" key renders as a single underscore.
			if (key.equals("_")) {
				sb.append("_");
			} else if (key.equals("app")) {
				sb.append(meta.getAppID());
			} else if (key.equals("device_name")) {
				sb.append(meta.getDeviceName());
			} else if (key.equals("uid")) {
				sb.append(meta.getInstallID());
			} else if (key.equals("device")) {
				// A null app type renders as "nazo".
				String t = getAppType();
				if (t == null) t = "nazo";
				sb.append(t);
			} else if (key.equals("area")) {
				SolvolorArea a = getLocalArea();
				// "OUT" stands in when there is no local area or nothing is playing.
				sb.append((a != null) ? a.id : "OUT");
			} else if (key.equals("station")) {
				SolvolorStation s = getPlayStatus().getStation();
				sb.append((s != null) ? s.id : "OUT");
			} else if (key.equals("delay")) {
				// Divides the receiver's delay by 1000, rounding half up: 1499 gives 1, 1500 gives
				// 2.
				sb.append((getPlayStatus().getDelay() + 500) / 1000);
			} else {
				sb.append(key); // MISMATCH
			}
			prev = m.end();
		} while (m.find());
		sb.append(text.substring(prev));
		return sb.toString();
	}

	// レビュー依頼ダイアログ表示有無チェック

	private static final String KEY_REVIEW_FIRST_BOOT_DATE = "KEY_REVIEW_FIRST_BOOT_DATE"; // 初回起動日(yyyyMMdd)
	private static final String KEY_REVIEW_LAST_UPDATE_DATE = "KEY_REVIEW_LAST_UPDATE_DATE"; // 最終更新日(yyyyMMdd)
	private static final String KEY_REVIEW_CURRENT_COUNT = "KEY_REVIEW_CURRENT_COUNT"; // 起動回数カウント
	private static final String KEY_REVIEW_DISPLAYED_FLAG = "KEY_REVIEW_DISPLAYED_FLAG"; // 確認済フラグ

	private static final String KEY_REVIEW_EXPIRED_FLAG = "KEY_REVIEW_EXPIRED_FLAG";     // 期限切れフラグ（期限は30日）
	/**
	 * In-memory copy of the last counted date, so repeat calls on the same day in this manager do
	 * not count again.
	 */
	private String reviewCountLastUpdateDate = "";

	/**
	 * Counts at most one launch per day for 30 days from the first recorded boot date. The fourth
	 * counted day opens the review flow instead of storing the count. Once the displayed or
	 * expired flag is set, the method returns immediately.
	 */
	public void checkRequireReviewFlow() {
		// すでに確認済、または確認促進期限が切れた場合は処理終了
		if (pref().getBoolean(SolvolorManager.KEY_REVIEW_DISPLAYED_FLAG, false) || pref().getBoolean(SolvolorManager.KEY_REVIEW_EXPIRED_FLAG, false)) {
			return;
		}

		final Calendar cal = Calendar.getInstance(java.util.Locale.JAPAN); // 本日の日時を取得。
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
		// Strict parsing makes a malformed stored boot date throw ParseException, which ends the
		// check with no count.
		sdf.setLenient(false);
		final String currentDateAsString = sdf.format(cal.getTime());

		// 初回起動日の取得、設定
		String bootDateAsString = pref().getString(KEY_REVIEW_FIRST_BOOT_DATE, "");
		// The first call stores today as the boot date, so the 30-day window starts from it.
		if(bootDateAsString.isEmpty()) {
			pref().edit().putString(KEY_REVIEW_FIRST_BOOT_DATE, currentDateAsString).commit();
			bootDateAsString = currentDateAsString;
		}
		try {
			final Date firstBootDate = sdf.parse(bootDateAsString);
			final Date currentDate  = sdf.parse(currentDateAsString);
			// Whole days between two midnight-based dates: a boot date of 0101 and today of 0131
			// give 30, which expires the prompt.
			final long diff = (currentDate.getTime() - firstBootDate.getTime()) / (1000 * 60 * 60 * 24);

			// 確認期限を30日とする
			if (diff >= 30) {
				pref().edit().putBoolean(KEY_REVIEW_EXPIRED_FLAG, true).commit();
				return ;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		// 連続更新をカウントさせないために、前回のカウント処理が現在日時と同日でない場合 かつ 最終更新日とも同日でない場合のみカウントする
		if(!currentDateAsString.matches(this.reviewCountLastUpdateDate) && !currentDateAsString.matches(pref().getString(KEY_REVIEW_LAST_UPDATE_DATE, ""))) {
			// カウントインクリメント
			final int count = pref().getInt(KEY_REVIEW_CURRENT_COUNT, 0) + 1;
			// Counts 1 to 3 are stored with today's date. When the increment reaches 4, the dialog
			// is requested and nothing is stored.
			if (count >= 4) {
				// 閲覧回数が一定数を超えたのでレビューダイアログを表示させる
				showReviewDialog();
			} else {
				// 起動回数をストアに記録する
				pref().edit().putInt(KEY_REVIEW_CURRENT_COUNT, count).commit();

				// 最終更新日をストアに記録する
				pref().edit().putString(KEY_REVIEW_LAST_UPDATE_DATE, currentDateAsString).commit();

				// メモリ上にも最終更新日を退避
				this.reviewCountLastUpdateDate = currentDateAsString;
			}
		}
	}

	/**
	 * Asks Play for review info and launches the flow with it on success; a failed request only
	 * logs. The view event is sent right after the request is made, without waiting for it to
	 * finish.
	 */
	private void showReviewDialog() {
		// レビュー依頼ダイアログを表示する
		final ReviewManager manager = ReviewManagerFactory.create(activity.getApplicationContext());
		manager.requestReviewFlow().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// We got the ReviewInfo object
				Log.d("ReviewTest", "task is Succeed.");
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flowTask = manager.launchReviewFlow(activity, reviewInfo);
				flowTask.addOnCompleteListener(completeTask -> {
					Log.d("ReviewTest", "reviewFlow complete");
					// Set when the launched flow completes, which stops checkRequireReviewFlow
					// from running again.
					pref().edit().putBoolean(KEY_REVIEW_DISPLAYED_FLAG, true).commit();
				});
			} else {
				Log.i("ReviewTest", "task is failed." + task.getException().getMessage());
			}
		});
		// KARTEログ送信
		KarteManager.getInstance().sendViewEvent(KarteManager.KARTE_VIEW_EVENT_DIALOG_REVIEW_TO_SOLVOLOR, "（ダイアログ）レビュー記載の確認");
	}
}
