/*
 * Ties params and a callback to the loader that queued it. cancel removes it from the queue and
 * suppresses its callback.
 */
package jp.solvolor.player.loader;

public class LoadRequest {
	final LoaderBase loader;
	final Object params;
	final LoadCallback callback;
	boolean is_cancelled_by_user = false;
	boolean is_cancelled_by_thread = false;

	LoadRequest(LoaderBase loader, Object params, LoadCallback callback) {
		this.loader = loader;
		this.params = params;
		this.callback = callback;
	}

	public void cancel() {
		loader.cancelRequest(this);
	}
}
