/*
 * Shows one station's program on a detail page in either live or time-shift mode and drives its
 * playback. onViewCreated binds views and helpers, and onViewStateRestored picks flickToLive or
 * flickToTimeShift; those resolve the area or region and the station list, then setStation shows
 * the program. Live programs come from the tracker callback, and time-shift programs come from
 * LocalStationTask and the program list loader. Play status events and handler runnables share
 * showing_program, program_start, program_end and the mStream* snapshot to drive the play button,
 * seekbar and buffer bar. A V6FeedLoader runs per-station feed tasks that fill the banner, extra
 * ad, song, topic, timeline and event lists behind the detail menu, whose rows open animated sub
 * panels.
 */
package jp.solvolor.player;
import android.app.Dialog;
import com.facebook.Profile;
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
import jp.solvolor.player.helper.ClipboardManagerCompat;
import jp.solvolor.player.helper.ShareInfo;
import jp.solvolor.player.helper.ShareType;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LiveProgramTracker;
import jp.solvolor.player.loader.LoadRequest;
import jp.solvolor.player.view.TextViewMultilineEllipsize;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.player.helper.TimelineClickable;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import androidx.core.content.ContextCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import jp.solvolor.LibBase.CompanionBannerData;
import jp.solvolor.LibBase.SolvolorTime;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.table.ProgramClip;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import com.nineoldandroids.view.ViewHelper;
import java.util.Calendar;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.PlayStatusReceiver;
import android.text.Html;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import jp.galdenia.social.FacebookActivityHelper;
import jp.galdenia.social.TwitterClient;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.player.table.OnAirClip;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import java.io.File;
import android.text.method.LinkMovementMethod;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import jp.solvolor.LibUtil.UIUtil;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.player.table.TimefreeFailedRecord;
import org.json.JSONArray;
import org.json.JSONObject;

public class V6FragmentProgramDetail extends SolvolorFragmentBase implements View.OnClickListener,TimeSeekBar.OnSeekBarChangeListener{

	
	/**
	 * Argument key that createTimeShift writes. On first initialization onViewStateRestored reads
	 * the same key string and passes it through flickToTimeShift, so that an already playing
	 * stream of the program is moved to target_time once the program list arrives.
	 */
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

	/**
	 * Marker values stored in share_url itself. A raw share URL from the arguments becomes
	 * PROCESSED1 once LocalStationTask finishes, and TS_startPlaying turns PROCESSED1 into
	 * PROCESSED2 when it sends the share play beacon, so later loads and plays skip both beacons.
	 * The code compares against the literal strings, so these values must stay equal to those
	 * literals. The state keys above likewise match the literals in onSaveInstanceState and
	 * onViewStateRestored.
	 */
	static final String
		SHARE_URL_PROCESSED1 ="share_url_processed1"
		,SHARE_URL_PROCESSED2 ="share_url_processed2"
	;
	

	/**
	 * Values of showing_sub. 0 means no sub panel is open, which handleBackPressed treats as
	 * leaving the page. The four openers below pass the literals 1 to 4, matching these constants,
	 * to openProgramDetailDelayed, and openProgramDetail switches on them.
	 */
	final static int SUB_CLOSED = 0;
	static final int SUB_PROGRAM_INFO = 1;
	static final int SUB_EVENTS = 2;
	static final int SUB_TIMELINE = 3;
	static final int SUB_SONG = 4;


	/**
	 * Shared by every ScrollInnerAnimation to ease both the tilt and the scale of llScrollInner.
	 */
	static final AccelerateDecelerateInterpolator acc_dec_interpolator = new AccelerateDecelerateInterpolator();
	
	
	/**
	 * Matches the 333 ms literals that the panel, back button, banner and topics browser
	 * animations pass to setDuration.
	 */
	static final int open_anime_duration = 333;
	/**
	 * Position of station within station_list. flick_station steps from it with wrap-around, so it
	 * must be set together with station, through setStation.
	 */
	int station_index;
	/**
	 * Banner collapsed state. onPause writes it to the program_detail_banner_hidden preference,
	 * and onResume restores it without animation.
	 */
	boolean banner_hidden;

	/**
	 * Ticker speed in pixels, converted from 50 dp in onViewCreated. It is used both for a fresh
	 * title and for restarting the scroll at the text end.
	 */
	float ticker_scroll_speed;
	
	/**
	 * Last title given to the ticker. showProgram rebuilds the ticker spans and restarts scrolling
	 * only when the title differs, so repeated refreshes of the same program leave the scroll
	 * alone. Setting it to null forces the next title to be laid out again.
	 */
	String title_text_last;


	View flDetailContent;
	/**
	 * Target height of flDetailContent. It is measured lazily on the first openProgramDetail, then
	 * reused by DetailContentAnimation and by the path for platform levels below
	 * ICE_CREAM_SANDWICH.
	 */
	int flDetailContent_height;

	/**
	 * Saved with the instance. It is true while the play status reports this station playing
	 * inside the shown program's range, and TS_updateStatusUI recomputes it.
	 */
	boolean TS_playing_current;
	/**
	 * Area or region resolved by strictAreaOrRegion. It is null until a flick succeeds, and
	 * getAreaOrRegionId then returns null.
	 */
	SolvolorManager.AreaOrRegion aor;
	/**
	 * True while a banner show or hide animation owns flBanner's height. During that time
	 * banner_update sizes only btnBanner and leaves the container to the animation.
	 */
	boolean banner_animation_progress;
	/**
	 * Banner feed currently shown. Its evid lets banner_update skip a repeated feed, and it
	 * supplies the beacon ids and the click target.
	 */
	SolvolorFeed banner_feed;
	/**
	 * Banner height computed by banner_update from the screen width. It stays 0 until a banner
	 * arrives, and a 0 height makes setBannerHidden hide without animation.
	 */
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
	/**
	 * Built in onViewCreated, registered in each onResume and unregistered in each onPause, so
	 * registrations stay paired.
	 */
	private BroadcastReceiver cmBroadcastReceiver;
	/**
	 * Companion banner dialog. The receiver opens a new one only when this is null or not showing.
	 */
	private Dialog cmDialog;
	/**
	 * Saved with the instance. Once the disclaimer's OK or close button has been used, the
	 * disclaimer is not offered again on this page.
	 */
	boolean disclaimer_closed;
	Dialog disclaimer_dialog;
	EventsAdapter events_adapter;
	/**
	 * Running loader for feed_state. It is null while paused or after a reset, and
	 * resumeFeedLoader builds a new one rather than reusing it.
	 */
	V6FeedLoader feed_loader;
	/**
	 * Task list and refresh state for the current station. It survives pause so that
	 * resumeFeedLoader can start a new loader over the same tasks. Each task's postBackground
	 * stores here the state it was handed.
	 */
	V6FeedLoader.FeedState feed_state;
	View flBanner;
	V6HeaderPlayer header_player;
	InsetDrawable inset_pause_blue;
	InsetDrawable inset_pause_pink;
	InsetDrawable inset_play_blue;
	InsetDrawable inset_play_pink;
	/**
	 * Read by isPlayStatusModified. While it is set, or while modify_from_dialog is set with an
	 * open share dialog, play_listener leaves the UI untouched.
	 */
	boolean isClosingShareDialog;
	/**
	 * Colour scheme. flickToLive sets it true and time-shift copies is_future, so only past
	 * time-shift pages use the pink variants. setUIColor, the menu and the list rows all read it.
	 */
	boolean is_blue;
	ImageView ivProgram;
	/**
	 * Program image size in pixels, set in onViewCreated. The height also feeds
	 * flDetailContent_height.
	 */
	int ivProgram_height;
	int ivProgram_width;
	ImageView ivStation;
	/**
	 * Pending program list request made by LocalStationTask. A reset or destroy cancels it, and
	 * its own callbacks clear it.
	 */
	LoadRequest last_program_request;
	/**
	 * Seekbar progress when a drag began. onStopTrackingTouch passes it as the old position, so a
	 * failed seek can put the thumb back.
	 */
	long last_progress;
	/**
	 * Latest map of current programs pushed by program_callback. Live_showProgram looks the
	 * station up in it.
	 */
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
	/**
	 * Snapshot written by TS_updateStatusUI for proc_updateSeekbar. It records whether the stream
	 * is this station inside the shown program, whether it is playing, the stream time, and the
	 * wall clock time when that stream time was received. A zero mStreamTimeUpdate makes the
	 * seekbar updater return at once.
	 */
	boolean mIsCurrentStream;
	boolean mIsPlaying;
	long mStreamTime;
	long mStreamTimeUpdate;
	/**
	 * Navigation mode chosen by the caller. handleBackPressed maps it to the page to return to,
	 * and the header player receives it. With no sub panel open, a value outside the cases listed
	 * there throws on back press.
	 */
	int mode;
	boolean modify_from_dialog;
	View panelProgramInfo;
	View panelTopicsBrowser;
	View panelTopicsBrowserHeader;
	/**
	 * Program length in ms. showProgram clips it to at least 1 and at most Integer.MAX_VALUE, so
	 * it is a valid seekbar range and the updater's int cast cannot overflow.
	 */
	long program_duration;
	long program_end;
	long program_start;
	/**
	 * Seek position kept when a seek fails with restriction type 4 or 1. proc_error_to_stop passes
	 * it to play_stop and then resets it to 0.
	 */
	long recovery_seek_time;
	View rlTimelineHeader;
	ScrollView scrollView;
	TimeSeekBar seekbar;
	/**
	 * Open share dialog, if any; isPlayStatusModified checks it.
	 */
	V6DlgShareTarget share_dialog;
	/**
	 * Share URL taken from the arguments, or one of the two marker values once it has been
	 * processed. Empty or null means the page was not opened from a share.
	 */
	String share_url;
	/**
	 * Program on screen. Null marks the error or loading state, and most actions return early on
	 * it.
	 */
	SolvolorProgram.Item showing_program;
	SongAdapter song_adapter;
	SolvolorStation station;
	SolvolorStation.List station_list;
	View svProgramInfo;
	/**
	 * Time-shift target instant in ms. onPause and onSaveInstanceState refresh it from the seekbar
	 * so a rebuilt page opens at the same position. LocalStationTask picks the program whose range
	 * contains it.
	 */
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

	
	/**
	 * Views that get this fragment as click listener in onViewCreated and lose it in
	 * onDestroyView; an id missing from the layout is skipped. ibBannerTab is not listed, because
	 * its taps arrive through the gesture detector set in onViewCreated.
	 */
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
	

