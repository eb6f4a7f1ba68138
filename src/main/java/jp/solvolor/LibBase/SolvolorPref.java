/*
 * Names the keys and defaults used in the app's configuration file and opens that file for the
 * current package. It also packs a string array into one stored value, using the DEL control
 * character as a separator. joinString and split_list are meant to round-trip a list through a
 * single string, with the edge cases described on each.
 */
package jp.solvolor.LibBase;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.solvolor.LibUtil.ConfigurationFileSP;

public class SolvolorPref {

	public static ConfigurationFileSP getConfig(Context context)
			throws IOException {
		// The file is solvolor_pref.<package name> in the app's private files directory.
		String name = "solvolor_pref." + context.getPackageName();
		return ConfigurationFileSP.getInstance(context.getFileStreamPath(name)
				.getPath(), false);
	}

	public static final String KEY_INSTALL_ID = "install_id";
	public static final String KEY_USER_ID = "user_id";

	public static final String KEY_AUTH_TOKEN = "app_token";
	public static final String KEY_AUTH_HEADER = "app_header";
	public static final String KEY_DEVICE_NAME = "device_name";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_TYPE = "app_type";
	public static final String KEY_APP_VERSION = "app_version";


	
	public static final String KEY_LAST_STATION_ID = "last_station_id";
	public static final String KEY_LAST_STATION_NAME = "last_station_name";
	
	public static final String KEY_LAST_AREA_ID = "last_area_id";
	public static final String KEY_LAST_AREA_NAME = "last_area_name";

	public static final String KEY_LAST_PLAYLIST_SECONDS = "last_playlist_seconds";
	public static final String KEY_LAST_OFFTIMER_SECONDS = "last_offtimer_seconds";
	public static final String KEY_LAST_VOLUME_RATE = "last_volume_rate";
	
	/**
	 * Evaluates to 32767 * 2 + 1 = 65535, the largest unsigned 16-bit value.
	 */
	public static final int DEFAULT_VOLUME_RATE = Short.MAX_VALUE * 2 + 1;
	public static final int DEFAULT_OFFTIMER_SECONDS = 0;
	public static final int DEFAULT_PLAYLIST_SECONDS = 60;
	

	
	
	public static final String KEY_LIST_STATION_ID = "list_station_id";
	public static final String KEY_LIST_STATION_IDNAME = "list_station_idname";
	public static final String KEY_LIST_STATION_IDASCII = "list_station_idascii";

	public static final String KEY_AREACHECK_PRIOR_GPS= "areacheck_prior_gps";
	public static final String KEY_AREACHECK_CELL_LOCATION_DOCOMO= "areacheck_cell_location_docomo";
	public static final String KEY_AREACHECK_DIALOG_DONTSHOW= "areacheck_dialog_dontshow";
	public static final String KEY_PACKETWARNING_DIALOG_DONTSHOW= "packetwarning_dialog_dontshow";
	
	
	// リスト要素の区切り文字
	static final char delm = '\u007f';

	/**
	 * Null gives ""; {"a","b"} gives "a" DEL "b". A separator is added only when the buffer is
	 * non-empty, so {"", "b"} joins to just "b".
	 */
	public static String joinString(String[] list) {
		if (list != null) {
			StringBuffer sb = new StringBuffer();
			for (String s : list) {
				if (sb.length() > 0)
					sb.append(delm);
				sb.append(s);
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Null gives null and "" gives an empty list. Scanning "a" DEL DEL "b" yields "a", "", "b". A
	 * trailing separator adds no empty last element, because the loop stops once start reaches
	 * length.
	 */
	public static ArrayList<String> split_list(String text) {
		if (text == null)
			return null;
		int start = 0;
		int end = 0;
		ArrayList<String> list = new ArrayList<String>();
		int length = text.length();
		while (start < length) {
			end = text.indexOf(delm, start);
			if (end == -1)
				end = length;
			list.add(text.substring(start, end));
			start = end + 1;
		}
		return list;
	}

}
