package jp.solvolor.LibBase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;

/**
 * What the libraries ask of the app (its meta): its identity, texts and resources, its keys, the
 * module steps of the area authentication, and the URLs of the service. The app's meta
 * (player.common.SolvolorMeta1) supplies the hosts (ids 50-57) and the app's own entries; the
 * API paths of the service are listed here.
 *
 * @param <S> the app's play service
 */
public abstract class SolvolorMeta<S extends Service> {
	static final LogCategory log = new LogCategory("RkMeta");

	// ---- hosts (the app's meta answers these)
	public static final int URL_HOST_SSL = 50;
	public static final int URL_HOST_HTTP = 51;
	public static final int URL_HOST_LOG = 52;
	public static final int URL_HOST_LOG2 = 53;
	public static final int URL_HOST_LOG_SHARE = 54;
	public static final int URL_HOST_SSL_V7 = 55;
	public static final int URL_HOST_ACCOUNT = 56;
	public static final int URL_HOST_SCHEME = 57;
	// ---- API of the service
	public static final int URL_AUTH1 = 102;
	public static final int URL_AUTH2 = 103;
	/** args: area id, app id */
	public static final int URL_STATION_LIST = 105;
	public static final int URL_APP_INFO = 107;
	/** args: area id */
	public static final int URL_INFORMATION = 109;
	/** args: area id */
	/** args: app id, station id, delay (seconds) */
	public static final int URL_STATION_FEED = 111;
	public static final int URL_AREA_FEED = 112;
	/** args: width, height, type */
	public static final int URL_FEED_ICON = 113;
	public static final int URL_BEACON_VIEW = 115;
	public static final int URL_BEACON_CLICK = 116;
	public static final int URL_BEACON_SITE = 117;
	/** args: area id */
	public static final int URL_STATION_LIST_FULL = 118;
	/** args: station id */
	public static final int URL_STREAM_LIST = 119;
	/** args: area id, date (yyyyMMdd) */
	/** args: area id */
	public static final int URL_PROGRAM_AREA_NOW = 120;
	public static final int URL_PROGRAM_AREA_DATE = 121;
	/** args: station id, date (yyyyMMdd) */
	public static final int URL_PROGRAM_STATION_DATE = 123;
	public static final int URL_TET_BEACON = 130;
	public static final int URL_SHARE = 132;
	public static final int URL_NOA_MISSING = 140;
	public static final int URL_INQUIRY_NORMAL = 141;
	public static final int URL_INQUIRY_AREACHECK = 142;
	/** args: area id */
	public static final int URL_STATION_SELECT = 152;
	public static final int URL_TERMS = 154;
	public static final int URL_OIDC_DISCOVERY = 155;
	public static final int URL_MEMBER_EDIT_INFO = 156;
	public static final int URL_MEMBER_EDIT_ADDRESS = 157;
	public static final int URL_MEMBER_EDIT_PASSWORD = 158;
	public static final int URL_OIDC_REDIRECT = 159;
	public static final int URL_MEMBER_EDIT_COMPLETE = 160;
	/** the member API's login by mail address and password, and its logout */
	public static final int URL_MEMBER_LOGIN = 161;
	public static final int URL_MEMBER_LOGOUT = 162;

