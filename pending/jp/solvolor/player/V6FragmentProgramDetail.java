package jp.solvolor.Player;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.HashMap;
import java.util.regex.Pattern;
import jp.galdenia.view.FlickLinearLayout;
import jp.galdenia.view.TickerTextView2;
import jp.galdenia.view.TimeSeekBar;
import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;
import jp.solvolor.Player.helper.ClipboardManagerCompat;
import jp.solvolor.Player.helper.ShareInfo;
import jp.solvolor.Player.helper.ShareType;
import jp.solvolor.Player.loader.CurrentProgramInfo;
import jp.solvolor.Player.loader.LiveProgramTracker;
import jp.solvolor.Player.loader.LoadRequest;
import jp.solvolor.Player.view.TextViewMultilineEllipsize;

public class V6FragmentProgramDetail extends SolvolorFragmentBase implements View.OnClickListener,TimeSeekBar.OnSeekBarChangeListener{

	
	static final String ARG_FORCE_SEEK = "force_seek";
	
	static final boolean PREROLL_ENABLED = true;



	// load/save时に使用されるキー
	static final String  
		STATE_MODE = "mode"
		,STATE_STATION_ID = "station_id"
		,STATE_AREA_ID = "area_id"
		,STATE_TARGET_TIME = "target_time"
		,STATE_IS_STOPPER_SET = "is_stopper_set"
		,STATE_PREROLL_CHECKED = "preroll_checked"
		,STATE_IS_LIVE = "is_live"
		,STATE_DISCLAIMER_CLOSED ="disclaimer_closed"
		,STATE_TS_PLAYING_CURRENT="TS_playing_current"
		,STATE_SHARE_URL ="share_url"
	;

	static final String
		SHARE_URL_PROCESSED1 ="share_url_processed1"
		,SHARE_URL_PROCESSED2 ="share_url_processed2"
	;
	

	/**
	 * Values for showing_sub, which starts at SUB_CLOSED.
	 */
	final static int SUB_CLOSED = 0;
	static final int SUB_PROGRAM_INFO = 1;
	static final int SUB_EVENTS = 2;
	static final int SUB_TIMELINE = 3;
	static final int SUB_SONG = 4;


	static final AccelerateDecelerateInterpolator acc_dec_interpolator = new AccelerateDecelerateInterpolator();
	
	
	static final int open_anime_duration = 333;
	int station_index;
	boolean banner_hidden;

	float ticker_scroll_speed;
	
	String title_text_last;


	View flDetailContent;
	int flDetailContent_height;

