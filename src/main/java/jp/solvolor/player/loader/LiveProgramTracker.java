/*
 * Keeps a program list loaded from Callback1's URL and tells each registered Callback2 which
 * program every station is airing on Callback1's pseudo clock. Two handler timers drive it. The
 * loader timer starts a background LoadWorker once next_load is reached, and the show timer runs
 * showNoa once next_show is reached. The worker posts its outcome back through the handler, where
 * load_complete or load_failed set data_state, store the list, schedule next_load and rerun
 * updateBoth. Nothing runs unless the activity is resumed, a listener is registered and Callback1
 * reports the app active; dispose nulls env and callback1, so it must be the last call.
 */
package jp.solvolor.player.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.player.common.SolvolorMeta1;

public class LiveProgramTracker {
	static final LogCategory log = new LogCategory("LiveProgramTracker");

	HelperEnv env;

	static final boolean DEBUG = true;

	/**
	 * Supplies the clock compared against program start and end times, the URL to load, and the
	 * app-level active flag.
	 */
	public static interface Callback1 {
		long getPseudoTime();

		String getProgramNowURL();

		boolean isAppActive();
	}

	/**
	 * Gets the station-to-current-program map and data_state on each display pass, called while
	 * the listener lock is held.
	 */
	public static interface Callback2 {
		void showCurrentProgram(CurrentProgramInfo currentProgramMap, int data_state);
	}

	//---

	public final static int NO_DATA = 0;
	/**
	 * data_state stays NO_DATA until a load ends, becomes LOAD_ERROR only when a load fails before
	 * any list exists, and LOAD_OK after every successful load.
	 */
	public final static int LOAD_ERROR = 1;
	public final static int LOAD_OK = 2;

	//---

	private final Object callback2ListLockObject = new Object();
	/**
	 * Changed and iterated only while holding callback2ListLockObject.
	 */
	final ArrayList<Callback2> callback2_list = new ArrayList<LiveProgramTracker.Callback2>();
	Callback1 callback1;
	/**
	 * Once its bCancelled flag is set the worker counts as finished, and checkLoaderTimer may
	 * replace it.
	 */
	LoadWorker worker;
	boolean isActivityResumed = false;

	/**
	 * Absolute wall-clock milliseconds. A value of 0 means due now, and next_show at
	 * Long.MAX_VALUE means nothing is scheduled.
	 */
	long next_load = 0;
	long next_show = 0;

	/**
	 * Also the spacing of the loader timer right after a worker starts, and the upper clamp on the
	 * delay chosen by load_complete.
	 */
	static final long LOAD_INTERVAL_MAX = 5 * 60 * 1000;// 繰り返しロードを行う最大待機時間
	/**
	 * A longer wait is posted in steps, e.g. a 5 min wait posts 2 min and is then rechecked.
	 */
	static final long HANDLER_WAIT_MAX = 2 * 60 * 1000;// メインハンドラを動かし続ける最大待機時間

	//---

	private final Runnable loader_timer = new Runnable()// ロード時刻検査タイマー
	{
		@Override
		public void run() {
			checkLoaderTimer();
		}
	};
	private final Runnable show_timer = new Runnable()   //表示時刻検査タイマー
	{
		@Override
		public void run() {
			checkShowTimer();
		}
	};

	//---

	final Random random = new Random();// next_loadの負荷分散用

	public int data_state = NO_DATA;
	/**
	 * Last successfully parsed list. A later failure leaves it in place, so the old programs keep
	 * being shown.
	 */
	SolvolorProgram.StationList loaded_stream_list = null;

	//---

	public LiveProgramTracker(HelperEnv env, Callback1 callback1) {
		this.env = env;
		this.callback1 = callback1;
	}

	//---

