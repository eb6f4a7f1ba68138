/*
 * Gathers a context's resources, display density and a main-thread Handler for code outside an
 * activity, with helpers to read strings, convert dp to pixels and show toasts.
 */
package jp.solvolor.LibUtil;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

/** What a service or a background helper needs from its context, in one place. */
public class HelperEnv {
	protected static final LogCategory log = new LogCategory("HelperEnv");

	public final Context context;
	public final Handler handler;
	public final Resources resources;
	public final DisplayMetrics metrics;
	public final float density;

	public HelperEnv(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		this.resources = context.getResources();
		this.metrics = resources.getDisplayMetrics();
		this.density = metrics.density;
	}

	public String getString(int resId) {
		return context.getString(resId);
	}

	public String getString(int resId, Object... args) {
		return context.getString(resId, args);
	}

	public int dp2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: density
		// 1.5 and 3 dp give 4.5 + 0.5 = 5.
		return (int) (0.5f + dp * density);
	}

	public int dp2px_int(float dp) {
		return dp2px(dp);
	}

	/** Shows a toast from any thread. */
	public void show_toast(final boolean bLong, final String fmt, final Object... args) {
		// The text is formatted on the calling thread; only the toast moves to the main thread,
		// and a failure there is logged.
		final String text = LogCategory.format(fmt, args);
		UIUtil.runOnMainThread(new Runnable() {
			@Override public void run() {
				try {
					Toast.makeText(context, text, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
				} catch (Throwable ex) {
					log.e("show_toast failed: %s", ex.getMessage());
				}
			}
		});
	}
}
