/*
 * Wires the now-on-air panels to three sources. Feed loads and errors are posted to the handler
 * and spread by show_feed over the music, topics and CM lists and the program-now overlay. Player
 * events go first to the program-now panel or parse_flags, then to every panel still in the
 * adapter. Panel image requests queue per URL in image_waiters until deliver_images finds the
 * bitmap, and the parse worker lives from onResume to onPause, reloading the program on air when
 * its flag is set.
 */
package jp.solvolor.Player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galdenia.widget.PanelBase;
import jp.galdenia.widget.PanelHolder;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorStationFeed;
import jp.solvolor.LibClient.ui_helper.StationFeedLoader;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.WorkerBase;

/**
 * The now-on-air screen: the pages of its PanelHolder are the panels of the playing station (the
 * program on air, its songs, topics and banners, the station list, the area's program list and
 * the program's Twitter hashtag). The station feed comes through StationFeedLoader; the program on
 * air is loaded by its panel when the parse worker is asked for it (parse_flags bit 2).
 */
public class ActNowOnAir extends SolvolorActivityBase {

	/** The pages of the holder, in order. */
	public static class PanelAdapter extends BaseAdapter {
		/**
		 * Position in this list is the page index; getItemId returns the position, so ids shift
		 * when a panel is removed.
		 */
		final ArrayList<PanelBase> list = new ArrayList<PanelBase>();
		public void add(PanelBase panel){ list.add(panel); notifyDataSetChanged(); }
		public void remove(PanelBase panel){ list.remove(panel); notifyDataSetChanged(); }
		@Override public int getCount(){ return list.size(); }
		@Override public Object getItem(int position){ return list.get(position); }
		@Override public long getItemId(int position){ return position; }
		@Override public View getView(int position, View convertView, ViewGroup parent){ return list.get(position).root; }
	}

	/**
	 * Mask value in parse_flags: a DL_PROGRAM_NOW event sets it and ParseWorker clears it before
	 * reloading.
	 */
	static final int PARSE_REQ_PROGRAM_NOW = 2;

	PanelHolder panel_holder;
	PanelAdapter panel_adapter;
	PanelProgramNow panel_program_now;
	PanelFeedList panel_music, panel_topics, panel_cm;
	PanelStationList panel_station_list;
	PanelProgramList panel_program_list;
	PanelTwitter panel_twitter;

	/** The banners' and the tweets' pictures. */
	final ImageDownloader image_downloader2 = new ImageDownloader();
	/**
	 * Maps a URL to the callbacks still waiting for that picture; an entry is removed as soon as
	 * its bitmap is delivered.
	 */
	final HashMap<String, ArrayList<PanelBase.ImageDownloaderCallback>> image_waiters = new HashMap<String, ArrayList<PanelBase.ImageDownloaderCallback>>();