	public void dispose() {
		// Timers go first and the worker is cancelled so its already-posted result, which checks
		// bCancelled, is dropped before env and callback1 are nulled.
		env.handler.removeCallbacks(loader_timer);
		env.handler.removeCallbacks(show_timer);

		if(worker != null)
			worker.cancel();

		// Runs while env and callback1 still exist. updateBoth returns at isModuleActive's first
		// check.
		setActivityResumed(false);

		synchronized(callback2ListLockObject) {
			callback2_list.clear();
		}

		callback1 = null;
		env = null;
	}

	//---

	public void setActivityResumed(boolean isActivityResumed) {
		// Resuming passes reset true, so next_show is cleared and the display refreshes at once.
		// Pausing lets pending timers stop themselves when they fire.
		log.d("setActivityResumed %s", isActivityResumed);
		this.isActivityResumed = isActivityResumed;
		updateBoth(isActivityResumed);
	}

	/**
	 * A new listener forces an immediate display pass. Null is ignored, and adding the same
	 * listener twice makes it be called twice.
	 */
	public void addCallback(Callback2 callback) {
		if(callback == null)
			return;

		log.d("addCallback");

		synchronized(callback2ListLockObject) {
			callback2_list.add(callback);
		}
		updateBoth(true);
	}

	/**
	 * Removes one occurrence. Reset false means no display pass is made while a load is running.
	 */
	public void removeCallback(Callback2 callback) {
		if(callback == null)
			return;

		if(DEBUG)
			log.d("removeCallback");

		synchronized(callback2ListLockObject) {
			callback2_list.remove(callback);
		}
		updateBoth(false);
	}

	/**
	 * Hands the worker to joinLoop before clearing next_load, so the next checkLoaderTimer finds
	 * the load due.
	 */
	public void reload() {
		if(worker != null)
			worker.joinLoop(log, "program_noa_tracker");

		next_load = 0;
		updateBoth(true);
	}

	//---

	boolean isModuleActive() {
		// The callback1 check comes last, so it is never reached once the resumed flag is false,
		// as in dispose.
		if(isActivityResumed == false)
			return false;
		if(callback2_list.isEmpty())
			return false;
		if(!callback1.isAppActive())
			return false;
		return true;
	}

	/**
	 * With reset false, a running or just-started load skips the display because load_complete or
	 * load_failed will call updateBoth again. With reset true, next_show is cleared so showNoa
	 * runs immediately.
	 */
	private void updateBoth(boolean reset) {
		if(!isModuleActive()) {
			if(DEBUG)
				log.d("updateBoth: module not active.");
			return;
		}

		if(DEBUG)
			log.d("updateBoth: module active !");

		if(checkLoaderTimer()) {

			if(reset == false) {
				if(DEBUG)
					log.d("updateBoth: skip display because loader running.");
				return;
			}
		}

		if(reset)
			next_show = 0;
		checkShowTimer();
	}

	/**
	 * Returns true when a load was started or is still running, and false when inactive or still
	 * waiting. Starting a worker sets next_load five minutes ahead as a fallback until the
	 * worker's result overwrites it.
	 */
	boolean checkLoaderTimer() {
		env.handler.removeCallbacks(loader_timer);

		if(!isModuleActive()) {
			if(DEBUG)
				log.d("checkLoaderTimer: module not active.");
			return false;
		}

		// Loads at once only while no load has finished yet; a failure keeps its retry time.
		if(data_state == NO_DATA)
			next_load = 0;

		long now = System.currentTimeMillis();
		long wait = next_load - now;

		if(wait > 0) // 次回ロード時刻までは、ロードを起動せず
		{
			if(DEBUG)
				log.d("checkLoaderTimer: waiting %s", SolvolorTime.formatTimeDuration(wait));

			env.handler.postDelayed(loader_timer, wait >= HANDLER_WAIT_MAX ? HANDLER_WAIT_MAX : wait);
			return false;
		}
		// bCancelled is set both by cancel and by the posted result handler, so a finished worker
		// is replaced here.
		if(worker == null || worker.bCancelled.get()) {
			if(DEBUG)
				log.d("checkLoaderTimer: create loader..");
			worker = new LoadWorker();
			worker.start();

			next_load = now + LOAD_INTERVAL_MAX;
			env.handler.postDelayed(loader_timer, LOAD_INTERVAL_MAX);   //ロードタイマー再登録
		}
		else if(DEBUG) {
			log.d("checkLoaderTimer: loader already running.");
		}
		return true;
	}

