package jp.solvolor.LibBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.solvolor.LibUtil.HTTPClient;

/**
 * The state and result of the area authentication (AreaAuth): its progress or error, the tokens
 * of auth1/auth2, the local area and the station, region and config data fetched for it. Callers
 * lock it (synchronized) while they read or change several fields together.
 */
public class AreaAuthResult {

	/** A completed authentication is run again after this time (ms). */
	static final long REAUTH_INTERVAL = 3 * 60 * 60 * 1000L;

	AreaAuthState state = AreaAuthState.Init;
	AreaAuthError error_reason = AreaAuthError.NoError;
	String progress = "";
	String auth1_error;

	long last_success;
	long next_time;

	// auth1
	String auth_token;
	String tet_type;
	String app_type;
	int app_delay;
	// auth2
	ArrayList<String> app_header;
	String install_id;
	SolvolorArea.List local_area_list;
	boolean area_free;
	long token_time;
	// data of the area
	SolvolorArea local_area;
	HashMap<String, String> sub_stations;
	HashMap<String, SolvolorStation.List> station_list_map;
	SolvolorStation.List all_station_list;
	SolvolorRegion.List region_list;
	SolvolorServiceConfig config;
	boolean update_skipped;
	SolvolorCampaign.Map campaign;

	/**
	 * Starts a new authentication: the token and the candidate areas are dropped. With
	 * force_local_area_unknown the local area and every list fetched for it go too, so that all
	 * of them are fetched again.
	 */
	public synchronized void reset(boolean force_local_area_unknown) {
		state = AreaAuthState.Init;
		error_reason = AreaAuthError.NoError;
		progress = "";
		auth1_error = null;
		auth_token = null;
		local_area_list = null;
		if (force_local_area_unknown) {
			local_area = null;
			sub_stations = null;
			station_list_map = null;
			all_station_list = null;
			region_list = null;
			config = null;
			update_skipped = false;
			campaign = null;
		}
	}

	// ---- state

	public synchronized AreaAuthState getState() {
		return state;
	}

	public synchronized AreaAuthError getErrorReason() {
		return error_reason;
	}

	public synchronized String getProgress() {
		return progress;
	}

	public synchronized void setState_Progress(String text) {
		state = AreaAuthState.Progress;
		progress = text;
	}

	public synchronized void setState_AreaSelect() {
		state = AreaAuthState.MultiArea;
	}

	/** Records the error; false when an error or a cancel was already recorded (the first stays). */
	public synchronized boolean setState_Error(AreaAuthError re) {
		return setState_Error(re, false);
	}

	/** Records the error; with force it replaces an error or a cancel already recorded. */
	public synchronized boolean setState_Error(AreaAuthError re, boolean force) {
		if (!force && (state == AreaAuthState.Error || state == AreaAuthState.Cancel)) return false;
		state = AreaAuthState.Error;
		error_reason = re;
		return true;
	}

	/** Records the cancel; false when an error or a cancel was already recorded. */
	public synchronized boolean setState_Cancel(AreaAuthError re) {
		if (state == AreaAuthState.Error || state == AreaAuthState.Cancel) return false;
		state = AreaAuthState.Cancel;
		error_reason = re;
		return true;
	}

	public synchronized void setState_Complete() {
		state = AreaAuthState.Complete;
		error_reason = AreaAuthError.NoError;
		progress = "";
		last_success = System.currentTimeMillis();
		next_time = last_success + REAUTH_INTERVAL;
	}

	/** The user must see the area check screen: an area must be chosen, or the check failed. */
	public synchronized boolean isAreaCheckActivityRequired() {
		return state == AreaAuthState.MultiArea || state == AreaAuthState.Error;
	}

	public synchronized long getLastSuccess() {
		return last_success;
	}

	public synchronized long getNextTime() {
		return next_time;
	}

	/** Makes the next authentication due now. */
	public synchronized void rewindTime() {
		next_time = 0;
	}

	// ---- auth1

	public synchronized void setAuth1Error(String text) {
		auth1_error = text;
	}

	public synchronized String getAuth1Error() {
		return auth1_error;
	}

	/** Takes the token and the app's settings from auth1's response headers. */
	public synchronized void parseAuth1(HTTPClient client) {
		auth_token = client.getHeaderString("x-solvolor-authtoken", null);
		app_type = client.getHeaderString("x-solvolor-apptype", null);
		tet_type = client.getHeaderString("x-solvolor-tettype", null);
		app_delay = client.getHeaderInt("x-solvolor-delay", 0);
	}

	public synchronized String getAuthToken() {
		return auth_token;
	}

	public synchronized String getTETType() {
		return tet_type;
	}

	public synchronized String getAppType() {
		return app_type;
	}

	public synchronized int getAppDelay() {
		return app_delay;
	}

	// ---- auth2

	public synchronized void setAuth2Result(String auth_token, ArrayList<String> app_header, String install_id,
											SolvolorArea.List area_list, boolean area_free) {
		this.auth_token = auth_token;
		this.app_header = app_header;
		this.install_id = install_id;
		this.local_area_list = area_list;
		this.area_free = area_free;
		this.token_time = System.currentTimeMillis();
	}

	/** A token got again by a new auth1/auth2 (the login's session). */
	public synchronized void setToken2(String auth_token, long time) {
		this.auth_token = auth_token;
		this.token_time = time;
	}

	public synchronized ArrayList<String> getAppHeader() {
		return app_header;
	}

	public synchronized String getInstallID() {
		return install_id;
	}

	public synchronized SolvolorArea.List getLocalAreaList() {
		return local_area_list;
	}

	// ---- area data