	/**
	 * Starts at 0; the Runnable given to it wakes the parse worker through notifyParseWorker.
	 */
	final AtomicBitmask parse_flags = new AtomicBitmask("NowOnAir", log, 0, new Runnable(){
		@Override public void run(){ notifyParseWorker(); }
	});
	/**
	 * Null until the first onResume; a new worker replaces it on every resume.
	 */
	ParseWorker parse_worker;
	StationFeedLoader feed_loader;
	/**
	 * Last feed shown, or null after a load error; expand_cm_open reads it.
	 */
	SolvolorStationFeed last_feed;
	SolvolorEventListener solvolor_listener;

	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_now_on_air);

		image_downloader2.setHandler(env.handler);
		// Registered before panel_cm exists, which is why deliver_images checks panel_cm for null.
		image_downloader2.addCallback(new ImageDownloader.Callback(){
			@Override public void onUpdate(){ deliver_images(); }
		});

		panel_holder = (PanelHolder)findViewById(R.id.panel_holder);
		panel_holder.image_downloader = new PanelBase.ImageDownloader(){
			@Override public void request(int panel_id, String url, PanelBase.ImageDownloaderCallback callback){
				// A missing URL fails at once and is never queued.
				if( url == null ){
					callback.onError("missing url");
					return;
				}
				ArrayList<PanelBase.ImageDownloaderCallback> list = image_waiters.get(url);
				// Several panels asking for one URL share one list; deliver_images runs at once,
				// so if peek already returns the bitmap the callback gets it before request
				// returns.
				if( list == null ) image_waiters.put(url, list = new ArrayList<PanelBase.ImageDownloaderCallback>());
				list.add(callback);
				deliver_images();
			}
			@Override public void setPanelState(int current_panel, Set<Integer> near_panel){
			}
		};
		panel_holder.panel_listener = new PanelBase.PanelListener(){
			@Override public void onPanelClose(PanelBase panel){
				// Removing first means the closed panel gets no more player events and is not
				// closed again in onDestroy.
				panel_adapter.remove(panel);
				panel.onClose();
			}
		};

		panel_adapter = new PanelAdapter();
		// The order of these adds is the page order that moveto_panel looks up.
		panel_adapter.add(panel_program_now = new PanelProgramNow(panel_holder));
		panel_adapter.add(panel_music = new PanelFeedList(panel_holder, "Now On Air", PanelFeedList.LISTTYPE_MUSIC));
		panel_adapter.add(panel_topics = new PanelFeedList(panel_holder, "トピックス", PanelFeedList.LISTTYPE_TOPICS));
		panel_adapter.add(panel_cm = new PanelFeedList(panel_holder, "", PanelFeedList.LISTTYPE_CM));
		panel_adapter.add(panel_station_list = new PanelStationList(panel_holder));
		panel_adapter.add(panel_program_list = new PanelProgramList(panel_holder));
		panel_adapter.add(panel_twitter = PanelTwitter.create_panel_hashtag(panel_holder, "#solvolor", "#solvolor", "#solvolor"));
		panel_holder.setAdapter(panel_adapter);

		feed_loader = new StationFeedLoader(env, new StationFeedLoader.Callback(){
			@Override public boolean isDebugOverlay(){ return false; }
			@Override public boolean isLayoutComplete(){ return panel_holder.getWidth() > 0; }
			@Override public void onDataLoading(SolvolorStation station){
				// Posted to the handler; the isFinishing check leaves a finishing screen's panels
				// untouched.
				env.handler.post(new Runnable(){
					@Override public void run(){
						if( isFinishing() ) return;
						panel_music.setLoading(true, true);
						panel_topics.setLoading(true, true);
						panel_cm.setLoading(true, false);
					}
				});
			}
			@Override public void onDataError(SolvolorStation station){
				// An error clears the lists and the overlay just as a null feed does.
				show_feed(null);
			}
			@Override public void onDataLoaded(SolvolorStation station, SolvolorStationFeed feed, HTTPClient client, AtomicBoolean bCancelled){
				show_feed(feed);
			}
			@Override public void onIdle(){
				panel_program_now.check_overlay_closing();
			}
		});

		env.solvolor.addEventListener(solvolor_listener = new SolvolorEventListener(){
			@Override public void onEvent(int event_type){
				switch(event_type){
				case ACTIVITY_RESUME:
				case PLAY_START:
					// Both events put the program-now panel back into its loading state.
					panel_program_now.set_program_loading();
					break;
				case DL_PROGRAM_NOW:
					parse_flags.setBitMask(PARSE_REQ_PROGRAM_NOW, "program now downloaded");
					break;
				}
				// Iterates over a copy so a panel closing itself during the event cannot break the
				// loop; each panel must be a SolvolorPanelBase or the cast throws
				// ClassCastException.
				for( PanelBase panel : new ArrayList<PanelBase>(panel_adapter.list) ){
					((SolvolorPanelBase)panel).onSolvolorEvent(event_type);
				}
			}
		});
	}

	/**
	 * Runs on the handler whatever thread calls it; with a null feed every list gets null and
	 * update_expand_cm gets null.
	 */
	void show_feed(final SolvolorStationFeed feed){
		env.handler.post(new Runnable(){
			@Override public void run(){
				if( isFinishing() ) return;
				last_feed = feed;
				panel_music.setTopicsData(feed);
				panel_topics.setTopicsData(feed);
				panel_cm.setTopicsData(feed);
				panel_cm.update_expand_cm(feed == null ? null : feed.findExtra("expand_cm"));
				panel_program_now.setOverlay(feed);
			}
		});
	}

	/** Hands the downloaded pictures to the panels that asked for them. */
	void deliver_images(){
		// Keys are copied because matched entries are removed inside the loop; a URL whose bitmap
		// is not there yet stays queued.
		for( String url : new ArrayList<String>(image_waiters.keySet()) ){
			Bitmap b = image_downloader2.peek(url);
			if( b == null ) continue;
			for( PanelBase.ImageDownloaderCallback callback : image_waiters.remove(url) ) callback.onData(b);
		}
		if( panel_cm != null ) panel_cm.onPanelSelected();
	}

	@Override protected void onResume(){
		super.onResume();
		// A new ParseWorker each resume, since onPause ends the previous one.
		image_downloader2.start();
		parse_worker = new ParseWorker();
		parse_worker.start();
	}

	@Override protected void onPause(){
		super.onPause();
		parse_worker.joinLoop(log, "now on air");
		image_downloader2.stop(log);
	}

	@Override protected void onDestroy(){
		// The listener goes first so no event reaches a panel that is being closed.
		env.solvolor.removeEventListener(solvolor_listener);
		for( PanelBase panel : panel_adapter.list ) panel.onClose();
		image_downloader2.dispose(log);
		super.onDestroy();
	}

	public void notifyParseWorker(){
		// Does nothing before the first onResume.
		if( parse_worker != null ) parse_worker.notifyEx();
	}

	/** Shows the given panel's page. */
	public void moveto_panel(PanelBase panel){
		// A closed panel is no longer in the list, so indexOf gives -1 and nothing moves.
		int idx = panel_adapter.list.indexOf(panel);
		if( idx >= 0 ) panel_holder.moveto_pos(idx);
	}

	/** The banner list's expand row: opens the expand banner of the last feed in the browser. */
	public void expand_cm_open(boolean bClick){
		SolvolorStationFeed.ExtraItem item = last_feed == null ? null : last_feed.findExtra("expand_cm");
		// Returns quietly when there is no feed, no expand_cm extra or no content URL.
		if( item == null || item.content_url == null ) return;
		if( bClick ) env.solvolor.sendBeaconClick(item.station_id, item.evid, null);
		SolvolorUIConfig.open_browser(env, item.content_url);
	}

	class ParseWorker extends WorkerBase {
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		final HTTPClient client = new HTTPClient(30000, 10, "program_now", bCancelled);

		@Override public void cancel(){
			// The flag is set before waking the loop so the woken loop sees it and exits;
			// client.cancel stops a request in flight.
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		@Override public void run(){
			while( ! bCancelled.get() ){
				int flags = parse_flags.get();
				if( (flags & PARSE_REQ_PROGRAM_NOW) != 0 ){
					// Clearing before the update means a download event during the update sets the
					// bit again and causes another pass instead of being lost.
					parse_flags.resetBitMask(PARSE_REQ_PROGRAM_NOW);
					// not loaded yet: the download's event asks again
					panel_program_now.update_program(client);
					// Re-reads the flags and the cancel flag before sleeping.
					continue;
				}
				// 24*60*60*1000 = 86,400,000 ms, one day; notifyParseWorker or cancel wakes it
				// earlier.
				waitEx(24 * 60 * 60 * 1000);
			}
		}
	}
}
