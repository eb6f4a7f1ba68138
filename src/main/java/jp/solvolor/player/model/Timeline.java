package jp.solvolor.Player.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Timeline entry built from a feed row. Every field comes from getAttribute, so none is null and a
 * missing one is "".
 */
public class Timeline implements IFeed
{
	/**
	 * タイムライン情報
	 * 
	 * @param itemType   タイムラインアイテムオブジェクトのタイプ
	 * @param stamp      タイムラインアイテムのレスポンス作成日時
	 * @param evId       広告イベント ID
	 * @param itemId     タイムラインアイテムの ID
	 * @param type       タイムラインアイテムの種別
	 * @param description タイムラインアイテムの詳細な説明
	 * @param href       タイムラインアイテムのジャンプ先 URL
	 * @param img        タイムラインアイテムの画像 URL
	 * @param programTitle タイムラインアイテムを含む番組のタイトル
	 * @param artist     アーティスト名
	 * @param title      楽曲のタイトル
	 * @param amazon     Amazon リンク
	 * @param recochoku  レコチョク楽曲 ID
	 * @param name       オーナーの表示 Name
	 * @param screenName オーナーの Twitter Account
	 * @param text       Tweet の内容
	 */
	public Timeline(String itemType, String stamp, String evId, String itemId, String type, String description, String href, String img, String programTitle, String artist, String title, String amazon,
			String recochoku, String name, String screenName, String text)
	{
		this.itemType = itemType;
		this.stamp = stamp;
		this.evId = evId;
		this.itemId = itemId;
		this.type = type;
		this.description = description;
		this.href = href;
		this.img = img;
		this.programTitle = programTitle;
		this.artist = artist;
		this.title = title;
		this.amazon = amazon;
		this.recochoku = recochoku;
		this.name = name;
		this.screenName = screenName;
		this.text = text;
	}

	@Override
	public String getItemId()
	{
		return itemId;
	}

	/**
	 * Expected values of itemType.
	 */
	public static final String ITEM_TYPE_TWITTER = "twitter";
	public static final String ITEM_TYPE_TOPIC = "topic";
	public static final String ITEM_TYPE_NOA = "noa";
	public static final String ITEM_TYPE_CM = "cm";

	/** タイムラインアイテムオブジェクトのタイプ */
	public final String itemType;
	/** タイムラインアイテムのレスポンス作成日時 */
	public final String stamp;
	/** 広告イベント ID */
	public final String evId;
	/** タイムラインアイテムの ID */
	public final String itemId;
	/** タイムラインアイテムの種別 */
	public final String type;
	/** タイムラインアイテムの詳細な説明 */
	public final String description;
	/** タイムラインアイテムのジャンプ先 URL */
	public final String href;
	/** タイムラインアイテムの画像 URL */
	public final String img;
	/** タイムラインアイテムを含む番組のタイトル */
	public final String programTitle;
	/** アーティスト名 */
	public final String artist;
	/** 楽曲のタイトル */
	public final String title;
	/** Amazon リンク */
	public final String amazon;
	/** レコチョク楽曲 ID */
	public final String recochoku;
	/** オーナーの表示 Name */
	public final String name;
	/** オーナーの Twitter Account */
	public final String screenName;
	/** Tweet の内容 */
	public final String text;

	/**
	 * Starts false on every new instance, and is not set anywhere in this class.
	 */
	public boolean isSentViewBeacon = false;

	// ミリ秒
	private static final int MINUTE_MILLIS = 60000;
	private static final int HOUR_MILLIS = 3600000;
	private static final int DAY_MILLIS = 86400000;

	/**
	 * Parsed in the device's default time zone. Shared and not safe for concurrent use.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);

	public String getTimelineTime()
	{
		return getTimelineTime(System.currentTimeMillis());
	}

	/**
	 * stamp から基準時刻までの経過時間を返す
	 * 
	 * @param time 基準時刻(ミリ秒)
	 * @return 1時間までなら "n分"、1日までなら "n時間"、それ以上なら "n日"。stamp が解析できなければ空文字列
	 */
	public String getTimelineTime(long time)
	{
		String timeAgo = "";
		try
		{
			long timeStamp = format.parse(stamp).getTime();
			// If the stamp is later than time, the result is negative and falls into the minutes
			// branch, e.g. 2 minutes ahead gives "-2分".
			long duration = time - timeStamp;

			// Bounds are inclusive and division truncates: exactly 1 hour gives "60分", 90 minutes
			// gives "1時間", exactly 24 hours gives "24時間", and 36 hours gives "1日".
			if (duration <= HOUR_MILLIS)
			{
				timeAgo = String.format("%d分", duration / MINUTE_MILLIS);
			}
			else if (duration <= DAY_MILLIS)
			{
				timeAgo = String.format("%d時間", duration / HOUR_MILLIS);
			}
			else
			{
				timeAgo = String.format("%d日", duration / DAY_MILLIS);
			}
		}
		catch (ParseException e)
		{
		}

		return timeAgo;
	}

	public static ArrayList<Timeline> fromFeeds(FeedResult feeds)
	{
		// Returns null, not an empty list, for a null or empty feed.
		if (feeds == null || feeds.items.size() < 1)
			return null;

		ArrayList<Timeline> list = new ArrayList<Timeline>();

		Timeline timeline;
		for (FeedResult.Item row : feeds.items)
		{
			// Arguments must follow the constructor order; note the feed key "desc" fills
			// description.
			timeline = new Timeline( //
					row.getAttribute("item_type"), //
					row.getAttribute("stamp"), //
					row.getAttribute("evid"), //
					row.getAttribute("itemid"), //
					row.getAttribute("type"), //
					row.getAttribute("desc"), //
					row.getAttribute("href"), //
					row.getAttribute("img"), //
					row.getAttribute("program_title"), //
					row.getAttribute("artist"), //
					row.getAttribute("title"), //
					row.getAttribute("amazon"), //
					row.getAttribute("recochoku"), //
					row.getAttribute("name"), //
					row.getAttribute("screen_name"), //
					row.getAttribute("text") //
			);
			list.add(timeline);
		}

		return list;
	}
}
