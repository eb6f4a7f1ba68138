package jp.solvolor.LibClient;

import android.os.AsyncTask;

/** Runs AsyncTasks beside each other rather than one after another. */
public class AsyncTaskCompat {
	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		AsyncTaskCompatHoneycomb.executeParallel(task, params);
		return task;
	}
}
