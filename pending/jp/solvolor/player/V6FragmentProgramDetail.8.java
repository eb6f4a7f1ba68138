package jp.solvolor.Player;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.Player.helper.TimelineClickable;

// This file shows one part of the class V6FragmentProgramDetail: the feed task classes,
// the list adapters and their view holders for songs, timeline posts and events.
// Members declared elsewhere in the class that this part uses:
//   final Runnable proc_timeline_time
//   final TimelineClickable.ClickListener timeline_click_listener
//   void updateDetailMenu()
//   void updateTopics()
//   private void addMylistSong(SolvolorFeed item)
//   private void banner_update(SolvolorFeed.List list)
//   private void extra_update(SolvolorFeed.List list)
public class V6FragmentProgramDetail extends SolvolorFragmentBase implements View.OnClickListener, TimeSeekBar.OnSeekBarChangeListener {
	
	boolean is_blue;
	boolean is_future;
	boolean is_live;
	SolvolorStation station;
	SolvolorProgram.Item showing_program;
	long program_end;
	V6FeedLoader.FeedState feed_state;
	
	TextView tvTime;

	SongAdapter song_adapter;
	TimelineAdapter timeline_adapter;
	
	// ------------------------------------------------------
	// feed loader

	class FeedTaskExtra extends V6FeedLoader.FeedTask {
		/**
		 * Each task type overrides clone to return its own class, so a copy keeps the subclass's
		 * parse and postBackground.
		 */
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskExtra dst = new FeedTaskExtra();
			dst.copyFrom(this);
			return dst;
		}
		