	/**
	 * Root view from onViewCreated. It is used for later lookups and for listener teardown in
	 * onDestroyView.
	 */
	private View mView;

	
	/**
	 * Runs when the image downloader reports new images. It rebinds the program image, the banner
	 * and every list row image whose id is ivImage. It does nothing unless the fragment is
	 * resumed, and it is only registered between onResume and onPause.
	 */
	final ImageDownloader.Callback image_callback = new ImageDownloader.Callback() {
		@Override public void onUpdate(){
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
	 * Static, so it is shared by all instances. It maps an extra ad's evid to the time the ad was
	 * shown or dismissed. extra_update checks only whether the key is present, so each evid is
	 * shown at most once while the class stays loaded.
	 */
	static final HashMap<String,Long>extra_map = new HashMap<String,Long>();


	/**
	 * Takes the first digits:digits group from a topic stamp. A stamp ending in 12:34:56 yields
	 * 12:34, because the second digit run stops at the next colon.
	 */
	static final Pattern reTopicsTime = Pattern.compile("(\\d+:\\d+)");


	/**
	 * Set only when the seekbar reports a change from the user during a drag. onStopTrackingTouch
	 * seeks only then, so a touch without movement does not restart playback.
	 */
	boolean seek_by_user = false;


	/**
	 * Same factor as the 0.376 literals used for the shrunk scroll content and for the scroll
	 * offset in openProgramDetail and ScrollInnerAnimation.
	 */
	static final float panel_scale = 0.376f;
	
	/**
	 * Banner tab. Its touch listener toggles the banner or flings it open or shut, and
	 * restartFeedLoader shows the tab only on live pages.
	 */
	View ibBannerTab;
	/**
	 * Scroll offset used when a sub panel opens, computed once from llStationTime's height. A 200
	 * px height gives (int)(200 × 0.376 + 0.5) = 75.
	 */
	int scroll_amount;


	/**
	 * Previous and next station arrows. They are visible only on a live page with at least two
	 * stations.
	 */
	View btnLeft;
	View btnRight;

	
	/**
	 * Scrolling title. Its callback restarts the scroll at the text end and allows animation only
	 * while the fragment is resumed.
	 */
	TickerTextView2 tvProgramTitle;

	TextViewMultilineEllipsize tvPerformer;


	/**
	 * Cleared in onResume, so showProgram reports the page state to trackState once per resume.
	 */
	boolean is_aa_sent;


	/**
	 * Play status events 201 to 203 refresh the play button. On a time-shift page the status flags
	 * are refreshed first, because showPlayStatus reads TS_playing_current_strict. Events are
	 * ignored without a view and while the share dialog is changing the status. Event 203 is
	 * handled like the others but is not logged.
	 */
	final SolvolorEventListener play_listener = new SolvolorEventListener() {
		@Override public void onEvent(final int id) {
			if(!V6FragmentProgramDetail.this.has_view) return;
			
			if( id != 203 ) log.d("play_listener: %d",id);

			switch(id){
			case 201:
			case 202:
			case 203:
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

	/**
	 * Refreshes the relative times of visible timeline rows every 60 s. It removes its own pending
	 * post first, so the several callers (sub panel open, timeline feed, resume) never build
	 * parallel chains. It stops reposting once the fragment is paused or another adapter is
	 * attached to lvEvents.
	 */
	final Runnable proc_timeline_time = new Runnable(){
		@Override public void run(){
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
			// Stores each program map pushed by the tracker. Only a live page redraws from it; a
			// time-shift page just keeps it.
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


	/**
	 * Saved with the instance. LocalStationTask's success path sets it before offering a preroll,
	 * so one page load makes at most one attempt. flick_station clears it, and the flick methods
	 * clear the jacket schedule through resetPrerollChecked only while it is still false.
	 */
	boolean preroll_checked = false;


	/**
	 * Wall clock time at which the jacket dialog is due. 0 means none is scheduled, and both the
	 * loader and proc_jacket_show refuse to show a jacket then.
	 */
	long jacket_next_show = 0L;

	/**
	 * Shows the jacket dialog fetched by updateJacket, but only if the page is still resumed and
	 * the schedule was not cleared in the meantime. onPause and a stop in playback remove the
	 * pending post.
	 */
	final Runnable proc_jacket_show = new Runnable(){
		@Override public void run(){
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
	
	
	/**
	 * Refreshes the play button and the time-free limiter every second while resumed.
	 * updatePlayButton returns true only for a past time-shift program, so live, future and error
	 * pages run this once and stop. Removing the pending post first keeps the calls from onResume
	 * and from the program load from doubling the chain.
	 */
	final Runnable proc_update_limiter = new Runnable(){
		@Override public void run(){
			V6FragmentProgramDetail.this.env.handler.removeCallbacks(V6FragmentProgramDetail.this.proc_update_limiter);
			if(isResumed()){
				boolean rv=updatePlayButton();
				
				
				if(rv){
					V6FragmentProgramDetail.this.env.handler.postDelayed(V6FragmentProgramDetail.this.proc_update_limiter, 1000L);
				}
			}
		}
	};


	/**
	 * Sub panel type, one of the SUB_ constants; 0 when closed.
	 */
	int showing_sub = 0;
	long footer_hide_animation_duration = 333L;
	/**
	 * Used only to log changes between valid and invalid stream times.
	 */
	boolean previous_time_valid = false;
	/**
	 * Like TS_playing_current, but also forced false when the stream time is invalid or no program
	 * is shown. The play button, seek and status code decide on this flag.
	 */
	boolean TS_playing_current_strict = false;

	
	/**
	 * Moves the seekbar forward from the last received stream time by the wall clock time elapsed
	 * since it was received. It stops when no program is shown, when the stream is not this
	 * program, or when either time is unset. It reposts itself every 333 ms only while playing.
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
			// A clock that went backwards counts as no elapsed time.
			if(millis < 0) millis = 0;
			// While not playing, the estimate may run at most 5.5 s past the last report. Example:
			// stream time S + 600,000 received 2,000 ms ago while playing gives progress 602,000.
			// The same report 9,000 ms old while paused gives progress 605,500.
			if(V6FragmentProgramDetail.this.mIsPlaying == false && millis > 5500) millis = 5500;

			// ストリーム時刻を算出
			long t = clipLong(V6FragmentProgramDetail.this.program_start, V6FragmentProgramDetail.this.program_end
				, V6FragmentProgramDetail.this.mStreamTime + millis);

			// プログレスバーを更新
			t = clipLong(0, V6FragmentProgramDetail.this.program_duration, t - V6FragmentProgramDetail.this.program_start);
			// A drag in progress keeps its own position, so the updater does not move the thumb
			// under the user's finger.
			if(V6FragmentProgramDetail.this.seekbar.isDragging() == false){
				V6FragmentProgramDetail.this.seekbar.setProgress((int)t);
			}
		}
	};

	/**
	 * Posted by TS_startPlaying on a type 4 or type 1 failure during a seek, so the stop runs
	 * after that call has returned. It stops playback at recovery_seek_time and then clears it.
	 */
	final Runnable proc_error_to_stop = new Runnable(){
		@Override public void run(){
			env.getSolvolor().play_stop(PlayStopReason.UserControl,recovery_seek_time);
			recovery_seek_time = 0L;
		}
	};

	/**
	 * Posted on a type 3 failure during a seek. It reopens this station in live mode, passing mode
	 * 1.
	 */
	final Runnable proc_error_to_live = new Runnable(){
		@Override public void run(){
			flickToLive(1,station.id,getAreaOrRegionId());
		}
	};

	
	/**
	 * Text shown by the open performer popup. showProgram closes the popup when the new program's
	 * performer text differs.
	 */
	String performer_popup_text;
	PopupWindow performer_popup;
	

	/**
	 * Jacket item fetched by updateJacket and waiting for proc_jacket_show.
	 */
	SolvolorPreRoll next_jacket_item;
	/**
	 * True when the shown time-shift program starts after the play status pseudo time. It hides
	 * the play button and seekbar and shows the scheduled start notice.
	 */
	boolean is_future;
	/**
	 * Play state captured by openShareTargetDialog just before the dialog opens: the station,
	 * area, whether it was playing, the seek position and the playing program's range. The
	 * position and range are recorded as zeros for a live stream.
	 */
	String before_share_area_id;
	SolvolorStation before_share_station;
	boolean before_share_is_playing;
	long before_share_program_end;
	long before_share_program_start;
	long before_share_seek_time;




	/**
	 * Menu row listeners. Each passes its SUB_ value to openProgramDetailDelayed.
	 */
	final View.OnClickListener program_info_opener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			openProgramDetailDelayed(1);
		}
	};

	final View.OnClickListener events_opener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			openProgramDetailDelayed(2);
		}
	};

	final View.OnClickListener song_opener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			openProgramDetailDelayed(4);
		}
	};

	final View.OnClickListener timeline_opener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			openProgramDetailDelayed(3);
		}
	};

	/**
	 * Lists filled by the feed tasks' postBackground and read by the adapters and
	 * updateDetailMenu. resetFeedLoader clears them all.
	 */
	final RadioWeb.List events_list = new RadioWeb.List();

	final SolvolorFeed.List topics_list = new SolvolorFeed.List();

	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();

	/**
	 * Handles links in timeline text. A URL the activity recognises through isSolvolorUrl opens in
	 * its expanded form; any other link opens through its short URL.
	 */
	final TimelineClickable.ClickListener timeline_click_listener = new TimelineClickable.ClickListener() {
		@Override public boolean isBlue() {
			return is_blue;
		}

		@Override public void onClick(String tco_url, String expand_url) {
			// radikoのURLなら展開後のURLを、それ以外は短縮URLを開く
			if( env.act.isSolvolorUrl(expand_url) ){
				env.act.open_browser(expand_url);
			}else{
				env.act.open_browser(tco_url);
			}
		}
	};

	final SolvolorFeed.List song_list = new SolvolorFeed.List();

	/**
	 * The purchase dialog opened from a song row opens the chosen URL in the browser.
	 */
	final V6DlgPurchase.Callback purchase_dialog_callback = new V6DlgPurchase.Callback() {
		@Override public void onClick(String url) {
			env.act.open_browser(url);
		}
	};

	/**
	 * Back closes an open sub panel first. With none open, it navigates by mode: to the live,
	 * area-free or time-shift top, back one page, or to the time-shift top with no area, station
	 * or time. It always consumes the event.
	 */
	@Override public boolean handleBackPressed() {
		if( showing_sub != 0 ){
			closeProgramDetail();
		}else{

			switch(mode){

			default: throw new RuntimeException("not implemented");

			case 1:
			case 7:
			case 9:
				env.act.openLiveTop( station!=null ? station.id : null , 9,8  );
				break;

			case 2:
			case 11:
				env.act.openAreaFreeTop( getAreaOrRegionId(), station!=null ? station.id : null, 9 ,8 );
				break;

			case 3:
			case 8:
			case 10:
				log.d("back to timefree: area=%s,station=%s",getAreaOrRegionId(),station==null?null:station.id);
				// A live page hands over the current pseudo time and a time-shift page its
				// target_time, so the time-shift top opens near what was on screen.
				env.act.openTimefreeTop( getAreaOrRegionId(), station==null?null:station.id, is_live  ? env.getSolvolor().getPlayStatus().getPseudoTime() : target_time, 9,8 );
				break;

			case 4:
				env.act.openTimefreeTop( getAreaOrRegionId(), station==null?null:station.id, is_live  ? env.getSolvolor().getPlayStatus().getPseudoTime() : target_time, 9,8 );
				break;

			case 5:
			case 6:
				env.act.page_pop(1);
				break;

			case 12:
			case 13:
				env.act.openTimefreeTop( null, null, 0L, 9,8 );
				break;
			}
		}

		return true;
	}

	/**
	 * Dispatches clicks for the ids in btn_id_list plus ibBannerTab; any other id has no effect.
	 */
	@Override public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnLogin: env.act.page_push( V6FragmentLoginForm.create(3), 3); break;
		case R.id.btnPlay: btnPlay_click(); break;
		case R.id.ibBannerTab: setBannerHidden( !banner_hidden,true);break;
		case R.id.btnBanner: banner_click(); break;
		case R.id.btnLeft: flick_station(  -1); break;
		case R.id.btnRight: flick_station(  1); break;
		case R.id.tvPerformer:openPerformerPopup(); break;
		case R.id.btnShare:  openShareTargetDialog(); break;
		case R.id.btnMyList: mylist_click(); break;
		case R.id.btnDetailBack: closeProgramDetail();break;
		case R.id.btnFacebook: btnFacebook_click();break;
		case R.id.btnTwitter: btnTwitter_click();break;
		case R.id.btnComment: btnComment_click();break;
		// This button is visible only when the program has a URL; showProgram and
		// openProgramDetail hide it otherwise.
		case R.id.btnWebSite: env.act.open_browser( showing_program.url  );break;
		case R.id.btnTopicsBrowserBack: backTopicsBrowser();break;
		}
	}

	/**
	 * Builds a live page. onViewCreated and onViewStateRestored read these argument keys.
	 */
	public static V6FragmentProgramDetail createLive(int mode,String station_id,String area_region_id) {
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putBoolean("is_live", true);
		args.putString("station_id", station_id);
		args.putString("area_id", area_region_id);
		V6FragmentProgramDetail f = new V6FragmentProgramDetail();
		f.setArguments(args);
		return f;
	}

	/**
	 * Builds a time-shift page. force_seek asks for an already playing stream of the program to be
	 * moved to target_time. share_url marks a page opened from a share, which triggers the beacons
	 * and the local station lookup.
	 */
	public static V6FragmentProgramDetail createTimeShift(int mode,String station_id,String area_region_id,long target_time,boolean force_seek,String share_url) {
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putBoolean("is_live", false);
		args.putString("station_id", station_id);
		args.putLong("target_time", target_time);
		args.putBoolean("force_seek", force_seek);
		args.putString("area_id", area_region_id);
		args.putString("share_url", share_url);
		V6FragmentProgramDetail f = new V6FragmentProgramDetail();
		f.setArguments(args);
		return f;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only inflates the layout; view binding happens in onViewCreated and loading in
	 * onViewStateRestored.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_program_detail, container,false);
	}

	/**
	 * Registers the image, play status and program tracker callbacks, refreshes the play status
	 * and restarts paused feeds. It also clears any auto stop, restores the banner state, starts
	 * the limiter countdown and registers the companion banner receiver. onPause undoes each of
	 * these registrations.
	 */
	@Override public void onResume() {
		super.onResume();
		is_aa_sent = false;
		ActCustomSchema.image_downloader.addCallback(image_callback);
		env.getSolvolor().addEventListener(play_listener);
		env.act.program_now_tracker.addCallback(program_callback);


		// Time-shift flags must be current before showPlayStatus, which chooses between play and
		// pause from TS_playing_current_strict.
		if( ! is_live) TS_updateStatusUI(true);
		showPlayStatus();
		header_player.onResume();

		resumeFeedLoader();
		tvProgramTitle.invalidate();
		showCommentTarget( env.act.getCommentTarget() );

		// オートストップ動作中なら停止させる
		stopAutoStopMode( "onResume" );

		// Restored without animation, so the banner appears in its last state.
		setBannerHidden( env.getSolvolor().pref().getBoolean("program_detail_banner_hidden",false),false);

		proc_update_limiter.run();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction (env.getMeta().getShowCompanionBannerActionName());
		intentFilter.addAction (env.getMeta().getCloseCompanionBannerActionName());
		env.act.registerReceiver(cmBroadcastReceiver, intentFilter);


	}

	/**
	 * Clears the stopper unless one was set for this page, and remembers the seek position. It
	 * stops the jacket and seekbar timers and the feed loader, removes the callbacks added in
	 * onResume, unregisters the receiver and persists the banner state.
	 */
	@Override public void onPause() {
		super.onPause();

		log.d("onPause: is_stopper_set=%s",is_stopper_set);
		if( ! is_stopper_set ){
			env.getSolvolor().setStopper( 0L);
		}

		closePerformerPopup();

		// Keeps the position for resume. The seekbar offset becomes an absolute time clipped to
		// end - 1, so it stays inside this program, because the program lookup treats the end as
		// exclusive. Example: progress 3,600,000 on a 3,600,000 ms program gives program_end - 1.
		if( showing_program != null && seekbar != null && seekbar.getVisibility()==View.VISIBLE ){
			target_time = clipLong(program_start, program_end -1, program_start+ seekbar.getProgress() );
		}

		env.handler.removeCallbacks(proc_jacket_show);

		pauseFeedLoader();
		header_player.onPause();

		env.getSolvolor().removeEventListener(play_listener);
		env.act.program_now_tracker.removeCallback(program_callback);
		ActCustomSchema.image_downloader.removeCallback(image_callback);

		env.handler.removeCallbacks(proc_updateSeekbar);
		env.act.unregisterReceiver(cmBroadcastReceiver);
		// commit writes the preference synchronously, unlike apply.
		env.getSolvolor().pref()
				.edit()
				.putBoolean("program_detail_banner_hidden",banner_hidden)
				.commit()
		;


	}

	/**
	 * Saves what onViewStateRestored needs to rebuild the page. A null area removes the key, so
	 * the restore reads null. target_time is refreshed from the seekbar only for time-shift.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		String area_id = getAreaOrRegionId();
		if( area_id == null ) {
			outState.remove("area_id");
		} else {
			outState.putString("area_id",area_id);
		}
		if(station != null)outState.putString("station_id", station.id);

		// A live target_time is left as it is, because the live seekbar does not represent a
		// position.
		if( showing_program != null && seekbar != null && !is_live ){
			target_time = clipLong(program_start, program_end -1, program_start+ seekbar.getProgress() );
		}
		outState.putLong("target_time",target_time );

		outState.putInt("mode", mode);
		outState.putBoolean("is_live", is_live);
		if(share_url != null) outState.putString("share_url",share_url);

		outState.putBoolean("is_stopper_set",is_stopper_set);
		outState.putBoolean("TS_playing_current",TS_playing_current);
		outState.putBoolean("preroll_checked",preroll_checked);
		outState.putBoolean("disclaimer_closed",disclaimer_closed);
	}

	@Override public void onProgressChanged(TimeSeekBar seekBar, long progress,boolean fromUser) {
		if(fromUser) seek_by_user = true;
	}

	@Override public void onStartTrackingTouch( TimeSeekBar seekBar){
		last_progress =seekBar.getProgress();
		seek_by_user = false;
		// ドラッグ中は親ビューにタッチイベントを横取りさせない
		llFlicker.requestDisallowInterceptTouchEvent(true);
		scrollView.requestDisallowInterceptTouchEvent(true);
	}

	@Override public void onStopTrackingTouch(TimeSeekBar seekBar) {
		llFlicker.requestDisallowInterceptTouchEvent(false);
		scrollView.requestDisallowInterceptTouchEvent(false);

		// Seeks only after a real drag. The absolute target and the position at drag start go to
		// TS_seekTo without forcing playback, so for a program that is not playing only the
		// seekbar moves.
		if(seek_by_user  ) {
			long seek_value = program_start + seekBar.getProgress();
			TS_seekTo(seek_value,program_start+last_progress,false,false);
		}
	}

    /**
     * Applies the blue or pink scheme to every coloured view. It must follow any change to
     * is_blue, which the flick methods and the program load make. The seekbar keeps one colour in
     * both schemes.
     */
    void setUIColor(View viewRoot) {
		// header player color
	    header_player.setUIColor(mode, is_live,is_blue,getAreaOrRegionId());
	    // detail bar
	    seekbar.setColor(0xffE73C64);
	    viewRoot.findViewById(R.id.borderHeaderBottom).setBackgroundColor(is_blue ? 0xff7FB8CF : 0xffDF9DAD);
	    vBannerBorder.setBackgroundColor(0xffC5C5C5); // バナー上下の線
	    llScrollInner.setBackgroundColor(is_blue ? 0xffE9F8FC : 0xffFDF2F2); // 背景
	    btnDetailBack.setCompoundDrawablesWithIntrinsicBounds(0,0,is_blue ? R.drawable.detail_sub_close_blue : R.drawable.detail_sub_close_pink, 0);
	    btnShare.setBackgroundResource(is_blue ? R.drawable.state_button_bg_round16_border_blue : R.drawable.state_button_bg_round16_border_pink);
	    btnMyList.setBackgroundResource(is_blue ? R.drawable.state_button_bg_round16_border_blue : R.drawable.state_button_bg_round16_border_pink);
	    btnShare.setCompoundDrawablesWithIntrinsicBounds(is_blue ? R.drawable.detail_share_blue : R.drawable.detail_share_pink, 0,0, 0);

	    buffer_indicator_outer.setBackgroundColor(is_blue ? 0xff7FB8CF : 0xffDF9DAD);
	    buffer_indicator_inner.setBackgroundColor(is_blue ? 0xff00A7E9 : 0xffE73C64);

		// timeline
		lvEvents.setDivider(new ColorDrawable(is_blue?0xff7FB8CF:0xffDF9DAD));
		lvEvents.setDividerHeight(env.dp2px_int(0.5f));
	    btnComment.setBackgroundResource(is_blue ? R.drawable.state_button_bg_round17_blue : R.drawable.state_button_bg_round17_pink);
		vTimelineHeaderBorder.setBackgroundColor(is_blue ? 0xff7FB8CF : 0xffDF9DAD);

		// ウェブサイト関係
        vWebSiteButtonBorder1.setBackgroundColor(is_blue ? 0xff7FB8CF : 0xffDF9DAD);
        vWebSiteButtonBorder2.setBackgroundColor(is_blue ? 0xff7FB8CF : 0xffDF9DAD);
        tvWebSiteURL.setTextColor( is_blue ? 0xff00A7E9 : 0xffE73C64);
		tvWebSiteURL.setCompoundDrawablesWithIntrinsicBounds(is_blue ? R.drawable.detail_website_blue:R.drawable.detail_website_pink,0,0,0);
		tvWebSiteURL.setCompoundDrawablePadding(env.dp2px_int(8));
		tvWebSiteURL.setGravity(Gravity.CENTER_VERTICAL);

		tvAreaError.setTextColor( is_blue ? 0xff00A7E9 : 0xffE73C64);


		panelTopicsBrowserHeader.setBackgroundColor( is_blue ? 0xff00A7E9 : 0xffE73C64);
		btnLogin.setBackgroundResource( is_blue?R.drawable.state_button_bg_round17_blue :R.drawable.state_button_bg_round17_pink);

	}

    /**
     * Takes mode and is_live from saved state or, on first initialization, from the arguments;
     * otherwise the retained values stay. It then binds views and builds the web view wrappers,
     * adapters, header player, ticker, flick and banner gestures and the companion banner
     * receiver. Nothing is loaded here; onViewStateRestored starts the loading.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null){
            mode = savedInstanceState.getInt("mode");
            is_live = savedInstanceState.getBoolean("is_live");
        }else if(is_first_initialize){
            mode = getArguments().getInt("mode",mode);
            is_live = getArguments().getBoolean("is_live",is_live);
        }

		mView = view;
        {
            btnShare = view.findViewById(R.id.btnShare);
            btnMyList = view.findViewById(R.id.btnMyList);
            btnLeft = view.findViewById(R.id.btnLeft);
            btnRight = view.findViewById(R.id.btnRight);
            btnDetailBack = view.findViewById(R.id.btnDetailBack);
            btnPlay = view.findViewById(R.id.btnPlay);
            llScrollInner = view.findViewById(R.id.llScrollInner);
            vBannerBorder = view.findViewById(R.id.vBannerBorder);
            btnBanner = view.findViewById(R.id.btnBanner);
            ibBannerTab = view.findViewById(R.id.ibBannerTab);
            tvTime = view.findViewById(R.id.tvTime);
            tvProgramTitle = view.findViewById(R.id.tvProgramTitle);
            tvPerformer = view.findViewById(R.id.tvPerformer);
            buffer_indicator_outer = view.findViewById(R.id.buffer_indicator_outer);
            buffer_indicator_inner = view.findViewById(R.id.buffer_indicator_inner);
			tvFuture = view.findViewById(R.id.tvFuture);
            tvAreaError = view.findViewById(R.id.tvAreaError);
            llAreaError = view.findViewById(R.id.llAreaError);
            tvLogin =  view.findViewById(R.id.tvLogin);
            btnLogin =  view.findViewById(R.id.btnLogin);
            ivStation = view.findViewById(R.id.ivStation);
            ivProgram = view.findViewById(R.id.ivProgram);
            llProgramImage = view.findViewById(R.id.llProgramImage);
            llFlicker = view.findViewById(R.id.llFlicker);
            scrollView = view.findViewById(R.id.scrollView);
			llDetailMenu = view.findViewById(R.id.llDetailMenu);
            flDetailContent = view.findViewById(R.id.flDetailContent);
            seekbar = view.findViewById(R.id.seekbar);
            llNotError = view.findViewById(R.id.llNotError);
            tvError = view.findViewById(R.id.tvError);
            lvEvents = view.findViewById(R.id.lvEvents);

            flDetailContent = view.findViewById(R.id.flDetailContent);
            rlTimelineHeader= view.findViewById(R.id.rlTimelineHeader);
            btnFacebook= view.findViewById(R.id.btnFacebook);
            btnTwitter= view.findViewById(R.id.btnTwitter);
            btnComment= view.findViewById(R.id.btnComment);
            vTimelineHeaderBorder= view.findViewById(R.id.vTimelineHeaderBorder);

            btnWebSite = view.findViewById(R.id.btnWebSite);
            tvWebSiteURL= view.findViewById(R.id.tvWebSiteURL);

            flBanner = view.findViewById(R.id.flBanner);
            tvTimefreeAvailable = view.findViewById(R.id.tvTimefreeAvailable);
            tvTimefreeLimiter = view.findViewById(R.id.tvTimefreeLimiter);
            panelProgramInfo = view.findViewById(R.id.panelProgramInfo);
            svProgramInfo = view.findViewById(R.id.svProgramInfo);
            vWebSiteButtonBorder1 = view.findViewById(R.id.vWebSiteButtonBorder1);
            vWebSiteButtonBorder2 = view.findViewById(R.id.vWebSiteButtonBorder2);
			llTopics = view.findViewById(R.id.llTopics);
            tvPerformer.setStyle(2,10f,0xff333333,Gravity.CENTER);

            panelTopicsBrowser = view.findViewById(R.id.panelTopicsBrowser);
            panelTopicsBrowserHeader = view.findViewById(R.id.panelTopicsBrowserHeader);
            tvTopicsBrowserTitle = view.findViewById(R.id.tvTopicsBrowserTitle);

            btnTopicsBrowserBack = view.findViewById(R.id.btnTopicsBrowserBack);
            wvTopicsBrowser = new WebViewWrapper(env.act.env,env.getSolvolor(),env.getMeta(),false
                    , view.findViewById(R.id.wvTopicsBrowser),"topics_browser", new WebViewWrapper.Callback() {
                @Override public void openBrowser(String url) {
                    env.act.open_browser(url);
                }
                @Override public void onRequestClosing() { }
                @Override public void updateTitle(String title) {
                    tvTopicsBrowserTitle.setText(title);
                }
            });
            wvwProgramDetail = new WebViewWrapper(env.act.env,env.getSolvolor(),env.getMeta(),true
                    , view.findViewById(R.id.wvwProgramDetail),"program-detail", new WebViewWrapper.Callback() {
                @Override public void openBrowser(String url) {
                    env.act.open_browser(url);
                }
                @Override public void onRequestClosing(){}
                @Override public void updateTitle(String title) {}
            });
        }

		// Wires each listed id to onClick; onDestroyView removes the same set.
		for(int btn_id : btn_id_list){
			View btn = view.findViewById(btn_id);
			if(btn!=null) btn.setOnClickListener(this);
		}

        // The program image is 54.83% of the screen width at a 1.6 aspect ratio. A 1080 px screen
        // gives (int)(0.5 + 592.16) = 592 px wide and (int)(0.5 + 370) = 370 px high.
        ivProgram_width = (int)(0.5f + env.metrics.widthPixels * 0.5483f);
        ivProgram_height = (int)(0.5f + ivProgram_width / 1.6f);

        ViewGroup.LayoutParams lp = llProgramImage.getLayoutParams();
		lp.width = ivProgram_width;
		lp.height = ivProgram_height;

		// Zero insets leave the four play and pause drawables at their own bounds; showPlayStatus
		// swaps between them by state and scheme.
		int inset_lr = 0;
        int inset_tb = 0;
		inset_play_blue = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_playstart_blue),inset_lr, inset_tb,inset_lr,inset_tb);
		inset_play_pink = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_playstart_pink),inset_lr, inset_tb,inset_lr,inset_tb);
		inset_pause_blue = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_pause_blue),inset_lr, inset_tb,inset_lr,inset_tb);
		inset_pause_pink = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_pause_pink),inset_lr, inset_tb,inset_lr,inset_tb);

        events_adapter = new EventsAdapter();
		timeline_adapter = new TimelineAdapter();
        song_adapter = new SongAdapter();

		// These callbacks give the header player the current station and area. On a live page the
		// time-shift date is reported as 0.
		header_player = new V6HeaderPlayer(env,view, true, true, mode,new V6HeaderPlayer.Callback() {
			@Override public String getLiveStationId(){ return station!=null ? station.id : null; }
			@Override public String getTimefreeStationId() { return station!=null ? station.id : null; }
			@Override public String getTimefreeAreaId() { return aor!=null && aor.area!=null ? aor.area.id : null; }
			@Override public long getTimefreeDate() { return is_live ? 0 : target_time; }
		});

		// アニメーション
		ticker_scroll_speed = env.dp2px(50);
		tvProgramTitle.setCallback(new TickerTextView2.Callback(){
			@Override public void onTextEnd() {
				tvProgramTitle.setScollX(0,ticker_scroll_speed);
			}
			@Override public boolean allowAnimation() {
				return isResumed();
			}
		});
		tvProgramTitle.setPin(true,1);

		// Flick thresholds. A gesture fails once vertical movement passes 8 dp, and it starts once
		// horizontal movement reaches 8 dp. It switches station only on a live page, at 750 dp/s
		// or more horizontally and at least 1.5 times the vertical speed. Example: vx = -1,200, vy
		// = 300 moves to the next station (+1); any positive vx moves to the previous one.
		final float  flick_start_max_y    = env.dp2px(8);
		final float  flick_start_min_x    = env.dp2px(8);
		final float  flick_end_min_velocity_x = env.dp2px(750);

		llFlicker.setCallback(new FlickLinearLayout.Callback() {
			@Override public boolean checkFlingFailed(float delta_x,float delta_y) {
				return Math.abs(delta_y) > flick_start_max_y;
			}
			@Override public boolean checkFlingStart(float delta_x,float delta_y) {
				return  Math.abs(delta_x) >= flick_start_min_x;
			}
			@Override public void onFlingEnd(float velocity_x,float velocity_y) {
				if( is_live ){
					if(Math.abs(velocity_x) >= flick_end_min_velocity_x
					&& Math.abs(velocity_x) >= 1.5f * Math.abs(velocity_y)
					){
						flick_station( velocity_x > 0f ? -1 : 1 );
					}else{
						log.d("onFlingEnd: not flick %s,%s",velocity_x,velocity_y);
					}
				}
			}
		});

		title_text_last = null;


		// バナータブ
        view.findViewById(R.id.ibBannerTab).setOnTouchListener(new View.OnTouchListener(){
			// Taps toggle the banner, an upward fling shows it and a downward fling hides it. The
			// detector is built with a 24 dp threshold.
			GestureDetector gd = new GestureDetector(getActivity(), new BannerCloseGestureDetector(env.dp2px(24), new BannerCloseGestureDetector.Callback() {
				@Override public void onSingleTapUp() { setBannerHidden(! banner_hidden, true); }
				@Override public void onFlingUp() { setBannerHidden( false, true); }
				@Override public void onFlingDown() { setBannerHidden( true, true); }
			}));

			@Override public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
            }
        });

        // Companion banner broadcasts take effect only when the area auth config value
        // show_rpaa_banner is 1. A show broadcast opens a dialog only on a resumed live page with
        // no such dialog already showing. A close broadcast dismisses the dialog and forgets it.
        cmBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null)
                    return;
                String isShow = App1.ui_backend.area_auth.result.getConfig().get1("show_rpaa_banner");
                if (isShow == null || !isShow.equals("1"))
                    return;

                if (action.equals(env.getMeta().getShowCompanionBannerActionName())) {
                    CompanionBannerData data = CompanionBannerData.decodeBundle(intent.getBundleExtra("companion_banner_data"));
                    if (data != null && isResumed() && is_live) {
                        if(cmDialog == null || ! cmDialog.isShowing()){
                            V6DlgCompanionBanner dl = new V6DlgCompanionBanner();
                            cmDialog = dl.create(env.act, data.imgUrl,
                                    data.imgTrackingUrls,
                                    data.imgLinkUrl,
                                    data.tetCreativeViewUrl,
                                    data.tetClickUrl,
                                    data.clickTrackingUrls,
                                    data.tetClickTrackingUrl,null);
                            cmDialog.show();
                        }
                    }
                }else if (action.equals(env.getMeta().getCloseCompanionBannerActionName())) {
                    if(cmDialog != null && cmDialog.isShowing()){
                        cmDialog.dismiss();
                        cmDialog = null;
                    }
                }
            }
        };
    }

    /**
     * Resets the sub panel, then loads the page. State comes from the saved bundle; otherwise it
     * comes from the current aor and station of a retained instance, falling back to the
     * arguments. target_time is read from the arguments only while it is still 0. First
     * initialization also resets the stopper and play flags and picks up force_seek and share_url.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		resetProgramDetail();

		String area_id,station_id;
		boolean force_seek = false;
		if(savedInstanceState != null) {
			log.d("restore from savedInstanceState");
			area_id = savedInstanceState.getString("area_id");
			station_id = savedInstanceState.getString("station_id");
			target_time = savedInstanceState.getLong("target_time", target_time);
			mode = savedInstanceState.getInt("mode", mode);
			is_live = savedInstanceState.getBoolean("is_live", is_live);
			share_url = savedInstanceState.getString("share_url");
			is_stopper_set = savedInstanceState.getBoolean("is_stopper_set", is_stopper_set);
			TS_playing_current = savedInstanceState.getBoolean("TS_playing_current", TS_playing_current);
			preroll_checked = savedInstanceState.getBoolean("preroll_checked", preroll_checked);
			disclaimer_closed = savedInstanceState.getBoolean("disclaimer_closed", disclaimer_closed);
		}else {
			Bundle args = getArguments();
			if(this.aor != null) {
				area_id = aor.getAreaOrRegionId();
			}else{
				log.d("read area_id from args.");
				area_id = args.getString("area_id");
			}
			if (this.station != null) {
				station_id = this.station.id;
			}else{
				log.d("read station_id from args.");
				station_id = args.getString("station_id");
			}
			if(target_time == 0L ) {
				target_time = args.getLong("target_time", target_time);
				log.d("read target_time from args. %s",SolvolorTime.formatEPGTimeSpec(target_time));
			}
			if (is_first_initialize) {
				log.d("initialize is_stopper_set");
				is_stopper_set = false;
				TS_playing_current = false;
				force_seek = args.getBoolean("force_seek",false);
				share_url = args.getString("share_url");
			}
		}
		log.d("is_stopper_set=%s,TS_playing_current=%s",is_stopper_set,TS_playing_current);
		// setStation inside the flick clears is_stopper_set through stopAutoStopMode. The value
		// from before the flick is put back, so a restored auto stop survives the reload.
		boolean tmp_share_dialog_opened = is_stopper_set;
		if(is_live){
			flickToLive(mode,station_id,area_id);
		}else{
			flickToTimeShift(mode,station_id,area_id,target_time,force_seek,"onViewStateRestored",share_url);
		}
		if(is_stopper_set != tmp_share_dialog_opened){
			is_stopper_set = tmp_share_dialog_opened;
			log.d("restore is_stopper_set: %s",is_stopper_set);
		}
		// Refreshes the comment buttons and completes a pending comment target sign-in.
		this.showCommentTarget(env.act.getCommentTarget());
		this.check_account();
    }

    @Override
    public void onDestroyView() {
		// Teardown order: detail menu, header player, then click and touch listeners. After that
		// the web view is disposed and pending loads are cancelled, all before super.
		disposeDetailMenu();
		View view = mView;
		if(view != null) {
			header_player.onDestroyView(view);
			for(int btn_id : btn_id_list){
				View btn = view.findViewById(btn_id);
				if(btn!=null) btn.setOnClickListener(null);
			}
			if(ibBannerTab != null){
				ibBannerTab.setOnTouchListener(null);
			}
		}

		// Set to null so that showProgram builds a new wrapper around the next view.
		if(wvwProgramDetail!=null){
			wvwProgramDetail.dispose();

			wvwProgramDetail = null;
		}
        // Cancelling makes AsyncTask run onCancelled later. By then the field below has been
        // cleared, so that call finds itself replaced and does nothing.
        if(local_station_task!=null) {
            local_station_task.cancel(true);
            local_station_task = null;
        }

        if(last_program_request!=null){
            last_program_request.cancel();
            last_program_request = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
		// Detaches the flick callback and removes llFlicker from its parent.
		if(llFlicker != null){
            llFlicker.setCallback(null);
            removeViewFromParent(llFlicker);
        }
        super.onDestroy();
    }

	/**
	 * Result of getAreaErrorMessage, where null means the program may play. TS_startPlaying and
	 * updateAreaErrorMessage act on type, and msg is shown to the user.
	 */
	public static class PlayRestriction
	{
		/**
		 * 1 = エリアフリーの権限なし(ログイン案内),
		 * 2 = 1週間以上過ぎた,
		 * 3 = タイムフリー不可,
		 * 4 = エリアフリー不可
		 */
		public int type; 
		public String msg;

		public PlayRestriction(int type,String msg)
		{
			this.type = type;
			this.msg = msg;
		}
	}

	/**
	 * Puts the page into its no-program state. It clears the program, its range and the stream
	 * snapshot, so the seekbar updater stops, and hides share, my list, the seekbar and the
	 * performer. It shows msg in tvError and a fixed notice in the description web view, then
	 * refreshes the play button and the menu.
	 */
	void showProgramError(String msg)
	{
		env.handler.removeCallbacks(proc_updateSeekbar);

		closePerformerPopup();
		
		showing_program = null;
		program_start = 0;
		program_end = 0;
		program_duration = 0;

		mStreamTime = 0;
		mStreamTimeUpdate = 0;
		mIsPlaying = false;
		mIsCurrentStream = false;

		btnShare.setVisibility(View.GONE);
		btnMyList.setVisibility(View.GONE);
		llNotError.setVisibility(View.GONE);

		tvError.setVisibility(View.VISIBLE);
		tvError.setText(msg);

		tvTime.setText("");

		title_text_last = null;
		tvProgramTitle.clearSpanAll();

		tvPerformer.setVisibility(View.INVISIBLE);

		ivProgram.setImageDrawable(env.act.getProgramFallbackDrawable(is_blue));
		ivProgram.setTag(null);

		
		wvwProgramDetail.setContent(
			renderHTMLError("番組情報がありません")
			, "text/html"
		);
	
		tvFuture.setVisibility(View.GONE);
		
		llAreaError.setVisibility(View.GONE);
	
		seekbar.setVisibility(View.GONE);
		seekbar.setEnabled(false);
		seekbar.setOnSeekBarChangeListener(null);
		seekbar.setDisableText("");
		// Station arrows appear only on a live page with at least two stations to step between.
		boolean show_lr = (is_live && station_list != null&& station_list.size() > 1);
		btnLeft .setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);
		btnRight.setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);
		
		updatePlayButton();

		updateDetailMenu();
	}

	/**
	 * Shows a loaded program. It reports the page once per resume, stores the program and its
	 * range, and fills the title, performer, description, web site, image and arrows. The seekbar
	 * is enabled only for a past time-shift program. Finally it refreshes the area error, the play
	 * button and the menu in that order, because updatePlayButton reads the area error view.
	 */
	@SuppressLint("SetTextI18n")
	synchronized void showProgram(@NonNull SolvolorProgram.Item item)
	{
		
		if(! is_aa_sent)
		{
			trackState(is_live
				? "live:" + station.id
				: "ts:" + station.id + ":" + SolvolorTime.formatAATime(item.time_start));
			is_aa_sent = true;
		}

		showing_program = item;
		program_start = item.time_start;
		program_end = item.time_end;
		// Clipped so an empty or inverted range still gives a 1 ms range and a long range cannot
		// exceed the int seekbar value; an end equal to the start gives 1.
		program_duration = clipLong(1,Integer.MAX_VALUE, item.time_end - item.time_start);
		
		btnShare.setVisibility(View.VISIBLE);

		btnMyList.setVisibility(View.VISIBLE);
		// The my list icon shows whether this program is already saved.
		if(ProgramClip.hasDuplicate(getContext().getContentResolver(), item))
		{
			btnMyList.setCompoundDrawablesWithIntrinsicBounds(
				is_blue ? R.drawable.detail_mylist_blue : R.drawable.detail_mylist_pink
				,0,0,0
			);
		}
		else
		{
			btnMyList.setCompoundDrawablesWithIntrinsicBounds(
				is_blue ? R.drawable.detail_mylist_plus_blue : R.drawable.detail_mylist_plus_pink
				,0,0,0
			);
		}

		llNotError.setVisibility(View.VISIBLE);
		tvError.setVisibility(View.GONE);

		SolvolorTime.TimeRangeString trs = SolvolorTime.formatTimeRange( item.time_start, item.time_end,0);
		tvTime.setText(String.format("%s %s-%s", trs.date, trs.timeStart, trs.timeEnd));

		String sv = item.title;
		if(!sv.equals(title_text_last))
		{
			title_text_last = sv;
			tvProgramTitle.clearSpanAll();
			tvProgramTitle.addSpan(sv, 0xff000000,
				env.dp2px(12.5f), 0,0);
			tvProgramTitle.setScollX(0f, ticker_scroll_speed);
		}

		// The performer text is trimmed; an empty result hides the label and closes any popup.
		sv = (item.pfm == null ? null : item.pfm.trim());
		if(TextUtils.isEmpty(sv))
		{
			tvPerformer.setVisibility(View.INVISIBLE);
			closePerformerPopup();
		}
		else
		{
			sv = "出演者：" + sv;
			if(performer_popup != null)
			{
				if(! performer_popup_text.equals(sv))
				{
					// 番組が変化してpopupが残ってしまった
					closePerformerPopup();
				}
			}
			tvPerformer.setVisibility(View.VISIBLE);
			tvPerformer.setText(sv);
		}

		// onDestroyView disposes the wrapper; the next program display rebuilds it on the current
		// view.
		if(wvwProgramDetail == null)
		{
			wvwProgramDetail = new WebViewWrapper(
				env.act.env
				,env.getSolvolor()
				,env.getMeta()
				,true
				,mView.findViewById(R.id.wvwProgramDetail)
				,"program-detail"
				,new WebViewWrapper.Callback()
				{
					@Override
					public void onRequestClosing()
					{
					}

					@Override
					public void updateTitle(String title)
					{
					}

					@Override
					public void openBrowser(String url)
					{
						env.act.open_browser(url);
					}

				}
			);
		}
		wvwProgramDetail.setContent(
			renderHTML(item)
			, "text/html"
		);

		if(TextUtils.isEmpty(item.url))
		{
			tvWebSiteURL.setText("");
			btnWebSite.setVisibility(View.GONE);
		}
		else
		{
			tvWebSiteURL.setText(item.url);
			btnWebSite.setVisibility(View.VISIBLE);
		}

		ActCustomSchema.image_downloader.bindImageView(
			ivProgram
			,item.img
			,env.act.getProgramFallbackDrawable(is_blue)
		);
		
		boolean show_lr = (is_live && station_list != null && station_list.size() > 1);
		btnLeft .setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);
		btnRight.setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);

		// Live and future pages disable the seekbar, drop its listener and stop the updater. A
		// past program gets a range from 0 to program_duration.
		if((!is_live)&&(!is_future)){
			seekbar.setEnabled(true);
			seekbar.setDisableText(null);
			seekbar.setTimeRange(program_start, 0, program_duration);
		}else{
			seekbar.setEnabled(false);
			seekbar.setOnSeekBarChangeListener(null);
			seekbar.setDisableText("");
			env.handler.removeCallbacks(proc_updateSeekbar);
		}
		
		
		updateAreaErrorMessage();

		updatePlayButton();

		updateDetailMenu();
	}

	// エリアエラーのチェック
	public PlayRestriction getAreaErrorMessage(boolean force_timeshift)
	{
		return getAreaErrorMessage(env.context,  env.getSolvolor(),  station,  showing_program,  force_timeshift ,  is_live );
	}

	/**
	 * Checks run in this order. For time-shift: a program dated before the day seven days ago
	 * gives type 2, and a station without time-free support gives type 3. A local station is then
	 * allowed unless time-shift is forbidden in the area. An out-of-area station needs area-free
	 * support (type 4), time-shift permission outside the area (type 3) and an area-free login
	 * (type 4 if unpaid, otherwise type 1).
	 */
	public static PlayRestriction getAreaErrorMessage(@NonNull Context context,@NonNull SolvolorManager solvolor,@NonNull SolvolorStation station,@NonNull SolvolorProgram.Item program,boolean force_timeshift,boolean is_live)
	{
		// force_timeshift makes a live page count as time-shift, as TS_startPlaying and the share
		// dialog require.
		boolean tmp_isLive = ( is_live && !force_timeshift);

		if(!tmp_isLive)
		{
			int date_prog = TextUtil.parse_int(SolvolorTime.formatDateSpec(program.time_start), 0);
			// 7 × 24 × 3600 × 1000 = 604,800,000, which still fits in an int. The comparison uses
			// the values formatDateSpec gives for each instant, so any program on the same date as
			// now minus seven days passes, even one earlier on that day.
			int date_old7 = TextUtil.parse_int(SolvolorTime.formatDateSpec(System.currentTimeMillis() - 7 * 24 * 3600 * 1000), 0);
			if(date_prog < date_old7)
			{
				return new PlayRestriction(2,context.getString(R.string.timefree_program_too_old));
			}
		}

		SolvolorStation.List station_list_local;
		
		if(!tmp_isLive && !station.timefree)
		{
			// 非対応系
			return new PlayRestriction(3,context.getString(R.string.timefree_station_unsupported));
		}

		// A station counts as local when it is in the station list for the local area.
		station_list_local = solvolor.getStationList(solvolor.getLocalArea().id);

		//ローカル局判定
		if(station_list_local.findStation(station.id) != null)
		{
			// 過去である
			// タイムフリーの配信許可がない
			if(!tmp_isLive && program.ts_in_ng.equals("2"))
			{
				// ローカルでタイムフリー禁止
				return new PlayRestriction(3,context.getString(R.string.timefree_program_ng_in_area));
			}
			return null;
		}
		
		//地域外局の処理
		if(! station.areafree)
		{
			// 地域外局のエリアフリーが非対応
			return new PlayRestriction(4, context.getString(R.string.areafree_station_unsupported));
		}

		// When time-shift is forbidden both inside and outside the area, the in-area message is
		// shown.
		if(!tmp_isLive && program.ts_out_ng.equals("2"))
		{
			// 地域外でタイムフリー禁止
			return
				program.ts_in_ng.equals("2")
				? new PlayRestriction(3,context.getString(R.string.timefree_program_ng_in_area))
				: new PlayRestriction(3,context.getString(R.string.timefree_program_ng_out_area))
			;
		}

		if(! solvolor.getLoginState().isAreaFree())
		{
			return
			(solvolor.getLoginState().isUnpaid())
				? new PlayRestriction(4,context.getString(R.string.areafree_unpaid))
				: new PlayRestriction(1,context.getString(R.string.areafree_permission));
		}
		
		return null;
	}

	/**
	 * Shows the restriction message, or the scheduled start when a future program has no
	 * restriction. The login prompt views appear only for type 1.
	 */
	private void updateAreaErrorMessage()
	{
		PlayRestriction ae =
			(station == null)
			? null
			: getAreaErrorMessage(false);

		boolean bShowLogin;
		if(is_future && ae ==null )
		{
			tvFuture.setVisibility(View.VISIBLE);
			tvFuture.setText(String.format("この番組は%s\uff5e配信予定です", SolvolorTime.formatLong(showing_program.time_start)));
		}
		else
		{
			// 非表示
			tvFuture.setVisibility(View.GONE);
		}
			
		llAreaError.setVisibility(ae != null ? View.VISIBLE : View.GONE);
		if(ae != null) tvAreaError.setText(ae.msg);
		
		bShowLogin = (ae != null && ae.type == 1);
		tvLogin.setVisibility(bShowLogin ? View.VISIBLE : View.GONE);
		btnLogin.setVisibility(bShowLogin ? View.VISIBLE : View.GONE);
	}

	/**
	 * A breakable block: a missing station, program map or station entry each drops through to the
	 * error message.
	 */
	private void Live_showProgram()
	{
		do
		{
			if(station == null)
			{
				log.d("Live_showProgram: station is null");
				break;
			}
			if(live_program_map == null)
			{
				log.d("Live_showProgram: live_program_info is null");
				break;
			}
			SolvolorProgram.Item item = live_program_map.get(station.id);
			if(item == null)
			{
				log.d("Live_showProgram: missing program for station.");
				break;
			}
			showProgram(item);
			return;
		}while(false);
		showProgramError("番組情報がありません");
	}

	/**
	 * Adds the shown program to my list once; an existing clip only gives a toast. Otherwise an
	 * enabled alarm is created from the program and saved, its id is stored on the program, and
	 * the program clip is saved. The program's db_id and alarm_id are then reset to -1.
	 */
	private void mylist_click()
	{
		if(showing_program != null)
		{
			if(ProgramClip.hasDuplicate(getContext().getContentResolver(), showing_program))
			{
				env.show_toast(true, "既に登録されています");
			}
			else
			{
				// Clip を作成＆登録
				AlarmData alarm = V6FragmentAlarmForm.createFromProgram(env, showing_program, null);
				alarm.last = System.currentTimeMillis();
				alarm.enabled = true;
				showing_program.alarm_enabled = true;
				showing_program.alarm_id = alarm.save(env.act);
				log.d("alarm saved: id=%s", showing_program.alarm_id);
				
				long id = ProgramClip.save(env.act, showing_program);
				env.show_toast(false, "マイリストに追加しました");
				log.d("mylist saved: id=%s",id);
				showing_program.db_id = -1;
				showing_program.alarm_id = -1;
			}
		}
	}

	/**
	 * Switches the shown station. It clears any stopper and shows the logo from the activity
	 * cache. With no station it shows an error. On a time-shift page it shows a loading notice
	 * while LocalStationTask loads the program. On a live page it shows the current program, the
	 * play state and the feeds at once.
	 */
	void setStation(SolvolorStation _station, int _station_index)
	{
		env.getSolvolor().setStopper(0L);
		stopAutoStopMode("setStation");
			
		station = _station;
		station_index = _station_index;
	
		if(station == null)
		{
			ivStation.setImageDrawable(null);
		}
		else{
			Bitmap b = env.act.station_logo_1.get(station.id);
			if(b == null)
			{
				ivStation.setImageDrawable(null);
			}
			else
				{
					ivStation.setImageBitmap( b );
				}
		}
		if(station == null)
		{
			showProgramError("放送局の指定が無効です");
		}
		else
		{
			if(! is_live)
			{
				// タイムフリーは番組表の読み込み待ち
				showProgramError("番組情報の読み込み中");
			}
			else
			{
				// ライブでは番組をすぐ更新できる
				Live_showProgram();
				showPlayStatus();
				restartFeedLoader();
			}
		}
	}

	// 放送局リスト内で前後の放送局に切り替える。端では反対側に回る
	void flick_station(int delta)
	{
		// Clears the preroll and jacket state, so the new station can offer them again.
		resetPrerollChecked();
		if(station_list != null)
		{
			int size = station_list.size();
			if(size >= 2)
			{
				// Wraps at both ends. With 5 stations, index 4 plus 1 gives 0, and index 0 minus 1
				// gives 4. A list with fewer than two stations leaves the station unchanged.
				int idx = station_index + delta;
				if(idx < 0) idx = size - 1;
				if(idx >= size) idx = 0;
				resetFeedLoader();
				setStation(station_list.get(idx), idx);
			}
		}
	}

	/**
	 * Selects the station with the given id from station_list by linear search. If none matches,
	 * it selects no station, which shows the invalid station error, and returns false.
	 * station_list must be set before the call.
	 */
	boolean chooseStationFromId(String sv)
	{
		int ie = station_list.size();
		for(int i = 0 ; i < ie ; ++ i)
		{
			SolvolorStation station = station_list.get(i);
			if(station.id.equals(sv))
			{
				setStation(station,i);
				return true;
			}
		}
		log.d("chooseStationFromId: station not found in station list..");
		setStation(null,0);
		return false;
	}

	/**
	 * Opens the live page for a station. It resolves the area or region; if that fails it shows a
	 * dialog and returns to the live top. It then keeps only the stations the user can hear: local
	 * ones, area-free stations for an area-free user, and the requested station itself. Live pages
	 * are always blue and carry no share URL.
	 */
	public void flickToLive(int mode,String station_id,String area_region_id)
	{
		if(! preroll_checked)
		{
			resetPrerollChecked();
		}
		log.d("flickToLive: mode=%s,station=%s,area_or_region=%s", mode, station_id, area_region_id);

		resetFeedLoader();
		resetTimefreeLimiter();

		aor = env.getSolvolor().strictAreaOrRegion(area_region_id,station_id,0);
		if(aor == null)
		{
			Dialog d = new AlertDialog.Builder(env.act)
				.setMessage("放送局の指定が無効です")
				.setCancelable(true)
				.setNegativeButton(R.string.close,null)
				.create()
			;
			env.show_dialog(d);
			env.act.openLiveTop(null,9,8);
			return;
		}
		log.d("flickToLive: resolved area_or_region=%s",aor.getAreaOrRegionId());

		station_list = new SolvolorStation.List();
		boolean user_is_areafree = env.getSolvolor().getLoginState().isAreaFree();
		SolvolorStation.List station_list_local = env.getSolvolor().getStationList( env.getSolvolor().getLocalArea().id );
		
		// The requested station is kept even when neither of the other rules applies, so
		// chooseStationFromId finds it and the page shows it with its restriction message.
		for(SolvolorStation station : aor.station_list )
		{
			boolean bOK = false;
			do
			{
				if(station_list_local.findStation(station.id) != null)
				{
					// ローカルなら聴取可
					bOK = true;
					break;
				}
				
				if(station.areafree && user_is_areafree )
				{
					// 他地域だがエリアフリー会員なら聴取可
					bOK = true;
					break;
				}
				if(station.id.equals(station_id) )
				{
					// 指定された放送局はリストに含める
					bOK = true;
					break;
				}
			}while(false);
			if(bOK)
			{
				station_list.add(station);
			}
		}

		this.mode = mode;
		is_future = false;
		is_live = true;
		is_blue = true;
		share_url = null;
		setUIColor(mView);

		chooseStationFromId(station_id);
	
	}

	/**
	 * Forgets the preroll check and any pending jacket.
	 */
	void resetPrerollChecked()
	{
		preroll_checked = false;

		env.handler.removeCallbacks(proc_jacket_show);
		next_jacket_item = null;
		jacket_next_show = 0;
	}

	/**
	 * Schedules one jacket per play run. When playback starts with nothing scheduled, the due time
	 * is set 5 s ahead and the jacket list is fetched in the background; the chosen item is posted
	 * for whatever remains of those 5 s. When playback stops the schedule is cleared, so the next
	 * start may fetch again.
	 */
	void updateJacket(boolean bPlaying)
	{
		if(bPlaying && jacket_next_show == 0L)
		{
			log.d("jacket: start xml loading..");
			env.handler.removeCallbacks(proc_jacket_show);
			next_jacket_item = null;
			long now = System.currentTimeMillis();
			jacket_next_show = now + 5000;
			final String url = env.getMeta().getURL(51) + "/jacket-list.xml";
			new AsyncTask<Void, Void, SolvolorPreRoll>()
			{

				final CancelChecker bCancelled = new CancelChecker()
				{
					@Override public boolean isCancelled()
					{
						return _isCancelled();
					}
				};
				boolean _isCancelled()
				{
					return isCancelled();
				}

				final HTTPClient client = new HTTPClient(30000,10,"jacket",bCancelled);

				@Override
				protected SolvolorPreRoll doInBackground(Void... params)
				{
					SolvolorPreRoll roll = null;
					try
					{
						byte[] data = client.getHTTP(url);
						if(data == null || data.length == 0)
						{
							log.e("updateJacket: missing data: %s",url);
						}
						else
						{
							SolvolorPreRoll.List list = SolvolorPreRoll.parse(data,log);
							if(list != null&& list.size() > 0 )
							{
								roll = list.chooseItem(env.getRandom().nextFloat());
							}
						}
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
					return roll;
				}

				@Override
				protected void onPostExecute(SolvolorPreRoll item)
				{
					// A stop during the fetch may have cleared the schedule, and then nothing is
					// shown.
					if( ! isResumed() )
					{
						log.d("jacket: onPostExecute: fragment not resumed.");
					}
					else if(  item == null )
					{
						log.d("jacket: onPostExecute: missing SolvolorPreRoll item");
					}
					else if( jacket_next_show <= 0L )
					{
						log.d("jacket: onPostExecute: jacket_next_show is zero.");
					}
					else
					{
						log.d("jacket: onPostExecute: set trigger..");
						next_jacket_item = item;
						long now = System.currentTimeMillis();
						// A 2 s fetch leaves 3,000 ms to wait. A 7 s fetch gives a negative
						// remainder, which is clamped to 0 so the dialog is posted at once.
						long remain = jacket_next_show - now;
						if(remain < 0)
							remain = 0;
						env.handler.postDelayed(proc_jacket_show, remain);
					}
				}
			}.execute();
		}
		else if(!bPlaying)
		{
			log.d("jacket: onPostExecute: clear trigger.");
			env.handler.removeCallbacks(proc_jacket_show);
			jacket_next_show = 0;
			next_jacket_item = null;
		}
	}

	/**
	 * Opens the time-shift page. It resolves the area or region and returns to the time-shift top
	 * on failure, and takes the station list as given. It marks the program as future against the
	 * pseudo time, colours the page, shows a loading placeholder and starts LocalStationTask when
	 * the station is found.
	 */
	public void flickToTimeShift(int mode,String station_id,String area_region_id,long _target_time,boolean bForceSeek,String caller,String share_url)
	{
		if(! preroll_checked)
		{
			resetPrerollChecked();
		}
		log.d("flickToTimeShift: mode=%s,station=%s,area_or_region=%s,tatget_time=%s,bForceSeek=%s,caller=%s"
			, mode, station_id, area_region_id, SolvolorTime.formatTSTimeSpec(_target_time), bForceSeek, caller);
		resetFeedLoader();
		resetTimefreeLimiter();

		aor = env.getSolvolor().strictAreaOrRegion(area_region_id,station_id,1);
		if(aor == null)
		{
			Dialog d = new AlertDialog.Builder(env.act)
				.setMessage("放送局の指定が無効です")
				.setCancelable(true)
				.setNegativeButton(R.string.close,null)
				.create()
			;
			env.show_dialog(d);
			env.act.openTimefreeTop(null,null,0,9,8);
			return;
		}

		station_list = aor.station_list;
		target_time = _target_time;
		this.mode = mode;
		is_live = false;
		// Future pages are blue and past ones pink.
		is_future = (target_time > env.getPlayStatus().getPseudoTime());
		is_blue = is_future;
		this.share_url = share_url;

		// ヘッダ色リセット
		setUIColor(mView);

		// 番組詳細をいったん消す
		showProgramError("番組情報の読み込み中");

		if( !chooseStationFromId( station_id) )
		{
			env.show_toast(false,"放送局の指定が無効です");
		}
		else
		{
			// resetFeedLoader above cancelled any previous task, so only one is active.
			local_station_task = new LocalStationTask(bForceSeek);
			local_station_task.execute();
		}
	}

	void resetTimefreeLimiter()
	{
		env.handler.removeCallbacks(proc_update_limiter);
	}

	/**
	 * Opens a sub panel after the footer's hide animation. This happens only when a program is
	 * shown, that panel is not already open and the footer is visible; otherwise the click does
	 * nothing.
	 */
	void openProgramDetailDelayed(final int sub_type)
	{
		if( showing_program != null
			&& showing_sub != sub_type
			&& ! header_player.footer_detail_helper.isHidden() )
		{
			header_player.footer_detail_helper.hide(true,footer_hide_animation_duration,new Runnable()
			{
				@Override public void run()
				{
					openProgramDetail(sub_type);
				}
			});
		}
	}

    /**
     * Opens a sub panel. It closes popups and the topics browser, measures the panel height and
     * scroll offset once, and shows the content for the type. It hides the footer, then shrinks
     * and tilts the scroll content, fades in the back button and grows the content area. Below
     * ICE_CREAM_SANDWICH each change is applied at once.
     */
    private void openProgramDetail(final int sub_type) {
        closePerformerPopup();
        closeTopicsBrowser(false);

        if(showing_program == null
            || showing_sub == sub_type
        ) return;

        showing_sub = sub_type;

        if(flDetailContent_height ==0){
            // The panel height is llFlicker's height less two thirds of the program image height:
            // 1600 and 370 give 1600 - (int)(246.79 + 0.5) = 1353.
            flDetailContent_height = llFlicker.getHeight() - (int)( ivProgram_height * 0.667f + 0.5f );
        }

        // mViewがnullなら機能を使わない
        View viewRoot = mView;
        if( scroll_amount == 0
            && viewRoot != null
                ){
            scroll_amount = (int)( viewRoot.findViewById( R.id.llStationTime ).getHeight() * 0.376f+0.5f );
        }

        scrollView.smoothScrollTo(0, scroll_amount);

        // The web site button follows whether the program had a URL.
        btnWebSite.setVisibility(
            TextUtils.isEmpty( tvWebSiteURL.getText() ) ?
                View.GONE
                : View.VISIBLE
        );

        switch(sub_type){
        default:
            break;

        case 1:
            rlTimelineHeader.setVisibility( View.GONE );
            panelProgramInfo.setVisibility( View.VISIBLE );
            lvEvents.setVisibility( View.GONE );
            svProgramInfo.scrollTo(0,0);
            break;

        case 2:
            rlTimelineHeader.setVisibility( View.GONE );
            panelProgramInfo.setVisibility( View.GONE );
            lvEvents.setVisibility( View.VISIBLE );
            lvEvents.setAdapter(null); // refresh
            lvEvents.setAdapter(events_adapter);
            lvEvents.setOnItemClickListener(events_adapter);
            resetEventsScrollPosition();
            break;

        case 3:
            rlTimelineHeader.setVisibility( View.VISIBLE );
            panelProgramInfo.setVisibility( View.GONE );
            lvEvents.setVisibility( View.VISIBLE );
            lvEvents.setAdapter(null);
            lvEvents.setAdapter(timeline_adapter);
            lvEvents.setOnItemClickListener(null);
            resetEventsScrollPosition();
            // Starts the relative time refresh for timeline rows.
            proc_timeline_time.run();
            break;

        case 4:
            rlTimelineHeader.setVisibility( View.GONE );
            panelProgramInfo.setVisibility( View.GONE );
            lvEvents.setVisibility(View.VISIBLE);
            // The song panel hides the web site button.
            btnWebSite.setVisibility( View.GONE );
            lvEvents.setAdapter( null );
            lvEvents.setAdapter( song_adapter );
            lvEvents.setOnItemClickListener( song_adapter );
            resetEventsScrollPosition();
            break;
        }

        // フッタは消去
        header_player.footer_detail_helper.hide(true,0,null);

        llScrollInner.clearAnimation();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ViewHelper.setPivotY(llScrollInner, 0f);
            ViewHelper.setPivotX(llScrollInner,llScrollInner.getWidth() / 2);
            ViewHelper.setRotationX(llScrollInner, 0f);
            ViewHelper.setScaleX(llScrollInner, 0.376f);
            ViewHelper.setScaleY(llScrollInner, 0.376f);
            llScrollInner.requestLayout();
        }else{
            // スクロール領域を縮小する
            Animation scroll_anim = new ScrollInnerAnimation(false);
            scroll_anim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.smoothScrollTo(0, scroll_amount);
                }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationStart(Animation animation) { }
            });

            llScrollInner.startAnimation(scroll_anim);
        }

        // The back button's right padding is half of the shrunk card's half width, less 19.25 dp.
        // At 1080 px and 3 px per dp, 1080 × 0.624 / 2 = 336.96, and (int)(168.48 + 0.5 - 57.75) =
        // 111.
        btnDetailBack.clearAnimation();
        {
            // カバーのサイズと配置を知る
            float black_box_width = env.metrics.widthPixels * 0.624f / 2f;

            // 戻るボタンを表示
            btnDetailBack.setPadding(
                    0
                    , 0
                    , (int) (black_box_width / 2 + 0.5f - env.dp2px(19.25f))
                    , 0
            );
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                btnDetailBack.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(btnDetailBack, 1f);
                btnDetailBack.requestLayout();
                btnDetailBack.getParent().requestLayout();
            } else {
                // アルファアニメーションで表示する
                Animation alpha_anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        ViewHelper.setAlpha(btnDetailBack, interpolatedTime);
                        btnDetailBack.requestLayout();
                        btnDetailBack.getParent().requestLayout();
                    }
                };
                alpha_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewHelper.setAlpha(btnDetailBack, 1f);
                        btnDetailBack.requestLayout();
                        btnDetailBack.getParent().requestLayout();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                // Fades the back button from transparent to opaque over 333 ms; the end listener
                // pins the alpha at 1.
                alpha_anim.setDuration(333);
                btnDetailBack.setVisibility(View.VISIBLE);
                btnDetailBack.startAnimation(alpha_anim);
            }
        }

        // リターンボタンの下にあるメニューを開く
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flDetailContent.getLayoutParams();
            lp.height = (int)(flDetailContent_height+0.5f);
            flDetailContent.setLayoutParams(lp);
            flDetailContent.requestLayout();
        }else{
            // 番組メニュー領域のサイズを変化させる
            Animation content_anim = new DetailContentAnimation(false);
            flDetailContent.startAnimation(content_anim);
        }

    }

    /**
     * Returns the sub panel to closed without animation. onViewStateRestored calls it before
     * loading, so a rebuilt view never starts half open.
     */
    private void resetProgramDetail(){
        showing_sub=0;

        llScrollInner.clearAnimation();

        btnDetailBack.clearAnimation();
        btnDetailBack.setVisibility(View.GONE);

        flDetailContent.clearAnimation();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flDetailContent.getLayoutParams();
        lp.height = 0;
        flDetailContent.setLayoutParams(lp);

        panelProgramInfo.setVisibility( View.GONE );
        lvEvents.setVisibility( View.GONE );
    }

    // 番組情報を閉じる
    void closeProgramDetail(){
        // Reverse of openProgramDetail: it scrolls back up, restores the scroll content size,
        // fades the back button out and collapses the content area. After the fade the footer
        // helper is called with false, the opposite of the value the open path passes.
        if(showing_sub==0) return;

        showing_sub=0;
        log.d("closeProgramDetail 1");

        // スクロールを戻す
        scrollView.smoothScrollTo(0, 0);

        // スクロール領域を元のサイズに
        llScrollInner.clearAnimation();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ViewHelper.setPivotY(llScrollInner, 0f);
            ViewHelper.setPivotX(llScrollInner,llScrollInner.getWidth() / 2);
            ViewHelper.setRotationX(llScrollInner, 0f);
            ViewHelper.setScaleX(llScrollInner, 1f);
            ViewHelper.setScaleY(llScrollInner, 1f);
            llScrollInner.requestLayout();
        }else{
            Animation scroll_anim = new ScrollInnerAnimation(true);
            llScrollInner.startAnimation(scroll_anim);
        }

        // 戻るボタンを隠す
        btnDetailBack.clearAnimation();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            log.d("closeProgramDetail(no animation)");
            btnDetailBack.setVisibility(View.GONE);
            scrollView.smoothScrollTo(0, 0);
            header_player.footer_detail_helper.hide(
                    false
                ,footer_hide_animation_duration
                ,null
            );
        }else{
            // Fades the back button out. The end listener then hides it, scrolls to the top and
            // calls the footer helper.
            Animation alpha_anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    ViewHelper.setAlpha(btnDetailBack, 1f - interpolatedTime);
                    btnDetailBack.requestLayout();
                    btnDetailBack.getParent().requestLayout();

                    log.d("closeProgramDetail applyTransformation %s",interpolatedTime);
                }
            };
            alpha_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    btnDetailBack.setVisibility(View.GONE);
                    scrollView.smoothScrollTo(0, 0);
                    log.d("closeProgramDetail animation end proc");
                    header_player.footer_detail_helper.hide(
                        false
                        ,footer_hide_animation_duration
                        ,null
                    );
                }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationStart(Animation animation) { }
            });
            alpha_anim.setDuration(333);
            btnDetailBack.setVisibility(View.VISIBLE);
            btnDetailBack.startAnimation(alpha_anim);
            log.d("closeProgramDetail startAnimation");
        }

        // リターンボタンの下にあるメニューを閉じる
        flDetailContent.clearAnimation();
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flDetailContent.getLayoutParams();
            lp.height = 0;
            flDetailContent.setLayoutParams(lp);
            flDetailContent.requestLayout();
            // The panels are hidden after the height is zeroed, as DetailContentAnimation does
            // when an animated collapse ends.
            try{panelProgramInfo.setVisibility(View.GONE);}catch(Throwable ex){}
            try{lvEvents.setVisibility(View.GONE);}catch(Throwable ex){}
            resetEventsScrollPosition();
        }else{
            Animation content_anim = new DetailContentAnimation(true);
            flDetailContent.startAnimation(content_anim);
        }
    }

    // 番組が変わったか、イマどこか
    void TS_updateStatusUI( boolean allow_move){
        // Recomputes the time-shift status from the play status: whether it is playing, whether
        // the stream time is valid, and whether the stream is this station inside [program_start,
        // program_end). Without a program, only the strict flag is cleared.
        if(showing_program==null){
            log.d("TS_updateStatusUI: missing program information");
            TS_playing_current_strict = false;
            return;
        }

        boolean last_isPlayingCurrentStation = TS_playing_current;

        // 状態を更新する
        PlayStatusReceiver status = env.getPlayStatus();
        mIsPlaying = status.isPlaying();

        // A stopped player clears both flags at once, whatever the stream time.
        if(!mIsPlaying){
            TS_playing_current_strict = false;
            TS_playing_current = false;
            if(last_isPlayingCurrentStation){
                log.d("TS_updateStatusUI: TS_playing_current=false. cause=!mIsPlaying");
            }
        }

        long stream_time = status.getFallbackStreamTime();
        long stream_time_update = status.getStreamTimeUpdate();

        boolean time_valid =( stream_time_update>0 && stream_time >0 );
        if(time_valid != previous_time_valid){
            previous_time_valid = time_valid;
            if(time_valid){
                log.d("time valid. %s %s"
                        ,SolvolorTime.formatTSTimeSpec( stream_time )
                        ,SolvolorTime.formatTSTimeSpec( stream_time_update )
                );
            }else{
                log.d("time not valid.");
            }
        }

        // プログレス計算用のstream time update は先に0にする
        mStreamTimeUpdate = 0;

        // mStreamTimeUpdate was zeroed above, so with an invalid time the seekbar updater returns
        // at once, even though mIsCurrentStream keeps its previous value.
        if(!time_valid){
            TS_playing_current_strict = false;
        }else{
            // 今リスナーが聞いている局と表示中の局は同じか
            SolvolorStation last_station = status.getStation();
            boolean match_station =
                    last_station !=null
                        && station.id.equals(last_station.id);

            // 時間も範囲内か
            boolean match_time =
                    program_start <= stream_time
                        && stream_time < program_end;

            // The end is exclusive: a stream at exactly program_end belongs to the next program,
            // so this page falls back to showing program_end.
            mIsCurrentStream = match_station && match_time;

            // タイムシフト再生中の場合のみ playing button と seekbar を動かす
            TS_playing_current
                    = TS_playing_current_strict
                    = mIsPlaying && mIsCurrentStream;

            if(TS_playing_current != last_isPlayingCurrentStation){
                log.d("TS_updateStatusUI: TS_playing_current=%s. cause=time_valid"
                    ,TS_playing_current);
            }

            if(mIsCurrentStream){
                mStreamTime = stream_time;
                mStreamTimeUpdate = stream_time_update;
            }else{
                // 再生位置が番組区間外なら番組の終端とする
                mStreamTime = program_end;
            }
        }
        // Only a matching stream starts the seekbar updater.
        if(mIsCurrentStream) proc_updateSeekbar.run();

    }

    // 生放送が再生中と同じ局・時間帯か判定
    boolean Live_isPlayingCurrentStation(){
        // True when the play status reports this station playing live, or when this station is
        // playing at a stream time inside the shown program.
        if(station == null) return false;
        PlayStatusReceiver status = env.getPlayStatus();
        if(status.isPlayingLive(station.id)) return true;
        if(  showing_program != null
            && status.isPlaying()
            && this.station.equals( status.getStation() )
        ){
            long stream_time = status.getFallbackStreamTime();
            if(   showing_program.time_start <= stream_time
               && stream_time < showing_program.time_end
            ){
               return true;
            }
        }
        return false;
    }

    // @return 定期的な更新が必要ならtrue
    boolean updatePlayButton(){
        // Decides whether the play button and seekbar show, and fills the time-free limiter
        // labels. A live page always offers play; a future page or one without a program never
        // does. A past program needs remaining listening time and a deadline still ahead. The
        // button is then withheld while an area error shows, or when an out-of-area station or the
        // user lacks area-free. Returns true only for a past program.
        SolvolorManager solvolor = env.getSolvolor();
        boolean interval_update_required = false;
        long limiter_remain= Long.MAX_VALUE;
        long limiter_available= Long.MAX_VALUE;
        long available_time= Long.MAX_VALUE;
        boolean show_play_button;

        if(is_live){
            show_play_button = true;
        }else if( is_future || showing_program==null ){
            show_play_button = false;
        }else{
            TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getEntry(
                station.id,showing_program.time_start,showing_program.time_end
            );

            // No limiter entry means no limit: both values stay at Long.MAX_VALUE, and the labels
            // stay hidden.
            limiter_remain = (entry==null) ? Long.MAX_VALUE :entry.remaining_time;
            available_time = (entry==null) ? Long.MAX_VALUE
                : env.getSolvolor().getTimefreeLimiterAvailable(
                entry.listen_start
                , showing_program.time_start
            );
            limiter_available = available_time - System.currentTimeMillis();
            show_play_button = limiter_remain > 0 && limiter_available > 0;
            interval_update_required = true;
        }

        if( show_play_button && station !=null ){

            // エリア取得の失敗状態を確認
            if(show_play_button) {
                // Relies on updateAreaErrorMessage having set this view first, as showProgram
                // does.
                if (llAreaError.getVisibility() == View.VISIBLE) {
                    show_play_button = false;
                }
            }

            // A station outside the local area needs area-free support from both the station and
            // the user's login.
            if(solvolor.getStationList( solvolor.getLocalArea().id).findStation(station.id)==null){
                if( ! station.areafree ){
                    show_play_button = false;
                }else{
                    if( ! solvolor.getLoginState().isAreaFree() ){
                        show_play_button = false;
                    }
                }
            }
        }

        // 再生ボタン
        btnPlay.setVisibility(  show_play_button ? View.VISIBLE : View.GONE );

        // 聴取期限表示
        if(limiter_remain == Long.MAX_VALUE){
            tvTimefreeAvailable.setVisibility( View.INVISIBLE );
            tvTimefreeLimiter.setVisibility( View.INVISIBLE );

            tvTimefreeAvailable.setText("聴取可能時間");
            tvTimefreeLimiter.setCompoundDrawablesWithIntrinsicBounds( R.drawable.timefree_limit_4,0,0,0);
            tvTimefreeLimiter.setText("ご利用時間終了");
        }else{
            tvTimefreeAvailable.setVisibility( View.VISIBLE );
            {
                Calendar calendar = Calendar.getInstance(SolvolorTime.tz_tokyo);
                calendar.setTimeInMillis(available_time );
                int hour_adjust=0;
                // Deadlines before 5:00 in the Tokyo zone are written as the previous date with
                // hours past 24, so a deadline at 02:30 reads as the previous day at 26:30.
                if(calendar.get(Calendar.HOUR_OF_DAY)<5){
                    calendar.setTimeInMillis(available_time - 86400000 );
                    hour_adjust=24;
                }
                String available_str = String.format(
                         "聴取可能期限：%d年%d月%d日 %d:%02dまで"
                        ,calendar.get(Calendar.YEAR)
                        ,calendar.get(Calendar.MONTH)+1
                        ,calendar.get(Calendar.DATE)
                        ,calendar.get(Calendar.HOUR_OF_DAY)+hour_adjust
                        ,calendar.get(Calendar.MINUTE)
                );
                tvTimefreeAvailable.setText(available_str );
            }

            tvTimefreeLimiter.setVisibility( View.VISIBLE );
            if(limiter_remain <= 0 || limiter_available <= 0){
                tvTimefreeLimiter.setCompoundDrawablesWithIntrinsicBounds( R.drawable.timefree_limit_4,0,0,0);
                tvTimefreeLimiter.setText("ご利用時間終了");
            }else{
                tvTimefreeLimiter.setCompoundDrawablesWithIntrinsicBounds( R.drawable.timefree_limit_3,0,0,0);
                // Shows the nearer of the remaining time and the deadline, in whole minutes
                // rounded up, as hours:minutes. 90,001 ms gives (90,001 + 59,999) / 60,000 = 2,
                // shown as 00:02; 5,400,000 ms gives 90, shown as 01:30.
                long limiter_min = ( limiter_remain < limiter_available ?  limiter_remain : limiter_available );
                limiter_min += 60000 - 1;
                limiter_min /= 60000;
                tvTimefreeLimiter.setText( String.format("%02d:%02d",limiter_min/60, limiter_min%60) );
            }
        }

        // seekbar show
        if( !is_live && show_play_button ){
            // The seekbar is shown only for a playable time-shift program.
            seekbar.setVisibility( View.VISIBLE );
        }else{
            seekbar.setVisibility( View.GONE );
        }
        return interval_update_required;
    }

    // 内部状態をUIに反映
    void showPlayStatus(){
        // The play button image and buffer bar follow the state. A future page shows an empty bar.
        // A page not playing this program shows play and cancels the jacket. A playing page shows
        // pause, starts the jacket schedule and fills the buffer bar.
        updatePlayButton();

        // 今後の時間帯か？
        if(is_future){
            // Future programs cannot be played, so neither image is swapped here.
            setBufferIndicator(0f);
        }else if( is_live ? ! Live_isPlayingCurrentStation() : ! TS_playing_current_strict){
            updateJacket(false);
            btnPlay.setImageDrawable( is_blue ? inset_play_blue : inset_play_pink);
            setBufferIndicator(0f);
        }else{
            updateJacket(true);
            btnPlay.setImageDrawable( is_blue ? inset_pause_blue : inset_pause_pink);
            PlayStatusReceiver status = env.getSolvolor().getPlayStatus();
            float buffer_ratio = status.getBufferRatio();
            setBufferIndicator(buffer_ratio);
        }
    }

    /**
     * Clamps the ratio to [0, 1] and sizes the inner bar as that share of the screen width; 0.25
     * on 1080 px gives 270. Layout is requested only when the width changes.
     */
    private void setBufferIndicator( float buffer_ratio ){
        if(buffer_ratio<0) buffer_ratio=0;
        else if(buffer_ratio>1) buffer_ratio=1;

        int pixel = (int)( 0.5f + getResources().getDisplayMetrics().widthPixels * buffer_ratio);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buffer_indicator_inner.getLayoutParams();
        if(lp.width !=pixel){
            lp.width = pixel;
            buffer_indicator_inner.setLayoutParams(lp);
        }
    }

    // 再生ボタンを左クリックする
    private void btnPlay_click(){
        // On a time-shift page it stops playback if this program is playing, and otherwise plays
        // from the seekbar position. On a live page it stops playback if this station's current
        // program is playing, and otherwise plays live. Both paths show the campaign dialog after
        // starting.
        if(!is_live){
            // タイムシフト再生
            if(showing_program ==null){
                log.d("btnPlay_click: showing_program is null");
            }else if(TS_playing_current_strict){
                log.d("btnPlay_click: TS_playing_current=false. stop playing..");
                env.getSolvolor().play_stop(PlayStopReason.UserControl);
            }else{
                long start_time= program_start + seekbar.getProgress();
                // Starting within the last 15 s restarts from the beginning. On a 3,600,000 ms
                // program, progress 3,590,000 is past end - 15,000, so playback starts at
                // program_start.
                if(start_time >= program_end - 15000 ){
                    start_time = program_start;
                }
                TS_startPlaying( start_time,false,false);
                env.act.showCampaignDialog( station.id, "image_before_simul_play" );
            }
        }else{
            // 生放送再生
            if(station == null){
                log.d("btnPlay_click: missing station");
            }else if(Live_isPlayingCurrentStation()){
                // live playing
                env.getSolvolor().play_stop(PlayStopReason.UserControl);
            }else{
                playLive( );
                env.act.showCampaignDialog( station.id, "image_before_simul_play" );
            }
        }
    }

    // シーク(ボタン操作、コミット操作)
    private void TS_seekTo( final long new_seek,final long old_seek, boolean bPlay, boolean bFromShareDialog){
        // Seeks within the shown program. Playback is started only when asked for or when this
        // program is already playing. The seekbar is then moved to the clipped target unless the
        // call came from the share dialog.
        if(showing_program ==null){
            log.d("TS_seekTo: missing showing_program");
            return;
        }
        long clipped_seek = clipLong( program_start , program_end , new_seek );
        if(bPlay || TS_playing_current_strict ){
            // Outside the share dialog, a target in the last 15 s goes to play_start directly with
            // UserControl, not through TS_startPlaying.
            if(!bFromShareDialog && clipped_seek > program_end - 15000){
                log.d("TS_seekTo: cannot seek: seek position too young");
                env.getSolvolor().play_start(
                   getAreaOrRegionId()
                   ,station
                   ,showing_program.title
                   ,program_start
                   ,program_end
                   ,clipped_seek
                   ,0
                   ,PlayStopReason.UserControl
                   ,""
                );
            }else if(!TS_startPlaying( clipped_seek ,true,bFromShareDialog)){
                // On failure the thumb goes back to where the drag started when that position is
                // known; an old position of 0 leaves the thumb where it is.
                log.d("TS_seekTo: failed to TS_startPlaying!!");
                if(!bFromShareDialog){
                    if(old_seek!=0) seekbar.setProgress(old_seek - program_start);
                    long tmp_pos= old_seek - program_start;

                }
                return;
            }else{
                log.d("TS_seekTo: success to TS_startPlaying");
            }
        }

        if(!bFromShareDialog){
            long seek_pos= clipped_seek - program_start;
            if(seekbar.getProgress() != seek_pos){
                log.d("TS_seekTo: set seekbar progress to %s",seek_pos);
                seekbar.setProgress(seek_pos);
            }
        }
    }

	/**
	 * Starts time-shift playback at new_seek after two checks. A program becomes available 60 s
	 * plus the buffer duration after its start; before that, a toast gives the wait in the largest
	 * whole unit. Restrictions from getAreaErrorMessage with force_timeshift stop playback, except
	 * an age limit (type 2) during a seek. Returns whether play_start was called.
	 */
	private boolean TS_startPlaying(long new_seek,boolean bFromSeek,boolean bFromShareDialog){
		env.handler.removeCallbacks(proc_updateSeekbar);
		if( showing_program == null ) return false;

		boolean bNoLimit = bFromShareDialog && is_live;
		// getBufferDuration is multiplied by 1,000, so it counts seconds. Example: start S, now S
		// + 30,000 and buffer 10 give 60,000 + 10,000 - 30,000 = 40,000, reported as 40 in
		// seconds. A remainder of 5,400,000 is reported as 1 in hours, by integer division.
		long remain = showing_program.time_start + 60000 + 1000L * env.getPlayStatus().getBufferDuration() - System.currentTimeMillis();
		if( remain > 0 ){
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
		if( ae == null || (ae.type==2 && bFromSeek) ){
			// 1: 共有ダイアログからの再生, 2: ライブの時間制限なし
			int bit_flags = (bFromShareDialog ? 1 : 0 )
							| ( bNoLimit ?  2 : 0 );
			this.recovery_seek_time = 0;

			// 共有ページからシェアプレイが開始したらビーコンを送信する
			// シェアURLを変更 processed1 -> processed2
			if( "share_url_processed1".equals( share_url ) ){
				// Sends the share play beacon once per share; the marker advances so later plays
				// skip it.
				share_url = "share_url_processed2";
				ShareInfo.sendSharePlayBeacon( env.getSolvolor(), station.id, SolvolorTime.formatTSTimeSpec(new_seek) );
			}

			env.getSolvolor().play_start(getAreaOrRegionId(), station, showing_program.title, program_start, program_end, new_seek, bit_flags, null, "");
			// Only a direct play is tracked; seeks and plays from the share dialog are not.
			if( ! bFromSeek && ! bFromShareDialog ){
				env.act.trackPlayStartTimeFree();
			}

			// Makes the seekbar updater wait for a fresh stream time.
			mStreamTimeUpdate = 0;

			return true;
		}else{
			// A failed seek falls back: type 3 switches to live, and types 4 and 1 stop playback
			// while keeping the target.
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

	/**
	 * True when the page came from a share and the given station and range are exactly those of
	 * the shown program.
	 */
	public boolean isProgramFromShare(SolvolorStation station, long start, long end){
		return !TextUtils.isEmpty( share_url ) && station != null && station.equals( this.station ) && start == this.program_start && end == this.program_end;
	}

	String getAreaOrRegionId(){
		return aor == null ? null : aor.getAreaOrRegionId();
	}

	/**
	 * Starts live playback after the same out-of-area checks as the play button. A station without
	 * area-free support gets a toast, and a user without area-free gets the premium guide. A null
	 * area gets a toast instead of playback.
	 */
	void playLive(){
		if(station ==  null){
			log.d("missing station.");
			return;
		}

		boolean user_is_areafree = env.getSolvolor().getLoginState().isAreaFree();

		SolvolorStation.List station_list_local;
		station_list_local = env.getSolvolor().getStationList( env.getSolvolor().getLocalArea().id );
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
			env.getSolvolor().play_start(area_id, station, showing_program == null ? null : showing_program.title, 0L, 0L, 0, 0);
			env.act.trackPlayStartLive();
		}
	}

	/**
	 * True while the share dialog is changing the play status; play_listener then skips UI
	 * updates.
	 */
	public boolean isPlayStatusModified() {
		return isClosingShareDialog || ( share_dialog != null && modify_from_dialog );
	}

	/**
	 * Reports the share, records the current play state in the before_share fields, then opens the
	 * share dialog over a blurred background. For live it passes the time since program start and
	 * the program length; for time-shift it passes the seekbar progress and program_duration.
	 */
	private void openShareTargetDialog(){
		if(showing_program==null) return;
		env.act.trackShare(getAreaOrRegionId(), station, is_live ? 0 : seekbar.getProgress() + showing_program.time_start);

		this.modify_from_dialog = false;

		PlayStatusReceiver play_status = env.getPlayStatus();
		// 再生状態を保存
		before_share_is_playing = play_status.isPlaying();
		before_share_station = play_status.getStation();
		if( before_share_station != null ){
			before_share_area_id = play_status.getAreaOrRegionId();
			// A live stream records 0. A stream of this program records the seekbar position
			// clipped inside the program. Any other stream records its own reported time.
			before_share_seek_time = play_status.isLive() ? 0 : mIsCurrentStream
				? clipLong(program_start,program_end-1,program_start + seekbar.getProgress())
				: play_status.getFallbackStreamTime();
			before_share_program_start = play_status.isLive() ? 0 : play_status.getProgramStart();
			before_share_program_end = play_status.isLive() ? 0 : play_status.getProgramEnd();
		}
		PlayRestriction pr = getAreaErrorMessage(true);
		BlurHelper blur_helper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
		share_dialog = V6DlgShareTarget.create(
			env, is_blue, is_future, aor.getAreaOrRegionId(), aor, station, showing_program
			,is_live ?  System.currentTimeMillis() - showing_program.time_start : seekbar.getProgress()
			,is_live ?  showing_program.time_end - showing_program.time_start : program_duration
			,pr == null ? null : pr.msg
			,null, blur_helper, false, null, null
		);
		blur_helper.startBlur();
		share_dialog.showDialog();
	}

	/**
	 * Bounds v to [min, max]: clipLong(0, 100, 150) = 100 and clipLong(0, 100, -5) = 0. With min
	 * above max the min check wins, so clipLong(10, 5, 7) = 10.
	 */
	public static long clipLong(long min, long max, long v){
		return v < min ? min : v > max ? max : v;
	}

	/**
	 * Removes any stopper from the manager and clears is_stopper_set. It is called on resume and
	 * whenever the station changes.
	 */
	void stopAutoStopMode(String cause){
		env.getSolvolor().setStopper(0L);
		if( is_stopper_set ){
			is_stopper_set = false;
			log.d("stopAutoStopMode: is_stopper_set=false. cause=%s",cause);
		}
	}

	/**
	 * Builds the description page for the web view. desc and info, each passed through
	 * DataUtil.font_taisaku, are followed by two line breaks, and each is skipped when empty. A
	 * program without a title gets a fixed notice instead.
	 */
	public static String renderHTML(SolvolorProgram.Item program_item){
		StringBuilder sb = new StringBuilder();
		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		sb.append("</head>");
		sb.append("<body style=\"padding:1eX\">");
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

	/**
	 * Builds the error page: msg passed through font_taisaku, or nothing when msg is null,
	 * followed by a 3 em spacer paragraph.
	 */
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

	/**
	 * Produces plain one-line text for a menu row. desc and info lose their HTML; runs of
	 * whitespace, ideographic spaces and U+FFFC to U+FFFF, which covers the placeholder fromHtml
	 * leaves for images, become single spaces. The two parts are joined by one space, so
	 * <b>A</b><br>B yields A B.
	 */
	static String renderProgramDesc(SolvolorProgram.Item program_item){
		StringBuilder sb = new StringBuilder();
		
		if( program_item != null ){
			if( !TextUtils.isEmpty(program_item.desc) ){
				if( sb.length() > 0) sb.append(" ");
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

	/**
	 * Rebuilds the menu rows. Live offers program info, songs, timeline and events; a future
	 * program offers info and events; a past program offers info, songs and events in pink. Rows
	 * for empty lists are left out, and a 63.5 dp filler in the page background closes the list.
	 * Old row listeners are removed before the views themselves.
	 */
	void updateDetailMenu(){
		if( llDetailMenu != null ){

			ViewGroupTraverser.traverse(llDetailMenu,new ViewGroupTraverser.Callback(){
				@Override
				public void onView(View v){
					v.setOnClickListener(null);
				}
			});
			llDetailMenu.removeAllViews();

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
				View v = new View( llDetailMenu.getContext() );
				v.setLayoutParams( new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,env.dp2px_int(63.5f)) );
				v.setBackgroundColor(is_blue ?  0xffe9f8fc : 0xfffdf2f2);
				llDetailMenu.addView(v);
			}
		}
	}

	/**
	 * Adds one row with its icon, title and description, followed by a divider. The blinder covers
	 * the row when no click listener is given. The is_blue parameter picks only the arrow; the
	 * divider colour follows the field.
	 */
	void addMenuButton(boolean is_blue, int icon_id, String title,String desc, View.OnClickListener click_listener){
		View readmore = env.getLayoutInflater().inflate(R.layout.v6_lv_live_detail_menu, llDetailMenu,false);
		readmore.setOnClickListener(click_listener);
		ImageView ivIcon = readmore.findViewById(R.id.ivIcon);
		TextView tvTitle = readmore.findViewById(R.id.tvTitle);
		TextView tvDesc = readmore.findViewById(R.id.tvDesc);
		View blinder = readmore.findViewById(R.id.blinder);
		ImageView ivRight = readmore.findViewById(R.id.ivRight);
		ivIcon .setImageResource(icon_id);
		ivRight.setImageResource(is_blue ? R.drawable.arrow_right_2854_blue : R.drawable .arrow_right_2854_pink);
		tvTitle.setText(title);
		tvDesc.setText(desc);
		blinder.setVisibility(click_listener != null ? View.GONE : View.VISIBLE );
		llDetailMenu.addView(readmore);
		addMenuDivider();
	}

	void addMenuDivider(){
		View v = new View( llDetailMenu.getContext() );
		v.setLayoutParams( new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,env.dp2px_int(0.5f)) );
		v.setBackgroundColor(is_blue ?  0xff7fb8cf : 0xffdf9dad);
		llDetailMenu.addView(v);
	}

	/**
	 * Lays out every topic, with a 0.5 dp divider between items but none before the first.
	 */
	void updateTopics(){
		llTopics.removeAllViews();
		boolean bFirst = true;
		for(SolvolorFeed item : this.topics_list){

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

	/**
	 * A topic row opens its href in the in-page browser. Its time label shows the first
	 * digits:digits group of the stamp, or nothing when the stamp is null or has no such group.
	 */
	void bindTopicItem(View v,SolvolorFeed item){
		String url = item.href;
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				openTopicsBrowser( url );
			}
		});
		TextView tvTime = v.findViewById(R.id.tvTime);
		TextView tvTitle = v.findViewById(R.id.tvTitle);

		tvTitle.setText(DataUtil.font_taisaku(item.desc, false));
		tvTitle.setCompoundDrawablesWithIntrinsicBounds( is_blue ? R.drawable.topics_blue : R.drawable.topics_pink, 0, 0, 0);
		tvTitle.setCompoundDrawablePadding(env.dp2px_int(8f));

		if( item.stamp == null ){
			tvTime.setText("");
		}else{
			Matcher m = reTopicsTime .matcher( item.stamp );
			if( m.find() ){
				tvTime.setText( m.group(1) );
			}else{
				tvTime.setText("");
			}
		}

	}

	/**
	 * Returns the song title for the menu row, or null when there are no songs. Live uses the
	 * first item. Time-shift uses the item whose interval holds the seekbar position; each
	 * interval ends at the next item's stamp, and the last one is open. Example: stamps at offsets
	 * 0, 300,000 and 540,000 with position 420,000 give the second item. If none matches, the
	 * first is used.
	 */
	String getCurrentSongText(){
		if( this.song_list. isEmpty() ){
			return null;
		}
		if( ! is_live ){
			long current_stamp = program_start + seekbar.getProgress();
			int ie = song_list.size();

			for (int i = 0; i < ie; i++) {
				long stamp_start = SolvolorTime.parseFeedStamp(song_list.get(i).stamp);
				long stamp_end = i + 1 < ie ? SolvolorTime.parseFeedStamp(song_list.get(i + 1) .stamp) : Long.MAX_VALUE;
				if(stamp_start <= current_stamp && current_stamp < stamp_end){
					return song_list.get(i).title;
				}
			}
			return song_list.get(0).title;
		}else{
			return song_list.get(0).title;
		}
	}

	/**
	 * A return value of -1 from OnAirClip.save is taken to mean the song is already saved.
	 */
	private void addMylistSong(SolvolorFeed item){
		// マイリストに追加
		if( OnAirClip.save(env.act, item) != -1L ){
			env.show_toast(false, "マイリストに追加しました");
		}else{
			env.show_toast(false,"既にマイリストに登録済みです");
		}
	}

	/**
	 * The button of the current comment target is disabled and the other enabled, which marks the
	 * selection.
	 */
	public void showCommentTarget(ShareType target){
		btnTwitter .setEnabled(target != ShareType.TwitterTweet);
		btnFacebook.setEnabled(target != ShareType.FacebookShare);
	}

	/**
	 * Completes a pending Facebook comment target only when the session has publish permission and
	 * the activity started that sign-in.
	 */
	public void facebook_ui_update(boolean authenticated) {
		log.d("facebook_ui_update hasToken=%s",authenticated);
		if( ! FacebookActivityHelper.hasPublishPermission()) {
			log.d("!! facebook session has no publish permission!!");
		} else {
			if( env.act.isStartCommentTargetAuth(ShareType.FacebookShare) ) {
				env.act.setCommentTarget(ShareType.FacebookShare);
			}
		}
	}

	/**
	 * Completes a pending tweet comment target once the user is logged in or an access token
	 * exists.
	 */
	void check_account(){
		LoginState ls = env.getSolvolor().getLoginState();
		if( env.act.isStartCommentTargetAuth(ShareType.TwitterTweet) && (ls.isLogin() || TwitterClient.hasAccessToken(env.act))) {
			env.act.setCommentTarget(ShareType.TwitterTweet);
		}
	}

	/**
	 * Without a login or token it starts sign-in and opens the auth page; otherwise it selects the
	 * target at once.
	 */
	private void  btnTwitter_click(){
		LoginState ls = env.getSolvolor().getLoginState();
		if( ! ls.isLogin() && ! TwitterClient.hasAccessToken(env.act) ){
			env.act.startCommentTargetAuth(ShareType.TwitterTweet);
			env.act.page_push(V6FragmentTwitterAuth.create(ShareType.TwitterTweet, null), 1);
		}else{
			env.act.setCommentTarget(ShareType.TwitterTweet);
		}
	}

	/**
	 * Topics feed, refreshed 5 s after either success or failure. Its result replaces topics_list
	 * and rebuilds the topic views.
	 */
	class FeedTaskTopics extends V6FeedLoader.FeedTask {
		/**
		 * The loader copies tasks through clone, and copyFrom carries over the base fields.
		 */
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskTopics dst = new FeedTaskTopics();
			dst.copyFrom(this);
			return dst;
		}
		public FeedTaskTopics(){
			wait_after_ok = 5000L;
			wait_after_ng = 5000L;
		}
		@Override public Object parse(File tmp_file) throws Throwable {
			return SolvolorFeed.parseRoot(
				TextUtil.xml_document(tmp_file) , tmp_file.lastModified() , log
			);
		}
		@Override public void postBackground(V6FeedLoader.FeedState state, Object result) {
			feed_state = state;
			topics_list.clear();
			topics_list.addAll((SolvolorFeed.List)result);
			updateTopics();
		}
    }

	/**
	 * Extra ad feed for live pages, refreshed every 5 s. extra_update shows a new ad at most once
	 * per evid.
	 */
	class FeedTaskExtra extends V6FeedLoader.FeedTask {
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskExtra dst = new FeedTaskExtra();
			dst.copyFrom(this);
			return dst;
		}
		public FeedTaskExtra(){
			wait_after_ok = 5000L;
			wait_after_ng = 5000L;
		}
		@Override public Object parse(File tmp_file) throws Throwable {
			return SolvolorFeed.parseRoot(
				TextUtil.xml_document(tmp_file) , tmp_file.lastModified() , log
			);
		}
		@Override public void postBackground(V6FeedLoader.FeedState state, Object result) {
			extra_update((SolvolorFeed.List)result);
			feed_state = state;
		}
    }

	/**
	 * Live banner feed, refreshed 11 s after either success or failure. banner_update shows the
	 * first entry when its evid is new.
	 */
	class FeedTaskCM extends V6FeedLoader.FeedTask {
		public FeedTaskCM(){
			wait_after_ok = 11000L;
			wait_after_ng = 11000L;
		}
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskCM dst = new FeedTaskCM();
			dst.copyFrom(this);
			return dst;
		}
		@Override public Object parse(File tmp_file) throws Throwable {
			return SolvolorFeed.parseRoot(
		                TextUtil.xml_document(tmp_file) , tmp_file.lastModified() , log
		            );
		}
		@Override public void postBackground(V6FeedLoader.FeedState state, Object result) {
			banner_update((SolvolorFeed.List)result);
			feed_state = state;
		}
    }

    /**
     * Selects the Facebook comment target at once when the user is logged in or already has
     * permission. Otherwise it starts the sign-in, then either asks an open session for publish
     * permission or opens a session.
     */
    private void btnFacebook_click() {
        LoginState auth_action = env.getSolvolor().getLoginState();
        // The host has no helper of its own: one is made for this sign-in, showing its dialogs on
        // the host, its status updating the comment target as facebook_ui_update does.
        FacebookActivityHelper facebook_helper = new FacebookActivityHelper(env.act, null, new FacebookActivityHelper.Callback(){
            @Override public void showDialog(Dialog dialog){ env.act.show_dialog(dialog); }
            @Override public void onStatus(boolean has_access_token, Exception error){ facebook_ui_update(has_access_token); }
            @Override public void onProfileChanged(Profile profile_current){ }
            @Override public void onPostComplete(FacebookActivityHelper.PostResult result){ }
            @Override public void onSignOut(){ }
        });
        if( auth_action.isLogin() || FacebookActivityHelper.hasPublishPermission() ){
            env.act.setCommentTarget(ShareType.FacebookShare);
        }else if( FacebookActivityHelper.isSessionOpen() ){
            env.act.startCommentTargetAuth(ShareType.FacebookShare);
            facebook_helper.requestPublishPermission();
        }else{
            env.act.startCommentTargetAuth(ShareType.FacebookShare);
            facebook_helper.openActiveSession();
        }
    }

    /**
     * Opens the share page for the shown program with the selected comment target. Without a
     * target a toast asks for one, and a null share info stops without a message.
     */
    private void btnComment_click() {
        if( showing_program == null ) return ;
        ShareInfo info = ShareInfo.createShare(env.getSolvolor(),showing_program,null,showing_program.time_start, is_live, false, false);
        if( info == null ) return ;
        ShareType share_target = env.act.getCommentTarget();
        if( share_target == null ){
            env.show_toast(true,"左のアイコンでコメント先を選択してください");
            return;
        }
        env.act.page_push(V6FragmentShare.create(info,share_target),1);
    }

	/**
	 * Shows the banner only on live pages; any other call hides it. Showing sends a view beacon; a
	 * null banner_feed makes that throw, and the exception is ignored. With animation the height
	 * grows over 333 ms from 0 to the banner height captured at the start. Hiding animates only
	 * when that height is known.
	 */
	private void setBannerHidden(boolean bHide, boolean bAnimation) {
		log.d("setBannerHidden :%s",bHide);
		banner_hidden = bHide;
		flBanner.clearAnimation();
		if( is_live && ! bHide ){
			try{
				env.getSolvolor().sendBeaconView( banner_feed.station_id, banner_feed.evid );
			}catch(Throwable ex){
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && bAnimation ){
				banner_animation_progress = true;
				// アニメーションするバージョン
				Animation anim = new Animation() {
					int max_height = banner_height;
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
                        lp.height = (int) ( max_height * interpolatedTime );
                        flBanner.setLayoutParams(lp);
                        flBanner.setVisibility(View.VISIBLE);
                    }
                };
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override public void onAnimationStart(Animation animation) { }
                    @Override public void onAnimationRepeat(Animation animation) { }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        banner_animation_progress = false;
                        // banner_height may have been recomputed during the animation, so the
                        // final height uses the current value.
                        if( banner_height > 0 ){
                            ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
                            lp.height = banner_height;
                            flBanner.setLayoutParams(lp);
                        }
                    }
                });
                anim.setDuration(333);
                flBanner.startAnimation(anim);
            }else{
                // アニメーションしないバージョン
                flBanner.setVisibility(View.VISIBLE);
                banner_animation_progress = false;
                if( banner_height > 0 ){
                    ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
                    lp.height = banner_height;
                    flBanner.setLayoutParams(lp);
                }
            }
        }else{
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && bAnimation && banner_height > 0 ){
                banner_animation_progress = true;
                // アニメーションするバージョン
                flBanner.setVisibility(View.VISIBLE);
                Animation anim = new Animation() {
                    int max_height = banner_height;
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
                        lp.height = (int)( max_height * (1f - interpolatedTime) );
                        flBanner.setLayoutParams(lp);
                    }
                };
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        flBanner.setVisibility(View.GONE);
                        banner_animation_progress = false;
                    }
                    @Override public void onAnimationRepeat(Animation animation) { }
                });
                anim.setDuration(333);
                flBanner.startAnimation(anim);
            }else{
                // アニメーションしないバージョン
                banner_animation_progress = false;
                flBanner.setVisibility(View.GONE);
            }
        }
	}

    /**
     * Forgets the banner and hides the banner view and its border.
     */
    void banner_reset() {
		banner_feed = null;
		vBannerBorder.setVisibility(View.GONE);
		btnBanner .setVisibility(View.GONE);
		btnBanner .setTag(null);
        btnBanner .setImageDrawable(null);
    }

	/**
	 * Shows the first feed entry as the banner, unless it has no evid or the same evid as the
	 * current banner. The view beacon is sent only while the banner is expanded.
	 */
	private void banner_update(SolvolorFeed.List feed_list ) {
		if( feed_list == null || feed_list.size() == 0 ) return;
		SolvolorFeed feed = feed_list.get(0);
		if( TextUtils.isEmpty( feed.evid ) ) return;
		if( feed.evid.equals(banner_feed == null ? null : banner_feed.evid) )
			return;
		
		this.banner_feed = feed;
		
        vBannerBorder.setVisibility(View.VISIBLE);
        btnBanner.setVisibility(View.VISIBLE);
		btnBanner.setContentDescription(feed.desc != null ? feed.desc : "広告バナー");
		if( ! banner_hidden ){
			env.getSolvolor().sendBeaconView( feed.station_id, feed.evid );
		}

		// バナーのサイズを調整
		int screen_w = getResources().getDisplayMetrics().widthPixels;
		// The banner height is the screen width divided by this aspect ratio: 1080 px gives
		// (int)(0.5 + 203.17) = 203.
		float banner_aspect = 5.3157897f;
        ViewGroup.LayoutParams lp = btnBanner.getLayoutParams();
        lp.width = screen_w;
		lp.height = banner_height = (int)( 0.5f + screen_w / banner_aspect);
        btnBanner.setLayoutParams(lp);
        if( ! banner_animation_progress ){
			lp = flBanner.getLayoutParams();
			lp.width = screen_w;
			lp.height = banner_height;
            flBanner.setLayoutParams(lp);
		}
		
		// 画像を設定
		String url =  ( screen_w < 303 || TextUtils.isEmpty(feed.img_large)) ? feed.img : feed.img_large;
		// Screens narrower than 303 px, and feeds without a large image, use the normal image.
		ActCustomSchema.image_downloader.bindImageView(btnBanner, url, null );
    }

    private void banner_click() {
    	if( banner_feed == null ) return;
		env.getSolvolor().sendBeaconClick( banner_feed.station_id, banner_feed.evid, banner_feed.href );
	    env.act.open_browser(banner_feed.href);
    }

	/**
	 * Shows a synchro ad dialog for a new evid that has content, unless another dialog is up. The
	 * evid is recorded with the show time and a view beacon is sent; the time is updated again
	 * when the dialog is dismissed.
	 */
	private void extra_update(final SolvolorFeed.List feed_list ){
        long now = System.currentTimeMillis();
        // ダイアログ表示中は何もしない
        if( ! env.act.isDialogShown() ){
            final SolvolorFeed feed = feed_list == null ? null : feed_list.findSynchroAd();
            if( feed != null
            	&& ! TextUtils.isEmpty(feed.content_url)
            	&& ! TextUtils.isEmpty(feed.evid)
            	&& ! extra_map.containsKey(feed.evid)
            ){
            	extra_map.put( feed.evid,  now );
            	env.getSolvolor().sendBeaconView( feed.station_id, feed.evid );
               env.show_dialog(V6DlgSynchroAd.create(env.act,feed.content_url, new V6DlgSynchroAd.Callback(){
					@Override
					public void onDismiss() {
						extra_map.put( feed.evid,  System.currentTimeMillis() );
					}
            	}));
            }
        }
	}

	void resetFeedLoader(){
		log.d("resetFeedLoader");
		if( local_station_task != null ){
			local_station_task.cancel(true);
			local_station_task = null;
		}
        if( last_program_request != null ){
            last_program_request.cancel();
            last_program_request = null;
        }

        // Detached during a reload, so seekbar changes do not seek. LocalStationTask attaches it
        // again after the program is shown.
        seekbar.setOnSeekBarChangeListener(null);

		// Stops and drops the loader. feed_state is cleared at the end, so resumeFeedLoader has
		// nothing to restart.
		if( feed_loader != null ){
			feed_loader.joinASync(log,"resetFeedLoader");
			feed_loader = null;
		}
        env.handler.removeCallbacks(proc_timeline_time);

		events_list.clear();
		events_adapter.notifyDataSetChanged();

        timeline_list.clear();
        timeline_adapter.notifyDataSetChanged();

        song_list.clear();
        song_adapter.notifyDataSetChanged();

        topics_list.clear();
		updateTopics();

		banner_reset();
		
		// 更新状態をリセット
		feed_state = null;
	}

	/**
	 * Restarts the feeds for the current station with a new task list. Banner, extra ads and
	 * timeline load only on live pages, songs load when FeedTaskSong can build a URL, and topics
	 * and events always load. Without a station nothing is loaded.
	 */
	void restartFeedLoader(){
		log.d("restartFeedLoader");
		if( feed_loader != null ){
			feed_loader.joinASync(log,"restartFeedLoader");
			feed_loader = null;
		}
		if( station == null ){
			feed_state = null;
			log.d("restartFeedLoader: station is null");
		}else{
			// フィードリストを作る
			feed_state = new V6FeedLoader.FeedState();

            // ライブ時のみCMを読み込み、それ以外はCM表示を隠す
            if( is_live ){
                V6FeedLoader.FeedTask task;
                task =new FeedTaskCM();
                task.url = String.format("%s/v3/feed/%s/cm/%s.xml", env.getMeta().getURL(51), env.getMeta().getAppID(), station.id
                );
                feed_state.add(task);
				ibBannerTab.setVisibility(View.VISIBLE);
				vBannerBorder.setVisibility(View.VISIBLE);
            }else{
				ibBannerTab.setVisibility(View.GONE);
				vBannerBorder.setVisibility(View.GONE);
            }
			// Reapplies the banner state, which hides the banner on time-shift pages.
			setBannerHidden(banner_hidden,false);


			// フィードの更新状態を作る
            V6FeedLoader.FeedTask task;
            if( is_live ){
				task =new FeedTaskExtra();
				task.url = String.format("%s/v3/feed/%s/extra/%s.xml", env.getMeta().getURL(51), env.getMeta().getAppID(), station.id
				);
				feed_state.add(task);
            }
			
			task =new FeedTaskSong();
			if( ((FeedTaskSong)task).updateURL() ){
				feed_state.add(task);
			}
			
			task =new FeedTaskTopics();
			task.url = String.format("%s/v3/feed/%s/topic/%s.xml", env.getMeta().getURL(51), env.getMeta().getAppID(), station.id
			);
			feed_state.add(task);

            if( is_live ){
                task =new FeedTaskTimeline();
                task.url = String.format("%s/v3/feed/%s/sns/%s.xml", env.getMeta().getURL(51), env.getMeta().getAppID(), station.id
                );
                feed_state.add(task);
            }

			task =new FeedTaskEvent();
			task.url = String.format("%s/v3/radioweb/bansen/station/%s.xml", env.getMeta().getURL(51), station.id
			);
			feed_state.add(task);

            // タイマーを開始
			feed_loader = new V6FeedLoader(env,log,feed_state);
			feed_loader.start();
		}
	}

	/**
	 * Restarts a paused loader over the kept feed_state, along with the timeline timer. A running
	 * loader, or a null state, is left alone.
	 */
	private void resumeFeedLoader(){
		log.d("resumeFeedLoader");
		if( (feed_loader == null || feed_loader.bCancelled.get() ) && feed_state != null ){
			feed_loader = new V6FeedLoader(env,log,feed_state);
			feed_loader.start();
			proc_timeline_time.run();
		}
	}

	/**
	 * Stops the loader and the timeline timer but keeps feed_state for resumeFeedLoader.
	 */
	private void pauseFeedLoader(){
		log.d("pauseFeedLoader");
		if( feed_loader != null ){
			feed_loader.joinASync(log,"pauseFeedLoader");
			feed_loader = null;
		}
        env.handler.removeCallbacks(proc_timeline_time);
	}

    /**
     * Scrolls the list to the top immediately, again on the next handler turn, and again 20 ms
     * later. Each attempt checks that the fragment is resumed and ignores errors such as a missing
     * adapter.
     */
    void resetEventsScrollPosition(){
        if( ! isResumed() ) return;

        try{
            if( lvEvents.getAdapter().getCount() > 0){
                lvEvents.setSelectionFromTop(0, 0);
            }
        }catch(Throwable ex){
        }

        try{
            env.handler.post(new Runnable(){
                @Override public void run() {
                    if( ! isResumed() ) return;
                    try{
                        if( lvEvents.getAdapter().getCount() > 0){
                            lvEvents.setSelectionFromTop(0, 0);
                        }
                    }catch(Throwable ex){
                    }

                }});
        }catch(Throwable ex){
        }

        try{
            env.handler.postDelayed( new Runnable(){
                @Override public void run() {
                    if( ! isResumed() ) return;
                    try{
                        if( lvEvents.getAdapter().getCount() > 0){
                            lvEvents.setSelectionFromTop(0, 0);
                        }
                    }catch(Throwable ex){
                    }

                }},20L);
        }catch(Throwable ex){
        }
    }

    void closePerformerPopup(){
        if( performer_popup != null ){
            performer_popup.dismiss();
            performer_popup = null;
        }
    }

    /**
     * Shows the full performer text in a popup, which a tap on the text or its close button
     * dismisses. The y offset of minus the label height and 15 dp puts the popup's top 15 dp above
     * the label's top.
     */
    private void openPerformerPopup() {
        closePerformerPopup();

        performer_popup_text = tvPerformer.getText();

        View content = env.getLayoutInflater().inflate(R.layout.performer_popup, null, false);

        View btnClose = content.findViewById(R.id.btnClose);
        TextView tv = content.findViewById(R.id.text);
        tv.setText(performer_popup_text);
        View.OnClickListener closer = new View.OnClickListener(){
            @Override public void onClick(View v) {
                closePerformerPopup();
            }
        };
        btnClose.setOnClickListener(closer);
        tv.setOnClickListener(closer);

        performer_popup = new PopupWindow( env.act );
        // The width and height setters are used from M on, and the layout mode call on earlier
        // platforms.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
	        performer_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        performer_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
	        performer_popup.setWindowLayoutMode(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT
	            );
        }
        performer_popup.setContentView(content);
        performer_popup.setBackgroundDrawable(null);


        performer_popup.showAsDropDown(tvPerformer, 0, -tvPerformer.getHeight() - env.dp2px_int(15f) );
    }

    /**
     * Goes back in the topics browser history, and closes the browser once there is none.
     */
    void backTopicsBrowser() {
    	if( wvTopicsBrowser.getView().canGoBack() ){
    		wvTopicsBrowser.getView().goBack();
    	}else{
    		closeTopicsBrowser(true);
    	}
	}

	// 個別ページ閉じる
	void closeTopicsBrowser(boolean bAnimation){
		// The animated close slides the panel right by its width with acceleration, then hides it;
		// without animation the panel is hidden at once.
		panelTopicsBrowser.clearAnimation();
        if(bAnimation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
            Animation anim = new Animation() {
                float x_start = 0;
                float x_end =  panelTopicsBrowser.getWidth();
                Interpolator interpolator = new AccelerateInterpolator();
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    float x = x_start + (x_end - x_start) * interpolator.getInterpolation(interpolatedTime);
                    ViewHelper.setTranslationX(panelTopicsBrowser,x);
                }
            };
            anim.setAnimationListener(new Animation.AnimationListener(){
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    panelTopicsBrowser.setVisibility(View.GONE);
                }
            });
            anim.setDuration(333);
            panelTopicsBrowser.setVisibility(View.VISIBLE);
            panelTopicsBrowser.startAnimation(anim);
        }else{
            panelTopicsBrowser.setVisibility(View.GONE);
        }
	}

	// 個別ページ開く
	void openTopicsBrowser(String url) {
		// Shows a loading title until the web view reports one, and slides the panel in from the
		// right.
		tvTopicsBrowserTitle.setText("読み込み中です…");
		wvTopicsBrowser.showPage(url);
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
            panelTopicsBrowser.setVisibility(View.VISIBLE);
            ViewHelper.setTranslationX(panelTopicsBrowser,0);
        }else{
            Animation anim = new Animation() {
                float x_start = panelProgramInfo.getWidth();
                float x_end = 0;
                Interpolator interpolator = new AccelerateInterpolator();
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    float x = x_start + (x_end - x_start) * interpolator.getInterpolation(interpolatedTime);
                    ViewHelper.setTranslationX(panelTopicsBrowser,x);
                }
            };
            anim.setAnimationListener(new Animation.AnimationListener(){
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            anim.setDuration(333);
            panelTopicsBrowser.setVisibility(View.VISIBLE);
            panelTopicsBrowser.startAnimation(anim);
        }
    }

	/**
	 * Event feed, refreshed 5 min after success and 2 min after failure. The menu is rebuilt only
	 * when the list goes from empty to filled.
	 */
	class FeedTaskEvent extends V6FeedLoader.FeedTask {
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskEvent dst = new FeedTaskEvent();
			dst.copyFrom(this);
			return dst;
		}
		
		public FeedTaskEvent(){
			wait_after_ok = 300000L;
			wait_after_ng = 120000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			return RadioWeb.parseList(file,log);
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			feed_state = state;

			boolean bRedraw = events_list.isEmpty();
			events_list.clear();
			events_list.addAll((RadioWeb.List)feed);
			events_adapter.notifyDataSetChanged();
			
			if( bRedraw && events_list.isEmpty() == false){
				updateDetailMenu();
			}
		}
	}

	/**
	 * Timeline feed for live pages, refreshed every 2 min. Each result also restarts the relative
	 * time refresh.
	 */
	class FeedTaskTimeline extends V6FeedLoader.FeedTask {
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskTimeline dst = new FeedTaskTimeline();
			dst.copyFrom(this);
			return dst;
		}
		
		public FeedTaskTimeline(){
			wait_after_ok = 120000L;
			wait_after_ng = 120000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			return SolvolorFeed.parseRoot(TextUtil.xml_document(file),file.lastModified(),log); 
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			feed_state = state;

			// The menu is rebuilt only when the list goes from empty to filled, which adds the
			// timeline row.
			boolean bRedraw = timeline_list.isEmpty();
			timeline_list.clear();
			timeline_list.addAll( (SolvolorFeed.List)feed );
			timeline_adapter.notifyDataSetChanged();

			if( bRedraw && timeline_list.isEmpty() == false){
				updateDetailMenu();
			}
			proc_timeline_time.run();
		}
	}

	/**
	 * Song feed. It fetches the station's latest songs for live pages and programs still airing,
	 * and a time-range query for an ended program.
	 */
	class FeedTaskSong extends V6FeedLoader.FeedTask {
		boolean is_history = false;
		
		@Override public V6FeedLoader.FeedTask clone() {
			FeedTaskSong dst = new FeedTaskSong();
			dst.copyFrom(this);
			dst.is_history = is_history;
			// parse sets wait_after_ok from is_history, so the copy carries both fields.
			dst.wait_after_ok = this.wait_after_ok;
			return dst;
		}
		
		public FeedTaskSong(){
			wait_after_ok = 120000L;
			wait_after_ng = 120000L;
		}
		
		@Override public Object parse(File file) throws Throwable{
			if( ! is_history ){
				wait_after_ok = 120000L; // 2分
			}else{
				wait_after_ok = 2305843009213693951L; // 過去の番組なので実質的に更新しない
			}
			return SolvolorFeed.parseRoot(TextUtil.xml_document(file),file.lastModified(),log); // 曲リスト
		}
		
		@Override
		public void postBackground(V6FeedLoader.FeedState state,Object feed) {
			feed_state = state;
			// Songs replace the list and always rebuild the menu, because the song row shows the
			// current song text.
			song_list.clear();
			song_list.addAll( (SolvolorFeed.List)feed );
			song_adapter.notifyDataSetChanged();
			updateDetailMenu();
		}
		
		// 条件が整わなければ false
		public boolean updateURL(){
			// Chooses the feed URL. A live page, or a program still airing, takes the station's
			// latest songs. An ended program is queried by its start and end. No program, or a
			// future one, builds nothing and returns false, so restartFeedLoader skips the task.
			boolean bSucceeded = false;
			if( is_live ){
				is_history = false;
				bSucceeded = true;
			}else{
				// 番組が未定、または未来の番組なら取得しない
				if( showing_program == null || is_future) return bSucceeded;
				
				long now = System.currentTimeMillis();
				// A program whose end has passed by the wall clock counts as history.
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

	/**
	 * Song rows, each bound through the holder stored in its view's tag. Item clicks do nothing;
	 * the actions are on the row buttons.
	 */
	class SongAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		@Override public int getCount() {
			return song_list.size();
		}
		@Override public Object getItem(int position) {
			return position >= 0 && position < song_list.size() ? song_list.get(position) : null;
		}
		@Override public long getItemId(int position) {
			return 0L;
		}
		@Override public View getView(int position, View view, ViewGroup parent) {
			SolvolorFeed  item = (SolvolorFeed) getItem(position);
			// A recycled view already carries its holder in the tag.
			if(view != null ){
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

	/**
	 * Row holder stored as the view's tag. bindData casts env.fragment to this fragment to read
	 * the colour scheme and to reach the my list and purchase actions.
	 */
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
			ivImage = contentView.findViewById(R.id.ivImage);
			tvArtist = contentView.findViewById(R.id.tvArtist);
			tvTitle = contentView.findViewById(R.id.tvTitle);
			tvTime = contentView.findViewById(R.id.tvTime);
			tvProgram = contentView.findViewById(R.id.tvProgram);

			vBorder = contentView.findViewById(R.id.vBorder);
			
			btnMylist = contentView.findViewById(R.id.btnMylist);
			btnPurchase = contentView.findViewById(R.id.btnPurchase);
			tvMylist = contentView.findViewById(R.id.tvMylist);
			tvPurchase = contentView.findViewById(R.id.tvPurchase);
		}
		
		public void bindData(final SolvolorFragmentEnv env,final SolvolorFeed item ){
			if(item != null ){
				ActCustomSchema.image_downloader.bindImageView( ivImage, item.img , null );
				tvArtist.setText(item.artist);
				tvTitle.setText(item.title);
				// A stamp that fails to parse or format is shown as it is.
				try{
					tvTime.setText( SolvolorTime.formatSongTimeProgramDetail( SolvolorTime.parseFeedStamp( item.stamp ) ) );
				}catch(Throwable ex){
					tvTime.setText( item.stamp );
				}
				
				final V6FragmentProgramDetail fragment = (V6FragmentProgramDetail)env.fragment;

				SolvolorStation station = env.getSolvolor().findStationFromID(item.station_id);
				tvProgram.setText( station != null ? station.name : "" );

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
				// Purchase is enabled only when the item has a link in either purchase field;
				// otherwise the button has no listener and is greyed out.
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

	/**
	 * Timeline row holder. time holds the post time parsed from the stamp, which updateTime reads.
	 */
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
			ivImage = contentView.findViewById(R.id.ivImage);
			tvTime = contentView.findViewById(R.id.tvTime);
			tvUser = contentView.findViewById(R.id.tvUser);
			tvText = contentView.findViewById(R.id.tvText);
			tvRetweet = contentView.findViewById(R.id.tvRetweet);
		}
		
		@SuppressLint("SetTextI18n")
		public void bindData(SolvolorFragmentEnv env,final TimelineAdapter adapter,final SolvolorFeed item){
			if( item != null ){
				SolvolorFeed.SnsExtra extra = item.sns_extra;
				ActCustomSchema.image_downloader.bindImageView( ivImage, item.img , null );
				// The label is set as soon as the time is known, so it is current on bind.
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
					// Only the last tapped row gets clickable links. Other rows show plain text,
					// and tapping one makes it the linked row and redraws the list.
					tvText.setMovementMethod(LinkMovementMethod.getInstance());
					tvText.setText(TimelineClickable.getSnsTextAsClickable(item,((V6FragmentProgramDetail)env.fragment).timeline_click_listener));
					viewRoot.setOnClickListener(null);
				}else{
					tvText.setMovementMethod(null);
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
			// Picks a relative label by age: a fixed text under a minute, whole minutes under an
			// hour, whole hours under a day, and whole days beyond that, each number followed by a
			// fixed suffix. Example: 150,000 ms gives 2 minutes, and 7,200,000 ms gives 2 hours.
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

	/**
	 * Timeline rows. last_tap_item is the one row that shows clickable links.
	 */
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

	/**
	 * Event row holder. Type event shows an EVENT tag and any other type an INFO tag in the page
	 * colour. The description has its HTML removed and its whitespace collapsed.
	 */
	static class EventsViewHolder{
		TextView tvType;
		TextView tvTitle;
		TextView tvDesc;
		TextView tvOnAir;
		ImageView ivStation;
		ImageView ivImage;
		public EventsViewHolder(View contentView) {
			tvType = contentView.findViewById(R.id.tvType);
			tvTitle = contentView.findViewById(R.id.tvTitle);
			tvDesc = contentView.findViewById(R.id.tvDesc);
			tvOnAir = contentView.findViewById(R.id.tvOnAir);
			ivStation = contentView.findViewById(R.id.ivStation);
			ivImage = contentView.findViewById(R.id.ivImage);
			contentView.setTag(this);
		}
		
		@SuppressLint("SetTextI18n")
		public void bindData(SolvolorFragmentEnv env,RadioWeb item,boolean is_blue){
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
			tvDesc.setText( DataUtil.font_taisaku( Html.fromHtml(item.description).toString().replaceAll("\\s+"," "),false));
			
			if( TextUtils.isEmpty(item.onair )){
				tvOnAir.setVisibility(View.GONE);
			}else{
				tvOnAir.setVisibility(View.VISIBLE);
				tvOnAir.setText(item.onair);
			}
			
			Bitmap b = env.act.station_logo_1.get(item.station_id);
			if( b== null ){
				ivStation.setImageDrawable(null);
			}else{
				ivStation.setImageBitmap(b);
			}
			
			ActCustomSchema.image_downloader.bindImageView(ivImage, item.image_url, null );
		}
	}

	/**
	 * Event rows; a tap opens the item's detail URL in the browser.
	 */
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
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RadioWeb item = (RadioWeb)  getItem(position);
			if( item != null ){
				env.act.open_browser(item.detail_url);
			}
		}
	}

    /**
     * Grows flDetailContent from 0 to flDetailContent_height over 333 ms, or shrinks it when
     * reversed. After a reversed run the panels are hidden and the list is scrolled to the top.
     * Halfway through, a 1353 px target gives (int)(0.5 + 676.5) = 677.
     */
    class DetailContentAnimation extends Animation {
        final LinearLayout.LayoutParams lp;
        final boolean is_reverse;

        public DetailContentAnimation(boolean _is_reverse) {
            lp = (LinearLayout.LayoutParams)flDetailContent.getLayoutParams();
            is_reverse = _is_reverse;
            setDuration(333);
            setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }
                @Override public void onAnimationRepeat(Animation animation) {
                }
                @Override public void onAnimationEnd(Animation animation) {
                    if(is_reverse) {
                        try {
                            panelProgramInfo.setVisibility(View.GONE);
                        } catch (Throwable ex) {
                        }
                        try {
                            lvEvents.setVisibility(View.GONE);
                        } catch (Throwable ex) {
                        }
                        resetEventsScrollPosition();
                    }

                }
            });
        }
        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
            lp.height = (int)( .5f + flDetailContent_height * (is_reverse ? 1f - interpolatedTime : interpolatedTime));
            flDetailContent.setLayoutParams(lp);
            flDetailContent.requestLayout();
        }
    }

    /**
     * Shrinks llScrollInner from 1 to 0.376 around its top centre over 333 ms, or back again when
     * reversed. It tilts on X toward a peak at the midpoint: -8 degrees when opening and 18 when
     * closing. At a quarter of the run the tilt input is 0.5, eased to 0.5, giving -4 degrees. At
     * half the run the scale input eases to 0.5, giving 1 - 0.624 × 0.5 = 0.688.
     */
    class ScrollInnerAnimation extends Animation {
        final float scale_start = 1f;
        final float scale_end = .376f;
        final boolean is_reverse;

        public ScrollInnerAnimation(boolean _is_reverse) {
            is_reverse = _is_reverse;
            setDuration(333);
            // The pivot is taken from the width at the time the animation is built.
            ViewHelper.setPivotY(llScrollInner,0f);
            ViewHelper.setPivotX(llScrollInner,llScrollInner.getWidth()/2);

            if(is_reverse){
                setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                    }
                    @Override public void onAnimationRepeat(Animation animation) {
                    }
                    @Override public void onAnimationEnd(Animation animation) {
                        llScrollInner.clearAnimation();
                        llScrollInner.requestLayout();
                    }
                });
            }
        }
        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
            float rotate_t = 2f * (interpolatedTime < .5f ? interpolatedTime : 1f - interpolatedTime);
            if( rotate_t > 1f) rotate_t = 1f;
            if( rotate_t < 0f) rotate_t = 0f;
            rotate_t = acc_dec_interpolator.getInterpolation(rotate_t);
            float rotate = rotate_t * (is_reverse ? 18f : -8f);
            ViewHelper.setRotationX(llScrollInner,rotate);

            float scale_t = acc_dec_interpolator.getInterpolation(
                    is_reverse ? 1f - interpolatedTime : interpolatedTime);
            float scale = 1f + (scale_end - scale_start) * scale_t;
            ViewHelper.setScaleX(llScrollInner,scale);
            ViewHelper.setScaleY(llScrollInner,scale);
        }
    }

    /**
     * Loads the time-shift program. When the page came from a raw share URL, it first sends the
     * share open beacon and asks the local_station API for a matching station in the user's area.
     * The first entry, if any, replaces aor and the station. It then requests the program list,
     * shows the program containing target_time, syncs the seek and play state, restarts feeds and
     * offers the failed record notice, disclaimer and preroll.
     */
    class LocalStationTask extends AsyncTask<Void, Void, JSONObject> {

        HTTPClient client;
        String url;
        boolean bForceSeek;

        boolean __isCancelled(){
            return isCancelled();
        }

        public LocalStationTask(boolean bForceSeek) {
            client = new HTTPClient(30000, 10, "local-station"
                    , new CancelChecker(){
                @Override public boolean isCancelled(){
                    return __isCancelled();
                }
            });
            this.bForceSeek = bForceSeek;

            if(!TextUtils.isEmpty(share_url)
                    && !"share_url_processed1".equals(share_url)
                    && !"share_url_processed2".equals(share_url)
                    ){
                ShareInfo.sendShareOpenBeacon(env.getSolvolor(), station.id, SolvolorTime.formatTSTimeSpec(target_time));
                // The query carries the station, the local area, the target time and whether the
                // user is area-free.
                this.url = env.getMeta().getURL(51) + "/v2/api/local_station?"
                        + "station_id=" + station.id
                        + "&area_id=" + env.getSolvolor().getLocalArea().id
                        + "&t=" + SolvolorTime.formatTSTimeSpec(target_time)
                        + "&areafree=" + (env.getSolvolor().getLoginState().isAreaFree() ? "1" : "0")
                ;
            }else{
                // Without a raw share URL there is nothing to look up, and the program loads for
                // the current station.
                this.url = null;
            }
        }

        @Override protected JSONObject doInBackground(Void... params) {
            try{
                if(url == null) return null;
                byte[] data = client.getHTTP(url);
                if(data == null){
                    log.d("local_station: %s %s",client.last_error,url);
                }else{
                    // Expects a JSON object whose local_station array starts with an object
                    // holding station_id and area_id. Anything else returns null, and the current
                    // station is kept.
                    JSONArray ary = ( new JSONObject(TextUtil.decodeUTF8(data)) ).optJSONArray("local_station");
                    if(ary == null || ary.length() <= 0){
                        log.d("local_station: missing list.");
                    }else{
                        JSONObject target = ary.optJSONObject(0);
                        if(target != null) return target;
                        log.d("local_station: missing list[0]");
                    }
                }
            }catch(Throwable ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override protected void onCancelled() {
            // Cancellation takes the same path, so local_station_task is cleared and the program
            // still loads while the view exists. A replaced task does nothing.
            if( local_station_task != this ) return;
            onPostExecute(null);
        }

        @Override protected void onPostExecute(JSONObject target) {
            local_station_task = null;
            if(!has_view) return;
            // A raw share URL becomes the first marker, so a rebuilt page neither sends the open
            // beacon nor looks the station up again.
            if( !"share_url_processed1".equals(share_url)
                    && !"share_url_processed2".equals(share_url)
                    && !TextUtils.isEmpty(share_url)
                    ){
                share_url = "share_url_processed1";
            }

            if(target != null){
                String station_id = TextUtil.optString(target,"station_id");
                String area_id = TextUtil.optString(target,"area_id");
                log.d("local_station: change to %s %s ",area_id,station_id);

                aor  = env.getSolvolor().strictAreaOrRegion(
                        area_id,station_id, 1 );

                if(aor == null){
                    Dialog d = new AlertDialog.Builder(env.act)
                            .setMessage("放送局の指定が無効です")
                            .setCancelable(true)
                            .setNegativeButton(R.string.close,null)
                            .create();
                    env.show_dialog(d);
                    env.act.openTimefreeTop(null, null, 0L, 9, 8);
                    return;
                }

                station_list = aor.station_list;
                if(!chooseStationFromId( station_id )){
                    env.show_toast(false,"放送局の指定が無効です");
                    return;
                }
            }
            // The request is kept so a reset can cancel it. Both callbacks clear it, and neither
            // touches the page once the view is gone.
            last_program_request = env.act.program_list_loader.addRequest(station.id, target_time, new LoadCallback() {
                @Override public void onError(int error) {
                    last_program_request = null;
                    if(has_view) showProgramError("番組情報の読み込みに失敗");
                }
                @Override public void onDataLoaded(LoadResult result) {
                    last_program_request = null;
                    if(!has_view) return;
                    SolvolorProgram.Station data = ProgramListLoader.castResult(result);
                    if(data == null){
                        showProgramError("番組情報の読み込みに失敗");
                    }else{
                        SolvolorProgram.Item item = null;
                        for(SolvolorProgram.Item i : data){
                            // Ranges are half-open, so a target equal to one program's end belongs
                            // to the next program.
                            if( i.time_start <= target_time
                                    && target_time < i.time_end){
                                item = i;
                                break;
                            }
                        }
                        if(item == null){
                            showProgramError("番組表データがありません");
                        }else{
                            // Future status is taken from the loaded program's start, not from
                            // target_time.
                            is_future = item.time_start > env.getPlayStatus().getPseudoTime();
                            if(is_live){
                                is_blue = true;
                            }else{
                                is_blue = is_future;
                            }
                            setUIColor(mView);
                            showProgram(item);

                            recovery_seek_time = 0;
                            // The status is refreshed after showProgram, so the checks below see
                            // this program's range.
                            TS_updateStatusUI(false);
                            log.d("flickToTimeShift: bForceSeek=%s,target_time=%s,TS_playing_current_strict=%s"
                                    ,bForceSeek,SolvolorTime.formatTSTimeSpec(target_time),TS_playing_current_strict);
                            // If this program is already playing, a forced seek moves playback to
                            // target_time; without one, playback is left where it is. If it is not
                            // playing, the seekbar is placed at the target offset, and a matching
                            // stream has its time updated.
                            if(TS_playing_current_strict){
                                if(bForceSeek){
                                    log.d("force seek! t=%s",target_time);
                                    TS_seekTo(target_time,mStreamTime,true,false);
                                    env.getPlayStatus().setStreamTime(target_time);
                                }
                            }else{
                                seekbar.setProgress(target_time - program_start);
                                long program_offset = target_time - program_start;
                                if(mIsCurrentStream){
                                    env.getPlayStatus().setStreamTime(target_time);
                                }
                            }
                            // Refreshed again after a possible seek, before the play button is
                            // drawn.
                            TS_updateStatusUI(false);
                            showPlayStatus();
                            restartFeedLoader();
                            // The limiter countdown starts here only on a resumed page; otherwise
                            // onResume starts it.
                            if(isResumed()) proc_update_limiter.run();
                            // Attached only now, after the seekbar has been positioned for this
                            // program.
                            seekbar.setOnSeekBarChangeListener(V6FragmentProgramDetail.this);


                            // A program flagged failed_record shows a notice that must be
                            // confirmed. OK stores the station and range, so the notice does not
                            // appear again for that program.
                            if(showing_program.failed_record){
                                final ContentResolver cr = env.act.getContentResolver();
                                if(cr != null && !TimefreeFailedRecord.contains( cr
                                        ,showing_program.time_start,showing_program.time_end, station.id )){
                                    env.show_dialog(new AlertDialog.Builder(env.act)
                                                    .setCancelable(false)
                                                    .setMessage(R.string.failed_record)
                                                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                                        @Override public void onClick(DialogInterface dialog, int which) {
                                                            TimefreeFailedRecord.save(cr,
                                                                    showing_program.time_start,showing_program.time_end, station.id );
                                                        }
                                                    }).create()
                                    );

                                }
                            }


                            // タイムフリーディスクレーマーを表示
                            if(!env.act.busy_openAreaCheck && !is_future
                                    && !env.getSolvolor().pref().getBoolean("suppress_timefree_disclaimer",false)
                                    && !disclaimer_closed
                                    && (disclaimer_dialog == null || !disclaimer_dialog.isShowing() )
                                    ){
                                // The time-free disclaimer shows for past programs unless an area
                                // check is busy, the preference suppresses it, it was already
                                // closed on this page, or one is already showing.
                                disclaimer_dialog  = UnpaidWarning.showTimefreeDisclaimer(
                                        env.act, new UnpaidWarning.TimefreeDisclaimerCallback() {
                                            @Override public void onOK() {
                                                disclaimer_closed = true;
                                            }
                                            @Override public void onCloseButton() {
                                                disclaimer_closed = true;
                                            }
                                            @Override public void onDismiss() {
                                                disclaimer_dialog = null;
                                            }
                                        });
                            }
                            // At most one preroll attempt per page load, and only once the
                            // preroll_next_shown time has passed.
                            if( ! preroll_checked && ! is_future){
                                preroll_checked = true;
                                long now = System.currentTimeMillis();
                                long preroll_next_shown = env.getSolvolor().pref().getLong("preroll_next_shown",0L);
                                if(now >= preroll_next_shown ){
                                    // 次は1時間後から
                                    env.getSolvolor().pref().edit().putLong("preroll_next_shown",System.currentTimeMillis()+3600000L).commit();

                                    // おしらせジャケットの表示をキャンセルする
                                    env.handler.removeCallbacks(proc_jacket_show);

                                    // A preroll is chosen from the movie list, then a bandwidth
                                    // test download measures bits per second for it. The spinner
                                    // can be cancelled, which cancels the task.
                                    final String url = env.getMeta().getURL(51) + "/movie-list.xml";
                                    final String url_speed_test = env.getMeta().getURL(51) + "/rg/bandwidth-test.gz";
                                    final ProgressDialog progress = new ProgressDialog(env.act);
                                    final AsyncTask<Void,Void,SolvolorPreRoll> task = new AsyncTask<Void, Void, SolvolorPreRoll>() {

                                        boolean _isCancelled(){
                                            return isCancelled();
                                        }
                                        final CancelChecker bCancelled = new CancelChecker(){
                                            @Override public boolean isCancelled(){
                                                return _isCancelled();
                                            }
                                        };
                                        final HTTPClient client = new HTTPClient(30000,10,"preroll",bCancelled);

                                        @Override protected SolvolorPreRoll doInBackground(Void... params) {
                                            try{
                                                byte[] data = client.getHTTP(url);
                                                if(data == null || data.length == 0){
                                                    log.e("updateJacket(2): missing data: %s" ,url);
                                                    return null;
                                                }

                                                SolvolorPreRoll.List list = SolvolorPreRoll.parse(data,log);

                                                if(list != null && list.size() > 0){
                                                    SolvolorPreRoll item = list.chooseItem( env.getRandom().nextFloat() );
                                                    if(item != null){
                                                        // 速度を測定
                                                        long ts = System.currentTimeMillis();
                                                        data = client.getHTTP(url_speed_test);
                                                        long te= System.currentTimeMillis();
                                                        if(data == null || data.length == 0){
                                                            log.e("!! speed test failed. %s",client.last_error );
                                                            item.bps_current = 0;
                                                        }else{
                                                            // The rate is bytes × 8 divided by the elapsed
                                                            // seconds, with at least 1 ms of elapsed time.
                                                            // 500,000 bytes in 2,000 ms give 4,000,000 / 2 =
                                                            // 2,000,000 bps. A failed test records 0.
                                                            float seconds = (te>ts? te-ts : 1) / 1000f;
                                                            item.bps_current = (int)( .5f + data.length * 8 / seconds );
                                                            log.d("speed test: %s bytes * 8 / %.2f seconds = %s bps.",data.length,seconds,item.bps_current);
                                                        }
                                                        return item;
                                                    }
                                                }
                                            }catch(Throwable ex){
                                                ex.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override protected void onCancelled() {
                                            progress.dismiss();
                                        }

                                        @Override protected void onPostExecute(SolvolorPreRoll item) {
                                            progress.dismiss();
                                            // After a preroll is shown, the next one waits 24 h.
                                            // An attempt that finds no preroll keeps the 1 h delay
                                            // set before the fetch.
                                            if(item != null){
                                                // 次はいつ以降？
                                                env.getSolvolor().pref().edit().putLong("preroll_next_shown"
                                                        ,System.currentTimeMillis() + (24 * 3600000L)
                                                        ).commit();

                                                env.show_dialog( DlgPreRoll.create(env.act
                                                        , item
                                                        , station == null ? "nazo" : station.id));
                                            }
                                        }
                                    };
                                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progress.setMessage("読み込み中です…");
                                    progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override public void onCancel(DialogInterface dialog) {
                                            task.cancel(true);
                                        }
                                    });
                                    env.show_dialog(progress);
                                    task.execute();
                                }
                            }
                        }
                    }
                }
            });
        }

    }

}
