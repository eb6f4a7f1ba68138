/*
 * Runs queued load requests one at a time on a background Loader1 and lets subclasses cache
 * results in cache_map. addRequest pushes to the queue front, so the newest request runs next.
 * openWorker drops cancelled entries and starts a worker only if none is active. The worker calls
 * the subclass's get, evicts the least recently used cache entry when full, and posts workerClosed
 * to the handler, which delivers the callback and starts the next request.
 */
package jp.solvolor.player.loader;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

public abstract class LoaderBase {
	static final boolean DEBUG_LOADER = false;

	static final LogCategory log = new LogCategory("LoaderBase");

	public final HelperEnv env;
	Loader1 worker;
	final LinkedList<LoadRequest> request_queue = new LinkedList<LoadRequest>();
	final ConcurrentHashMap<String, LoadResult> cache_map = new ConcurrentHashMap<String, LoadResult>();
	abstract protected LoadResult get(HTTPClient client, LoadRequest request);
	abstract protected int getCacheMax();
	boolean bDisposed = false;

	//---

	public LoaderBase(HelperEnv env) {
		this.env = env;
	}

	public void clearCache() {
		cache_map.clear();
	}

	public void dispose() {
		// The flag stops openWorker from starting new workers. joinLoop handles the active one
		// before the queue and cache are cleared.
		bDisposed = true;
		if(worker != null) {
			worker.joinLoop(log, "loader");
			worker = null;
		}
		request_queue.clear();
		cache_map.clear();
	}

	//---

	protected LoadRequest addRequest(Object params, LoadCallback callback) {
		LoadRequest r = new LoadRequest(this, params, callback);
		request_queue.addFirst(r);
		openWorker();
		return r;
	}

	public void cancelRequest(LoadRequest request) {
		// A request already running stays flagged, so workerClosed drops its result without any
		// callback.
		request.is_cancelled_by_user = true;
		request_queue.remove(request);
	}

	private void openWorker() {
		if(bDisposed) {
			log.d("module disposed.");
			return;
		}

		// A worker with its flag set has finished or was cancelled, and may be replaced.
		if(worker != null && worker.bCancelled.get() == false)
			return;

		//---
		for(Iterator<LoadRequest> ri = request_queue.iterator(); ri.hasNext();) {
			LoadRequest r = ri.next();

			if(r.is_cancelled_by_user || r.is_cancelled_by_thread)
				ri.remove();
		}

		if(request_queue.isEmpty())
			return;

		worker = new Loader1(request_queue.removeFirst());
		worker.start();
	}

	/**
	 * A user-cancelled request gets no callback. One whose worker was cancelled before delivery
	 * gets onError instead of data.
	 */
	void workerClosed(LoadRequest request, LoadResult res) {
		worker = null;

		if(request.is_cancelled_by_user) {
		}
		else if(request.is_cancelled_by_thread) {
			request.callback.onError(LoadCallback.ERROR_CANCELLED_BY_THREAD);
		}
		else {
			request.callback.onDataLoaded(res);
		}

		openWorker();
	}

	//---

	class Loader1 extends WorkerBase {
		final LoadRequest request;
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		final HTTPClient client = new HTTPClient(60 * 1000, 20, "loader", bCancelled);

		public Loader1(LoadRequest request) {
			this.request = request;
		}

		@Override
		public void cancel() {
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		@Override
		public void run() {
			final LoadResult res = get(client, request);
			res.last_used = System.currentTimeMillis();

			// キャッシュのサイズ調整を行う。
			if(res.data != null && cache_map.size() >= getCacheMax()) {
				long last_used = Long.MAX_VALUE;
				String key_oldest = null;

				for(Map.Entry<String, LoadResult> pair : cache_map.entrySet()) {
					LoadResult cached = pair.getValue();

					if(last_used > cached.last_used) {
						last_used = cached.last_used;
						key_oldest = pair.getKey();
					}
				}

				if(key_oldest != null)
					cache_map.remove(key_oldest);
			}

			env.handler.post(new Runnable() {
				@Override
				public void run() {
					// If cancel ran before this post, the request is marked so workerClosed
					// reports an error. Setting the flag afterwards marks the worker done for
					// openWorker.
					if(bCancelled.get())
						request.is_cancelled_by_thread = true;
					bCancelled.set(true);

					workerClosed(request, res);
				}
			});
		}
	}

	//---

	public static String formatError(Throwable tr) {
		return String.format("%s %s", tr.getClass().getSimpleName(), tr.getMessage());
	}

}