	/**
	 * Runs showNoa when next_show is due, then re-posts itself for the remaining wait capped at
	 * HANDLER_WAIT_MAX.
	 */
	void checkShowTimer() {
		env.handler.removeCallbacks(show_timer);

		if(!isModuleActive()) {
			if(DEBUG)
				log.d("checkShowTimer: module is not active.");
			return;
		}

		long now = System.currentTimeMillis();
		long wait = next_show - now;

		if(wait <= 0) {
			showNoa();

			// Reread because showNoa moves next_show at least 60 s ahead or to Long.MAX_VALUE. A
			// MAX value yields a huge wait that the cap turns into a 2 min recheck.
			now = System.currentTimeMillis();
			wait = next_show - now;
		}

		if(DEBUG)
			log.d("checkShowTimer: waiting %s", SolvolorTime.formatTimeDuration(wait));
		env.handler.postDelayed(show_timer, wait >= HANDLER_WAIT_MAX ? HANDLER_WAIT_MAX : wait);
	}

	/**
	 * For each station it skips items ended by the pseudo-time and acts only on the first
	 * remaining one. An airing item goes into the map and offers its end as the next refresh
	 * point, while a future item offers its start. The earliest such point across all stations
	 * sets next_show.
	 */
	void showNoa() {
		long pseudotime = callback1.getPseudoTime();

		CurrentProgramInfo currentProgramMap = new CurrentProgramInfo();

		// Holds a pseudo-clock time, not a duration. It stays Long.MAX_VALUE when no station has a
		// pending item.
		long min_interval = Long.MAX_VALUE;

		SolvolorProgram.Item min_item = null;
		if(loaded_stream_list != null) {
			for(Map.Entry<String, SolvolorProgram.Station> e : loaded_stream_list.entrySet()) {
				SolvolorProgram.Station station = e.getValue();
				// A failure inside one station is swallowed so the other stations are still shown.
				try {
					int num_items = station.size();

					for(int i = 0; i < num_items; i++) {
						SolvolorProgram.Item item = station.get(i);

						if(item.time_end <= pseudotime) // 完全終了番組は除外
							continue;

						if(pseudotime < item.time_start) {
							if(min_interval > item.time_start) {
								min_interval = item.time_start;
								min_item = item;
							}
						}
						else if(pseudotime < item.time_end) {
							currentProgramMap.put(station.station_id, item);

							if(min_interval > item.time_end) {
								min_interval = item.time_end;
								min_item = item;
							}
						}
						else //  (item.time_end <= pseudotime)
						{
							// リストの最後の場合だけ最小値を考慮する。
							if(i != num_items - 1)
								continue;

							log.d("\u64ec\u4f3c\u73fe\u5728=%s,\u756a\u7d44=%s-%s %s \u30ea\u30b9\u30c8\u306e\u6700\u5f8c", SolvolorTime.formatTime24(pseudotime), SolvolorTime.formatTime24(item.time_start),
									SolvolorTime.formatTime24(item.time_end), station.station_id);

							if(min_interval > item.time_end) {
								min_interval = item.time_end;
								min_item = item;
							}
						}
						break; // 最初の未終了番組だけを考慮して次の放送局へ
					}
				}
				catch(Throwable tr) {
				}
			}
		}

		long wait;
		if(min_interval == Long.MAX_VALUE) {
			next_show = Long.MAX_VALUE;
		}
		else {
			// The gap is measured on the pseudo clock but added to the wall clock, e.g. a program
			// ending 10 min after the pseudo-time gives next_show = now + 10 min.
			wait = min_interval - pseudotime;

			if(DEBUG)
				log.d("\u6b21\u56de\u8868\u793a\u306f%s,\u5f71\u97ff\u3057\u305f\u756a\u7d44\u306f%s\uff5e%s", SolvolorTime.formatTime24(System.currentTimeMillis() + wait), SolvolorTime.formatTime24(min_item.time_start),
						SolvolorTime.formatTime24(min_item.time_end));

			// Gaps of 60 s or less become 60 s, e.g. a program ending 20 s ahead is redisplayed
			// after 60 s.
			if(wait <= 60 * 1000) {
				if(DEBUG)
					log.d("\u6b21\u56de\u8868\u793a\u6642\u523b\u306e\u8a08\u7b97\u3067\u554f\u984c\u304c\u3042\u308a\u307e\u3057\u305f\u30021\u5206\u5f8c\u306b\u518d\u8868\u793a\u3057\u307e\u3059\u3002\u64ec\u4f3c\u73fe\u5728\u6642\u523b=%s", SolvolorTime.formatTime24(pseudotime));
				wait = 60 * 1000;
			}

			next_show = System.currentTimeMillis() + wait;
		}

		// Exceptions thrown by listeners are caught here and not reported.
		try {
			synchronized(callback2ListLockObject) {
				for(Callback2 c : callback2_list) {
					c.showCurrentProgram(currentProgramMap, LiveProgramTracker.this.data_state);
				}
			}
		}
		catch(Exception e) {
		}
	}

