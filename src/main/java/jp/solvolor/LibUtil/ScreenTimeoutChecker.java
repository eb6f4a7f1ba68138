/*
 * Ends the screen through a callback once no key or touch input arrives within the timeout. The
 * activity must forward onResume, onPause and its key and touch events, and each one restarts a
 * single delayed runnable on the UI handler. When that runnable runs, it reschedules itself while
 * a dialog shows, a key is held, or the timeout has not yet elapsed since the last input.
 */
package jp.solvolor.LibUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

//
// コンテンツ表示に使う物。タイムアウトしたら終了させる。
//
public class ScreenTimeoutChecker {
	final static String TAG = "ScreenTimeoutChecker";
	final static boolean debug = true;

	final DialogManager dialog_manager;
	final Activity activity;
	final long timeout;

	final ScreenTimeoutCallback callback;

	final Handler ui_handler;
	long last_clear;

	/**
	 * Key codes currently held down; while any remain, the timeout cannot fire, so onPause clears
	 * them.
	 */
	SparseBooleanArray key_map = new SparseBooleanArray();

	/**
	 * True only between onResume and onPause; the runnable returns at once when false.
	 */
	boolean bShowing = false;


	public ScreenTimeoutChecker(Activity activity, Handler ui_handler, DialogManager dialog_manager, int timeout, ScreenTimeoutCallback callback) {
		this.activity = activity;
		this.ui_handler = ui_handler;
		this.dialog_manager = dialog_manager;
		this.timeout = timeout;
		this.callback = callback;
	}

	public void onResume() {
		bShowing = true;
		reset_timer(false);
	}

	public void onPause() {
		bShowing = false;
		key_map.clear();
		ui_handler.removeCallbacks(proc_timeout);
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			key_map.append(keyCode, true);
		}
		reset_timer(false);
	}

	public void onKeyUp(int keyCode, KeyEvent event) {
		if( event.getAction() == KeyEvent.ACTION_UP ) {
			key_map.delete(keyCode);
		}
		reset_timer(false);
	}

	public void onTouchEvent(MotionEvent event) {
		reset_timer(false);
	}

	private void reset_timer(boolean immediate) {
		last_clear = SystemClock.uptimeMillis();
		// start auto clear timer.

		ui_handler.removeCallbacks(proc_timeout);
		// Removing first keeps one pending run; every caller passes false, so the delay is the
		// full timeout.
		ui_handler.postDelayed(proc_timeout, (immediate) ? 10: timeout);
	}

	Runnable proc_timeout = new Runnable() {
		@Override
		public void run() {
			ui_handler.removeCallbacks(proc_timeout);

			if( !bShowing ) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			long delta = (now - last_clear);
			if(debug) Log.d(TAG, "proc_timeout delta="+delta+",dialog="+dialog_manager.isShowing()+",key="+(key_map.size() > 0));

			// For example, with a 30000 ms timeout and a key held, the deadline moves to 30000 ms
			// from now.
			if( dialog_manager.isShowing() || key_map.size() > 0 ) {
				last_clear = now;
				ui_handler.postDelayed(proc_timeout, timeout);
				return;
			}

			// If later input reset last_clear, for example delta 12000 of 30000, only the
			// remaining 18000 ms is waited.
			if( delta < timeout ) {
				ui_handler.postDelayed(proc_timeout, (timeout-delta));
				return;
			}

			// Nothing is rescheduled after this, so only a later input event or onResume restarts
			// the timer.
			if( callback != null ) {
				callback.onTimeout();
			}

		}
	};


	public interface ScreenTimeoutCallback {
		void onTimeout();
	}
}