	/** The URL of id, with args filled into its pattern. */
	public String getURL(int id, Object... args) {
		switch (id) {
			case URL_AUTH1: return getURL(URL_HOST_SSL) + "/v2/api/auth1";
			case URL_AUTH2: return getURL(URL_HOST_SSL) + "/v2/api/auth2";
			case URL_STATION_LIST: return getURL(URL_HOST_HTTP) + String.format("/v2/station/list/%s.xml", args);
			case URL_APP_INFO: return getURL(URL_HOST_HTTP) + "/v3/app/info/android.xml";
			case URL_INFORMATION: return getURL(URL_HOST_HTTP) + String.format("/v2/information/%s.xml", args);
			case URL_STATION_FEED: return getURL(URL_HOST_HTTP) + String.format("/v2/feed/station/%2$s/%3$d.xml", args);
			case URL_AREA_FEED: return getURL(URL_HOST_HTTP) + String.format("/v3/feed/area/%s.xml", args);
			case URL_FEED_ICON: return getURL(URL_HOST_HTTP) + String.format("/v3/feed/icon/%s-%s-%s.png", args);
			case URL_BEACON_VIEW: return getURL(URL_HOST_LOG) + "/view.gif";
			case URL_BEACON_CLICK: return getURL(URL_HOST_LOG) + "/click.gif";
			case URL_BEACON_SITE: return getURL(URL_HOST_LOG) + "/access.gif";
			case URL_STREAM_LIST: return getURL(URL_HOST_HTTP) + String.format("/v3/station/stream/%s.xml", args);
			case URL_TET_BEACON: return getURL(URL_HOST_LOG2) + "/tet.gif";
			case URL_STATION_LIST_FULL: return getURL(URL_HOST_HTTP) + String.format("/v3/station/list/full/%s.xml", args);
			case URL_PROGRAM_AREA_NOW: return getURL(URL_HOST_HTTP) + String.format("/v2/program/now/%s.xml", args);
			case URL_PROGRAM_AREA_DATE: return getURL(URL_HOST_HTTP) + String.format("/v3/program/date/%2$s/%1$s.xml", args);
			case URL_PROGRAM_STATION_DATE: return getURL(URL_HOST_HTTP) + String.format("/v3/program/station/date/%2$s/%1$s.xml", args);
			case URL_SHARE: return getURL(URL_HOST_SSL) + "/share/";
			case URL_NOA_MISSING: return getURL(URL_HOST_SSL) + "/app/noa-missing.html";
			case URL_INQUIRY_NORMAL: return getURL(URL_HOST_SSL) + "/inquiry/";
			case URL_INQUIRY_AREACHECK: return getURL(URL_HOST_SSL) + "/inquiry/areacheck/";
			case URL_STATION_SELECT: return getURL(URL_HOST_SSL) + String.format("/app/area/%s.html", args);
			case URL_TERMS: return getURL(URL_HOST_SSL) + "/app/terms.html";
			case URL_OIDC_DISCOVERY: return getURL(URL_HOST_ACCOUNT) + "/.well-known/openid-configuration";
			case URL_MEMBER_EDIT_INFO: return getURL(URL_HOST_ACCOUNT) + "/member/edit/info";
			case URL_MEMBER_EDIT_ADDRESS: return getURL(URL_HOST_ACCOUNT) + "/member/edit/address";
			case URL_MEMBER_EDIT_PASSWORD: return getURL(URL_HOST_ACCOUNT) + "/member/edit/password";
			case URL_OIDC_REDIRECT: return getURL(URL_HOST_SCHEME) + "/oidc_login/callback";
			case URL_MEMBER_EDIT_COMPLETE: return getURL(URL_HOST_ACCOUNT) + "/member/edit/complete";
			case URL_MEMBER_LOGIN: return getURL(URL_HOST_ACCOUNT) + "/v4/api/member/login";
			case URL_MEMBER_LOGOUT: return getURL(URL_HOST_ACCOUNT) + "/v4/api/member/logout";
		}
		throw new IllegalArgumentException("SolvolorMeta.getURL(): missing data for id " + id);
	}

	/** The name of a URL id (URL_*), or null. */
	public String getMetaName(int id) {
		for (java.lang.reflect.Field f : SolvolorMeta.class.getFields()) {
			if (f.getType() != int.class || !f.getName().startsWith("URL_")) continue;
			try {
				if (f.getInt(null) == id) return f.getName();
			} catch (IllegalAccessException ignored) {
			}
		}
		return null;
	}

	// ---- the app
	public abstract String getAppName();

	public abstract String getAppID();

	public abstract String getAppVersion();

	public abstract String getInstallID();

	public abstract String getDeviceName();

	public abstract boolean isDeveloperMode();

	/** The text of a string resource, formatted with args. */
	public abstract String getText(int res_id, Object... args);

	/** 20: the toast icon, 21: the play notification's id. */
	public abstract int getResID(int id);

	public abstract Class<S> getServiceClass();

	public abstract String getPlayServiceClassName();

	/** The action of the play status broadcast the play service sends. */
	public abstract String getPlayStatusStickyActionName();

	public abstract String getShowCompanionBannerActionName();

	public abstract String getCloseCompanionBannerActionName();

	public abstract Intent createNotificationIntent();

	/** The file (under the app's files) of a station's logo. */
	public abstract String getStationLogoFileName(String station_id, int logo_id);

	// ---- keys and headers of the service's API
	public abstract byte[] getAPIPartialKey(int offset, int length);

	/** Headers (name, value...) the area module adds to auth2; null when the module has none ready. */
	public abstract ArrayList<String> getAPIAuthHeader();

	// ---- time-free limits: the config's values are seconds, the results milliseconds

	public int getRemainingTime(String remaining_time) {
		try {
			return Integer.parseInt(remaining_time, 10) * 1000;
		} catch (Throwable t) {
			return 0;
		}
	}

	public int getAvailableTime(String available_time) {
		try {
			return Integer.parseInt(available_time, 10) * 1000;
		} catch (Throwable t) {
			return 0;
		}
	}

	// ---- the area authentication's module steps

	public abstract AreaAuthError AreaAuth_start(boolean is_in_free_area);

	public abstract AreaAuthError AreaAuth_step(AreaAuthEnv env);

	public abstract void AreaAuth_end();

	public abstract AreaAuthError checkUpdate(AreaAuthEnv env, SolvolorServiceConfig config);

	public abstract AreaAuthError prepareStationLogo(AreaAuthEnv env, ArrayList<SolvolorStation> station_list, SolvolorServiceConfig config);

	public abstract AreaAuthError prepareCampaignImage(AreaAuthEnv env, SolvolorCampaign.Map cmap);

	public abstract Bundle onReceiveMetaCommand(String command, Bundle param);

	/** The module's state to keep over a restart of the app, or null. */
	public abstract JSONObject encodeState() throws JSONException;

	public abstract void decodeState(JSONObject x);

	/** Events of the libraries (SolvolorEventListener ids). */
	public abstract void onEvent(int event_type, int data);
}
