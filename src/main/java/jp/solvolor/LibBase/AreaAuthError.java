package jp.solvolor.LibBase;

import android.content.Context;

import jp.solvolor.LibUtil.TextUtil;

/** Why an area authentication ended; NoError when it did not fail. */
public enum AreaAuthError {
	NoError,
	// the module's own checks (location)
	MissingPermission,
	MissingConnection,
	MissingLocationProvider,
	MissingWirelessNetwork,
	MockLocation,
	BadInfo,
	Resource,
	MemoryError,
	KeyError,
	ModuleCancelled,
	// network and servers
	Network,
	ConfigNetworkError,
	AppHeaderMissing,
	Auth1NetworkError,
	Auth1AuthError,
	Auth1DataError,
	Auth1TokenError,
	Auth2NetworkError,
	Auth2ResponseError,
	OutArea,
	AreaChanged,
	StationListNetworkError,
	StationListDataError,
	// app update check
	UpdateRequired,
	UpdateInfoUrlMissing,
	UpdateInfoNetworkError,
	UpdateInfoResponseError,
	UpdateInfoDataError,
	// cancel
	LoginStateChanged,
	CancelByRestart,
	CancelByUIDeactivated,
	CancelByDispose;

	private static final String resid_prefix = "AreaAuthError_";

	/** The string resource AreaAuthError_&lt;name&gt;, or 0. */
	public int getStringId(Context ctx) {
		return TextUtil.getEnumStringId(resid_prefix, name(), ctx);
	}

}
