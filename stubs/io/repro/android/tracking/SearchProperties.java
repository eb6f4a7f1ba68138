/*
 * Stand-in for the Repro SDK's SearchProperties (io.repro:repro-android-sdk is not served by the
 * registries this build uses): the extras of a search event.
 */
package io.repro.android.tracking;

import java.util.HashMap;
import java.util.Map;

public class SearchProperties {
	final HashMap<String, Object> extras = new HashMap<>();

	public void setExtras(Map<String, ?> extras) {
		this.extras.clear();
		if (extras != null) this.extras.putAll(extras);
	}

	@Override public String toString() {
		return extras.toString();
	}
}
