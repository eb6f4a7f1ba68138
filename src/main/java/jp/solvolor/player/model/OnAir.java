package jp.solvolor.Player.model;

import android.database.Cursor;

import java.util.ArrayList;

import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.player.table.OnAirClip;

/**
 * A song on air ("noa" feed row): the feed entry the clip table stores, from the feed, a timeline
 * row or a clip row; it is clipped when it was read from the clip table.
 */
public class OnAir extends SolvolorFeed implements IFeed
{
	@Override
	public String getItemId()
	{
		return itemid;
	}

	public boolean isClipped()
	{
		return db_id != -1;
	}

	static OnAir of(String station_id, String stamp, String evid, String itemid, String program_title, String href,
			String img, String artist, String title, String amazon, String recochoku)
	{
		OnAir a = new OnAir();
		a.station_id = station_id;
		a.stamp = stamp;
		a.evid = evid;
		a.itemid = itemid;
		a.program_title = program_title;
		a.href = href;
		a.img = img;
		a.artist = artist;
		a.title = title;
		a.amazon = amazon;
		a.recochoku = recochoku;
		return a;
	}

	public static ArrayList<OnAir> fromFeeds(String station_id, FeedResult feeds)
	{
		// Returns null, not an empty list, for a null or empty feed, as the other feed models do.
		if (feeds == null || feeds.items.size() < 1)
			return null;
		ArrayList<OnAir> list = new ArrayList<OnAir>();
		for (FeedResult.Item row : feeds.items)
		{
			list.add(of(station_id, row.getAttribute("stamp"), row.getAttribute("evid"), row.getAttribute("itemid"),
					row.getAttribute("program_title"), row.getAttribute("href"), row.getAttribute("img"),
					row.getAttribute("artist"), row.getAttribute("title"), row.getAttribute("amazon"),
					row.getAttribute("recochoku")));
		}
		return list;
	}

	public static OnAir fromTimeline(String station_id, Timeline t)
	{
		return of(station_id, t.stamp, t.evId, t.itemId, t.programTitle, t.href, t.img, t.artist, t.title, t.amazon,
				t.recochoku);
	}

	public static OnAir fromClipCursor(OnAirClip.ColIdx idx, Cursor c)
	{
		SolvolorFeed f = OnAirClip.load(idx, c);
		OnAir a = of(f.station_id, f.stamp, f.evid, f.itemid, f.program_title, f.href, f.img, f.artist, f.title,
				f.amazon, f.recochoku);
		a.db_id = f.db_id;
		return a;
	}
}
