/*
 * Holds one station logo, its URL, its size, a preferred flag and a local file path, and converts
 * it, alone or in lists, to and from Bundle and JSON. SolvolorStation calls the list methods to
 * write and read its logo_list. Single letters serve as keys in both forms. The list encoders skip
 * null logos; the Bundle one keeps their index numbers and leaves gaps, while the JSON one closes
 * them up.
 */
package jp.solvolor.LibBase;

import android.os.Bundle;

import java.util.ArrayList;

import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvolorStationLogo {

	//--------------------------------------------------------------------------
	//	定義
	//--------------------------------------------------------------------------
	public static class List  extends ArrayList<SolvolorStationLogo> {
	}
	
	//--------------------------------------------------------------------------
	//	メンバ定義
	//--------------------------------------------------------------------------
	public String url;//URL
	public int width;
	public int height;
	/**
	 * parseStation does not set prefered or filepath, so they keep false and null until assigned
	 * elsewhere.
	 */
	public boolean prefered;
	public String filepath;

	//--------------------------------------------------------------------------
	//	BUNDLE
	//--------------------------------------------------------------------------
	static private String EXTRA_URL = "u";
	static private String EXTRA_WIDTH = "w";
	static private String EXTRA_HEIGHT = "h";
	static private String EXTRA_PREFERED = "p";
	static private String EXTRA_FILEPATH = "f";
	
	public Bundle encodeBundle() {
		Bundle ret = new Bundle();
		ret.putString(EXTRA_URL, url);
		ret.putInt(EXTRA_WIDTH, width);
		ret.putInt(EXTRA_HEIGHT, height);
		ret.putBoolean(EXTRA_PREFERED, prefered);
		ret.putString(EXTRA_FILEPATH, filepath);
		return ret;
	}
	
	public JSONObject encodeJSON() throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put(EXTRA_URL, url);
		ret.put(EXTRA_WIDTH, width);
		ret.put(EXTRA_HEIGHT, height);
		ret.put(EXTRA_PREFERED, prefered);
		ret.put(EXTRA_FILEPATH, filepath);
		return ret;
	}
	
	public static SolvolorStationLogo decodeBundle(Bundle b) {
		if (null == b) {
			return null;
		}

		SolvolorStationLogo ret = new SolvolorStationLogo();
		ret.url = b.getString(EXTRA_URL);
		// Missing numbers and flags fall back to the field defaults, 0 and false.
		ret.width = b.getInt(EXTRA_WIDTH, ret.width);
		ret.height = b.getInt(EXTRA_HEIGHT, ret.height);
		ret.prefered = b.getBoolean(EXTRA_PREFERED, ret.prefered);
		ret.filepath = b.getString(EXTRA_FILEPATH);
		
		return ret;
	}

	public static SolvolorStationLogo decodeJSON(JSONObject json) {
		if (null == json) {
			return null;
		}

		SolvolorStationLogo ret = new SolvolorStationLogo();
		// A missing URL becomes "", and a missing file path stays null.
		ret.url = TextUtil.optString(json, EXTRA_URL, "");
		ret.width = json.optInt(EXTRA_WIDTH, ret.width);
		ret.height = json.optInt(EXTRA_HEIGHT, ret.height);
		ret.prefered = json.optBoolean(EXTRA_PREFERED, ret.prefered);
		ret.filepath = TextUtil.optString(json, EXTRA_FILEPATH, null);
		
		return ret;
	}
	
	/**
	 * Logos are stored under "0", "1", and so on; a null logo skips its index and leaves a gap.
	 */
	public static Bundle encodeBundleFromList(Iterable<SolvolorStationLogo> source) {
		if (null == source) {
			return null;
		}

		Bundle ret = new Bundle();
		int i = 0;

		for (SolvolorStationLogo logo : source) {
			if (null != logo) {
				ret.putBundle(Integer.toString(i), logo.encodeBundle());
			}

			i++;
		}
		return ret;
	}
	
	public static List decodeBundleFromList(Bundle b) {
		if (null == b) {
			return null;
		}

		List ret = new List();
		int i = 0;
		// Reading ends at the first missing index, so logos after a gap are not read back.
		for (;;) {
			String key = Integer.toString(i);
			if (!b.containsKey(key)) break;
			ret.add(decodeBundle(b.getBundle(key)));
			i++;
		}
		return ret;
	}

	public static org.json.JSONArray encodeJSONFromList(List a) throws JSONException {
		if (null == a) {
			return null;
		}
		
		JSONArray ret = new JSONArray();
		// Null logos are left out, so the array holds only real entries.
		for (SolvolorStationLogo logo : a) {
			if (null != logo) {
				ret.put(logo.encodeJSON());
			}
		}
		return ret;
	}
	
	public static List decodeJSONFromList(JSONArray json) {
		if (null == json) {
			return null;
		}

		List ret = new List();
		for (int i = 0, len = json.length(); i < len; i++) {
			// Non-object items are skipped and do not show up as null entries.
			Object item = json.opt(i);
			if (item instanceof JSONObject) {
				ret.add(decodeJSON((JSONObject)item));
			}
		}
		return ret;
	}
}
