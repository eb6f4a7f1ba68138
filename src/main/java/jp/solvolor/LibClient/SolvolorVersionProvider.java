/*
 * Holds the provider entries read from a "providers" XML element; each entry is built from the
 * attributes and the text of a "provider" child. parse checks the root name, walks only the direct
 * children and hands each provider node to parseItem. A null root gives null, and so does a wrong
 * root name (logged) or any thrown error (stack trace printed).
 */
package jp.solvolor.LibClient;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SolvolorVersionProvider extends ArrayList<SolvolorVersionProvider.Item>{
	/* Parse sample:
		 * 
<providers>
	<provider
		name="..."
		store_id="..."
		version_name="..."
		version_code="..."
		url="..."
		id="..."
		>
			...
	</provider>
</providers>
		 * 
		 */
	public static class Item {
		public String name;
		public String store_id;
		public String version_name;
		public String version_code;
		public String url;
		public String id;
		/**
		 * Uses the stored desc when it has non-blank text, otherwise builds a Japanese notice from
		 * name and version_name, and trims the result either way; a null name or version prints as
		 * "null".
		 */
		public String getDesc() {
			String desc = this.desc;
			if(desc == null || desc.trim().length() == 0) {
				desc = String.format("%s に 新しいバージョン %s があります。", name, version_name);
			}
			return desc.trim();
		}
		public String desc;
	}

	public static Item parseItem(final Node node) {
		Item item = new Item();
		NamedNodeMap attributes = node.getAttributes();
		for(int i =0, sz=attributes.getLength(); i < sz; i++) {
			Node attr = attributes.item(i);
			String name = attr.getNodeName();
			String value = attr.getNodeValue();
			// Empty or missing attribute values are skipped, so the matching field stays null
			// rather than becoming an empty string.
			if(name == null || name.length() == 0 || value == null || value.length() == 0) continue;
			if(name.equals("name")) {
				item.name = value;
			} else if(name.equals("store_id")) {
				item.store_id = value;
			} else if(name.equals("version_name")) {
				item.version_name = value;
			} else if(name.equals("version_code")) {
				item.version_code = value;
			} else if(name.equals("url")) {
				item.url = value;
			} else if(name.equals("id")) {
				item.id = value;
			}
		}
		// The node's text becomes desc, which may be blank; getDesc supplies the fallback message
		// in that case.
		item.desc = DataUtil.getTextContent(node);
		return item;
	}
	
	public static SolvolorVersionProvider parse(final LogCategory lc, final Element root) {
		if(root == null) return null;
		try {
			if(! "providers".equals(root.getNodeName())) {
				lc.e("root element not match. expect providers, but found %s", root.getNodeName());
				return null;
			}
			final SolvolorVersionProvider obj = new SolvolorVersionProvider();
			NodeList nodes = root.getChildNodes();
			for(int i=0, sz=nodes.getLength(); i < sz; ++i) {
				final Node node = nodes.item(i);
				// Text and whitespace nodes between provider elements fail this name check and are
				// skipped.
				if(! "provider".equals(node.getNodeName())) continue;
				obj.add(parseItem(node));
			}
			return obj;
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

}
