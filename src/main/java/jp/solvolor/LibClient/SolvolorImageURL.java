package jp.solvolor.LibClient;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.DataUtil;

/**
 * One image of a feed item or ad, from an attribute "image" (size unknown) or "image_WxH" (e.g.
 * image_320x50), as the feed's attribute pattern captures it.
 */
public class SolvolorImageURL {
	public String url;
	/** 0 when the attribute names no size */
	public int width;
	public int height;

	/**
	 * The images named by the attributes of the parser's current tag that match re; its groups 1
	 * and 2, when they matched, are the width and height.
	 */
	public static ArrayList<SolvolorImageURL> parseAttribures(XmlPullParser parser, Pattern re) {
		ArrayList<SolvolorImageURL> list = new ArrayList<>();
		for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
			Matcher m = re.matcher(parser.getAttributeName(i));
			if (!m.find()) continue;
			SolvolorImageURL item = new SolvolorImageURL();
			item.url = parser.getAttributeValue(i);
			if (m.groupCount() >= 2 && m.group(1) != null && m.group(2) != null) {
				item.width = DataUtil.parse_int(m.group(1), 0);
				item.height = DataUtil.parse_int(m.group(2), 0);
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * The image whose width is nearest the preferred width (then whose height is nearest); an
	 * image of unknown size only when none has a size. Null for an empty list.
	 */
	public static SolvolorImageURL chooseImage(int preferred_width, int preferred_height, ArrayList<SolvolorImageURL> list) {
		SolvolorImageURL target = null;
		SolvolorImageURL unsized = null;
		int best_w = Integer.MAX_VALUE;
		int best_h = Integer.MAX_VALUE;
		if (list == null) return null;
		for (SolvolorImageURL src : list) {
			if (src.width <= 0 || src.height <= 0) {
				if (unsized == null) unsized = src;
				continue;
			}
			int dw = Math.abs(src.width - preferred_width);
			int dh = Math.abs(src.height - preferred_height);
			if (dw < best_w || (dw == best_w && dh < best_h)) {
				best_w = dw;
				best_h = dh;
				target = src;
			}
		}
		return target != null ? target : unsized;
	}
}
