/*
 * Shows the live top screen for the local area: a header player, a program list page, and a
 * collapsible banner strip that rotates through items from a station-select feed that is reloaded
 * on a timer. onViewStateRestored resets and restarts the feed loader, whose single FeedTaskCM
 * parses the downloaded XML and passes the list to banner_update, which drives proc_banner_rotate
 * on env.handler. The rotation runnable reschedules itself until the fragment pauses or loses its
 * view; onPause stops the loader and the runnable, and onResume rebuilds the loader from the kept
 * feed_state. The scroll position of the single page lives in one-element arrays that survive
 * instance-state saving, and the page reads and writes them through the V6PageAreaFree.Callback
 * methods. The banner's hidden flag is stored in preferences on pause and applied again on resume.
 */
package jp.solvolor.player;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.Random;

import jp.galdenia.view.FlickLinearLayout;
import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.SolvolorStationSelectFeed;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LiveProgramTracker;

public class V6FragmentLiveTop extends SolvolorFragmentBase implements
		V6PageAreaFree.Callback, View.OnClickListener {

	static final String ARG_STATION_ID = "station_id";

	/**
	 * Puts the station id into the arguments; on a fresh start onViewCreated looks it up in the
	 * area's station list to choose the first list position.
	 */
	public static V6FragmentLiveTop create(String station_id) {
		Bundle b = new Bundle();
		b.putString(ARG_STATION_ID, station_id);
		V6FragmentLiveTop f = new V6FragmentLiveTop();
		f.setArguments(b);
		return f;
	}

	V6HeaderPlayer header_player;

	SolvolorArea area;
	V6PageAreaFree.PageProgramList page;
	CurrentProgramInfo program_info;
	/**
	 * Keeps the newest program info for AreaFreePage_getProgramInfo and asks the page to redraw;
	 * calls that arrive while has_view is false are ignored, so page is not touched after the view
	 * is gone.
	 */
	final LiveProgramTracker.Callback2 program_callback = new LiveProgramTracker.Callback2() {
		@Override
		public void showCurrentProgram(CurrentProgramInfo info, int data_state) {
			if( ! has_view ) return;
			program_info = info;
			page.updateCurrentProgram();
		}
	};
	final ImageDownloader.Callback image_callback = new ImageDownloader.Callback() {
		@Override
		public void onUpdate() {
			// Runs only while resumed: it walks the list rows, rebinds every program image view,
			// then rebinds the banner, so downloaded images appear.
			if(isResumed()){
				ViewGroupTraverser.traverse(page.listView, new ViewGroupTraverser.Callback() {
					@Override
					public void onView(View item) {
						if( R.id.ivProgram == item.getId() && item instanceof ImageView ){
							ActCustomSchema.image_downloader.updateImageView((ImageView)item);
						}
					}
				} );
				ActCustomSchema.image_downloader.updateImageView(btnBanner);
			}
		}
	};

	static final String STATE_SCROLL_POS = "scroll_pos"; // 各タブの停止位置
	static final String STATE_SCROLL_Y = "scroll_y"; // 各タブの停止Y座標
	/**
	 * Holds one slot each, because only page 0 exists; Integer.MAX_VALUE in a slot means no
	 * position has been saved yet.
	 */
	int[] scroll_pos;

	int[] scroll_y;

	/**
	 * Integer.MAX_VALUE means the argument station was not found, so AreaFreePage_loadScrollPos
	 * picks a random station instead.
	 */
	int initial_selection_station = Integer.MAX_VALUE;

	@Override public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		// When these arrays come back non-null, onViewCreated skips the first-start setup and the
		// saved position is used.
		if( savedInstanceState != null ){
			scroll_y = savedInstanceState.getIntArray( STATE_SCROLL_Y );
			scroll_pos = savedInstanceState.getIntArray( STATE_SCROLL_POS );
		}
	}


	@Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
		return inflater.inflate( R.layout.v6_frag_live_top, container, false );
	}

	@Override public void onViewCreated( final View view, Bundle savedInstanceState ){
		super.onViewCreated( view, savedInstanceState );

		this.vBannerBorder = view.findViewById( R.id.vBannerBorder );
		this.btnBanner = view.findViewById( R.id.btnBanner );
		this.ibBannerTab = view.findViewById( R.id.ibBannerTab );
		this.flBanner = view.findViewById( R.id.flBanner );
		this.btnBanner.setOnClickListener( this );

		( (FlickLinearLayout) view.findViewById( R.id.llFlicker ) ).setCallback( new FlickLinearLayout.Callback(){

			// A horizontal move of at least 8dp starts a fling, and a vertical move of more than
			// 8dp marks it failed; onFlingEnd does nothing.
			final float flick_start_max_y = env.dp2px( 8 );
			final float flick_start_min_x = env.dp2px( 8 );

			@Override public boolean checkFlingStart( float delta_x, float delta_y ){
				if( Math.abs( delta_x ) >= flick_start_min_x ) return true;
				return false;
			}

			@Override public boolean checkFlingFailed( float delta_x, float delta_y ){
				if( Math.abs( delta_y ) > flick_start_max_y ) return true;
				return false;
			}

			@Override public void onFlingEnd( float raw_velocity_x, float raw_velocity_y ){
			}

		} );

		header_player = new V6HeaderPlayer( env, view, true, true, 1, new V6HeaderPlayer.Callback() );

		this.area = env.getSolvolor().getLocalArea();

		page = new V6PageAreaFree.PageProgramList( env, view );

		// First start only. For example, if the argument station is at index 3,
		// initial_selection_station becomes 3; if findStationIndex returns -1 it stays
		// Integer.MAX_VALUE.
		if( scroll_y == null ){
			scroll_y = new int[1];
			scroll_pos = new int[1];
			for( int i = 0 ; i < this.scroll_y.length ; ++ i ){
				this.scroll_pos[ i ] = Integer.MAX_VALUE;
			}
			this.initial_selection_station = Integer.MAX_VALUE;
			SolvolorStation.List station_list = env.getSolvolor().getStationList( area.id );
			{
				String arg_station_id = getArguments().getString( ARG_STATION_ID );
				int arg_station_index = station_list.findStationIndex( arg_station_id );

				if( arg_station_index != - 1 ){
					this.initial_selection_station = arg_station_index;
				}
			}
		}

		// Exceptions from page creation are printed and swallowed, so the tracker callback and the
		// banner tab touch handler are still set up.
		try{
			page.onPageCreate( 0, view );
		}catch( Throwable ex ){
			ex.printStackTrace();
		}

		// Paired with removeCallback in onDestroyView, so the callback lives only as long as the
		// view.
		env.act.program_now_tracker.addCallback( program_callback );

		view.findViewById( R.id.ibBannerTab ).setOnTouchListener( new View.OnTouchListener(){

			// On the banner tab, a tap toggles the banner, a fling up shows it and a fling down
			// hides it, all animated; the detector receives 24dp in pixels.
			GestureDetector gd = new GestureDetector( getActivity(), new BannerCloseGestureDetector( env.dp2px( 24 ), new BannerCloseGestureDetector.Callback(){
				@Override public void onSingleTapUp(){
					setBannerHidden( ! banner_hidden, true );
				}


				@Override public void onFlingUp(){
					setBannerHidden( false, true );
				}

				@Override public void onFlingDown(){
					setBannerHidden( true, true );
				}
			} ) );

			@Override public boolean onTouch( View v, MotionEvent event ){
				return gd.onTouchEvent( event );
			}
		} );
	}

	@Override public void onViewStateRestored( Bundle savedInstanceState ){
		super.onViewStateRestored( savedInstanceState );

		// Reset comes first, so banners start empty and any old loader is stopped before a new one
		// is built for the current area.
		this.resetFeedLoader();
		this.restartFeedLoader();
	}

	@Override public void onDestroyView(){
		header_player.onDestroyView( getView() );

		env.act.program_now_tracker.removeCallback( program_callback );

		if( btnBanner != null ){
			btnBanner.setOnClickListener( null );
		}
		if( ibBannerTab != null ){
			ibBannerTab.setOnTouchListener( null );
		}
		super.onDestroyView();
	}

	@Override public void onDestroy(){
		super.onDestroy();
	}

	@Override public void onResume(){
		super.onResume();

		trackState( "top" );

		header_player.onResume();

		ActCustomSchema.image_downloader.addCallback( image_callback );

		resumeFeedLoader();

		// The guide appears only once: the flag is committed before the guide page is pushed, and
		// the posted task checks isResumed again because it runs later.
		if( ! env.getSolvolor().pref().getBoolean( "start_guide_finish", false ) ){
			env.handler.post( new Runnable(){
				@Override public void run(){
					if( isResumed() ){
						env.getSolvolor().pref().edit().putBoolean( "start_guide_finish", true ).commit();
						env.act.page_push( V6FragmentStartGuide.create( true ), 1 );
					}
				}
			} );
		}

		// Applied without animation; when banners are loaded and the banner is shown, this also
		// restarts rotation from a random banner at once.
		setBannerHidden( env.getSolvolor().pref().getBoolean( "live_top_banner_hidden", false ), false );

	}

	@Override public void onPause(){
		super.onPause();
		header_player.onPause();

		pauseFeedLoader();

		ActCustomSchema.image_downloader.removeCallback( image_callback );

		// Saved here so onResume can restore the same hidden state.
		env.getSolvolor().pref().edit().putBoolean( "live_top_banner_hidden", banner_hidden ).commit();

	}

	@Override public void onSaveInstanceState( Bundle outState ){
		super.onSaveInstanceState( outState );
		// The page records its position first, and then the arrays are written to the bundle.
		if( page != null ){
			page.saveScrollPos();
		}

		if( scroll_y != null ) outState.putIntArray( STATE_SCROLL_Y, scroll_y );
		if( scroll_pos != null ) outState.putIntArray( STATE_SCROLL_POS, scroll_pos );

	}

	@Override public boolean AreaFreePage_is_blue(){
		return true;
	}

	@Override public boolean AreaFreePage_isLocal(){
		return true;
	}

	@Override public SolvolorRegion.List AreaFreePage_getRegionList(){
		return null;
	}

	@Override public CurrentProgramInfo AreaFreePage_getProgramInfo(){
		return program_info;
	}

	/**
	 * page_idx is ignored, because there is only slot 0.
	 */
	@Override public void AreaFreePage_saveScrollPos( int page_idx, int pos, int y ){
		scroll_pos[ 0 ] = pos;
		scroll_y[ 0 ] = y;
	}

	@Override public V6PageAreaFree.ScrollPos AreaFreePage_loadScrollPos( int page_idx ){
		V6PageAreaFree.ScrollPos sp = new V6PageAreaFree.ScrollPos();
		sp.pos = scroll_pos[ 0 ];
		sp.y = scroll_y[ 0 ];
		// When nothing is saved, the position is a random station index, or the argument station
		// when one matched, with y 0. Example: with 10 stations and no match, pos is a value from
		// 0 to 9.
		if( sp.y == Integer.MAX_VALUE || sp.pos == Integer.MAX_VALUE ){
			SolvolorStation.List station_list = env.getSolvolor().getStationList( area.id );
			int n = env.getRandom().nextInt( station_list.size() );
			if( this.initial_selection_station != Integer.MAX_VALUE )
				n = this.initial_selection_station;

			sp.pos = n;
			sp.y = 0;
		}
		return sp;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// バナー

	View vBannerBorder;

	ImageButton btnBanner;
	View ibBannerTab;
	View flBanner;

	/**
	 * True while setBannerHidden forces a rotation, so showNextBanner does not make flBanner
	 * visible itself; the show branch handles visibility.
	 */
	boolean bBusyBannerHidden;
	boolean banner_hidden;
	int banner_height;

	@Override public void onClick( View v ){
		switch( v.getId() ){
		case R.id.ibBannerTab:
			setBannerHidden( ! banner_hidden, true );
			break;
		case R.id.btnBanner:
			banner_click();
			break;
		}
	}

	/**
	 * True while a height animation runs, so showNextBanner does not overwrite flBanner's height
	 * halfway through the animation.
	 */
	boolean banner_animation_progress;

	/**
	 * Stores the new state and stops any running animation first. Hiding with animation collapses
	 * flBanner from banner_height to 0 over 333 ms and then sets GONE. Without animation, or while
	 * the height is still unknown (0), it becomes GONE at once. Showing runs its own grow
	 * animation or sets the final height directly.
	 */
	private void setBannerHidden( boolean banner_hidden, boolean anime ){
		log.d( "setBannerHidden :%s", banner_hidden );

		boolean old_banner_hidden = this.banner_hidden;
		this.banner_hidden = banner_hidden;

		flBanner.clearAnimation();

		if( banner_hidden ){
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && anime && this.banner_height > 0 ){
				this.banner_animation_progress = true;

				flBanner.setVisibility( View.VISIBLE );
				Animation a = new Animation(){

					int max_height = V6FragmentLiveTop.this.banner_height;

					@Override protected void applyTransformation( float interpolatedTime, Transformation t ){
						ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
						// Example: with banner_height 162, halfway (0.5) the height is 81.
						lp.height = (int) ( max_height * ( 1f - interpolatedTime ) );
						flBanner.setLayoutParams( lp );
					}
				};
				a.setAnimationListener( new Animation.AnimationListener(){
					@Override public void onAnimationStart( Animation animation ){
					}

					@Override public void onAnimationEnd( Animation animation ){
						flBanner.setVisibility( View.GONE );
						banner_animation_progress = false;
					}

					@Override public void onAnimationRepeat( Animation animation ){
					}
				} );
				a.setDuration( 333 );
				flBanner.startAnimation( a );

			}else{
				this.banner_animation_progress = false;
				// アニメなし または 未確定の高さ

				flBanner.setVisibility( View.GONE );
			}
		}else{

			if( banner_list != null && ! banner_list.isEmpty() ){
				// Resetting banner_next to -1 picks a random banner, time 0 makes it due now, and
				// a null banner_feed makes a view beacon go out for it.
				if( old_banner_hidden || ! anime ){
					// 非表示→表示のときは必ず
					// 表示→表示のときは変化させないときのみ

					// バナー更新を行う
					this.banner_next = -1;
					this.time_banner_rotate = 0;
					this.banner_feed = null;
					bBusyBannerHidden = true;
					proc_banner_rotate.run();
					bBusyBannerHidden = false;
				}
			}

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && anime ){
				this.banner_animation_progress = true;

				// 0 => max
				Animation a = new Animation(){

					// Reads banner_height when the animation is created, so a height just computed
					// by the forced rotation above is the one it grows to.
					int max_height = V6FragmentLiveTop.this.banner_height;

					@Override protected void applyTransformation( float interpolatedTime, Transformation t ){
						ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
						lp.height = (int) ( max_height * interpolatedTime );
						flBanner.setLayoutParams( lp );
					}
				};
				a.setAnimationListener( new Animation.AnimationListener(){
					@Override public void onAnimationStart( Animation animation ){
						flBanner.setVisibility( View.VISIBLE );
					}

					@Override public void onAnimationRepeat( Animation animation ){
					}

					@Override public void onAnimationEnd( Animation animation ){
						banner_animation_progress = false;

						// バナー高さが確定していれば適用
						if( banner_height > 0 ){
							ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
							lp.height = banner_height;
							flBanner.setLayoutParams( lp );
						}

					}
				} );
				a.setDuration( 333 );
				flBanner.startAnimation( a );
			}else{
				this.banner_animation_progress = false;
				// アニメなし

				flBanner.setVisibility( View.VISIBLE );
				if( banner_height > 0 ){
					ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
					lp.height = banner_height;
					flBanner.setLayoutParams( lp );
				}
			}
		}

	}

	///////////////////////////////////////////////////////////////////////////////////
	// バナー

	SolvolorStationSelectFeed.List banner_list;
	int banner_next;
	long time_banner_rotate;
	SolvolorStationSelectFeed banner_feed;
	String banner_station_id;

	/**
	 * Clears the list and the selection, hides every banner view, and cancels any pending
	 * rotation.
	 */
	void banner_reset(){
		this.banner_list = null;
		this.banner_feed = null;
		this.banner_next = - 1;
		this.time_banner_rotate = 0;
		this.vBannerBorder.setVisibility( View.GONE );
		this.ibBannerTab.setVisibility( View.GONE );
		this.flBanner.setVisibility( View.GONE );

		this.btnBanner.setVisibility( View.GONE );
		this.btnBanner.setTag( null );
		this.btnBanner.setImageDrawable( null );
		env.handler.removeCallbacks( proc_banner_rotate );
	}

	/**
	 * An empty list clears everything. Otherwise, if a banner is already showing, rotation
	 * continues after it in the new list; for example, a current evid at index 2 gives banner_next
	 * 3. If the evid is not found, -1 leads to a random pick. The rotation time is kept, so the
	 * current banner stays until its time runs out.
	 */
	private void banner_update( SolvolorStationSelectFeed.List list ){
		if( list.size() == 0 ){
			banner_reset();
		}else{
			this.banner_list = list;

			if( this.banner_feed != null ){
				// 配信中のバナーを探す
				this.banner_next = - 1;
				int ie = list.size();
				for( int i = 0 ; i < ie ; ++ i ){
					SolvolorStationSelectFeed item = list.get( i );
					if( item.evid != null && item.evid.equals( this.banner_feed.evid ) ){
						// 巡回位置を配信中バナーの次にする。
						this.banner_next = i + 1;
						break;
					}
				}

			}else{
				this.banner_next = - 1;
				this.time_banner_rotate = 0;
			}
			proc_banner_rotate.run();
		}
	}

	private void banner_click(){
		// Sends the click beacon and then opens href; with no current banner, a click does
		// nothing.
		if( banner_feed != null ){
			env.getSolvolor().sendBeaconClick( banner_station_id, banner_feed.evid, banner_feed.href );
			env.act.open_browser( banner_feed.href );
		}
	}

	final Random random = new Random();

	final Runnable proc_banner_rotate = new Runnable(){

		@Override public void run(){
			// Removes any pending copy first, so only one rotation is ever queued; the early
			// returns end the loop until banner_update or resumeFeedLoader calls run again.
			env.handler.removeCallbacks( proc_banner_rotate );
			if( ! has_view ) return;
			if( ! isResumed() ) return;

			if( banner_list == null || banner_list.isEmpty() ) return;

			///////////////////////////////////////////////////////
			// バナー表示の間隔処理（時間が来ていれば次のバナーを表示）

			long remain = this.nextWaitTime();

			env.handler.postDelayed( proc_banner_rotate, remain );

		}

		private long nextWaitTime(){

			// Example: time_banner_rotate 0 gives a negative remainder, so the next banner is
			// shown and the new time is now plus rotate_sec*1000, which is about 10000 ms for
			// rotate_sec 10.
			long remain = time_banner_rotate - System.currentTimeMillis();
			if( remain < 0 ){
				showNextBanner();
				remain = time_banner_rotate - System.currentTimeMillis();
			}
			return remain;
		}

		private void showNextBanner(){
			if( banner_list == null || banner_list.isEmpty() ) return;

			String last_banner_evid = ( banner_feed == null ? null : banner_feed.evid );

			// -1 starts at a random index, and an index past the end wraps to 0; the
			// post-increment leaves banner_next pointing at the following item.
			if( banner_next < 0 ){
				banner_next = random.nextInt( banner_list.size() );
			}

			if( banner_next >= banner_list.size() ){
				banner_next = 0;
			}
			banner_feed = banner_list.get( banner_next++ );
			// Every beacon and click uses this fixed id.
			banner_station_id = "select";
			time_banner_rotate = System.currentTimeMillis() + banner_list.rotate_sec * 1000L;

			// 幅基準にアスペクト比保持してバナーのサイズ決定
			// 高さはflBannerを折り畳むので、あてにならない
			float banner_aspect = 6.6666665f;

			int screen_w = getResources().getDisplayMetrics().widthPixels;

			ViewGroup.LayoutParams lp = btnBanner.getLayoutParams();
			lp.width = screen_w;
			// Example: a screen 1080 px wide gives (int)(0.5 + 1080 / 6.6666665) = 162.
			banner_height = lp.height = (int) ( 0.5f + screen_w / banner_aspect );
			btnBanner.setLayoutParams( lp );

			if( ! banner_animation_progress ){
				// アニメ中でなければ高さも上書き
				lp = flBanner.getLayoutParams();
				lp.width = screen_w;
				lp.height = banner_height;
				flBanner.setLayoutParams( lp );
			}

			vBannerBorder.setVisibility( View.VISIBLE );
			ibBannerTab.setVisibility( View.VISIBLE );
			// flBanner stays as it is while hidden or during a forced rotation.
			if( ! banner_hidden && ! bBusyBannerHidden ) flBanner.setVisibility( View.VISIBLE );
			btnBanner.setVisibility( View.VISIBLE );

			btnBanner.setContentDescription( "広告バナー" );

			// A view beacon goes out only when the evid changes and the banner is not hidden, so a
			// one-item list that repeats does not send it again.
			if( banner_feed.evid != null && ! banner_feed.evid.equals( last_banner_evid ) ){
				if( ! banner_hidden ){
					env.getSolvolor().sendBeaconView( banner_station_id, banner_feed.evid );
				}
			}

			String url  ;

			// The large image is used only when the screen is at least 480 px wide and a large URL
			// is present; otherwise img is used.
			boolean use_large_image = ( screen_w >= 480 && ! TextUtils.isEmpty(  banner_feed.img_large ) );
			if( use_large_image ){
				url = banner_feed.img_large;
			}else{
				url = banner_feed.img;
			}

			ActCustomSchema.image_downloader.bindImageView( btnBanner, url  ,null);
		}

	};

	///////////////////////////////////////////////////////////////////////
	// フィードループ

	V6FeedLoader.FeedState feed_state;
	V6FeedLoader feed_loader;

	/**
	 * Stops the loader, cancels rotation, clears the banners and drops feed_state, so
	 * resumeFeedLoader starts nothing until restartFeedLoader builds a new state.
	 */
	void resetFeedLoader(){
		if( feed_loader != null ){
			feed_loader.joinASync( log, "resetFeedLoader" );
			feed_loader = null;
		}
		env.handler.removeCallbacks( proc_banner_rotate );

		banner_reset();

		this.feed_state = null;
	}

	void restartFeedLoader(){
		if( feed_loader != null ){
			feed_loader.joinASync( log, "restartFeedLoader" );
			feed_loader = null;
		}

		// With no area there is no state, and so no loader here or on a later resume.
		if( area == null ){
			this.feed_state = null;
			log.d( "restartFeedLoader: area  is null" );
		}else{
			this.feed_state = new V6FeedLoader.FeedState();

			{
				FeedTaskCM task = new FeedTaskCM();
				// One task fetches the station-select XML for the area id.
				task.url = String.format( "%s/v2/station_select/%s.xml", env.getMeta().getURL( 51 ), area.id );
				feed_state.add( task );
			}

			feed_loader = new V6FeedLoader( env, log, feed_state );
			feed_loader.start();
		}
	}

	private void resumeFeedLoader(){

		// Rebuilds the loader only when none is running or the old one was cancelled, and only if
		// a state exists; it reuses feed_state and restarts rotation so an already loaded list
		// carries on.
		if( feed_loader == null || feed_loader.bCancelled.get() ){
			if( feed_state != null ){
				feed_loader = new V6FeedLoader( env, log, feed_state );
				feed_loader.start();
				proc_banner_rotate.run();
			}
		}

	}

	private void pauseFeedLoader(){
		if( feed_loader != null ){
			// Ended here, and the rotation callback is removed so nothing runs while paused.
			feed_loader.joinASync( log, "pauseFeedLoader" );
			feed_loader = null;
		}
		env.handler.removeCallbacks( proc_banner_rotate );
	}

	/////////////////////////////////////////////

	class FeedTaskCM extends V6FeedLoader.FeedTask {

		@Override public V6FeedLoader.FeedTask clone(){
			// Makes a new FeedTaskCM and copies this task's fields into it with copyFrom.
			FeedTaskCM dst = new FeedTaskCM();
			dst.copyFrom( this );
			return dst;
		}

		public FeedTaskCM(){
			// Reloads 60 s later after both success and failure.
			this.wait_after_ok = 60000L;
			this.wait_after_ng = 60000L;
		}

		@Override public Object parse( File file ) throws Throwable{
			// Turns the downloaded file into an XML document and parses it into the banner list,
			// passing log and 60.
			return SolvolorStationSelectFeed.parseRoot( TextUtil.xml_document( file ), log, 60 );
		}

		@Override public void postBackground( V6FeedLoader.FeedState old_state, Object data ){
			// Stores the state the loader passes in, so resumeFeedLoader continues from it, and
			// then hands the parsed list to banner_update.
			feed_state = old_state;
			banner_update( (SolvolorStationSelectFeed.List) data );
		}
	}

}
