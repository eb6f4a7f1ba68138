/*
 * Supplies the SolvolorMeta hooks that library code calls, using fixed values and the host of a
 * test server. URLs for ids 50 to 56 all resolve to the host given to the constructor. The API
 * partial key is sliced from a key file under stubs/server/base, read relative to the working
 * directory. The auth header list carries a location header only once the package-private location
 * field has been set; WebViewWrapperTest sets it by reflection. Every area-auth, update and
 * image-preparation hook returns NoError without doing any work, and encodeState returns null.
 */
package jp.solvolor.LibClient;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.SolvolorCampaign;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorServiceConfig;
import jp.solvolor.LibBase.SolvolorStation;

/**
 * The app's meta as the tests need it (the app's own, player.common.SolvolorMeta1, is another
 * part's): its hosts are the stand-in server, its location module sends a fixed location and its
 * partial key is the stand-in server's key.
 */
public class TestMeta extends SolvolorMeta<Service> {
	final Context context;
	final String host;
	/**
	 * Null by default, in which case getAPIAuthHeader returns an empty list; nothing in this class
	 * assigns it.
	 */
	String location;

	public TestMeta(Context context, String host) {
		this.context = context;
		this.host = host;
	}

	@Override public String getURL(int id, Object... args) {
		switch (id) {
			case 50: case 51: case 52: case 53: case 54: case 55: case 56: return host;
			case 57: return "solvolor://service.example";
		}
		return super.getURL(id, args);
	}

	@Override public String getAppName() { return "test"; }
	@Override public String getAppID() { return "aSmartPhone7o"; }
	@Override public String getAppVersion() { return "8.0.0"; }
	@Override public String getInstallID() { return "0123456789abcdef0123456789abcdef"; }
	@Override public String getDeviceName() { return "35.robolectric"; }
	@Override public boolean isDeveloperMode() { return false; }
	/**
	 * A res_id of 0 returns an empty string without a resource lookup; any other id is formatted
	 * by the context with the given args.
	 */
	@Override public String getText(int res_id, Object... args) { return res_id == 0 ? "" : context.getString(res_id, args); }
	/**
	 * Id 21 maps to 1; every other id maps to the platform's play icon.
	 */
	@Override public int getResID(int id) { return id == 21 ? 1 : android.R.drawable.ic_media_play; }
	@Override public Class<Service> getServiceClass() { return Service.class; }
	@Override public String getPlayServiceClassName() { return "PlayService"; }
	@Override public String getPlayStatusStickyActionName() { return "jp.solvolor.player:PLAY_STATUS"; }
	@Override public String getShowCompanionBannerActionName() { return "jp.solvolor.player:SHOW_COMPANION_BANNER"; }
	@Override public String getCloseCompanionBannerActionName() { return "jp.solvolor.player:CLOSE_COMPANION_BANNER"; }
	@Override public Intent createNotificationIntent() { return new Intent(); }
	@Override public String getStationLogoFileName(String station_id, int logo_id) { return "station-logo/" + station_id + "-" + logo_id; }

	/**
	 * Reads the whole key file on every call and returns bytes offset to offset + length - 1; for
	 * example, offset 16 and length 8 give bytes 16 through 23. An IOException, such as a missing
	 * file when the working directory differs, yields null.
	 */
	@Override public byte[] getAPIPartialKey(int offset, int length) {
		try {
			byte[] key = Files.readAllBytes(Paths.get("stubs", "server", "base", "authkey.bin"));
			return Arrays.copyOfRange(key, offset, offset + length);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns a flat list of name, value pairs: an empty list, or "X-Solvolor-Location" followed
	 * by the location string. WebViewWrapperTest expects these joined as "name:value".
	 */
	@Override public ArrayList<String> getAPIAuthHeader() {
		ArrayList<String> h = new ArrayList<>();
		if (location != null) {
			h.add("X-Solvolor-Location");
			h.add(location);
		}
		return h;
	}

	/**
	 * These hooks, through onEvent, report success or do nothing, so area authentication and
	 * update checks finish without any device or network step of their own.
	 */
	@Override public AreaAuthError AreaAuth_start(boolean is_in_free_area) { return AreaAuthError.NoError; }
	@Override public AreaAuthError AreaAuth_step(AreaAuthEnv env) { return AreaAuthError.NoError; }
	@Override public void AreaAuth_end() { }
	@Override public AreaAuthError checkUpdate(AreaAuthEnv env, SolvolorServiceConfig config) { return AreaAuthError.NoError; }
	@Override public AreaAuthError prepareStationLogo(AreaAuthEnv env, ArrayList<SolvolorStation> list, SolvolorServiceConfig config) { return AreaAuthError.NoError; }
	@Override public AreaAuthError prepareCampaignImage(AreaAuthEnv env, SolvolorCampaign.Map cmap) { return AreaAuthError.NoError; }
	@Override public Bundle onReceiveMetaCommand(String command, Bundle param) { return new Bundle(); }
	@Override public JSONObject encodeState() { return null; }
	@Override public void decodeState(JSONObject x) { }
	@Override public void onEvent(int event_type, int data) { }
}
