package jp.solvolor.LibClient;

import android.os.Bundle;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.LibUtil.TextUtil;

/**
 * One page of the help ("how to use"), from the help XML that the config entry solvolor_howto
 * names: {@code page} elements, each with an {@code id} and a {@code title}, holding either
 * {@code entry} elements (a row that opens the page of its {@code id}, or a plain text line when
 * it has no id) or {@code image} elements (the page is shown as a pager of those images).
 */
public class SolvolorHowto {

	public String id;
	public String title;
	public final ArrayList<Entry> list_entry = new ArrayList<>();
	public final ArrayList<String> list_image = new ArrayList<>();

	public static class Entry {
		/** id of the page this row opens; empty for a text line */
		public String id;
		public String title;
	}

	public boolean hasImage() {
		return !list_image.isEmpty();
	}

	/** The pages by id. */
	public static class Map extends HashMap<String, SolvolorHowto> {
		public Bundle encodeBundle() {
			Bundle b = new Bundle();
			for (SolvolorHowto h : values()) {
				Bundle page = new Bundle();
				page.putString("title", h.title);
				ArrayList<String> entry_id = new ArrayList<>();
				ArrayList<String> entry_title = new ArrayList<>();
				for (SolvolorHowto.Entry e : h.list_entry) {
					entry_id.add(e.id);
					entry_title.add(e.title);
				}
				page.putStringArrayList("entry_id", entry_id);
				page.putStringArrayList("entry_title", entry_title);
				page.putStringArrayList("image", h.list_image);
				b.putBundle(h.id, page);
			}
			return b;
		}
	}

	public static Map decodeMap(Bundle b) {
		Map map = new Map();
		if (b == null) return map;
		for (String id : b.keySet()) {
			Bundle page = b.getBundle(id);
			if (page == null) continue;
			SolvolorHowto h = new SolvolorHowto();
			h.id = id;
			h.title = page.getString("title");
			ArrayList<String> entry_id = page.getStringArrayList("entry_id");
			ArrayList<String> entry_title = page.getStringArrayList("entry_title");
			if (entry_id != null && entry_title != null) {
				for (int i = 0; i < entry_id.size() && i < entry_title.size(); i++) {
					Entry e = new Entry();
					e.id = entry_id.get(i);
					e.title = entry_title.get(i);
					h.list_entry.add(e);
				}
			}
			ArrayList<String> image = page.getStringArrayList("image");
			if (image != null) h.list_image.addAll(image);
			map.put(id, h);
		}
		return map;
	}

	/** Null when the file is not a help XML. */
	public static Map parse(File file) {
		Element root = TextUtil.xml_document(file);
		if (root == null) return null;
		Map map = new Map();
		NodeList pages = root.getElementsByTagName("page");
		for (int i = 0, size = pages.getLength(); i < size; i++) {
			Element pe = (Element) pages.item(i);
			SolvolorHowto h = new SolvolorHowto();
			h.id = value(pe, "id");
			if (h.id == null) continue;
			h.title = value(pe, "title");
			NodeList children = pe.getChildNodes();
			for (int j = 0, n = children.getLength(); j < n; j++) {
				Node c = children.item(j);
				if (c.getNodeType() != Node.ELEMENT_NODE) continue;
				if ("entry".equals(c.getNodeName())) {
					Entry e = new Entry();
					e.id = value((Element) c, "id");
					e.title = value((Element) c, "title");
					h.list_entry.add(e);
				} else if ("image".equals(c.getNodeName())) {
					String url = value((Element) c, "url");
					if (url != null) h.list_image.add(url);
				}
			}
			map.put(h.id, h);
		}
		return map;
	}

	private static String value(Element e, String name) {
		NamedNodeMap attrs = e.getAttributes();
		Node a = attrs == null ? null : attrs.getNamedItem(name);
		if (a != null) return a.getNodeValue();
		NodeList children = e.getChildNodes();
		for (int i = 0, size = children.getLength(); i < size; i++) {
			Node c = children.item(i);
			if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) return TextUtil.getTextContent(c, true);
		}
		return null;
	}
}
