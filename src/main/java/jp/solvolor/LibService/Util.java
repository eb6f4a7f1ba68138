/*
 * Static helpers for the station service: they parse a station-list XML document into
 * SolvolorStation objects with their logos, collect an element's text, normalise device names with
 * two regular expressions and hex-encode an MD5 digest. All XML parsing shares the one
 * DocumentBuilderFactory set up in the static initialiser, and each parse creates its own
 * DocumentBuilder from it. parseStationList relies on getTextContent, getAttrValue and parse_int
 * to read each station's child elements.
 */
package jp.solvolor.LibService;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.solvolor.LibUtil.LogCategory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Util {

	final static DocumentBuilderFactory factory = DocumentBuilderFactory
			.newInstance();

	// do not resolve DOCTYPE declarations or external entities
	static {
		// If the parser does not support the DOCTYPE feature, the error is ignored, and turning
		// off entity expansion below is the only setting left in force.
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (Throwable ex) {
		}
		factory.setExpandEntityReferences(false);
	}

	/**
	 * Replaces each run of characters other than letters, digits, underscore, dot and hyphen with
	 * a single underscore.
	 */
	final static Pattern reFixDevice1 = Pattern.compile("[^A-Za-z0-9_\\.\\-]+");
	/**
	 * Strips every non-alphanumeric character from both ends, including the underscores, dots and
	 * hyphens that the first pattern keeps.
	 */
	static Pattern reFixDevice2 = Pattern
			.compile("\\A[^A-Za-z0-9]+|[^A-Za-z0-9]+\\Z");

	/**
	 * Returns null instead of throwing when decoding fails, for example when data is null.
	 */
	final static String decodeUTF8(byte[] data) {
		String s = null;
		try {
			s = new String(data, "UTF-8");
		} catch (Throwable ex) {
		}
		return s;
	}

	static String getAttrValue(NamedNodeMap map, String attr_name) {
		final Node node = map.getNamedItem(attr_name);
		return (node == null) ? null : node.getNodeValue();
	}

	/**
	 * Parses base 10 and gives defval for null, empty or non-numeric input, so callers can pass a
	 * missing attribute straight in.
	 */
	static int parse_int(final String v, final int defval) {
		try {
			return Integer.parseInt(v, 10);
		} catch (Throwable ex) {
		}
		return defval;
	}

	// parses the station list XML; returns null on failure
	public static ArrayList<SolvolorStation> parseStationList(
			final LogCategory log, final byte[] data) {
		try {
			final ArrayList<SolvolorStation> result = new ArrayList<SolvolorStation>();
			// The shared factory is used only to create a builder, and each call gets a fresh
			// builder that is not shared.
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document document = builder.parse(new InputSource(
					new ByteArrayInputStream(data)));
			final Element root = document.getDocumentElement();

			// Matches station elements at any depth below the root, not only direct children.
			final NodeList station_list = root.getElementsByTagName("station");
			for (int i = 0; i < station_list.getLength(); i++) {
				final Node src = station_list.item(i);

				@SuppressWarnings("unused")
				final NamedNodeMap attrs = src.getAttributes();

				final SolvolorStation station = new SolvolorStation();

				NodeList list = src.getChildNodes();
				for (int j = 0; j < list.getLength(); j++) {
					final Node item = list.item(j);

					final int nodeType = item.getNodeType();
					final String nodeName = item.getNodeName();

					// Skips the whitespace text nodes between child elements, so only element
					// children are dispatched by name.
					if (nodeType != Element.ELEMENT_NODE)
						continue;

					if (nodeName.equals("logo")) {
						// A broken logo is dropped on its own while the station and its other
						// fields are still kept.
						try {
							final NamedNodeMap attr = item.getAttributes();
							final SolvolorStationLogo logo = new SolvolorStationLogo();
							logo.width = parse_int(getAttrValue(attr, "width"),
									-1);
							logo.height = parse_int(
									getAttrValue(attr, "height"), -1);
							// The URL is the value of the logo's first child node, so a logo
							// element with no content throws here and is skipped.
							logo.url = item.getFirstChild().getNodeValue();

							// A missing or non-numeric width or height comes back from parse_int
							// as -1 and is replaced by 1, so stored dimensions are never negative.
							if (logo.width < 0) {
								log.d("missing width in logo");
								logo.width = 1;
							}
							if (logo.height < 0) {
								log.d("missing height in logo");
								logo.height = 1;
							}

							station.logo_list.add(logo);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					} else if (nodeName.equals("id")) {
						station.id = getTextContent(item);
					} else if (nodeName.equals("name")) {
						station.name = getTextContent(item);
					} else if (nodeName.equals("ascii_name")) {
						station.ascii_name = getTextContent(item);
					} else if (nodeName.equals("href")) {
						station.href = getTextContent(item);
					}

				}

				log.d("parse %s", station);
				result.add(station);

			}

			// A document with no station elements yields an empty list, while any parse failure
			// yields null below.
			return result;

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Only TEXT_NODE and CDATA_SECTION_NODE values are appended; every other node type
	 * contributes only through its children.
	 */
	public static void getTextContent_rec(final StringBuilder sb, final Node m) {
		// For example, <name>A<![CDATA[B]]><b>C</b></name> yields "ABC", because the text is
		// collected depth-first in document order.
		final int nodetype = m.getNodeType();
		if (nodetype == Node.TEXT_NODE || nodetype == Node.CDATA_SECTION_NODE) {
			sb.append(m.getNodeValue());
		} else {
			final NodeList list = m.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				getTextContent_rec(sb, list.item(i));
			}
		}
	}

	public static String getTextContent(Node m) {
		final StringBuilder sb = new StringBuilder();
		getTextContent_rec(sb, m);
		return sb.toString();
	}

	/**
	 * For example, " My Phone! " becomes "_My_Phone_" after the first pattern and "My_Phone" after
	 * the second.
	 */
	public static String normalizeDeviceName(String s) {
		s = reFixDevice1.matcher(s).replaceAll("_");
		s = reFixDevice2.matcher(s).replaceAll("");
		return s;
	}

	/**
	 * Writes two lowercase hex digits per byte, so {0x0f, (byte) 0xa0} gives "0fa0" and the output
	 * is always twice the input length.
	 */
	public static String encodeHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02x", bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * Hashes the UTF-8 bytes of source and returns 32 hex characters, or null if the digest or the
	 * encoding throws, for example on a null source.
	 */
	public static String digestMD5(String source) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			return encodeHex(messageDigest.digest(source.getBytes("UTF-8")));
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}

	}
}
