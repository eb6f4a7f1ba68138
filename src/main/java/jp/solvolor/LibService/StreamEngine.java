/*
 * Plays a segmented audio stream on Android through a chain of worker threads. A Controller thread
 * opens a session through the Callback and starts a PlayListThread. That thread fetches and parses
 * the playlist and queues MusicBlocks in loader_queue, and several LoaderThreads download those
 * blocks over HTTP. pull_loader_queue hands finished blocks, in playlist order, to the
 * DecodeThread, which turns AAC into PCMBlocks for the AudioThread to write to an AudioTrack. All
 * shared queue and chunk-list state is guarded by loader_lock, and ts_last_seek_changed works as a
 * seek generation that lets the decoder and audio thread drop stale data. setPlaySpec either
 * updates the running spec in place or stops the controller and starts a new one.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.CompanionBannerData;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.SessionState;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HTTPClientReceiver;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

/**
 * One engine drives one playback at a time; the controller, playlist, loader, decode and audio
 * threads are created again on each controller run and reach shared state through the engine's
 * fields.
 */
public class StreamEngine {
	//debug mode
	static final boolean debug = true;
	static final boolean save_pcm = false;

	//block size
	static final int block_duration = 5000;
	static final int sample_rate = 48000;			//for AAC+
	/**
	 * Number of LoaderThreads started per session; clipChunkPosition also uses it as the upper
	 * bound on how many chunks it keeps ahead of a seek position.
	 */
	static final int loader_count = 4;

	//recycle object pool
	static LinkedBlockingQueue<MusicBlock> item_pool = new LinkedBlockingQueue<>();
	static LinkedBlockingQueue<PCMBlock> pcm_pool = new LinkedBlockingQueue<>();

	static final LogCategory log = new LogCategory("StreamEngine");
	/**
	 * Used only to format chunk times in log lines.
	 */
	static final SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss", Locale.JAPAN);

