package jp.solvolor.LibUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** Main-thread and view helpers. */
public class UIUtil {

	static Handler main_handler;

	public static synchronized Handler getMainHandler() {
		if (main_handler == null || main_handler.getLooper() != Looper.getMainLooper()) {
			main_handler = new Handler(Looper.getMainLooper());
		}
		return main_handler;
	}

	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/** The UI thread of an Android app is its main thread. */
	public static boolean isUIThread() {
		return isMainThread();
	}

	/** Runs r now when on the main thread, else posts it there. */
	public static void runOnMainThread(Runnable r) {
		if (isMainThread()) r.run();
		else getMainHandler().post(r);
	}

	public static void setBackground(View v, Drawable d) {
		v.setBackground(d);
	}

	/**
	 * Decodes a drawable resource scaled down (by powers of two) until it is no wider than
	 * max_width, and sets it on the view. Returns the bitmap (the caller recycles it), or null.
	 */
	public static Bitmap loadMaxWidth(Resources res, ImageView iv, int res_id, int max_width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, res_id, opts);
		int sample = 1;
		if (max_width > 0) {
			while (opts.outWidth / (sample * 2) >= max_width) sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeResource(res, res_id, opts);
		if (iv != null && bitmap != null) iv.setImageBitmap(bitmap);
		return bitmap;
	}

	/** Shows a toast with an icon left of the text; icon_size in dp. Returns the toast. */
	@SuppressWarnings("deprecation")
	public static Toast showIconToast(Context context, String text, boolean bLong, int icon_res_id, int icon_size) {
		Toast toast = Toast.makeText(context, text, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (icon_res_id != 0) {
			float density = context.getResources().getDisplayMetrics().density;
			int px = (int) (0.5f + icon_size * density);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ImageView iv = new ImageView(context);
			iv.setImageResource(icon_res_id);
			ll.addView(iv, new LinearLayout.LayoutParams(px, px));
			TextView tv = new TextView(context);
			tv.setText(text);
			ll.addView(tv);
			toast.setView(ll);
		}
		toast.show();
		return toast;
	}
}
