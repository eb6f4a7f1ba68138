package jp.solvolor.LibClient;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

/**
 * One banner of the station select feed (/v2/station_select/{area}.xml): its event id for the
 * beacons, its link and its images (img, and img_large for wide screens). The root's
 * {@code rotate} attribute is the seconds a banner stays before the next one.
 */
public class SolvolorStationSelectFeed {
	public String evid;
	public String href;
	public String img;
	public String img_large;

	public static class List extends ArrayList<SolvolorStationSelectFeed> {
		/** seconds a banner stays */
		public int rotate_sec;
	}

	/** Null when the root is missing; rotate_sec is the root's rotate, else rotate_sec_default. */
	public static List parseRoot(Element root, LogCategory log, int rotate_sec_default) {
		if (root == null) {
			log.e("SolvolorStationSelectFeed: root is null.");
			return null;
		}
		List list = new List();
		int rotate = TextUtil.parse_int(root.getAttribute("rotate"), 0);
		list.rotate_sec = rotate > 0 ? rotate : rotate_sec_default;
		NodeList items = root.getElementsByTagName("item");
		for (int i = 0, size = items.getLength(); i < size; i++) {
			Element e = (Element) items.item(i);
			SolvolorStationSelectFeed item = new SolvolorStationSelectFeed();
			item.evid = value(e, "evid");
			item.href = value(e, "href");
			item.img = value(e, "img");
			item.img_large = value(e, "img_large");
			list.add(item);
		}
		return list;
	}

	private static String value(Element e, String name) {
		NamedNodeMap attrs = e.getAttributes();
		Node a = attrs == null ? null : attrs.getNamedItem(name);
		return a == null ? null : a.getNodeValue();
	}
}
