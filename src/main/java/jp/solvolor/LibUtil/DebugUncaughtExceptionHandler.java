package jp.solvolor.LibUtil;

import android.content.Context;

/**
 * Hands every uncaught exception to a callback first; unless the callback returns true, the
 * handler that was set before runs as usual.
 */
public class DebugUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	public interface Callback {
		/** @return true when the exception was handled and the previous handler must not run. */
		boolean onError(Context context, Throwable e);
	}

	final Context context;
	final Callback callback;
	final Thread.UncaughtExceptionHandler prev;

	DebugUncaughtExceptionHandler(Context context, Callback callback, Thread.UncaughtExceptionHandler prev) {
		this.context = context;
		this.callback = callback;
		this.prev = prev;
	}

	public static void set(Context context, Callback callback) {
		Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
		// set once: a second call replaces the callback, not the chain
		if (prev instanceof DebugUncaughtExceptionHandler) prev = ((DebugUncaughtExceptionHandler) prev).prev;
		Thread.setDefaultUncaughtExceptionHandler(new DebugUncaughtExceptionHandler(context, callback, prev));
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		boolean handled = false;
		try {
			handled = callback.onError(context, e);
		} catch (Throwable ignored) {
		}
		if (!handled && prev != null) prev.uncaughtException(t, e);
	}
}
