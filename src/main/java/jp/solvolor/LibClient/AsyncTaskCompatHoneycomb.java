/*
 * Runs the task on AsyncTask's shared thread pool, so it can run alongside other tasks instead of
 * queueing serially.
 */
package jp.solvolor.LibClient;

import android.os.AsyncTask;

public class AsyncTaskCompatHoneycomb
{
	static <Params, Progress, Result> void executeParallel(
			AsyncTask<Params, Progress, Result> task, Params... params)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
