package jp.solvolor.LibBase;

import android.content.Context;

import jp.solvolor.LibUtil.TextUtil;

/** Where an area authentication stands. */
public enum AreaAuthState {
	Init,
	Progress,
	MultiArea,
	Complete,
	Error,
	Cancel;

	private static final String resid_prefix = "AreaAuthState_";

	/** The string resource AreaAuthState_&lt;name&gt;, or 0. */
	public int getStringId(Context ctx) {
		return TextUtil.getEnumStringId(resid_prefix, name(), ctx);
	}
}
