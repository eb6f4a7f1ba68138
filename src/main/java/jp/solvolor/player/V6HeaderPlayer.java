/*
 * Drives the player header bar that several screens share. It binds the mode tabs, the play and
 * stop buttons, a volume slider, a scrolling ticker, a station thumbnail and floating footer
 * buttons, all found under a given root view. The host must call onResume and onPause so that
 * playback events and live-program updates are heard only while the screen is visible. Each update
 * goes through showPlayStatus, which opens the panel, enables play or stop, saves the last live or
 * time-shift station to preferences and redraws the ticker and thumbnail. setUIColor switches the
 * blue or pink theme and the selected tab, and three inner helpers slide the footer buttons.
 */
package jp.solvolor.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import jp.galdenia.view.TickerTextView2;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.drawable.VolumeProgressDrawable;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LiveProgramTracker;

/**
 * The class implements both listener interfaces itself, so one onClick switch on the view id
 * handles every header and footer button, and the seek bar callbacks set the system music volume.
 */
@SuppressWarnings("deprecation")
public class V6HeaderPlayer implements
		View.OnClickListener,
		SeekBar.OnSeekBarChangeListener
{
	static final LogCategory log = new LogCategory( "V6HeaderPlayer" );

// constant
	public static final int MODE_LIVE = 1; // ライブ放送
	public static final int MODE_AREAFREE = 2; // エリアフリー
	public static final int MODE_TIMEFREE = 3; // タイムフリー
	public static final int MODE_TIMETABLE = 4;//番組表
	public static final int MODE_SEARCH_BLUE = 5;//検索 青ライン枠
	public static final int MODE_SEARCH_PINK = 6;//検索 赤ライン
	/**
	 * setUIColor draws this mode with the live tab or the area-free tab selected, by comparing the
	 * local area id with the region id it is given.
	 */
	public static final int MODE_RECENT_LIVE = 7;//最近聴いたライブ
	public static final int MODE_RECENT_TIMESHIFT = 8;//最近聴いたタイムシフト
	public static final int MODE_URL_LIVE = 9; // ライブ放送のURL
	public static final int MODE_URL_TIMEFREE = 10; // タイムフリーURL
	public static final int MODE_URL_AREAFREE = 11; // エリアフリーURL
	public static final int MODE_TIMETABLE_DETAIL_TIMEFREE = 12;//タイムシフト番組表
	public static final int MODE_TIMETABLE_DETAIL_LIVE = 13;//ライブ放送番組表

// settings
	final float ticker_scroll_speed;

// view
	final SolvolorFragmentEnv env;
	/**
	 * Supplies the station, area and date this screen knows for the tab buttons; any null or 0 it
	 * returns makes onClick fall back to saved preferences. onDestroyView sets it to null.
	 */
	Callback callback;

	/**
	 * setUIColor paints this row's background in the theme color.
	 */
	View ll3Mode;
	/**
	 * panel_open expands this from GONE to 37dp, and nothing in this class collapses it again.
	 */
	View llPlayer;
	Button btnHeaderTimefree;
	Button btnHeaderLive;
	Button btnHeaderAreaFree;
	/**
	 * The slider's 0..getMax range is scaled to the music stream's 0..vol_max in both directions;
	 * volume_show opens and closes it.
	 */
	SeekBar sbHeaderVolume;
	/**
	 * ticker_open animates this row's height between 0 and 21dp.
	 */
	View llHeaderTickerRow;
	TextView tvHeaderTickerMode;
	TickerTextView2 ttvHeaderTicker;
	/**
	 * Shows the logo of the station chosen by thumb_mode; a click goes to thumbnail_click.
	 */
	ImageButton btnHeaderThumb;
	/**
	 * Blue under a live thumbnail, pink under a time-shift one, and 0 (transparent) when there is
	 * none.
	 */
	View vHeaderThumbColorBar;
	View btnHeaderStart;
	View btnHeaderStop;
	View btnHeaderVolume;

	/**
	 * The footer buttons may be absent from the layout, so every use checks them for null.
	 */
	ImageButton btnFooterClose;
	ImageButton btnFooterSearch;
	ImageButton btnFooterMenu;

// drawable
	VolumeProgressDrawable volume_progress_drawable;

// flags
	final boolean has_close_button;


// system
	AudioManager audio_manager;
	/**
	 * Read once in the constructor and used to scale between stream steps and slider progress, in
	 * volume_checker and in onProgressChanged.
	 */
	int vol_max;

// data
	int mode;
	/**
	 * Set by setUIColor; it picks the tracking call when play is pressed, and it makes
	 * showPlayStatus prefer the live station for the idle thumbnail.
	 */
	boolean is_live;
	/**
	 * Theme flag stored by setUIColor and passed to the search form when it is opened.
	 */
	boolean is_blue;

// data - track
	static boolean back_from_search = false;
	/**
	 * Both flags are static, so they outlive a header instance; nothing in this class sets them
	 * true, and onResume reads and clears each one, bringing its footer button back with
	 * animation.
	 */
	static boolean back_from_menu = false;

// data - playstatus

	final SolvolorEventListener play_listener = new SolvolorEventListener(){
		// Only event types 201, 202 and 203 redraw the play status, with animation; every other
		// type is ignored.
		public void onEvent( int type )
		{
			switch( type )
			{
			default:
				break;
			case 201:
			case 202:
			case 203:
				showPlayStatus( true );
				break;
			}
		}
	};

	/**
	 * Must be paired with onPause. It registers the playback listener and the program callback,
	 * redraws the status without animation, restores the footer buttons and restarts volume
	 * polling.
	 */
	public void onResume(){
		ttvHeaderTicker.invalidate();

		env.getSolvolor().addEventListener( play_listener );
		env.act.program_now_tracker.addCallback( program_callback );
		showPlayStatus( false );
		
		// After a return from search, the search button slides back in; otherwise it is reset at
		// once, but only while the detail helper is not hiding the footer.
		if( back_from_search ){
			back_from_search = false;
			footer_search_helper.hide( false, true ,null );
		}else if( !footer_detail_helper.isHidden() ){ // 詳細画面からの起動ではない
			footer_search_helper.hide( false, false ,null );
		}
		
		if( back_from_menu ){
			back_from_menu = false;
			footer_menu_helper.hide(false,true,null);
		}else if( !footer_detail_helper.isHidden() ){
			footer_menu_helper.hide(false,false,null);
		}
		
		// Restarts the polling loop that onPause stopped; it returns at once if the slider is
		// closed.
		volume_checker.run();

	}

	public void onPause(){
		ttvHeaderTicker.invalidate();

		env.getSolvolor().removeEventListener( play_listener );
		env.act.program_now_tracker.removeCallback( program_callback );
		// Removing the pending post ends the 333 ms volume loop, so no polling runs while paused.
		env.handler.removeCallbacks( volume_checker );
	}

	final LiveProgramTracker.Callback2 program_callback = new LiveProgramTracker.Callback2(){

		// While the fragment is not resumed, updates are dropped, so live_program_info keeps the
		// last snapshot taken while it was visible.
		@Override public void showCurrentProgram( CurrentProgramInfo info , int data_state )
		{
			if( env.fragment.isResumed() ){
				live_program_info = info;
				showPlayStatus( true );
			}
		}

	};
	/**
	 * The latest program snapshot, looked up by station id in showPlayStatus; while it is null the
	 * live ticker stays blank.
	 */
	CurrentProgramInfo live_program_info;


	/**
	 * Polls the system music volume every 333 ms while the slider is open, so volume changes made
	 * outside the slider show up on it.
	 */
	Runnable volume_checker = new Runnable(){
		@Override public void run()
		{
			// Removing first keeps at most one pending post, even when run is called from
			// onResume, volume_show and the loop itself.
			env.handler.removeCallbacks( volume_checker );
			if( !bVolumeOpen ) return;
			
			env.handler.postDelayed( volume_checker , 333 );
			// Rounds to the nearest step: a stream volume of 7 with vol_max 15 and a slider max of
			// 100 gives 0.5 + 46.67 = 47.17, so 47.
			sbHeaderVolume.setProgress( (int) ( 0.5f + (float) audio_manager.getStreamVolume( AudioManager.STREAM_MUSIC ) / vol_max * sbHeaderVolume.getMax() ) );
		}
	};

	/**
	 * Looks up every view under viewRoot, so the layout must hold each header id, while the footer
	 * ids are optional. It ends by applying the theme and closing the volume slider without
	 * animation.
	 */
	public V6HeaderPlayer(
		SolvolorFragmentEnv _env
		,View viewRoot
		,boolean _is_live
		,boolean _is_blue
		,int _mode
		,Callback _callback
	){
		this.env = _env;
		this.callback = _callback;

		// Ticker scroll speed in pixels, taken from 50dp; onTextEnd reuses it when the scroll
		// restarts.
		ticker_scroll_speed = env.dp2px( 50 );

		ll3Mode = viewRoot.findViewById( R.id.ll3Mode );
		llPlayer = viewRoot.findViewById( R.id.llPlayer );
		btnHeaderTimefree = viewRoot.findViewById( R.id.btnHeaderTimefree );
		btnHeaderLive = viewRoot.findViewById( R.id.btnHeaderLive );
		btnHeaderAreaFree = viewRoot.findViewById( R.id.btnHeaderAreaFree );
		sbHeaderVolume = viewRoot.findViewById( R.id.sbHeaderVolume );
		llHeaderTickerRow = viewRoot.findViewById( R.id.llHeaderTickerRow );
		tvHeaderTickerMode = viewRoot.findViewById( R.id.tvHeaderTickerMode );
		ttvHeaderTicker = viewRoot.findViewById( R.id.ttvHeaderTicker );
		btnHeaderThumb = viewRoot.findViewById( R.id.btnHeaderThumb );
		vHeaderThumbColorBar = viewRoot.findViewById( R.id.vHeaderThumbColorBar );

		this.btnHeaderStart = viewRoot.findViewById( R.id.btnHeaderStart );
		this.btnHeaderStop = viewRoot.findViewById( R.id.btnHeaderStop );
		this.btnHeaderVolume = viewRoot.findViewById( R.id.btnHeaderVolume );

		this.btnFooterClose = viewRoot.findViewById( R.id.btnFooterClose );
		this.btnFooterSearch = viewRoot.findViewById( R.id.btnFooterSearch );
		this.btnFooterMenu = viewRoot.findViewById( R.id.btnFooterMenu );

		// Progress drawable for the volume slider; setUIColor sets its colors for each theme.
		volume_progress_drawable = VolumeProgressDrawable.create(
			env.dp2px_int( 2 )
			, env.dp2px_int( 6 )
			, env.dp2px_int( 3.5f )
		);
		sbHeaderVolume.setProgressDrawable( volume_progress_drawable );

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			// つまみ用のダミー画像を設定する
			sbHeaderVolume.setThumb( ContextCompat.getDrawable( env.context, R.drawable.volume_thumb_dummy ) );
		}

		this.btnHeaderTimefree.setOnClickListener( this );
		this.btnHeaderLive.setOnClickListener( this );
		this.btnHeaderAreaFree.setOnClickListener( this );
		this.btnHeaderStart.setOnClickListener( this );
		this.btnHeaderStop.setOnClickListener( this );
		this.btnHeaderVolume.setOnClickListener( this );
		this.btnHeaderThumb.setOnClickListener( this );

		if( btnFooterClose != null ) btnFooterClose.setOnClickListener( this );
		if( btnFooterSearch != null ) btnFooterSearch.setOnClickListener( this );
		if( btnFooterMenu != null ) btnFooterMenu.setOnClickListener( this );
		// Only the program detail screen shows the close button, and the same flag decides whether
		// FooterDetailAnimationHelper moves it.
		has_close_button = ( env.fragment instanceof V6FragmentProgramDetail );
		if( btnFooterClose != null ){
			btnFooterClose.setVisibility( has_close_button ? View.VISIBLE : View.GONE );
		}

		sbHeaderVolume.setOnSeekBarChangeListener( this );

		this.audio_manager = (AudioManager) env.act.getSystemService( Context.AUDIO_SERVICE );
		this.vol_max = audio_manager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		// Starting from null makes the first showTicker call render even an empty string.
		this.ticker_text_last = null;

		// When the text has scrolled out, the scroll restarts from x 0 so the ticker loops;
		// animation is allowed only while the fragment is resumed.
		ttvHeaderTicker.setCallback( new TickerTextView2.Callback(){
			@Override public void onTextEnd()
			{
				ttvHeaderTicker.setScollX( 0f , ticker_scroll_speed );
			}

			@Override public boolean allowAnimation(){
				return env.fragment.isResumed();
			}
		} );

		ttvHeaderTicker.setHorizontalFade(Color.BLACK ,env.dp2px_int(15));

		// setUIColor checks env.act.is_resumed, so play status is drawn here only if the activity
		// is already resumed.
		setUIColor( _mode , _is_live , _is_blue , null );

		// Starts with the slider closed, which also stops volume_checker from polling.
		volume_show(false,false);
	}

	@Override public void onClick( View v )
	{
		switch( v.getId() ){

		case R.id.btnFooterClose:
			env.fragment.handleBackPressed();
			break;
		case R.id.btnFooterSearch:
			// The search button must be visible. It slides away first, and the form is pushed in
			// the animation-end callback; hide marks it hidden at once, so a second tap during the
			// slide does nothing.
			if( !footer_search_helper.isHidden() ) {
				footer_search_helper.hide(true,true,new Runnable() {
					@Override
					public void run() {
						env.act.page_push(V6FragmentSearchForm.newInstance(is_blue),3);
                    }
				});
			}
			break;
            case R.id.btnFooterMenu:
                // Same pattern for the menu button: the menu page is pushed only after the
                // slide-away animation ends.
                if(!footer_menu_helper.isHidden()) {
					footer_menu_helper.hide(true,true,new Runnable() {
						@Override
						public void run() {
							env.act.page_push(V6FragmentMenu.create(), 3);
						}
					});
                }
                break;

		case R.id.btnHeaderVolume:
			// Toggles the slider with a 150 ms animation.
			volume_show( !bVolumeOpen, true );
			break;

		case R.id.btnHeaderStart:

			// Restarts playback at 0 while holding the play status object's lock; is_live only
			// chooses which start event is tracked. Any throwable is printed and swallowed, so a
			// failed restart leaves the UI unchanged.
			SolvolorManager solvolor = env.getSolvolor();
			try{
				PlayStatusReceiver status = solvolor.getPlayStatus();
				synchronized (status) {
					if (is_live) {
						solvolor.play_restart(0);
						env.act.trackPlayStartLive();
					} else {
						solvolor.play_restart(0);
						env.act.trackPlayStartTimeFree();
					}
				}
			}catch(Throwable ex){
				ex.printStackTrace();
			}
			break;

		case R.id.btnHeaderStop:
			// A user stop; the play status events that follow redraw the buttons.
			env.getSolvolor().play_stop( PlayStopReason.UserControl );
			break;

		case R.id.btnHeaderThumb:
			thumbnail_click();
			break;

		case R.id.btnHeaderTimefree: {
			// Skipped when already on the time-free screen. Callback values come first; a null
			// falls back to the last time-shift area or station saved by showPlayStatus, and a
			// date of 0 or less falls back to the status's pseudo time.
			if( !(env.fragment instanceof V6FragmentTimeFree) ){
				String area_id = callback.getTimefreeAreaId();
				String station_id = callback.getTimefreeStationId();
				long date = callback.getTimefreeDate();

				if( area_id == null ) area_id = env.getSolvolor().pref().getString( "header_last_timeshift_area_id" , null );
				if( station_id == null ) station_id = env.getSolvolor().pref().getString( "header_last_timeshift_station_id" , null );
				if( date <= 0 ) date = env.getSolvolor().getPlayStatus().getPseudoTime();

				env.act.openTimefreeTop(area_id, station_id, date, 2, 2);
				// Called with the resolved station id, which stays null if neither the callback
				// nor the preferences had one.
				env.act.showCampaignDialog(station_id, "image_when_timefree_tab_tap");
			}
		}break;

		case R.id.btnHeaderLive: {
			// Skipped on the live screen; a null station from the callback falls back to the last
			// live station saved by showPlayStatus.
			if( !(env.fragment instanceof V6FragmentLiveTop) ){
				String station_id = callback.getLiveStationId();
				if( station_id == null ) station_id = env.getSolvolor().pref().getString( "header_last_live_station_id" , null );
				env.act.openLiveTop( station_id , 2 , 2 );
			}
		}break;

		case R.id.btnHeaderAreaFree: {
			if( !(env.fragment instanceof V6FragmentAreaFree) ){
				env.act.openAreaFreeTop(null,null,2,2);
			}
		}break;

		default:
			break;
		}
	}

	@Override public void onProgressChanged( SeekBar seekBar , int progress , boolean fromUser )
	{
		// Only user drags change the system volume, so setProgress from volume_checker cannot feed
		// back into it. Progress 47 of 100 with vol_max 15 gives 0.5 + 7.05 = 7.55, so step 7.
		if( !fromUser ) return;
		audio_manager.setStreamVolume( AudioManager.STREAM_MUSIC , (int) (0.5f + (float) ( vol_max * progress) / sbHeaderVolume.getMax()) , 0 );
	}

	@Override public void onStartTrackingTouch( SeekBar seekBar )
	{
	}

	@Override public void onStopTrackingTouch( SeekBar seekBar )
	{
	}


	/**
	 * Detaches every click listener before dropping the callback, because the tab cases in onClick
	 * call into the callback.
	 */
	public void onDestroyView( View viewRoot ){

		if( btnHeaderTimefree != null ) btnHeaderTimefree.setOnClickListener(  null );
		if( btnHeaderLive != null ) btnHeaderLive.setOnClickListener(  null );
		if( btnHeaderAreaFree != null )  btnHeaderAreaFree.setOnClickListener(  null );
		if( btnHeaderStart != null )  btnHeaderStart.setOnClickListener(  null );
		if( btnHeaderStop != null )  btnHeaderStop.setOnClickListener(  null );
		if( btnHeaderVolume != null )  btnHeaderVolume.setOnClickListener(  null );
		if( btnHeaderThumb != null )  btnHeaderThumb.setOnClickListener(  null );

		if( btnFooterClose != null )  btnFooterClose.setOnClickListener( null );
		if( btnFooterSearch != null )  btnFooterSearch.setOnClickListener( null );
		if( btnFooterMenu != null )  btnFooterMenu.setOnClickListener( null );

		callback = null;
	}

	/**
	 * Its defaults return null or 0 for every value, which onClick treats as unknown; screens
	 * override only what they know.
	 */
	public static class Callback {
		public String getLiveStationId(){
			return null;
		}
		public String getTimefreeStationId(){
			return null;
		}

		public String getTimefreeAreaId(){
			return null;
		}

		public long getTimefreeDate(){
			return 0;
		}
	}

	/**
	 * Stores the mode and flags and repaints the tabs, footer icons and volume drawable.
	 * area_region_id matters only for MODE_RECENT_LIVE.
	 */
	public void setUIColor( int _mode, boolean is_live, boolean is_blue,String area_region_id ){
		this.mode = _mode;
		ll3Mode.setBackgroundColor( is_blue  ?  0xff00a7e9  :  0xffe73c64  );

		// Maps the screen mode to the tab that is drawn selected. Search,
		// timetable-detail-timefree and URL-timefree map to time-free; timetable and
		// timetable-detail-live map to live. Recent-live picks live only when the local area id
		// equals area_region_id, so a null region gives area-free. Other modes keep their own
		// value.
		int mode_bar = mode;

		if( mode == MODE_SEARCH_PINK || mode == MODE_SEARCH_BLUE ){
			mode_bar = MODE_TIMEFREE;
		}else if( mode == MODE_RECENT_LIVE ){
			mode_bar = ( env.getSolvolor().getLocalArea().id.equals( area_region_id ) ? MODE_LIVE : MODE_AREAFREE );
		}else if( mode == MODE_TIMETABLE ){
			mode_bar = MODE_LIVE;
		}else if( mode == MODE_TIMETABLE_DETAIL_TIMEFREE ){
			mode_bar = MODE_TIMEFREE;
		}else if( mode == MODE_TIMETABLE_DETAIL_LIVE ){
			mode_bar = MODE_LIVE;
		}else if( mode == MODE_URL_TIMEFREE ){
			mode_bar = MODE_TIMEFREE;
		}

		updateModeButton( btnHeaderLive , is_blue , mode_bar == MODE_LIVE );
		updateModeButton( btnHeaderAreaFree , is_blue , mode_bar == MODE_AREAFREE );
		// MODE_RECENT_TIMESHIFT is not remapped above, so it is matched here to select the
		// time-free tab.
		updateModeButton( btnHeaderTimefree , is_blue , mode_bar == MODE_TIMEFREE || mode_bar == MODE_RECENT_TIMESHIFT );

		if( btnFooterClose != null ){
			btnFooterClose.setImageResource( is_blue ? R.drawable.float_close_blue : R.drawable.float_close_pink );
		}
		if( btnFooterSearch != null ){
			btnFooterSearch.setImageResource( is_blue ? R.drawable.float_search_blue : R.drawable.float_search_pink );
		}
		if( btnFooterMenu != null ){
			btnFooterMenu.setImageResource( is_blue ? R.drawable.float_menu_blue : R.drawable.float_menu_pink );
		}

		int col_blue = 0xff00a7e9;
		int col_pink = 0xffe73c64;
		int col = (is_blue ? col_blue : col_pink);
		// White plus the theme color; the seek bar is invalidated so the new colors are drawn.
		volume_progress_drawable.setColor( 0xFFFFFFFF , col );
		sbHeaderVolume.invalidate();
		
		// 進捗を一度0にしてから元に戻す
		final int progress_last = sbHeaderVolume.getProgress();
		// setProgress with an unchanged value does nothing, so going through 0 forces a redraw
		// with the new colors.
		sbHeaderVolume.setProgress(0);
		sbHeaderVolume.setProgress(progress_last);

		// leftを1px動かしてから元に戻してレイアウトし直す
		int left = sbHeaderVolume.getLeft();
		sbHeaderVolume.layout(
			left -1
			, sbHeaderVolume.getTop()
			, sbHeaderVolume.getRight()
			, sbHeaderVolume.getBottom()
		);
		sbHeaderVolume.layout(
			left
			, sbHeaderVolume.getTop()
			, sbHeaderVolume.getRight()
			, sbHeaderVolume.getBottom()
		);

		// Stored after the repaint but before showPlayStatus, which reads is_live to choose the
		// idle thumbnail.
		this.is_live = is_live;
		this.is_blue = is_blue;

		// Skipped while the activity is not resumed, because onResume redraws the status anyway.
		if( env.act.is_resumed ){
			showPlayStatus( false );
		}
	}

	/**
	 * A selected tab gets text in the theme color on the selected background; the others get white
	 * text on the normal background.
	 */
	private static void updateModeButton( Button btn , boolean is_blue , boolean is_selected ){
		if( is_selected ){
			btn.setTextColor( is_blue ? 0xff00a7e9 : 0xffe73c64 );
			btn.setBackgroundResource( R.drawable.state_button_bg_3mode_selected );
		}else{
			btn.setTextColor( 0xffffffff );
			btn.setBackgroundResource( R.drawable.state_button_bg_3mode );
		}
	}

	/**
	 * Redraws everything that depends on playback and saves the last stations with a synchronous
	 * commit. It returns early with no station, with flag bit 1 set, or while the detail screen is
	 * closing its share dialog.
	 */
	@SuppressLint("ApplySharedPref")
	void showPlayStatus( boolean bAnim )
	{
		// 再生中の局がなければ何もしない
		PlayStatusReceiver status = env.getSolvolor().getPlayStatus();
		SolvolorStation stream_station = status.getStation();
		if( stream_station == null ) return;

		// フラグ1が立っていれば何もしない
		if( (status.getFlags() & 1) != 0 ) return;

		// 番組詳細画面で共有ダイアログを閉じている最中なら何もしない
		if( env.fragment instanceof V6FragmentProgramDetail
			&& ( (V6FragmentProgramDetail) env.fragment ).isClosingShareDialog
		) return;

		// Opened only after the early returns, so the panel stays hidden until a station exists.
		panel_open( bAnim );

		boolean is_playing = status.isPlaying();

		// Exactly one of play or stop is enabled at any time.
		btnHeaderStart.setEnabled( !is_playing );
		btnHeaderStop.setEnabled( is_playing );

		SharedPreferences pref = env.getSolvolor().pref();
		SharedPreferences.Editor editor = pref.edit();
		// Changes are collected so preferences are written at most once, and only when a value
		// differs.
		boolean editor_changed = false;

		/////////////////
		if(status.isTimeShift()){
			String new_station_id = status.getStation().id;
			String new_area_id = status.getAreaOrRegionId();
			// Saved as the seek time; thumbnail_click will not open a time-shift detail while it
			// is 0.
			long new_time_seek = status.getFallbackStreamTime();
			if( ! new_station_id.equals(pref.getString("header_last_timeshift_station_id",null))
				|| ! new_area_id.equals(pref.getString("header_last_timeshift_area_id",null))
				|| new_time_seek != pref.getLong("header_last_timeshift_time_seek",0)
			){
				editor_changed = true;
				editor
					.putString("header_last_timeshift_station_id", new_station_id)
					.putString("header_last_timeshift_area_id", new_area_id)
					.putLong("header_last_timeshift_time_seek", new_time_seek);
			}
		}else{
			String new_station_id = status.getStation().id;
			String new_area_id = status.getAreaOrRegionId();
			if( ! new_station_id.equals(pref.getString("header_last_live_station_id",null))
				|| ! new_area_id.equals(pref.getString("header_last_live_area_id",null))
			){
				editor_changed = true;
				editor
					.putString("header_last_live_station_id", new_station_id)
					.putString("header_last_live_area_id", new_area_id);
			}
		}

		/////////////////
		if( !is_playing ){
			// Stopped: the row is hidden (animated if it was shown) and the text cleared, with the
			// label left unchanged because new_shown is false.
			ticker_open( bAnim , false , status.isTimeShift() );
			showTicker( "" );
		}else{
			// Time-shift playing: the time-free label and a fixed notice, shown for every
			// time-shift play.
			if( status.isTimeShift() ){
				ticker_open( bAnim , true , true );
				showTicker( "この番組は過去に放送された番組であるため、ラジオCM含めラジオ番組の内容はすべて過去のものになりますので、ご注意ください。" );
			}else{
				// Live playing: the live label and the current program's text, left blank when no
				// snapshot exists or it lacks this station.
				SolvolorProgram.Item program = (live_program_info == null) ? null : live_program_info.get( status.getStation().id );

				if(program==null){
					ticker_open( bAnim , true , false );
					showTicker("");
				}else{
					ticker_open( bAnim , true , false );
					showTicker( renderTickerText( program ) );
				}

			}
		}

		/////////////////
		int old_thumb_mode = thumb_mode;
		// Idle: the live station is shown when the header is in live mode or no time-shift station
		// is saved; otherwise the time-shift one. With both saved and is_live false, THUMB_TS is
		// chosen with a pink bar.
		if( !is_playing ){
			String station_id_live = pref.getString("header_last_live_station_id",null);
			String station_id_ts   = pref.getString("header_last_timeshift_station_id",null);
			if( station_id_live == null && station_id_ts == null ){
				thumb_mode = THUMB_NONE;
				setThumbnail( null, 0 );
			}else if( station_id_live != null && ( is_live || station_id_ts == null ) ){
				thumb_mode = THUMB_LIVE;
				setThumbnail( station_id_live, 0xff00a7e9 );
			}else{
				thumb_mode = THUMB_TS;
				setThumbnail( station_id_ts, 0xffe73c64 );
			}
		}else{
			// Playing: the thumbnail follows the current stream.
			thumb_mode = ( status.isTimeShift() ? THUMB_TS : THUMB_LIVE );
			setThumbnail( status.getStation().id, thumb_mode == THUMB_TS ? 0xffe73c64 : 0xff00a7e9 );
		}
		// The thumb mode is saved only when it changed, and it sets the commit flag like the
		// station keys.
		if( old_thumb_mode != thumb_mode ){
			editor_changed = true;
			editor.putInt("header_thumb_mode",thumb_mode);
		}

		/////////////////
		if( editor_changed ) editor.commit();
	}

	/**
	 * Looks the logo up in the activity's bitmap map; a null id, a null map or a missing bitmap
	 * leaves the thumbnail empty. The color bar is set in every case.
	 */
	private void setThumbnail( String station_id, int color ){
		if(station_id != null && env.act.station_logo_2 != null){
			Bitmap b = env.act.station_logo_2.get( station_id );
			btnHeaderThumb.setImageDrawable( b == null ? null : new BitmapDrawable(btnHeaderThumb.getResources(),b) );
		}else{
			btnHeaderThumb.setImageDrawable( null );
		}

		vHeaderThumbColorBar.setBackgroundColor( color );
	}

	/**
	 * Acts only while the panel is GONE, so repeated calls do nothing. With animation it grows to
	 * 37dp over 333 ms while a negative top padding equal to the remaining height pulls the
	 * content up: at 37 px and t=0.5, h=(int)19.0=19 and the padding top is -18.
	 */
	void panel_open( boolean bAnim )
	{
		if( llPlayer.getVisibility() == View.GONE ){
			llPlayer.clearAnimation();
			llPlayer.setVisibility( View.VISIBLE );

			final LinearLayout.LayoutParams lp_panel = (LinearLayout.LayoutParams) llPlayer.getLayoutParams();
			final int height = env.dp2px_int( 37f );
			final int padding_lr = env.dp2px_int( 15f );

			if( !bAnim ){
				llPlayer.setPadding( padding_lr , 0 , padding_lr , 0 );
				lp_panel.height = height;
				llPlayer.setLayoutParams( lp_panel );
				llPlayer.requestLayout();
			}else{
				Animation a = new Animation(){
					@Override protected void applyTransformation( float interpolatedTime , Transformation t )
					{
						int h = (int) ( 0.5f + height * interpolatedTime );
						int h_rev = height - h;
						llPlayer.setPadding( padding_lr , -h_rev , padding_lr , 0 );
						lp_panel.height = h;
						llPlayer.setLayoutParams( lp_panel );
						llPlayer.requestLayout();
					}
				};
				a.setDuration( 333 );
				llPlayer.startAnimation( a );
			}
		}
	}

	/////////////////////////////////////////////////
	// ticker

	boolean ticker_shown=false;

	/**
	 * When shown, the mode label is set every time. Without animation the row snaps to the target
	 * and ticker_shown follows. With animation an unchanged state returns early; otherwise the row
	 * grows to or shrinks from 21dp over 333 ms. Animation is off before ICS.
	 */
	private void ticker_open( boolean bAnim , boolean new_shown , boolean isTimeFree ){
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) bAnim = false;

		if( new_shown ){
			// mode row
			tvHeaderTickerMode.setText( isTimeFree ? "タイムフリー" : "ライブ" );
			tvHeaderTickerMode.setBackgroundResource( isTimeFree ? R.drawable.header_ticker_mode_bg_pink : R.drawable.header_ticker_mode_bg_blue );
			final int pad_lr = env.dp2px_int( 4f );
			tvHeaderTickerMode.setPadding( pad_lr , 0 , pad_lr , 0 );
		}

		final View view = llHeaderTickerRow;
		if( ! bAnim ){
			// アニメーションなしなら状態に関わらず即座に切り替える
			ticker_shown = new_shown;

			view.clearAnimation();
			view.setVisibility( new_shown ? View.VISIBLE : View.GONE );
		}else {
			// Prevents restarting the same grow or shrink on every status event.
			if( ticker_shown == new_shown ) return;

			ticker_shown = new_shown;

			view.clearAnimation();
			view.setVisibility( View.VISIBLE );

			final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			final int height = env.dp2px_int( 21f );

			if(new_shown){
				Animation a = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						lp.height = (int) (0.5f + height * interpolatedTime);
						view.setLayoutParams( lp );
						view.requestLayout();
					}
				};
				a.setDuration( 333 );
				view.startAnimation( a );
			}else {
				Animation a = new Animation() {
					@Override protected void applyTransformation( float interpolatedTime , Transformation t )
					{
						lp.height = (int) ( 0.5f + height * ( 1f - interpolatedTime ) );
						view.setLayoutParams( lp );
						view.requestLayout();
					}
				};
				a.setDuration( 333 );
				a.setAnimationListener( new Animation.AnimationListener() {
					@Override public void onAnimationStart( Animation animation ){}

					@Override public void onAnimationRepeat( Animation animation ){}

					@Override public void onAnimationEnd( Animation animation ){
						// Checks ticker_shown again so that a show request made during the shrink
						// is not undone.
						if( !ticker_shown ) view.setVisibility( View.GONE );
					}
				} );
				view.startAnimation( a );
			}
		}
	}

	/**
	 * Last rendered ticker text, used to skip redundant updates.
	 */
	String ticker_text_last;

	void showTicker( String sv ){
		// Text equal to the previous call is ignored, so a running scroll is not restarted on
		// every status event; null is ignored too.
		if( sv == null || sv.equals( ticker_text_last ) ) return;

		ticker_text_last = sv;

		ttvHeaderTicker.clearSpanAll();
		// An empty string clears the spans and starts no scroll.
		if( !TextUtils.isEmpty( sv ) ){
			ttvHeaderTicker.addSpan( sv , Color.WHITE , env.dp2px( 10 ) , 0f , 0f );
			ttvHeaderTicker.setScollX( 0f , ticker_scroll_speed );
		}
	}

	/**
	 * Joins title, desc and info with full-width spaces. HTML in desc and info becomes plain text,
	 * and runs of whitespace, full-width spaces or U+FFFC..U+FFFF characters collapse to one
	 * space. A desc of "<b>x</b>\n y" gives "x y", and with no title the result is empty.
	 */
	static String renderTickerText(SolvolorProgram.Item item){
		StringBuilder sb = new StringBuilder();

		if( item != null && !TextUtils.isEmpty(item.title) ){
			sb.append( item.title );

			if(! TextUtils.isEmpty(item.desc) ){
				sb.append("　");
				sb.append(
					Html.fromHtml( item.desc ).toString()
						.replaceAll( "[\\s　\\ufffc-\\uffff]+" , " " )
						.trim()
				);
			}

			if(! TextUtils.isEmpty(item.info) ){
				sb.append("　");
				sb.append(
					Html.fromHtml( item.info ).toString()
						.replaceAll( "[\\s　\\ufffc-\\uffff]+" , " " )
						.trim()
				);
			}
		}

		return sb.toString();
	}

	/////////////////////////////////////////////////
	// thumbnail



	int thumb_mode = THUMB_NONE;

	/**
	 * Which saved station the thumbnail shows; showPlayStatus saves it under header_thumb_mode and
	 * thumbnail_click switches on it.
	 */
	static final int THUMB_NONE = 0;
	static final int THUMB_LIVE = 1;
	static final int THUMB_TS = 2;

	/**
	 * Opens the detail page of the saved station for the current thumb mode. THUMB_NONE, a missing
	 * id or area, or a time-shift seek of 0 does nothing.
	 */
	void thumbnail_click(){
		SharedPreferences pref = env.getSolvolor().pref();

		switch( thumb_mode ){
		case THUMB_LIVE:
			{
				String station_id = pref.getString("header_last_live_station_id",null);
				String area_id = pref.getString("header_last_live_area_id",null);

				if( station_id != null && area_id != null){
					env.act.openLiveDetail(V6HeaderPlayer.MODE_RECENT_LIVE,station_id,area_id,false);
				}
			}
			break;

		case THUMB_TS:
			{
				String station_id = pref.getString("header_last_timeshift_station_id",null);
				String area_id = pref.getString("header_last_timeshift_area_id",null);
				long time_seek = pref.getLong("header_last_timeshift_time_seek",0);
				if( station_id != null && area_id != null && time_seek != 0){
					env.act.openTimeShiftDetail(V6HeaderPlayer.MODE_RECENT_TIMESHIFT, station_id, area_id, time_seek, false, null);
				}
			}
			break;
		}
	}

	/////////////////////////////////////////////////
	// volume

	boolean bVolumeOpen;

	/**
	 * Sets bVolumeOpen before anything else, so the volume_checker run on opening keeps polling;
	 * on closing, the next poll sees the flag and ends the loop. Animated opening and closing take
	 * 150 ms between 0 and 21dp.
	 */
	private void volume_show( boolean bOpen , boolean bAnime ){
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) bAnime = false;

		final ViewGroup.LayoutParams lp = sbHeaderVolume.getLayoutParams();
		final int height = env.dp2px_int( 21f );

		this.sbHeaderVolume.clearAnimation();
		this.bVolumeOpen = bOpen;

		if( bOpen ){
			volume_checker.run();

			if( !bAnime ){
				this.sbHeaderVolume.setVisibility( View.VISIBLE );

				lp.height = height;
				this.sbHeaderVolume.setLayoutParams( lp );
				this.sbHeaderVolume.requestLayout();

			}else{
				Animation a = new Animation(){
					@Override protected void applyTransformation( float interpolatedTime , Transformation t )
					{
						lp.height = (int) ( 0.5f + height * interpolatedTime );
						// The slider becomes visible once its height is positive, so an opening
						// from GONE starts to show.
						if( lp.height > 0 ) sbHeaderVolume.setVisibility( View.VISIBLE );
						sbHeaderVolume.setLayoutParams( lp );
						sbHeaderVolume.requestLayout();
					}
				};
				a.setDuration( 150 );
				sbHeaderVolume.startAnimation( a );
			}
		}else{
			if( !bAnime ){
				this.sbHeaderVolume.setVisibility( View.GONE );

			}else{
				Animation a = new Animation(){
					@Override protected void applyTransformation( float interpolatedTime , Transformation t )
					{
						lp.height = (int) ( 0.5f + height * (1f - interpolatedTime) );
						if( lp.height > 0 ) sbHeaderVolume.setVisibility( View.VISIBLE );
						sbHeaderVolume.setLayoutParams( lp );
						sbHeaderVolume.requestLayout();
					}
				};
				a.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationStart( Animation animation ){}

					public void onAnimationRepeat( Animation animation ){}

					public void onAnimationEnd( Animation animation ){
						sbHeaderVolume.setVisibility( View.GONE );
					}
				});
				a.setDuration( 150 );
				sbHeaderVolume.startAnimation( a );
			}
		}
	}

	/////////////////////////////////////////////////////////////////////
	// footer buttons


	class FooterDetailAnimationHelper
	{
		private boolean bHidden = false;

		public boolean isHidden()
		{
			return bHidden;
		}

		/**
		 * Moves every footer button with one duration. Only the search button carries the end
		 * callback, so it runs once, and the close button moves only on the detail screen.
		 */
		public void hide( boolean bHide , long anime_duration , final Runnable anime_end_callback )
		{
			this.bHidden = bHide;
			if( has_close_button ) hideSub( btnFooterClose , anime_duration , null );
			hideSub( btnFooterMenu , anime_duration , null );
			hideSub( btnFooterSearch , anime_duration , anime_end_callback );
		}

		/**
		 * With a duration of 0, or before ICS, translation and alpha are reset, visibility is set
		 * and the callback runs at once. Otherwise the button slides 2 × 51.5dp downward while
		 * fading.
		 */
		private void hideSub( final View btn , final long anime_duration , final Runnable anime_end_callback )
		{
			if( btn == null ) return;

			btn.clearAnimation();

			if( anime_duration <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
				ViewHelper.setTranslationY( btn , 0f );
				ViewHelper.setAlpha( btn , 1f );

				btn.setVisibility( ( ! bHidden ) ? View.VISIBLE : View.INVISIBLE );
				if( anime_end_callback != null ) anime_end_callback.run();
				return;
			}

			final float anime_y_max = env.dp2px( 51f + 0.5f ) * 2f;

			final Animation a = new Animation(){
				// Hiding goes from offset 0 to anime_y_max and alpha 1 to 0 with acceleration;
				// showing is the reverse and decelerates.
				final float y_start = ( bHidden ) ? 0f : anime_y_max;
				final float y_end = ( !bHidden ) ? 0f : anime_y_max;

				final float a_start = ( bHidden ) ? 1f : 0f;
				final float a_end = ( bHidden ) ? 0f : 1f;

				final Interpolator ip = ( !bHidden ) ? new DecelerateInterpolator() : new AccelerateInterpolator();


				@Override protected void applyTransformation( float interpolatedTime , Transformation t )
				{
					float y = y_start + ( y_end - y_start ) * ip.getInterpolation( interpolatedTime );
					ViewHelper.setTranslationY( btn , y );

					float a = a_start + ( a_end - a_start ) * ip.getInterpolation( interpolatedTime );
					ViewHelper.setAlpha( btn , a );

				}
			};

			a.setAnimationListener( new Animation.AnimationListener()
			{
				@Override public void onAnimationStart( Animation animation )
				{
				}

				@Override public void onAnimationRepeat( Animation animation )
				{
				}

				@Override public void onAnimationEnd( Animation animation )
				{
					// INVISIBLE rather than GONE keeps the button's layout space, so the other
					// footer buttons do not shift.
					btn.setVisibility( ( bHidden ) ? View.INVISIBLE : View.VISIBLE );

					if( anime_end_callback != null )
						anime_end_callback.run();
				}
			} );

			a.setDuration( anime_duration );
			// Made visible before the animation starts, so a hide animation on an invisible button
			// is drawn.
			btn.setVisibility( View.VISIBLE );
			btn.startAnimation( a );
		}
	};

	class FooterSearchAnimationHelper
	{

		private boolean bHidden = false;

		public boolean isHidden()
		{ return bHidden; }

		/**
		 * 333 ms when animated and 0 for instant. The flag is set before hideSub, so isHidden
		 * reports the target state at once, even while the slide is still running.
		 */
		public void hide( boolean bHide , boolean bAnime , Runnable anime_end_callback )
		{
			long l = bAnime ? 333 : 0;
			this.bHidden = bHide;
			hideSub( btnFooterSearch , l , anime_end_callback );
		}
		

		private void hideSub( final View btn , final long anime_duration , final Runnable anime_end_callback )
		{
			if( btn == null ) return;

			btn.clearAnimation();

			if( anime_duration <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
				ViewHelper.setTranslationY( btn , 0f );
				ViewHelper.setAlpha( btn , 1f );

				btn.setVisibility( ( ! bHidden ) ? View.VISIBLE : View.INVISIBLE );
				if( anime_end_callback != null ) anime_end_callback.run();
				return;
			}

			// A negative offset: the search button slides upward by 8 × 51.5dp, the opposite
			// direction from the detail helper.
			final float anime_y_max = env.dp2px( 51f + 0.5f ) * -8f;

			final Animation a = new Animation(){
				final float y_start = ( bHidden ) ? 0f : anime_y_max;
				final float y_end = ( !bHidden ) ? 0f : anime_y_max;

				final float a_start = ( bHidden ) ? 1f : 0f;
				final float a_end = ( bHidden ) ? 0f : 1f;

				final Interpolator ip = ( !bHidden ) ? new DecelerateInterpolator() : new AccelerateInterpolator();


				@Override protected void applyTransformation( float interpolatedTime , Transformation t )
				{
					float y = y_start + ( y_end - y_start ) * ip.getInterpolation( interpolatedTime );
					ViewHelper.setTranslationY( btn , y );

					float a = a_start + ( a_end - a_start ) * ip.getInterpolation( interpolatedTime );
					ViewHelper.setAlpha( btn , a );

				}
			};

			a.setAnimationListener( new Animation.AnimationListener()
			{
				@Override public void onAnimationStart( Animation animation )
				{
				}

				@Override public void onAnimationRepeat( Animation animation )
				{
				}

				@Override public void onAnimationEnd( Animation animation )
				{
					btn.setVisibility( ( bHidden ) ? View.INVISIBLE : View.VISIBLE );

					if( anime_end_callback != null )
						anime_end_callback.run();
				}
			} );

			a.setDuration( anime_duration );
			// When showing, the button stays invisible for 333 ms and only then slides in, so the
			// end callback runs about 666 ms after the call.
			if( !bHidden ){
				btn.setVisibility( View.INVISIBLE );
				env.handler.postDelayed( new Runnable(){
					@Override public void run()
					{
						btn.setVisibility( View.VISIBLE );
						btn.startAnimation( a );
					}
				} , 333 );

			}else{
				btn.setVisibility( View.VISIBLE );
				btn.startAnimation( a );
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so the helpers exist before any click;
	 * they read the footer button fields only when called.
	 */
	final FooterDetailAnimationHelper footer_detail_helper = new FooterDetailAnimationHelper();
	final FooterSearchAnimationHelper footer_search_helper = new FooterSearchAnimationHelper();
	final FooterMenuAnimationHelper footer_menu_helper = new FooterMenuAnimationHelper();


	class FooterMenuAnimationHelper
	{

		private boolean bHidden = false;

		public boolean isHidden()
		{ return bHidden; }

		/**
		 * Same timing as the search helper, applied to the menu button; in this class only
		 * onResume and the menu click call it.
		 */
		public void hide( boolean bHide , boolean bAnime , Runnable anime_end_callback )
		{
			long l = bAnime ? 333 : 0;
			this.bHidden = bHide;
			hideSub( btnFooterMenu , l , anime_end_callback );
		}
		

		private void hideSub( final View btn , final long anime_duration , final Runnable anime_end_callback )
		{
			if( btn == null ) return;

			btn.clearAnimation();

			if( anime_duration <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
				ViewHelper.setTranslationY( btn , 0f );
				ViewHelper.setAlpha( btn , 1f );

				btn.setVisibility( ( ! bHidden ) ? View.VISIBLE : View.INVISIBLE );
				if( anime_end_callback != null ) anime_end_callback.run();
				return;
			}

			// Same upward offset of 8 × 51.5dp as the search button.
			final float anime_y_max = env.dp2px( 51f + 0.5f ) * -8f;

			final Animation a = new Animation(){
				final float y_start = ( bHidden ) ? 0f : anime_y_max;
				final float y_end = ( !bHidden ) ? 0f : anime_y_max;

				final float a_start = ( bHidden ) ? 1f : 0f;
				final float a_end = ( bHidden ) ? 0f : 1f;

				final Interpolator ip = ( !bHidden ) ? new DecelerateInterpolator() : new AccelerateInterpolator();


				@Override protected void applyTransformation( float interpolatedTime , Transformation t )
				{
					float y = y_start + ( y_end - y_start ) * ip.getInterpolation( interpolatedTime );
					ViewHelper.setTranslationY( btn , y );

					float a = a_start + ( a_end - a_start ) * ip.getInterpolation( interpolatedTime );
					ViewHelper.setAlpha( btn , a );

				}
			};

			a.setAnimationListener( new Animation.AnimationListener()
			{
				@Override public void onAnimationStart( Animation animation )
				{
				}

				@Override public void onAnimationRepeat( Animation animation )
				{
				}

				@Override public void onAnimationEnd( Animation animation )
				{
					btn.setVisibility( ( bHidden ) ? View.INVISIBLE : View.VISIBLE );

					if( anime_end_callback != null )
						anime_end_callback.run();
				}
			} );

			a.setDuration( anime_duration );
			// As for search, the menu button waits 333 ms while invisible before sliding in;
			// hiding starts at once.
			if( !bHidden ){
				btn.setVisibility( View.INVISIBLE );
				env.handler.postDelayed( new Runnable(){
					@Override public void run()
					{
						btn.setVisibility( View.VISIBLE );
						btn.startAnimation( a );
					}
				} , 333 );

			}else{
				btn.setVisibility( View.VISIBLE );
				btn.startAnimation( a );
			}
		}
	}



}
