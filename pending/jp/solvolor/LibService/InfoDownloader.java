/*
 * Keeps text fetched from a few configured API URLs current on one background thread and hands the
 * latest result to callers. init registers the items from the app metadata, schedules the first
 * one and starts InfoWorker. requestUpdate re-targets an item's URL, marks it requested and wakes
 * the worker, and getInfo reports "missing", "loading", "error" or "OK" plus the text. The worker
 * fetches whichever item expires first, using If-Modified-Since against data_cache, and sets the
 * next expiry by type. Results for type 104 go into a time-stamped list and are only handed out
 * once their request time is at or before now minus service.getDelay(), and lock guards all of
 * this shared state.
 */
package jp.solvolor.LibService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.SolvolorEventListener;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

import org.apache.http.impl.cookie.DateUtils;

public class InfoDownloader {

	private static final boolean debug = true;

	static final LogCategory log = new LogCategory("InfoDownloader");

	SolvolorServiceBase service;
	String app_id;
	/**
	 * Guarded by lock together with data_cache and the two delayed lists, because both callers and
	 * the worker thread touch them.
	 */
	ArrayList<InfoItem> data_list = new ArrayList<InfoItem>();
	HashMap<String, Cache> data_cache = new HashMap<String,Cache>();
	/**
	 * Only used as a monitor object.
	 */
	Date lock = new Date();
	InfoWorker worker = null;

	/**
	 * Newest entry first, capped at 10 entries by updateDelayedCache.
	 */
	LinkedList<DelayedCache> station_feed_cache = new LinkedList<DelayedCache>();
	LinkedList<DelayedCache> program_now_cache = new LinkedList<DelayedCache>();

	/**
	 * time is the wall-clock time the request was issued; it is compared with now minus the
	 * service delay.
	 */
	static class DelayedCache {
		String text;
		long time;
	}

	/**
	 * requested counts requestUpdate calls since the last accepted result; the worker snapshots it
	 * before fetching and discards its result if it changed in the meantime. expire starts at
	 * Long.MAX_VALUE, so an item is never fetched until requestUpdate gives it a deadline.
	 */
	static class InfoItem {
		InfoItem(boolean _bAuth, int _type, String _urlfmt){
			type = _type;
			urlfmt = _urlfmt;
			bAuth = _bAuth;
		}
		int type;
		String urlfmt;
		String url;
		long expire = Long.MAX_VALUE;
		boolean bAuth;

		// data get
		String data;
		int requested = 0;
		boolean working = false;
		String strDate;
	}

	/**
	 * A type with no URL format in the metadata is not registered, so requestUpdate returns false
	 * for it and getInfo reports "missing".
	 */
	void add_infoitem(boolean bAuth, int type, String urlfmt){
		if (urlfmt == null){
			return;
		}
		data_list.add(new InfoItem(bAuth, type, urlfmt));
	}

	void init(SolvolorServiceBase _service) {
		service = _service;
		SolvolorMeta meta = service.app_meta;

		app_id = meta.getString(SolvolorMeta.API_APP_ID);
		add_infoitem(false, 100, meta.getString(SolvolorMeta.APIURL_APPINFO));
		add_infoitem(false, 101, meta.getString(SolvolorMeta.APIURL_INFORMATION));
		// Only this item may send the auth token header.
		add_infoitem(true, 104, meta.getString(SolvolorMeta.APIURL_PROGRAM_AREA_NOW));

		// start download thread
		List<String> param = new ArrayList<String>();
		// requestUpdate swaps the placeholder for app_id; with a delta of 1000 the app info item
		// becomes due about one second from now.
		param.add("{app_id}");
		requestUpdate(100, param, 1000);

		worker = new InfoWorker();
		worker.start();
	}

	void stop() {
		if (worker != null) {
			worker.joinLoop(log, "info_dl");
			synchronized (lock) {
				data_list.clear();
			}
		}
	}

	private InfoItem findItem(int type) {
		for (InfoItem i : data_list) {
			if (i.type == type) {
				return i;
			}
		}
		return null;
	}