	boolean TS_playing_current;
	SolvolorManager.AreaOrRegion aor;
	boolean banner_animation_progress;
	SolvolorFeed banner_feed;
	int banner_height;
	ImageView btnBanner;
	View btnComment;
	Button btnDetailBack;
	View btnFacebook;
	View btnLogin;
	Button btnMyList;
	ImageButton btnPlay;
	Button btnShare;
	View btnTopicsBrowserBack;
	View btnTwitter;
	View btnWebSite;
	View buffer_indicator_inner;
	View buffer_indicator_outer;
	private BroadcastReceiver cmBroadcastReceiver;
	private Dialog cmDialog;
	boolean disclaimer_closed;
	Dialog disclaimer_dialog;
	EventsAdapter events_adapter;
	V6FeedLoader feed_loader;
	V6FeedLoader.FeedState feed_state;
	View flBanner;
	V6HeaderPlayer header_player;
	InsetDrawable inset_pause_blue;
	InsetDrawable inset_pause_pink;
	InsetDrawable inset_play_blue;
	InsetDrawable inset_play_pink;
	boolean isClosingShareDialog;
	boolean is_blue;
	ImageView ivProgram;
	int ivProgram_height;
	int ivProgram_width;
	ImageView ivStation;
	LoadRequest last_program_request;
	long last_progress;
	CurrentProgramInfo live_program_map;
	View llAreaError;
	LinearLayout llDetailMenu;
	FlickLinearLayout llFlicker;
	View llNotError;
	View llProgramImage;
	View llScrollInner;
	LinearLayout llTopics;
	LocalStationTask local_station_task;
	ListView lvEvents;
	boolean mIsCurrentStream;
	boolean mIsPlaying;
	long mStreamTime;
	long mStreamTimeUpdate;
	int mode;
	boolean modify_from_dialog;
	View panelProgramInfo;
	View panelTopicsBrowser;
	View panelTopicsBrowserHeader;
	long program_duration;
	long program_end;
	long program_start;
	long recovery_seek_time;
	View rlTimelineHeader;
	ScrollView scrollView;
	TimeSeekBar seekbar;
	V6DlgShareTarget share_dialog;
	String share_url;
	SolvolorProgram.Item showing_program;
	SongAdapter song_adapter;
	SolvolorStation station;
	SolvolorStation.List station_list;
	View svProgramInfo;
	long target_time;
	TimelineAdapter timeline_adapter;
	TextView tvAreaError;
	TextView tvError;
	TextView tvFuture;
	View tvLogin;
	TextView tvTime;
	TextView tvTimefreeAvailable;
	TextView tvTimefreeLimiter;
	TextView tvTopicsBrowserTitle;
	TextView tvWebSiteURL;
	View vBannerBorder;
	View vTimelineHeaderBorder;
	View vWebSiteButtonBorder1;
	View vWebSiteButtonBorder2;
	WebViewWrapper wvTopicsBrowser;
	WebViewWrapper wvwProgramDetail;

	
	static final int[] btn_id_list = {
		R.id.btnShare,R.id.btnMyList,
	
		R.id.btnLeft,
		R.id.btnRight,
		R.id.btnDetailBack,
		R.id.btnPlay,
		R.id.btnFacebook,
		R.id.btnTwitter,
		R.id.btnComment,
		R.id.btnWebSite,
		R.id.btnBanner,
		R.id.btnLogin,
		R.id.panelProgramInfo,
		R.id.tvPerformer,
		R.id.btnTopicsBrowserBack,
	};
	

	private View mView;

	
	final ImageDownloader.Callback image_callback = new ImageDownloader.Callback() {
		@Override public void onUpdate(){
			// Images are refreshed only while resumed. In the events list only ImageViews with id
			// ivImage are updated.
			if( isResumed() ){
				ActCustomSchema.image_downloader.updateImageView(ivProgram);
				ActCustomSchema.image_downloader.updateImageView(btnBanner );
				ViewGroupTraverser.traverse(lvEvents,new ViewGroupTraverser.Callback() {
					@Override
					public void onView(View view) {
						if(view.getId() == R.id.ivImage && view instanceof ImageView){
							ActCustomSchema.image_downloader.updateImageView((ImageView)view);
						}
					}
				});
			}
		}
	};

	
	/**
	 * Static, so it is shared by every instance of this fragment.
	 */
	static final HashMap<String,Long>extra_map = new HashMap<String,Long>();


	/**
	 * Captures the first "digits:digits" group, for example "12:34".
	 */
	static final Pattern reTopicsTime = Pattern.compile("(\\d+:\\d+)");


	boolean seek_by_user = false;


	static final float panel_scale = 0.376f;
	
	View ibBannerTab;
	int scroll_amount;


	View btnLeft;
	View btnRight;

	
	TickerTextView2 tvProgramTitle;

	TextViewMultilineEllipsize tvPerformer;


	boolean is_aa_sent;


	final SolvolorEventListener play_listener = new SolvolorEventListener() {
		@Override public void onEvent(final int id) {
			// Events that come after the view is gone are dropped, because the view fields would
			// be stale.
			if(!V6FragmentProgramDetail.this.has_view) return;
			
			// Event 203 is handled like 201 and 202 but is not logged.
			if( id != 203 ) log.d("play_listener: %d",id);

			switch(id){
			case 201:
			case 202:
			case 203:
				// When the play status was changed elsewhere, this listener does not redraw it.
				if(isPlayStatusModified() == false){
					if(is_live == false){
						TS_updateStatusUI(true);
					}
					showPlayStatus();
				}
				break;
			}
		}
	};

