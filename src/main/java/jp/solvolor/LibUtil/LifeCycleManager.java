/*
 * Fans activity life-cycle events out to the registered listeners. Each fire method calls the
 * matching callback on a snapshot of the list, in registration order, and resume and pause also
 * record whether the activity is resumed.
 */
package jp.solvolor.LibUtil;

import java.util.ArrayList;

/** The activity calls fire_*; each registered {@link LifeCycleListener} hears it. */
public class LifeCycleManager {
	final ArrayList<LifeCycleListener> list = new ArrayList<>();
	/**
	 * Set before listeners hear onResume and cleared before onPause, so each listener already sees
	 * the new state.
	 */
	boolean bResume;

	public void add(LifeCycleListener l) {
		synchronized (list) {
			// A duplicate add is ignored, so a listener hears each event once.
			if (!list.contains(l)) list.add(l);
		}
	}

	public void remove(LifeCycleListener l) {
		synchronized (list) {
			list.remove(l);
		}
	}

	public boolean isResume() {
		return bResume;
	}

	/**
	 * The snapshot lets a listener add or remove listeners from inside a callback without
	 * disturbing the loop.
	 */
	ArrayList<LifeCycleListener> copy() {
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	public void fire_onStart() {
		for (LifeCycleListener l : copy()) l.onStart();
	}

	public void fire_onRestart() {
		for (LifeCycleListener l : copy()) l.onRestart();
	}

	public void fire_onResume() {
		bResume = true;
		for (LifeCycleListener l : copy()) l.onResume();
	}

	public void fire_onPause() {
		bResume = false;
		for (LifeCycleListener l : copy()) l.onPause();
	}

	public void fire_onStop() {
		for (LifeCycleListener l : copy()) l.onStop();
	}

	public void fire_onDestroy() {
		for (LifeCycleListener l : copy()) l.onDestroy();
	}

	public void fire_onNewIntent() {
		for (LifeCycleListener l : copy()) l.onNewIntent();
	}
}
