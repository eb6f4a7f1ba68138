/*
 * Receives a finished load's result, or ERROR_CANCELLED_BY_THREAD from LoaderBase.
 */
package jp.solvolor.player.loader;

public interface LoadCallback {
	static final int ERROR_CANCELLED_BY_THREAD = 1;

	void onDataLoaded(LoadResult res_obj);

	void onError(int error_code);
}