	final Runnable proc_timeline_time = new Runnable(){
		@Override public void run(){
			// Removing first keeps a single pending timer. It re-posts every 60 s only while
			// resumed and the list shows the timeline adapter, so switching the list's adapter
			// ends the loop.
			V6FragmentProgramDetail.this.env.handler.removeCallbacks(V6FragmentProgramDetail.this.proc_timeline_time);
			if(isResumed() && lvEvents.getAdapter() == V6FragmentProgramDetail.this.timeline_adapter){
				V6FragmentProgramDetail.this.env.handler.postDelayed(V6FragmentProgramDetail.this.proc_timeline_time, 60000L);
				final long now = System.currentTimeMillis();
				ViewGroupTraverser.traverse(lvEvents, new ViewGroupTraverser.Callback() {
					@Override public void onView(final View view) {
						Object o = view.getTag();
						if( o instanceof TimelineViewHolder ) ((TimelineViewHolder)o).updateTime(now);
					}
				});
			}
		}
	};
	
	
	// 再表示
	final LiveProgramTracker.Callback2 
		program_callback = new  LiveProgramTracker.Callback2 (){
			// The map is stored even when not live, so it is ready when the screen switches to
			// live.
			@Override public void showCurrentProgram(CurrentProgramInfo program_map, int state){
				if(has_view == false) return;
				V6FragmentProgramDetail.this.live_program_map = program_map;
				if(V6FragmentProgramDetail.this.is_live){
					Live_showProgram();
				}
			}
		}
	;


	/*
	 * Saved state
	 */
	boolean is_stopper_set = false,is_live;

	
	static final int
		PR_OTHER = 0
		,PR_SHOW_LOGIN = 1
		,PR_ALLOW_SEEK = 2
		,PR_MOVE_TO_LIVE = 3
		,PR_STOP_AT = 4
	; 


	boolean preroll_checked = false;


	long jacket_next_show = 0L;

	final Runnable proc_jacket_show = new Runnable(){
		@Override public void run(){
			// The dialog shows only when the fragment is resumed, an item is set and
			// jacket_next_show is above zero.
			if( ! isResumed() ){
				log.d("jacket: proc_jacket_show: fragment not resumed.");
			}else if(next_jacket_item==null){
				log.d("jacket: proc_jacket_show: missing  SolvolorPreRoll item");
			}else if(jacket_next_show <= 0L){
				log.d("jacket: onPostExecute: jacket_next_show is zero.");
			}else{
				log.d("jacket: show dialog.");
				env.show_dialog(DlgJacket.create(env.act,next_jacket_item,(station==null?"nazo":station.id)));
			}
		}
	};
	
	
	final Runnable proc_update_limiter = new Runnable(){
		@Override public void run(){
			// The loop re-posts every second only while updatePlayButton returns true; a false
			// result ends it.
			V6FragmentProgramDetail.this.env.handler.removeCallbacks(V6FragmentProgramDetail.this.proc_update_limiter);
			if(isResumed()){
				boolean rv=updatePlayButton();
				
				
				if(rv){
					V6FragmentProgramDetail.this.env.handler.postDelayed(V6FragmentProgramDetail.this.proc_update_limiter, 1000L);
				}
			}
		}
	};


