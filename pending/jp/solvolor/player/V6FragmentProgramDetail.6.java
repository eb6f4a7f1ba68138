package jp.solvolor.Player;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.galdenia.social.FacebookActivityHelper;
import jp.galdenia.social.TwitterClient;
import jp.galdenia.view.TimeSeekBar;
import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.Player.helper.ShareInfo;
import jp.solvolor.Player.helper.ShareType;
import jp.solvolor.Player.table.OnAirClip;

public class V6FragmentProgramDetail extends SolvolorFragmentBase implements View.OnClickListener, TimeSeekBar.OnSeekBarChangeListener {

	static final Pattern reTopicsTime = Pattern.compile("(\\d+:\\d+)");

	boolean is_live;
	boolean is_future;
	boolean is_blue;
	boolean is_stopper_set = false;
	long program_start,program_end,program_duration,mStreamTimeUpdate;
	long recovery_seek_time;
	boolean mIsCurrentStream;
	boolean isClosingShareDialog;
	SolvolorStation station;
	TimeSeekBar seekbar;
	TextView tvTime;
	View btnTwitter;
	View btnFacebook;
	SolvolorManager.AreaOrRegion aor;
	SolvolorProgram.Item showing_program;
	boolean before_share_is_playing;
	SolvolorStation before_share_station;
	String before_share_area_id;
	long before_share_seek_time;
	long before_share_program_start;
	long before_share_program_end;

	final RadioWeb.List events_list = new RadioWeb.List();
	final SolvolorFeed.List topics_list = new SolvolorFeed.List();
	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();
	final SolvolorFeed.List song_list = new SolvolorFeed.List();

