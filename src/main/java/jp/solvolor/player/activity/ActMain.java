/*
 * Hosts the main player screen: it wires the player area, volume indicator, menu tabs and main
 * content container, and switches fragments in that container on menu taps and program selections.
 * A player event listener triggers checkUriAndSelection, which resolves area and station from the
 * startup URI or the last playing station. Program and station-feed managers are created in
 * initUI, and their observers follow onStart/onStop and onDestroy. A nested ImageDownloader queues
 * panel image requests for one worker thread, which ranks them by panel, keeps them in a file
 * cache with soft-referenced bitmaps, and delivers them on the main thread. Comment-target and
 * Facebook state persist in the player preferences.
 */
package jp.solvolor.Player.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import android.app.Dialog;

import com.facebook.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.galdenia.social.FacebookActivityHelper;
import jp.galdenia.social.TwitterClient;
import jp.galdenia.util.BitmapUtil;
import jp.galdenia.widget.PanelBase;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.SolvolorNonAreaFreeStation;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.Player.CustomURLSpec;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorStationFeed;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibClient.ui_helper.InformationParser;
import jp.solvolor.LibClient.ui_helper.StationLogoLoader;
import jp.solvolor.LibClient.ui_helper.StoreVersionParser;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.Player.feed.StationFeedsManager;
import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.Player.helper.ProgramsManager;
import jp.solvolor.Player.helper.Share;
import jp.solvolor.Player.model.Program;
import jp.solvolor.Player.util.StringUtil;
import jp.solvolor.Player.views.clip.FragmentClip;
import jp.solvolor.Player.views.common.OnProgramSelectListener;
import jp.solvolor.Player.views.common.PlayerArea;
import jp.solvolor.Player.views.common.VolumeIndicator;
import jp.solvolor.Player.views.program.FragmentProgram;
import jp.solvolor.Player.views.schedule.FragmentSchedule;
import jp.solvolor.Player.views.search.FragmentSearch;
import jp.solvolor.Player.views.setting.FragmentSetting;

public class ActMain extends SolvolorActivityBase {

	static final boolean debug = true;
	static final boolean debug_overlay = false;
	public FacebookActivityHelper facebook_helper;

	public ProgramsManager programs_manager;

	private InformationParser information_parser;
	StoreVersionParser store_version_parser;

	private RadioGroup mMenuGroup;
	private VolumeIndicator volumeIndicator = null;
	private PlayerArea mPlayerArea = null;

	/**
	 * Cleared by initPage; no other shown code reads or sets it.
	 */
	boolean bInitialized = false;

	public static final int REQ_CODE_TWITTER_AUTH = 1;

	////////////////////////////////////////////////////////////////
	// life cycle

	@Override    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Facebook helper is created before initUI so its callbacks exist before any lifecycle
		// forwarding; only an access-token status or sign-out changes the UI, through
		// facebook_ui_update.
		facebook_helper = new FacebookActivityHelper(this, savedInstanceState,new FacebookActivityHelper.Callback(){
			@Override public void onStatus(boolean has_access_token, Exception exception){	facebook_ui_update(has_access_token); }
			@Override public void onSignOut(){ facebook_ui_update(false); }
			@Override public void showDialog(Dialog dialog){ env.show_dialog(dialog); }
			@Override public void onProfileChanged(Profile profile_current){}
			@Override public void onPostComplete(FacebookActivityHelper.PostResult pr){}
		});
		
		// initUI must run on every creation, restore included, because it builds the views and
		// managers that onResume and the other callbacks use.
		initUI();

