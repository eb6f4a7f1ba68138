/*
 * Stand-in for the hook of KARTE's visual tracking (io.karte.android:visualtracking is not served
 * by the registries this build uses). KARTE's build plugin put these calls into the app's click
 * handlers; the SDK records each action for visual tracking. Here each action is only logged.
 */
package io.karte.android.visualtracking.internal;

import android.util.Log;

import java.util.Arrays;

public final class VTHook {
	private VTHook() {
	}

	public static void hookAction(String actionName, Object[] args) {
		Log.d("KarteStandIn", "action " + actionName + " " + Arrays.toString(args));
	}
}
