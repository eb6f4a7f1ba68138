/*
 * Topic record of four strings. fromFeeds maps each row's itemid, img, desc and href in that
 * order, and absent keys become "". It returns null rather than an empty list for a null feed or
 * one with no items.
 */
package jp.solvolor.Player.model;

import java.util.ArrayList;

public class Topic implements IFeed
{

	/**
	 * トピック情報
	 * 
	 * @param itemid 	タイムラインアイテムの ID
	 * @param img    	タイムラインアイテムの画像 URL
	 * @param desc		タイムラインアイテムの詳細な説明
	 * @param href  	タイムラインアイテムのジャンプ先 URL
	 */
	public Topic(String itemid, String img, String desc, String href)
	{
		this.itemid = itemid;
		this.img = img;
		// The desc parameter, fed from the "desc" key, is stored as description.
		this.description = desc;
		this.href = href;
	}

	@Override
	public String getItemId()
	{
		return itemid;
	}

	public final String itemid;
	public final String img;
	public final String description;
	public final String href;

	public static ArrayList<Topic> fromFeeds(FeedResult feeds)
	{
		if (feeds == null || feeds.items.size() < 1)
			return null;

		ArrayList<Topic> list = new ArrayList<Topic>();

		Topic topic;
		for (FeedResult.Item row : feeds.items)
		{
			topic = new Topic( //
					row.getAttribute("itemid"), //
					row.getAttribute("img"), //
					row.getAttribute("desc"), //
					row.getAttribute("href") //
			);
			list.add(topic);
		}

		return list;
	}
}