	/**
	 * @param type
	 * @param params
	 *            ※必要なパラメータすべての指定が必要
	 * @param expire_delta
	 *            ミリ秒
	 * @return false = サポートしないイベント
	 */
	public boolean requestUpdate(int type, List<String> params,	long expire_delta) {
		Object[] _params = new Object[params.size()];
		int idx = 0;
		for (String v : params) {
			// Every format argument must be supplied, e.g. ["{app_id}"] makes the URL
			// String.format(urlfmt, app_id).
			if ("{app_id}".equals(v)) {
				v = app_id;
			}
			_params[idx++] = v;
		}

		InfoItem item;
		synchronized (lock) {
			item = findItem(type);
			if (item == null) {
				return false;
			}
			item.url = String.format(item.urlfmt, _params);
			item.expire = System.currentTimeMillis() + expire_delta;
			item.data = null;

			log.i("invalidate %s %s", SolvolorEventListener.getEventName(item.type), item.url);
			// Dropping the cached body also drops the If-Modified-Since header, so the next fetch
			// is a full download.
			data_cache.remove(item.url);

			if (type == 104) {
				program_now_cache.clear();
			}

			// immediately
			item.requested++;
		}
		// If a fetch for this item is in progress, the worker is stopped and replaced instead of
		// just woken.
		if (item.working){
			worker.joinLoop(log, "info_dl");
			worker = new InfoWorker();
			worker.start();
		}else if (worker != null) {
			worker.notifyEx();
		}
		return true;
	}

	/**
	 * Shared static formatter, used only for debug log timestamps.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.JAPAN);

	static String formatTime(long t) {
		return sdf.format(new Date(t));
	}

	/**
	 * Adds at the front and trims the tail so at most 10 entries remain, newest first; the caller
	 * in this class holds lock.
	 */
	void updateDelayedCache(LinkedList<DelayedCache> cache, String text, long time, String tag) {
		DelayedCache dc = new DelayedCache();
		dc.text = text;
		dc.time = time;
		while (cache.size() >= 10) {
			cache.removeLast();
		}
		cache.addFirst(dc);

		if (debug) {
			log.d("%s append to cache: %s ,dt=%s"
					,tag
					,formatTime(time)
					,formatTime(System.currentTimeMillis() - service.getDelay()));
		}
	}

	/**
	 * Walks newest to oldest and returns the first entry stamped at or before metrics_dt, or the
	 * oldest entry if all are newer. E.g. entries at 12:00:30 and 12:00:10 with metrics_dt
	 * 12:00:20 yield the 12:00:10 one.
	 */
	static DelayedCache getDelayedCache(LinkedList<DelayedCache> cache, long metrics_dt) {
		if (cache.size() == 0) {
			return null;
		}
		for (DelayedCache c : cache) {
			//　メトリクス基準時刻以前のエントリを選択する
			if (c.time <= metrics_dt) {
				return c;
			}
		}
		return cache.getLast();
	}

	/**
	 * Always returns true; "loading" means nothing is cached yet but a request is pending.
	 */
	boolean getDelayedInfo(List<String> out, InfoItem item, LinkedList<DelayedCache> cache) {
		DelayedCache c = getDelayedCache(cache, System.currentTimeMillis() - service.getDelay());
		if (c != null) {
			out.add("OK");
			out.add(c.text);
		} else {
			if (item.requested > 0) {
				out.add("loading");
			} else {
				out.add("error");
			}
		}
		return true;
	}

	/**
	 * out is cleared first; its first element is the status, and the text follows only for "OK".
	 * While requested is above zero, older data is hidden behind "loading".
	 */
	boolean getInfo(int type, List<String> out) {
		boolean ret = true;
		out.clear();
		synchronized (lock) {
			InfoItem item = findItem(type);
			if (item == null) {
				out.add("missing");
			} else if (type == 104) {
				// 特別扱い
				ret = getDelayedInfo(out, item, program_now_cache);
			} else {
				if (item.requested > 0) {
					out.add("loading");
				} else if (item.data == null) {
					out.add("error");
				} else {
					out.add("OK");
					out.add(item.data);
				}
			}
		}
		return ret;
	}

	/**
	 * The last 200 body seen for a URL, with its request start time, which is sent as
	 * If-Modified-Since.
	 */
	static class Cache {
		Date time;
		String text;
	}

