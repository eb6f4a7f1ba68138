/*
 * Shows a Twitter timeline in a list panel and keeps it fresh by polling in the background. The
 * constructor builds the header, list and footer, then calls set_timeline, which queues a request
 * carrying a RequestExtra. TimelineUpdater.update fetches tweets through twitter_timeline and
 * posts set_result to env.handler, which merges new tweets into tweet_list and tweet_map, advances
 * since_id and schedules the next poll through continue_timeline. setProgram turns a program's
 * "twitter" meta values into search queries and shows a chooser footer when there are two or more.
 * A listener registered with TwitterClient reloads the panel, or shows a login message, when
 * TwitterClient runs it.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import jp.galdenia.social.TwitterClient;
import jp.galdenia.social.TwitterClient.RequestProc;
import jp.galdenia.social.TwitterClient.TimelineSpec;
import jp.galdenia.social.TwitterClient.TwitterItem;
import jp.solvolor.LibUtil.TextUtil;
import jp.galdenia.widget.PanelBase.DataUpdateRequest;
import jp.galdenia.widget.PanelBase.DataUpdater;
import jp.galdenia.widget.PanelBase.ImageDownloaderCallback;
import jp.galdenia.widget.PanelHolder;
import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorProgram.Meta;
import jp.solvolor.Player.ActNowOnAir.PanelAdapter;
import jp.solvolor.Player.activity.ActTwitterAuth;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class PanelTwitter extends SolvolorPanelBase {

	static final String TAG = "RkTwitter";
	/**
	 * Menu entries are close panel, reload, open in another app and log out; their index order
	 * must match the cases 0 to 3 in panel_menu.
	 */
	static final String [] panel_menu_captions = new String[]{
		"このパネルを閉じる",
		"リロード",
		"他アプリで開く",
		"ログアウト",
	};
	/**
	 * Kept in TwitterClient.tweet_comparator order and trimmed to 200 entries; every add or remove
	 * must also update tweet_map so the two stay in step.
	 */
	ArrayList<TwitterItem> tweet_list = new ArrayList<TwitterItem>();
	/**
	 * Maps tweet id to item for duplicate checks in set_result, and is also handed to the
	 * TwitterClient decode helpers from the update path.
	 */
	ConcurrentHashMap<Long,TwitterItem> tweet_map = new ConcurrentHashMap<Long,TwitterItem>();
	/**
	 * Spec of the timeline last requested; reused by polls whose extra has no spec, by reload, by
	 * the auth listener and by the menu title.
	 */
	TimelineSpec last_timeline_spec;
	/**
	 * -1 means nothing loaded yet; otherwise the largest tweet id seen, so the next poll asks only
	 * for newer tweets.
	 */
	long since_id = -1L;
	
	Runnable auth_listener = new Runnable() {
		@Override public void run() {
			// Posts to the handler so the panel is touched on the UI thread whatever thread runs
			// the listener.
			env.handler.post(new Runnable() {
				@Override public void run() {
					// If the current timeline needs a login the user lacks, error_timeline(true,
					// false, ...) also queues a message-only request; the updater shows it again
					// and, with retry off, schedules nothing more.
					if( last_timeline_spec != null
					&&	! TwitterClient.canRead(last_timeline_spec,false) ){
						error_timeline(true,false,"このパネルの内容を表示するにはログインが必要です");
					}else{
						reload_timeline();
					}
				}
			});
		}
	};
	
	class TimelineUpdater extends DataUpdater {
		@Override public void update(final DataUpdateRequest _request) {
			
			// Requests built in this class carry a RequestExtra; a null spec means reuse
			// last_timeline_spec, which is how periodic polls keep loading the same timeline.
			final RequestExtra extra = (RequestExtra)_request.extra;
			final TimelineSpec _spec;
			if( extra.spec != null ){
				_spec = extra.spec;
			}else{
				_spec = last_timeline_spec;
			}
			
			try{
				// No spec was ever set, so the error is shown and no further poll is scheduled.
				if( _spec == null ){
					env.handler.post( new Runnable() {
						@Override public void run() {
							if( ! env.isFinishing() ){
								error_timeline(false,false,"初期化エラー:表示するタイムラインが不明です");
							}
						}
					});
					return;
				}
				// タイムラインページを消す
				if( extra.bClearList ){
					// Clearing is posted before the fetch, so the list empties and the header
					// shows the title, cut to 20 characters, while loading.
					env.handler.post( new Runnable() {
						@Override public void run() {
							if( env.isFinishing() ) return;
							clear_timeline();
							tvHeaderText.setText(  TextUtil.ellipsize( _spec.title,20 ) );
						}
					});
				}
				// エラーメッセージを出すのみ
				if( extra.msg != null ){
					env.handler.post( new Runnable() {
						@Override public void run() {
							if( env.isFinishing() ) return;
							error_timeline( false,false, extra.msg );
						}
					});
					// Message-only requests never fetch; with bRetryAfterMessage, set_result(null)
					// schedules a retry in 180000 ms (3 minutes).
					if( extra.bRetryAfterMessage ){
						set_result(extra, _spec, null);
					}
					return;
				}
				// 表示ロード中
				env.handler.post(new Runnable() {
					@Override public void run() {
						if( env.isFinishing() ) return;
						startReloadAnimation(500);
						if( extra.bShowLoadingState ) setAltanateView( "読み込み中です…" );
					}
				});
				// 指定されたタイムラインをロード
				last_timeline_spec = _spec;
				// A clearing load passes -1 so a full page is fetched; a poll passes since_id to
				// get only newer tweets. since_id is read here off the handler thread.
				final Object o = twitter_timeline(_spec,extra.bClearList ? -1L : since_id );
				set_result(extra, _spec, o);
				return;
			}catch(Throwable e){
				e.printStackTrace();
				// Catches failures outside twitter_timeline's own catch and routes them through
				// the same error handling.
				set_result(extra, _spec, e );
			}
		}

		@Override public void handle_exception(final DataUpdateRequest request, final Throwable ex) {
			// 300000 ms is a 5 minute retry after the update machinery reports an exception.
			continue_timeline(300000);
		}

		/**
		 * Interprets twitter_timeline's result on the UI thread: null retries in 3 minutes; a
		 * Throwable shows a login message or a toast and retries in 3 minutes; an Integer means no
		 * access token and schedules nothing; an ArrayList is merged and the next poll set for 5
		 * minutes.
		 */
		void set_result(final RequestExtra extra,final TimelineSpec spec,final Object o ){
			env.handler.post( new Runnable() {
				@Override public void run() {
					if( env.isFinishing() ) return;
					stopReloadAnimation();
					if( o == null ){
						continue_timeline(180000);
					}else if( o instanceof Throwable ){
						if( o instanceof IllegalStateException
						&& ! TwitterClient.canRead(spec,true)
						){
							error_timeline(false,false,"このパネルの内容を表示するにはログインが必要です");
						}else{
							Throwable ex = (Throwable)o;
							env.show_toast(true,jp.solvolor.player.loader.LoaderBase.formatError(ex));
							
							extra.msg = ex.getMessage();
							
							// The error text replaces the list only when the list was empty when
							// the poll was queued, so a failed poll leaves shown tweets in place.
							if( extra.bShowLoadingState ){
								error_timeline(false,false, extra.msg);
							}
							continue_timeline(180000);
						}
					}else if( o instanceof Integer ){
						error_timeline(false,false,"このパネルの内容を表示するにはログインが必要です");
					}else if( o instanceof ArrayList ){
						@SuppressWarnings("unchecked")
						ArrayList<TwitterItem> src_list = (ArrayList<TwitterItem>)o;
						clearAltanateView();
						// タイムラインを消すのは初めてのロード時のみ
						if( since_id == -1L || extra.bClearList ){
							tweet_list.clear();
							tweet_map.clear();
							adapter.notifyDataSetChanged();
						}
						
						// リストの最後を表示しているならスクロールを下に固定する
						boolean bScrollToLast = true;
						// Measured before new items are added. With 50 tweets and the last visible
						// row at 49 the view stays pinned to the bottom; if row 30 is the last
						// visible, the position is kept.
						int last_pos = listview.getLastVisiblePosition();
						Log.d(TAG,"scroll "+last_pos+"/"+tweet_list.size());
						if( ! ( last_pos >= tweet_list.size() - 1 ) ){
							bScrollToLast = false;
						}
						
						boolean bUpdate = false;
						for( TwitterItem item : src_list ){
							long id = item.id;
							if( since_id < id  ) since_id = id;
							// Ids already shown are skipped, but since_id has already been
							// advanced past them.
							if( tweet_map.containsKey(id) ){
								// マッチしたらなにもしない
							}else{
								bUpdate = true;
								tweet_list.add(item);
								tweet_map.put(id,item);
							}
						}
						if( bUpdate ){
							// Sorting first means the trim drops whatever sorts last: with 230
							// tweets the last 30 in comparator order are removed from both list
							// and map.
							Collections.sort(tweet_list, TwitterClient.tweet_comparator );
							
							while( tweet_list.size() > 200 ){
								TwitterItem item = tweet_list.remove( tweet_list.size() - 1 );
								tweet_map.remove(item.id);
							}
							
							adapter.notifyDataSetChanged();
							if( bScrollToLast ) listview.setSelection(tweet_list.size() - 1);
						}else{
							// Nothing new and nothing shown: since_id is reset so the next poll
							// does a full fetch.
							if( tweet_list.isEmpty() ){
								since_id = -1L;
								tweet_map.clear();
								setAltanateView( "最近のツイートはありません" );
							}
						}
						// 次回更新を設定
						continue_timeline(300000);
					}
				}
			});
		}

		@Override public void cancel() {
		}
	}
	
	
	/**
	 * Builds rows from tweet_list; getItem and getItemId return placeholders, so clicks work by
	 * position in tweet_click.
	 */
	class TweetAdapter extends BaseAdapter{
		/**
		 * Transparent placeholder shown until the user icon arrives.
		 */
		ColorDrawable loading_drawable = new ColorDrawable(0);
		
		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return 0;
		}

		@Override public int getCount() {
			return tweet_list.size();
		}

		@Override public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled; the holder stored in the tag saves repeated findViewById calls.
			if( view == null ){
				view = env.inflater.inflate(R.layout.lv_twitter, null );
				holder = new ViewHolder();
				view.setTag(holder);
				
				holder.icon = (ImageView)view.findViewById(R.id.icon);
				holder.username = (TextView)view.findViewById(R.id.username);
				holder.text = (TextView)view.findViewById(R.id.text);
				holder.tvTime = (TextView)view.findViewById(R.id.tvTime);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			final TwitterItem item = tweet_list.get(position);
			// Records which tweet the reused row now shows, so a late icon download for an earlier
			// tweet does not overwrite it.
			holder.status_id = item.id;
			holder.text.setText(item.text_colored);
			holder.tvTime.setText(TwitterClient.formatTime(env.context,item.created_at));
			
			
			holder.username.setText(item.user);
			holder.icon.setImageDrawable(loading_drawable);
			final ViewHolder capturedHolder = holder;
			// The callback sets the bitmap only if the row still shows the same tweet id; download
			// errors are ignored and the placeholder stays.
			requestDownloadImage(panel_id,item.user_thumb, new ImageDownloaderCallback() {
				@Override public void onData(Bitmap data) {
					if( capturedHolder.status_id == item.id )
						capturedHolder.icon.setImageBitmap(data);
				}
				@Override public void onError(String error_message) {
				}
			});
			return view;
		}
		
	}
	
	static class ViewHolder {
		long status_id;
		TextView username;
		TextView text;
		TextView tvTime;
		ImageView icon;
	}
	
	/**
	 * Options for one update request: clear the list first, show only a message, retry after that
	 * message, show the loading text, and which timeline to load (null reuses the last one).
	 */
	static class RequestExtra {
		boolean bClearList;
		String msg;
		boolean bRetryAfterMessage;
		boolean bShowLoadingState;
		TimelineSpec spec;
	}
	
	View btnHashtag;
	View llFooter;
	TextView tvHeaderText;
	TextView tvFooterText;
	ListView listview;
	TweetAdapter adapter;
	
	public PanelTwitter(PanelHolder _holder,TimelineSpec spec){
		super(_holder,R.layout.panel_twitter,R.id.listview,R.id.header_reload,R.id.ivPanelHeaderLeft,R.id.list_altanate,0);
		// The auth listener added here is removed in onClose, so it does not outlive the panel.
		TwitterClient.setup( env.context.getApplicationContext(),false);
		TwitterClient.addAuthListener(auth_listener);
		
		// ヘッダ部分
		tvHeaderText = (TextView)root.findViewById(R.id.header_text1);
		tvHeaderText.setText("");
		// The reload icon starts hidden even though a click handler is attached below.
		if( reload_icon != null ) reload_icon.setVisibility(View.GONE);
		
		// リスト項目
		adapter = new TweetAdapter();
		listview = (ListView)inpanel_view;
		listview.setAdapter(adapter);
		// Transparent selector and light grey 2 px dividers.
		listview.setSelector( new ColorDrawable(0) );
		listview.setDivider(new ColorDrawable( 0xffe0e0e0 ) );
		listview.setDividerHeight(2);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tweet_click(position);
			}
		});
		
		// 更新ボタン
		data_updater = new TimelineUpdater();
		
		if( reload_icon != null ){
			reload_icon.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					// A manual reload polls at once with delay 0, keeping the list and since_id,
					// unlike the menu reload which clears and refetches.
					startReloadAnimation(3000);
					continue_timeline( 0L );
				}
			});
		}
		if( header_icon != null ){
			header_icon.setVisibility(View.VISIBLE);
			header_icon.setImageResource( R.drawable.twitter_icon );
			header_icon.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					panel_menu();
				}
			});
		}
		
		// フッター
		tvFooterText = (TextView)root.findViewById(R.id.footer_text1);
		llFooter    = root.findViewById(R.id.llFooter);
		btnHashtag  = root.findViewById(R.id.btnHashtag);
		// The footer stays hidden until setProgram finds at least two queries.
		llFooter.setVisibility( View.GONE );
		
		btnHashtag.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				hashtag_choice();
			}
		});
		
		// 指定されたタイムラインを読み込む
		set_timeline(spec);
	}
	@Override public void onClose() {
		super.onClose();
		// Unregisters before clearing so no auth callback reloads a closed panel.
		TwitterClient.removeAuthListener(auth_listener);
		clear_timeline();
	}

	/**
	 * Returns the decoded tweet list, Integer 1 when an access token is needed but missing, or the
	 * Throwable on failure. Types 2, 3, 4 and 5 load mentions, direct messages, a user timeline
	 * and a search; any other type loads the home timeline. Only the home, mentions and DM
	 * branches check for a token first.
	 */
	Object twitter_timeline(final TimelineSpec spec,long since_id){
		Object ret = null;
		try{
			switch(spec.tl_type){
			default:
				{
					if( !TwitterClient.hasAccessToken() ){
						// No token gives an Integer, which set_result shows as a login-required
						// message; the auth listener reloads the panel after login.
						ret = 1;
						break;
					}
					final Paging paging = new Paging();
					// Asks for up to 200 items per page, matching the 200 entry cap in set_result.
					paging.setCount(200);
					if( since_id != -1L ) paging.setSinceId(since_id);
					final ResponseList<Status> result = TwitterClient.request(new RequestProc<ResponseList<Status>>() {
						@Override public ResponseList<Status> proc(Twitter tw) throws TwitterException {
							return tw.getHomeTimeline(paging);
						}
					});
					ret = TwitterClient.decode_result( tweet_map, result);
				}
				break;
			case 2:
				{
					if( !TwitterClient.hasAccessToken() ){
						ret = 1;
						break;
					}
					final Paging paging = new Paging();
					paging.setCount(200);
					if( since_id != -1L ) paging.setSinceId(since_id);
					final ResponseList<Status> result = TwitterClient.request(new RequestProc<ResponseList<Status>>() {
						@Override public ResponseList<Status> proc(Twitter tw) throws TwitterException {
							return tw.getMentionsTimeline(paging);
						}
					});
					ret = TwitterClient.decode_result( tweet_map, result );
				}
				break;
			case 3:
				{
					if( !TwitterClient.hasAccessToken() ){
						ret = 1;
						break;
					}
					final Paging paging = new Paging();
					paging.setCount(200);
					if( since_id != -1L ) paging.setSinceId(since_id);
					final ResponseList<DirectMessage> result = TwitterClient.request(new RequestProc<ResponseList<DirectMessage>>() {
						@Override public ResponseList<DirectMessage> proc(Twitter tw) throws TwitterException {
							return tw.getDirectMessages(paging);
						}
					});
					ret = TwitterClient.decode_result_dm( tweet_map, result );
				}
				break;
			case 4:
				{
					final Paging paging = new Paging();
					paging.setCount(200);
					if( since_id != -1L ) paging.setSinceId(since_id);
					final ResponseList<Status> result = TwitterClient.request(new RequestProc<ResponseList<Status>>() {
						@Override public ResponseList<Status> proc(Twitter tw) throws TwitterException {
							// For type 4, spec.query holds the screen name, as set by
							// add_panel_user.
							return tw.getUserTimeline(spec.query,paging);
						}
					});
					ret = TwitterClient.decode_result( tweet_map, result );
				}
				break;
			case 5:
				{
					final Query query = new Query(spec.query);
					// Search pages are limited to 100 results.
					query.setCount(100);
					if( since_id != -1L ) query.setSinceId(since_id);
					final QueryResult result = TwitterClient.request(new RequestProc<QueryResult>() {
							@Override public QueryResult proc(Twitter tw) throws TwitterException {
								return tw.search(query);
							}
					});
					ret = TwitterClient.decode_result( tweet_map, result );
				}
				break;
			}
		}catch(Throwable e){
			ret = e;
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Resetting since_id makes the next fetch a full one.
	 */
	void clear_timeline(){
		if( env.isFinishing() ) return;
		tweet_list.clear();
		tweet_map.clear();
		since_id = -1L;
		adapter.notifyDataSetChanged();
	}
	/**
	 * Clears the list and shows msg; with bRequest it also queues a clearing request that carries
	 * the message.
	 */
	void error_timeline(boolean bRequest,boolean bRetryAfterMessage,String msg){
		if( env.isFinishing() ) return;
		clear_timeline();
		stopReloadAnimation();
		if( msg != null ) setAltanateView( msg );
		if( bRequest ){
			RequestExtra extra = new RequestExtra();
			extra.bClearList = true;
			extra.msg = msg;
			extra.bRetryAfterMessage = bRetryAfterMessage;
			requestDataUpdate(extra);
		}
	}
	
	void continue_timeline(long delay ){
		if( env.isFinishing() ) return;
		RequestExtra extra = new RequestExtra();
		// Shows the loading text on the next poll only if nothing is currently listed; the extra
		// has no spec, so the updater reuses last_timeline_spec.
		extra.bShowLoadingState = tweet_list.isEmpty();
		requestDataUpdateLater(extra,delay);
	}
	/**
	 * Clears the panel at once, shows the initializing text and queues a clearing load of spec
	 * with the loading state shown.
	 */
	void set_timeline(TimelineSpec spec){
		if( env.isFinishing() ) return;
		clear_timeline();
		TextUtil.ellipsize(spec.title, 20);
		// UIに変更予告を出す
		startReloadAnimation(3000);
		setAltanateView("初期化中です…" );
		// タイムラインを実際に読み込む
		RequestExtra extra = new RequestExtra();
		extra.bClearList = true;
		extra.bShowLoadingState = true;
		extra.spec = spec;
		requestDataUpdate(extra);
	}
	
	/**
	 * Turns a hashtag choice into a search spec (type 5) titled with its caption and with its
	 * append text as the suffix.
	 */
	void update_timeline( QueryInfo qi ){
		if( env.isFinishing() ) return;
		TimelineSpec spec = new TimelineSpec();
		spec.tl_type = 5;
		spec.query = qi.query;
		spec.title = "Twitter: " + qi.caption;
		spec.add_suffix = " "+qi.append ;
		set_timeline(spec);
	}
	// 以前のtimelineを引き続き読み込む。
	void reload_timeline(){
		if( env.isFinishing() ) return;
		if( last_timeline_spec == null ) return;
		// Restarts the last timeline from scratch rather than polling for newer tweets.
		set_timeline(last_timeline_spec);	
	}

	void panel_menu(){
		env.show_dialog(new AlertDialog.Builder(env.context)
		.setCancelable(true)
		.setTitle( last_timeline_spec == null
				? "?"
				: last_timeline_spec.title )
		.setNegativeButton(R.string.cancel,null )
		.setItems(panel_menu_captions, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0: // このパネルを閉じる
					closePanel();
					break;
				case 1: // リロード
					reload_timeline();
					break;
				case 2: // 他アプリで開く
					// Opening in another app does nothing before any timeline is set.
					if( last_timeline_spec != null )
						last_timeline_spec.open_app(env.context);
					break;
				case 3: // ログアウトする
					// Logging out does not touch the list here; any follow-up comes through the
					// auth listener.
					TwitterClient.logout(env.context);
					break;
				}
			}
		}));
	}
	void open_login_page(){
		Intent intent = new Intent(env.context,ActTwitterAuth.class );
		// Starts the login activity with request code 1.
		env.act.startActivityForResult(intent,1 );
	}

	/**
	 * Builds a full-width, left-aligned black-text button with 4 dp top and bottom margins for the
	 * detail dialog.
	 */
	Button prepare_dialog_button(){
		Button v = new Button(env.context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		int p = env.dp2px(4);
		lp.setMargins(0, p, 0, p);
		v.setLayoutParams(lp);
		v.setTextColor(Color.BLACK);
		v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		return v;
	}


	/**
	 * Builds a detail dialog for one tweet: header data, icon, then one button per distinct target
	 * (the author first, then each colored span in the text). Each button closes the dialog and
	 * opens that target through tweet_jump.
	 */
	void tweet_click(int pos){
		if( pos < 0 || pos >= tweet_list.size() ) return;
		final TwitterItem item = tweet_list.get(pos);
		View view = env.inflater.inflate(R.layout.dlg_tweet_detail,null);
		final AlertDialog dialog = new AlertDialog.Builder(env.context)
		.setCancelable(true)
		.setNegativeButton(R.string.close,null)
		.setView(view)
		.create();

		TextView tvUserName = (TextView)view.findViewById(R.id.username);
		TextView tvTime     = (TextView)view.findViewById(R.id.tvTime);
		TextView tvText     = (TextView)view.findViewById(R.id.text);
		TextView tvSource   = (TextView)view.findViewById(R.id.tvSource);
		tvUserName.setText( item.user );
		// The source is HTML with "から" appended; LinkMovementMethod below makes its link
		// clickable.
		tvSource.setText( Html.fromHtml(item.source+"から") );
		tvTime.setText(DateUtils.formatDateTime(env.context,item.created_at,159));
		tvText.setText( item.text_colored );
		tvSource.setMovementMethod(LinkMovementMethod.getInstance());
		
		final ImageView ivIcon = (ImageView)view.findViewById(R.id.icon);
		ivIcon.setImageDrawable(new ColorDrawable(0));
		requestDownloadImage(0, item.user_thumb, new ImageDownloaderCallback() {
			@Override public void onData(Bitmap data) {
				// The icon is set only while the dialog is still open.
				if( dialog.isShowing() ) ivIcon.setImageBitmap(data);
			}
			@Override public void onError(String error_message) {
			}
		});
		LinearLayout detail_panel = (LinearLayout)view.findViewById(R.id.detail_panel);
		
		// Deduplicates targets, so the author's @name and repeated spans each get one button.
		HashSet<String> already_add = new HashSet<String>();
		Button v;
		{
			String s = "@"+item.user;
			already_add.add(s);
			v = prepare_dialog_button();
			v.setText(s);
			v.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();
					tweet_jump(s);
				}
			});
			detail_panel.addView(v);
		}
		for( ForegroundColorSpan span : item.text_colored.getSpans(0,item.text_colored.length(),ForegroundColorSpan.class) ){
			// Span offsets from text_colored are applied to item.text, so both must hold the same
			// characters at the same positions.
			String s = item.text.subSequence( item.text_colored.getSpanStart(span), item.text_colored.getSpanEnd(span) ).toString();
			if( already_add.contains(s) ) continue;
			already_add.add(s);
			v = prepare_dialog_button();
			v.setText(s);
			v.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();
					tweet_jump(s);
				}
			});
			detail_panel.addView(v);
		}
		
		env.show_dialog(dialog);
	}
	
	void tweet_jump(String text){
		char c = text.charAt(0);
		String url = null;
		if( text.startsWith("http") ){
			url = text;
		}else if( c == '@' || c == '＠' ){
			url = "http://twitter.com/"+text.substring(1);
		}else{
			url = "http://twitter.com/search/"+ Uri.encode(text);
		}
		SolvolorUIConfig.open_browser(env, url );
	}
	static Pattern reSecondWord = Pattern.compile("\\s.*");
	/**
	 * Matches "from:" only at the start or after whitespace, so "-from:x" is left unchanged.
	 */
	static Pattern reFrom= Pattern.compile("(?<=^|\\s)from:");
	static String query2caption(String s){
		s = reFrom.matcher(s).replaceAll("@");
		s = reSecondWord.matcher(s).replaceFirst("");
		return s;
	}
	static String query2append(String s){
		s = reFrom.matcher(s).replaceAll("@");
		return s;
	}

	/**
	 * query is the search sent to Twitter with a fixed exclusion appended; caption and append are
	 * built from the raw text without it.
	 */
	static class QueryInfo{
		String query; // 最後に除外指定 -from:sample_bot が付いている 
		String caption;
		String append;
		QueryInfo(String query){
			this.query = query + " -from:sample_bot";
			this.caption = query2caption(query); // キャプションを作る
			this.append = query2append(query);
		}
	}
    
	// ユーザのタイムラインを生成する
	public static void add_panel_user(PanelHolder _holder,String _screen_name){
		// Type 4 loads a user timeline; add_prefix is the screen name plus a space. Unlike
		// create_panel_hashtag, this adds the panel to the holder's adapter.
		TimelineSpec spec = new TimelineSpec();
		// 変数設定
		spec.tl_type = 4;
		spec.title = "Twitter: "+_screen_name;
		spec.query = _screen_name;
		spec.add_prefix = _screen_name+" ";
		SolvolorPanelBase panel = new PanelTwitter(_holder,spec);
		((PanelAdapter)(_holder.getAdapter())).add(panel);
	}
    
	// ハッシュタグ(自動付与用)からタイムラインを生成する
	public static PanelTwitter create_panel_hashtag(PanelHolder _holder,String _caption,String _append,String _hashtag){
		// Type 5 is a search; the caller must add the returned panel to its holder.
		TimelineSpec spec = new TimelineSpec();
		// 変数設定
		spec.tl_type = 5;
		spec.title = "Twitter: "+ _caption;
		spec.add_suffix = " " + _append;
		spec.query = _hashtag;
		return new PanelTwitter(_holder,spec);
	}
    
	/**
	 * Compares against the stored query, which already includes the exclusion suffix.
	 */
	static QueryInfo find(ArrayList<QueryInfo> list,String query){
		for( QueryInfo q : list ){
			if( q.query.equals(query) ) return q;
		}
		return null;
	}
	
	// 番組情報からハッシュタグの一覧を設定する
	String querylist_signiture_pre = "";
	/**
	 * Collects non-blank "twitter" meta values as queries, falling back to a fixed hashtag when
	 * there are none, and does nothing if the query list is unchanged.
	 */
	public void setProgram( String station_id,SolvolorProgram.Item prog){
		ArrayList<QueryInfo> hashtag_list = new ArrayList<QueryInfo>();
		if( prog != null && prog.list_meta != null ){
			for( Meta meta : prog.list_meta ){
				if( meta.name.equals("twitter") ){ // ハッシュタグが書かれたmetaがある
					if( meta.value != null ){
						String v = meta.value.trim();
						if( v.length() > 0 ) hashtag_list.add( new QueryInfo(v) );
					}
				}
			}
		}
		if( hashtag_list.size() == 0 ){
			hashtag_list.add( new QueryInfo("#solvolor") );
		}
		// 変化のない場合はスキップ
		StringBuilder sb = new StringBuilder();
		for( QueryInfo qi : hashtag_list ){
			// Example: two queries give "#a -from:… <> #b -from:…" as the signature compared
			// below.
			if( sb.length() > 0 ) sb.append("<>");
			sb.append(qi.query);
		}
		String sign = sb.toString();
		if( sign.equals( querylist_signiture_pre ) ) return;
		querylist_signiture_pre = sign;
		
		if( hashtag_dialog != null ){
			// An open chooser lists the old queries, so it is cancelled before query_selection is
			// replaced.
			hashtag_dialog.cancel();
			hashtag_dialog = null;
		}
		query_selection = hashtag_list;
		llFooter.setVisibility( query_selection.size() >= 2 ? View.VISIBLE : View.GONE );
		QueryInfo qi = hashtag_list.get(0);
		// Reloads only when the first query differs from the current spec's query, so a changed
		// second entry updates just the chooser.
		if( last_timeline_spec == null 
		|| !qi.query.equals( last_timeline_spec.query )
		){
			update_timeline(qi);
		}
	}
	
	AlertDialog hashtag_dialog = null;
	ArrayList<QueryInfo> query_selection;
	/**
	 * Does nothing with one or no choices; a picked entry loads through update_timeline and clears
	 * hashtag_dialog.
	 */
	void hashtag_choice(){
		if( query_selection.size() <= 1 ) return;
		String [] caption = new String[query_selection.size()];
		for( int i=0,ie=caption.length;i<ie;++i ){
			caption[i] = query_selection.get(i).caption;
		}
		hashtag_dialog = new AlertDialog.Builder(env.context)
		.setCancelable(true)
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				hashtag_dialog = null; 
			}
		})
		.setItems(caption,new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				update_timeline( query_selection.get(which) );
				hashtag_dialog = null; 
			}
		})
		.create();
		env.show_dialog(hashtag_dialog);
	}
}
