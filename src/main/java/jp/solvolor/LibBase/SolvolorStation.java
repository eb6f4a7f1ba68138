/*
 * Models a station read from an XML station list: ids, names, URL, icon, area, the area-free and
 * time-free flags, a time-free delay and its logos. parseStationList collects every station
 * element of a file through parseStation, which drops stations restricted by app_only to other
 * apps. Each station, list of stations, or map of such lists can be written to and read back from
 * a Bundle or JSON, and logos are written through SolvolorStationLogo's matching methods. equals
 * and hashCode, along with the List lookups, treat the id as the station's identity.
 */
package jp.solvolor.LibBase;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SolvolorStation {
	
	//--------------------------------------------------------------------------
	//	定義
	//--------------------------------------------------------------------------
	public static class List  extends ArrayList<SolvolorStation> {
		
		public SolvolorStation findStation(String id) {

			Iterator<SolvolorStation> i = iterator();

			while (i.hasNext()) {
				SolvolorStation s = i.next();
				if (s.id.equals(id)) {
					return s;
				}
			}

			return null;
		}
		
		public int findStationIndex(String id) {

			for (int i = 0; i < size(); i++) {
				SolvolorStation s = get(i);
				if (s.id.equals(id)) {
					return i;
				}
			}

			// -1 means no station has the given id.
			return -1;
		}
		
	}
	
	//--------------------------------------------------------------------------
	//	メンバ定義
	//--------------------------------------------------------------------------
	public String id;//局ID
	public String name;//局名
	public String ruby;//局yomigana
	public String ascii;//局ascii名
	public String href;//URL
	public String icon_path;//アイコン画像
	public String area_id;//エリアID
	public boolean areafree;//エリアフリー対象局
	public boolean timefree;//タイムフリー対象局
	public long delay;//タイムフリー遅延時間
	public SolvolorStationLogo.List logo_list;
	
	//--------------------------------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------------------------------
	public SolvolorStation() {
		// 60 is the default delay; decodeBundle keeps it when the key is absent, while decodeJSON
		// falls back to 0 instead.
		delay = 60;
	}

	//--------------------------------------------------------------------------
	//	BUNDLE
	//--------------------------------------------------------------------------
	static private String EXTRA_ID = "id";
	static private String EXTRA_NAME = "name";
	static private String EXTRA_RUBY = "ruby";
	static private String EXTRA_ASCII = "ascii";
	static private String EXTRA_HREF = "href";
	static private String EXTRA_ICON_PATH = "icon_path";
	static private String EXTRA_AREAFREE = "areafree";
	static private String EXTRA_TIMEFREE = "timefree";
	static private String EXTRA_DELAY = "tf_max_delay";
	static private String EXTRA_LOGO_LIST = "logo_list";

	/**
	 * area_id is not among the written fields, so it is null after either decode.
	 */
	public Bundle encodeBundle(boolean encodeLogo) {
		Bundle ret = new Bundle();
		ret.putString(EXTRA_ID, id);
		ret.putString(EXTRA_NAME, name);
		ret.putString(EXTRA_RUBY, ruby);
		ret.putString(EXTRA_ASCII, ascii);
		ret.putString(EXTRA_HREF, href);
		ret.putString(EXTRA_ICON_PATH, icon_path);
		ret.putBoolean(EXTRA_AREAFREE, areafree);
		ret.putBoolean(EXTRA_TIMEFREE, timefree);
		ret.putLong(EXTRA_DELAY, delay);
		// Logos are written only when the list exists and encodeLogo is true; otherwise the
		// decoded station has a null logo_list.
		if (null != logo_list && encodeLogo) {
			ret.putBundle(EXTRA_LOGO_LIST, SolvolorStationLogo.encodeBundleFromList(logo_list));
		}

		return ret;
	}
	
	public JSONObject encodeJSON(boolean encodeLogo) throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put(EXTRA_ID, id);
		ret.put(EXTRA_NAME, name);
		ret.put(EXTRA_RUBY, ruby);
		ret.put(EXTRA_ASCII, ascii);
		ret.put(EXTRA_HREF, href);
		ret.put(EXTRA_ICON_PATH, icon_path);
		ret.put(EXTRA_AREAFREE, areafree);
		ret.put(EXTRA_TIMEFREE, timefree);
		// With org.json, putting a null string removes the key, so null fields are absent from the
		// JSON and decodeJSON turns them into "" (or null for icon_path).
		ret.put(EXTRA_DELAY, delay);
		if (null != logo_list && encodeLogo) {
			ret.put(EXTRA_LOGO_LIST, SolvolorStationLogo.encodeJSONFromList(logo_list));
		}

		return ret;
	}
	
	public static SolvolorStation decodeBundle(Bundle b) {
		if (null == b) {
			return null;
		}

		SolvolorStation ret = new SolvolorStation();
		ret.id = b.getString(EXTRA_ID);
		ret.name = b.getString(EXTRA_NAME);
		ret.ruby = b.getString(EXTRA_RUBY);
		ret.ascii = b.getString(EXTRA_ASCII);
		ret.href = b.getString(EXTRA_HREF);
		ret.icon_path = b.getString(EXTRA_ICON_PATH);
		// Each default is the freshly constructed value: false for the flags, 60 for the delay.
		ret.areafree = b.getBoolean(EXTRA_AREAFREE, ret.areafree);
		ret.timefree = b.getBoolean(EXTRA_TIMEFREE, ret.timefree);
		ret.delay = b.getLong(EXTRA_DELAY, ret.delay);
		ret.logo_list = SolvolorStationLogo.decodeBundleFromList(b.getBundle(EXTRA_LOGO_LIST));
		
		return ret;
	}
	
	public static SolvolorStation decodeJSON(JSONObject json) {
		if (null == json) {
			return null;
		}

		SolvolorStation ret = new SolvolorStation();
		ret.id = TextUtil.optString(json, EXTRA_ID, "");
		ret.name = TextUtil.optString(json, EXTRA_NAME, "");
		ret.ruby = TextUtil.optString(json, EXTRA_RUBY, "");
		ret.ascii = TextUtil.optString(json, EXTRA_ASCII, "");
		ret.href = TextUtil.optString(json, EXTRA_HREF, "");
		ret.icon_path = TextUtil.optString(json, EXTRA_ICON_PATH, null);
		ret.areafree = json.optBoolean(EXTRA_AREAFREE, ret.areafree);
		ret.timefree = json.optBoolean(EXTRA_TIMEFREE, ret.timefree);
		// optInt falls back to 0 here, so a JSON station without tf_max_delay gets delay 0, not
		// 60.
		ret.delay = json.optInt(EXTRA_DELAY, 0);
		// Only a JSON array is decoded as logos; any other value leaves logo_list null.
		Object logo_list = json.opt(EXTRA_LOGO_LIST);
		if (logo_list instanceof JSONArray) {
			ret.logo_list = SolvolorStationLogo.decodeJSONFromList((JSONArray)logo_list);
		}
		
		return ret;
	}
	
	/**
	 * Each station goes under its position as a decimal key "0", "1", and so on. A null station
	 * writes nothing but still uses up its index, which leaves a gap.
	 */
	public static Bundle encodeBundleFromList(Iterable<SolvolorStation> source, boolean encodeLogo) {
		if (null == source) {
			return null;
		}

		Bundle ret = new Bundle();
		int i = 0;

		for (SolvolorStation station : source) {
			if (null != station) {
				ret.putBundle(Integer.toString(i), station.encodeBundle(encodeLogo));
			}

			i++;
		}
		return ret;
	}
	
	public static SolvolorStation.List decodeBundleFromList(Bundle b) {
		if (null == b) {
			return null;
		}

		SolvolorStation.List ret = new SolvolorStation.List();
		int i = 0;
		// Reading stops at the first missing index, so for [A, null, B] only A comes back, because
		// key "1" is absent.
		for (;;) {
			String key = Integer.toString(i);
			if (!b.containsKey(key)) break;
			// If a key holds something other than a Bundle, getBundle gives null and decodeBundle
			// adds a null element.
			ret.add(decodeBundle(b.getBundle(key)));
			i++;
		}
		return ret;
	}
	
	/**
	 * Each map key maps to that group's indexed station Bundle, and a null list produces no entry.
	 */
	public static Bundle encodeBundleFromMap(Map<String, List> source, boolean encodeLogo) {
		if (null == source) {
			return null;
		}

		Bundle ret = new Bundle();
		for (Map.Entry<String, List> entry : source.entrySet()) {
			Bundle encoded = encodeBundleFromList(entry.getValue(), encodeLogo);
			if (null != encoded) {
				ret.putBundle(entry.getKey(), encoded);
			}
		}
		return ret;
	}
	
	/**
	 * Keys whose value is not a Bundle decode to null and are left out of the map.
	 */
	public static HashMap<String, List> decodeBundleFromMap(Bundle b) {
		if (null == b) {
			return null;
		}

		HashMap<String, List> ret = new HashMap<String, List>();
		for (String key : b.keySet()) {
			SolvolorStation.List decoded = decodeBundleFromList(b.getBundle(key));
			if (null != decoded) {
				ret.put(key, decoded);
			}
		}
		return ret;
	}

	/**
	 * Null stations are skipped, so the JSON array has no gaps and indices shift.
	 */
	public static JSONArray encodeJSONFromList(List a, boolean encodeLogo) throws JSONException {
		if (null == a) {
			return null;
		}
		
		JSONArray ret = new JSONArray();
		for (SolvolorStation station : a) {
			if (null != station) {
				ret.put(station.encodeJSON(encodeLogo));
			}
		}
		return ret;
	}
	
	public static SolvolorStation.List decodeJSONFromList(JSONArray json) {
		if (null == json) {
			return null;
		}

		SolvolorStation.List ret = new SolvolorStation.List();
		for (int i = 0, len = json.length(); i < len; i++) {
			// Items that are not JSON objects are skipped rather than added as null.
			Object item = json.opt(i);
			if (item instanceof JSONObject) {
				ret.add(decodeJSON((JSONObject)item));
			}
		}
		return ret;
	}
	
	public static JSONObject encodeJSONFromMap(HashMap<String, List> a, boolean encodeLogo) throws JSONException {
		if (null == a) {
			return null;
		}
		
		JSONObject ret = new JSONObject();
		for (Map.Entry<String, List> entry : a.entrySet()) {
			JSONArray encoded = encodeJSONFromList(entry.getValue(), encodeLogo);
			if (null != encoded) {
				ret.put(entry.getKey(), encoded);
			}
		}
		return ret;
	}
	
	public static HashMap<String, List> decodeJSONFromMap(JSONObject json) {
		if (null == json) {
			return null;
		}

		HashMap<String, List> ret = new HashMap<String, List>();
		for (@SuppressWarnings("unchecked") Iterator<String> i = json.keys(); i.hasNext();) {
			String key = i.next();
			// A key whose value is not an array decodes to null and is not put in the map.
			List decoded = decodeJSONFromList(json.optJSONArray(key));
			if (null != decoded) {
				ret.put(key, decoded);
			}
		}
		return ret;
	}
	
	//--------------------------------------------------------------------------
	//	重複確認
	//--------------------------------------------------------------------------
	@Override
	public boolean equals(Object o) {
		// A String compares equal when it matches id, so a station can be tested directly against
		// an id string. Two stations are equal when their ids are equal.
		if (o instanceof String) {
			return ((String)o).compareTo(id) == 0;
		}
		if (o instanceof SolvolorStation) {
			return id.equals(((SolvolorStation)o).id);
		}

		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes by id so it agrees with equals, and falls back to identity hashing when id is
		// null.
		if (null != id) {
			return id.hashCode();
		}

		return super.hashCode();
	}
	
	//--------------------------------------.
	//	XML→ラジオ局リスト
	//--------------------------------------.
	public static SolvolorStation parseStation(LogCategory lc, Node n, String app_name) {
		// Reads the station's direct child elements by name; unknown elements and non-element
		// nodes such as whitespace text are ignored.
		SolvolorStation ret = new SolvolorStation();
		
		ArrayList<String> app_onlys = new ArrayList<String>();
		
		NodeList ns = n.getChildNodes();
		for (int i = 0; i < ns.getLength(); i++) {
			Node n1 = ns.item(i);
			
			short nt = n1.getNodeType();
			String n1_name = n1.getNodeName();
			
			if (nt != Node.ELEMENT_NODE) {
				continue;
			}
			
			
			if (n1_name.equals("logo")) {
				
				try {
					NamedNodeMap attr = n1.getAttributes();
					
					// Only logos with align="lrtrim" are kept; other alignments are skipped.
					if (!"lrtrim".equals(TextUtil.getAttrValue(attr, "align"))) {
						continue;
					}
					
					SolvolorStationLogo logo = new SolvolorStationLogo();
					
					// -1 is the fallback passed to parse_int, and the checks below replace any
					// negative size with 1.
					logo.width = TextUtil.parse_int(TextUtil.getAttrValue(attr, "width"), -1);
					logo.height = TextUtil.parse_int(TextUtil.getAttrValue(attr, "height"), -1);
					// The URL is the text of the first child; a logo with no child throws, the
					// catch below drops that logo, and parsing of the station goes on.
					logo.url = n1.getFirstChild().getNodeValue();
					
					if (logo.width < 0) {
						//	widthが無い場合は、とりあえず1を設定する
						lc.d("missing width in logo");
						logo.width = 1;
					}
					if (logo.height < 0) {
						//	heightが無い場合は、とりあえず1を設定する
						lc.d("missing height in logo");
						logo.height = 1;
					}
					
					// The list is created only on the first kept logo, so a station with none
					// keeps a null logo_list.
					if (null == ret.logo_list) {
						ret.logo_list = new SolvolorStationLogo.List();
					}
					
					ret.logo_list.add(logo);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else if (n1_name.equals("id")) {
				ret.id = TextUtil.getTextContent(n1);
			}
			else if (n1_name.equals("name")) {
				ret.name = TextUtil.getTextContent(n1);
			}
			else if (n1_name.equals("ruby")) {
				ret.ruby = TextUtil.getTextContent(n1);
			}
			else if (n1_name.equals("ascii_name")) {
				ret.ascii = TextUtil.getTextContent(n1);
			}
			else if (n1_name.equals("href")) {
				ret.href = TextUtil.getTextContent(n1);
			}
			else if (n1_name.equals("area_id")) {
				ret.area_id = TextUtil.getTextContent(n1);
			}
			else if (n1_name.equals("areafree")) {
				// Only the exact text "1" sets the flag; anything else, including "true", gives
				// false.
				ret.areafree = "1".equals(TextUtil.getTextContent(n1));
			}
			else if (n1_name.equals("timefree")) {
				ret.timefree = "1".equals(TextUtil.getTextContent(n1));
			}
			else if (n1_name.equals("app_only")) {
				// Several app_only elements can be given, and each non-empty one is trimmed and
				// collected.
				String t = TextUtil.getTextContent(n1);
				if (!TextUtils.isEmpty(t)) {
					app_onlys.add(t.trim());
				}
			}
			else if (n1_name.equals("tf_max_delay")) {
				// A zero delay becomes 60, so "0" gives 60 and "30" gives 30. Non-numeric text
				// throws out of parseStation, and parseStationList then returns null for the whole
				// file.
				int d = Integer.parseInt(TextUtil.getTextContent(n1));
				ret.delay = d == 0 ? 60 : d;
			}
		}
		
		// Without app_only the station is kept for every app. With it, app_name must equal one
		// trimmed entry exactly, or the station is logged and null is returned.
		if (!app_onlys.isEmpty()) {
			
			boolean match = false;
			
			for (String a : app_onlys) {
				if (a.equals(app_name)) {
					match = true;
					break;
				}
			}
			
			if (!match) {
				lc.d("skip station %s : app_only not match", ret.id);
				return null;
			}
		}

		return ret;
	}

	public static SolvolorStation.List parseStationList(LogCategory lc, File file, String app_name) {
		try {
			// getElementsByTagName finds station elements at any depth, in document order.
			Element doc = TextUtil.xml_document(file);
			
			SolvolorStation.List stations = new SolvolorStation.List();

			NodeList ns = doc.getElementsByTagName("station");

			for (int i = 0; i < ns.getLength(); i++) {
				SolvolorStation station = parseStation(
						lc,
						ns.item(i),
						app_name);
				
				if (null != station) {
					stations.add(station);
				}
			}
			
			return stations;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
