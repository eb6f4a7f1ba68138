/*
 * Reads the region list XML into regions, each holding the stations of one stations element, and
 * converts such a list to and from JSON. parseRegionList hands each station element to
 * SolvolorStation.parseStation. encodeJSON writes the keys id, name and station_list, and
 * decodeJSON reads the same keys back.
 */
package jp.solvolor.LibBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

/**
 * A region (several areas) and all its stations, as the region list gives them:
 * {@code <region><stations region_id=".." region_name=".."><station>..</station>..</stations>..</region>}.
 */
public class SolvolorRegion {

	public static class List extends ArrayList<SolvolorRegion> {
		/**
		 * Linear scan that returns the first region whose id matches. With duplicate ids the
		 * earlier one wins; a null id or no match gives null.
		 */
		public SolvolorRegion findRegion(String id) {
			if (id == null) return null;
			for (SolvolorRegion r : this) {
				if (id.equals(r.id)) return r;
			}
			return null;
		}

		public JSONArray encodeJSON() throws JSONException {
			JSONArray a = new JSONArray();
			for (SolvolorRegion r : this) {
				a.put(new JSONObject()
						.put("id", r.id)
						.put("name", r.name)
						.put("station_list", SolvolorStation.encodeJSONFromList(r.station_list, true)));
			}
			return a;
		}

		/**
		 * A null array gives null. Entries that are not objects are skipped, so the list can be
		 * shorter than the array; a missing id or name becomes null.
		 */
		public static List decodeJSON(JSONArray a) {
			if (a == null) return null;
			List list = new List();
			for (int i = 0; i < a.length(); ++i) {
				JSONObject o = a.optJSONObject(i);
				if (o == null) continue;
				SolvolorRegion r = new SolvolorRegion();
				r.id = o.optString("id", null);
				r.name = o.optString("name", null);
				SolvolorStation.List sl = SolvolorStation.decodeJSONFromList(o.optJSONArray("station_list"));
				// Only a non-null decoded list replaces the default, so station_list stays a list,
				// possibly empty.
				if (sl != null) r.station_list = sl;
				list.add(r);
			}
			return list;
		}
	}

	public String id;
	public String name;
	/**
	 * Never null: both parsers only replace it with non-null lists.
	 */
	public SolvolorStation.List station_list = new SolvolorStation.List();

	/** Returns null on any failure. */
	public static List parseRegionList(LogCategory log, File file, String app_name) {
		// Any Throwable, including parse errors, is printed and turned into null; a file that does
		// not parse also gives null.
		try {
			Element doc = TextUtil.xml_document(file);
			if (doc == null) return null;
			List list = new List();
			NodeList ns = doc.getElementsByTagName("stations");
			for (int i = 0; i < ns.getLength(); ++i) {
				Node n = ns.item(i);
				SolvolorRegion r = new SolvolorRegion();
				r.id = TextUtil.getAttrValue(n.getAttributes(), "region_id");
				r.name = TextUtil.getAttrValue(n.getAttributes(), "region_name");
				NodeList children = n.getChildNodes();
				for (int j = 0; j < children.getLength(); ++j) {
					Node c = children.item(j);
					// Only direct element children named station count, so text nodes and other
					// tags are skipped. Stations that parse to null are dropped, yet the region is
					// still added even with zero stations.
					if (c.getNodeType() != Node.ELEMENT_NODE || !"station".equals(c.getNodeName())) continue;
					SolvolorStation st = SolvolorStation.parseStation(log, c, app_name);
					if (st != null) r.station_list.add(st);
				}
				list.add(r);
			}
			return list;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
