/*
 * Loads a feed whose URL is built once from the activity's meta using the feed type and station
 * id. Because getCacheKey returns null, the base class never serves this loader from the cache on
 * start. parse records the HTTP status. For any status other than 404 it reads the body as UTF-8
 * XML and turns each "item" element's attributes into a FeedResult.Item. Child text of items is
 * not read.
 */
package jp.solvolor.Player.loader;

import android.util.Xml;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.StringReader;

import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.FeedResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedLoader extends AbsApiLoader<FeedResult> {
	
	private String mUrl;
	public static final String FEED_TYPE_NOA = "noa";
	public static final String FEED_TYPE_EXTRA = "extra";
	public static final String FEED_TYPE_TIMELINE = "timeline";
	public static final String FEED_TYPE_TOPIC = "topic";

	public FeedLoader(ActMain act , String feed_type , String station_id ) {
		super(act.getApplicationContext());
		mUrl = act.env.getMeta().getURL(SolvolorMeta1.URL_V3_FEED, feed_type , station_id);
	}

	@Override
	protected String getUrl() {
		return mUrl;
	}

	@Override
	protected String getCacheKey(String url) {
		// Null disables the cache lookup in AbsApiLoader.onStartLoading.
		return null;
	}

	@Override
	protected FeedResult parse(HttpResponse response, String cache_key) throws ParseException {
		FeedResult result = new FeedResult();
		result.setStatusCode(response.getStatusLine().getStatusCode());
		
		// A 404 returns only the status code with no items added. Every other status, including
		// server errors, still has its body parsed.
		if (result.getStatusCode() != 404) {
			XmlPullParser parser = Xml.newPullParser();
			try {
				String xml = "";

	            xml = EntityUtils.toString(response.getEntity(), "UTF-8");
                parser.setInput(new StringReader(xml));
	            FeedResult.Item row = null;
				int eventType;
				while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
					// getName is null for text events; putting the literal first in "item".equals
					// keeps those from matching.
					String tagname = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("item".equals(tagname)) {
							row = new FeedResult.Item();
	                        for (int i = 0; i < parser.getAttributeCount(); i++) {
	                            row.putAttribute(
	                                    parser.getAttributeName(i), parser.getAttributeValue(i));
	                        }
						}
						break;
					case XmlPullParser.END_TAG:
						if ("item".equals(tagname)) {
							// The row is added only at the closing tag, after all of its
							// attributes have been copied at the opening tag.
							result.items.add(row);
						}
						break;
					default:
						break;
					}
				}

			} catch (XmlPullParserException e) {
				throw new ParseException(e.getMessage());
			} catch (IOException e) {
				throw new ParseException(e.getMessage());
			} catch (NullPointerException e) {
				// Every failure is rethrown as ParseException, which loadInBackground catches
				// before returning null.
				throw new ParseException(e.getMessage());
			}
		}
		
		return result;
	}
}