	int showing_sub = 0;
	long footer_hide_animation_duration = 333L;
	boolean previous_time_valid = false;
	boolean TS_playing_current_strict = false;

	
	/**
	 * Removes any pending run first, so calls from several places never stack into parallel
	 * timers. Only while playing does it post itself again, every 333 ms, so a paused stream draws
	 * once and stops.
	 */
	final Runnable proc_updateSeekbar = new Runnable(){
		@Override public void run(){
			V6FragmentProgramDetail.this.env.handler.removeCallbacks(V6FragmentProgramDetail.this.proc_updateSeekbar );
			if(V6FragmentProgramDetail.this.showing_program==null){
				return;
			}
			if(V6FragmentProgramDetail.this.mIsCurrentStream==false) return;
			if(V6FragmentProgramDetail.this.mStreamTimeUpdate <= 0) return;
			if(V6FragmentProgramDetail.this.mStreamTime <= 0) return;

			// 次のタイマーを登録
			if( V6FragmentProgramDetail.this.mIsPlaying ){
				V6FragmentProgramDetail.this.env.handler.postDelayed(V6FragmentProgramDetail.this.proc_updateSeekbar, 333);
			}

			// 経過時刻を受信時の時刻から算出
			long millis = System.currentTimeMillis() - V6FragmentProgramDetail.this.mStreamTimeUpdate;
			if(millis < 0) millis = 0;
			// While paused the estimate may run at most 5.5 s past the last received time.
			if(V6FragmentProgramDetail.this.mIsPlaying == false && millis > 5500) millis = 5500;

			// ストリーム時刻を算出
			long t = clipLong(V6FragmentProgramDetail.this.program_start, V6FragmentProgramDetail.this.program_end
				, V6FragmentProgramDetail.this.mStreamTime + millis);

			// プログレスバーを更新
			t = clipLong(0, V6FragmentProgramDetail.this.program_duration, t - V6FragmentProgramDetail.this.program_start);
			// The position is not moved while the user drags the thumb, so the drag is not undone.
			if(V6FragmentProgramDetail.this.seekbar.isDragging() == false){
				V6FragmentProgramDetail.this.seekbar.setProgress((int)t);
			}
		}
	};

	final Runnable proc_error_to_stop = new Runnable(){
		@Override public void run(){
			// The saved recovery seek time is passed once, then cleared so a later stop does not
			// reuse it.
			env.getSolvolor().play_stop(PlayStopReason.UserControl,recovery_seek_time);
			recovery_seek_time = 0L;
		}
	};

	final Runnable proc_error_to_live = new Runnable(){
		@Override public void run(){
			flickToLive(1,station.id,getAreaOrRegionId());
		}
	};

	
	String performer_popup_text;
	PopupWindow performer_popup;
	

	SolvolorPreRoll next_jacket_item;
	boolean is_future;
	String before_share_area_id;
	SolvolorStation before_share_station;
	boolean before_share_is_playing;
	long before_share_program_end;
	long before_share_program_start;
	long before_share_seek_time;