	//put block to queue and return its duration.
	static int putQueue(BlockingQueue<MusicBlock> q,MusicBlock m){
		try{
			q.put(m);
			return m.ut.duration_ms;
		}catch(InterruptedException e){
		}catch(Throwable e){
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Implemented by the host; the engine calls these methods from its worker threads (controller,
	 * playlist, loader-side, decoder and audio), so implementations must tolerate being called off
	 * the main thread.
	 */
	public interface Callback{
		//playlist create callback
		boolean loadStreamList(PlaylistCreator.Env env);
		boolean createPlayList(PlaylistCreator.Env env);
		void onAfterCreatePlayList();
		//playback callback
		void onControllerStart(SolvolorPlaySpec spec);							//コントローラ開始
		void onControllerEnd(boolean restart,SolvolorPlaySpec spec,PlayStopReason reason); //コントローラ終了
		void onDecoderReset();																			//デコーダ状態リセット
		void resetBufferState(int max_duration);
		void onBufferChanged(int duration);
		void onBufferUnderrun();
		boolean isPowerConnected();
		void onStartCM(CMTrackingData cmTrackingData);
		void onProgress(long now,long pos);
		void resetDelay(SolvolorPlaySpec spec);
		void onIdle();
		boolean isNetworkConnected();
		void onPlaylistRetry(int msgid);
		void onPlaylistError();
		void onSessionStartRetry(SessionState st, String detail);
		void onConfigChanged(SolvolorPlaySpec spec);
		void invalidateStreamTime();
		long setTimeFreeLimitListenStart(SolvolorPlaySpec spec_);	// リストリクタ開始セット
		long updateTimeFreeLimitEnd(long now,SolvolorPlaySpec spec_);	// リストリクタ開始更新
		long getTimeFreeLimitEnd(SolvolorPlaySpec spec_);				// リストリクタ取得
		ProgramTracker getProgramTracker();						// ProgramTrackerインスタンス取得
	}

	/**
	 * Uptime of the most recent load-balancer style failure (a 4xx on playlist or chunk, or an
	 * empty 2xx playlist body); the controller will not open a new session until 10 s after this
	 * value.
	 */
	static final AtomicLong last_lb_error = new AtomicLong(0);

	/**
	 * Replaced as a whole by setPlaySpec and by af-pause resume; worker threads read fields from
	 * whichever object it refers to when they look.
	 */
	public SolvolorPlaySpec spec;			//parameter of play.
	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	final Callback callback;
	public StreamEngine(Context context,Handler handler,SolvolorMeta app_meta,Callback callback){
		this.context = context;
		this.handler = handler;
		this.app_meta = app_meta;
		this.callback = callback;
	}

	///// interval objects /////

	Controller controller;				//controller object
	PlayListThread playlist_thread;			//thread to update chunk-list
	DecodeThread decode_thread;
	AudioThread audio_thread;
	//
	volatile StreamSource stream;
	//audio buffer
	private final float stream_vol_min = AudioTrack.getMinVolume();
	/**
	 * Maps the 0..1 product of volume_rate and focus_volume onto the AudioTrack's min..max volume
	 * range in setAudioTrackVolume.
	 */
	private final float stream_vol_width = AudioTrack.getMaxVolume() - AudioTrack.getMinVolume();
	/**
	 * Volume on a 0..0xFFFF scale; setAudioTrackVolume divides it by 65535, so the default means
	 * full volume.
	 */
	volatile int	 volume_rate = 0xFFFF;
	volatile float focus_volume = 1.0f;
	/**
	 * First stop reason wins: Controller.cancel only replaces NoError, and reset_buffer restores
	 * NoError before each new controller starts.
	 */
	AtomicReference<PlayStopReason> stop_reason = new AtomicReference<>(PlayStopReason.NoError);

	/**
	 * Last pipeline summary that was logged; loaders log a new summary only when it differs from
	 * this one.
	 */
	static AtomicReference<String> pipeline_string_prev = new AtomicReference<>(null);

	///// play list thread and loader thread /////

	//URL of a chunk with its time and duration.
	static class URLWithTime{
		long time;						//! playback time in stream.
		String url;						//! url of music block.
		int duration_ms;				//! duration of music block.
		/**
		 * Chosen in parse_playlist as the chunk's time, an MD5 of URL plus ad id, or the URL
		 * itself; used as the key of url_map and start_cmtracking_hash_map.
		 */
		String url_map_key;			//! key string in url map.
	}

	//thread to update chunk list.
	class PlayListThread extends WorkerBase implements CancelChecker {
		final Controller controller;
		final AtomicReference<LBErrorIndicator> lb_error_indicator;
		/**
		 * Uptime of the first cancel, 0 while running; the controller tests it for a positive
		 * value to detect that this thread gave up.
		 */
		final AtomicLong time_cancelled = new AtomicLong(0);
		final CancelChecker cancel_checker = new CancelChecker() {
			@Override
			public boolean isCancelled() {
				return time_cancelled.get() != 0;
			}
		};
		/**
		 * The client is given cancel_checker so a pending playlist request aborts as soon as
		 * time_cancelled is set.
		 */
		final HTTPClient client = new HTTPClient(10000,10,"playlist",cancel_checker);

		public PlayListThread(Controller controller,LBErrorIndicator lb_error_indicator){
			this.controller = controller;
			this.lb_error_indicator = new AtomicReference<>(lb_error_indicator);
		}

		@Override
		public boolean isCancelled() {
			return time_cancelled.get() != 0;
		}
		@Override
		public void cancel() {
			synchronized(loader_lock){
				time_cancelled.compareAndSet(0,SystemClock.uptimeMillis());
				client.cancel();
				this.notifyEx();
				controller.notifyEx();
			}
		}
		public void setLBErrorIndicator(LBErrorIndicator lb_error_indicator){
			this.lb_error_indicator.set(lb_error_indicator);
		}

		/**
		 * Consecutive 5xx failures; reset only by a successful parse, so the third 5xx in a row
		 * ends the session.
		 */
		int countError5xx = 0;

		@Override
		public void run() {
			final long interval_redo = 5000;		//interval of update

			client.setCookiePot(true);				//cookie reuse
			long time_prev = SystemClock.elapsedRealtime();
			long time_next = SystemClock.elapsedRealtime();

			while(!isCancelled()) {

				// ----- try update chunk-list every interval_redo ms --------
				long time_now = SystemClock.elapsedRealtime();
				// With a complete chunk list parse_playlist skips parsing because ts_chunk_list is
				// set, and only tops up the loader queue from ts_chunk_next.
				if(hasTSChunkList()){
					parse_playlist(null,time_now);
					waitEx(1000);
					time_prev = time_now;
					continue;
				}

				//check failed block of LBs.
				if(lb_error_indicator.get().lb_error_detected.get()){
					log.e("seems aac loader failed to LB lots. restart session..");
					break;
				}

				// time_next is the uptime of the next scheduled fetch; a positive gap means the
				// thread just sleeps until then or until it is notified.
				long gap = time_next - time_now;
				if (gap <= 0) {
					try {
						byte[] buff = client.getHTTP(_playlist_url);
						long now = SystemClock.elapsedRealtime();
						// The next fetch defaults to 5 s after this response; the failure branches
						// below push it to 10 s and a failed parse pulls it to 2 s.
						time_next = now + interval_redo;
						if (buff != null && buff.length > 0) {
							// setTimefreeLimitStart acts only in time-shift mode and only once per
							// controller, while its stored limit is still -1.
							controller.setTimefreeLimitStart();
						}
						synchronized (StreamEngine.this.loader_lock) {
							if (time_cancelled.get() != 0) {
								;     //cancelled.
							}
							else {
								//check loader list
								pull_loader_queue();

								if (buff == null || client.rcode < 200 || client.rcode >= 300 || buff.length == 0) {           //retry later
									// A 2xx with an empty body counts as a load-balancer error
									// too, so the controller waits 10 s before its next session.
									if(buff != null && client.rcode >= 200 && client.rcode < 300 && buff.length == 0) last_lb_error.set(SystemClock.uptimeMillis());
									// Blocks still buffered anywhere in the pipeline; while any
									// remain, a failed fetch is retried instead of ending the
									// session.
									int playlist_queue_length = audio_thread.queue.size() + decode_thread.queue.size() + loader_queue.size();
									log.d("playlist API error %d /queue length=%d",client.rcode,playlist_queue_length);

									// Anything outside 4xx, including any response code below 400,
									// is treated as possibly temporary.
									if(client.rcode < 400 || client.rcode >= 500){
										// Playback can continue from the buffered blocks, so the
										// next fetch is delayed to 10 s.
										if(playlist_queue_length > 0) {   //at least one URL is still listed.
											log.e("cannot get playlist, but queue has data.retry..");
											time_prev = now;
											time_next = now + 10000;

										}
										else if(!callback.isNetworkConnected()){
											// Allows three minutes since time_prev, the last
											// successful fetch or the last retry made while data
											// was buffered; for example time_prev 0 and now 200000
											// gives rest = 180000 - 200000 < 0, so the session
											// restarts.
											long rest = 3 * 60 * 1000 + time_prev - now;
											if(rest <= 0) {
												log.e("missing network connection. restart session.");
												break;
											}

											callback.onPlaylistRetry(R.string.PlaylistRetry_MissingNetwork);
											log.e("missing network connection. retry. expire=%ds",rest/1000L);
											time_next = now + 10000;
										}
										else if(client.rcode >= 500 && client.rcode < 600 && ++countError5xx >= 3 ) {    //reset session if error 5xx is repeated.
											log.e("temporary error %d is repeated, restart session..", client.rcode);
											break;
										}
										else {
											callback.onPlaylistRetry(R.string.PlaylistRetry_TemporaryError);
											log.e("seems this is temporary error, retry..");
										}
										// Skips the time_prev update; the next iteration waits for
										// the remaining gap to time_next.
										continue;
									}
									else{
										// A 4xx is treated as permanent: the error time is
										// recorded so the controller waits 10 s, then this thread
										// ends.
										last_lb_error.set(SystemClock.uptimeMillis());
										log.e("permanent error %d , restart session..",client.rcode);
										break;
									}
								}else{
									//update chunk-list parsing
									if (!parse_playlist(buff,now)) {
										log.e("parse_playlist failed. retry after 2s.");
										time_next = now + 2000;
									}
									else {
										countError5xx = 0;
									}
									time_prev = now;
								}
							}
						}
					}catch(Throwable e){
						log.e("updatePlaylist:" + e + ",msg=" + e.getMessage());
						break;
					}

				}
				else{
					waitEx(gap);
				}
			}
			// Called on every exit path so the loaders' cancel checker and the controller both see
			// the end.
			cancel();       //cancel all thread.
			log.i("chunk-list thread end");
		}
	}


	//state: idle
	static final int ERROR = 0;
	static final int PENDING_LOAD = 1;
	static final int LOADING = 2;
	static final int PENDING_DECODE = 3;
	static class MusicBlock{
		public volatile int state;
		public URLWithTime ut;						//!< URL data
		/**
		 * Starts at 32768 bytes and is replaced by a larger array when a download's content length
		 * exceeds it; the array is kept when the block is recycled.
		 */
		public byte[] data = new byte[128 * 256];
		public int data_used = 0;

		public MusicBlock(){
			if(debug) log.d("MusicBlock allocated!");
		}
		/**
		 * Only the state and URL are reset; data and data_used are overwritten by the next
		 * download.
		 */
		public void init(URLWithTime ut) {
			state = PENDING_LOAD;
			this.ut = ut;
		}
	}
	static class PCMBlock{
		/**
		 * decoder.step writes decoded samples here and data_used records how many shorts are
		 * valid.
		 */
		short data[] = new short[1152000];	//!< block data(pcm 16bit)
		URLWithTime ut;
		int data_used;
		public PCMBlock() {
			if(debug) log.d("PCMBlock allocated!");
		}
	}


	//loader queue.
	LinkedBlockingQueue<MusicBlock> loader_queue = new LinkedBlockingQueue<>();
	/**
	 * Maps url_map_key to an expiry time in head_time units so a chunk seen in one live playlist
	 * fetch is not queued again by later fetches.
	 */
	HashMap<String,Long> url_map = new HashMap<>();


	/**
	 * CM tracking data keyed by the url_map_key of the chunk that starts the ad; the audio thread
	 * removes an entry when it first writes that chunk.
	 */
	HashMap<String,CMTrackingData> start_cmtracking_hash_map = new HashMap<>();

	/**
	 * Used only as the monitor for the shared loader and chunk-list state and as the object that
	 * loaders wait on.
	 */
	final Date loader_lock = new Date();

	final static int clip(int min,int max,int v){
		return (v < min ? min : (v > max ? max : v));
	}

	///// chunk list and its list-position /////
	String _playlist_url;
	/**
	 * Set only when the first parsed playlist already ends with ENDLIST; from then on no more
	 * playlist fetches are parsed.
	 */
	ArrayList<URLWithTime> ts_chunk_list;		//!< chunk-list for time-shift
	long ts_stream_start_time;							//!< stream start time
	long ts_stream_end_time;								//!< stream end time
	int ts_chunk_next = -1;										//!< next position in ts_chunk_list
	boolean ts_is_continuous = false;
	boolean ts_has_end = false;
	/**
	 * Epoch ms of the last seek or chunk-list creation; the decode and audio threads compare it
	 * with a copy taken under loader_lock to discard data from before a seek.
	 */
	AtomicLong ts_last_seek_changed = new AtomicLong();

	/**
	 * Keyed by URLWithTime instance; seekIfRequired fills it with already downloaded blocks, and
	 * the next refill reuses a block when the very same chunk object is queued again.
	 */
	final HashMap<URLWithTime,MusicBlock> aac_recycle_map = new HashMap<>();
	/**
	 * Milliseconds held in the PCM, AAC and loader queues, recomputed by each loader pass and read
	 * by parse_playlist to limit how much more to queue.
	 */
	AtomicInteger pipeline_duration = new AtomicInteger(0);

	//find chunk-position from time
	private int clipChunkPosition(int size, int pos) {
		int num = ((spec.buffer_duration + 10) * 1000 / block_duration) + 2;
		if (num > loader_count) num = loader_count;

		if (pos + num > size) pos = size - num;
		if (pos < 0) pos = 0;
		return pos;
	}

	/**
	 * Binary search over chunks sorted by time for the one containing reqtime, then clipped; a
	 * time before the list gives 0, and one after the end or inside a gap between chunks gives the
	 * clipped end. Example with chunks at 0, 5000, 10000 of 5000 ms: 7000 finds position 1, but
	 * size 3 minus num (at least 3) clips it to 0.
	 */
	private int findChunkPosition(long reqtime) {
		synchronized (loader_lock) {
			//list may not be update
			if (ts_chunk_list == null) return 0;
			final int size = ts_chunk_list.size();
			if (size == 0) return 0;

			if (reqtime <= ts_stream_start_time) return 0;
			if (reqtime >= ts_stream_end_time) return clipChunkPosition(size, size);

			int npos = size, ppos = 0;
			while (npos - ppos >= 1) {
				int pos = (npos + ppos) / 2;
				URLWithTime utlua = ts_chunk_list.get(pos);
				if (reqtime >= utlua.time && reqtime < utlua.time + utlua.duration_ms)
					return clipChunkPosition(size, pos);

				if (reqtime > utlua.time) ppos = pos + 1;
				else npos = pos;
			}
			return clipChunkPosition(size, size);
		}
	}

	/**
	 * True once a fixed list has been queued to its end, or a live list has reached ENDLIST; the
	 * audio thread uses it to tell the end of playback from an underrun.
	 */
	private boolean isChunkListComplete() {
		synchronized (loader_lock) {
			return (ts_chunk_list != null && ts_chunk_next >= ts_chunk_list.size())
					|| (ts_is_continuous && ts_has_end);
		}
	}

	private boolean hasTSChunkList() {
		synchronized (loader_lock) {
			return ts_chunk_list != null;
		}
	}
	// ----- one of loader thread(put from ts chunk-list thread) ---------------------------

	static final Pattern reEXTINF = Pattern.compile("#EXTINF:([\\d.]+)", Pattern.CASE_INSENSITIVE);
	static final Pattern reENDLIST = Pattern.compile("#EXT-X-ENDLIST", Pattern.CASE_INSENSITIVE);
	static final Pattern reChunkTime = Pattern.compile("/(\\d{4})(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2})_");
	static final Pattern reFillerTime = Pattern.compile("\\bts=(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})");
	static final Pattern reEXTDATETIME = Pattern.compile("#EXT-X-PROGRAM-DATE-TIME:(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3})");

	static final Pattern reEXT_X_IMPRESSION = Pattern.compile("#EXT-X-IMPRESSION:(.+)");
	static final Pattern reEXT_X_COMPANION_IMG_TRACKING = Pattern.compile("#EXT-X-COMPANION-IMG-TRACKING:(.+)");
	static final Pattern reEXT_X_COMPANION_IMG_PATH = Pattern.compile("#EXT-X-COMPANION-IMG-PATH:(.+)");
	static final Pattern reEXT_X_COMPANION_LINK = Pattern.compile("#EXT-X-COMPANION-LINK:(.+)");
	static final Pattern reEXT_X_COMPANION_CLICK_TRACKING = Pattern.compile("#EXT-X-COMPANION-CLICK-TRACKING:(.+)");
	static final Pattern reEXT_X_TRACKING_EVENT_START = Pattern.compile("#EXT-X-TRACKING-EVENT-START:(.+)");
	static final Pattern reEXT_X_TRACKING_EVENT_FQ = Pattern.compile("#EXT-X-TRACKING-EVENT-FQ:(.+)");
	static final Pattern reEXT_X_TRACKING_EVENT_MP = Pattern.compile("#EXT-X-TRACKING-EVENT-MP:(.+)");
	static final Pattern reEXT_X_TRACKING_EVENT_TQ = Pattern.compile("#EXT-X-TRACKING-EVENT-TQ:(.+)");
	static final Pattern reEXT_X_TRACKING_EVENT_END = Pattern.compile("#EXT-X-TRACKING-EVENT-END:(.+)");
	static final Pattern reEXT_X_AD_ID = Pattern.compile("#EXT-X-AD-ID:(.+)");
	static final Pattern reEXT_X_DISCONTINUITY = Pattern.compile("#EXT-X-DISCONTINUITY");
	static final Pattern reEXT_X_DURATION = Pattern.compile("#EXT-X-DURATION:([\\d.]+)");
	static final Pattern reEXT_X_AD_TRACKING = Pattern.compile("#EXT-X-AD-TRACKING:(.+)");

	/**
	 * Holds loader_lock for its whole run. It first parses the playlist text, but only while no
	 * fixed chunk list exists and no end was seen, then queues MusicBlocks either from the freshly
	 * parsed live list or from ts_chunk_list at ts_chunk_next. data may be null only when no
	 * parsing will happen; head_time is the uptime used for url_map expiry.
	 */
	boolean parse_playlist(byte[] data,long head_time) {
		long time_create = System.currentTimeMillis();
		//array to hold URL and program time
		ArrayList<URLWithTime> list = new ArrayList<URLWithTime>();
		boolean bEndList = false;

		synchronized (loader_lock) {
			if (ts_chunk_list == null && !ts_has_end) {
				String text = TextUtil.decodeUTF8(data);
				//read data with calculate time. program
				String lines[] = text.split("[\\r\\n]+");
				int duration_ms = block_duration;
				long time = 0;

				//EXT-X-COMPANION-LINK の後ろに EXT-X-COMPANION-CLICK-TRACKING の行を追加する。
				ArrayList<String> line_list = new ArrayList<String>();
				// The extra line is parsed like any other tag in the loop below, so its URL is
				// appended to the current banner's clickTrackingUrls.
				for(String url : lines) {
					line_list.add(url);
					if(reEXT_X_COMPANION_LINK.matcher(url).find()){
						final String TRACKING_DUMMY = "#EXT-X-COMPANION-CLICK-TRACKING:http://tracking.example/redirect.php";
						line_list.add(TRACKING_DUMMY);
					}
				}

				// Set by an AD-ID tag so that the first DISCONTINUITY after it keeps ad_id; any
				// later DISCONTINUITY clears ad_id.
				boolean nextAD_TRA = false;
				// Collects ad tags until the next chunk URI; it is attached to that chunk only
				// when it carries an ad id, otherwise it keeps collecting.
				CMTrackingData cm_tracking_data = null;
				String ad_id = null;

				// Each tag line is matched against the patterns in the order below and only the
				// first match is used; ENDLIST stops parsing, so lines after it are ignored.
				for (String line_origin : line_list) {
					Log.e("PlaylistLine","" + line_origin);

					String line = line_origin.trim();
					if(line.length() == 0) continue;
					if (line.charAt(0) == '#') {
						Matcher mae = reENDLIST.matcher(line);
						if (mae.find()) {
							//end of list
							bEndList = true;
							break;
						} else if ((mae = reEXTDATETIME.matcher(line)).find()) {
							// Sets the time used for later URIs whose names carry no stamp; a
							// positive value also switches keys to chunk times and skips the
							// back-calculation below.
							time = SolvolorTime.parseDateTime(
									TextUtil.parse_int(mae.group(1), 0),
									TextUtil.parse_int(mae.group(2), 0),
									TextUtil.parse_int(mae.group(3), 0),
									TextUtil.parse_int(mae.group(4), 0),
									TextUtil.parse_int(mae.group(5), 0),
									TextUtil.parse_int(mae.group(6), 0),
									TextUtil.parse_int(mae.group(7), 0));
						} else if ((mae = reEXTINF.matcher(line)).find()) {
							//duration in millisecond
							duration_ms = (int) (Float.parseFloat(mae.group(1)) * 1000.0f + 0.5f);
						} else if ((mae = reEXT_X_IMPRESSION.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.addImpressionUrl(mae.group(1));
						} else if ((mae = reEXT_X_COMPANION_IMG_TRACKING.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							if(cm_tracking_data.getCompanionBannerData() == null) cm_tracking_data.setCompanionBannerData(new CompanionBannerData());
							cm_tracking_data.getCompanionBannerData().imgTrackingUrls.add(mae.group(1));
						} else if ((mae = reEXT_X_COMPANION_IMG_PATH.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							if(cm_tracking_data.getCompanionBannerData() == null) cm_tracking_data.setCompanionBannerData(new CompanionBannerData());
							cm_tracking_data.getCompanionBannerData().imgUrl = mae.group(1);
						} else if ((mae = reEXT_X_COMPANION_LINK.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							if(cm_tracking_data.getCompanionBannerData() == null) cm_tracking_data.setCompanionBannerData(new CompanionBannerData());
							cm_tracking_data.getCompanionBannerData().imgLinkUrl = mae.group(1);
						} else if ((mae = reEXT_X_TRACKING_EVENT_START.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.addEventStartUrls(mae.group(1));
						} else if ((mae = reEXT_X_TRACKING_EVENT_FQ.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.addEventFQUrls(mae.group(1));
						} else if ((mae = reEXT_X_TRACKING_EVENT_MP.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.addEventMPUrls(mae.group(1));
						} else if ((mae = reEXT_X_TRACKING_EVENT_TQ.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.addEventTQUrls(mae.group(1));
						} else if ((mae = reEXT_X_TRACKING_EVENT_END.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.addEventEndUrls(mae.group(1));
						} else if ((mae = reEXT_X_AD_ID.matcher(line)).find()) {
							cm_tracking_data = new CMTrackingData();
							ad_id = mae.group(1);
							cm_tracking_data.setAdId(ad_id);
							if(cm_tracking_data.getCompanionBannerData() == null) cm_tracking_data.setCompanionBannerData(new CompanionBannerData());
							cm_tracking_data.getCompanionBannerData().adId = ad_id;
							nextAD_TRA = true;
						} else if ((mae = reEXT_X_DURATION.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							// Truncated rather than rounded, unlike EXTINF.
							cm_tracking_data.setDuration((int)(Float.parseFloat(mae.group(1)) * 1000.0f));
						} else if ((mae = reEXT_X_DISCONTINUITY.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.setHasDiscontinuity(true);
							if(nextAD_TRA) nextAD_TRA = false;
							else ad_id = null;
						} else if ((mae = reEXT_X_COMPANION_CLICK_TRACKING.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							if(cm_tracking_data.getCompanionBannerData() == null) cm_tracking_data.setCompanionBannerData(new CompanionBannerData());
							cm_tracking_data.getCompanionBannerData().clickTrackingUrls.add(mae.group(1));
						} else if ((mae = reEXT_X_AD_TRACKING.matcher(line)).find()) {
							if(cm_tracking_data == null) cm_tracking_data = new CMTrackingData();
							cm_tracking_data.addAdTrackingUrl(mae.group(1));
						}
					} else {
						//create URL data
						URLWithTime e = new URLWithTime();
						e.duration_ms = duration_ms;

						Matcher m2;
						// A stamp in the URI wins, with seconds precision; otherwise the last
						// PROGRAM-DATE-TIME value is used, which is 0 when none has been seen.
						if (((m2 = reChunkTime.matcher(line)).find())
								|| ((m2 = reFillerTime.matcher(line)).find())) {
							e.time = SolvolorTime.parseDateTime(
									TextUtil.parse_int(m2.group(1), 0),
									TextUtil.parse_int(m2.group(2), 0),
									TextUtil.parse_int(m2.group(3), 0),
									TextUtil.parse_int(m2.group(4), 0),
									TextUtil.parse_int(m2.group(5), 0),
									TextUtil.parse_int(m2.group(6), 0),
									0);
						} else {
							e.time = time;
						}
						// Relative URIs are resolved against the selected stream's media path, or
						// against the playlist URL when no stream is set.
						if (stream != null) {
							e.url = StreamSource.resolveUrl(stream.media_url_path, _playlist_url, line);
						} else {
							//Error, but continue the task.
							e.url = StreamSource.resolveUrl(_playlist_url, _playlist_url, line);
						}
						//キーを生成しておく
						boolean bHasADID = cm_tracking_data == null? false:!TextUtils.isEmpty(cm_tracking_data.getAdId());

						// Keys on the playlist's DATE-TIME presence, not on e.time: with it the
						// chunk time is the key; with an ad id the key hashes URL plus ad id so
						// the same URL in different ad slots stays distinct; otherwise the URL is
						// the key.
						if(time > 0) e.url_map_key = String.valueOf(e.time);
						else if(bHasADID) e.url_map_key = TextUtil.digestMD5(e.url + (ad_id == null?"":ad_id));
						else e.url_map_key = e.url;

						// The tracking data is handed to this chunk and cleared, so following
						// chunks start a new collection.
						if(bHasADID && cm_tracking_data != null){
							start_cmtracking_hash_map.put(e.url_map_key,cm_tracking_data);
							cm_tracking_data = null;
						}

						list.add(e);
					}
				}

				// An ended playlist with no chunks reports the program end as the position and
				// stops with TimeShiftLastPointIsCM, skipping the queueing step.
				if (bEndList&&list.size()==0) {
					long time_now = System.currentTimeMillis();
					callback.onProgress(time_now,spec.program_end - 1);
					controller.cancel(PlayStopReason.TimeShiftLastPointIsCM);
					return true;

				}
				else if (time > 0||spec.isTimeShift()) {
					//program tracking mode. list is sufficient.
				}
				else {
					//calculate time back.
					long t = time_create;
					for (int i = list.size() - 1; i >= 0; i--) {
						URLWithTime e = list.get(i);
						t -= e.duration_ms;
						e.time = t;
					}
				}

				// No ENDLIST marks a live list; ENDLIST after a live list only records the end;
				// ENDLIST on the first parse makes this list the fixed chunk list.
				if (!bEndList) {
					//list without end. periodic list.
					ts_is_continuous = true;

				}
				else if (ts_is_continuous) {
					ts_has_end = true;
				}
				else {
					ts_chunk_list = list;
					// The parsed list is swapped out so it is not queued twice; the fixed list is
					// then filled from ts_chunk_next in the branch below.
					list = new ArrayList<URLWithTime>();
					final int N = ts_chunk_list.size();
					if (N > 0) {
						// Walks backwards and recomputes each duration from the next chunk's
						// start; times 0, 4800, 10000 give durations 4800 and 5200, and the last
						// chunk keeps its EXTINF value.
						long last_time = 0;
						for (int i = N - 1; i >= 0; i--) {
							URLWithTime e = ts_chunk_list.get(i);
							if (last_time > 0) e.duration_ms = (int) (last_time - e.time);
							last_time = e.time;
						}
						URLWithTime front = ts_chunk_list.get(0);
						ts_stream_start_time = front.time;
						URLWithTime back = ts_chunk_list.get(N - 1);
						ts_stream_end_time = back.time + back.duration_ms;
					}
					// Starts a new seek generation and also opens the 60 s window in which the
					// fill target is capped at 25 s.
					ts_last_seek_changed.set(System.currentTimeMillis());
					ts_chunk_next = findChunkPosition(spec.seek_time);
				}
			}

			int items_duration = 0;	//duration of chunks put to loader queue.

			//buffer limitation
			int dur_pipeline = pipeline_duration.get();
			// Target buffer is buffer_duration plus 10 s, at least 10 s; buffer_duration 20 gives
			// 30000 ms.
			int size_limit_ms = spec.buffer_duration * 1000 + 10 * 1000;
			if (size_limit_ms < 10 * 1000) size_limit_ms = 10 * 1000;

			int count = 0;

			/*
			 * チャンクリストの読み込み完了以前は配下の処理で終わる
			 */

			if (ts_chunk_list == null) {
				//tracking newest chunk list.
				final int N = list.size();
				int playlist_duration = 0;	//stream duration by adding duration_ms of chunks in list.
				for (URLWithTime ut : list) playlist_duration += ut.duration_ms;

				// Example with a 60000 ms list, a 30000 ms limit and 25000 ms already in the
				// pipeline: dur_remain is 30000, so the oldest chunks up to 30000 ms are dropped,
				// and dur_limit_back = 60000+30000-25000+10000 is clipped to 60000, so the rest
				// are queued. With 50000 ms in the pipeline dur_limit_back is 50000 and the last
				// 10000 ms wait for a later fetch.
				size_limit_ms = clip(0, playlist_duration, size_limit_ms);
				int dur_remain = playlist_duration - size_limit_ms;
				int dur_limit_back = playlist_duration + size_limit_ms - dur_pipeline + 10 * 1000;	//to the list's end until the pipeline holds the limit + 10sec
				dur_limit_back = clip(dur_remain, playlist_duration, dur_limit_back);
				int loader_items_duration = 0;
				for (int i = 0; i < N; ) {
					URLWithTime e = list.get(i++);

					// Chunks already known still count toward the running position so the old/new
					// limits refer to positions in the list.
					if (url_map.containsKey(e.url_map_key)) {
						loader_items_duration += e.duration_ms;
						continue;
					}
					if (loader_items_duration + e.duration_ms <= dur_remain) {
						//too old list item. do not track later sec
						log.e("drop by over buffering. pos=%s(%dms),dur=%d,playlist_dur=%d", sdf1.format(new Date(e.time)), e.time - time_create, e.duration_ms, playlist_duration);
						// Dropped keys are remembered for 600 s so later fetches skip them instead
						// of queueing them.
						url_map.put(e.url_map_key, head_time + 600 * 1000);
						loader_items_duration += e.duration_ms;
						continue;
					}
					if (loader_items_duration + e.duration_ms > dur_limit_back) {
						//too latest list item. do not add to loader queue.
						log.e("drop by pipeline full. pos=%s(%dms),dur=%d,playlist_dur=%d", sdf1.format(new Date(e.time)), e.time - time_create, e.duration_ms, playlist_duration);
						url_map.put(e.url_map_key, head_time + 600 * 1000);
						loader_items_duration += e.duration_ms;
						continue;
					}

					// A block is allocated only when the pool is empty; running out of memory ends
					// queueing for this call.
					if (item_pool.size() == 0) {
						try{
							item_pool.put(new MusicBlock());
						}catch(OutOfMemoryError err){
							log.w("cannot allocate memory block: aac data");
							break;
						}catch (InterruptedException e1) {
							log.w("cannot put memory block to queue: aac data");
							break;
						}
					}

					// Queued keys expire 300 s after head_time; the expiry loop at the end of this
					// method removes them.
					url_map.put(e.url_map_key, head_time + 300 * 1000);
					//put loader
					MusicBlock item = item_pool.poll();
					item.init(e);
					loader_items_duration += e.duration_ms;
					items_duration += e.duration_ms;
					count++;
					long time_put_start = System.currentTimeMillis();
					// Drains finished head blocks before adding the new one.
					pull_loader_queue();

					log.d("%s(%dms) put to loader queue. dur=%d,playlist_dur=%d", sdf1.format(new Date(item.ut.time)), item.ut.time - time_create, e.duration_ms, playlist_duration);
					putQueue(loader_queue, item);

					long elp = System.currentTimeMillis() - time_put_start;
					if (elp >= 500) {
						log.w("too long loader_queue blocking." + elp);
					}
					// Wakes one loader waiting on loader_lock; notify needs the lock, which this
					// method holds.
					this.loader_lock.notify();
				}
			} else {
				//fill loader from chunk list.
				long delta = System.currentTimeMillis() - ts_last_seek_changed.get();
				if (delta < 60 * 1000) {
					log.d("buffer limited. delta=%s,before=%s",delta,size_limit_ms);
					if (size_limit_ms > 25 * 1000) size_limit_ms = 25 * 1000;
				}
				// Queues chunks until their total reaches the target minus what the pipeline
				// already holds; a 25000 ms target with 10000 ms buffered queues three 5000 ms
				// chunks.
				for (int fill_limit = size_limit_ms - dur_pipeline; (fill_limit - items_duration) > 0 && ts_chunk_next < ts_chunk_list.size(); ) {
					URLWithTime e = ts_chunk_list.get(ts_chunk_next++);

					if (item_pool.size() == 0) {
						try{
							item_pool.put(new MusicBlock());
						}catch(OutOfMemoryError err){
							log.w("cannot allocate memory block: aac data");
							break;
						}catch (InterruptedException ee) {
							log.w("cannot put memory block to queue: aac data");
							break;
						}
					}

					// A block saved at a seek is still PENDING_DECODE, so pull_loader_queue sends
					// it to the decoder without downloading it again.
					MusicBlock item = this.aac_recycle_map.get(e);
					if (item == null) {
						item = item_pool.poll();
						item.init(e);
					}

					count++;
					items_duration += e.duration_ms;
					long time_put_start = System.currentTimeMillis();
					pull_loader_queue();
					log.d("%s put to loader queue.", sdf1.format(new Date(item.ut.time)));
					putQueue(loader_queue, item);

					long elp = System.currentTimeMillis() - time_put_start;
					if (elp >= 500) {
						log.w("too long loader_queue blocking." + elp);
					}
					this.loader_lock.notify();

				}

				// Reuse applies only to the first refill after a seek.
				this.aac_recycle_map.clear();
			}

			//remove expired url_map entries.
			ArrayList<String> lke = new ArrayList<String>(url_map.size());
			for (Map.Entry<String,Long> e : this.url_map.entrySet()) {
				if (head_time >= e.getValue()) lke.add(e.getKey());
			}

			for (String k : lke) {
				url_map.remove(k);
			}

			// Logs only when the count is neither 1 nor 2.
			if (count != 1 && count != 2) {
				log.d("parse_playlist: push %d item. items_duration=%d,pipeline_duration=%d,buffer_limit=%d", count,items_duration,dur_pipeline,size_limit_ms);
			}
			return true;
		}
	}

	/**
	 * Moves blocks from the head of loader_queue only while they are finished: ERROR blocks go
	 * back to the pool and their chunk is skipped, PENDING_DECODE blocks go to the decoder, and
	 * the first PENDING_LOAD or LOADING block stops the drain. For [PENDING_DECODE, LOADING,
	 * PENDING_DECODE] only the first moves.
	 */
	void pull_loader_queue() {
		synchronized(loader_lock){
			while (true) {
				MusicBlock item = loader_queue.peek();    //get head of queue
				if (item == null) break;

				if (item.state == ERROR) {
					MusicBlock errblock = loader_queue.poll();    //remove head
					putQueue(item_pool, errblock);
				} else if (item.state == PENDING_DECODE) {

					MusicBlock decode_request = loader_queue.poll();
					int dur = putQueue(decode_thread.queue, decode_request);
					// The decoder's queue_duration grows only when the put succeeded, keeping it
					// equal to the blocks it actually holds.
					if(dur > 0) decode_thread.queue_duration.addAndGet(dur);
					decode_thread.notifyEx();
				} else {
					//reserved
					break;
				}
			}
		}
	}

	//loader thread use block duration as its block size.
	class LoaderThread extends WorkerBase implements CancelChecker{
		/**
		 * The block being downloaded; the receiver writes into it, so it is set before each
		 * request.
		 */
		MusicBlock dl_target;
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		HTTPClient client = new HTTPClient(0, 0, "musicdata",this);
		final LBErrorIndicator lb_error_indicator;

		public LoaderThread(LBErrorIndicator lb_error_indicator){
			this.lb_error_indicator = lb_error_indicator;
		}

		@Override
		public boolean isCancelled() {
			return bCancelled.get();
		}

		/**
		 * notifyAll wakes every loader waiting on loader_lock; loaders that are not cancelled go
		 * back to waiting after their scan.
		 */
		@Override
		public void cancel() {
			synchronized(loader_lock) {
				bCancelled.set(true);
				client.cancel();
				loader_lock.notifyAll();
			}
		}

		/**
		 * Reads exactly content_length bytes into dl_target and returns a shared placeholder array
		 * as the success marker, or null on failure; the payload itself stays in dl_target.
		 * Responses without a positive content length are rejected.
		 */
		final HTTPClientReceiver receiver = new HTTPClientReceiver() {
			byte[] dummy = new byte[1024];
			@Override
			public byte[] onHTTPClientStream(CancelChecker checker, InputStream in, int content_length) {
				try {
					//////////////////////////////////////////////////////////////////////
					if (content_length < 1) {
						log.e("incorrect content_length %d", content_length);
						return null;
					}

					//create buffer
					if (dl_target.data == null || dl_target.data.length < content_length) dl_target.data = new byte[content_length];
					dl_target.data_used = 0;

					//recv loop
					for (; dl_target.data_used < content_length; ) {
						if(bCancelled.get()) return null;
						int rs = in.read(dl_target.data, dl_target.data_used, content_length - dl_target.data_used);
						// An early end of stream leaves data_used short, which the length check
						// turns into a failure.
						if (rs < 0) break;
						dl_target.data_used += rs;
					}
					if (content_length != dl_target.data_used) {
						if(!bCancelled.get()) log.e("length mismatch.");
						return null;
					}
				} catch (Throwable ex) {
					log.e("read error. " + ex.getClass().getSimpleName() + ":" + ex.getMessage());
					return null;
				}

				//////////////////////////////////////////////////////////////////////
				return dummy;
			}
		};

		@Override
		public void run() {
			try {
				for(;!bCancelled.get();) {
					MusicBlock item = null;
					int count = 0;
					int count_before = 0;	//number of blocks before the picked one.
					StringBuilder dq = new StringBuilder();
					synchronized (loader_lock) {
						if (bCancelled.get()) break;

						// One pass sums the durations of all queued blocks into count, claims the
						// first PENDING_LOAD block, builds a state string (E, P, L, _ and L! for
						// the claimed one) for the log, and counts the blocks ahead of the claim.
						for (Iterator<MusicBlock> it = loader_queue.iterator(); ; ) {
							if ((it.hasNext()) == false) break;
							MusicBlock e = it.next();
							if (bCancelled.get()) break;

							int ms = e.ut.duration_ms;
							count+=ms;

							if (item != null || e.state != PENDING_LOAD) {
								dq.append(e.state == ERROR ? 'E' : e.state == PENDING_LOAD ? 'P' : e.state == LOADING ? 'L' : e.state == PENDING_DECODE ? '_' : '?');
							}
							else {
								//pick first item in PENDING_LOAD state.
								e.state = LOADING;
								item = e;
								dq.append("L!");
							}
							if (item == null) count_before++;
						}
					}
					if (bCancelled.get()) break;

					int dur_pcm = audio_thread.queue_duration.get();
					int dur_aac = decode_thread.queue_duration.get();
					// Sum of PCM, AAC and loader queue milliseconds; parse_playlist reads it to
					// decide how much more to queue.
					pipeline_duration.set(dur_pcm + dur_aac + count);

					// Nothing to claim: wait up to 2.5 s for parse_playlist or a cancel to notify.
					if (item == null) {
						//wait for queue update
						wait_object(loader_lock, 2500);
					} else {
						String pip = String.format("pcm=%d,aac=%d,load=%s", dur_pcm,dur_aac,dq.toString());
						if(!pip.equals(pipeline_string_prev.getAndSet(pip))){
							log.v(pip);
						}

						// Initial loading ends once 15 s of audio is decoded or waiting to decode;
						// keep-alive stays disabled until then.
						if (dur_aac + dur_pcm >= 15000) {
							bInitialLoading.set(false);
						}
						client.bDisableKeepAlive = bInitialLoading.get();
						client.time_expect_connect = 1000;
						client.time_expect_read = 4000;
						// Time-shift downloads get 60 s timeouts and up to 300 tries because
						// playback can pause while data is loading.
						if(spec.isTimeShift()){
							client.timeout_connect = 60000;
							client.timeout_read = 60000;
							client.max_try = 300;
						}else{

							//set timeout value by real-time factor.
							int timeout;
							if (bInitialLoading.get()) timeout = 4000;
							else timeout = ((dur_aac + dur_pcm) + 1000);
							if (timeout < 2000) timeout = 2000;
							if (timeout > 12000) timeout = 12000;
							client.timeout_connect = timeout;
							client.timeout_read = 10000;
							client.max_try = (((dur_aac + dur_pcm) / 1000) + count_before) / 2 + 2;
						}

						dl_target = item;
						byte[] data = client.getHTTP(item.ut.url, this.receiver);

						// A 4xx flags this session's indicator so the playlist thread ends the
						// session, and records the time for the controller's 10 s wait.
						if(client.rcode >= 400 && client.rcode < 500){
							lb_error_indicator.lb_error_detected.set(true);
							last_lb_error.set(SystemClock.uptimeMillis());
						}

						synchronized (loader_lock) {
							// Only a block still LOADING takes the result; a block that
							// loader_abort set to ERROR meanwhile stays ERROR.
							if (item.state == LOADING) {
								item.state = (data == null ? ERROR : PENDING_DECODE);
							}

							//pending_decode items are sent to decode_thread.queue.
							pull_loader_queue();
						}
					}
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}finally{
				// Marks the thread cancelled on any exit so parse_playlist's notifications no
				// longer target it.
				cancel();
				log.i("loader thread end");
			}
		}
	}

	/** Waits on o until notified or ms have passed. */
	static void wait_object(Object o, long ms) {
		synchronized (o) {
			try {
				o.wait(ms);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/**
	 * Replaces every slot of loader_list with a new daemon thread sharing the given indicator.
	 */
	void loader_start(LBErrorIndicator lb_error_indicator){
		synchronized(loader_lock){
			for(int i = 0; i < loader_count; i++) {
				loader_list[i] = new LoaderThread(lb_error_indicator);
				loader_list[i].setDaemon(true);
				loader_list[i].start();
			}
		}
	}
	/**
	 * Waits for each started loader that is still alive.
	 */
	void loader_join(){
		for(int i = 0; i < loader_count; i++){
			if(loader_list[i] != null && loader_list[i].isAlive()){
				loader_list[i].joinLoop(log,"loader_join");
			}
		}
	}
	void loader_cancel(){
		synchronized(loader_lock){
			// Each loader stops at its next cancel check; an active download is aborted through
			// its client.
			for(LoaderThread e : loader_list) e.cancel();
		}
	}
	//mark queued blocks as error and restart loader threads.
	void loader_abort(LBErrorIndicator lb_error_indicator){
		synchronized(loader_lock){
			// ERROR blocks are returned to the pool by the next pull_loader_queue, and finished
			// downloads cannot overwrite ERROR.
			for(MusicBlock e : loader_queue) e.state = ERROR;
			loader_cancel();
			loader_start(lb_error_indicator);
		}
	}
	final LoaderThread loader_list[] = new LoaderThread[loader_count];

	///// audio output thread /////

	//threads of delay-queue for audio output
	class AudioThread extends WorkerBase{
		final boolean enableAacPlus;
		final LinkedBlockingQueue<PCMBlock> queue = new LinkedBlockingQueue<>();
		/**
		 * Milliseconds of PCM queued; the decoder adds a block's duration when queueing it and
		 * this thread subtracts it when polling.
		 */
		final AtomicInteger queue_duration = new AtomicInteger(0);

		public AudioThread(boolean enableAacPlus){
			this.enableAacPlus = enableAacPlus;
		}
		volatile AudioTrack audio;
		final Date lock = new Date();
		/**
		 * CM data waiting for its marker; markers and entries are added in the same order, so each
		 * marker pops the matching entry.
		 */
		private LinkedBlockingQueue<CMTrackingData> cmQueue = new LinkedBlockingQueue<>();	//CMTrackingData waiting for marker notification

		/**
		 * Example: volume_rate 0xFFFF, focus_volume 0.5 and a 0..1 track range give 0.5. Returns
		 * true when no track exists yet.
		 */
		boolean setAudioTrackVolume(){
			synchronized(lock) {
				if(audio == null) return true;

				float vol = (volume_rate / 65535.0f) * focus_volume * stream_vol_width + stream_vol_min;        //0 to max_volume
				boolean bResult;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (audio.setVolume(vol) == AudioTrack.SUCCESS) bResult = true;
					else bResult = false;
				} else {
					if (audio.setStereoVolume(vol, vol) == AudioTrack.SUCCESS) bResult = true;
					else bResult = false;
				}
				return bResult;
			}
		}

		final AudioTrack.OnPlaybackPositionUpdateListener position_listener = new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onPeriodicNotification(AudioTrack track) {
				// The periodic notification set below wakes the write loop, which may be sleeping
				// after a large write.
				AudioThread.this.notifyEx();
			}

			@Override
			public void onMarkerReached(AudioTrack track) {
				callback.onStartCM(cmQueue.poll());
			}
		};

		/**
		 * Interrupting and notifying both break waits, but the loops only exit through
		 * controller.bStopRequest.
		 */
		@Override
		public void cancel() {
			this.interrupt();
			this.notifyEx();
		}
		/**
		 * Returns all queued PCM to the pool under loader_lock and zeroes the duration counter to
		 * match.
		 */
		public void clearQueue(){
			synchronized(loader_lock){
				for(;;) {
					try {
						PCMBlock pb = queue.poll();
						if(pb == null) break;
						pcm_pool.put(pb);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				queue_duration.set(0);
			}
		}

		@Override
		public void run() {
			try {
				// 48000 Hz for AAC+ and 24000 Hz otherwise; bs00 caps each write at sample_rate/2
				// shorts, which in stereo is a quarter second of audio.
				final int sample_rate = this.enableAacPlus ? 48000 : 48000 / 2;
				final int bs00 = sample_rate / 2;        //max write size for one call
				long time_underrun = 0;
				// Each pass creates a track, plays until play_loop ends, and releases the track in
				// finally; only a stop request or an audio-output error ends the thread.
				for(;;){
					if(controller.bStopRequest.get()) return;

					int min_buffer_size = AudioTrack.getMinBufferSize(sample_rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
					//1sec of pcm 16bit stereo, rounded up to multiple of min_buffer_size
					int buffer_1sec = (sample_rate * 4 + min_buffer_size - 1) / min_buffer_size * min_buffer_size;
					log.d("(audio buffer check. min=%d,1sec=%d", min_buffer_size, buffer_1sec);

					synchronized (lock) {
						audio = null;
						int buffer_size = buffer_1sec;
						// On failure the buffer shrinks by one second while it is at least two
						// seconds, then by the minimum size while at least twice that; below that
						// the controller is cancelled with Error_Audio_Output.
						while (true) {
							int old_bs = 0;
							try {
								old_bs = buffer_size;
								log.d("(create AudioTrack. buffer=%d", buffer_size);

								audio = new AudioTrack(
										AudioManager.STREAM_MUSIC,
										sample_rate,
										AudioFormat.CHANNEL_CONFIGURATION_STEREO,
										AudioFormat.ENCODING_PCM_16BIT,		// use short.
										buffer_size,
										AudioTrack.MODE_STREAM);
								audio.setPlaybackPositionUpdateListener(this.position_listener);
								// Periodic notification every sample_rate/2 frames, half a second
								// of audio.
								audio.setPositionNotificationPeriod(sample_rate / 2);
								audio.play();
								setAudioTrackVolume();

								log.d(")create AudioTrack. buffer=%d", buffer_size);
								break;
							} catch (Throwable e) {
								if(audio != null){		//失敗時にreleaseする。
									audio.release();
									audio = null;
								}
								if (old_bs >= buffer_1sec * 2) buffer_size = old_bs - buffer_1sec;
								else if (old_bs >= min_buffer_size * 2) buffer_size = old_bs - min_buffer_size;
								else {
									e.printStackTrace();
									controller.cancel(PlayStopReason.Error_Audio_Output);
									return;
								}
							}
						}
					}

					PCMBlock mb = null;
					int mb_offset = 0;
					long time_seek_window = 0;
					try {
						//wait for buffering
						for (; ; ) {
							int dur1 = queue_duration.get();
							int dur2 = decode_thread.queue_duration.get();
							if ((dur1 < 5000 || dur1 + dur2 < 10000)
									&& (ts_chunk_list == null || ts_chunk_list.size() > 2)) {
								if (controller.bStopRequest.get()) return;
								callback.onBufferChanged(dur1 + dur2);
								long now = System.currentTimeMillis();
								if (controller.bSessionOpen.get() && now - time_underrun >= 5000) {
									callback.onBufferUnderrun();
									time_underrun = now;
								}
								waitEx(100);
								continue;
							}
							break;
						}
						time_underrun = System.currentTimeMillis();

						play_loop:
						for (; ; ) {
							if (controller.bStopRequest.get()) {
								break;
							}

							// A fully written block goes back to the PCM pool before the next one
							// is polled.
							if (mb != null && mb_offset >= mb.data_used) {
								try {
									pcm_pool.put(mb);
								} catch (Throwable e) {
									e.printStackTrace();
								}
								mb_offset = 0;
								mb = null;
							}

							if (mb == null) {
								long last_time = System.currentTimeMillis();

								PCMBlock pcmb;
								synchronized (loader_lock) {
									// The seek generation is captured with the poll so a seek
									// after this point is detected during progress and writing.
									time_seek_window = ts_last_seek_changed.get();

									int dur1 = queue_duration.get();
									int dur2 = decode_thread.queue_duration.get();
									callback.onBufferChanged(dur1 + dur2);

									pcmb = this.queue.poll();
									if (pcmb != null) {
										queue_duration.addAndGet(- pcmb.ut.duration_ms);
									}
								}
								// With nothing to play: if paused just wait; if more chunks are
								// expected, report underrun after 3 s without data; if the list is
								// complete, 5 s without data ends playback as PlayListFinished.
								if (pcmb == null) {
									if (af_pause.get()) {
										log.d("waiting af_pause(1)");
									} else if (controller.bSessionOpen.get()) {
										long elapsed = last_time - time_underrun;
										if (elapsed >= 3000 && !isChunkListComplete()) {
											callback.onBufferUnderrun();
											log.d("underrun. queue: loader=%d,decode=%d,play=%d,pool=%d",
													loader_queue.size(),
													decode_thread.queue.size(),
													queue.size(),
													item_pool.size()
											);
											time_underrun = last_time;
										}
										else if (elapsed >= 5000 && isChunkListComplete() && !af_pause.get()) {
											//last block end at ts_stream_end_time
											callback.onProgress(last_time, spec.program_end - 1);
											controller.cancel(PlayStopReason.PlayListFinished);
											break;
										}
									}
									waitEx(100);
									continue;
								}

								mb = pcmb;
								mb_offset = 0;
								time_underrun = last_time;

								// While paused the block is held but not written, because the
								// write loop breaks on af_pause.
								if (af_pause.get()) {
									log.d("waiting af_pause(2)");
								}
								else {
									//check stopper_time
									long next_time = mb.ut.time;
									if (controller.stop_at > 0 && next_time >= controller.stop_at && !af_pause.get()) {
										controller.stop_at = 0;
										controller.cancel(PlayStopReason.Stopper);
										return;
									}
									else if (spec.isTimeShift() && next_time >= spec.program_end && !af_pause.get()) {
										callback.onProgress(last_time, spec.program_end - 1);
										controller.cancel(PlayStopReason.PlayListFinished);
										return;
									} else if (controller.isTimefreeLimitEnd(last_time, false, next_time)) {
										controller.cancel(PlayStopReason.TimeShiftLimiter);
										return;
									}

									// Progress and the resume position are updated only when no
									// seek happened since the poll.
									if (time_seek_window == ts_last_seek_changed.get()) {
										af_pause_seek_time.set(next_time);        //remember current time.
										controller.creator_env.retry_seek_time = next_time;        //safety operation
										callback.onProgress(last_time, mb.ut.time);
									}

									//1-time debug
									if (!this.enableAacPlus) {
										short minv = Short.MAX_VALUE, maxv = Short.MIN_VALUE;
										for (int i = 0, N = mb.data_used; i < N; i++) {
											short v = mb.data[i];
											if (v < minv) minv = v;
											if (v > maxv) maxv = v;
										}
										log.e("poll pcm block: data_used=%d,sample min=%d,max=%d", mb.data_used, minv, maxv);
									}
								}
							}

							//into block data..
							String cm_url = "";
							while (!controller.bStopRequest.get()) {
								// A seek during writing skips the rest of the block.
								if (time_seek_window != ts_last_seek_changed.get()) {
									mb_offset = mb.data_used;
									break;
								}
								if (mb_offset >= mb.data_used) break;
								if (af_pause.get()) break;
								int wr = mb.data_used - mb_offset;
								if (wr > bs00) wr = bs00;
								// The result is the number of shorts written or a negative error
								// code.
								int t = audio.write(mb.data, mb_offset, wr);
								//set marker at the start of CM block.
								synchronized (loader_lock) {
									// On the first write of a block that has CM data, the data is
									// queued, removed from the map and a notification marker is
									// placed so onMarkerReached passes it to the callback.
									if (!cm_url.equals(mb.ut.url) && start_cmtracking_hash_map.containsKey(mb.ut.url_map_key)) {
										cm_url = mb.ut.url;
										cmQueue.put(start_cmtracking_hash_map.get(mb.ut.url_map_key));
										start_cmtracking_hash_map.remove(mb.ut.url_map_key);
										audio.setNotificationMarkerPosition(mb_offset + 1);
									}
								}
								// Hard write errors end play_loop; finally releases the track and
								// the outer loop builds a new one.
								if (t == AudioTrack.ERROR_INVALID_OPERATION || t == AudioTrack.ERROR_BAD_VALUE) {
									log.e("AudioTrack.write failed. error=%s,data count=%s,offset=%s,size=%s", t, mb.data.length, mb_offset, mb.data_used);
									break play_loop;
								}
								else if (t <= 0) {
									// Nothing written: wait 500 ms and try again.
									this.waitEx(500);
									continue;
								}
								else {
									mb_offset += t;
									//Sleep while audio is output if more than 100 ms is written.
									t = t * 1000 / (sample_rate * 2);                //rest ms
									if (t > 100) {
										t -= 100;
										this.waitEx(t);
									}
								}
							}
						}

						if (mb != null) {
							try {
								pcm_pool.put(mb);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// Pending audio is flushed only on a stop request, before the track is
						// stopped and released.
						synchronized (lock) {
							if (controller.bStopRequest.get()) audio.flush();
							audio.stop();
							audio.release();
							audio = null;
						}
					}
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

	final static boolean ENABLE_AAC_PLUS = true;
	/**
	 * Decodes queued AAC blocks into PCM while the audio thread holds less than 5 s, retries a
	 * failed block once after a decoder reset, and drops output that belongs to an older seek
	 * generation.
	 */
	class DecodeThread extends WorkerBase{
		final boolean enableAacPlus;
		public DecodeThread(boolean enableAacPlus){
			this.enableAacPlus = enableAacPlus;
		}
		@Override
		public void cancel() {
			// Only wakes the thread; it exits when controller.bStopRequest is set.
			this.notifyEx();
		}

		/**
		 * Downloaded AAC blocks in playlist order; queue_duration holds their total duration.
		 */
		final LinkedBlockingQueue<MusicBlock> queue = new LinkedBlockingQueue<>();
		final AtomicInteger queue_duration = new AtomicInteger(0);
		int idx = 0;

		//move queued blocks to save_map for reuse after seek.
		void clearQueueForSeek(HashMap<URLWithTime,MusicBlock> save_map) {
			synchronized (loader_lock) {
				for (; ; ) {
					try {
						MusicBlock mb = queue.poll();
						if (mb == null) break;
						if (save_map != null) save_map.put(mb.ut, mb);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				queue_duration.set(0);
			}
		}
		/**
		 * Returns queued AAC blocks to item_pool and zeroes the counter.
		 */
		public void clearQueue(){
			synchronized(loader_lock){
				for(;;) {
					try {
						MusicBlock mb = queue.poll();
						if(mb == null) break;

						//move to recycle queue.
						item_pool.put(mb);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				queue_duration.set(0);
			}
		}

		@Override
		public void run() {
			log.d("decoder start");
			// A decoder that fails to start cancels the controller with Error_Decoder.
			AACDecoder decoder = new AACDecoder(enableAacPlus);
			try {
				decoder.start();
			}catch(Throwable e){
				e.printStackTrace();
				controller.cancel(PlayStopReason.Error_Decoder);
				//
				log.d("decoder initialize failed.");
				return;
			}
			try {
				for(;;) {
					if (controller.bStopRequest.get()) break;
					//Max 5-sec audio on audio-track.
					if (audio_thread.queue_duration.get() >= 5 * 1000) {
						this.waitEx(100);
						continue;
					}

					//check playback position
					long time;
					MusicBlock mb;
					// The seek generation is captured under loader_lock with the poll, so a seek
					// during decoding is detected below.
					synchronized(loader_lock) {
						time = ts_last_seek_changed.get();

						mb = queue.poll();
						if(mb != null) queue_duration.addAndGet(-mb.ut.duration_ms);
					}
					if(mb == null) {
						this.waitEx(100);
						continue;
					}

					// Reuses a pooled PCM block or allocates one.
					PCMBlock pcm_block = pcm_pool.poll();
					if(pcm_block == null) pcm_block = new PCMBlock();

					pcm_block.ut = mb.ut;

					// step returns the number of shorts produced; a value of 0 or less causes one
					// reset and retry on the same input.
					pcm_block.data_used = decoder.step(controller, mb.data, mb.data_used, pcm_block.data);

					if (pcm_block.data_used <= 0) {
						log.d("first decode error!");

						decoder.reset();
						pcm_block.data_used = decoder.step(controller, mb.data, mb.data_used, pcm_block.data);
					}

					//to pool.
					putQueue(item_pool, mb);

					if (pcm_block.data_used <= 0) {
						log.d("decode error!");
						try {
							pcm_pool.put(pcm_block);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						decoder.reset();
						// A second failure drops the block and tells the host that the decoder was
						// reset.
						callback.onDecoderReset();
					} else {
						synchronized(loader_lock) {
							//check non-seek changed.
							try {
								// PCM decoded before a seek is recycled rather than played.
								if (ts_last_seek_changed.get() != time) {
									pcm_pool.put(pcm_block);        //recycle
								}
								else {
									//to audio.
									audio_thread.queue.put(pcm_block);
									audio_thread.queue_duration.addAndGet(pcm_block.ut.duration_ms);
									audio_thread.notifyEx();
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch(Throwable e){
				e.printStackTrace();
				controller.cancel(PlayStopReason.Error_Decoder);
			}finally{
				decoder.end();
				log.d("decoder end");
			}
		}
	}

	/**
	 * True from session start until 15 s of audio is buffered; loaders disable keep-alive and use
	 * a fixed 4 s live connect timeout while it is set.
	 */
	final AtomicBoolean bInitialLoading = new AtomicBoolean(false);

	///// Controller /////

	//thread to control options, session, disconnection.
	final AtomicBoolean bWillRestart = new AtomicBoolean(false);
	/**
	 * True while time-shift playback is paused by a zero focus volume; af_pause_seek_time holds
	 * the start time of the last block played and af_pause_spec the spec used to resume.
	 */
	final AtomicBoolean af_pause = new AtomicBoolean(false);
	final AtomicLong af_pause_seek_time = new AtomicLong(0);
	SolvolorPlaySpec af_pause_spec = new SolvolorPlaySpec();

	//controller thread class
	class Controller extends WorkerBase implements CancelChecker {
		HTTPClient session_client = new HTTPClient(15000,10,"session",this);
		/**
		 * Set by setPlaySpec; seekIfRequired consumes it with a compare-and-set.
		 */
		AtomicBoolean seek_required = new AtomicBoolean(false);
		final AtomicBoolean bStopRequest = new AtomicBoolean(false);
		/**
		 * True from the start of a session's threads until session close; the audio thread reports
		 * underruns only while it is set.
		 */
		final AtomicBoolean bSessionOpen = new AtomicBoolean(false);

		final AtomicReference<SessionState> session_state = new AtomicReference<>(SessionState.Init);
		final AtomicReference<String> session_error_detail = new AtomicReference<>("");

		@Override
		public boolean isCancelled() {
			return bStopRequest.get();
		}
		@Override
		public void cancel() {
			cancel(PlayStopReason.Unknown);
		}
		/**
		 * Idempotent: later calls keep the first stop reason but still wake the thread and cancel
		 * the session client.
		 */
		public void cancel(PlayStopReason reason) {
			stop_reason.compareAndSet(PlayStopReason.NoError, reason);


			if(!bStopRequest.get()) log.d("cancel controller. reason=%s",reason);
			bStopRequest.set(true);
			this.notifyEx();
			session_client.cancel();
		}

		/**
		 * Records the last session state and its detail, the response code or an empty string,
		 * which the retry callback reports.
		 */
		final PlaylistCreator.Env creator_env = new PlaylistCreator.Env(){
			@Override
			public void setSessionState(SessionState st) {
				log.d("session state: %s %s",st.name(),app_meta.getText(st.getStringId(context)));
				session_state.set(st);
				session_error_detail.set("");
			}

			@Override
			public void setSessionState(HTTPClient client, SessionState st) {
				client.dump_res_header(log);
				log.d("session state: %s %s",st.name(),app_meta.getText(st.getStringId(context)));
				session_state.set(st);
				session_error_detail.set("" + client.rcode);
			}
		};
		/**
		 * Milliseconds until spec.offtimer_epoch; once it is reached the controller is cancelled
		 * with Offtimer_Elapsed and 0 is returned.
		 */
		long getOffTimerRemain(){
			if(bStopRequest.get()) return 0;
			long time = System.currentTimeMillis();
			long rest = spec.offtimer_epoch - time;
			if(rest <= 0){
				log.i("offtimer elapsed.");
				cancel(PlayStopReason.Offtimer_Elapsed);
				return 0;
			}
			else{
				if(spec.offtimer_epoch!=Long.MAX_VALUE)log.d("getOffTimerRemain: off_timer=%s,remain=%s",SolvolorTime.formatTime24(spec.offtimer_epoch),SolvolorTime.formatTimeDuration2(rest));
				return rest;
			}
		}

		/**
		 * Any failure or exception cancels the controller with StreamListError.
		 */
		boolean load_stream_list() {
			try {
				creator_env.bCancelled = bStopRequest;
				creator_env.client = session_client;
				creator_env.spec = spec;
				creator_env.worker = this;
				creator_env.cache_dir = context.getDir("cache-PlaylistCreator", Context.MODE_PRIVATE);

				log.d("call loadStreamList");
				if (callback.loadStreamList(creator_env)) return true;
			}catch(Throwable e){
				e.printStackTrace();
			}
			SessionState st = session_state.get();
			log.d("load_stream_list failed. last state=%s %s",st.name(),app_meta.getText(st.getStringId(context)));
			controller.cancel(PlayStopReason.StreamListError);
			return false;
		}
		/**
		 * Epoch ms at which playback stops; 0 disables it, and the audio thread clears it when it
		 * fires.
		 */
		long stop_at = 0;
		/**
		 * On success the selected stream and playlist URL from creator_env become the ones the
		 * playlist thread uses; a stop request during creation turns success into failure. On
		 * failure a stop reason set by the creator cancels the controller.
		 */
		boolean session_start() {
			// network session start
			session_state.set(SessionState.Init);

			try {
				creator_env.bCancelled = bStopRequest;
				creator_env.client = session_client;
				creator_env.client.bDisableKeepAlive = true;
				creator_env.spec = spec;
				creator_env.worker = this;
				creator_env.cache_dir = context.getDir("cache-PlaylistCreator", Context.MODE_PRIVATE);

				log.d("call createPlayList");
				if (callback.createPlayList(creator_env)) {
					callback.onAfterCreatePlayList();
					stream = creator_env.stream_selected;
					_playlist_url = creator_env.playlist_url;

					if (bStopRequest.get()) session_state.set(SessionState.Cancelled);
					else return true;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
			callback.onAfterCreatePlayList();
			SessionState st = session_state.get();
			log.d("createPlayList failed. last state=%s %s",st.name(),app_meta.getText(st.getStringId(context)));
			if (creator_env.stop_reason != PlayStopReason.NoError) {
				controller.cancel(creator_env.stop_reason);
			}
			return false;
		}

		@Override
		public void run() {
			try {
				log.d("controller start..");
				callback.onControllerStart(spec);
				start_cmtracking_hash_map.clear();
				////////////////////////////////////////////////////////////////
				decode_thread = new DecodeThread(ENABLE_AAC_PLUS);
				audio_thread = new AudioThread(ENABLE_AAC_PLUS);
				audio_thread.setPriority(Thread.MAX_PRIORITY);
				decode_thread.start();
				audio_thread.start();
				long time_attempt_start_long = SystemClock.uptimeMillis();
				// The time-free limit is checked before anything is loaded.
				if (isTimefreeLimitEnd(System.currentTimeMillis(), true, 0)) {
					controller.cancel(PlayStopReason.TimeShiftLimiter);
				}
				if(!bStopRequest.get()) load_stream_list();
				for(;;){
					if(bStopRequest.get()) break;

					//check off-timer
					long rest = getOffTimerRemain();
					if(rest <= 0) break;

					//retry wait & off-timer expire check
					long lb_rest = last_lb_error.get() + 10000 - SystemClock.uptimeMillis();
					if(lb_rest > 0) {
						if(playlist_thread != null) playlist_thread.joinLoop(log,"playlist_thread");
						loader_join();
						rest = getOffTimerRemain();
						long now = SystemClock.uptimeMillis();
						lb_rest = last_lb_error.get() + 10000 - now;
						if(lb_rest > 0) {
							if(rest < lb_rest) lb_rest = rest;
							this.waitEx(lb_rest);
							//readjust remained time.
							continue;
						}
					}

					// Failed sessions retry every 8 s for up to 30 minutes on power, or every 3 s
					// for up to 10 minutes otherwise, both measured from controller start.
					if(session_start() == false) {
						if(bStopRequest.get()) break;

						boolean bPwer = callback.isPowerConnected();

						long elp = SystemClock.uptimeMillis() - time_attempt_start_long;
						long next_time = bPwer? 8000 : 3000;
						long limit = bPwer? 30 * 60 * 1000 : 10 * 60 * 1000;
						if (elp > limit) {
							cancel(PlayStopReason.SessionErrorRetryExpire);
						}
						else {
							callback.onSessionStartRetry(session_state.get(),session_error_detail.get());
							callback.onIdle();
							if(rest < next_time) next_time = rest;
							this.waitEx(next_time);
						}

						continue;
					}

					// A new indicator per session so errors from an earlier session's loaders
					// cannot end this one.
					final LBErrorIndicator lb_error_indicator = new LBErrorIndicator();
					bSessionOpen.set(true);
					bInitialLoading.set(true);
					synchronized(loader_lock){
						loader_queue.clear();
						url_map.clear();
					}
					loader_start(lb_error_indicator);
					playlist_thread = new PlayListThread(this,lb_error_indicator);
					playlist_thread.start();
					// Wakes at least once a second to apply seeks and check the off-timer, and
					// ends the session once the playlist thread has cancelled itself.
					for(;;){
						if(bStopRequest.get()) break;

						if(playlist_thread.time_cancelled.get() > 0){
							if(!bStopRequest.get()) callback.onPlaylistError();
							break;
						}

						//seek control to playlist thread
						seekIfRequired();

						//wait end of playlist thread.
						//there is no signal source of queue change, so this is idle enough interval time.
						rest = getOffTimerRemain();
						if(rest <= 0) break;      //off-timer expired.
						callback.onIdle();
						if(rest > 1000) rest = 1000;
						this.waitEx(rest);
					}

					log.d("(close session");
					bSessionOpen.set(false);

					//Discard two threads
					synchronized(loader_lock){
						playlist_thread.cancel();
						loader_cancel();
					}
					log.d(")close session");
				}
				// Stops and joins the audio and decode threads before clearing their queues so no
				// block is in use while it returns to the pools.
				log.d("(cleanup");
				cancel(PlayStopReason.Unknown);
				audio_thread.cancel();
				decode_thread.cancel();
				audio_thread.joinLoop(log,"audio_thread");
				decode_thread.joinLoop(log,"decode_thread");
				audio_thread.clearQueue();
				decode_thread.clearQueue();
				log.d(")cleanup");
			}catch(Throwable e) {
				e.printStackTrace();
			}finally{
				// Always reports the end, then clears the pause state.
				callback.onControllerEnd(bWillRestart.get(),spec,stop_reason.get());
				af_pause.set(false);
				af_pause_spec = null;
			}
		}
		/**
		 * Only with a fixed chunk list: installs a new error indicator, aborts and restarts the
		 * loaders, keeps decoded-queue blocks for reuse, drops PCM, starts a new seek generation
		 * and moves ts_chunk_next to spec.seek_time.
		 */
		void seekIfRequired(){
			if(seek_required.compareAndSet(true, false) && hasTSChunkList())
			{
				synchronized (loader_lock) {
					final LBErrorIndicator lb_error_indicator = new LBErrorIndicator();
					playlist_thread.setLBErrorIndicator(lb_error_indicator);
					loader_abort(lb_error_indicator);
					decode_thread.clearQueueForSeek(aac_recycle_map);
					audio_thread.clearQueue();
					long time = System.currentTimeMillis();
					ts_last_seek_changed.set(time);
					ts_chunk_next = findChunkPosition(spec.seek_time);
					//avoid bad action for retry.
					creator_env.retry_seek_time = 0;
					if (ts_chunk_next >= 0 && ts_chunk_next < ts_chunk_list.size()) {
						URLWithTime ut = ts_chunk_list.get(ts_chunk_next);
						log.d("seekIfRequired %s", SolvolorTime.formatTSTimeSpec(ut.time));
						callback.onProgress(time, ut.time);
					}
				}

				// Wakes the playlist thread so it refills from the new position.
				playlist_thread.notifyEx();
			}
		}

		///// logic split for StreamController
		public void setStopper(long stop_at){
			this.stop_at = stop_at;
		}

		/**
		 * Epoch ms when time-free listening ends; -1 until the first playlist fetch sets it.
		 */
		private final AtomicLong timefree_limit_end = new AtomicLong(-1);

		void setTimefreeLimitStart(){
			if(!spec.isTimeShift())return;
			if(timefree_limit_end.get() == -1) {
				timefree_limit_end.set(callback.setTimeFreeLimitListenStart(spec));
			}
		}
		/**
		 * In time-shift mode, refreshes the limit from the host when asked and, if the tracked
		 * program is on this station and covers checktime, either updates the limit or takes over
		 * the program's new bounds. It returns true once now reaches a positive limit, refreshing
		 * the stored limit afterwards.
		 */
		boolean isTimefreeLimitEnd(long now,boolean sync_with_spec,long checktime){
			if(!spec.isTimeShift()){
				return false;
			}
			if(sync_with_spec) {
				timefree_limit_end.set(callback.getTimeFreeLimitEnd(spec));
			}

			//キャッシュした番組情報に変化があった場合に再セットする。
			ProgramTracker pta = callback.getProgramTracker();
			SolvolorProgram.Item pi_now = pta.getTrackedProgram();

			if(pi_now == null) {
				//情報がないのでなんもしない。
				log.d("番組情報がない");
			}
			else if(pi_now.station_id == null || !pi_now.station_id.equals(spec.station.id)) {
				log.d("放送局が一致しない");
			}
			else {
				if(pi_now.time_start <= checktime && checktime < pi_now.time_end) {
					if(pi_now.time_start == spec.program_start && pi_now.time_end == spec.program_end) {
						log.d("番組情報に変化はない");
						timefree_limit_end.set(callback.updateTimeFreeLimitEnd(now, spec));
					}
					else {
						log.d("番組情報が変化した");

						spec.program_start = pi_now.time_start;
						spec.program_end = pi_now.time_end;
						spec.title = pi_now.title;

						timefree_limit_end.set(callback.setTimeFreeLimitListenStart(spec));
					}
				}
				else {
					log.d("番組時刻とストリームが一致しない");
				}
			}

			long limitend = timefree_limit_end.get();
			boolean re = (limitend > 0 && now >= limitend);
			if(re) {
				timefree_limit_end.set(callback.updateTimeFreeLimitEnd(now, spec));
			}
			return re;
		}
	}
	/**
	 * One per session or seek; loaders and the playlist thread hold the instance, so replacing it
	 * separates old errors from new ones.
	 */
	static class LBErrorIndicator {
		final AtomicBoolean lb_error_detected = new AtomicBoolean(false);
	}

	//status of session
	public boolean isPlaying(){
		return (controller != null && controller.isAlive());
	}

	///// interface method /////
	public void stop(PlayStopReason reason) {
		if(controller != null) {
			bWillRestart.set(false);
			controller.cancel(reason);
			controller.joinLoop(log,"Controller");
		}
	}

	/**
	 * An in-place update is allowed only while playing, with the same station, buffer duration and
	 * flags, and with neither spec in time-shift mode; anything else restarts playback.
	 */
	private boolean isUpdateAllowed(SolvolorPlaySpec s){
		boolean allow_update = true;

		if(!this.isPlaying()) {
			log.d("isUpdateAllowed: not playing.");
			allow_update = false;
		}
		else if(!this.spec.station.equals(s.station)){
			log.d("isUpdateAllowed: station not match.");
			allow_update = false;
		}
		else if (spec.buffer_duration != s.buffer_duration) {
			log.d("isUpdateAllowed: buffer_duration not match.");
			allow_update = false;
		}
		else if (s.isTimeShift() || this.spec.isTimeShift()) {
			log.d("isUpdateAllowed: ts mode 2 must re-create playlist.");
			allow_update = false;
		}
		else if (this.spec.flags != s.flags) {
			log.d("isUpdateAllowed: flags not match.");
			allow_update = false;
		} else {
			log.d("isUpdateAllowed live or un-prepared ts mode 1");
		}

		return allow_update;
	}

	public void setPlaySpec(SolvolorPlaySpec s){
		if(s == null) return;

		callback.invalidateStreamTime();

		if(isUpdateAllowed(s)){
			log.i("setPlaySpec: update playing parameter.");
			// Only an off-timer change is reported to the host as a configuration change.
			boolean bConfigChanged = (this.spec.offtimer_epoch != s.offtimer_epoch);

			this.spec = s;
			// With a fixed chunk list the new spec's seek_time is applied by the controller's next
			// seekIfRequired.
			if(hasTSChunkList()){
				controller.seek_required.set(true);
				controller.notifyEx();
			}
			if(bConfigChanged) callback.onConfigChanged(this.spec);
			log.i("setPlaySpec: update playing parameter.");
			controller.notifyEx();
		}
		else{
			if(controller != null) {
				log.i("setPlaySpec: stop old playing..");
				// Marks the old controller's end as a restart and waits for it before starting the
				// new one.
				bWillRestart.set(true);
				controller.cancel(PlayStopReason.WillRestart);
				controller.joinLoop(log,"controller");
				bWillRestart.set(false);
			}

			//start controller thread.
			log.i("setPlaySpec: start playing..");

			spec = s;
			callback.resetBufferState(spec.buffer_duration * 1000);
			callback.resetDelay(spec);
			controller = new Controller();

			// Clears shared queue and chunk-list state before the new controller thread can read
			// it.
			reset_buffer();
			controller.start();


		}
	}

	public void setStopper(long stop_at){
		Controller controller = this.controller;
		if(controller != null) controller.setStopper(stop_at);
	}

	/**
	 * Leaves ts_chunk_next and ts_last_seek_changed as they are; parse_playlist sets both when a
	 * new fixed list arrives.
	 */
	void reset_buffer(){
		stop_reason.set(PlayStopReason.NoError);
		_playlist_url = null;
		loader_queue.clear();
		url_map.clear();
		ts_chunk_list = null;
		ts_stream_start_time = 0;
		ts_stream_end_time = 0;
		ts_is_continuous = false;
		ts_has_end = false;
		aac_recycle_map.clear();
	}

	///// Main Function /////
	public void setAudioFocus(float vol, boolean bAllowResume){
		//パラメータ調整
		if(vol < 0) vol = 0;
		else if(vol > 1.0f) vol = 1.0f;

		//ボリューム設定
		if(vol != focus_volume){
			focus_volume = vol;
			if(audio_thread != null) audio_thread.setAudioTrackVolume();
		}

		//0でポーズ
		boolean now = spec.isTimeShift() && vol == 0;
		boolean last = af_pause.getAndSet(now);

		if(now && !last){
			log.d("setAudioFocus: lost audio focus?");
			// Keeps the current spec object and writes the last played block time into its
			// seek_time, so a resume passes it to setPlaySpec, which restarts playback from there.
			af_pause_spec = spec;
			af_pause_spec.seek_time = af_pause_seek_time.get();
		}
		else if(!now && last){
			log.d("setAudioFocus: resume audio focus? bAllowResume=%s",bAllowResume);
			if(bAllowResume == true && af_pause_spec != null) setPlaySpec(af_pause_spec);
		}
	}
}
