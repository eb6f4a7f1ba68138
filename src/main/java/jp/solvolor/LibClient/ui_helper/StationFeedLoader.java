/*
 * Loads the playing station's feed on a worker thread. The constructor's listener creates and
 * starts a new LoadWorker on resume, wakes it on play start, and joins it asynchronously on pause.
 * The worker polls until the layout is complete; after that, each pass of update_feed downloads
 * the feed file for the current station. The download uses a chunk position derived from the
 * playback delay. The file is parsed only when its modification time changes, and the result goes
 * to the callback. Each pass returns how long to wait before the next, and the same station is
 * shown at most once per feed_interval.
 */
package jp.solvolor.LibClient.ui_helper;

import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorStationFeed;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

/**
 * 局フィードの読み込みを担当する
 */
public class StationFeedLoader{
	
	public interface Callback{
		boolean isDebugOverlay();
		boolean isLayoutComplete();
		void onDataLoading(SolvolorStation station);
		void onDataError(SolvolorStation station);
		void onDataLoaded(SolvolorStation station,SolvolorStationFeed feed,HTTPClient client,AtomicBoolean bCancelled);
		void onIdle();
	}
	
	// 局フィードの更新間隔
	public static final int feed_interval = 5000;

	static final LogCategory  log = new LogCategory("StationFeedLoader");
	
	final HelperEnvUISolvolor env;
	final Callback callback;

	LoadWorker parse_worker;

	public StationFeedLoader(HelperEnvUISolvolor env,Callback _callback){
		this.env  = env;
		this.callback = _callback;
		
		// イベントリスナーの登録
		env.solvolor.addEventListener(new SolvolorEventListener(){
			@Override public void onEvent(int event_type){
				switch(event_type){
				case ACTIVITY_RESUME:
					// ACTIVITY_RESUME starts a worker, PLAY_START wakes it, and ACTIVITY_PAUSE joins it
					// asynchronously.
					parse_worker = new LoadWorker();
					// Each resume replaces the reference with a fresh worker; the worker stopped
					// on pause is not reused.
					parse_worker.start();
					break;
	
				case PLAY_START:
					if( parse_worker != null ) parse_worker.notifyEx();
					break;
	
				case ACTIVITY_PAUSE:
					if( parse_worker != null ) parse_worker.joinASync(log,"feed_loader");
					break;
				}
			}
		});
	}
	
	class LoadWorker extends WorkerBase{
		
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		/**
		 * The cancel flag is shared with the HTTP client and passed to onDataLoaded, so cancelling
		 * also stops downloads and lets the callback abandon its work.
		 */
		final HTTPClient client = new HTTPClient(10000,10,"nowonair",bCancelled);
		long last_feed_mtime;
		long last_show_time;
		private SolvolorStation last_show_station;
		/**
		 * The final notifyEx wakes a pending wait so the loop sees the flag without waiting out
		 * its delay.
		 */
		@Override public void cancel(){
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}
		@Override public void run(){
			while( ! bCancelled.get() ){
				if(!callback.isLayoutComplete()){
					// Until the layout is complete, the worker rechecks every 333 ms without
					// loading.
					waitEx(333);
					continue;
				}
				long wait_ms = update_feed();
				callback.onIdle();
				waitEx(wait_ms);
			}
		}
		
		int debug_overlay_idx = 0;
		