	class InfoWorker extends WorkerBase implements CancelChecker {
		volatile boolean bCancelled;

		@Override
		public boolean isCancelled() {
			return bCancelled;
		}

		HTTPClient client = new HTTPClient(10000, 10, "InfoDownloader", this);

		@Override
		public void cancel() {
			// The flag is set first, so the loop exits once it is woken from waitEx.
			bCancelled = true;
			client.cancel();
			notifyEx();
		}

		@Override
		public void run() {
			// The last entries handed out, compared by reference, so each cached entry triggers at
			// most one notification.
			DelayedCache prev_station_feed = null;
			DelayedCache prev_program = null;
			for (; !bCancelled;) {
				InfoItem item;
				long target_remain;
				boolean bNotifyFeed= false;
				boolean bNotifyProgramNow = false;

				long metrics_dt = System.currentTimeMillis() - service.getDelay();

				synchronized (lock) {
					DelayedCache c;
					// 選局フィードのキャッシュから現在放送分を取り出す
					c = getDelayedCache(station_feed_cache, metrics_dt);
					if (c == null) {
						prev_station_feed = null;
					} else if (!c.equals(prev_station_feed)) {
						prev_station_feed = c;
						bNotifyFeed = true;

						if (debug) {
							log.d("feed get from cache: dt=%s,data=%s",
									formatTime(metrics_dt),
									formatTime(c.time));
						}

						service.tet_beacon_sender.parse_ad_id(c.text);
					}

					// 今の番組のキャッシュから現在放送分を取り出す
					c = getDelayedCache(program_now_cache, metrics_dt);
					if (c == null) {
						prev_program = null;
					} else if (!c.equals(prev_program)) {
						prev_program = c;
						bNotifyProgramNow = true;

						if (debug) {
							log.d("program_now get from cache: dt=%s,data=%s",
									formatTime(metrics_dt),
									formatTime(c.time));
						}
					}
				}

				if (bNotifyFeed) {
					log.d("notification DL_StationFeed");
				}
				if (bNotifyProgramNow) {
					log.d("notification DL_Program_Area_Now");
					// Only the program entry fires a callback; a new feed entry is only logged.
					service.fireCallback(104, 0);
				}

				target_remain = Long.MAX_VALUE;
				item = null;
				int req_count = 0;

				synchronized (lock) {
					long t = System.currentTimeMillis();
					// Picks the item with the least remaining time, and on a tie keeps the earlier
					// item in the list; e.g. remains of 5000, -200 and -200 select the second
					// item.
					for (InfoItem i : data_list) {
						long remain = i.expire - t;
						if (item != null && remain >= target_remain) {
							continue;
						}
						item = i;
						target_remain = remain;
					}
					// A due item is marked working, and its requested count is snapshotted, while
					// still under lock.
					if (target_remain <= 0) {
						req_count = item.requested;
						item.working = true;
					}
				}

				if (target_remain > 0) {
					// The wait is capped at 30 seconds, so the delayed lists are rechecked even
					// when no item is due; requestUpdate can wake the thread early with notifyEx.
					if (target_remain > 30000)
						target_remain = 30000;
					waitEx(target_remain);
					continue;
				}

				try {
					Date req_time= new Date();
					String url;
					Cache cache;
					synchronized (lock) {
						url = item.url;
						cache = data_cache.get(url);
					}
					if (cache == null) {
						cache = new Cache();
					}

					String last_modified = null;
					ArrayList<String> req_header= new ArrayList<String>();
					// A conditional request is sent only when a previous 200 body exists for this
					// exact URL.
					if (cache.text != null) {
						last_modified = DateUtils.formatDate(cache.time, "EEE, dd MMM yyyy HH:mm:ss zzz");
						req_header.add("If-Modified-Since");
						req_header.add(last_modified);
					}

					String auth_token = service.area_auth.auth_token;
					if (item.bAuth && auth_token != null) {
						req_header.add("X-Solvolor-AuthToken");
						req_header.add(auth_token);
					}

					String str;

					client.allow_error = true;
					client.extra_header = req_header.toArray(new String[] {});
					byte[] data = client.getHTTP(url);
					if (data == null) {
						str = null;
					} else {
						str = Util.decodeUTF8(data);
					}
					// A 200 whose body equals the cached text is treated as 304, so it neither
					// refreshes the cache time nor fires a completion.
					if (client.rcode == 200 && str != null && cache.text != null && str.equals(cache.text)) {
						// 200 でも内容に変化なし … キャッシュしているものと一致した場合は
						// 304 相当に変更する
						client.rcode = 304;
					}
					// error log
					if (client.rcode != 304 && client.rcode != 200) {
						log.i("get %d %s %s", client.rcode, SolvolorEventListener.getEventName(item.type), url);
					}

					synchronized (lock) {
						item.working = false;
						// If requestUpdate ran during the fetch, this result belongs to an older
						// request and is discarded; expire was already reset there, so the item is
						// fetched again.
						if (item.requested != req_count) {
							log.d("drop data because it was invalidated while loading.");
						} else {
							item.requested = 0;
							if (str != null && client.rcode == 200) {
								// 200
								cache.text = str;
								cache.time = req_time;
								data_cache.put(item.url, cache);
							} else if (client.rcode == 304) {
								// 304
								str = cache.text;
							} else {
								// an error body is no data
								str = null;
							}
							item.data = str;
							if (str == null && client.rcode >= 200) {
								// dump response header on error
								client.dump_res_header(log);
							}
							long now = System.currentTimeMillis();
							boolean bOK = (str != null);
							// Next fetch: app info never again after success, or in 10 s after
							// failure; information in one hour, or 2 minutes after failure;
							// program-now in parseProgramTTL seconds, or 120 s after failure.
							switch (item.type) {
							case 100:
								item.expire = bOK ? Long.MAX_VALUE : (10 * 1000 + now);
								break;
							case 101:
								item.expire = ((bOK ? 3600000 : 120000) + now);
								break;
							case 104:
								item.expire = ((bOK ? parseProgramTTL(str) : 120) * 1000 + now);
								break;
							}
							// handle complete event
							if (str != null && client.rcode != 304) {
								if (item.type == 104) {
									updateDelayedCache(program_now_cache, str, req_time.getTime(), "program_now");
								} else {
									service.fireCallback(item.type,	0);
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	static Pattern re_ttl = Pattern.compile("<ttl>(\\d+)</ttl>");
	static Random random = new Random();

	/**
	 * Returns the <ttl> value plus a random 2 to 6 seconds, e.g. <ttl>60</ttl> gives 62 to 66;
	 * with no match or on any failure it returns 120 to 124.
	 */
	static int parseProgramTTL(String str) {
		try {
			Matcher m = re_ttl.matcher(str);
			if (m.find()) {
				int val = (2 + random.nextInt(5))
						+ (Integer.parseInt(m.group(1), 10));

				log.d("program ttl=%d", val);
				return val;
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		int val = (120 + random.nextInt(5));

		return val;
	}


	static Pattern re_reload = Pattern.compile("reload=\"(\\d+)");

	/**
	 * Reads the digits of the first reload="N" attribute; a missing value, or one too large for a
	 * long, yields 120.
	 */
	long parseAreaFeedReload(String str) {
		try {
			Matcher m = re_reload.matcher(str);
			if (m.find()) {
				return Long.parseLong(m.group(1));
			}else{
				log.e("not match reload in area feed: %s", str);
			}

		}catch(Throwable e){
			e.printStackTrace();
		}
		return 120L;
	}

	static TimeZone tz_jst = TimeZone.getTimeZone("Asia/Tokyo");

	/**
	 * Returns the broadcast day in Japan time as yyyyMMdd, where hours before 05:00 count as the
	 * previous day; e.g. at 03:00 with add_day 0 the result is yesterday's date.
	 */
	static String makeDateString(int add_day) {
		GregorianCalendar cal = new GregorianCalendar(tz_jst);

		// 午前5時までの間は前日の日付とする
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (hour < 5) {
			cal.add(GregorianCalendar.DAY_OF_MONTH, add_day - 1);
		} else {
			cal.add(GregorianCalendar.DAY_OF_MONTH, add_day);
		}

		// Calendar.MONTH is zero-based, hence the +1.
		return String.format("%d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 0 + 1,
				cal.get(Calendar.DAY_OF_MONTH));
	}

}
