/*
 * Runs a background worker that polls a list of feed tasks. When a task's reload time has passed,
 * it downloads the task's URL to a cache file and parses that file. Each round loads at most one
 * due task and reschedules it by its success or failure delay. A parsed result is posted to the
 * handler together with a fresh copy of the feed. When nothing is due, the worker sleeps until the
 * nearest reload time, capped at one day, and cancel() ends the loop and stops the HTTP client.
 */
package jp.solvolor.player;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.player.common.SolvolorMeta1;

public class V6FeedLoader extends WorkerBase {

	static class FeedState extends ArrayList<FeedTask> {
		public FeedState copy() {
			FeedState ret = new FeedState();
			for (FeedTask e : this) {
				ret.add(e.clone());
			}
			return ret;
		}
	}

	/**
	 * copyFrom carries over only url and time_reload, not the two wait delays.
	 */
	abstract static class FeedTask {
		long wait_after_ok; // ms
		long wait_after_ng; // ms
		String url;
		long time_reload; // ms
		abstract public void postBackground(FeedState ctx, final Object result);
		abstract public Object parse(final File cache_file)throws Throwable;
		@Override abstract public FeedTask clone();
		public void copyFrom(FeedTask old) {
			this.url = old.url;
			this.time_reload = old.time_reload;
		}
	}
	static class FeedLoadError extends Exception {
		public FeedLoadError(String message) {
			super(message);
		}
	}
	static class FeedParseError extends Exception {
		public FeedParseError() {
		}
	}

	final SolvolorFragmentEnv env;
	final LogCategory log;
	final AtomicBoolean bCancelled = new AtomicBoolean(false);
	final HTTPClient c = new HTTPClient(30000, 10, "feed_loader", bCancelled);
	final FeedState feed;
	final File cache_dir;

	public V6FeedLoader(SolvolorFragmentEnv env, LogCategory log, FeedState feed) {
		this.env = env;
		this.log = log;
		// The worker keeps its own FeedState, built by copy(), which clones each task, so
		// rescheduling works on that copy.
		this.feed = feed.copy();
		cache_dir = SolvolorMeta1.getCacheDir(env.context, log.getCategory());
	}

	@Override public void cancel() {
		bCancelled.set(true);
		c.cancel();
		notifyEx();
	}

	@Override public void run() {
		while (!bCancelled.get()) {
			long now = System.currentTimeMillis();
			long wait = Long.MAX_VALUE;
			// set when one task was loaded in this round; then the next round starts at once
			boolean loaded = false;
			for (FeedTask t : feed) {
				if (t.url == null) {continue;}
				// A task whose time_reload is at or before now is due. Example: time_reload 5000
				// and now 7000 give remain -2000, so the task loads this round.
				long remain = t.time_reload - now;
				if (0 < remain) {
					if (remain < wait) {wait = remain;}
					continue;
				}
				loaded = true;
				try {
					final File cache = c.getFile(cache_dir, new String[]{t.url}, null);
					if (cache == null) {
						throw new FeedLoadError(c.last_error);
					}
					final Object result = t.parse(cache);
					if (result == null) {
						throw new FeedParseError();
					}
					// The next load time is measured from when parsing finished, not from the
					// start of the round.
					t.time_reload = System.currentTimeMillis() + t.wait_after_ok;
					env.handler.post(new Runnable() { @Override public void run() {
						// A result that arrives after cancel() is dropped.
						if (bCancelled.get()) {return;}
						t.postBackground(feed.copy(), result);
					}});
				}catch (Throwable ex) {
					// Every failure (no cache file, a null parse result or any thrown exception)
					// reschedules the task with wait_after_ng, so the URL is retried later.
					t.time_reload = System.currentTimeMillis() + t.wait_after_ng;
					if (ex instanceof FeedLoadError) {
					} else
					if (ex instanceof FeedParseError) {
						log.d("parse error. %s", t.url);
					} else {
						log.d("exception. %s", t.url);
						ex.printStackTrace();
					}
				}
				// Only one task loads per round. Because loaded is true, the outer loop rescans at
				// once without waiting.
				break;
			}
			if (!loaded && wait > 0) {
				// The sleep is capped at 24 hours. This also covers the case where wait is still
				// Long.MAX_VALUE because no task has a URL.
				if (wait >= 24*3600*1000L) {
					wait = 24*3600*1000L;
				}
				waitEx(wait);
			}
		}
	}
}
