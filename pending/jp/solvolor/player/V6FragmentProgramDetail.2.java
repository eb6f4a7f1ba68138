package jp.solvolor.Player;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import jp.galdenia.view.FlickLinearLayout;
import jp.galdenia.view.TickerTextView2;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.Player.helper.TimelineClickable;

public class V6FragmentProgramDetail extends SolvolorFragmentBase implements View.OnClickListener, TimeSeekBar.OnSeekBarChangeListener {
	int mode;

	boolean banner_hidden;
	private BroadcastReceiver cmBroadcastReceiver;

	boolean is_stopper_set = false;


	long target_time; // このアクティビティで再生している最後に選択された時刻
	boolean TS_playing_current;
	boolean preroll_checked = false;
	boolean disclaimer_closed;

	V6HeaderPlayer header_player;
	boolean is_aa_sent;
	boolean is_blue;
	String share_url;

	TickerTextView2 tvProgramTitle;
	TimeSeekBar seekbar;

	long program_start;
	long program_end;
	SolvolorProgram.Item showing_program;
	boolean seek_by_user = false;
	long last_progress;

	boolean is_live;
	SolvolorStation station;

	ScrollView scrollView;
	FlickLinearLayout llFlicker;

	int showing_sub = 0;

	/**
	 * Each opener passes a fixed number to openProgramDetailDelayed; handleBackPressed treats a
	 * nonzero showing_sub as an open sub page.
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

	final RadioWeb.List events_list = new RadioWeb.List();
	final SolvolorFeed.List topics_list = new SolvolorFeed.List();
	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();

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

	final V6DlgPurchase.Callback purchase_dialog_callback = new V6DlgPurchase.Callback() {
		@Override public void onClick(String url) {
			env.act.open_browser(url);
		}
	};



	/**
	 * An open sub page (showing_sub not 0) is closed first. Otherwise mode picks the screen to
	 * return to, and an unlisted mode throws. Always returns true, so the back press is consumed.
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
				// Live playback goes back at the player's pseudo time; time-shift goes back at the
				// last chosen target_time.
				env.act.openTimefreeTop( getAreaOrRegionId(), station==null?null:station.id, is_live  ? env.getSolvolor().getPlayStatus().getPseudoTime() : target_time, 9,8 );
				break;

			case 4:
				env.act.openTimeTable( getAreaOrRegionId(), station==null?null:station.id, is_live  ? env.getSolvolor().getPlayStatus().getPseudoTime() : target_time, 9,8 );
				break;

			case 5:
			case 6:
				env.act.page_pop(1);
				break;

			case 12:
			case 13:
				// Modes 12 and 13 open the time table with no area, station or time.
				env.act.openTimeTable( null, null, 0L, 9,8 );
				break;
			}
		}

		return true;
	}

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
		case R.id.btnWebSite: env.act.open_browser( showing_program.url  );break;
		case R.id.btnTopicsBrowserBack: backTopicsBrowser();break;
		}
	}




	/**
	 * Live views carry no target_time or share_url. onSaveInstanceState writes the same keys, so a
	 * restore reads them the same way.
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

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.v6_frag_program_detail, container,false);
		return root;
	}

	@Override public void onResume() {
		super.onResume();
		// Cleared on every resume, so it is reset each time the view returns.
		is_aa_sent = false;
		ActCustomSchema.image_downloader.addCallback(image_callback);
		env.getSolvolor().addEventListener(play_listener);
		env.act.program_now_tracker.addCallback(program_callback);


		if( ! is_live) TS_updateStatusUI(true);
		showPlayStatus();
		header_player.onResume();

		resumeFeedLoader();
		tvProgramTitle.invalidate();
		showCommentTarget( env.act.getCommentTarget() );

		// オートストップ動作中なら停止させる
		stopAutoStopMode( "onResume" );

		// Banner state is read back from the value onPause commits.
		setBannerHidden( env.getSolvolor().pref().getBoolean("program_detail_banner_hidden",false),false);

		proc_update_limiter.run();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction (env.getMeta().getShowCompanionBannerActionName());
		intentFilter.addAction (env.getMeta().getCloseCompanionBannerActionName());
		env.act.registerReceiver(cmBroadcastReceiver, intentFilter);


	}

	@Override public void onPause() {
		super.onPause();

		log.d("onPause: is_stopper_set=%s",is_stopper_set);
		// The stopper is cleared with 0 only when is_stopper_set is false; a set stopper stays in
		// place while paused.
		if( ! is_stopper_set ){
			env.getSolvolor().setStopper( 0L);
		}

		closePerformerPopup();

		if( showing_program != null && seekbar != null && seekbar.getVisibility()==View.VISIBLE ){
			// Seekbar progress is an offset from program_start, clipped so the kept time stays
			// inside the program. With program_start 1000 and program_end 5000, progress 4200
			// gives 4999, not 5200.
			target_time = clipLong(program_start, program_end -1, program_start+ seekbar.getProgress() );
		}

		env.handler.removeCallbacks(proc_jacket_show);

		pauseFeedLoader();
		header_player.onPause();

		env.getSolvolor().removeEventListener(play_listener);
		env.act.program_now_tracker.removeCallback(program_callback);
		ActCustomSchema.image_downloader.removeCallback(image_callback);

		env.handler.removeCallbacks(proc_updateSeekbar);
		// Saved with commit on every pause so the next onResume sees it.
		env.getSolvolor().pref()
				.edit()
				.putBoolean("program_detail_banner_hidden",banner_hidden)
				.commit()
		;


	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		String area_id = getAreaOrRegionId();
		if( area_id == null ) {
			outState.remove("area_id");
		} else {
			outState.putString("area_id",area_id);
		}
		if(station != null)outState.putString("station_id", station.id);

		// Unlike onPause, this does not check seekbar visibility: any time-shift view refreshes
		// target_time from the bar before it is saved.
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
		// Only set here; it is cleared when a new drag starts.
		if(fromUser) seek_by_user = true;
	}

	@Override public void onStartTrackingTouch( TimeSeekBar seekBar){
		// The drag's starting position is kept so TS_seekTo gets both the new and the previous
		// time. The flag is cleared so only moves made by the user during this drag trigger a
		// seek.
		last_progress =seekBar.getProgress();
		seek_by_user = false;
		// ドラッグ中は親ビューにタッチイベントを横取りさせない
		llFlicker.requestDisallowInterceptTouchEvent(true);
		scrollView.requestDisallowInterceptTouchEvent(true);
	}

	@Override public void onStopTrackingTouch(TimeSeekBar seekBar) {
		// Parents get their touch handling back before the seek, even when the drag made no user
		// change.
		llFlicker.requestDisallowInterceptTouchEvent(false);
		scrollView.requestDisallowInterceptTouchEvent(false);

		if(seek_by_user  ) {
			// Progress is converted back to an absolute time by adding program_start.
			long seek_value = program_start + seekBar.getProgress();
			TS_seekTo(seek_value,program_start+last_progress,false,false);
		}
	}


}
