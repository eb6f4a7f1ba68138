/*
 * Models the service's areas, built once in a static table whose row order gives each id, plus a
 * list type that converts to and from JSON. Areas are immutable. SolvolorArea.List looks up areas
 * among its own entries, while the static findArea searches the fixed table. encodeJSON and
 * decodeJSON pair up, so a saved list reads back with the same ids, names and roman names.
 */
package jp.solvolor.LibBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An area (prefecture) of the service: id "JP1".."JP47", its name and its roman name. auth2
 * answers with lines "id,name,roman" for the areas the device is in.
 */
public class SolvolorArea {

	public static class List extends ArrayList<SolvolorArea> {
		public SolvolorArea findArea(String id) {
			for (SolvolorArea a : this) {
				// This is a linear search where the first match wins, so a list with duplicate ids
				// returns the earlier one.
				if (a.id.equals(id)) return a;
			}
			return null;
		}

		public JSONArray encodeJSON() throws JSONException {
			JSONArray a = new JSONArray();
			for (SolvolorArea area : this) a.put(area.encodeJSON());
			return a;
		}

		/**
		 * A null array gives null and an empty one gives an empty list. Elements that are not
		 * objects or lack an id are dropped rather than failing the whole list.
		 */
		public static List decodeJSON(JSONArray a) {
			if (a == null) return null;
			List list = new List();
			for (int i = 0; i < a.length(); ++i) {
				SolvolorArea area = SolvolorArea.decodeJSON(a.optJSONObject(i));
				if (area != null) list.add(area);
			}
			return list;
		}
	}

	public final String id;
	public final String name;
	public final String roman;

	public SolvolorArea(String id, String name, String roman) {
		this.id = id;
		this.name = name;
		this.roman = roman;
	}

	public JSONObject encodeJSON() throws JSONException {
		// JSONObject.put with a null value removes the key, so a null name or roman is absent from
		// the output, and decodeJSON reads it back as null through its null default.
		return new JSONObject().put("id", id).put("name", name).put("roman", roman);
	}

	public static SolvolorArea decodeJSON(JSONObject o) {
		if (o == null || !o.has("id")) return null;
		return new SolvolorArea(o.optString("id"), o.optString("name", null), o.optString("roman", null));
	}

	/** Every area of the service, by prefecture code (JIS X 0401). */
	public static final SolvolorArea[] area_list;

	static {
		String[][] table = {
				{"北海道", "HOKKAIDO Japan"}, {"青森", "AOMORI Japan"}, {"岩手", "IWATE Japan"},
				{"宮城", "MIYAGI Japan"}, {"秋田", "AKITA Japan"}, {"山形", "YAMAGATA Japan"},
				{"福島", "FUKUSHIMA Japan"}, {"茨城", "IBARAKI Japan"}, {"栃木", "TOCHIGI Japan"},
				{"群馬", "GUNMA Japan"}, {"埼玉", "SAITAMA Japan"}, {"千葉", "CHIBA Japan"},
				{"東京", "TOKYO Japan"}, {"神奈川", "KANAGAWA Japan"}, {"新潟", "NIIGATA Japan"},
				{"富山", "TOYAMA Japan"}, {"石川", "ISHIKAWA Japan"}, {"福井", "FUKUI Japan"},
				{"山梨", "YAMANASHI Japan"}, {"長野", "NAGANO Japan"}, {"岐阜", "GIFU Japan"},
				{"静岡", "SHIZUOKA Japan"}, {"愛知", "AICHI Japan"}, {"三重", "MIE Japan"},
				{"滋賀", "SHIGA Japan"}, {"京都", "KYOTO Japan"}, {"大阪", "OSAKA Japan"},
				{"兵庫", "HYOGO Japan"}, {"奈良", "NARA Japan"}, {"和歌山", "WAKAYAMA Japan"},
				{"鳥取", "TOTTORI Japan"}, {"島根", "SHIMANE Japan"}, {"岡山", "OKAYAMA Japan"},
				{"広島", "HIROSHIMA Japan"}, {"山口", "YAMAGUCHI Japan"}, {"徳島", "TOKUSHIMA Japan"},
				{"香川", "KAGAWA Japan"}, {"愛媛", "EHIME Japan"}, {"高知", "KOUCHI Japan"},
				{"福岡", "FUKUOKA Japan"}, {"佐賀", "SAGA Japan"}, {"長崎", "NAGASAKI Japan"},
				{"熊本", "KUMAMOTO Japan"}, {"大分", "OITA Japan"}, {"宮崎", "MIYAZAKI Japan"},
				{"鹿児島", "KAGOSHIMA Japan"}, {"沖縄", "OKINAWA Japan"},
		};
		area_list = new SolvolorArea[table.length];
		for (int i = 0; i < table.length; ++i) {
			// The id is the 1-based row position: row 0 gives JP1 and row 12 (東京) gives JP13, so
			// reordering the table changes every later id.
			area_list[i] = new SolvolorArea("JP" + (i + 1), table[i][0], table[i][1]);
		}
	}

	/** The area of that id among all areas, or null. */
	public static SolvolorArea findArea(String id) {
		if (id == null) return null;
		for (SolvolorArea a : area_list) {
			if (a.id.equals(id)) return a;
		}
		return null;
	}

	@Override public String toString() {
		// Gives, for example, JP13:東京; the roman name is left out.
		return id + ":" + name;
	}
}