	//---

	void load_failed() {
		// Schedules a retry two minutes out. With an earlier list still loaded, data_state keeps
		// its value and the display is not forced.
		log.d("load_failed");

		next_load = System.currentTimeMillis() + 2 * 60 * 1000;

		if(loaded_stream_list == null) {
			data_state = LOAD_ERROR;

			updateBoth(true);
		}
		else {
			updateBoth(false);
		}
	}

	/**
	 * Scans ended items to derive the next load time, stores the list as LOAD_OK, then forces a
	 * display pass.
	 */
	void load_complete(SolvolorProgram.StationList station_list) {
		log.d("load_complete");

		if(this.callback1 == null) {
			log.d("load_complete: skip by disposed.");
			return;
		}

		long pseudotime = callback1.getPseudoTime();

		// 終了済み番組の終了時刻の最小値と、その次の番組の終了時刻の最小値を求める。
		long interval_min = Long.MAX_VALUE;
		long interval_max = Long.MAX_VALUE;
		for(Map.Entry<String, SolvolorProgram.Station> e : station_list.entrySet()) {
			SolvolorProgram.Station station = e.getValue();

			try {
				int num_items = station.size();
				for(int i = 0; i < num_items; i++) {
					SolvolorProgram.Item item = station.get(i);

					// The comparison is strict, so an item ending exactly at the pseudo-time is
					// not counted. An ended last item feeds interval_min with its own end.
					if(item.time_end < pseudotime) // 完全終了番組の終了時刻の最小を求める。
					{
						if(interval_max > item.time_end)
							interval_max = item.time_end;

						if(i + 1 >= num_items) {
							if(interval_min > item.time_end)
								interval_min = item.time_end;
							break;
						}

						SolvolorProgram.Item next_item = station.get(i + 1);

						if(interval_min > next_item.time_end)
							interval_min = next_item.time_end;
					}
				}
			}
			catch(Throwable tr) {
			}
		}

		data_state = LOAD_OK;
		loaded_stream_list = station_list;

		if(interval_min != Long.MAX_VALUE && interval_max != Long.MAX_VALUE) {
			// If the next item's end comes earlier, the reload lands 210 s after it. Otherwise a
			// random point is picked in the gap, trimmed 210 s after interval_max and 30 s before
			// interval_min.
			if(interval_min < interval_max) {
				next_load = 210 * 1000 + (interval_min - pseudotime);
			}
			else {
				// Example: interval_max 3600 s before the pseudo-time and interval_min 1800 s
				// after it give day_max = 1770 s + 3390 s = 5160 s in ms. next_load then falls
				// between -3390 s and 1770 s before clamping.
				long day_max = (interval_min - 30 * 1000) - (interval_max + 210 * 1000);
				if(day_max < 5)
					day_max = 5;

				try {
					// Capping at one day keeps the int cast positive for nextInt; if nextInt still
					// throws, the delay falls back to 210 s.
					if(day_max > 24 * 60 * 60 * 1000)
						day_max = 24 * 60 * 60 * 1000;//限度
					next_load = 210 * 1000 + random.nextInt((int)day_max) + (interval_max - pseudotime);
				}
				catch(Throwable tr) {
					tr.printStackTrace();
					next_load = 210 * 1000; //限度
				}

			}
		}
		else {
			// No ended item was found, so the minimum delay is used.
			next_load = 210 * 1000;
		}

		// The relative delay is clamped to between 210 s and 300 s, e.g. 310 s becomes 300 s and a
		// negative value becomes 210 s.
		if(next_load < 210 * 1000) {
			if(DEBUG)
				log.d("\u6b21\u56de\u30ed\u30fc\u30c9\u6642\u523b\u306e\u8a08\u7b97\u3067\u554f\u984c\u304c\u3042\u308a\u307e\u3057\u305f: \u64ec\u4f3c\u73fe\u5728\u6642\u523b=%s", SolvolorTime.formatTime24(pseudotime));
			next_load = 210 * 1000;
		}
		else if(next_load > LOAD_INTERVAL_MAX) {
			next_load = LOAD_INTERVAL_MAX;//限度

			if(DEBUG)
				log.d("\u6b21\u56de\u30ed\u30fc\u30c9\u5f85\u6a5f\u306e\u4e0a\u9650\u304c%s\u79d2\u306b\u30af\u30ea\u30c3\u30d7\u3055\u308c\u307e\u3057\u305f", LOAD_INTERVAL_MAX / 1000);
		}

		// next_load becomes an absolute wall-clock time only here.
		next_load += System.currentTimeMillis();

		log.d("\u6b21\u56de\u30ed\u30fc\u30c9\u306f%s", SolvolorTime.formatTime24(next_load));

		updateBoth(true);
	}

