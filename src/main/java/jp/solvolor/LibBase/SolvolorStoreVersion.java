/*
 * Parses an XML document of provider elements into a list of store version records, one per
 * element in document order. Each record takes its fields from the element's attributes and its
 * description from the element's text, and the parsed values are logged. Any exception discards
 * the partial list and returns null.
 */
package jp.solvolor.LibBase;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SolvolorStoreVersion {
	public String id;
	public String name;
	public String store_id;
	public String desc;
	public String url;
	public String version_name;
	public int version_code;

	/**
	 * This named list type lets callers refer to parse results without repeating the generic
	 * ArrayList type.
	 */
	public static class List
	extends ArrayList<SolvolorStoreVersion> {
	}
	
	static public List parseXml(LogCategory log, String xml) {
		try {
			List list = new List();
			NodeList src_list = TextUtil.xml_document(xml).getElementsByTagName("provider");
			for (int i = 0; i < src_list.getLength(); ++i) {
				Node src = src_list.item(i);
				NamedNodeMap attr = src.getAttributes();
				final SolvolorStoreVersion item = new SolvolorStoreVersion();
				
				item.id   = TextUtil.getAttrValue(attr, "id");
				item.name = TextUtil.getAttrValue(attr, "name");
				item.store_id = TextUtil.getAttrValue(attr, "store_id");
				item.desc = TextUtil.getTextContent(src, false);
				item.url  = TextUtil.getAttrValue(attr, "url");
				item.version_name = TextUtil.getAttrValue(attr, "version_name");
				// -1 is passed to parse_int as the fallback when the version_code attribute is
				// absent or not a number.
				item.version_code = TextUtil.parse_int(TextUtil.getAttrValue(attr, "version_code"), -1);
				log.d("parse %s/%s %s %s(%s) %s %s",
						item.name, item.store_id, item.id,
						item.version_name, item.version_code,
						item.url, item.desc);
				list.add(item);
			}		
			return list;
		} catch (Throwable ex) {
			ex.printStackTrace();
			// Callers must treat null as a parse failure, which is distinct from an empty list
			// when no provider elements are present.
			return null;
		}
	}
}