	final V6DlgShareTarget.Callback share_dialog_listener = new
		V6DlgShareTarget.Callback(){
		@Override
		public void onClickPlayButton(SolvolorProgram.Item program, long seek_position, boolean play){

			// This flag tells onDismiss that the dialog changed playback, so the state from before
			// the dialog must be restored.
			modify_from_dialog = true;
			if(!play ){
				env.getSolvolor().play_stop(PlayStopReason.UserControl);
				if(share_dialog!=null){
					share_dialog.onPlayStart(false);
				}
			}else{
				// The seek target is kept inside the program window before the last-15-seconds
				// check.
				long  new_seek=clipLong(program_start,program_end, program.time_start + seek_position);

				// 最後のN秒にシークしようとしている
				if(new_seek > (program_end-(1000*15))){
					log.d("share_dialog_listener: cannot start playing: seek position too young");

					env.getSolvolor().play_start(getAreaOrRegionId(),station,program_start,program_end,new_seek,1,PlayStopReason.UserControl);
					if(share_dialog!=null){
						share_dialog.onPlayStart(false);
					}
				}else if(TS_startPlaying(new_seek,false, true)){
					log.d("share_dialog_listener: success to TS_startPlaying");
				}else{
					log.d("share_dialog_listener: failed to TS_startPlaying!!");
				}
				// The stopper is set at the program end whichever branch ran, even when
				// TS_startPlaying failed.
				env.getSolvolor().setStopper(program.time_end);
				is_stopper_set = true;
			}
		}

		@Override
		public void onSeekByUser(SolvolorProgram.Item program, long seek_position){
			modify_from_dialog = true;

			long  new_seek = clipLong(program_start,program_end,program.time_start + seek_position);
			// Within the last 15 s of the program the seek is refused and playback stops.
			if(new_seek > (program_end-(1000*15))){
				log.d("share_dialog_listener: cannot seek: seek position too young");
				env.getSolvolor().play_stop(PlayStopReason.UserControl);
				if(share_dialog!=null){
					share_dialog.onPlayStart(false);
				}
			}else{
				TS_seekTo(new_seek,0L,true,true);
				env.getSolvolor().setStopper(program.time_end);
				is_stopper_set = true;
			}
		}
		
		@Override public void onClickShareButton(final String aor_id, SolvolorProgram.Item program ,long seek_position, int imgid){
			if ( program == null ){
				return;
			}
			// The share offset is an absolute time: program start plus the position inside the
			// program.
			long offset = program.time_start + seek_position;
			
			ShareInfo mShareInfo = ShareInfo.createShare(env.getSolvolor(), program ,offset, is_live );
			
			if ( mShareInfo == null ){
				return;
			}
			
			switch ( imgid ){
			case R.drawable.share_twitter:
				env.act.page_push(
					V6FragmentShare.create( mShareInfo, ShareType.TwitterTweet)
					, 1
				);
				break;

			case R.drawable.share_facebook:
				env.act.page_push(
					V6FragmentShare.create( mShareInfo, ShareType.FacebookShare)
					, 1
				);
				break;

			case R.drawable.share_line:
				try {
					String share_content = String.format("%s %s", mShareInfo.text, mShareInfo.url_share);
					// Throws when LINE is not installed, which lands in the catch below and shows
					// the not-installed toast before any intent is sent.
					env.act.getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
					Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("line://msg/text/" + Uri.encode(share_content))
					);
					env.act.startActivity(intent);
					mShareInfo.sendShareBeacon( env.getSolvolor(),"line" );
				} catch ( Throwable ex) {
					ex.printStackTrace();
					env.show_toast(true,"LINEアプリがインストールされていません");
				}
				break;

			case R.drawable.share_clip:
				try{
					final String share_content = String.format("%s %s", mShareInfo.text, mShareInfo.url_share);
					ClipboardManagerCompat.getInstance(env.context).setText(share_content);
					mShareInfo.sendShareBeacon( env.getSolvolor(),"copy" );
					env.show_toast(false,"クリップボードにコピーしました");
				}catch(Throwable ex){
					ex.printStackTrace();
					env.show_toast(true,"コピーに失敗しました");
				}
				break;
			}
		}

		// isClosingShareDialog stays true only while the restore below runs. The finally block
		// clears it even if a call throws.
		@Override public void onDismiss(boolean bAfterShare){
			isClosingShareDialog = true;
			try{
				share_dialog=null;

				// シェアダイアログの状況によって処理
				if( modify_from_dialog){
					modify_from_dialog = false;

					stopAutoStopMode("dialog dismiss");

					// Playback is put back to the station, program window and seek time saved
					// before the dialog opened. With nothing playing before and no saved station,
					// it stops.
					if(before_share_is_playing == false){
						if(before_share_station != null){
							env.getSolvolor().play_start(before_share_area_id,before_share_station,before_share_program_start,before_share_program_end,before_share_seek_time,0,PlayStopReason.Stopper);
						}else{
							env.getSolvolor().play_stop(PlayStopReason.Stopper);
						}
					}else if(before_share_station != null){
						env.getSolvolor().play_start(before_share_area_id,before_share_station,before_share_program_start,before_share_program_end,before_share_seek_time,0);
					}

					header_player.showPlayStatus(true);
				}
			}finally{
				isClosingShareDialog = false;
			}
		}
	};

}
