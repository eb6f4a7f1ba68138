/*
 * Parses an XML programme guide into a StationList, a map from station id to Station. Each Station
 * is an ordered list of programme Items; each Item links back to its Station, and each Station
 * links back to its list. parseXML feeds a pull parser into parseStationList, which hands each
 * station element to parseStation; that hands each prog element to parseProgramItem, which in turn
 * calls the image, link and meta list parsers. Each nested parser is entered with the reader on
 * its start tag and returns after consuming its own end tag, so the caller's loop resumes just
 * after that element. prepareDisplay must run on an Item before its time_start, time_end and
 * timestr fields are used.
 */
package jp.solvolor.LibClient;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jp.solvolor.LibUtil.LogCategory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SolvolorProgram {
	static final boolean debug = false;
	static final LogCategory log = new LogCategory("RkEPG");
	/**
	 * Every parse loop stops on this event, so input that ends early ends the loop.
	 */
	private final static int END_DOCUMENT = XmlPullParser.END_DOCUMENT;
	
	//--------------------------------
	// パース結果
	//--------------------------------
	
	public static class Meta {
		public String name; // name属性
		public String value; //value 属性
	}
	public static class Link {
		public String type; // 対応するリンクのタイプ
		public String url;
	}
	public static class Image {
		public String type; // 対応するイメージのタイプ
		public String src; // 画像のURL
	}
	public static class Item {
		public Station station;
		
		// プログラム開始日時(hhmm)
		public String ftl;
		// プログラム終了日時(hhmm)
		public String tol;
	
		// プログラム開始日時(yyyyMMddHHmmss)
		public String ft;

		// プログラム終了日時(yyyyMMddHHmmss)
		public String to;
		
		
		// 日時取得用
		public long time_start;
		public long time_end;
		// 表示用
		public String timestr_start;
		public String timestr_end;
		
		// 放送時間
		public String dur;

		// プログラムのタイトル 
		public String title;

		// プログラムの詳細タイトル
		public String sub_title;

		// プログラムの出演者 
		public String pfm;

		// プログラムのURL
		public String url;

		// プログラムの放送内容の詳細 
		public String desc;
	
		// プログラムのインフォメーション 
		public String info;
	
		//プログラム内で使われている画像のURL 
		public ArrayList<Image> list_image;
	
		// 参考リンク 
		public ArrayList<Link> list_link;

		// meta要素
		public ArrayList<Meta> list_meta;
		
		// アプリ独自の情報
		public boolean bCurrentPlay = false;
		
		/**
		 * Returns the value of the first meta whose name matches, or null when there are no metas
		 * or no match; name must not be null because equals is called on it.
		 */
		public String get_meta(String name){
			if( list_meta != null ){
				for( Meta item : list_meta ){
					if( name.equals( item.name ) ) return item.value; 
				}
			}
			return null;
		}
	}
	
	/**
	 * Programmes keep the order in which their prog elements appear inside the station element.
	 */
	public static class Station extends ArrayList<Item> {
		public StationList parent;
		
		//局ID 
		public String station_id;
		
		// 番組表の日付
		public String program_date;
	
		// 局名 
		public String station_name;
	}
	
	/**
	 * Keyed by station_id; ttl and srvtime hold the raw text of their elements.
	 */
	public static class StationList extends HashMap<String,Station>{
		// キャッシュの有効期限
		public String ttl;
	
		// サーバ時間
		public String srvtime;
	}

	//--------------------------------
	// XMLのパースに使う
	//--------------------------------
	
	public static ArrayList<Image> parseImageList(XmlPullParser reader)
	throws IOException, XmlPullParserException {
		// Stays null until a valid img is found, so a programme with no usable images gets null
		// here, while the link and meta parsers return an empty list.
		ArrayList<Image> result = null;
		
		int event_type;
 		while((event_type = reader.next())!= END_DOCUMENT ){
 			String name = reader.getName();
 			
 			// Stops at the closing imgs tag; start tags of elements other than img are ignored.
 			if(event_type == XmlPullParser.END_TAG && "imgs".equals(name) ){
 				break;
 			}else if( event_type == XmlPullParser.START_TAG ){
 				if( "img".equals(name) ){
 					String type = DataUtil.decodeAttribute( reader, "type" );
 					String src = DataUtil.decodeAttribute( reader, "src" );
 					// An img without a non-empty type and a non-empty src is skipped.
 					if( type == null || type.length() == 0 ) continue;
 					if( src == null || src.length() == 0 ) continue;
 					Image item = new Image();
 					item.type = type;
 					item.src = src;
 					if( result == null ) result = new ArrayList<Image>();
 					result.add( item );
 				}
 			}
		}
		return result;
	}

	public static ArrayList<Link> parseLinkList(XmlPullParser reader)
	throws IOException, XmlPullParserException {
		// Link and meta entries are added without checks, keeping whatever decodeAttribute returns
		// for each attribute.
		ArrayList<Link> result = new ArrayList<Link>();
	
		int event_type;
 		while((event_type = reader.next())!= END_DOCUMENT ){
 			String name = reader.getName();
 			if(event_type == XmlPullParser.END_TAG && "links".equals(name) ){
 				break;
 			}else if( event_type == XmlPullParser.START_TAG ){
 				if( "link".equals(name) ){
 					Link item = new Link();
 					item.type = DataUtil.decodeAttribute( reader, "type" );
 					item.url = DataUtil.decodeAttribute( reader, "url" );
 					result.add( item );
 				}
 			}
		}
		return result;
	}

	public static ArrayList<Meta> parseMetaList(XmlPullParser reader)
	throws IOException, XmlPullParserException {
		ArrayList<Meta> result = new ArrayList<Meta>();
	
		int event_type;
 		while((event_type = reader.next())!= END_DOCUMENT ){
 			String name = reader.getName();
 			if(event_type == XmlPullParser.END_TAG && "metas".equals(name) ){
 				break;
 			}else if( event_type == XmlPullParser.START_TAG ){
 				if( "meta".equals(name) ){
 					Meta item = new Meta();
 					item.name = DataUtil.decodeAttribute( reader, "name" );
 					item.value = DataUtil.decodeAttribute( reader, "value" );
 					result.add( item );
 				}
 			}
		}
		return result;
	}

	public static Item parseProgramItem(XmlPullParser reader,Station parent)
	throws IOException, XmlPullParserException {
		Item item = new Item();
		item.station = parent;
		
 		// Attributes are read before the first next() call, while the reader still sits on the
 		// prog start tag; after the reader advances they are no longer available. Unknown
 		// attribute names are ignored.
 		int count = reader.getAttributeCount();
 		for( int i = 0; i < count ; ++i ){
			String name = reader.getAttributeName(i);
			String value = DataUtil.decodeAttribute( reader, name );
			
			if(name.equals("ftl")){
				item.ftl = value;
			}else if(name.equals("tol")){
				item.tol = value;
			}else if(name.equals("dur")){
				item.dur = value;
			}else if(name.equals("ft")){
				item.ft = value;
			}else if(name.equals("to")){
				item.to = value;
			}
 		}

		int event_type;
 		while((event_type = reader.next())!= END_DOCUMENT ){
 			String name = reader.getName();
 			if(event_type == XmlPullParser.END_TAG && "prog".equals(name) ){
 				break;
 			}else if( event_type == XmlPullParser.START_TAG ){
 				if("title".equals(name)){
 					// nextText returns the element's text and leaves the reader on its end tag, so
 					// the loop's next() moves past it.
 					item.title = reader.nextText();
 				}else if("sub_title".equals(name)){
 					item.sub_title = reader.nextText();
  				}else if("pfm".equals(name)){
 					item.pfm = reader.nextText();
  				}else if("url".equals(name)){
 					item.url = reader.nextText();
  				}else if("desc".equals(name)){
 					item.desc = reader.nextText();
  				}else if("info".equals(name)){
 					item.info = reader.nextText();
  				}else if("imgs".equals(name)){
  					// These nested parsers read up to their own closing tag, so an element inside
  					// imgs, links or metas is not mistaken for a programme field.
  					item.list_image = parseImageList(reader);
  				}else if("links".equals(name)){
  					item.list_link = parseLinkList(reader);
  				}else if("metas".equals(name)){
  					item.list_meta = parseMetaList(reader);
  				}
			}
		}
		return item;
	}

	public static Station parseStation(XmlPullParser reader,StationList parent)
	throws IOException, XmlPullParserException {
		Station item = new Station();
		item.parent = parent;
		
		// The id must be read here, before the reader advances past the station start tag.
		item.station_id = DataUtil.decodeAttribute( reader, "id" );

		int event_type;
 		while((event_type = reader.next())!= END_DOCUMENT ){
 			String name = reader.getName();
 			if(event_type == XmlPullParser.END_TAG && "station".equals(name) ){
 				break;
 			}else if( event_type == XmlPullParser.START_TAG ){
 				if("name".equals(name)){
 					item.station_name = reader.nextText();
 				}else if("date".equals(name)){
 					item.program_date = reader.nextText();
 				}else if("prog".equals(name)){
 					item.add( parseProgramItem(reader,item) );
 				}
			}
		}
		return item;
	}
	
	public static StationList parseStationList(XmlPullParser reader)
	throws IOException, XmlPullParserException {
		StationList item = new StationList();

		int event_type;
 		// There is no closing-tag check here: the loop reads to the end of the document and
 		// collects every station element at any depth.
 		while((event_type = reader.next())!= END_DOCUMENT ){
 			String name = reader.getName();
 			if( event_type == XmlPullParser.START_TAG ){
 				if("ttl".equals(name)){
 					item.ttl = reader.nextText();
 				}else if("srvtime".equals(name)){
 					item.srvtime = reader.nextText();
 				}else if("station".equals(name)){
 					Station station = parseStation(reader,item);
 					// Stations with no prog are dropped; a later station with the same id replaces
 					// the earlier one in the map.
 					if( station.size() > 0 ){
 						item.put( station.station_id , station );
 					}
 				}
			}
		}
		return item;
	}
	
	public static StationList parseXML( final String xml ) 
	throws XmlPullParserException, IOException {
 		final XmlPullParser reader = Xml.newPullParser();
		reader.setInput( new StringReader( xml ) );
 		return parseStationList(reader);
	}

	/**
	 * 表示前に呼ぶ
	 */
	static SimpleDateFormat epg_time_format =new SimpleDateFormat("yyyyMMddHHmmss",Locale.JAPAN);
	/**
	 * Turns the 14-digit ft and to values into milliseconds since the epoch, read in the default
	 * time zone, and turns the hhmm strings into display text; throws ParseException when ft or to
	 * does not fit the pattern.
	 */
	public static void prepareDisplay(Item item)
	throws ParseException{
		// タイムスタンプ取得
		item.time_start = epg_time_format.parse( item.ft ).getTime();
		item.time_end = epg_time_format.parse( item.to ).getTime();
		// 表示用時刻
		{
			String tt = item.ftl;
			try {
				// A four-digit value such as "0930" gives "09:30"; with a three-digit "930",
				// substring(2,4) throws, and the fallback splits after the first digit to give
				// "9:30".
				item.timestr_start = String.format( "%s:%s",tt.substring( 0,2 ),tt.substring( 2,4 ) );
			} catch ( StringIndexOutOfBoundsException ex ) {
				item.timestr_start = String.format( "%s:%s",tt.substring( 0,1 ),tt.substring( 1,3 ) );
			}
		}
		{
			String tt = item.tol;
			try {
				// Same conversion for the end time, so "2315" gives "23:15".
				item.timestr_end = String.format( "%s:%s",tt.substring( 0,2 ),tt.substring( 2,4 ) );
			} catch ( StringIndexOutOfBoundsException ex ) {
				item.timestr_end = String.format( "%s:%s",tt.substring( 0,1 ),tt.substring( 1,3 ) );
			}
		}		
	}
	
 }
