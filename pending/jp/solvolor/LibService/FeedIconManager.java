/*
 * Downloads feed icon images on a background thread and stores them as app-private files,
 * answering lookups from an in-memory map of URL to local path. getFeedIconPath formats the URL
 * and returns the cached path if the worker already resolved it. Otherwise it queues a download
 * job and returns null, so the caller must ask again later. start must run first to set the format
 * strings and launch the single IconWorker, which drains the shared queue, revalidates existing
 * files with If-Modified-Since, writes new bodies through a temporary file and signals the service
 * after each success.
 */
package jp.solvolor.LibService;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

import org.apache.http.impl.cookie.DateUtils;

public class FeedIconManager {

	static final LogCategory log = new LogCategory("FeedIconManager");

	SolvolorServiceBase service;
	IconWorker worker;
	String urlfmt;
	String pathfmt_feedicon;
	String pathfmt_any;

	// url ⇒ filepath
	ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String,String>();

	/**
	 * One pending download: the remote URL and the private file name its body is saved under.
	 */
	static class ImageItem {
		String url;
		String path;
	}

	/**
	 * Shared by callers of getFeedIconPath and the worker; the same URL can be queued many times
	 * before it resolves, and the worker skips any entry whose URL is already cached.
	 */
	LinkedBlockingQueue<ImageItem> queue = new LinkedBlockingQueue<ImageItem>();

	/**
	 * The format strings take width, height and item in that order. A URL whose cached path is ""
	 * (no data from the server) returns "" rather than null and is not queued again.
	 */
	String getFeedIconPath(int w, int h, String item) {
		String url = String.format(urlfmt, w, h, item);
		String path = cache.get(url);
		if (path == null) {
			ImageItem img = new ImageItem();
			img.url = url;
			img.path = String.format(pathfmt_feedicon, w, h, item);
			try {
				// The queue is unbounded, so put only fails if this thread is interrupted; the job
				// is then lost and a later call queues it again.
				queue.put(img);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	void start(SolvolorServiceBase _service, String _urlfmt, String _pathfmt_feedicon, String _pathfmt_any) {
		service = _service;
		urlfmt = _urlfmt;
		pathfmt_feedicon = _pathfmt_feedicon;
		pathfmt_any = _pathfmt_any;
		worker = new IconWorker();
		worker.start();
	}

	void stop() {
		if (worker != null) {
			worker.joinASync(log, "icon");
		}
	}

	class IconWorker extends WorkerBase implements CancelChecker {

		volatile boolean bCancelled;

		@Override
		public boolean isCancelled(){
			return bCancelled;
		}

		HTTPClient client = new HTTPClient(10000, 10, "icon_dl", this);

		/**
		 * The flag is set before waking and interrupting the thread, so the loop condition sees it
		 * as soon as the blocking poll or request returns.
		 */
		@Override
		public void cancel() {
			bCancelled = true;
			notifyEx();
			client.cancel();
			interrupt();
		}

		@Override
		public void run() {
			for (; !bCancelled;) {
				try {
					ImageItem item = queue.poll(10000, TimeUnit.SECONDS);
					if (item == null)
						continue;
					// Drops duplicates that were queued before an earlier job for the same URL
					// finished.
					if (cache.containsKey(item.url))
						continue;
					File file = service.getFileStreamPath(item.path);
					long mtime = file.lastModified();
					long size = file.length();
					long req_time = System.currentTimeMillis();
					// Only an existing file of at least 200 bytes is revalidated; a missing or
					// smaller file is always downloaded in full.
					if (mtime > 0 && size >= 200) {
						client.extra_header = new String[] {
								"If-Modified-Since",
								DateUtils.formatDate(new Date(mtime),"EEE, dd MMM yyyy HH:mm:ss zzz")
						};
					} else {
						client.extra_header = null;
					}
					client.allow_error = true;
					byte[] data = client.getHTTP(item.url);
					// On 304 the file on disk is current, so its path is cached without rewriting
					// it.
					if (client.rcode == 304) {
						// 304
						cache.put(item.url, item.path);
						if (!isCancelled()) {
							service.fireCallback(200, 0);
						}
						continue;
					}
					// Caching an empty path stops further downloads of this URL for as long as the
					// map holds it.
					if (data == null) {
						// 404 etc..
						cache.put(item.url, "");
						continue;
					}
					// Writing to a .tmp sibling and then renaming it keeps a partly written body
					// from appearing under the real name.
					String tmp_path = item.path + ".tmp";
					File tmp = service.getFileStreamPath(tmp_path);
					try {
						FileOutputStream os = service.openFileOutput(tmp_path, Context.MODE_WORLD_READABLE);
						try {
							os.write(data);
						} finally {
							os.close();
						}
						// The mtime is set to the request start time, which becomes the
						// If-Modified-Since value next time; if either step fails, the URL stays
						// uncached and is fetched again on the next lookup.
						if (tmp.setLastModified(req_time) && tmp.renameTo(file)) {
							cache.put(item.url, item.path);
							if (!isCancelled()) {
								service.fireCallback(200, 0);
							}
						}
					} catch (Throwable e1) {
						e1.printStackTrace();
						if (tmp.exists()) {
							tmp.delete();
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

}
