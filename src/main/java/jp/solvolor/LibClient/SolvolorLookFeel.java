package jp.solvolor.LibClient;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;

/**
 * The look and feel of an area, from the {@code lookfeel} element of the area feed: each child
 * element's attributes, kept as "element.attribute" = value. Values that are http(s) URLs are its
 * images, which prepare downloads into the cache ("lookfeel") before the look is used.
 */
public class SolvolorLookFeel {
	static final LogCategory log = new LogCategory("RkLookFeel");

	public final LinkedHashMap<String, String> values = new LinkedHashMap<>();

	/** Reads from the parser's lookfeel start tag to its end tag. */
	public static SolvolorLookFeel parseLookFeel(XmlPullParser parser) throws IOException, XmlPullParserException {
		SolvolorLookFeel item = new SolvolorLookFeel();
		for (int tagtype = parser.next(); tagtype != XmlPullParser.END_DOCUMENT; tagtype = parser.next()) {
			String tagname = parser.getName();
			if (tagtype == XmlPullParser.END_TAG) {
				if ("lookfeel".equals(tagname)) break;
			} else if (tagtype == XmlPullParser.START_TAG) {
				for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
					item.values.put(tagname + "." + parser.getAttributeName(i), parser.getAttributeValue(i));
				}
			}
		}
		return item;
	}

	/** The image URLs of the look. */
	public ArrayList<String> getImageURLs() {
		ArrayList<String> list = new ArrayList<>();
		for (String v : values.values()) {
			if (v != null && (v.startsWith("http://") || v.startsWith("https://"))) list.add(v);
		}
		return list;
	}

	/** Downloads the look's images into the cache; those already there are checked for change. */
	public void prepare(SolvolorManager solvolor, HTTPClient client, Context context) {
		File dir = new File(context.getCacheDir(), "lookfeel");
		for (String url : getImageURLs()) {
			if (client.isCancelled()) return;
			if (client.getFile(dir, new String[]{url}, null) == null) {
				log.e("prepare: cannot load %s %s", url, client.last_error);
			}
		}
	}
}
