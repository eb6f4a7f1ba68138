/*
 * Shows a station feed as a list panel in one of three modes (topics, music or banner ads) by
 * merging feed items into an ArrayAdapter that the ListView draws. Callers fill it through
 * setLoading, setTopicsData and update_expand_cm. setTopicsData skips items it already holds, puts
 * new ones at the top below an optional expand-ad row, and trims the tail. A tap either opens an
 * ad link or shows a menu of captions paired by index with Runnables. Every Runnable reads the
 * shared target_item field that the tap sets.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import jp.galdenia.widget.PanelHolder;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.SolvolorImageURL;
import jp.solvolor.LibClient.SolvolorMemo;
import jp.solvolor.LibClient.SolvolorStationFeed;
import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.Player.helper.ProgramNowManager;
import jp.solvolor.Player.activity.ActShare;
import jp.solvolor.Player.helper.Share;

public class PanelFeedList extends SolvolorPanelBase {
	/**
	 * list_type picks which feed list is read, which item types are filtered out, how rows are
	 * drawn and how many rows are kept.
	 */
	public static final int LISTTYPE_MUSIC = 1;
	public static final int LISTTYPE_TOPICS = 0;
	public static final int LISTTYPE_CM = 2;
	
	final int list_type;
	
	public PanelFeedList(PanelHolder holder_,String caption,int list_type_) {
		// Only the music list passes R.id.webview as the last argument, and only the music branch
		// of setTopicsData calls setAltanateView2; the other types pass 0.
		super(holder_ ,R.layout.panel_basic,
			R.id.listview, R.id.header_reload, R.id.ivPanelHeaderLeft, R.id.list_altanate, list_type_ == LISTTYPE_MUSIC ? R.id.webview : 0);
		
		list_type = list_type_;
		
		if(reload_icon!=null) reload_icon.setVisibility(View.GONE);
		header_text =(TextView)root.findViewById(R.id.header_text1);
		listview =(ListView)inpanel_view.getView();
		listview.setAdapter(adapter = new FeedListAdapter());
		header_text.setText(caption);

		listview.setOnItemClickListener(new TopicsClickListener());
		listview.setDivider(new ColorDrawable(0xFFE0E0E0));
		listview.setDividerHeight(2);
		// A transparent selector means a tapped row shows no highlight.
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	ListView listview;
	class TopicsClickListener implements AdapterView.OnItemClickListener {
		boolean menuNoWebType;
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			int count = adapter.getCount();
			// A position past the last adapter item scrolls back to the top; setSelection is
			// skipped on an empty list because row 0 would not exist.
			if(position >= count ){
				// 最初の位置にもどる
				listview.scrollTo(0,0);
				if( count > 0 )	listview.setSelection(0);
				
			}else{
				// Kept in a field because the dialog's Runnables run later and read it from there.
				target_item = (SolvolorStationFeed.Item)((ListView) parent).getItemAtPosition(position);
				if(list_type == LISTTYPE_CM){
					// An ad row with no evid sends no beacon and opens nothing; it is only logged.
					if( target_item.evid==null || target_item.evid.length() == 0){
						SolvolorActivityBase.log.d("siteopen: empty evid!");
					}else if(PanelFeedList.EXPAND_CM_EVID.equals(target_item.evid)){
						((ActNowOnAir)env.act).expand_cm_open(true);
					}else{
						// Site beacon, then click beacon, then the browser, for every ordinary ad
						// row.
						env.solvolor.sendBeaconSite(target_item.station_id,target_item.href);
						env.solvolor.sendBeaconClick(target_item.station_id,target_item.evid,null);
						SolvolorUIConfig.open_browser(env,target_item.href);
					}
				}else{
					// For topics and music the click beacon goes out on the tap itself, before the
					// user picks anything; choosing the website entry later sends another one.
					env.solvolor.sendBeaconClick(target_item.station_id, target_item.evid, null);
					ArrayList<String>caption = new ArrayList<String>();
					final ArrayList<Runnable>action = new ArrayList<Runnable>();
					
					// caption and action grow in step, so dialog index idx maps to
					// action.get(idx); for a music item with an href the order is open, bookmark,
					// Twitter, mixi, Facebook (0 to 4), and without an href every entry moves up
					// by one.
					if(target_item.href != null && target_item.href.length() > 0 ){
						caption.add(env.getString(R.string.WebsiteOpen));
						action.add(action_open);
					}
					caption.add(env.getString(R.string.AddBookmark));
					action.add(action_memo);
					
					// twitter
					
					if(target_item.type.equals("music")){
						caption.add("Twitterでつぶやく");
						action.add(action_twitter);
					
						caption.add("mixiでつぶやく");
						action.add(action_mixi);
					
						caption.add("FacebookでShareする");
						action.add(action_facebook_share);
					}

					env.show_dialog(new AlertDialog.Builder(env.context)
						.setTitle(target_item.title !=null ? target_item.title : target_item.desc)
						.setNegativeButton(R.string.cancel,null)
						.setItems(caption.toArray(new String[0]), new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int idx) {
								// The index is range-checked against the action list before
								// running, so an index with no action does nothing.
								if(0<=idx&&idx<action.size()) action.get(idx).run();
							}
						}));
				}
			}
		}
	}

	/**
	 * The beacons depend on evid, but the browser opens whatever the evid is.
	 */
	Runnable action_open = new Runnable(){
		@Override public void run() {
			if( target_item.evid==null || target_item.evid.length() == 0){
				SolvolorActivityBase.log.d("siteopen: empty evid!");
			}else{
				env.solvolor.sendBeaconSite(target_item.station_id, target_item.href);
				env.solvolor.sendBeaconClick(target_item.station_id, target_item.evid, null);
			}
			SolvolorUIConfig.open_browser(env,target_item.href);
		}
	};

	Runnable action_memo = new Runnable(){
		@Override public void run() {
			// A result of 1 confirms the bookmark, while 2 and 3 show separate error dialogs; any
			// other result shows nothing.
			int result = SolvolorMemo.add(env.context,target_item);
			if(result == 1){
				env.show_dialog(new AlertDialog.Builder(env.context).setMessage(env.getString(R.string.FinishAddBookmark)).setPositiveButton(env.getString(R.string.ok), null).setCancelable(true));
			}else if(result==2){
				env.show_dialog(new AlertDialog.Builder(env.context)
					.setTitle(env.getString(R.string.error))
					.setMessage(env.getString(R.string.gui05_v_msg_sdcardnoerror) ).setPositiveButton(env.getString(R.string.ok), null).setCancelable(true));
			}else if(result==3){
				env.show_dialog(new AlertDialog.Builder(env.context)
					.setTitle(env.getString(R.string.error))
					.setMessage(env.getString(R.string.E_CouldNotSaveBookmark)).setPositiveButton(env.getString(R.string.ok), null).setCancelable(true));
			}
		}
	};
	Runnable action_twitter = new Runnable(){@Override public void run() {share_topics(1);}};
	Runnable action_mixi    = new Runnable(){@Override public void run() {share_topics(2);}};
	Runnable action_facebook_share    = new Runnable(){@Override public void run() {share_topics(3);}};
	
	/**
	 * type 1, 2 or 3 (the three menu actions) goes out as the share type Twitter, mixi or Facebook; the station name
	 * comes from the player's current station, not from target_item.station_id.
	 */
	void share_topics(int type){
		
		// With no current station the id is null, and that null still goes to getStationName and
		// into the ShareItem.
		String station_id = env.solvolor.getPlayStatus().getStation() == null ? null : env.solvolor.getPlayStatus().getStation().id;
		String station_name = ProgramNowManager.getStationName(env.solvolor, station_id);
		
		Share.ShareItem item = new Share.ShareItem(station_id,station_name,target_item,null);
		
		Intent intent = env.makeNextIntent(ActShare.class);
		(type == 1 ? Share.Type.TwitterTweet : type == 2 ? Share.Type.MixiVoice : Share.Type.FacebookShare).putIntentExtra(intent,"share_type");
		item.encode(intent);
		env.moveScreen(intent);
	}
	
	TextView header_text;
	SolvolorStationFeed.Item target_item;

	/**
	 * evid of the last noa extra whose view beacon was sent; it is reset to null whenever no such
	 * extra is shown, so the same ad beacons again when it returns.
	 */
	String last_noa_evid;
	
	
	/**
	 * Marks the synthetic row that update_expand_cm keeps at index 0; setTopicsData inserts below
	 * it and the CM click opens the expanded ad for it instead of a link.
	 */
	static final String EXPAND_CM_EVID = "<>expand_cm";
	public static final String ITEMID_PROGRESS ="TOPICS_PROGRESS";
	public static final String ITEMID_ERROR ="TOPICS_ERROR";
	
	/**
	 * With bClearData false, the progress row is appended after any rows already present.
	 */
	public void setLoading(boolean bClearData, boolean bLoadingText){
		if(bClearData) adapter.clear();
		if(bLoadingText){
			SolvolorStationFeed.Item bean = new SolvolorStationFeed.Item();
			bean.type = "other";
			bean.itemid = PanelFeedList.ITEMID_PROGRESS;
			bean.desc = env.getString(R.string.DataProgress);
			adapter.add(bean);
			adapter.notifyDataSetChanged();
		}
	}
	
	void setTopicsData(SolvolorStationFeed feeds)
	{
		ArrayList<SolvolorStationFeed.Item> list;
		if( feeds == null ){
			list = null;
		}else if(list_type == LISTTYPE_CM){
			list = feeds.list_cm;
		}else{
			list = feeds.list_item;
		}
		
		if( list != null && list.size() != 0){
						
			// Change notification stays off during the batch of inserts and removes, and one
			// notifyDataSetChanged follows at the end.
			adapter.setNotifyOnChange(false);
			{
				// 広告展開エントリがあるならその後ろに追加する
				int offset = 0;
				if( adapter.getCount() > 0 && EXPAND_CM_EVID.equals(adapter.getItem(0).evid)) offset = 1;
				// A lone row with a null evid, such as the progress or error placeholder, is
				// removed before real items merge in.
				if(adapter.getCount() == offset +1 ){
					SolvolorStationFeed.Item item = adapter.getItem(offset);
					if(item.evid == null){
						adapter.remove(item);
					}
				}
				// 追加
				HashSet<String> old_set = new HashSet<String>();
				for(int i=0,ie = adapter.getCount();i<ie;++i){
					SolvolorStationFeed.Item item = adapter.getItem(i);
					old_set.add(item.station_id + "." + item.itemid);
				}
				// Walking the list backwards and inserting each item at offset keeps the feed
				// order: for a, b, c it inserts c, then b above it, then a, giving a, b, c above
				// the older rows.
				for(int i = list.size()-1;i>=0;--i){
					SolvolorStationFeed.Item item = list.get(i);
					if( list_type==LISTTYPE_MUSIC && !"music".equals(item.type)){
						// 音楽リストなのに音楽情報でないなら追加しない
						continue;
					}
					if( list_type==LISTTYPE_TOPICS && "music".equals(item.type)){
						// ニュースリストなのに音楽情報であるなら追加しない
						continue;
					}
					String id = item.station_id+"."+item.itemid;
					if( ! old_set.contains(id)){
						adapter.insert(item,offset);
						// A view beacon is sent once for each newly inserted item; items already
						// shown send none.
						env.solvolor.sendBeaconView(item.station_id, item.evid);
						if(list_type==LISTTYPE_CM){
							// リスト幅に最も近い幅のバナー画像を選ぶ
							int space = listview.getWidth();
							int target_delta = Integer.MAX_VALUE;
							SolvolorImageURL target = null;
							for(SolvolorImageURL src : item.image_list){
								int delta = src.width -space;
								if(delta<0) delta = -delta;
								if(delta < target_delta){
									target_delta = delta;
									target = src;
								}
							}
							if( target==null){
								// title holds the chosen banner URL for ad rows; with no image it
								// stays null and the row draws the logo.
								item.title = null;
							}else{
								item.title = target.url;
								((ActNowOnAir)env.act).image_downloader2.peek(item.title);
							}
						}
					}
				}
				// カウント調整
				int max = offset + (list_type== LISTTYPE_CM ? 4 : 30);
				while(adapter.getCount() > max) {
					adapter.remove(adapter.getItem(max));
				}
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			listview.invalidate();
			
			if(list_type == LISTTYPE_MUSIC ){
				
				SolvolorStationFeed.ExtraItem extraitem = feeds == null ? null : feeds.findExtra("noa");
				
				if(extraitem!=null && extraitem.content_url!=null){
					// When a noa extra with content is present, its content fills the alternate
					// view and the header text is cleared.
					setAltanateView2(extraitem.content_url);
					header_text.setText("");
					
					// 同じ広告の表示ビーコンは一度だけ送る
					if(!extraitem.evid.equals(last_noa_evid)){
						last_noa_evid = extraitem.evid;
						env.solvolor.sendBeaconView(extraitem.station_id,extraitem.evid);
					}
				}else if(adapter.getCount()==0){
					// リストがそもそも空なら ad mention を表示する
					last_noa_evid=null;
					// An empty music list shows a URL taken from the app meta instead.
					setAltanateView2(env.getMeta().getURL(140) );
					header_text.setText("");
				}else{
					last_noa_evid=null;
					clearAltanateView2();
					header_text.setText("Now On Air");
				}
				
			}
			
		}else{
			// 空または取得できなかったリストの場合
			if(list_type== LISTTYPE_CM){
				// 広告なし
				adapter.clear();
				adapter.notifyDataSetChanged();
			}else{
				// Topics and music show a single error row in place of every row; a later
				// successful load removes it as a lone placeholder.
				SolvolorStationFeed.Item bean = new SolvolorStationFeed.Item();
				bean.type = "other";
				bean.itemid = PanelFeedList.ITEMID_ERROR;
				bean.desc = env.getString(R.string.CouldNotDownloadFeeds);
				adapter.clear();
				adapter.add(bean);
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView icon;		
		TextView time;
		TextView link;
		TextView type;
		TextView artist;
		TextView tvMusicTitle;
		TextView tvNotMusic;
		ImageView ivTopicsShare;
	}
	
	static class ViewHolderCM{
		ImageView ivBanner;
	}
	
	FeedListAdapter adapter;
	class FeedListAdapter extends ArrayAdapter<SolvolorStationFeed.Item> {
		public FeedListAdapter() {
			super(env.context, R.layout.lv_topics, new ArrayList<SolvolorStationFeed.Item>());
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(list_type==LISTTYPE_CM){
				ViewHolderCM holder;
				View row;
				if (convertView == null) {
					row = env.inflater.inflate(R.layout.lv_cm, null);
					holder = new ViewHolderCM();
					row.setTag(holder);
					holder.ivBanner = (ImageView)row.findViewById(R.id.banner);
				} else {
					row = convertView;
					holder = (ViewHolderCM) convertView.getTag();
				}
				
				SolvolorStationFeed.Item item = this.getItem(position);
				
				// A banner that has not been fetched yet is drawn as a transparent drawable; a
				// later notifyDataSetChanged, such as the one in onPanelSelected, shows it once
				// peek returns a bitmap.
				if (item.title == null) {
					holder.ivBanner.setImageDrawable(env.resources.getDrawable(R.drawable.solvolor_logo));
				}else{
					Bitmap b = ((ActNowOnAir)env.act).image_downloader2.peek(item.title);
						holder.ivBanner.setImageDrawable( b==null ?  new ColorDrawable(0) : new BitmapDrawable(env.resources,b));
				}
				return row;
			}else{
				ViewHolder holder;
				View row;
				if (convertView == null) {
					row = env.inflater.inflate(R.layout.lv_topics, null);
					holder = new ViewHolder();
					row.setTag(holder);
					holder.icon = (ImageView) row.findViewById(R.id.Musicicon);
					holder.time = (TextView) row.findViewById(R.id.Listtime);
					holder.artist = (TextView) row.findViewById(R.id.Listartist);
					holder.tvNotMusic = (TextView) row.findViewById(R.id.Listtitle);
					holder.tvMusicTitle = (TextView) row.findViewById(R.id.Listartisttitle);
					holder.link = (TextView) row.findViewById(R.id.Listhref);
					holder.type = (TextView) row.findViewById(R.id.Listtype);
					holder.ivTopicsShare = (ImageView) row.findViewById(R.id.ivTopicsShare);
				} else {
					row = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				SolvolorStationFeed.Item item = this.getItem(position);
				boolean is_music = item.type.equals("music");
				
				holder.link.setText((is_music || item.href ==null) ? "" : item.href);
				holder.type.setText(item.type);
				// The share icon is hidden on the topics list and on the error row.
				holder.ivTopicsShare.setVisibility(list_type==LISTTYPE_TOPICS || ITEMID_ERROR.equals(item.itemid) ?  View.GONE : View.VISIBLE);
				
				holder.icon.setImageBitmap(env.getFeedIcon(item.type));
				
				// Takes characters 11 to 15 of stamp, which gives HH:mm for a yyyy-MM-dd HH:mm:ss
				// stamp and needs a stamp at least 16 characters long.
				setDataAndVisible(holder.time,            DataUtil.font_taisaku(is_music ? item.stamp.substring(11, 16) : null,false) );
				setDataAndVisible(holder.artist,          DataUtil.font_taisaku(is_music ?  item.artist : null,false));
				setDataAndVisible(holder.tvMusicTitle,    DataUtil.font_taisaku(is_music ?  item.title  : null,false));
				setDataAndVisible(holder.tvNotMusic,      DataUtil.font_taisaku(is_music ?  null        : item.desc,false));
				return row;
			}
		}
	}
	
	
	/**
	 * A null or empty value hides the view, so a row shows only the fields its type fills.
	 */
	static void setDataAndVisible(TextView tv,String data){
		if(data==null || data.length()==0) {
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(data);
		}
	}
	
	/**
	 * Removes any existing expand row at index 0, then inserts a new one there when target is
	 * non-null, so passing null only removes it.
	 */
	public void update_expand_cm(SolvolorStationFeed.ExtraItem target){
		adapter.setNotifyOnChange(false);
		if( adapter.getCount() > 0 && EXPAND_CM_EVID.equals(adapter.getItem(0).evid)){
			adapter.remove(adapter.getItem(0));
		}
		if(target != null ){
			SolvolorStationFeed.Item itemx = new SolvolorStationFeed.Item();
			itemx.evid = EXPAND_CM_EVID;
			itemx.image_list = target.image_list;
			adapter.insert(itemx,0);
		}
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		listview.invalidate();
	}
	
	/**
	 * Redraws the rows on selection so banners fetched while the panel was hidden appear.
	 */
	@Override public void onPanelSelected() {
		super.onPanelSelected();
		adapter.notifyDataSetChanged();
	}

}
