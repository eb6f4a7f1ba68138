package jp.solvolor.LibUtil;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * A log tag. Each class keeps one ({@code new LogCategory("Name")}) and logs printf-style lines
 * through it: {@code log.d("loaded %s", url)}.
 */
public class LogCategory {
	static final String TAG = "Solvolor";

	/** The name shown before each line; a holder may rename it. */
	public String tag;

	public LogCategory(String category) {
		this.tag = category;
	}

	public String getCategory() {
		return tag;
	}

	static String format(String fmt, Object... args) {
		if (fmt == null) return "(null)";
		if (args == null || args.length == 0) return fmt;
		try {
			return String.format(fmt, args);
		} catch (IllegalFormatException ex) {
			return fmt;
		}
	}

	public void e(String fmt, Object... args) {
		Log.e(TAG, tag + ": " + format(fmt, args));
	}

	public void w(String fmt, Object... args) {
		Log.w(TAG, tag + ": " + format(fmt, args));
	}

	public void i(String fmt, Object... args) {
		Log.i(TAG, tag + ": " + format(fmt, args));
	}

	public void d(String fmt, Object... args) {
		Log.d(TAG, tag + ": " + format(fmt, args));
	}

	public void v(String fmt, Object... args) {
		Log.v(TAG, tag + ": " + format(fmt, args));
	}
}
