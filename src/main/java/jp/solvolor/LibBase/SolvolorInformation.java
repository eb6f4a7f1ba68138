/*
 * Parses notices from XML, one item per info element, with same-named child elements filling its
 * fields. It also converts one notice to and from UTF-8 JSON bytes. getDataLong turns the loose
 * date text into milliseconds via SolvolorTime, and the JSON form keeps the nine text fields but
 * drops important.
 */
package jp.solvolor.LibBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibUtil.TextUtil;

/**
 * A notice of the information list: {@code <info><id/><category_id/><category_name/><station_id/>
 * <station_name/><date/><title/><img/><body/></info>} under the list's root.
 */
public class SolvolorInformation {

	public static class List extends ArrayList<SolvolorInformation> {
	}

	public String id;
	public String category_id;
	public String category_name;
	public String station_id;
	public String station_name;
	public String date;
	public String title;
	public String img;
	public String body;
	/** An important notice (the old notice list's badge and its important-only mode). */
	public boolean important;

	/**
	 * Sets the nine text fields, taking id last rather than first; decode passes its values in
	 * this same order.
	 */
	public void copy(String category_id, String category_name, String station_id, String station_name,
					 String date, String title, String img, String body, String id) {
		this.category_id = category_id;
		this.category_name = category_name;
		this.station_id = station_id;
		this.station_name = station_name;
		this.date = date;
		this.title = title;
		this.img = img;
		this.body = body;
		this.id = id;
	}

	/** yyyy.MM.dd, with HH:mm[:ss] after it or not */
	static final Pattern reDate = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)(?:\\D+(\\d+)\\D+(\\d+)(?:\\D+(\\d+))?)?\\D*");

	/** The date as ms (Tokyo time), 0 when it does not parse. */
	public long getDataLong() {
		if (date == null) return 0;
		Matcher m = reDate.matcher(date.trim());
		// The whole trimmed text must match: three digit runs, then optionally two or three more,
		// separated by runs of non-digits, with trailing non-digits allowed. Anything else gives
		// 0.
		if (!m.matches()) return 0;
		int[] v = new int[6];
		for (int i = 0; i < 6; ++i) {
			// Time groups that did not match leave their slot at 0; for example, "1.2.3 4:5" fills
			// v with 1, 2, 3, 4, 5, 0.
			if (m.group(i + 1) != null) v[i] = Integer.parseInt(m.group(i + 1), 10);
		}
		return SolvolorTime.parseDateTime(v[0], v[1], v[2], v[3], v[4], v[5], 0);
	}

	/** Null when the XML does not parse. */
	public static List parseXML(String xml) {
		Element root = TextUtil.xml_document(xml);
		if (root == null) return null;
		List list = new List();
		// getElementsByTagName finds info elements at any depth under the root, and each one adds
		// an item even when it has no known children.
		NodeList ns = root.getElementsByTagName("info");
		for (int i = 0; i < ns.getLength(); ++i) {
			SolvolorInformation item = new SolvolorInformation();
			NodeList children = ns.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); ++j) {
				Node c = children.item(j);
				// Only direct element children count; other node types and unknown names are
				// skipped.
				if (c.getNodeType() != Node.ELEMENT_NODE) continue;
				String v = TextUtil.getTextContent(c, true);
				switch (c.getNodeName()) {
					case "id": item.id = v; break;
					case "category_id": item.category_id = v; break;
					case "category_name": item.category_name = v; break;
					case "station_id": item.station_id = v; break;
					case "station_name": item.station_name = v; break;
					case "date": item.date = v; break;
					case "title": item.title = v; break;
					case "img": item.img = v; break;
					case "body": item.body = v; break;
					case "important": item.important = "1".equals(v) || "true".equals(v); break;
				}
			}
			list.add(item);
		}
		return list;
	}

	public byte[] encode() {
		try {
			JSONObject o = new JSONObject();
			// important is not written, so a decoded notice always has it false.
			o.put("id", id).put("category_id", category_id).put("category_name", category_name)
					.put("station_id", station_id).put("station_name", station_name).put("date", date)
					.put("title", title).put("img", img).put("body", body);
			return TextUtil.encodeUTF8(o.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	public static SolvolorInformation decode(byte[] data) {
		try {
			JSONObject o = new JSONObject(TextUtil.decodeUTF8(data));
			SolvolorInformation item = new SolvolorInformation();
			item.copy(TextUtil.optString(o, "category_id"), TextUtil.optString(o, "category_name"),
					TextUtil.optString(o, "station_id"), TextUtil.optString(o, "station_name"),
					TextUtil.optString(o, "date"), TextUtil.optString(o, "title"), TextUtil.optString(o, "img"),
					TextUtil.optString(o, "body"), TextUtil.optString(o, "id"));
			return item;
		} catch (Throwable e) {
			return null;
		}
	}
}