		// the page is set up only on a fresh start, not on a restore
		if( savedInstanceState == null ) initPage(getIntent());
	}



	@Override protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// A new intent to the running activity resets the page in the same way as a fresh start.
		initPage(intent);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		facebook_helper.onDestroy();
		// Both managers and the player listener were created or registered in initUI, so they are
		// released here once per activity instance.
		station_feed_manager.onDestroy();
		programs_manager.onDestroy();
		env.solvolor.removeEventListener(solvolor_listener);

	}

	@Override protected void onStart(){
		super.onStart();
		// The image worker thread and the playing-program observer live only between onStart and
		// onStop; each start makes a new worker, while queued requests stay in the queue across
		// the stop.
		image_downloader.start();
		programs_manager.addPlayingProgramObserver(mProgramManagerCallback);
	}

	@Override protected void onStop(){
		super.onStop();
		image_downloader.stop();
		programs_manager.removePlayingProgramObserver(mProgramManagerCallback);
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		facebook_helper.onResume();
		
		showCommentTarget(getCommentTarget());
		
		mPlayerArea.onResume();
		
		{
			SolvolorStation station = env.solvolor.getPlayStatus().getStation();
			if(station != null && station_feed_manager != null){
				// Aligns the station feed with the station the player currently holds; with no
				// station yet, the feed and tab are left as they are.
				station_feed_manager.setCurrentStation( station.id,true);
				
				
				// Checking the tab fires onMenuChangeListener, which puts a FragmentSchedule into
				// the empty container.
				if( getSupportFragmentManager().findFragmentById( R.id.container_main_content ) == null ){
					// no content yet: show the program schedule
					mMenuGroup.check(R.id.menu_program);
				}
			}

		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		facebook_helper.onPause();
		mPlayerArea.onPause();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		facebook_helper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data){
		super.onActivityResult( requestCode, resultCode, data);

		facebook_helper.onActivityResult( requestCode, resultCode, data);

		switch(requestCode){
		// Only the Twitter request code is handled here; the Facebook helper has already seen
		// every result above.
		case REQ_CODE_TWITTER_AUTH:
			switch(resultCode){
			case RESULT_OK:
				TwitterClient.notifyAuthorizeResult(TwitterClient.AuthorizeResult.Success);
				break;
			case RESULT_CANCELED:
				TwitterClient.notifyAuthorizeResult(TwitterClient.AuthorizeResult.Cancel);
				break;
			// The default label falls through into the RESULT_FIRST_USER case, so any result code
			// other than OK or CANCELED is reported as an error.
			default:
			case RESULT_FIRST_USER:
				TwitterClient.notifyAuthorizeResult(TwitterClient.AuthorizeResult.Error);
				break;
			}
			break;
		}
	}

	// hardware volume keys refresh the volume indicator
	@Override public boolean onKeyUp( final int code, final KeyEvent event ){
		boolean result = super.onKeyUp(code,event);
		if( code == 25 || code == 24 )
			volumeIndicator.onHardwareVolumeKeyPressed();
		return result;
	}



	////////////////////////////////////////////////////////////////
	// ui

	static final long image_cache_sweep_interval = 300000L; // msec
	/**
	 * Station id to logo bitmap maps for the two logo sizes, loaded once in initUI and read by
	 * getStationAndLogo.
	 */
	private HashMap<String, Bitmap> station_logo_map_1;
	private HashMap<String, Bitmap> station_logo_map_2;

	public StationFeedsManager station_feed_manager;

	/**
	 * Panel image loader. request may be called from any thread and only touches the synchronized
	 * queue and atomics; the cache map, buffer and sweep state are used only by the worker thread.
	 * A file younger than image_cache_sweep_interval (300000 ms) is reused without network; older
	 * files are revalidated or downloaded, and files older than ten days are deleted by the sweep.
	 */
	class ImageDownloader implements PanelBase.ImageDownloader{

		static final String cache_dir_name = "panel_image_cache";
		static final long cache_expire1 = image_cache_sweep_interval;
		static final long cache_expire2 = DateUtils.DAY_IN_MILLIS * 10;

		/**
		 * Pending requests; guarded by synchronizing on the list itself, since request and the
		 * worker run on different threads.
		 */
		LinkedList<ImageItem> queue = new LinkedList<ImageItem>();

		AtomicInteger currnet_panel = new AtomicInteger(0);
		/**
		 * Read once per worker loop as a snapshot; setPanelState swaps the whole set rather than
		 * changing it in place.
		 */
		AtomicReference<Set<Integer>> prio_panel = new AtomicReference<Set<Integer>>(new HashSet<Integer>());
		ImageWorker worker;
		/**
		 * Shared read buffer, valid only because downloads run one at a time on the worker thread.
		 */
		byte[] buffer = new byte[4096];

		// decoded bitmaps, held softly so memory pressure can reclaim them
		class ImageCache{
			long mtime;
			SoftReference<Bitmap> bitmap_ref;
		}
		/**
		 * Keyed by URL; mtime records the file time the bitmap was decoded for, so a refreshed
		 * file is decoded again.
		 */
		HashMap<String, ImageCache> cache = new HashMap<String, ImageCache>();
		
		/**
		 * Zero makes the first idle pass run a full sweep.
		 */
		long last_sweep_complete = 0;

		// set by new requests to interrupt a running sweep
		AtomicBoolean bKnocked = new AtomicBoolean(false);

		/**
		 * Builds the cache file path from the URL via TextUtil.url2name, so repeated requests for
		 * one URL share a file; a request made before start stays queued until a worker runs.
		 */
		@Override public void request(
			int panel_id
			,String url
			, PanelBase.ImageDownloaderCallback _callback
		){
			long now = System.currentTimeMillis();
			ImageItem item = new ImageItem();
			item.panel_id = panel_id;
			item.last_request = now;
			item.url = url;
			item.file = new File( getFileStreamPath( cache_dir_name ), TextUtil.url2name(url) );
			item.callback = _callback;

			synchronized( queue ){
				queue.add( item );
			}
			// Setting the flag before the wake-up lets an ongoing sweep stop at its next check and
			// serve this request first.
			bKnocked.set(true);
			if( worker != null ) worker.notifyEx();
		}

		/**
		 * Panel ids feed the worker's ranking: current_panel ranks above near_panel members, which
		 * rank above all other panels.
		 */
		@Override public void setPanelState(int current_panel, Set<Integer> near_panel){
			this.currnet_panel.set(current_panel);
			this.prio_panel.set(near_panel);
		}

		/**
		 * The cache directory is created after the worker starts; a first download before mkdirs
		 * completes would fail its file write and be counted as an IOException retry.
		 */
		public void start(){
			worker = new ImageWorker();
			worker.start();
			getFileStreamPath( cache_dir_name ).mkdirs();

		}
		/**
		 * joinLoop is handed the log and a name; with no worker ever started, stop does nothing.
		 */
		public void stop(){
			if( worker != null ) worker.joinLoop(log,"image");
		}

		// returns true when the sweep was interrupted by a new request
		boolean sweep(){
			// Sweeps run at most once per interval after a completed sweep; for example, a sweep
			// finished 200000 ms ago makes this return false without touching files.
			if( System.currentTimeMillis() - last_sweep_complete < image_cache_sweep_interval ){
				return false;
			}
			
			// The flag is cleared only here, so requests arriving during the sweep are the only
			// ones that can cut it short.
			bKnocked.set(false);
			long now = System.currentTimeMillis();
			File cache_dir = getFileStreamPath( cache_dir_name );
			if( cache_dir.isDirectory() ){
				for( String entry : cache_dir.list() ){
					if( bKnocked.get() ) break;
					File file = new File( cache_dir, entry);
					if(! file.isFile()) continue;
					// Only files untouched for at least cache_expire2 (ten days) are deleted;
					// touching a file on fetch or failure keeps it alive.
					if( now - file.lastModified() < cache_expire2 ) continue;
					file.delete();
				}
			}

			// drop cache entries whose bitmaps were reclaimed
			if( ! bKnocked.get() ){
				// Keys are collected first and removed after the loop, because removing from a
				// HashMap while iterating its entrySet would throw.
				ArrayList<String> remove_list = new ArrayList<String>();
				for( Map.Entry<String,ImageCache> entry : cache.entrySet() ){
					if( bKnocked.get() ) break;
					if( entry.getValue().bitmap_ref.get() != null ) continue;
					remove_list.add( entry.getKey() );
				}
				for( String key : remove_list){
					cache.remove(key);
				}
				// last_sweep_complete moves only when both passes finish, so an interrupted sweep
				// is retried at the next idle moment instead of waiting another interval.
				if( ! bKnocked.get() ){
					if(remove_list.size()>0) System.gc();

					last_sweep_complete = System.currentTimeMillis();
				}
			}
			if( bKnocked.get() ){
				return true;
			}
			return false;
		}
		/**
		 * cancel sets both flags and interrupts and notifies the thread, so a wait, a sweep or a
		 * blocking call all end promptly.
		 */
		class ImageWorker extends WorkerBase{
			AtomicBoolean bCancelled = new AtomicBoolean(false );
			@Override public void cancel(){
				bCancelled.set(true);
				bKnocked.set( true );
				interrupt();
				notifyEx();
			}
			@Override public void run() {

				while(! bCancelled.get() ){
					ImageItem item = null;
					int tmp_cur_panel = currnet_panel.get();
					Set<Integer> tmp_prio_panel = prio_panel.get();


					// Ranks run from 1 (panel 0) to 4 (other panels); starting at 10 lets any
					// queued item win the first comparison.
					int target_panel_prio = 10;
					long target_last_request = 0;

					// pick the queued request with the best panel priority
					synchronized( queue ){
						for( ImageItem it : queue ){
							int item_panel_prio;
							if( it.panel_id == 0 ){
								item_panel_prio = 1;
							}else if( it.panel_id == tmp_cur_panel ){
								item_panel_prio = 2;
							}else if( tmp_prio_panel.contains(it.panel_id)) {
								item_panel_prio = 3;
							}else{
								item_panel_prio = 4;
							}

							// A smaller rank always replaces the choice; with target_last_request
							// left at 0, an equal rank never displaces the first found item, so
							// the earliest queued item of the best rank is taken.
							if( item_panel_prio > target_panel_prio ) continue;
							if( item_panel_prio == target_panel_prio && it.last_request >= target_last_request ) continue;

							item = it;
							target_panel_prio = item_panel_prio;
						}
						if( item != null ){
							queue.remove(item);
						}
					}

					if( item == null ){
						// An idle worker sweeps; if the sweep was not cut short it waits up to a
						// day for notifyEx, otherwise it loops at once to serve the new request.
						if( ! sweep() ) waitEx(24 * DateUtils.HOUR_IN_MILLIS);
						continue;
					}

					{

						long mtime = item.file.lastModified();
						long now = System.currentTimeMillis();
						// A zero mtime means no cached file; a file fetched or touched less than
						// 300000 ms ago is decoded without any network request.
						if( mtime != 0 && now - mtime < image_cache_sweep_interval ){
							use_cache(item,mtime);
						}else{
							long start_time = 0;
							Throwable last_error = null;
							int last_rcode = 0;
							boolean bOK = false;
							// Up to 10 attempts; only plain IOExceptions such as timeouts retry,
							// while a missing host, a null pointer or an HTTP status other than
							// 200 or 304 ends the loop.
							for(int nTry=0;nTry<10;++nTry){
								start_time = System.currentTimeMillis();

								HttpURLConnection conn = null;
								try{
									conn = (HttpURLConnection) new URL(item.url).openConnection();

									// Connect and read each time out after 3000 ms; the
									// If-Modified-Since header is sent only when the file is more
									// than a minute short of the ten-day expiry, for example a
									// file fetched nine days ago, while an older file is
									// downloaded in full.
									conn.setConnectTimeout(3000);
									conn.setReadTimeout(3000);

									// if modified since
									if( mtime != 0 && start_time - mtime < cache_expire2 - DateUtils.MINUTE_IN_MILLIS){
										conn.setIfModifiedSince(mtime);
									}

									int rcode =  conn.getResponseCode();

									// Not Modified
									if( rcode == 304 ){
										// A 304 reply refreshes the file time so the file again
										// counts as fresh for the next interval and survives the
										// sweep.
										item.file.setLastModified(start_time);
										use_cache(item,start_time);

										bOK = true;
										break;
									}else if( rcode != 200 ){
										last_rcode = rcode;
										break;
									}

									// Writing to a sibling .tmp file and renaming it afterwards
									// keeps a broken transfer from replacing the last good image.
									File tmpfile = new File(item.file.getAbsolutePath()+".tmp");

									// download into a temporary file
									InputStream in = conn.getInputStream();
									try{
										FileOutputStream out = new FileOutputStream(tmpfile);
										try{
											for(;;){
												int delta = in.read(buffer);
												if( delta < 0 ) break;
												out.write(buffer,0,delta);
											}
										}finally{
											out.close();
										}
									}finally{
										in.close();
									}

									// The same start_time is written to the file and passed to
									// use_cache, so the ImageCache mtime check matches this fresh
									// file on later requests.
									tmpfile.renameTo(item.file);

									item.file.setLastModified(start_time);
									use_cache(item,start_time);
									bOK = true;
									break;

								}catch(UnknownHostException ex){
									// A host that cannot be resolved will not resolve on retry, so
									// the loop stops at once.
									last_error = ex;
									break;
								}catch(IOException ex){
									last_error = ex;
								}catch(NullPointerException ex){
									last_error = ex;
									break;
								}finally{
									if( conn != null ) conn.disconnect();
								}
							}
							// last_rcode stays 0 when the failure was an exception rather than an
							// HTTP status.
							if( ! bOK ){
								log.d("HTTP error %s %s",last_rcode,item.url);
								if( last_error != null ) last_error.printStackTrace();
								// touch the file so the failed URL is not retried right away
								item.file.setLastModified(start_time);
							}
						}
					}
				}
			}
		}

		// deliver the bitmap to the callback on the main thread
		void send_bitmap(final ImageItem item,final Bitmap b){
			// Callbacks always run on the main thread through env.handler, and an exception thrown
			// by a callback is printed rather than reaching the handler's loop.
			env.handler.post(new Runnable(){
				@Override public void run(){
					try{
						item.callback.onData(b);
					}catch(Throwable ex){
						ex.printStackTrace();
					}
				}
			});
		}

		// use the cached bitmap if it matches mtime, otherwise decode the file
		void use_cache(final ImageItem item,long mtime){
			ImageCache cache_item = cache.get(item.url);
			// A cached bitmap is reused only when it was decoded for exactly this file time and
			// the soft reference still holds it; otherwise the file is decoded again.
			if( cache_item != null && cache_item.mtime == mtime ){
				Bitmap b = cache_item.bitmap_ref.get();
				if( b != null ){
					send_bitmap(item,b);
					return;
				}
			}

			// When decoding yields null, nothing is cached and the callback is never called for
			// this request.
			Bitmap b = BitmapUtil.decodePurgeableBitmap(item.file);
			if( b != null ){
				cache_item = new ImageCache();
				cache_item.mtime = mtime;
				cache_item.bitmap_ref = new SoftReference<Bitmap>(b);
				cache.put(item.url,cache_item);
				send_bitmap(item,b);
			}
		}
	}
	/**
	 * One queued request; last_request is the time request was called.
	 */
	static class ImageItem{
		int panel_id;
		long last_request;
		String url;
		File file;
		PanelBase.ImageDownloaderCallback callback ;
	}

	/**
	 * Created with the activity and started and stopped from onStart and onStop.
	 */
	ImageDownloader image_downloader = new ImageDownloader();
	 
	/**
	 * Must run after super.onCreate and before any lifecycle callback that uses the views,
	 * managers or logo maps created here.
	 */
	void initUI(){

		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// make ui
		setContentView(R.layout.act_main);

		station_logo_map_1 = StationLogoLoader.loadStationLogoMap( env, 1);
		station_logo_map_2 = StationLogoLoader.loadStationLogoMap( env, 2);

		// back key opens the exit dialog
		env.addKeyListener( new HelperEnvUI.SpecialKeyListener(){
			@Override public boolean handleKey( int code ){
				boolean result = false;
				switch( code ){
				case KeyEvent.KEYCODE_BACK:
					env.exit_dialog();
					result = true;
					break;
				}
				return result;
			}
		});
		
		// Both parsers are built with empty callbacks; information_parser is later queried by
		// hasImportantInformation.
		store_version_parser = new StoreVersionParser( env, new StoreVersionParser.Callback(){
			@Override public void onUpdateDetected(){
			}
		});

		information_parser = new InformationParser( env, 304,new InformationParser.Callback(){
			@Override public void onDataLoaded(){
			}
		});

		mPlayerArea = (PlayerArea)findViewById(R.id.player_area);
		volumeIndicator = (VolumeIndicator)findViewById(R.id.volumeIndicator);
		mMenuGroup = (RadioGroup)findViewById(R.id.menu_tabs);
		mMenuGroup.setOnCheckedChangeListener(onMenuChangeListener);
		
		// The listener routes events 1 and 201 to checkUriAndSelection, and is removed again in
		// onDestroy.
		env.solvolor.addEventListener(solvolor_listener);
		
		station_feed_manager = new StationFeedsManager(this);
		programs_manager = new ProgramsManager(this);
	}


	void initPage(Intent intent){
		// Only resets the flag; page setup happens through the player events handled by
		// solvolor_listener.
		bInitialized = false;
	}
	
	void openStationSelect( String message){
		// Passes the playing station id, or null, with the message to the station selection
		// screen.
		SolvolorStation station = env.solvolor.getPlayStatus().getStation();
		ActStationSelect.open( env, station ==null ? null : station.id,message, false,0);
	}
	
	// chooses area and station from the startup URI or the last playing station
	void checkUriAndSelection(){
		// Nothing is chosen until area authentication reports no error.
		AreaAuthResult aar = env.solvolor.getAreaAuthResult();
		if(aar.getErrorReason() != AreaAuthError.NoError ) return;
		
		Uri uri;
		{
			uri = env.solvolor.getStartupParam().getUri();
			CustomURLSpec spec = uri==null ?null : new CustomURLSpec(uri);
			// The startup URI is cleared right after being read, so a later event does not apply
			// it again.
			env.solvolor.getStartupParam().setUri(null);
			
			String area_id =null;
			// Without area-free login the local area is always used; otherwise the order is the
			// URL area (if it has a station list), then the last playing area, then the local
			// area.
			if(! env.solvolor.getLoginState().isAreaFree() ){
				area_id = env.solvolor.getLocalArea().id;
			}else{
				if( area_id == null && spec != null && env.solvolor.getStationList(spec.area) != null ){
					area_id = spec.area;
					if( debug ) log.d("area %s from URL spec.",area_id);
				}
				if(area_id==null){
					area_id = env.solvolor.getPlayStatus().getAreaOrRegionId();
					if( area_id != null ){
						if( debug ) log.d("area %s from last playing.",area_id);
					}
				}
				
				if(area_id==null ){
					area_id = env.solvolor.getLocalArea().id;
					if( area_id != null ){
						if( debug ) log.d("area %s from area check.",area_id);
					}
				}
				
			}
			
			// The station comes from the URL first, then from the last playing station; with
			// neither, the station selector opens.
			String station_id = null;
			if(  spec != null && spec.station != null ){
				// URL spec
				station_id = spec.station;
				if( debug ) log.d("station %s from URL spec.",station_id);
			}
			if( station_id == null ) {
				SolvolorStation station  = env.solvolor.getPlayStatus().getStation();
				if(station!=null){
					station_id = station.id;
					if( debug ) log.d("station %s from last playing.",station_id);
				}
			}
			
			SolvolorStation station;
			if( station_id == null){
				if( debug ) log.d("missing station id.");
				// invalid
				openStationSelect(null);
				return;
			}else {
				station = env.solvolor.findStationInArea(area_id, station_id);
				if( station == null ){
					if( debug ) log.d("missing station %s in current area %s.",station_id,area_id);
					// A station missing from the chosen area is looked up in another area, which
					// is used only under area-free login; otherwise the selector opens with a
					// message.
					String recovery_area_id = env.solvolor.findAreaForStation(station_id, false);

					if( recovery_area_id != null  && env.solvolor.getLoginState().isAreaFree()){
						area_id = recovery_area_id;
						station = env.solvolor.findStationInArea(area_id, station_id);
						if( debug ) log.d("recovery area %s for station %s",recovery_area_id,station_id);
					}else{
						if( debug ) log.d("cannot play station %s in area %s",station_id,area_id);
						// invalid
						openStationSelect("\u3054\u6307\u5b9a\u306e\u653e\u9001\u5c40\u306f\u73fe\u5728\u306e\u30a8\u30ea\u30a2\u3067\u306f\u8074\u53d6\u3067\u304d\u307e\u305b\u3093");
						return;
					}
				}
			}
			
			// Playback starts here only for a startup URI; without one the last playing state is
			// kept and only the logo and area are refreshed.
			if( spec != null ) {
				
				env.solvolor.play_start(area_id, station, null, 0, 0, 0, 0);
				replaceContent(new FragmentSchedule());
			}
			
			{
				
				StationAndLogo mStationAndLogo = getStationAndLogo(1, station.id);
				setStationAndLogo( mStationAndLogo );
			}

			// The program manager is told the resolved area on each successful pass.
			programs_manager.setArea(area_id);
		}

	}

	public HelperEnvUISolvolor getEnv(){
		return env;
	}
	public void toggleVolumeIndicator(){
		// XOR with View.GONE (8) toggles between VISIBLE (0) and GONE: 0 becomes 8 and 8 becomes
		// 0.
		volumeIndicator.setVisibility(volumeIndicator.getVisibility() ^ View.GONE);
	}
	/**
	 * Size 1 and 2 pick the logo map; any other size, or no playing station, gives a null bitmap,
	 * and the station may also be null.
	 */
	public StationAndLogo getStationAndLogo(int size){
		SolvolorStation st = env.solvolor.getPlayStatus().getStation();
		Bitmap bitmap = null;
		if(st != null ){
			switch(size){
			case 1:
				bitmap = station_logo_map_1.get(st.id);
				break;
			case 2:
				bitmap = station_logo_map_2.get(st.id);
				break;
				
			}
		}
		return new StationAndLogo(st,bitmap);
	}
	
	/**
	 * Same lookup as the one-argument form, but for a station found by id instead of the playing
	 * station.
	 */
	public StationAndLogo getStationAndLogo(int size,String cfm_station_id){
		SolvolorStation st = env.solvolor.findStationFromID(cfm_station_id);
		Bitmap bitmap = null;
		if(st != null ){
			switch(size){
			case 1:
				bitmap = station_logo_map_1.get(st.id);
				break;
			case 2:
				bitmap = station_logo_map_2.get(st.id);
				break;
			
			}
		}
		return new StationAndLogo(st,bitmap);
	}
	
	/**
	 * Registered in onStart and removed in onStop, so playing-program changes reach the UI only
	 * while the activity is started.
	 */
	private ProgramsManager.PlayingProgramCallback mProgramManagerCallback = new ProgramsManager.PlayingProgramCallback(){

		@Override
		public void onCurrentProgramChanged(Program program) {
			ActMain.this.onPlayingProgramChanged(program);
		}
	};
	public SolvolorProgram.Item getCurrentProgram(){
		return mPlayingProgram;
	}
	/**
	 * Last program reported by the program manager; returned by getCurrentProgram and, in
	 * listening mode, by getSelectedProgram.
	 */
	private SolvolorProgram.Item mPlayingProgram;
	SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override
		public void onEvent(int id){
			// Both event ids rerun area and station selection; other ids are ignored.
			switch(id){
			case 1:
			case 201:
				checkUriAndSelection();
				break;
			}
			
		}
	};
	private Fragment getContentFragment(){
		return getSupportFragmentManager().findFragmentById( R.id.container_main_content );
	}
	private void setStationAndLogo(StationAndLogo sal){
		// Logos are pushed only in listening mode, and only into a FragmentProgram that is
		// currently shown.
		if( sal == null || !listeningButtonSelected ){
			return;
		}
		Fragment currentContent = getContentFragment();
		if( currentContent instanceof FragmentProgram ){
			FragmentProgram programFragment = (FragmentProgram)currentContent;
			programFragment.setStationAndLogo(sal );
		}
	}
	/**
	 * The player area always gets the new program; the content fragment gets it only in listening
	 * mode and only if it listens for program selections.
	 */
	private void onPlayingProgramChanged(Program program){
		
		mPlayingProgram = program;
		mPlayerArea.onPlayingProgramChanged(program);
		if(listeningButtonSelected){
			Fragment currentContent = getContentFragment();
			if( currentContent instanceof OnProgramSelectListener ){
				OnProgramSelectListener programSelctListener = (OnProgramSelectListener) currentContent;
				programSelctListener.onProgramSelected(mPlayingProgram);
			}
		}
	}
	
	private SolvolorProgram.Item mSelectedItem = null;
	public SolvolorProgram.Item getSelectedProgram(){
		return listeningButtonSelected? mPlayingProgram :mSelectedItem;
	}
	
	/**
	 * True when the program view follows the playing program rather than a program picked from the
	 * schedule.
	 */
	private boolean listeningButtonSelected = false;
	public void onProgramSelected(String area_id,SolvolorProgram.Item selected_item ,boolean isOnAir){
		// A null item means returning to the playing program, which turns listening mode on.
		if(selected_item == null ){
			mSelectedItem = mPlayingProgram;
			listeningButtonSelected = true;
		}else {
			log.d("ActMain:onProgramSelected %s %s %s %s",isOnAir,area_id,selected_item.station_id,selected_item.title);
			mSelectedItem = selected_item;
			
			// An on-air pick follows the live program and restarts playback on that station only
			// if something is already playing; a past or future pick leaves listening mode.
			if(isOnAir){
				listeningButtonSelected = true;
				if( env.solvolor.getPlayStatus().isPlaying() ){
					env.solvolor.play_start(area_id, env.solvolor.findStationFromID(selected_item.station_id), null, 0, 0, 0, 0);
				}
			}else {
				listeningButtonSelected = false;
			}
		}
		
		// Each selection shows a new FragmentProgram, which reads its program from
		// getSelectedProgram.
		FragmentProgram fragment = new FragmentProgram();
		replaceContent(fragment);
		
		// Runs after replaceContent, so this call with a null class is the last state the player
		// area receives.
		mPlayerArea.updateState(null,!listeningButtonSelected);

		if( mSelectedItem != null && station_feed_manager != null ){
			station_feed_manager.setCurrentStation( mSelectedItem.station_id, false);
		}

		// check the program tab without triggering the listener
		mMenuGroup.setOnCheckedChangeListener(null);
		mMenuGroup.check(R.id.menu_program);
		mMenuGroup.setOnCheckedChangeListener(onMenuChangeListener);
		log.d("ActMain:onProgramSelected end");
	}
	
	
	/**
	 * Every content switch hides the progress overlay and volume indicator, then tells the player
	 * area which fragment class is now shown and whether listening mode is off.
	 */
	private void replaceContent(Fragment fragment){
		setProgressOverlayVisibility(false);
		volumeIndicator.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(
				R.id.container_main_content
				, fragment
				).commit();
		mPlayerArea.updateState(fragment.getClass(),!listeningButtonSelected );

	}
	/**
	 * Each tab builds a new fragment; a checked id other than the four known tabs leaves the
	 * content unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener onMenuChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Fragment fragment;
			switch(checkedId){
			case R.id.menu_program:
				fragment= new FragmentSchedule();
				break;
			case R.id.menu_search:
				fragment = new FragmentSearch();
				break;
			case R.id.menu_myclip:
				fragment = new FragmentClip();
				break;
			case R.id.menu_setting:

				fragment = new FragmentSetting();
				break;
			default:
				return;
			}
			replaceContent(fragment);
		}
	};
	public void onProgramButtonClick(){
		replaceContent(new FragmentSchedule());
	}
	
	public void setProgressOverlayVisibility(boolean isVisible){
		findViewById(R.id.progress_overlay).setVisibility(isVisible?View.VISIBLE :View.INVISIBLE);
	}
	/**
	 * True only when the parser has a non-empty unread list.
	 */
	public boolean hasImportantInformation(){
		List<?> unread_list = information_parser.getUnreadList();
		return unread_list != null &&  unread_list.size() > 0;
	}
	/**
	 * The station name falls back to null when the program's station id is unknown.
	 */
	public void share(SolvolorProgram.Item program){
		SolvolorStation st = env.solvolor.findStationFromID(program.station_id);
		Share.openShareDialog(env, new Share.ShareItem(ProgramInfo.toGuideItem(program, st == null ? null : st.name)));
	}
	public void share(String station_id, String station_name, SolvolorStationFeed.Item feed, String url_picture){
		Share.openShareDialog(env, new Share.ShareItem(station_id,station_name,feed,url_picture));
	}
	public void sendBeacon(int beacon_code, String station_id, String evid){
		// Code 1 sends a view beacon and 2 a click beacon, only when StringUtil.isValidStrings
		// accepts both ids; other codes send nothing.
		if( StringUtil.isValidStrings(station_id,evid))switch(beacon_code){
		case 1:
			env.solvolor.sendBeaconView(station_id, evid);
			break;
		case 2: 
			env.solvolor.sendBeaconClick(station_id, evid, null);
			break;
		}
	}



	////////////////////////////////////////////////////////////////
	// comment target
	private static final String PREF_KEY_POST_TARGET_AUTH_TYPE = "COMMENT_TARGET_AUTH_TYPE";
	private static final String PREF_KEY_POST_TARGET = "CellProgramActionPostTarget";
	/**
	 * An unknown stored name makes valueOf throw; that is caught, so a bad preference reads as no
	 * target.
	 */
	public Share.Type getCommentTarget(){
		try{
			String type_name = env.solvolor.pref().getString(PREF_KEY_POST_TARGET, null);
			if( type_name != null ) return Share.Type.valueOf(Share.Type.class, type_name);
		}catch(Throwable ex){
		}
		return null;
	}


	/**
	 * Stores the target whose authorization is pending; facebook_ui_update completes it once a
	 * Facebook token with publish permission arrives.
	 */
	public void startCommentTargetAuth(Share.Type type){
		env.solvolor.pref()
		.edit()
		.putString(PREF_KEY_POST_TARGET_AUTH_TYPE,type.name())
		.commit();
	}


	public void setCommentTarget(Share.Type type){
		if( debug ) log.d("setCommentTarget type=%s",type);
		SharedPreferences.Editor e = env.solvolor.pref().edit();
		// Setting or clearing a target always ends any pending authorization.
		e.remove(PREF_KEY_POST_TARGET_AUTH_TYPE);
		if( type == null ){
			e.remove(PREF_KEY_POST_TARGET).commit();
		}else{
			e.putString(PREF_KEY_POST_TARGET,type.name()).commit();
	
			// Only the two shown types raise a confirmation toast; others are stored without one.
			switch(type){
			case TwitterTweet: env.show_toast(false,"\u30b3\u30e1\u30f3\u30c8\u5148:Twitter");break;
			case FacebookShare: env.show_toast(false,"\u30b3\u30e1\u30f3\u30c8\u5148:Facebook");break;
			}
		}
		showCommentTarget(type);
	}

	private void showCommentTarget(Share.Type type){
		Fragment currentContent = getContentFragment();
		if( currentContent instanceof FragmentProgram ){
			FragmentProgram playerFragment = (FragmentProgram)currentContent;
			playerFragment.showCommentTarget(type);
		}
	}

	void facebook_ui_update(boolean has_access_token){
		if( debug ) log.d("facebook_ui_update has_access_token=%s",has_access_token);
		if( !has_access_token ) return;
		// A token without publish permission ends here, leaving any pending authorization stored.
		if( !FacebookActivityHelper.hasPublishPermission() ){
			log.d("!! facebook session has no publish permission!!");
			return;
		}
		{
			// finish a pending Facebook comment target authorization
			String target_auth_type = env.solvolor.pref().getString(PREF_KEY_POST_TARGET_AUTH_TYPE, null);
			// Confirms the Facebook target only if Facebook was the pending type, so a pending
			// Twitter authorization is left alone.
			if( Share.Type.FacebookShare.name().equals(target_auth_type) ){
				setCommentTarget(Share.Type.FacebookShare);
			}
		}
	}

	// one URL opens directly, several URLs are offered in a chooser dialog
	public void openPurchaseDialog(final ArrayList<String> url_list,ArrayList<String> caption_list){
		// Nothing opens for an empty list; a failure to start the viewer is printed, not thrown.
		if( url_list.size() < 1 ){
			return;
		}else if(url_list.size() == 1){
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_list.get(0)) ) );
			}catch(Throwable ex){
				ex.printStackTrace();
			}
			return;
		}
		
		// caption_list is shown as the item labels and must run parallel to url_list, since the
		// tapped index picks the URL.
		env.show_dialog(new AlertDialog.Builder(this)
		.setNegativeButton(R.string.cancel, null)
		.setItems(caption_list.toArray(new String[caption_list.size()]), new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which){
				// Indexes outside url_list, as when captions outnumber URLs, are ignored.
				if( which < 0 || which >= url_list.size() ) return;
				String url = url_list.get(which);
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url) ) );
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
		}));
	}


}
