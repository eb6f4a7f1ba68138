package jp.solvolor.Player;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import jp.galdenia.view.FlickLinearLayout;
import jp.galdenia.view.TickerTextView2;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.CompanionBannerData;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;
import jp.solvolor.Player.loader.LoadRequest;
import jp.solvolor.Player.view.TextViewMultilineEllipsize;

public class V6FragmentProgramDetail extends SolvolorFragmentBase implements View.OnClickListener,TimeSeekBar.OnSeekBarChangeListener{
    boolean is_live;
	int mode;
    long target_time;
    String share_url;
    SolvolorStation station;
	SolvolorManager.AreaOrRegion aor;

    boolean is_stopper_set = false;
    boolean preroll_checked = false;

    boolean TS_playing_current;
    boolean is_blue;

	SongAdapter song_adapter;
	TimelineAdapter timeline_adapter;
	EventsAdapter events_adapter;
	V6HeaderPlayer header_player;
	LocalStationTask local_station_task;
	LoadRequest last_program_request;
    private View mView;
	
	TextView tvError;
	FlickLinearLayout llFlicker;
	WebViewWrapper wvwProgramDetail;
	View llNotError;
	TextView tvTime;
	TimeSeekBar seekbar;
	boolean disclaimer_closed;
    View btnTopicsBrowserBack;
    View ibBannerTab;
    ListView lvEvents;
    View flBanner;
    View panelProgramInfo;
    View svProgramInfo;
    boolean banner_hidden;
    View llAreaError;
	View flDetailContent;
	LinearLayout llTopics;
	View panelTopicsBrowser;
    View panelTopicsBrowserHeader;
	TextView tvTopicsBrowserTitle;
	WebViewWrapper wvTopicsBrowser;
    ScrollView scrollView;
    View rlTimelineHeader;
    LinearLayout llDetailMenu;
    TextView tvFuture;
	View llScrollInner;
	View vBannerBorder;
    Button btnMyList;
    Button btnDetailBack;
	TextView tvAreaError;
    TextView tvWebSiteURL;
	View vTimelineHeaderBorder;
	View vWebSiteButtonBorder1;
    View vWebSiteButtonBorder2;
	ImageView btnBanner;
	View btnWebSite;
	View tvLogin;
    View btnLogin;
	TextView tvTimefreeAvailable;
	TextView tvTimefreeLimiter;
	ImageView ivProgram;
    ImageView ivStation;
	View buffer_indicator_inner;
	View buffer_indicator_outer;
    View btnFacebook;
    View btnTwitter;
    View btnComment;
	View btnLeft;
    View btnRight;
    View llProgramImage;
    int ivProgram_width;
    int ivProgram_height;
    Button btnShare;
    ImageButton btnPlay;
    InsetDrawable inset_play_blue;
    InsetDrawable inset_play_pink;
    InsetDrawable inset_pause_blue;
    InsetDrawable inset_pause_pink;

    float ticker_scroll_speed;
    TickerTextView2 tvProgramTitle;
    TextViewMultilineEllipsize tvPerformer;
    String title_text_last;

	private BroadcastReceiver cmBroadcastReceiver;
	private Dialog cmDialog;

