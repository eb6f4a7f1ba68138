package jp.solvolor.LibClient;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

/**
 * One entry of the jacket list (jacket-list.xml) or the pre-roll movie list (movie-list.xml): an
 * ad shown before a program, with its image, link and, for a movie, its streams. The list XML
 * holds {@code item} elements, each with a {@code rate} (the share of draws that pick it, 0..1)
 * and {@code stream} children; each field is read from the attribute of the same name, or else
 * from the child element of that name.
 */
public class SolvolorPreRoll {

	public String evid;
	public String title;
	public String artist;
	public String cm_img;
	public String cm_url;
	/** share of draws that pick this item (0..1) */
	public float rate;
	/** the measured line speed (bits per second) that chooseStream goes by; 0 when unknown */
	public int bps_current;

	public final ArrayList<Stream> stream_list = new ArrayList<>();

	public static class Stream {
		public String url;
		public int width;
		public int height;
		/** bit rate of the stream (bits per second) */
		public int bps;
	}

	/**
	 * The stream of the highest bit rate that the measured line speed carries; the lowest one when
	 * none fits or the speed is unknown. Null when the item has no stream.
	 */
	public Stream chooseStream() {
		Stream best = null;
		Stream lowest = null;
		for (Stream s : stream_list) {
			if (lowest == null || s.bps < lowest.bps) lowest = s;
			if (bps_current > 0 && s.bps <= bps_current && (best == null || s.bps > best.bps)) best = s;
		}
		return best != null ? best : lowest;
	}

	public static class List extends ArrayList<SolvolorPreRoll> {
		/**
		 * Picks the item whose share of 0..1 the roll falls in, the items' rates laid end to end in
		 * list order; null when the roll falls past the sum of the rates (no ad this time).
		 */
		public SolvolorPreRoll chooseItem(float roll) {
			float sum = 0f;
			for (SolvolorPreRoll item : this) {
				if (item.rate <= 0f) continue;
				sum += item.rate;
				if (roll < sum) return item;
			}
			return null;
		}
	}

	/** Null when the data is not a list XML; otherwise every item of it, in order. */
	public static List parse(byte[] data, LogCategory log) {
		Element root = TextUtil.xml_document(data);
		if (root == null) {
			log.e("SolvolorPreRoll.parse: cannot parse XML.");
			return null;
		}
		List list = new List();
		NodeList items = root.getElementsByTagName("item");
		for (int i = 0, size = items.getLength(); i < size; i++) {
			list.add(parseItem((Element) items.item(i)));
		}
		return list;
	}

	private static SolvolorPreRoll parseItem(Element e) {
		SolvolorPreRoll item = new SolvolorPreRoll();
		item.evid = value(e, "evid");
		item.title = value(e, "title");
		item.artist = value(e, "artist");
		item.cm_img = value(e, "cm_img");
		item.cm_url = value(e, "cm_url");
		item.rate = parseFloat(value(e, "rate"));
		NodeList children = e.getChildNodes();
		for (int i = 0, size = children.getLength(); i < size; i++) {
			Node c = children.item(i);
			if (c.getNodeType() != Node.ELEMENT_NODE || !"stream".equals(c.getNodeName())) continue;
			Element se = (Element) c;
			Stream s = new Stream();
			s.url = value(se, "url");
			s.width = TextUtil.parse_int(value(se, "width"), 0);
			s.height = TextUtil.parse_int(value(se, "height"), 0);
			s.bps = TextUtil.parse_int(value(se, "bps"), 0);
			if (s.url != null) item.stream_list.add(s);
		}
		return item;
	}

	private static float parseFloat(String s) {
		if (s == null) return 0f;
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException ex) {
			return 0f;
		}
	}

	private static String value(Element e, String name) {
		NamedNodeMap attrs = e.getAttributes();
		Node a = attrs == null ? null : attrs.getNamedItem(name);
		if (a != null) return a.getNodeValue();
		NodeList children = e.getChildNodes();
		for (int i = 0, size = children.getLength(); i < size; i++) {
			Node c = children.item(i);
			if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) return TextUtil.getTextContent(c);
		}
		return null;
	}
}
