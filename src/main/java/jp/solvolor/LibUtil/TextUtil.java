/*
 * Null-tolerant helpers for text and byte conversion, JSON value reads, XML parsing into DOM
 * elements, file loading and url-based file names. Most methods turn null input or a failure into
 * null or a default instead of throwing; loadFile is the exception and passes IOException on. All
 * XML parsing goes through one shared DocumentBuilderFactory, set up in the static block to refuse
 * DOCTYPE declarations and leave entity references unexpanded.
 */
package jp.solvolor.LibUtil;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/** Text, JSON and XML helpers shared by the libraries (the successor of LibService.Util). */
public class TextUtil {

	/**
	 * Shared by all xml_document overloads. Each call makes a fresh DocumentBuilder, because
	 * builders are not thread-safe.
	 */
	final static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	static {
		// Some parsers do not support this feature and setFeature throws; the error is ignored so
		// the class still loads.
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Throwable ignored) {
		}
		factory.setExpandEntityReferences(false);
	}

	/**
	 * Each run of characters other than letters, digits, underscore, dot or hyphen becomes a
	 * single underscore.
	 */
	final static Pattern reFixDevice1 = Pattern.compile("[^A-Za-z0-9_\\.\\-]+");
	/**
	 * Matches leading or trailing runs of non-alphanumeric characters, which are then removed.
	 */
	final static Pattern reFixDevice2 = Pattern.compile("\\A[^A-Za-z0-9]+|[^A-Za-z0-9]+\\Z");
	final static Pattern reUrlName = Pattern.compile("[^A-Za-z0-9_\\.\\-]+");

	/** Returns null if the bytes cannot be decoded. */
	public static String decodeUTF8(byte[] data) {
		if (data == null) return null;
		try {
			return new String(data, "UTF-8");
		} catch (Throwable ex) {
			return null;
		}
	}

	public static byte[] encodeUTF8(String s) {
		if (s == null) return null;
		try {
			return s.getBytes("UTF-8");
		} catch (Throwable ex) {
			return null;
		}
	}

	/**
	 * Null, empty, non-decimal or out-of-range input gives defval; for example, parse_int("12x",
	 * -1) returns -1.
	 */
	public static int parse_int(final String v, final int defval) {
		try {
			return Integer.parseInt(v, 10);
		} catch (Throwable ex) {
			return defval;
		}
	}

	/** The value of key, or null when it is absent or JSON null. */
	public static String optString(JSONObject o, String key) {
		return optString(o, key, null);
	}

	public static String optString(JSONObject o, String key, String defval) {
		// The has and isNull checks make a missing key or JSON null return defval, not some string
		// form of null.
		if (o == null || key == null || !o.has(key) || o.isNull(key)) return defval;
		return o.optString(key, defval);
	}

	public static String optString(JSONArray a, int index) {
		return optString(a, index, null);
	}

	public static String optString(JSONArray a, int index, String defval) {
		// A negative or out-of-range index gives defval instead of throwing.
		if (a == null || index < 0 || index >= a.length() || a.isNull(index)) return defval;
		return a.optString(index, defval);
	}

	/**
	 * Accepts a real boolean, or the text true or false in any case. Any other value, such as
	 * "yes" or 1, gives defval.
	 */
	public static boolean optBoolen(JSONObject o, String key, boolean defval) {
		if (o == null || key == null || !o.has(key) || o.isNull(key)) return defval;
		Object v = o.opt(key);
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof String) {
			if ("true".equalsIgnoreCase((String) v)) return true;
			if ("false".equalsIgnoreCase((String) v)) return false;
		}
		return defval;
	}

	public static String getAttrValue(NamedNodeMap map, String attr_name) {
		if (map == null) return null;
		final Node node = map.getNamedItem(attr_name);
		return (node == null) ? null : node.getNodeValue();
	}

	/**
	 * Walks the tree depth-first in document order. Text and CDATA nodes add their value; every
	 * other node adds only its children's text, so comments add nothing.
	 */
	static void getTextContent_rec(final StringBuilder sb, final Node m) {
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
		return getTextContent(m, false);
	}

	public static String getTextContent(Node m, boolean bTrim) {
		if (m == null) return null;
		final StringBuilder sb = new StringBuilder();
		getTextContent_rec(sb, m);
		// Example: for <a> x <b>y</b></a> the result is " x y", or "x y" when bTrim is set.
		return bTrim ? sb.toString().trim() : sb.toString();
	}

	/** The root element of an XML text, or null if it does not parse. */
	public static Element xml_document(String xml) {
		if (xml == null) return null;
		try {
			// Any parse or read error, including a refused DOCTYPE, returns null.
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return doc.getDocumentElement();
		} catch (Throwable ex) {
			return null;
		}
	}

	public static Element xml_document(File file) {
		if (file == null) return null;
		try {
			InputStream is = new FileInputStream(file);
			try {
				Document doc = factory.newDocumentBuilder().parse(new InputSource(is));
				return doc.getDocumentElement();
			} finally {
				// The stream is closed on success and on failure; an error from close also ends as
				// null.
				is.close();
			}
		} catch (Throwable ex) {
			return null;
		}
	}

	public static Element xml_document(byte[] data) {
		if (data == null) return null;
		try {
			// The raw bytes go to the parser unchanged, so the parser itself works out the
			// encoding, for example from the XML declaration.
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(data)));
			return doc.getDocumentElement();
		} catch (Throwable ex) {
			return null;
		}
	}

	/**
	 * Reads the whole file into memory in 8 KB chunks and closes the stream on every path. Unlike
	 * the other helpers, it throws on I/O failure.
	 */
	public static byte[] loadFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (;;) {
				int n = is.read(buf);
				if (n < 0) break;
				bao.write(buf, 0, n);
			}
			return bao.toByteArray();
		} finally {
			is.close();
		}
	}

	/** Cuts s to at most max_len characters, the last one an ellipsis. */
	public static String ellipsize(String s, int max_len) {
		if (s == null || s.length() <= max_len) return s;
		// If s is longer than max_len and max_len is 0 or negative, the result is empty;
		// ellipsize("abcdef", 4) returns "abc…".
		if (max_len < 1) return "";
		return s.substring(0, max_len - 1) + "\u2026";
	}

	public static String encodeHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		// Two lowercase hex digits per byte, read as unsigned: byte -1 becomes "ff".
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** 32 hex characters, or null if hashing fails. */
	public static String digestMD5(String source) {
		// A null source also lands in this catch, as a NullPointerException, and returns null
		// after the stack trace is printed.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return encodeHex(md.digest(source.getBytes("UTF-8")));
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/** A file name for a url: its readable tail and a hash of the whole url. */
	public static String url2name(String url) {
		String tail = url;
		int slash = tail.lastIndexOf('/');
		if (slash >= 0) tail = tail.substring(slash + 1);
		int q = tail.indexOf('?');
		if (q >= 0) tail = tail.substring(0, q);
		tail = reUrlName.matcher(tail).replaceAll("_");
		// Keeps the last 40 characters, which is where the extension sits.
		if (tail.length() > 40) tail = tail.substring(tail.length() - 40);
		// The hash keeps names apart for urls with the same tail. An empty tail leaves just the
		// hash.
		return digestMD5(url) + (tail.length() > 0 ? "-" + tail : "");
	}

	public static String normalizeDeviceName(String s) {
		// Example: "  My Phone (2)!" becomes "_My_Phone_2_" after the first pass and "My_Phone_2"
		// after the second.
		s = reFixDevice1.matcher(s).replaceAll("_");
		s = reFixDevice2.matcher(s).replaceAll("");
		return s;
	}

	/** The string resource named prefix+name, or 0 when there is none. */
	public static int getEnumStringId(String prefix, String name, Context ctx) {
		// The lookup is by name at run time, so a missing string resource gives 0 rather than an
		// exception.
		return ctx.getResources().getIdentifier(prefix + name, "string", ctx.getPackageName());
	}
}
