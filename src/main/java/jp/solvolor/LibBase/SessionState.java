package jp.solvolor.LibBase;

import android.content.Context;

import jp.solvolor.LibUtil.TextUtil;

/** The steps and failures of opening a streaming session (auth1, auth2, stream list, playlist). */
public enum SessionState {
	Init,
	Auth1,
	Auth1NetworkError,
	Auth1AuthError,
	Auth2,
	Auth2NetworkError,
	Auth2AuthError,
	Auth2ResponseError,
	StreamList,
	StreamListNetworkError,
	StreamListDataError,
	Playlist,
	PlaylistNetworkError,
	PlaylistResponseError,
	Opened,
	Cancelled,
	CLOSED;

	private static final String resid_prefix = "SessionState_";

	public int getStringId(Context ctx) {
		return TextUtil.getEnumStringId(resid_prefix, name(), ctx);
	}
}