    /**
     * is_blue picks the blue palette, otherwise the pink one. Call this only after onViewCreated
     * has bound every view used here, or it throws NullPointerException.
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
		// The divider is 0.5 dp, converted to whole pixels.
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

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state wins over arguments. Arguments are read only on first initialization;
        // otherwise the field values are kept. mode must be settled here because V6HeaderPlayer
        // receives it at construction below.
        if(savedInstanceState != null){
            mode = savedInstanceState.getInt("mode");
            is_live = savedInstanceState.getBoolean("is_live");
        }else if(is_first_initialize){
            // The current field value is the default, so a missing argument leaves mode unchanged.
            mode = getArguments().getInt("mode",mode);
            is_live = getArguments().getBoolean("is_live",is_live);
        }

		mView = view;
        {
            btnShare = (Button) view.findViewById(R.id.btnShare);
            btnMyList = (Button) view.findViewById(R.id.btnMyList);
            btnLeft = view.findViewById(R.id.btnLeft);
            btnRight = view.findViewById(R.id.btnRight);
            btnDetailBack = (Button) view.findViewById(R.id.btnDetailBack);
            btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
            llScrollInner = view.findViewById(R.id.llScrollInner);
            vBannerBorder = view.findViewById(R.id.vBannerBorder);
            btnBanner = (ImageView) view.findViewById(R.id.btnBanner);
            ibBannerTab = view.findViewById(R.id.ibBannerTab);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvProgramTitle = (TickerTextView2) view.findViewById(R.id.tvProgramTitle);
            tvPerformer = (TextViewMultilineEllipsize) view.findViewById(R.id.tvPerformer);
            buffer_indicator_outer = view.findViewById(R.id.buffer_indicator_outer);
            buffer_indicator_inner = view.findViewById(R.id.buffer_indicator_inner);
			tvFuture = (TextView) view.findViewById(R.id.tvFuture);
            tvAreaError = (TextView) view.findViewById(R.id.tvAreaError);
            llAreaError = view.findViewById(R.id.llAreaError);
            tvLogin =  view.findViewById(R.id.tvLogin);
            btnLogin =  view.findViewById(R.id.btnLogin);
            ivStation = (ImageView) view.findViewById(R.id.ivStation);
            ivProgram = (ImageView) view.findViewById(R.id.ivProgram);
            llProgramImage = view.findViewById(R.id.llProgramImage);
            llFlicker = (FlickLinearLayout) view.findViewById(R.id.llFlicker);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
			llDetailMenu = (LinearLayout) view.findViewById(R.id.llDetailMenu);
            flDetailContent = view.findViewById(R.id.flDetailContent);
            seekbar = (TimeSeekBar) view.findViewById(R.id.seekbar);
            llNotError = view.findViewById(R.id.llNotError);
            tvError = (TextView) view.findViewById(R.id.tvError);
            lvEvents = (ListView) view.findViewById(R.id.lvEvents);

            flDetailContent = view.findViewById(R.id.flDetailContent);
            rlTimelineHeader= view.findViewById(R.id.rlTimelineHeader);
            btnFacebook= view.findViewById(R.id.btnFacebook);
            btnTwitter= view.findViewById(R.id.btnTwitter);
            btnComment= view.findViewById(R.id.btnComment);
            vTimelineHeaderBorder= view.findViewById(R.id.vTimelineHeaderBorder);

            btnWebSite = view.findViewById(R.id.btnWebSite);
            tvWebSiteURL= (TextView)view.findViewById(R.id.tvWebSiteURL);

            flBanner = view.findViewById(R.id.flBanner);
            tvTimefreeAvailable = (TextView) view.findViewById(R.id.tvTimefreeAvailable);
            tvTimefreeLimiter = (TextView) view.findViewById(R.id.tvTimefreeLimiter);
            panelProgramInfo = view.findViewById(R.id.panelProgramInfo);
            svProgramInfo = view.findViewById(R.id.svProgramInfo);
            vWebSiteButtonBorder1 = view.findViewById(R.id.vWebSiteButtonBorder1);
            vWebSiteButtonBorder2 = view.findViewById(R.id.vWebSiteButtonBorder2);
			llTopics = (LinearLayout)view.findViewById(R.id.llTopics);
            tvPerformer.setStyle(2,10f,0xff333333,Gravity.CENTER);

            panelTopicsBrowser = view.findViewById(R.id.panelTopicsBrowser);
            panelTopicsBrowserHeader = view.findViewById(R.id.panelTopicsBrowserHeader);
            tvTopicsBrowserTitle = (TextView)view.findViewById(R.id.tvTopicsBrowserTitle);

            btnTopicsBrowserBack = view.findViewById(R.id.btnTopicsBrowserBack);
            wvTopicsBrowser = new WebViewWrapper(env.act.env,env.getSolvolor(),env.getMeta(),false
                    , view.findViewById(R.id.wvTopicsBrowser),"topics_browser", new WebViewWrapper.Callback() {
                // Both web views hand external links to the activity's browser. Only the topics
                // browser copies the page title into its header.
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

		// Ids that are absent from this layout give null and are skipped. onDestroyView walks the
		// same list to detach the listeners.
		for(int btn_id : btn_id_list){
			View btn = view.findViewById(btn_id);
			if(btn!=null) btn.setOnClickListener(this);
		}

        // The program image is 54.83% of the screen width with a 1.6:1 aspect ratio, and adding
        // 0.5 rounds to the nearest pixel. For a 1080 px screen: 1080 * 0.5483 = 592.16, plus 0.5
        // truncates to 592. Then 592 / 1.6 = 370, plus 0.5 truncates to 370.
        ivProgram_width = (int)(0.5f + env.metrics.widthPixels * 0.5483f);
        ivProgram_height = (int)(0.5f + ivProgram_width / 1.6f);

        // The existing layout params object is resized in place.
        ViewGroup.LayoutParams lp = llProgramImage.getLayoutParams();
		lp.width = ivProgram_width;
		lp.height = ivProgram_height;

		// Insets are zero, so the play and pause icons are drawn at full bounds with no padding.
		int inset_lr = 0;
        int inset_tb = 0;
		inset_play_blue = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_playstart_blue),inset_lr, inset_tb,inset_lr,inset_tb);
		inset_play_pink = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_playstart_pink),inset_lr, inset_tb,inset_lr,inset_tb);
		inset_pause_blue = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_pause_blue),inset_lr, inset_tb,inset_lr,inset_tb);
		inset_pause_pink = new InsetDrawable(ContextCompat.getDrawable(env.act,R.drawable.detail_pause_pink),inset_lr, inset_tb,inset_lr,inset_tb);

        events_adapter = new EventsAdapter();
		timeline_adapter = new TimelineAdapter();
        song_adapter = new SongAdapter();

		header_player = new V6HeaderPlayer(env,view, true, true, mode,new V6HeaderPlayer.Callback() {
			@Override public String getLiveStationId(){ return station!=null ? station.id : null; }
			@Override public String getTimefreeStationId() { return station!=null ? station.id : null; }
			@Override public String getTimefreeAreaId() { return aor!=null && aor.area!=null ? aor.area.id : null; }
			// In live mode the time-free date is 0, not target_time.
			@Override public long getTimefreeDate() { return is_live ? 0 : target_time; }
		});

		// アニメーション
		ticker_scroll_speed = env.dp2px(50);
		tvProgramTitle.setCallback(new TickerTextView2.Callback(){
			@Override public void onTextEnd() {
				// When the scrolling title reaches its end, it restarts from position 0 at 50 dp
				// per second.
				tvProgramTitle.setScollX(0,ticker_scroll_speed);
			}
			@Override public boolean allowAnimation() {
				// The ticker animates only while the fragment is resumed.
				return isResumed();
			}
		});
		tvProgramTitle.setPin(true,1);

		final float  flick_start_max_y    = env.dp2px(8);
		final float  flick_start_min_x    = env.dp2px(8);
		final float  flick_end_min_velocity_x = env.dp2px(750);

		llFlicker.setCallback(new FlickLinearLayout.Callback() {
			@Override public boolean checkFlingFailed(float delta_x,float delta_y) {
				// A vertical move of more than 8 dp cancels the flick, so vertical scrolling of
				// the content wins over a horizontal swipe.
				return Math.abs(delta_y) > flick_start_max_y;
			}
			@Override public boolean checkFlingStart(float delta_x,float delta_y) {
				// A horizontal move of at least 8 dp starts tracking a flick.
				return  Math.abs(delta_x) >= flick_start_min_x;
			}
			@Override public void onFlingEnd(float velocity_x,float velocity_y) {
				// Only live mode changes station on a flick. The horizontal speed must be at least
				// 750 dp/s and at least 1.5 times the vertical speed. For example, vx = -900 and
				// vy = 500 (in dp/s) passes, because 900 ≥ 750 and 900 ≥ 750. A negative vx moves
				// to the next station (+1) and a positive vx moves to the previous one (-1).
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
			GestureDetector gd = new GestureDetector(getActivity(), new BannerCloseGestureDetector(env.dp2px(24), new BannerCloseGestureDetector.Callback() {
				// A tap toggles the banner, a fling up shows it and a fling down hides it. The 24
				// dp value is passed to the detector as its threshold.
				@Override public void onSingleTapUp() { setBannerHidden(! banner_hidden, true); }
				@Override public void onFlingUp() { setBannerHidden( false, true); }
				@Override public void onFlingDown() { setBannerHidden( true, true); }
			}));

			@Override public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
            }
        });

        cmBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts with no action are ignored. The config gate below comes before both
                // action branches. Unless show_rpaa_banner is exactly "1", neither the show nor
                // the close action is handled, and a missing value counts as off.
                if (action == null)
                    return;
                String isShow = App1.ui_backend.area_auth.result.getConfig().get1("show_rpaa_banner");
                if (isShow == null || !isShow.equals("1"))
                    return;

                if (action.equals(env.getMeta().getShowCompanionBannerActionName())) {
                    CompanionBannerData data = CompanionBannerData.decodeBundle(intent.getBundleExtra("companion_banner_data"));
                    // The banner appears only if the data decoded, the fragment is resumed and it
                    // is in live mode. A second dialog is never stacked on one that is still
                    // showing.
                    if (data != null && isResumed() && is_live) {
                        if(cmDialog == null || ! cmDialog.isShowing()){
                            V6DlgCompanionBanner dl = new V6DlgCompanionBanner();
                            cmDialog = dl.create(env.act, data.imgUrl,
                                    data.imgTrackingUrls,
                                    data.imgLinkUrl,
                                    data.tetCreativeViewUrl,
                                    data.tetClickUrl,null);
                            cmDialog.show();
                        }
                    }
                }else if (action.equals(env.getMeta().getCloseCompanionBannerActionName())) {
                    if(cmDialog != null && cmDialog.isShowing()){
                        cmDialog.dismiss();
                        // The reference is cleared so the next show broadcast builds a new dialog.
                        cmDialog = null;
                    }
                }
            }
        };
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Clear the previous program's content before loading the restored or argument-given
		// station.
		resetProgramDetail();

		String area_id,station_id;
		boolean force_seek = false;
		if(savedInstanceState != null) {
			log.d("restore from savedInstanceState");
			area_id = savedInstanceState.getString("area_id");
			station_id = savedInstanceState.getString("station_id");
			// Each default is the current field value, so a key missing from the bundle keeps what
			// the fragment already holds.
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
			// An area or station already held by the fragment takes precedence over the arguments.
			// The arguments are read only when the field is null.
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
			// A target_time of 0 means it is not set yet, so only then is it taken from the
			// arguments.
			if(target_time == 0L ) {
				target_time = args.getLong("target_time", target_time);
				log.d("read target_time from args. %s",SolvolorTime.formatEPGTimeSpec(target_time));
			}
			// force_seek stays false except on first initialization, when it comes from the
			// arguments. share_url is reset from the arguments only at that point.
			if (is_first_initialize) {
				log.d("initialize is_stopper_set");
				is_stopper_set = false;
				TS_playing_current = false;
				force_seek = args.getBoolean("force_seek",false);
				share_url = args.getString("share_url");
			}
		}
		log.d("is_stopper_set=%s,TS_playing_current=%s",is_stopper_set,TS_playing_current);
		// flickToLive and flickToTimeShift can change is_stopper_set as a side effect. The value
		// from before the call is kept here and written back afterwards, so the restored or
		// initialized flag survives the reload.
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
		this.showCommentTarget(env.act.getCommentTarget());
		this.check_account();
    }
    @Override
    public void onDestroyView() {
		// Teardown order: detail menu, header player, then click and touch listeners. After that
		// the web view is disposed, pending loads are cancelled and the broadcast receiver is
		// unregistered, all before super.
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

		if(wvwProgramDetail!=null){
			// The field is nulled after dispose so later code and a repeated teardown skip it.
			wvwProgramDetail.dispose();

			wvwProgramDetail = null;
		}
        if(local_station_task!=null) {
            // Passing true interrupts the station task if it is already running.
            local_station_task.cancel(true);
            local_station_task = null;
        }

        if(last_program_request!=null){
            last_program_request.cancel();
            last_program_request = null;
        }
        if( cmBroadcastReceiver != null ){
            env.act.unregisterReceiver(cmBroadcastReceiver);
        }
        
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
		// The flicker's callback is cleared and the view detached from its parent in onDestroy,
		// after the view teardown in onDestroyView.
		if(llFlicker != null){
            llFlicker.setCallback(null);
            removeViewFromParent(llFlicker);
        }
        super.onDestroy();
    }
}
