/*
 * Downloads feed icons on a background thread and caches the local file name for each icon URL.
 * getFeedIconPath returns the cached path, or on a miss returns null and puts a request on the
 * shared queue. IconWorker takes requests from that queue and sends a conditional request when a
 * usable local copy exists. It writes new data through a temporary file, records the result in the
 * concurrent cache and posts onIconUpdate to the handler's thread. dispose cancels the worker.
 */
package jp.solvolor.LibClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

import cz.msebera.android.httpclient.impl.cookie.DateUtils;

/**
 * フィードアイコンをBKGDでダウンロードするやつ。
 */
public class FeedIconManager {
	static final LogCategory log = new LogCategory("FeedIcon");
	
	/**
	 * Maps icon URL to a file name in the app's files directory. An empty value marks a URL whose
	 * download returned no data, and getFeedIconPath returns that empty value without queuing
	 * again.
	 */
	final ConcurrentHashMap<String,String> cache = new ConcurrentHashMap<String,String>();
	
	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	final Callback callback;
	
	public interface Callback {
		void onIconUpdate();
	}
	
	public FeedIconManager(Context context, Handler handler, SolvolorMeta app_meta, Callback callback) {
		this.context = context;
		this.handler = handler;
		this.callback = callback;
		this.app_meta = app_meta;
		
		worker = new IconWorker();
		worker.start();
	}

	public void onUIActivated() {
	}

	public void onUIDeactivated() {
	}
	
	
	/**
	 * 開放する
	 */
	public void dispose() {
		if (worker != null) {
			worker.joinASync(log, "FeedIcon");
			// Clearing the field makes a second dispose call do nothing.
			worker = null;
		}
	}

	static class ImageItem {
		String url;
		String path;
	}
	
	class IconWorker
	extends WorkerBase {
		/**
		 * The HTTP client and every posted callback share this flag, so one set stops the loop,
		 * the request and pending notifications.
		 */
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		final HTTPClient client = new HTTPClient(10000, 10, "icon_dl", bCancelled);

		@Override
		public void cancel() {
			// The flag is set before the interrupt so that, when the interrupted wait returns, the
			// loop condition sees the cancellation and exits.
			bCancelled.set(true);
			client.cancel();
			notifyEx();
			interrupt();
		}

		void fireIconUpdate() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A callback posted before cancel but run after it is dropped.
					if (!bCancelled.get()) {
						callback.onIconUpdate();
					}
				}
			});
		}
		
		@SuppressLint("WorldReadableFiles")
		@Override
		public void run() {
			while (!bCancelled.get()) try {
				// poll returns null on timeout, which sends the loop back to recheck the cancel
				// flag.
				ImageItem item = queue.poll(10*1000, TimeUnit.SECONDS);
				if (item != null) {
					// The same URL can be queued several times before its first download finishes,
					// and these duplicates are skipped once it is cached.
					if (cache.containsKey(item.url)) {
						continue;
					}
					File file = context.getFileStreamPath(item.path);
					final long mtime = file.lastModified();
					final long size = file.length();
					final long req_time = System.currentTimeMillis();
					
					// Only a file with a modification time and at least 200 bytes counts as a
					// usable copy, so a 150-byte file is downloaded in full without
					// If-Modified-Since.
					if (mtime > 0 && size >= 200) {
						client.extra_header = new String[]{
							"If-Modified-Since",
							DateUtils.formatDate(new Date(mtime), "EEE, dd MMM yyyy HH:mm:ss zzz")
						};
					} else {
						client.extra_header = null;
					}
					client.allow_error = true;
					final byte[] data = client.getHTTP(item.url);

					// A 304 reply means the existing file is still current, so it is recorded
					// without being rewritten.
					if (client.rcode == 304) {
						// not-modified
						cache.put(item.url, item.path);
						fireIconUpdate();
						continue;
					}
					
					if (data == null) {
						cache.put(item.url, "");
						continue;
					}
					
					// Writing to a temporary file and then renaming it keeps a partly written
					// download from replacing the existing icon.
					final String tmp_path = item.path + ".tmp";
					final File tmp = context.getFileStreamPath(tmp_path);
					
					try {
						@SuppressWarnings("deprecation")
						final FileOutputStream os = context.openFileOutput(tmp_path, Context.MODE_WORLD_READABLE);
						try {
							os.write(data);
						} finally {
							os.close();
						}
						// The modification time is set to when the request was sent, so the next
						// If-Modified-Since uses that time. If either step fails, the URL stays
						// uncached and is queued again on the next lookup.
						if (tmp.setLastModified(req_time) && tmp.renameTo(file)) {
							cache.put(item.url, item.path);
							fireIconUpdate();
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
						// The partial temporary file is removed so a later attempt starts fresh.
						if (tmp.exists()) {
							tmp.delete();
						}
					}
				}
			} catch (InterruptedException ex_ignore) {
			}
		}	
	}
	
	IconWorker worker;
	final LinkedBlockingQueue<ImageItem> queue = new LinkedBlockingQueue<ImageItem>();
	
	public String getFeedIconPath(int width, int height, String type) {
		String pathfmt_feedicon = app_meta.getURL(18);
		final String url = app_meta.getURL(SolvolorMeta.URL_FEED_ICON, width, height, type);
		String path = cache.get(url);
		
		if (path == null) {
			final ImageItem item = new ImageItem();
			item.url = url;
			// The path format is filled with width, height and type in that order, matching the
			// arguments used to build the URL.
			item.path = String.format(pathfmt_feedicon, width, height, type);
			try {
				queue.put(item);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		// On a miss this returns null, so the caller has no icon until onIconUpdate fires and it
		// asks again.
		return path;
	}
}
