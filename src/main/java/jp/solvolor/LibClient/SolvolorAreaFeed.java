/*
 * Downloads and parses area feed XML holding an ad list and look-and-feel settings, and caches
 * parsed feeds per URL until they expire. parseXML drives a pull parser through parseAreaFeed,
 * which hands the ad_list subtree to parseAdList (one parseAd call per ad) and the lookfeel
 * subtree to SolvolorLookFeel. Each sub-parser consumes events up to its own closing tag, so the
 * outer loop resumes after that subtree. readFromCache returns a fresh cached feed or otherwise
 * fetches and parses the feed again, replacing the cached entry.
 */
package jp.solvolor.LibClient;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * エリアフィード(広告, LookFeel)のダウンロードとキャッシュ
 */
public class SolvolorAreaFeed {

	static final LogCategory log = new LogCategory("RkAreaFeed");
	static final boolean debug = false;

	public static final boolean debug_lookfeel = true;

	/**
	 * Matches attribute names "image" or "image_WxH", so "image_320x50" captures 320 and 50.
	 */
	static Pattern re_img_attr = Pattern.compile("\\Aimage(?:_(\\d+)x(\\d+))?\\Z");
	
	/**
	 * 有効期限 (解析後はミリ秒単位の時刻)
	 */
	public long expire = 120;
	
	private static SolvolorLookFeel lookfeel_empty = new SolvolorLookFeel();
	/**
	 * A shared empty instance stands in until a lookfeel element is parsed.
	 */
	public SolvolorLookFeel lookfeel = lookfeel_empty;

	public static class Ad {
		public int duration;
		public String url_click;
		public String url_beacon_view;
		public String url_beacon_click;
		public String url_bitmap;
		ArrayList<SolvolorImageURL> image_list = new ArrayList<SolvolorImageURL>();
		
		/**
		 * @return ロード済み/これからロードする bitmap の URL.
		 */
		public String chooseImage(SolvolorManager solvolor, int preferred_width, int preferred_height) {
			// The first chosen URL is kept, so later calls return it even when they pass other
			// preferred sizes.
			if (url_bitmap == null) {
				SolvolorImageURL item = SolvolorImageURL.chooseImage(preferred_width, preferred_height, image_list);
				if (item == null) {
					log.e("cannot choose url for ad. list=%d", image_list.size());
					return null;
				}
				url_bitmap = item.url;
			}
			
			return url_bitmap;
		}
	}
	
	public static class AdList
	extends ArrayList<Ad> {

		public AdList() {
		}
	}
	

	public AdList ad_list;
	
	static final int END_DOCUMENT = XmlPullParser.END_DOCUMENT;
	
	static public Ad parseAd(XmlPullParser parser)
	throws IOException, XmlPullParserException {
	    final Ad item = new Ad();
	    // 30 is passed as the fallback when the duration attribute is absent or not a number.
	    item.duration = DataUtil.parse_int(DataUtil.decodeAttribute(parser, "duration"), 30);
	    item.url_click = DataUtil.decodeAttribute(parser, "click");
	    item.url_beacon_view = DataUtil.decodeAttribute(parser, "beacon_view");
	    item.url_beacon_click = DataUtil.decodeAttribute(parser, "beacon_click");
	    item.image_list = SolvolorImageURL.parseAttribures(parser, re_img_attr);
	    
		// All content inside the ad element, nested tags included, is skipped up to its end tag,
		// so an ad is built only from its attributes.
		for (int tagtype = parser.next();
				tagtype != END_DOCUMENT;
				tagtype = parser.next()) {
			String tagname = parser.getName();
			if(tagtype == XmlPullParser.END_TAG) {
				if("ad".equals(tagname)) {
					break;
				}
			}
		}
	    return item;
	}
	
	static public AdList parseAdList(XmlPullParser parser)
	throws IOException, XmlPullParserException {
		final AdList item = new AdList();
		for (int tagtype = parser.next();
				tagtype != END_DOCUMENT;
				tagtype = parser.next()) {
			String tagname = parser.getName();
			if(tagtype == XmlPullParser.END_TAG) {
				if("ad_list".equals(tagname)) {
					break;
				}
			} else if(tagtype == XmlPullParser.START_TAG) {
				// Child elements other than ad are passed over.
				if ("ad".equals(tagname)) {
					item.add(parseAd(parser));
				}
			}
		}
		return item;
	}
	
	static public SolvolorAreaFeed parseAreaFeed(XmlPullParser parser)
	throws IOException, XmlPullParserException {
		final SolvolorAreaFeed item = new SolvolorAreaFeed();
		for (int tagtype = parser.next();
				tagtype != END_DOCUMENT;
				tagtype = parser.next()) {
			String tagname = parser.getName();
			if(tagtype == XmlPullParser.END_TAG) {
				if("areafeed".equals(tagname)) {
					break;
				}
			} else if(tagtype == XmlPullParser.START_TAG) {
				if ("areafeed".equals(tagname)) {
					final int reload = DataUtil.parse_int(DataUtil.decodeAttribute(parser, "reload"), 600);
					// A missing reload attribute gives 600 seconds, and if no areafeed start tag
					// appears, the default of 120 seconds stands.
					item.expire = reload;
				} else if ("ad_list".equals(tagname)) {
					item.ad_list = parseAdList(parser);
				} else if ("lookfeel".equals(tagname)) {
					item.lookfeel = SolvolorLookFeel.parseLookFeel(parser);
				}
			}
		}
		
		// Seconds become an absolute time in milliseconds, so reload=600 parsed at time t gives an
		// expiry of t+600000.
		item.expire = item.expire * 1000 + System.currentTimeMillis();
		return item;
	}

	public static SolvolorAreaFeed parseXML(String xml)
	throws XmlPullParserException, IOException {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parseAreaFeed(parser);
	}
	
	// エリアフィードを一定時間キャッシュして再利用する
	private static final ConcurrentHashMap<String,SolvolorAreaFeed> areafeed_cache = new ConcurrentHashMap<String,SolvolorAreaFeed>();

	public static SolvolorAreaFeed readFromCache(HTTPClient client, String url) {
		SolvolorAreaFeed feed = areafeed_cache.get(url);
		// The feed is refetched when it is absent or its expiry time has passed.
		if (feed == null || feed.expire <= System.currentTimeMillis()) {
			try {
				final byte[] data = client.getHTTP(url);
				if (data != null) {
					feed = SolvolorAreaFeed.parseXML(DataUtil.decodeUTF8(data));
					// Two threads that miss at the same time may both fetch the feed, and the last
					// put wins.
					areafeed_cache.put(url, feed);
				} else {
					// On a failed download this call returns null, while the stale entry stays in
					// the map but is not returned.
					feed = null;
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				feed = null;
			}
		} else {
			log.d("SolvolorAreaFeed using cache.");
		}
		return feed;
	}

	public static int debug_lookfeel_idx = 0;
}
