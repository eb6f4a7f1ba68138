package jp.solvolor.player;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the banner area: a tap, and a fling up or down over at least the given distance in
 * pixels.
 */
public class BannerCloseGestureDetector extends GestureDetector.SimpleOnGestureListener {

	public interface Callback {
		void onSingleTapUp();

		void onFlingUp();

		void onFlingDown();
	}

	private final float min_distance;
	private final Callback callback;

	public BannerCloseGestureDetector(float min_distance, Callback callback) {
		this.min_distance = min_distance;
		this.callback = callback;
	}

	@Override public boolean onDown(MotionEvent e) {
		// Without the down the detector sees no tap or fling.
		return true;
	}

	@Override public boolean onSingleTapUp(MotionEvent e) {
		callback.onSingleTapUp();
		return true;
	}

	@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) return false;
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dy) < min_distance) return false;
		if (dy < 0) {
			callback.onFlingUp();
		} else {
			callback.onFlingDown();
		}
		return true;
	}
}