	public synchronized void setArea(SolvolorArea local_area, HashMap<String, SolvolorStation.List> station_list_map,
									 SolvolorStation.List all_station_list, HashMap<String, String> sub_stations,
									 SolvolorRegion.List region_list, SolvolorServiceConfig config, boolean update_skipped) {
		this.local_area = local_area;
		this.station_list_map = station_list_map;
		this.all_station_list = all_station_list;
		this.sub_stations = sub_stations;
		this.region_list = region_list;
		this.config = config;
		this.update_skipped = update_skipped;
	}

	public synchronized void setCampaign(SolvolorCampaign.Map campaign) {
		this.campaign = campaign;
	}

	public synchronized SolvolorArea getLocalArea() {
		return local_area;
	}

	public synchronized HashMap<String, String> getSubStations() {
		return sub_stations;
	}

	/** The sub station id registered under key (area id "_" station code), or null. */
	public synchronized String findSubStation(String key) {
		return sub_stations == null ? null : sub_stations.get(key);
	}

	public synchronized HashMap<String, SolvolorStation.List> getStationListMap() {
		return station_list_map;
	}

	/** The stations of an area; an empty list when the area is unknown. */
	public synchronized SolvolorStation.List getStationList(String area_id) {
		SolvolorStation.List l = station_list_map == null ? null : station_list_map.get(area_id);
		return l != null ? l : new SolvolorStation.List();
	}

	public synchronized SolvolorStation.List getAllStationList() {
		return all_station_list;
	}

	public synchronized SolvolorRegion.List getRegionList() {
		return region_list;
	}

	public synchronized SolvolorServiceConfig getConfig() {
		return config;
	}

	public synchronized boolean isUpdateSkipped() {
		return update_skipped;
	}

	public synchronized SolvolorCampaign.Map getCampaign() {
		return campaign;
	}

	// ---- persistence

	/** The result as JSON; the station lists, the regions and the config only when asked for. */
	public synchronized JSONObject encodeJSON(boolean bStationList, boolean bRegionList, boolean bConfig) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("state", state.name());
		o.put("error_reason", error_reason.name());
		o.put("last_success", last_success);
		o.put("next_time", next_time);
		o.putOpt("auth_token", auth_token);
		o.putOpt("tet_type", tet_type);
		o.putOpt("app_type", app_type);
		o.put("app_delay", app_delay);
		if (app_header != null) o.put("app_header", new JSONArray(app_header));
		o.putOpt("install_id", install_id);
		if (local_area_list != null) o.put("local_area_list", local_area_list.encodeJSON());
		o.put("area_free", area_free);
		o.put("token_time", token_time);
		if (local_area != null) o.put("local_area", local_area.encodeJSON());
		if (sub_stations != null) o.put("sub_stations", new JSONObject(sub_stations));
		if (bStationList) {
			if (station_list_map != null) o.put("station_list_map", SolvolorStation.encodeJSONFromMap(station_list_map, true));
			if (all_station_list != null) o.put("all_station_list", SolvolorStation.encodeJSONFromList(all_station_list, true));
		}
		if (bRegionList && region_list != null) o.put("region_list", region_list.encodeJSON());
		if (bConfig && config != null) o.put("config", config.encodeJSON());
		o.put("update_skipped", update_skipped);
		return o;
	}

	public static AreaAuthResult decodeJSON(JSONObject o) {
		AreaAuthResult r = new AreaAuthResult();
		try {
			r.state = AreaAuthState.valueOf(o.optString("state", AreaAuthState.Init.name()));
			r.error_reason = AreaAuthError.valueOf(o.optString("error_reason", AreaAuthError.NoError.name()));
		} catch (IllegalArgumentException e) {
			r.state = AreaAuthState.Init;
			r.error_reason = AreaAuthError.NoError;
		}
		r.last_success = o.optLong("last_success", 0);
		r.next_time = o.optLong("next_time", 0);
		r.auth_token = o.optString("auth_token", null);
		r.tet_type = o.optString("tet_type", null);
		r.app_type = o.optString("app_type", null);
		r.app_delay = o.optInt("app_delay", 0);
		JSONArray ah = o.optJSONArray("app_header");
		if (ah != null) {
			r.app_header = new ArrayList<>();
			for (int i = 0; i < ah.length(); ++i) r.app_header.add(ah.optString(i));
		}
		r.install_id = o.optString("install_id", null);
		r.local_area_list = SolvolorArea.List.decodeJSON(o.optJSONArray("local_area_list"));
		r.area_free = o.optBoolean("area_free", false);
		r.token_time = o.optLong("token_time", 0);
		r.local_area = SolvolorArea.decodeJSON(o.optJSONObject("local_area"));
		JSONObject ss = o.optJSONObject("sub_stations");
		if (ss != null) {
			r.sub_stations = new HashMap<>();
			for (Iterator<String> it = ss.keys(); it.hasNext(); ) {
				String k = it.next();
				r.sub_stations.put(k, ss.optString(k));
			}
		}
		JSONObject slm = o.optJSONObject("station_list_map");
		if (slm != null) r.station_list_map = SolvolorStation.decodeJSONFromMap(slm);
		JSONArray asl = o.optJSONArray("all_station_list");
		if (asl != null) r.all_station_list = SolvolorStation.decodeJSONFromList(asl);
		r.region_list = SolvolorRegion.List.decodeJSON(o.optJSONArray("region_list"));
		JSONObject conf = o.optJSONObject("config");
		if (conf != null) r.config = SolvolorServiceConfig.decodeJSON(conf);
		r.update_skipped = o.optBoolean("update_skipped", false);
		return r;
	}
}