	final View.OnClickListener program_info_opener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openProgramDetailDelayed(1);
		}
	};
	final View.OnClickListener events_opener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openProgramDetailDelayed(2);
		}
	};
	final View.OnClickListener song_opener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openProgramDetailDelayed(4);
		}
	};
	final View.OnClickListener timeline_opener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openProgramDetailDelayed(3);
		}
	};
	
	private boolean TS_startPlaying(long new_seek,boolean bFromSeek,boolean bFromShareDialog){
		// The pending seekbar update is cancelled even when this method returns false.
		env.handler.removeCallbacks(proc_updateSeekbar);
		if( showing_program == null ) return false;

		boolean bNoLimit = bFromShareDialog && is_live;
		// Playback is refused until one minute plus the player's buffer duration has passed since
		// the program start. With a 30 s buffer and the program starting one minute from now,
		// remain = 60000 + 60000 + 30000 = 150000 ms, which is shown as "2分".
		long remain = showing_program.time_start + 60000 + 1000L * env.getPlayStatus().getBufferDuration() - System.currentTimeMillis();
		if( remain > 0 ){
			// Only the largest unit of at least 1 is shown, and the division truncates, so 150000
			// ms reads as 2 minutes, not 2.5.
			env.show_toast(true,String.format(
				"この番組を聴けるのはおよそ%s後です"
				,remain >= TimeUnit.DAYS.toMillis(1) ? String.format("%s日",remain/TimeUnit.DAYS.toMillis(1))
					:  remain >= TimeUnit.HOURS.toMillis(1) ? String.format("%s時間",remain/TimeUnit.HOURS.toMillis(1))
					:  remain >= TimeUnit.MINUTES.toMillis(1) ? String.format("%s分",remain/TimeUnit.MINUTES.toMillis(1))
					: String.format("%s秒",remain/ TimeUnit.SECONDS.toMillis(1))
			));
			return false;
		}

		log.d("TS_startPlaying: st id=%s,tf=%s,af=%s. pg t=%s,in_ng=%s,out_ng=%s"
		,station.id,station.timefree,station.areafree
		,SolvolorTime.formatEPGTimeSpec( showing_program.time_start)
		,showing_program.ts_in_ng
		,showing_program.ts_out_ng
		);

		PlayRestriction ae = getAreaErrorMessage(true);
		// A null restriction means playback may start. Type 2 is tolerated only for seeks, so a
		// seek inside an already playing program is not blocked by it.
		if( ae == null || (ae.type==2 && bFromSeek) ){
			// 1: 共有ダイアログからの再生, 2: ライブの時間制限なし
			int bit_flags = (bFromShareDialog ? 1 : 0 )
							| ( bNoLimit ?  2 : 0 );
			this.recovery_seek_time = 0;

			// 共有ページからシェアプレイが開始したらビーコンを送信する
			// シェアURLを変更 processed1 -> processed2
			if( "share_url_processed1".equals( share_url ) ){
				share_url = "share_url_processed2";
				ShareInfo.sendSharePlayBeacon( env.getSolvolor(), station.id, SolvolorTime.formatTSTimeSpec(new_seek) );
			}

			env.getSolvolor().play_start(getAreaOrRegionId(), station, program_start, program_end, new_seek, bit_flags, null);
			// Seeks and share-dialog plays are not tracked as new play starts.
			if( ! bFromSeek && ! bFromShareDialog ){
				env.act.trackPlayStart(getAreaOrRegionId(), station, new_seek);
			}

			mStreamTimeUpdate = 0;

			if( bFromShareDialog && share_dialog != null ) share_dialog.onPlayStart(true);
			return true;
		}else{
			// On a refused seek, type 3 falls back to the live stream and types 1 and 4 stop at
			// the requested position. Other types only show the message. Both actions are posted,
			// so they run after this method returns.
			if( bFromSeek ){
				if( ae.type == 3 ){
					// ライブストリームに戻す
					env.handler.post(proc_error_to_live);
				}else if( ae.type == 4 || ae.type == 1 ){
					this.recovery_seek_time = new_seek;
					env.handler.post(proc_error_to_stop);
				}
			}
			
			env.show_toast(true,ae.msg);
			return false;
		}
	}
	

	final Runnable proc_error_to_stop = new Runnable() {
		@Override
		public void run() {
			// recovery_seek_time is cleared after use, so a later stop does not resume at a stale
			// position.
			env.getSolvolor().play_stop(PlayStopReason.UserControl, recovery_seek_time);
			recovery_seek_time = 0;

		}
	};
	final Runnable proc_error_to_live =new Runnable() {
		@Override
		public void run() {
			flickToLive(1,station.id,getAreaOrRegionId());
		}
	};

	/**
	 * type is interpreted by TS_startPlaying: 2 is allowed for seeks, 3 returns to live, and 1 and
	 * 4 stop playback.
	 */
	public static class PlayRestriction{
		public int type;
		public String msg;
		public PlayRestriction(int type,String msg){
			this.type = type;
			this.msg = msg;
		}
	}

	/**
	 * True only while a share URL is held and the station, start and end all match the program
	 * opened from it exactly.
	 */
	public boolean isProgramFromShare(SolvolorStation station, long start, long end){
		return !TextUtils.isEmpty( share_url ) && station != null && station.equals( this.station ) && start == this.program_start && end == this.program_end;
	}

	String getAreaOrRegionId(){
		return aor == null ? null : aor.getAreaOrRegionId();
	}

	void playLive(){
		if(station ==  null){
			log.d("missing station.");
			return;
		}

		boolean user_is_areafree = env.getSolvolor().getLoginState().isAreaFree();

		SolvolorStation.List station_list_local;
		station_list_local = env.getSolvolor().getStationList( env.getSolvolor().getLocalArea().id );
		// Stations outside the local area need both an area-free station and an area-free user.
		// Local stations skip both checks.
		if( station_list_local.findStation(station.id) == null ){
			// 地元エリア外の放送局
			if( ! station.areafree ){
				env.show_toast(false,"エリアフリー非対応局です");
				return;
			}
			if( ! user_is_areafree ){
				env.show_dialog( DlgPremiumGuide.create( env.act ) );
				return;
			}

		}
		String area_id = getAreaOrRegionId();
		if( area_id == null ){
			env.show_toast(false,"地域が不明です");
		}else{
			// Zero start and end times request the live stream rather than a timefree range.
			env.getSolvolor().play_start(area_id, station, 0L, 0L,0, 0);
			env.act.trackPlayStart(area_id, station);
		}
	}
	
	public boolean isPlayStatusModified() {
		return isClosingShareDialog || ( share_dialog != null && modify_from_dialog );
	}
	
	private void openShareTargetDialog(){
		if(showing_program==null) return;
		env.act.trackShare(getAreaOrRegionId(), station, is_live ? 0 : seekbar.getProgress() + showing_program.time_start);

		this.modify_from_dialog = false;

		PlayStatusReceiver play_status = env.getPlayStatus();
		// 再生状態を保存
		before_share_is_playing = play_status.isPlaying();
		before_share_station = play_status.getStation();
		// With nothing playing, the area, position and bounds keep the values from the previous
		// share.
		if( before_share_station != null ){
			before_share_area_id = play_status.getAreaOrRegionId();
			// The saved position is 0 when live. When this program is the current stream, it is
			// the seekbar position clamped into the program. For example, start 1000, end 5000 and
			// progress 4500 give 5500, which is clipped to 4999. Otherwise the player's fallback
			// time is used.
			before_share_seek_time = play_status.isLive() ? 0 : mIsCurrentStream
				? clipLong(program_start,program_end-1,program_start + seekbar.getProgress())
				: play_status.getFallbackStreamTime();
			before_share_program_start = play_status.isLive() ? 0 : play_status.getProgramStart();
			before_share_program_end = play_status.isLive() ? 0 : play_status.getProgramEnd();
		}
		PlayRestriction pr = getAreaErrorMessage(true);
		// Live programs pass the elapsed wall-clock time and the scheduled length. Timefree
		// programs pass the seekbar position and program_duration.
		share_dialog = V6DlgShareTarget.create(
			env, is_blue, is_future, aor.getAreaOrRegionId(), station, showing_program
			,is_live ?  System.currentTimeMillis() - showing_program.time_start : seekbar.getProgress()
			,is_live ?  showing_program.time_end - showing_program.time_start : program_duration
			,pr == null ? null : pr.msg
			,share_dialog_listener
		);
		env.act.show_dialog(share_dialog.dialog);
	}
	V6DlgShareTarget share_dialog;
	String share_url;

	/**
	 * Requires min <= max. For example, clipLong(0,10,15) returns 10 and clipLong(0,10,-3) returns
	 * 0.
	 */
	public static long clipLong(long min, long max, long v){
		return v < min ? min : v > max ? max : v;
	}
	boolean modify_from_dialog;
	
	//----------------------------------------------------------------------------------
	
	void stopAutoStopMode(String cause){
		// The stopper is always cleared. The flag and log change only if it was set here.
		env.getSolvolor().setStopper(0L);
		if( is_stopper_set ){
			is_stopper_set = false;
			log.d("stopAutoStopMode: is_stopper_set=false. cause=%s",cause);
		}
	}
	
	//----------------------------------------------------------------------------------

	public static String renderHTML(SolvolorProgram.Item program_item){
		StringBuilder sb = new StringBuilder();
		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		sb.append("</head>");
		sb.append("<body style=\"padding:1eX\">");
		// Without a title, desc and info are ignored and a no-information notice is rendered
		// instead.
		if( program_item.title != null ){
			if( !TextUtils.isEmpty(program_item.desc) ){
				sb.append("<font size=3>");
				sb.append(DataUtil.font_taisaku(program_item.desc,true));
				sb.append("</font><br>");
				sb.append("<br>");
			}
			if( !TextUtils.isEmpty(program_item.info) ){
				sb.append("<font size=3>");
				sb.append(DataUtil.font_taisaku(program_item.info,true));
				sb.append("</font><br>");
				sb.append("<br>");
			}
		}else{
			sb.append("<font size=3><b>現在放送中の番組情報はございません<b></font>");
		}
		sb.append("</body>");
		return sb.toString();
	}


	public static String renderHTMLError(String msg){
		StringBuilder sb = new StringBuilder();
		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		sb.append("</head>");
		sb.append("<body style=\"padding:1eX\">");
		if( msg != null ){
			sb.append( DataUtil.font_taisaku(msg,true) );
		}
		sb.append("<br><p style=\"height:3em\"></p>");
		sb.append("</body>");
		return sb.toString();
	}

	static String renderProgramDesc(SolvolorProgram.Item program_item){
		StringBuilder sb = new StringBuilder();
		
		// A null program gives an empty string.
		if( program_item != null ){
			if( !TextUtils.isEmpty(program_item.desc) ){
				if( sb.length() > 0) sb.append(" ");
				// Whitespace, ideographic spaces and the U+FFFC–U+FFFF range, which includes the
				// object replacement character, collapse to single spaces so the text fits one
				// summary line.
				sb.append(
					Html.fromHtml(program_item.desc)
						.toString()
						.replaceAll("[\\s\u3000\\ufffc-\\uffff]+"," ")
						.trim()
				);
			}
			if( !TextUtils.isEmpty(program_item.info) ){
				if( sb.length() > 0) sb.append(" ");
				sb.append(
					Html.fromHtml(program_item.info)
						.toString()
						.replaceAll("[\\s\u3000\\ufffc-\\uffff]+"," ")
						.trim()
				);
			}
		}
		return sb.toString();
	}
	
	LinearLayout llDetailMenu;
	LinearLayout llTopics;

	private void disposeDetailMenu() {
		if( llDetailMenu != null ) {
			ViewGroupTraverser.traverse(llDetailMenu, new ViewGroupTraverser.Callback(){
				@Override
				public void onView(View v) {
					v.setOnClickListener(null);
				}
			});
		}
	}

	void updateDetailMenu(){
		if( llDetailMenu != null ){

			// Listeners are detached before the views are removed, so the discarded rows no longer
			// refer to this fragment's openers.
			ViewGroupTraverser.traverse(llDetailMenu,new ViewGroupTraverser.Callback(){
				@Override
				public void onView(View v){
					v.setOnClickListener(null);
				}
			});
			llDetailMenu.removeAllViews();

			// Live shows info, song, timeline and events in blue. Future shows only info and
			// events. Past programs use pink and have no timeline row.
			if( is_live ){
				if( showing_program != null ){
					addMenuButton(true,R.drawable.detail_info_blue,"番組情報",renderProgramDesc(showing_program),program_info_opener);
				}
				if( song_list.size() > 0 ){
					String s = getCurrentSongText();
					if(s == null) s = "";
					addMenuButton(true,R.drawable.detail_song_blue,"オンエア曲",s,song_opener);
				}
				if( timeline_list.size() > 0 ){
					addMenuButton(true,R.drawable.detail_timeline_blue,"タイムライン","出演者やリスナーのつぶやき",timeline_opener);
				}
				if( events_list.size() > 0 ){
					addMenuButton(true,R.drawable.detail_related_blue,"他の番組・イベント情報","この放送局のおすすめ番組、おすすめ情報",events_opener);
				}
			}else if( is_future ){
				if( showing_program != null ){
					addMenuButton(true,R.drawable.detail_info_blue,"番組情報",renderProgramDesc(showing_program),program_info_opener);
				}
				if( events_list.size() > 0 ){
					addMenuButton(true,R.drawable.detail_related_blue,"他の番組・イベント情報","この放送局のおすすめ番組、おすすめ情報",events_opener);
				}
			}else {
				if( showing_program != null ){
					addMenuButton(false,R.drawable.detail_info_pink,"番組情報",renderProgramDesc(showing_program),program_info_opener);
				}
				if( song_list.size() > 0 ){
					String s = getCurrentSongText();
					if(s == null) s = "";
					addMenuButton(false,R.drawable.detail_song_pink,"オンエア曲",s,song_opener);
				}
				if( events_list.size() > 0 ){
					addMenuButton(false,R.drawable.detail_related_pink,"他番組、イベント情報","この放送局のおすすめ番組、おすすめ情報",events_opener);
				}
			}
			
			{
				// The trailing spacer of 63.5dp uses the panel background colour.
				View v = new View( llDetailMenu.getContext() );
				v.setLayoutParams( new LinearLayout.LayoutParams (-1,env.dp2px_int(63.5f)) );
				v.setBackgroundColor(is_blue ?  0xffe9f8fc : 0xfffdf2f2);
				llDetailMenu.addView(v);
			}
		}
	}

	void addMenuButton(boolean is_blue, int icon_id, String title,String desc, View.OnClickListener click_listener){
		View readmore = env.getLayoutInflater().inflate(R.layout.v6_lv_live_detail_menu, llDetailMenu,false);
		readmore.setOnClickListener(click_listener);
		ImageView ivIcon = (ImageView) readmore.findViewById(R.id.ivIcon);
		TextView tvTitle = (TextView) readmore.findViewById(R.id.tvTitle);
		TextView tvDesc = (TextView) readmore.findViewById(R.id.tvDesc);
		View blinder = readmore.findViewById(R.id.blinder);
		ImageView ivRight = (ImageView) readmore.findViewById(R.id.ivRight);
		ivIcon .setImageResource(icon_id);
		ivRight.setImageResource(is_blue ? R.drawable.arrow_right_2854_blue : R.drawable .arrow_right_2854_pink);
		tvTitle.setText(title);
		tvDesc.setText(desc);
		// The blinder covers rows that have no click listener.
		blinder.setVisibility(click_listener != null ? View.GONE : View.VISIBLE );
		llDetailMenu.addView(readmore);
		addMenuDivider();
	}

	void addMenuDivider(){
		int s5 = env.dp2px_int(0.5f);
		View v = new View( llDetailMenu.getContext() );
		v.setLayoutParams( new LinearLayout.LayoutParams (-1,s5) );
		v.setBackgroundColor(is_blue ?  0xff7fb8cf : 0xffdf9dad);
		llDetailMenu.addView(v);
	}

	void updateTopics(){
		llTopics.removeAllViews();
		boolean bFirst = true;
		for(SolvolorFeed item : this.topics_list){

			// Dividers go between items only, never before the first one.
			if( ! bFirst ){
				// 区切り線
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, env.dp2px_int(0.5f));
				View view = new View(env.act);
				view.setLayoutParams(lp);
				view.setBackgroundColor(0xffcccccc);
				llTopics.addView(view);
			}else{
				bFirst = false;
			}

			View view = env.getLayoutInflater().inflate(R.layout.v6_lv_topics,llTopics ,false);

			llTopics.addView(view);
			bindTopicItem(view, item );
		}
	}

	void bindTopicItem(View v,SolvolorFeed item){
		String url = item.href;
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				openTopicsBrowser( url );
			}
		});
		TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);

		tvTitle.setText(DataUtil.font_taisaku(item.desc, false));
		tvTitle.setCompoundDrawablesWithIntrinsicBounds( is_blue ? R.drawable.topics_blue : R.drawable.topics_pink, 0, 0, 0);
		tvTitle.setCompoundDrawablePadding(env.dp2px_int(8f));

		if( item.stamp == null ){
			tvTime.setText("");
		}else{
			// Only the first digits:digits run of the stamp is shown. A stamp without one shows an
			// empty time.
			Matcher m = reTopicsTime .matcher( item.stamp );
			if( m.find() ){
				tvTime.setText( m.group(1) );
			}else{
				tvTime.setText("");
			}
		}

	}

	/**
	 * Returns null only for an empty list. Live always shows the newest-first entry at index 0.
	 */
	String getCurrentSongText(){
		if( this.song_list. isEmpty() ){
			return null;
		}
		if( ! is_live ){
			// Each song covers the time from its stamp to the next song's stamp, which assumes
			// ascending order. With stamps at 10:00 and 10:05, a position of 10:03 selects the
			// first song and 10:07 the second, since the last song runs to Long.MAX_VALUE.
			long current_stamp = program_start + seekbar.getProgress();
			int ie = song_list.size();

			for (int i = 0; i < ie; i++) {
				long stamp_start = SolvolorTime.parseFeedStamp(song_list.get(i).stamp);
				long stamp_end = i + 1 < ie ? SolvolorTime.parseFeedStamp(song_list.get(i + 1) .stamp) : Long.MAX_VALUE;
				if(stamp_start <= current_stamp && current_stamp < stamp_end){
					return song_list.get(i).title;
				}
			}
			// A position before every stamp falls back to the first entry.
			return song_list.get(0).title;
		}else{
			return song_list.get(0).title;
		}
	}

	private void addMylistSong(SolvolorFeed item){
		// マイリストに追加
		if( OnAirClip.save(env.act, item) != -1L ){
			env.show_toast(false, "マイリストに追加しました");
		}else{
			env.show_toast(false,"既にマイリストに登録済みです");
		}
	}

	public void showCommentTarget(ShareType target){
		// The button of the active target is disabled, so it cannot be selected twice.
		btnTwitter .setEnabled(target != ShareType.TwitterTweet);
		btnFacebook.setEnabled(target != ShareType.FacebookShare);
	}

	public void facebook_ui_update(boolean authenticated) {
		log.d("facebook_ui_update hasToken=%s",authenticated);
		// Without publish permission, the comment target is left unchanged.
		if( ! FacebookActivityHelper.hasPublishPermission()) {
			log.d("!! facebook session has no publish permission!!");
		} else {
			if( env.act.isStartCommentTargetAuth(ShareType.FacebookShare) ) {
				env.act.setCommentTarget(ShareType.FacebookShare);
			}
		}
	}

	void check_account(){
		LoginState ls = env.getSolvolor().getLoginState();
		// Twitter becomes the target only when its auth flow was started here and a login or an
		// access token now exists.
		if( env.act.isStartCommentTargetAuth(ShareType.TwitterTweet) && (ls.isLogin() || TwitterClient.hasAccessToken(env.act))) {
			env.act.setCommentTarget(ShareType.TwitterTweet);
		}
	}

	
	private void  btnTwitter_click(){
		LoginState ls = env.getSolvolor().getLoginState();
		// Authentication is pushed only when there is neither a login nor a stored Twitter token.
		if( ! ls.isLogin() && ! TwitterClient.hasAccessToken(env.act) ){
			env.act.startCommentTargetAuth(ShareType.TwitterTweet);
			env.act.page_push(V6FragmentTwitterAuth.create(ShareType.TwitterTweet), 1);
		}else{
			env.act.setCommentTarget(ShareType.TwitterTweet);
		}
	}

}
