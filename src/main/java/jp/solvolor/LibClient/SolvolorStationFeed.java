/*
 * Turns a station feed XML string into lists of song, commercial, banner and extra items, each
 * tagged with the station id. parseXML builds a pull parser and hands it to parseStationFeed,
 * which walks the events and sends each station, items, cm, banner or extra start tag to a list
 * parser. A list parser reads items until its own end tag. Each item reader takes the item's
 * attributes and then skips to the item's end tag. Lists copy root.station_id at the moment they
 * are parsed, so the station element must come before them.
 */
package jp.solvolor.LibClient;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibUtil.LogCategory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SolvolorStationFeed{
	/**
	 * Ends every parse loop; it has the same value as XmlPullParser.END_DOCUMENT.
	 */
	private static final int END_DOCUMENT = 1;
	static final LogCategory log = new LogCategory("RkStFeed");
	static final boolean debug = false;

	public long mtime;//ローカルで設定。サーバから来ない。

	public String station_id;
	/**
	 * Lists start empty, so a feed missing a section gives an empty list rather than null; parsing
	 * replaces the whole list when the section appears.
	 */
	public ArrayList<Item> list_item = new ArrayList<Item>();
	public ArrayList<Item> list_cm = new ArrayList<Item>();
	public ArrayList<Item> list_banner = new ArrayList<Item>();
	public ArrayList<ExtraItem> list_extra = new ArrayList<ExtraItem>();

	/**
	 * 曲情報を１曲分
	 * list_itemの中の一要素
	 */
	public static class Item{
		public String stamp;
		public String itemid;
		public String type;// 小文字に変換済み
		public String artist;
		public String title;
		
		public String desc;
		public String href;//バナーのリンク先
		
		public String evid;//バナービーコン送信時に使う
		public String station_id;
		public ArrayList<SolvolorImageURL> image_list;
	}

	public static class ExtraItem{
		public String itemid;
		public String event;
		public String name;
		public String value;
		public String content_url;
		public ArrayList<SolvolorImageURL> image_list;
		public String station_id; //受信側で設定する
		public String evid;//バナービーコン送信時に使う
	}

	// img / img_WxH 形式の属性名
	static Pattern re_img_attr = Pattern.compile("\\Aimg(?:_(\\d+)x(\\d+))?\\Z");

	/**
	 * Must be called with the parser on the item's START_TAG, because attributes are read from the
	 * current event. It returns with the parser on that item's END_TAG (or at END_DOCUMENT), so
	 * the caller's next() continues after the item.
	 */
	public static Item parseItem(XmlPullParser parser,String station_id)throws IOException,XmlPullParserException{
		Item item = new Item();
		item.station_id = station_id;
		item.stamp = DataUtil.decodeAttribute(parser,"stamp");
		item.itemid = DataUtil.decodeAttribute(parser,"itemid");
		item.evid = DataUtil.decodeAttribute(parser,"evid");
		item.type = DataUtil.decodeAttribute(parser,"type");
		// A null type is left null; otherwise it is lowercased so later comparisons need not care
		// about case.
		if(item.type!=null)item.type = item.type.toLowerCase();
		item.artist = DataUtil.decodeAttribute(parser,"artist");
		item.title = DataUtil.decodeAttribute(parser,"title");
		item.desc = DataUtil.decodeAttribute(parser,"desc");
		item.href = DataUtil.decodeAttribute(parser,"href");
		item.image_list = SolvolorImageURL.parseAttribures(parser,re_img_attr);
		//itemの終了タグまで読み飛ばす
		for(int tagtype = parser.next() ; tagtype!=END_DOCUMENT ; tagtype = parser.next()) {
			String tagname = parser.getName();
			if(tagtype==XmlPullParser.END_TAG && "item".equals(tagname)){
				break;
			}
		}
		return item;
	}

	/**
	 * Reads from the event after the list's start tag up to the END_TAG whose name equals endtag
	 * exactly. It adds one Item per "item" start tag, matched case-insensitively, and ignores
	 * other elements. At END_DOCUMENT it returns whatever was collected.
	 */
	public static ArrayList<Item> parseItemList(XmlPullParser parser,String station_id,String endtag)throws IOException,XmlPullParserException{
		ArrayList<Item> list = new ArrayList<Item>();
		for(int tagtype = parser.next() ; tagtype!=END_DOCUMENT ; tagtype = parser.next()) {
			// getName is null for text events; that is harmless, because endtag.equals(null) is
			// false and equalsIgnoreCase only runs on START_TAG.
			String tagname = parser.getName();
			if(tagtype==XmlPullParser.END_TAG && endtag.equals(tagname))break;
			if(tagtype==XmlPullParser.START_TAG && tagname.equalsIgnoreCase("item")){
				list.add(parseItem(parser,station_id));
			}
		}
		return list;
	}

	/**
	 * Same contract as parseItem: the parser must be on the item's start tag, and it is left on
	 * the item's end tag.
	 */
	public static ExtraItem parseExtraItem(XmlPullParser parser,String station_id)throws IOException,XmlPullParserException{
		ExtraItem item = new ExtraItem();
		item.itemid = DataUtil.decodeAttribute(parser,"itemid");
		item.event = DataUtil.decodeAttribute(parser,"event");
		item.name = DataUtil.decodeAttribute(parser,"name");
		item.value = DataUtil.decodeAttribute(parser,"value");
		item.content_url = DataUtil.decodeAttribute(parser,"content_url");
		item.evid = DataUtil.decodeAttribute(parser,"evid");
		item.image_list = SolvolorImageURL.parseAttribures(parser,re_img_attr);
		item.station_id = station_id;
		//itemの終了タグまで読み飛ばす
		for(int tagtype = parser.next() ; tagtype!=END_DOCUMENT ; tagtype = parser.next()) {
			String tagname = parser.getName();
			if(tagtype==XmlPullParser.END_TAG && "item".equals(tagname)){
				break;
			}
		}
		return item;
	}

	/**
	 * Works like parseItemList but builds ExtraItem entries.
	 */
	public static ArrayList<ExtraItem> parseExtraItemList(XmlPullParser parser,String station_id,String endtag)throws IOException,XmlPullParserException{
		ArrayList<ExtraItem> list = new ArrayList<ExtraItem>();
		for(int tagtype = parser.next() ; tagtype!=END_DOCUMENT ; tagtype = parser.next()) {
			String tagname = parser.getName();
			if(tagtype==XmlPullParser.END_TAG && endtag.equals(tagname))break;
			if(tagtype==XmlPullParser.START_TAG && tagname.equalsIgnoreCase("item")){
				list.add(parseExtraItem(parser,station_id));
			}
		}
		return list;
	}

	public static SolvolorStationFeed parseStationFeed(XmlPullParser parser)throws IOException,XmlPullParserException{
		SolvolorStationFeed root = new SolvolorStationFeed();
		// Starts from getEventType, so a freshly set parser is walked from its first event.
		for(int tagtype = parser.getEventType() ; tagtype!=END_DOCUMENT ; tagtype = parser.next()) {
			String tagname = parser.getName();
			if(tagtype==XmlPullParser.START_TAG){
				if(tagname.equalsIgnoreCase("station")){
					// Lists parsed after this point get the id; a list that appears before the
					// station element gets null.
					root.station_id = DataUtil.decodeAttribute(parser,"id");
				}else if(tagname.equalsIgnoreCase("items")){
					// Passing the start tag's own spelling makes the end-tag match use it; a
					// repeated section replaces the earlier list.
					root.list_item = parseItemList(parser,root.station_id,tagname);
				}else if(tagname.equalsIgnoreCase("cm")){
					root.list_cm = parseItemList(parser,root.station_id,tagname);
				}else if(tagname.equalsIgnoreCase("banner")){
					root.list_banner = parseItemList(parser,root.station_id,tagname);
				}else if(tagname.equalsIgnoreCase("extra")){
					root.list_extra = parseExtraItemList(parser,root.station_id,tagname);
				}
			}
		}
		return root;
	}

	/**
	 * Any Throwable, including malformed XML or a null string, is printed and turns into a null
	 * return; mtime is set only on success.
	 */
	public static SolvolorStationFeed parseXML(String xml,long mtime) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			SolvolorStationFeed feed = parseStationFeed(parser);
			feed.mtime = mtime;
			return feed;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	//指定したイベント名のどれかに一致する最初の要素を返す
	public ExtraItem findExtra(String... args){
		if(list_extra!=null){
			for(ExtraItem item : list_extra){
				for(String key : args){
					if(key.equals(item.event))return item;
				}
			}
		}
		return null;
	}

}