	//---

	class LoadWorker extends WorkerBase {
		/**
		 * Shared with the HTTP client, and checked by the posted runnables so a cancelled worker
		 * reports nothing.
		 */
		AtomicBoolean bCancelled = new AtomicBoolean(false);
		HTTPClient client = new HTTPClient(30000, 10, log.getCategory(), bCancelled);

		public LoadWorker() {
		}

		@Override
		public void cancel() {
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		@Override
		public void run() {
			try {
				File f = client.getFile(
						SolvolorMeta1.getCacheDir(env.context, log.getCategory()), new String[]{LiveProgramTracker.this.callback1.getProgramNowURL()}, null);
				// A null file falls through to the failure post below.
				if(f == null) {
					log.e("http getFile failed.");
				}
				else {
					final SolvolorProgram.StationList station_list = SolvolorProgram.parseRoot(TextUtil.xml_document(f), log);
					if(station_list != null) {
						env.handler.post(new Runnable() {

							@Override
							public void run() {
								if(bCancelled.get())
									return;
								bCancelled.set(true);

								load_complete(station_list);

							}
						});

						// Skips the failure post. A null parse result or any exception reaches it
						// instead.
						return;
					}
				}
			}
			catch(Throwable tr) {
				tr.printStackTrace();
			}

			//--

			try {
				// ロード失敗で２分後に再試行
				env.handler.post(new Runnable() {
					@Override
					public void run() {
						if(bCancelled.get())
							return;
						bCancelled.set(true);

						load_failed();
					}
				});
			}
			catch(Throwable tr) {
				tr.printStackTrace();
			}
		}
	}
}
