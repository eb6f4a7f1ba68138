/*
 * Tracks whether the app has a visible activity by keeping, per activity class name, a count of
 * starts not yet matched by stops, and reports foreground while any entry remains.
 * onActivityStarted raises a class's count and onActivityStopped lowers it, dropping the entry
 * when it would reach zero. Resume and pause only add an entry with count 1 when the class is
 * missing. The other callbacks just log. getInstance lazily creates one shared object on first
 * call.
 */
package com.android.alog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Alog Activity state callback class
 *
 * @hide
 *
 */
public class AlogActivityLifecycleCallbacks
implements Application.ActivityLifecycleCallbacks {

	/**
	 * Keys are activity class names and values are Integer counts. An entry is removed instead of
	 * being kept at 0, so an empty map means no activity is counted as visible. Because the map is
	 * raw, reads need an int cast.
	 */
	public HashMap activityCounts;

	public static AlogActivityLifecycleCallbacks instance = null;

	public static  AlogActivityLifecycleCallbacks getInstance() {
		DebugLog.logInfo("AlogActivityLifecycleCallbacks", "getInstance");

		if (instance == null)
			instance = new AlogActivityLifecycleCallbacks();
		return instance;
	}

	public AlogActivityLifecycleCallbacks() {
		DebugLog.logInfo("AlogActivityLifecycleCallbacks", "AlogActivityLifecycleCallbacks()");
		activityCounts = new HashMap();
	}

	/**
	 * Determining whether application is in ForeGround
	 * @return isForGround
	 * @hide
	 */
	public boolean isForeground() {
		DebugLog.logInfo("AlogActivityLifecycleCallbacks", "start - isForeGround()");

		boolean ret = false;

		// Foreground simply means the map is non-empty. A null map also gives false.
		if (null == activityCounts ||
				(0 == activityCounts.size())) {
			//NOP
		} else {
			ret = true;
		}

		DebugLog.logInfo("AlogActivityLifecycleCallbacks", "end - isForeGround() ret = " + ret);
		return ret;
	}

	/**
	 * @param activity
	 * @param savedInstanceState
	 * @hide
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Creation and destruction are only logged. The counts change only in the start, stop,
		// resume and pause callbacks.
		DebugLog.logInfo("AlogActivityLifecycleCallbacks", "onActivityCreated()");

		if (activity != null) {
			String strActivity = activity.getComponentName().getClassName();
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "activity = " + strActivity);
		}

		if (savedInstanceState != null)
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "savedInstanceState = " + savedInstanceState.toString());
	}

	/**
	 * @param activity
	 * @hide
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
		DebugLog.logInfo("AlogActivityLifecycleCallbacks", "onActivityDestroyed()");

		if (activity != null) {
			String strActivity = activity.getComponentName().getClassName();
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "activity = " + strActivity);
		}
	}

	/**
	 * @param activity
	 * @hide
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		DebugLog.logWarning("AlogActivityLifecycleCallbacks", "onActivityPaused()");

		if (activity != null && activityCounts != null) {

			String strActivity = activity.getComponentName().getClassName();
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "activity = " + strActivity);

			// Adds an entry only when the class is absent, such as a pause for an activity whose
			// start was never seen. An existing count is left unchanged, so a pause never
			// decrements.
			if (activityCounts.containsKey(strActivity)) {
				// nop
			} else {
				activityCounts.put(strActivity, 1);
				DebugLog.logWarning("AlogActivityLifecycleCallbacks", "ForeGround");
			}
		}
	}

	/**
	 * @param activity
	 * @hide
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		DebugLog.logWarning("AlogActivityLifecycleCallbacks", "onActivityResumed()");

		if (activity != null && activityCounts != null) {
			String strActivity = activity.getComponentName().getClassName();
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "activity = " + strActivity);

			// Same rule as in onActivityPaused: an unseen class is seeded with 1, and an existing
			// count is not raised.
			if (activityCounts.containsKey(strActivity)) {
				// nop
			} else {
				activityCounts.put(strActivity, 1);
				DebugLog.logWarning("AlogActivityLifecycleCallbacks", "ForeGround");
			}
		}
	}

	/**
	 * @param activity
	 * @param outState
	 * @hide
	 */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		DebugLog.logInfo("AlogActivityLifecycleCallbacks", "onActivitySaveInstanceState()");

		if (activity != null) {
			String strActivity = activity.getComponentName().getClassName();
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "activity = " + strActivity);
		}

		if (outState != null)
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "outState = " + outState.toString());
	}

	/**
	 * @param activity
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		DebugLog.logWarning("AlogActivityLifecycleCallbacks", "onActivityStarted()");

		if (activity != null && activityCounts != null) {
			String strActivity = activity.getComponentName().getClassName();
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "activity = " + strActivity);

			// Repeat starts of one class stack. For example, a second start before any stop moves
			// the count from 1 to 2, so two stops are then needed to remove it.
			int setCnt = 1;
			if (activityCounts.containsKey(strActivity)) {
				// Unboxes the Integer stored by put; safe because containsKey was checked just
				// before.
				int getCnt = (int) activityCounts.get(strActivity);
				setCnt = getCnt + 1;
			}
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "setCnt = " + setCnt);
			activityCounts.put(strActivity, setCnt);

			DebugLog.logWarning("AlogActivityLifecycleCallbacks", "ForeGround");
		}
	}

	/**
	 * @param activity
	 */
	@Override
	public void onActivityStopped(Activity activity) {
		DebugLog.logWarning("AlogActivityLifecycleCallbacks", "onActivityStopped()");

		if (activity != null && activityCounts != null) {
			String strActivity = activity.getComponentName().getClassName();
			DebugLog.logInfo("AlogActivityLifecycleCallbacks", "activity = " + strActivity);

			//Remove counter
			if (activityCounts.containsKey(strActivity)) {
				// Worked example: a count of 2 becomes 1 and the entry stays, while a count of 1
				// removes the entry. A stop for a class not in the map changes nothing.
				int getCnt = (int) activityCounts.get(strActivity);
				DebugLog.logInfo("AlogActivityLifecycleCallbacks", "getCnt = " + getCnt);
				if (getCnt > 1)
					activityCounts.put(strActivity, getCnt - 1);
				else
					activityCounts.remove(strActivity);
			}

			// Removing the last entry is what makes isForeground return false. Here the change is
			// only logged.
			if (0 == activityCounts.size()) {
					DebugLog.logWarning("AlogActivityLifecycleCallbacks", "BackGround");
			}
		}
	}
};
