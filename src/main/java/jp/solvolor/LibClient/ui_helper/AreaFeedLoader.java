/*
 * Fetches the area feed for the local area on a background worker and applies its lookfeel when it
 * changes. The worker is created and started on each resume and joined on pause. AREAAUTH_COMPLETE
 * signals the current worker to check again. Each pass of the loop calls check_lookfeel, then
 * waits for the delay it returns.
 */
package jp.solvolor.LibClient.ui_helper;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibClient.SolvolorAreaFeed;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorLookFeel;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LifeCycleListener;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

/*
 * エリア情報を受け取る
 */
public class AreaFeedLoader{
	static final LogCategory log = new LogCategory("AreaFeedLoader");
	final HelperEnvUISolvolor env;
  private ParseWorker parse_worker;

	public AreaFeedLoader(final HelperEnvUISolvolor _env) {
		env = _env;
		// The listener fields are set by field initializers, which run before this constructor
		// body, so they are non-null when registered.
		env.solvolor.addEventListener(solvolor_listener);
		env.lifecycle_manager.add(activity_listener);
	}

	final SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		public void onEvent(int event_id){
			switch(event_id){
				case AREAAUTH_COMPLETE: // lookfeel の再読み込み要求
					reload();
					break;
			}
		}
	};

	final LifeCycleListener activity_listener = new LifeCycleListener(){
		public void onResume(){
			// A new worker on every resume, because the one from the previous resume was joined in
			// onPause.
			parse_worker = new ParseWorker();
			parse_worker.start();
		}
		public void onPause(){
			if(parse_worker!=null)parse_worker.joinLoop(log,"parse");
		}
	};

	//再チェックさせる
	private void reload(){
		// Uses the same notifyEx that cancel uses to rouse the worker; nothing is sent before the
		// first resume, while parse_worker is null.
		if(parse_worker!=null)parse_worker.notifyEx();
	}

	private class ParseWorker extends WorkerBase{
		/**
		 * Shared with the HTTPClient, so cancel stops both the loop and the client.
		 */
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		final HTTPClient client = new HTTPClient(10000,10,"areafeed",bCancelled);
		/**
		 * Compared by reference, so prepare is skipped only when readFromCache hands back the very
		 * same lookfeel object.
		 */
		private volatile SolvolorLookFeel pre_set;

		public ParseWorker() {
		}

		public void cancel() {
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		public void run() {
			for (;;) {
				// Checked before each fetch, so a cancel made during waitEx ends the loop once the
				// wait returns.
				if(bCancelled.get() != false) return;
				long expire = check_lookfeel(client);
				waitEx(expire);
			}
		}

	  /**
	   * Returns milliseconds until the next check. It is 333 while solvolor is absent and 86400000
	   * (one day) with no local area. Otherwise it is 2 minutes, also after a parse failure or an
	   * unchanged lookfeel. The feed's expire is used only when a new lookfeel was prepared.
	   */
	  private long check_lookfeel(HTTPClient client) {
			long wait_ms = 2 * 60 * 1000;
	    if(env.solvolor==null){
		    wait_ms = 333;
	    }else{
		    final SolvolorArea area = env.solvolor.getLocalArea();
		    if(area==null){
			    wait_ms = 86400000L;
		    }else{
			    final String url = env.getMeta().getURL(SolvolorMeta.URL_AREA_FEED, area.id);
			    log.d("check_lookfeel url=%s",url);
			    final SolvolorAreaFeed areafeed = SolvolorAreaFeed.readFromCache(client,url);
			    //不正な情報だったら反映させない
			    if(areafeed==null){
				    log.d("check_lookfeel cannot parse %s",url);
			    }else{
				    // Same object as last time: the 2-minute default stays and prepare is not
				    // repeated.
				    if(pre_set==areafeed.lookfeel){
					    log.d("check_lookfeel same as before");
			    	}else{
					    // prepare runs before pre_set is updated, so pre_set only records a
					    // lookfeel whose prepare returned.
					    areafeed.lookfeel.prepare(env.solvolor,client,env.context);
					    pre_set = areafeed.lookfeel;
				      wait_ms = areafeed.expire;
			    	}
			    }
		    }
	    }
			return wait_ms;
	  }
	}

}
