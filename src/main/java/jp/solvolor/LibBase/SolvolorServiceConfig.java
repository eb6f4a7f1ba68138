/*
 * Holds a service configuration as a map from each key to an array of strings, and moves it
 * between that map, an Android Bundle and a JSON object. get1 reads the first value of a key, and
 * the key constants name the entries callers look up. Each encoder drops entries whose key is null
 * or whose array is null or empty. Each decoder drops empty names and values that are not string
 * arrays, so a round trip keeps only non-empty arrays.
 */
package jp.solvolor.LibBase;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key can carry several values, which is why each value is a String[] and not a single String.
 */
public class SolvolorServiceConfig extends HashMap<String/* key */, String[]> {
	
	//	更新状態
	public static final String KEY_UPDATE = "update";
	
	//	上位階層ホストサーバのJSONのURL
	public static final String KEY_HOST_SERVER_JSON_URL = "origin";
	
	//	タイムフリーの再生可能な時間になったかどうかを判定する値
	public static final String KEY_AVAILABLE_TIME_OF_TIMEFREE = "available_time_of_timefree";

	//	タイムフリーのデフォルト画像(リアルタイム)
	public static final String KEY_PROGRAM_DEFAULT_IMAGE_LIVE = "program_default_image_live";

	//	タイムフリーのデフォルト画像(過去番組)
	public static final String KEY_PROGRAM_DEFAULT_IMAGE_TIMEFREE = "program_default_image_timefree";

	//	タイムフリー再生可能時間
	public static final String KEY_REMAINING_TIME_OF_TIMEFREE = "remaining_time_of_timefree";

	//	エリア開放料金
	public static final String KEY_WEB_PRICE_AREAFREE = "web_price_areafree";

	public static final String KEY_SHOW_RPAA_BANNER = "show_rpaa_banner";

	public static final String KEY_SOLVOLOR_HOWTO = "solvolor_howto";

	//	新料金プランのお知らせ
	public static final String KEY_MYPAGE_NEWPLAN_MESSAGE = "mypage_newplan_message";

	//	新料金プランのお知らせ：リンクテキスト
	public static final String KEY_MYPAGE_NEWPLAN_LINK_TEXT = "mypage_newplan_message_link_text";

	//	新料金プランのお知らせ：リンクURL
	public static final String KEY_MYPAGE_NEWPLAN_LINK_URL = "mypage_newplan_message_link_url";

	//	新料金プランのお知らせ(利用できないOS向け)
	public static final String KEY_MYPAGE_NEWPLAN_MESSAGE_UNUSABLE_OS = "mypage_newplan_message_unusable_os";

	//	退会前メッセージを表示するためのキー
	public static final String KEY_MYPAGE_LEAVE_MESSAGE_BEFORE_SPWEB = "mypage_leave_message_before_spweb";

	//	SNSログインした場合に表示するメッセージ
	public static final String KEY_MYPAGE_LEAVE_MESSAGE_FOR_SNSLOGIN = "mypage_leave_message_for_snslogin";
	
	/**
	 * Returns the first element, or null when the key is absent, is mapped to null or has an empty
	 * array; for example {"update": ["1", "2"]} gives "1" for KEY_UPDATE.
	 */
	public String get1(String key) {
		
		String[] values = this.get(key);
		
		if (null == values || values.length == 0) {
			return null;
		}

		return values[0];
	}
	

	// --------------------------------------------------------------------------
	//	BUNDLE
	// --------------------------------------------------------------------------
	public Bundle encodeBundle() {
		
		Bundle target = new Bundle();
		
		Set<Map.Entry<String, String[]>> entryset = this.entrySet();
		
		for (Map.Entry<String, String[]> entry : entryset) {
			
			String name = entry.getKey();
			String[] value = entry.getValue();
			
			// Entries with a null key or a null or empty array are left out, so the Bundle holds
			// only non-empty arrays.
			if (null == name || null == value || value.length == 0) {
				continue;
			}
			
			// The array goes in as it stands, null elements included, whereas encodeJSON filters
			// out null elements.
			target.putStringArray(name, value);    
		}

		return target;
	}
	
	
	// --------------------------------------------------------------------------
	//	JSON
	// --------------------------------------------------------------------------
	public JSONObject encodeJSON() throws JSONException {
		
		JSONObject target = new JSONObject();
		
		Set<Map.Entry<String, String[]>> entryset = this.entrySet();
		
		for (Map.Entry<String, String[]> entry : entryset) {
			
			String name = entry.getKey();
			String[] value = entry.getValue();
			
			if (null == name || null == value || value.length == 0) {
				continue;
			}
			
			// Null elements are skipped, so ["a", null, "b"] becomes ["a","b"]; an array holding
			// only nulls still yields an empty JSON array under its key, which decodeJSON later
			// ignores.
			JSONArray array = new JSONArray();
			
			for (String s : value) {
				if (null == s) {
					continue;
				}
				
				array.put(s);
			}
			
			target.put(name, array);
		}

		return target;
	}
	
	
	/**
	 * A null Bundle gives null rather than an empty config, whereas decodeJSON has no null check
	 * and needs a non-null source.
	 */
	public static SolvolorServiceConfig decodeBundle(Bundle source) {
		
		if (null == source) {
			return null;
		}

		SolvolorServiceConfig target = new SolvolorServiceConfig();
		Set<String> names = source.keySet();
		
		for (String name : names) {
			if (null == name || name.length() == 0) {
				continue;
			}
			// getStringArray gives null for a key that holds another type, so such keys are
			// skipped along with empty arrays.
			String[] value = source.getStringArray(name);
			if (null == value || value.length == 0) {
				continue;
			}
			target.put(name, value);
		}

		return target;
	}

	
	/**
	 * The JSON form is an object of arrays, as written by encodeJSON, for example {"update":
	 * ["1"]}.
	 */
	public static SolvolorServiceConfig decodeJSON(JSONObject source) {
		
		SolvolorServiceConfig target = new SolvolorServiceConfig();
		
		@SuppressWarnings("unchecked")
		Iterator<String> keys = source.keys();
		
		for (; keys.hasNext();) {
			
			String name = keys.next();
			if (null == name || name.length() == 0) {
				continue;
			}
			
			// optJSONArray gives null when the value is not an array, so "update":"1" is skipped
			// and only "update":["1"] is kept.
			JSONArray array = source.optJSONArray(name);
			if (null == array) {
				continue;
			}
			
			int length = array.length();
			if (length <= 0) {
				continue;
			}
			
			ArrayList<String> value = new  ArrayList<String>();
			
			for (int i = 0; i < length; ++i) {
				// Elements read back as null are dropped, so the stored array can be shorter than
				// the JSON array.
				String v = TextUtil.optString(array, i, null);
				
				if (null == v) {
					continue;
				}
				
				value.add(v);
			}
			
			// A key whose array had no usable elements is not added at all, which keeps every
			// stored array non-empty.
			if (value.size() <= 0) {
				continue;
			}
			target.put(name, value.toArray(new String[value.size()]));
		}

		return target;
	}

}
