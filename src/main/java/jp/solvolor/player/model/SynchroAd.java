/*
 * Ad record built from FeedResult rows, holding six strings plus a stamp converted to epoch
 * milliseconds. fromFeeds maps each row's attributes by fixed key names, so absent keys become "".
 * The stamp is read as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, because
 * Locale.JAPAN sets only the text symbols.
 */
package jp.solvolor.Player.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SynchroAd implements IFeed
{
	public static final long TIME_TO_LIVE = 5000L;

	public SynchroAd(String itemid, String event, String evid, String href, String img, String content_url, String stamp)
	{
		this.itemid = itemid;
		this.event = event;
		this.evid = evid;
		this.href = href;
		this.img = img;
		this.content_url = content_url;

		try
		{
			// Field initializers run before this body, so an unparseable stamp leaves stamp at -1.
			// An empty stamp from a missing attribute is one such case.
			this.stamp = format.parse(stamp).getTime();
		}
		catch (ParseException e)
		{
		}
	}

	@Override
	public String getItemId()
	{
		return itemid;
	}

	public final String itemid;
	public final String event;
	public final String evid;
	public final String href;
	public final String img;
	public final String content_url;

	public long stamp = -1;	// time millisecond
	public int  status_code;

	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);

	public static ArrayList<SynchroAd> fromFeeds(FeedResult feeds)
	{
		// Returns null instead of an empty list when the feed is missing or has no items.
		if (feeds == null || feeds.items.size() < 1)
			return null;

		ArrayList<SynchroAd> list = new ArrayList<SynchroAd>();

		SynchroAd synchro;
		for (FeedResult.Item row : feeds.items)
		{
			synchro = new SynchroAd( //
					row.getAttribute("itemid"),//
					row.getAttribute("event"), //
					row.getAttribute("evid"), //
					row.getAttribute("href"), //
					row.getAttribute("img"), //
					row.getAttribute("content_url"), //
					row.getAttribute("stamp") //
			);
			list.add(synchro);
		}

		return list;

	}
}
