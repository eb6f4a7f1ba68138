package jp.solvolor.LibBase;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.LibUtil.TextUtil;

/**
 * A campaign: images shown at one place of the app (its id, e.g. image_before_simul_play), each
 * entry for a time span. The service config carries them as
 * {@code <campaign id=".."><entry evid=".." img=".." href=".." ft=".." to=".." display_size=".." display_duration=".."/></campaign>}.
 */
public class SolvolorCampaign {

	public static class Map extends HashMap<String, SolvolorCampaign> {
	}

	public static class Entry {
		public String evid;
		public String img;
		public String href;
		/** yyyyMMddHHmmss */
		public String ft;
		public String to;
		public String display_size;
		public String display_duration;
	}

	public String id;
	public final ArrayList<Entry> list_entry = new ArrayList<>();

	/** The campaigns in an XML text; empty when there are none, null when it does not parse. */
	public static Map parse(byte[] data) {
		Element root = TextUtil.xml_document(data);
		if (root == null) return null;
		Map map = new Map();
		NodeList ns = root.getElementsByTagName("campaign");
		for (int i = 0; i < ns.getLength(); ++i) {
			Node n = ns.item(i);
			String id = TextUtil.getAttrValue(n.getAttributes(), "id");
			if (id == null) continue;
			SolvolorCampaign c = new SolvolorCampaign();
			c.id = id;
			NodeList children = n.getChildNodes();
			for (int j = 0; j < children.getLength(); ++j) {
				Node e = children.item(j);
				if (e.getNodeType() != Node.ELEMENT_NODE || !"entry".equals(e.getNodeName())) continue;
				NamedNodeMap a = e.getAttributes();
				Entry entry = new Entry();
				entry.evid = TextUtil.getAttrValue(a, "evid");
				entry.img = TextUtil.getAttrValue(a, "img");
				entry.href = TextUtil.getAttrValue(a, "href");
				entry.ft = TextUtil.getAttrValue(a, "ft");
				entry.to = TextUtil.getAttrValue(a, "to");
				entry.display_size = TextUtil.getAttrValue(a, "display_size");
				entry.display_duration = TextUtil.getAttrValue(a, "display_duration");
				if (entry.evid == null || entry.img == null) continue;
				c.list_entry.add(entry);
			}
			map.put(id, c);
		}
		return map;
	}
}