		long update_feed(){
			SolvolorStation station = env.solvolor.getPlayStatus().getStation();
			if( station == null ){
				log.d("update_feed: missing station");
				// With no station the worker waits a day; PLAY_START calls notifyEx on it.
				return 86400000; // 1day
			}
			// On a station change all three markers are reset, so the new station loads
			// immediately and its file is parsed regardless of its time.
			if(! station.equals(last_show_station) ){
				callback.onDataLoading(station);
				last_show_station = null;
				last_show_time = 0L;
				last_feed_mtime = 0L;
			}else{
				// 前回の完了から5秒経過していなければ待つ
				long now=SystemClock.elapsedRealtime();
				long wait;
				// Example: last shown at 10000 ms, now 12000 ms, interval 5000 gives a wait of
				// 3000 ms.
				if( 0 < ( wait = (last_show_time+feed_interval-now) )){
					log.d("wait %.2f second..",wait/1000f);
					return wait;
				}
			}
			File cache_file = loadStationFeed(station);
			if( cache_file == null ){
				log.d("load failed. station=%s",station.id);
				return 5000;
			}
			// フィードデータのmtime
			long feed_mtime = cache_file.lastModified();
			// An unchanged, non-zero modification time skips parsing and checks again in 5
			// seconds; a time of 0 is always parsed.
			if( feed_mtime != 0L && feed_mtime == last_feed_mtime ){
				return 5000;
			}
			SolvolorStationFeed feed = parseFeed(cache_file,feed_mtime);
			if( feed == null ){
				log.d("parse error. station=%s",station.id);
				callback.onDataError(station);
				return 5000;
			}
			log.d("feed %d %s",feed_mtime,station.id);
			last_show_time = SystemClock.elapsedRealtime();
			last_show_station = station;
			last_feed_mtime = feed_mtime;
			callback.onDataLoaded(station,feed,client,bCancelled);
			// After a success the next pass comes in 1 second, but for the same station it then
			// waits out the rest of feed_interval.
			return 1000;
		}
	
		// 局ごとの番組フィード情報ファイルを取得
		File loadStationFeed(SolvolorStation station){
			long delay = env.solvolor.getPlayStatus().getDelay();
			// 遅延を5秒単位に丸めてチャンク位置とする
			delay =((delay + feed_interval/2)/feed_interval)*5;
			if(delay <  5 ) delay =   5;
			else if(delay > 200 ) delay = 200;
			
			String url = env.getMeta().getURL(
				SolvolorMeta.URL_STATION_FEED
				,env.getMeta().getAppID()
				,station.id
				,delay
			);
			
			File cache_dir = env.context.getFileStreamPath("feed_cache");
			// The download is cached in the app's feed_cache files directory, and its modification
			// time is what update_feed compares.
			File result = client.getFile(cache_dir,new String[]{url},null);
			if( result == null ){
				log.d("load_station_feed: %s %s",client.last_error,url);
			}
			return result;
		}
		
		// フィード情報ファイルをパース
		SolvolorStationFeed parseFeed(File cache_file,long mTime){
			try{
				String xml_text = TextUtil.decodeUTF8(TextUtil.loadFile(cache_file));
				log.d("feed_parse length=%d",xml_text.length());
				
				// デバッグコード
				if( callback.isDebugOverlay()){
					// 2回に1回デバッグのオーバーレイデータを差し挟む
					if( 0 == ( debug_overlay_idx ++ ) % 2 ){
						final String extra_start = "<extra";
						final String extra_end = "</extra";
						int idx_start = xml_text.indexOf(extra_start);
						if( idx_start != -1 ){
							int idx_end = xml_text.indexOf(extra_end, idx_start + extra_start.length());
							if( idx_end != -1 ){
								String item = "<item itemid=\"baseball_1\" event=\"overlay\" content_url=\"http://overlay.example/android/test-overlay/test.html\" />";
								
								// Everything from "<extra" up to "</extra" is replaced by a bare
								// "<extra>" and the item, so attributes and children of the
								// original element are dropped.
								xml_text = xml_text.substring(0,idx_start) + extra_start+">" + item + xml_text.substring(idx_end);
							}
						}
					}
				}
				return SolvolorStationFeed.parseXML(xml_text,mTime);
			}catch(Throwable ex){
				ex.printStackTrace();
			}
			// A read or parse failure returns null, which update_feed reports as a data error and
			// retries after 5 seconds.
			return null;
		}
	}
}
