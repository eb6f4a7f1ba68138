/*
 * Reads an XML file whose root element must be "radioweb" and turns each "item" element into a
 * flat record of public string fields. parseList checks the root and collects the items, and
 * parseRadioWeb copies the known child elements into one record by tag name. A wrong root or any
 * exception while reading gives null, so callers must tell null ("no list") apart from an empty
 * list.
 */
package jp.solvolor.LibClient;

import java.io.File;
import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadioWeb {
	/**
	 * Known values for the type field; the parser stores whatever text the type element holds and
	 * never checks it against these.
	 */
	public final static String TYPE_EVENT = "event";
	public final static String TYPE_ADVERTISE = "advertise";


	public String item_id;
	public String type;
	public String station_id;
	public String station_name;
	public String image_url;
	public String detail_url;
	public String title;
	public String description;
	public String onair;
	public String performer;
	
	public static class List extends ArrayList<RadioWeb>{}
	
	/**
	 * getElementsByTagName searches all descendants, so item elements at any depth are collected,
	 * in document order. A failure is printed with its stack trace, not logged through lc.
	 */
	public static List parseList(final File file, final LogCategory lc) {
		try {
			final Element root_element = TextUtil.xml_document(file);
			if(! "radioweb".equals(root_element.getNodeName())) {
				lc.e("RadioWeb#parseList: root element not match");
				return null;
			}
			final List out = new List();
			final NodeList list = root_element.getElementsByTagName("item");

			for(int i=0,sz=list.getLength();i<sz;++i) {
				final RadioWeb item = parseRadioWeb(lc, list.item(i));
				if(item != null) out.add(item);
			}
			return out;
		} catch(Throwable e) {e.printStackTrace();}
		return null;
	}
	
	/**
	 * Unknown child elements are ignored and missing ones leave their field null. The boolean
	 * passed to TextUtil.getTextContent is true for the id, name and url fields and false for
	 * description, onair and performer; its effect is defined in TextUtil.
	 */
	private static RadioWeb parseRadioWeb(final LogCategory lc, final Node root) {
		final RadioWeb item = new RadioWeb();
		final NodeList list = root.getChildNodes();
		for(int i=0,sz=list.getLength();i<sz;++i) {
			final Node n = list.item(i);
			final String nodeName = n.getNodeName();
			if ("item_id".equals(nodeName)) {
				item.item_id = TextUtil.getTextContent(n, true);
			} else if ("type".equals(nodeName)){
				item.type = TextUtil.getTextContent(n, true);
			} else if ("station_id".equals(nodeName)){
				item.station_id = TextUtil.getTextContent(n, true);
			} else if ("station_name".equals(nodeName)){
				item.station_name = TextUtil.getTextContent(n, true);
			} else if ("image_url".equals(nodeName)){
				item.image_url = TextUtil.getTextContent(n, true);
			} else if ("radioweb_detail_url".equals(nodeName)){
				item.detail_url = TextUtil.getTextContent(n, true);
			} else if ("program_name".equals(nodeName)){
				item.title = TextUtil.getTextContent(n, true);
			} else if ("program_name".equals(nodeName)){
				item.title = TextUtil.getTextContent(n, true);
			} else if ("description".equals(nodeName)){
				item.description = TextUtil.getTextContent(n, false);
			} else if ("onair".equals(nodeName)){
				item.onair = TextUtil.getTextContent(n, false);
			} else if ("performer".equals(nodeName)){
				item.performer = TextUtil.getTextContent(n, false);
			}
		}
		return item;
	}


}