		public FeedTaskExtra(){
			// Both waits are 5000 ms (5 s), whether the last fetch succeeded or failed.
			wait_after_ok = 5000L;
			wait_after_ng = 5000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			return SolvolorFeed.parseRoot(TextUtil.xml_document(file),file.lastModified(),log); 
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			extra_update( (SolvolorFeed.List) feed );
			feed_state = state;
		}
	}
	
	class FeedTaskCM extends V6FeedLoader.FeedTask {
		public FeedTaskCM(){
			// Both waits are 11000 ms (11 s).
			wait_after_ok = 11000L;
			wait_after_ng = 11000L;
		}
		
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskCM dst = new FeedTaskCM();
			dst.copyFrom(this);
			return dst;
		}
		
		@Override public Object parse(File file) throws Throwable{
			return SolvolorFeed.parseRoot(TextUtil.xml_document(file),file.lastModified(),log); 
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			banner_update( (SolvolorFeed.List) feed );
			feed_state = state;
		}
	}
	
	class FeedTaskEvent extends V6FeedLoader.FeedTask {
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskEvent dst = new FeedTaskEvent();
			dst.copyFrom(this);
			return dst;
		}
		
		public FeedTaskEvent(){
			// 300000 ms (5 min) after success, 120000 ms (2 min) after failure.
			wait_after_ok = 300000L;
			wait_after_ng = 120000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			return RadioWeb.parseList(file,log);
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			feed_state = state;

			// Only a change from empty to non-empty calls updateDetailMenu. Later refreshes, or a
			// feed that stays empty, leave the menu alone.
			boolean bRedraw = events_list.isEmpty();
			events_list.clear();
			events_list.addAll((RadioWeb.List)feed);
			events_adapter.notifyDataSetChanged();
			
			if( bRedraw && events_list.isEmpty() == false){
				updateDetailMenu();
			}
		}
	}
	
	class FeedTaskTimeline extends V6FeedLoader.FeedTask {
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskTimeline dst = new FeedTaskTimeline();
			dst.copyFrom(this);
			return dst;
		}
		
		public FeedTaskTimeline(){
			// 120000 ms (2 min) either way.
			wait_after_ok = 120000L;
			wait_after_ng = 120000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			return SolvolorFeed.parseRoot(TextUtil.xml_document(file),file.lastModified(),log); 
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			feed_state = state;

			// Same rule as the events feed: the menu is rebuilt only when the first posts arrive.
			boolean bRedraw = timeline_list.isEmpty();
			timeline_list.clear();
			timeline_list.addAll( (SolvolorFeed.List)feed );
			timeline_adapter.notifyDataSetChanged();

			if( bRedraw && timeline_list.isEmpty() == false){
				updateDetailMenu();
			}
			// Runs after the list is replaced and the adapter is notified, so the relative times
			// are refreshed against the new items.
			proc_timeline_time.run();
		}
	}
	
	final RadioWeb.List events_list = new RadioWeb.List();
	final SolvolorFeed.List topics_list = new SolvolorFeed.List();
	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();
	final SolvolorFeed.List song_list = new SolvolorFeed.List();

	
	class FeedTaskTopics extends V6FeedLoader.FeedTask {
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskTopics dst = new FeedTaskTopics();
			dst.copyFrom(this);
			return dst;
		}
		
		public FeedTaskTopics(){
			wait_after_ok = 5000L;
			wait_after_ng = 5000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			return SolvolorFeed.parseRoot(TextUtil.xml_document(file),file.lastModified(),log); 
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			feed_state = state;

			// Topics have no adapter here; updateTopics redraws them from topics_list.
			topics_list.clear();
			topics_list.addAll( (SolvolorFeed.List)feed );
			
			updateTopics();
		}
	}
	
	class FeedTaskSong extends V6FeedLoader.FeedTask {
		boolean is_history = false;
		
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskSong dst = new FeedTaskSong();
			dst.copyFrom(this);
			dst.is_history = is_history;
			// The clone keeps is_history and the interval last chosen by parse, not the
			// constructor default of 120000.
			dst.wait_after_ok = this.wait_after_ok;
			return dst;
		}
		
		public FeedTaskSong(){
			wait_after_ok = 120000L;
			wait_after_ng = 120000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			// The interval is chosen in parse, so it takes effect for the wait after this
			// successful fetch, using the is_history value that the last updateURL set.
			if( ! is_history ){
				wait_after_ok = 120000L; // 2分
			}else{
				// The value is 2^61-1 ms, far beyond any program's lifetime, so a past program's
				// song list is fetched once and not refreshed. It sits well below Long.MAX_VALUE,
				// so adding a millisecond clock value to it still fits in a long.
				wait_after_ok = 2305843009213693951L; // 過去の番組なので実質的に更新しない
			}
			return SolvolorFeed.parseRoot(TextUtil.xml_document(file),file.lastModified(),log); // 曲リスト
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			feed_state = state;
			song_list.clear();
			song_list.addAll( (SolvolorFeed.List)feed );
			song_adapter.notifyDataSetChanged();
			// Unlike events and timeline, every song refresh updates the menu, even when the list
			// is empty.
			updateDetailMenu();
		}
		
		// 条件が整わなければ false
		public boolean updateURL(){
			// Returns false, leaving url untouched, when the program is not live and is either
			// unknown or in the future. When it returns true, station must be non-null, because
			// station.id is read below.
			boolean bSucceeded = false;
			if( is_live ){
				is_history = false;
				bSucceeded = true;
			}else{
				// 番組が未定、または未来の番組なら取得しない
				if( showing_program == null || is_future) return bSucceeded;
				
				long now = System.currentTimeMillis();
				// A program still on air uses the station's latest-song feed. Once program_end has
				// passed, it switches to a history query bounded by the program's start and end
				// times.
				if( now < program_end ){
					is_history = false;
				}else{
					is_history = true;
				}
				bSucceeded = true;
			}

			if( is_history ){
				// 番組の放送時間を指定して取得
				url = String.format(
					"%s/v2/api/noa?station_id=%s&ft=%s&to=%s"
					,env.getMeta().getURL( 51 )
					,station.id
					, SolvolorTime.formatNoaTimeSpec(showing_program.time_start)
					, SolvolorTime.formatNoaTimeSpec(showing_program.time_end)
				);
			}else{
				// 放送局の最新曲フィード
				url = String.format(
					"%s/v3/feed/%s/noa/%s.xml"
					,env.getMeta().getURL( 51 )
					,env.getMeta().getAppID()
					,station.id
				);
			}
			return bSucceeded;
		}
	}
	
	class SongAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		@Override public int getCount() {
			return song_list.size();
		}
		@Override public Object getItem(int position) {
			// Out-of-range positions give null. bindData then leaves a recycled view showing its
			// previous content.
			return position >= 0 && position < song_list.size() ? song_list.get(position) : null;
		}
		@Override public long getItemId(int position) {
			// Every row reports id 0.
			return 0L;
		}
		@Override public View getView(int position, View view, ViewGroup parent) {
			SolvolorFeed  item = (SolvolorFeed) getItem(position);
			if(view != null ){
				// Recycled views depend on the holder constructor having set itself as the view's
				// tag.
				SongViewHolder holder = (SongViewHolder) view.getTag();
				holder.bindData(env,item);
			}else{
				view = env.getLayoutInflater().inflate(R.layout.v6_lv_song,parent,false);
				new SongViewHolder(view).bindData(env,item);
			}
			return view;
		}
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }
	}

	static class SongViewHolder{
		final ImageView ivImage;
		final TextView tvArtist;
		final TextView tvTitle;
		final TextView tvTime;
		final TextView tvProgram;
		
		final View vBorder;
		
		final View btnMylist;
		final View btnPurchase;
		final TextView tvMylist;
		final TextView tvPurchase;
		
		
		public SongViewHolder(View contentView){
			contentView.setTag(this);
			ivImage = (ImageView) contentView.findViewById(R.id.ivImage);
			tvArtist = (TextView) contentView.findViewById(R.id.tvArtist);
			tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
			tvTime = (TextView) contentView.findViewById(R.id.tvTime);
			tvProgram = (TextView) contentView.findViewById(R.id.tvProgram);

			vBorder = contentView.findViewById(R.id.vBorder);
			
			btnMylist = contentView.findViewById(R.id.btnMylist);
			btnPurchase = contentView.findViewById(R.id.btnPurchase);
			tvMylist = (TextView) contentView.findViewById(R.id.tvMylist);
			tvPurchase = (TextView) contentView.findViewById(R.id.tvPurchase);
		}
		
		public void bindData(final SolvolorFragmentEnv env,final SolvolorFeed item ){
			if(item != null ){
				ActCustomSchema.image_downloader.bindImageView( ivImage, item.img , null );
				tvArtist.setText(item.artist);
				tvTitle.setText(item.title);
				// If the stamp cannot be parsed or formatted, the raw stamp string is shown
				// instead.
				try{
					tvTime.setText( SolvolorTime.formatSongTimeProgramDetail( SolvolorTime.parseFeedStamp( item.stamp ) ) );
				}catch(Throwable ex){
					tvTime.setText( item.stamp );
				}
				
				final V6FragmentProgramDetail fragment = (V6FragmentProgramDetail)env.fragment;

				SolvolorStation station = env.getSolvolor().findStationFromID(item.station_id);
				tvProgram.setText( station != null ? station.name : "" );

				// Colours follow the fragment's is_blue theme, as do the text and icon choices
				// below.
				vBorder.setBackgroundColor( fragment.is_blue ? 0xff7fb8cf : 0xffdf9dad );

				btnMylist.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						fragment.addMylistSong(item);
						
					}
				});
				
				tvMylist.setTextColor( fragment.is_blue ? 0xff00a7e9 : 0xffe73c64);
				tvMylist.setCompoundDrawablesWithIntrinsicBounds(
					fragment.is_blue
						? R.drawable.onair_mylist_add_blue
						: R.drawable.onair_mylist_add_pink
					,0,0,0
				);
				// Purchase is enabled when either link is non-empty. Otherwise the listener is
				// cleared, so a recycled row cannot open the dialog for an earlier item.
				if( TextUtils.isEmpty(item.amazon) == false || TextUtils.isEmpty(item.recochoku) == false ){
					btnPurchase.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							fragment.env.act.show_dialog(V6DlgPurchase.create(fragment.env,fragment.is_blue,item,fragment.purchase_dialog_callback));
						}
					});
					tvPurchase.setTextColor( fragment.is_blue ? 0xff00a7e9 : 0xffe73c64);
					tvPurchase.setCompoundDrawablesWithIntrinsicBounds( fragment.is_blue
						? R.drawable.onair_purchase_blue
						: R.drawable.onair_purchase_pink
					,0,0,0
					);
				}else{
					btnPurchase.setOnClickListener(null);
					tvPurchase.setTextColor(0xff838383);
					tvPurchase.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.onair_purchase_grey
					,0,0,0);
				}
			}
		}
	}
	
	//////////////////////////
	// タイムライン関連

	static class TimelineViewHolder{
		long time;
		final View viewRoot;
		final ImageView ivImage;
		final TextView tvTime;
		final TextView tvUser;
		final TextView tvText;
		final TextView tvRetweet;
		
		public TimelineViewHolder(View contentView){
			contentView.setTag(this);
			viewRoot = contentView;
			ivImage = (ImageView) contentView.findViewById(R.id.ivImage);
			tvTime = (TextView) contentView.findViewById(R.id.tvTime);
			tvUser = (TextView) contentView.findViewById(R.id.tvUser);
			tvText = (TextView) contentView.findViewById(R.id.tvText);
			tvRetweet = (TextView) contentView.findViewById(R.id.tvRetweet);
		}
		
		@SuppressLint("SetTextI18n")
		public void bindData(SolvolorFragmentEnv env,final TimelineAdapter adapter,final SolvolorFeed item){
			if( item != null ){
				SolvolorFeed.SnsExtra extra = item.sns_extra;
				ActCustomSchema.image_downloader.bindImageView( ivImage, item.img , null );
				// Unlike the song row, a stamp that fails to parse is not caught here.
				time = SolvolorTime.parseFeedStamp( item.stamp );
				updateTime( System.currentTimeMillis() );
				tvUser.setText(item.name);
				
				SolvolorFeed.SnsTwitterRetweet retweet = ( extra == null ? null : extra.twitter_retweet );
				if( retweet != null && ! TextUtils.isEmpty(retweet.name) ){
					tvRetweet.setVisibility(View.VISIBLE);
					tvRetweet.setText("Retweeted by " + retweet.name);
				}else{
					tvRetweet.setVisibility(View.GONE);
				}
				
				// 最後にタップされた項目だけリンクを有効にする
				if( adapter.last_tap_item == item ){
					tvText.setMovementMethod(LinkMovementMethod.getInstance());
					tvText.setText(TimelineClickable.getSnsTextAsClickable(item,((V6FragmentProgramDetail)env.fragment).timeline_click_listener));
					viewRoot.setOnClickListener(null);
				}else{
					tvText.setMovementMethod(null);
					// toString drops the spans, so rows that were not tapped show plain text and
					// the whole row acts as the tap target.
					tvText.setText(TimelineClickable.getSnsTextAsClickable(item,((V6FragmentProgramDetail)env.fragment).timeline_click_listener).toString());
					viewRoot.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							adapter.last_tap_item = item;
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
		
		@SuppressLint("SetTextI18n")
		public void updateTime(long now){
			// Integer division truncates. A delta of 150000 ms shows 2 with the minute suffix,
			// 7200000 ms shows 2 hours, and anything under 60000 ms gets the fixed just-now text.
			long delta = now - time;
			if( delta < 60000L ){
				tvTime.setText("\u3064\u3044\u5148\u7a0b");
			}else if( delta < 3600000L ){
				tvTime.setText(delta / 60000L + "\u5206\u524d");
			}else if( delta < 86400000L ){
				tvTime.setText(delta / 3600000L + "\u6642\u9593\u524d");
			}else{
				tvTime.setText(delta / 86400000L + "\u65e5\u524d");
			}
		}
	}
	
	class TimelineAdapter extends BaseAdapter{
		SolvolorFeed last_tap_item;
		
		@Override public int getCount() {
			return timeline_list.size();
		}
		@Override public Object getItem(int position) {
			return position >= 0 && position < timeline_list.size() ? timeline_list.get(position) : null;
		}
		@Override public long getItemId(int position) {
			return 0L;
		}
		@Override public View getView(int position, View view, ViewGroup parent) {
			SolvolorFeed item = (SolvolorFeed) getItem(position);
			if( view != null ){
				TimelineViewHolder holder = (TimelineViewHolder) view.getTag();
				holder.bindData(env,this,item);
			}else{
				view = env.getLayoutInflater().inflate(R.layout.v6_lv_timeline,parent,false);
				new TimelineViewHolder(view).bindData(env,this,item);
			}
			return view;
		}
	}
	
	final V6DlgPurchase.Callback purchase_dialog_callback = new V6DlgPurchase.Callback() {
		
		@Override
		public void onClick(String url) {
			env.act.open_browser(url);
		}
	};

	////////////////////////////////////////////////////////
	// イベント
	
	static class EventsViewHolder{
		TextView tvType;
		TextView tvTitle;
		TextView tvDesc;
		TextView tvOnAir;
		ImageView ivStation;
		ImageView ivImage;
		public EventsViewHolder(View contentView) {
			tvType = (TextView) contentView.findViewById(R.id.tvType);
			tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
			tvDesc = (TextView) contentView.findViewById(R.id.tvDesc);
			tvOnAir = (TextView) contentView.findViewById(R.id.tvOnAir);
			ivStation = (ImageView) contentView.findViewById(R.id.ivStation);
			ivImage = (ImageView) contentView.findViewById(R.id.ivImage);
			contentView.setTag(this);
		}
		
		@SuppressLint("SetTextI18n")
		public void bindData(SolvolorFragmentEnv env,RadioWeb item,boolean is_blue){
			// Any type other than exactly "event", including null, is shown as INFO with a
			// theme-coloured background.
			if( "event".equals(item.type) ){
				tvType.setText("EVENT");
				UIUtil.setBackground(tvType,ContextCompat.getDrawable(env.act,R.drawable.events_event_bg));
			}else{
				tvType.setText("INFO");
				UIUtil.setBackground(
					tvType
					,ContextCompat.getDrawable(
						env.act
						,is_blue
							? R.drawable.events_info_bg_blue
							: R.drawable.events_info_bg_pink
					)
				);
			}
			
			tvTitle.setText(DataUtil.font_taisaku( item.title,false));
			// HTML is reduced to plain text and runs of whitespace, including newlines, collapse
			// to single spaces.
			tvDesc.setText( DataUtil.font_taisaku( Html.fromHtml(item.description).toString().replaceAll("\\s+"," "),false));
			
			if( TextUtils.isEmpty(item.onair )){
				tvOnAir.setVisibility(View.GONE);
			}else{
				tvOnAir.setVisibility(View.VISIBLE);
				tvOnAir.setText(item.onair);
			}
			
			// A missing logo clears the image, so a recycled row does not keep the previous
			// station's logo.
			Bitmap b = env.act.station_logo_1.get(item.station_id);
			if( b== null ){
				ivStation.setImageDrawable(null);
			}else{
				ivStation.setImageBitmap(b);
			}
			
			ActCustomSchema.image_downloader.bindImageView(ivImage, item.image_url, null );
		}
	}

	class EventsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		@Override public int getCount() {
			return events_list.size();
		}
		@Override public Object getItem(int position) {
			return position >= 0 && position < events_list.size() ? events_list.get(position) : null;
		}
		@Override public long getItemId(int position) {
			return 0L;
		}
		@Override public View getView(int position, View view, ViewGroup parent) {
			RadioWeb item = (RadioWeb) getItem(position);
			if( view != null ){
				EventsViewHolder holder = (EventsViewHolder) view.getTag();
				holder.bindData(env,item,is_blue);
			}else{
				view = env.getLayoutInflater().inflate(R.layout.v6_lv_events,parent,false);
				new EventsViewHolder(view).bindData(env,item,is_blue);
			}
			return view;
		}
		/**
		 * Positions outside the list give a null item and are ignored.
		 */
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RadioWeb item = (RadioWeb)  getItem(position);
			if( item != null ){
				env.act.open_browser(item.detail_url);
			}
		}
	}
	
	EventsAdapter events_adapter;

}
