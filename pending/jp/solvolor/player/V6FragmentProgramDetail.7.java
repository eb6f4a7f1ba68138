package jp.solvolor.Player;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.HashMap;

import jp.galdenia.social.FacebookActivityHelper;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.Player.helper.ShareInfo;
import jp.solvolor.Player.helper.ShareType;
import jp.solvolor.Player.loader.LoadRequest;
import jp.solvolor.Player.view.TextViewMultilineEllipsize;

public class V6FragmentProgramDetail extends SolvolorFragmentBase implements View.OnClickListener, TimeSeekBar.OnSeekBarChangeListener {
    // データ保持

    TimeSeekBar seekbar;
    /**
     * This map is static, so evids already shown are remembered across instances of this fragment
     * for the life of the process.
     */
    static final HashMap<String, Long> extra_map = new HashMap<String, Long>();
    boolean is_live;
    ListView lvEvents;
    EventsAdapter events_adapter;
    TimelineAdapter timeline_adapter;
    SongAdapter song_adapter;
    V6FeedLoader feed_loader;
    final RadioWeb.List events_list = new RadioWeb.List();
    final SolvolorFeed.List topics_list = new SolvolorFeed.List();
    final SolvolorFeed.List timeline_list = new SolvolorFeed.List();
    final SolvolorFeed.List song_list = new SolvolorFeed.List();

    // データの表示の入れ替え
    SolvolorStation station;
    SolvolorProgram.Item showing_program;
	LoadRequest last_program_request;
    LocalStationTask local_station_task;
    PopupWindow performer_popup;
    String performer_popup_text;
    TextViewMultilineEllipsize tvPerformer;
	WebViewWrapper wvTopicsBrowser;
	
	/**
	 * Topics are polled with a 5 s wait after both success and failure. clone() goes through
	 * copyFrom so the loader gets a separate task with the same settings.
	 */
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
	 * CM banners are polled with an 11 s wait after both success and failure.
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
    
    V6FeedLoader.FeedState feed_state;
    private void btnFacebook_click() {
        LoginState auth_action = env.getSolvolor().getLoginState();
        FacebookActivityHelper facebook_helper = env.act.facebook_helper;
        // With a login or a publish permission, Facebook becomes the target at once. If only a
        // session is open, publish permission is requested. Otherwise a session is opened first.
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

    private void btnComment_click() {
        // With no program, or when no share info can be made, nothing happens. Without a chosen
        // target, the user is asked to pick one.
        if( showing_program == null ) return ;
        ShareInfo info = ShareInfo.createShare(env.getSolvolor(),showing_program,showing_program.time_start, is_live);
        if( info == null ) return ;
        ShareType share_target = env.act.getCommentTarget();
        if( share_target == null ){
            env.show_toast(true,"左のアイコンでコメント先を選択してください");
            return;
        }
        env.act.page_push(V6FragmentShare.create(info,share_target),1);
    }

    SolvolorFeed banner_feed;
    int banner_height;
	boolean banner_hidden;
	boolean banner_animation_progress;
	ImageView btnBanner;
	View flBanner;
	View ibBannerTab;
	View vBannerBorder;

	private void setBannerHidden(boolean bHide, boolean bAnimation) {
		log.d("setBannerHidden :%s",bHide);
		banner_hidden = bHide;
		flBanner.clearAnimation();
		// A banner is only shown while live, and every show sends a view beacon. banner_feed is
		// still null until the first CM feed arrives, so the catch keeps that case from stopping
		// the show.
		if( is_live && ! bHide ){
			try{
				env.getSolvolor().sendBeaconView( banner_feed.station_id, banner_feed.evid );
			}catch(Throwable ex){
			}
			if( Build.VERSION.SDK_INT >= 14 && bAnimation ){
				banner_animation_progress = true;
				// アニメーションするバージョン
				Animation anim = new Animation() {
					// The target height is taken when the animation is created. If banner_update
					// changes banner_height midway, this expansion is unaffected and
					// onAnimationEnd snaps the frame to the new height.
					int max_height = banner_height;
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
                        lp.height = (int) ( (float) max_height * interpolatedTime );
                        flBanner.setLayoutParams(lp);
                        flBanner.setVisibility(View.VISIBLE);
                    }
                };
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override public void onAnimationStart(Animation arg0) { }
                    @Override public void onAnimationRepeat(Animation arg0) { }
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        banner_animation_progress = false;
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
            // With no known height there is nothing to shrink, so the frame is hidden at once
            // instead.
            if( Build.VERSION.SDK_INT >= 14 && bAnimation && banner_height > 0 ){
                banner_animation_progress = true;
                // アニメーションするバージョン
                flBanner.setVisibility(View.VISIBLE);
                Animation anim = new Animation() {
                    int max_height = banner_height;
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        ViewGroup.LayoutParams lp = flBanner.getLayoutParams();
                        lp.height = (int)( (float)max_height * (1f - interpolatedTime) );
                        flBanner.setLayoutParams(lp);
                    }
                };
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation arg0) {}
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        flBanner.setVisibility(View.GONE);
                        banner_animation_progress = false;
                    }
                    @Override public void onAnimationRepeat(Animation arg0) { }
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
	
    void banner_reset() {
		banner_feed = null;
		vBannerBorder.setVisibility(View.GONE);
		btnBanner .setVisibility(View.GONE);
		btnBanner .setTag(null);
        btnBanner .setImageDrawable(null);
    }
	
	private void banner_update(SolvolorFeed.List feed_list ) {
		// A null or empty feed leaves the current banner as it is.
		if( feed_list == null || feed_list.size() == 0 ) return;
		SolvolorFeed feed = feed_list.get(0);
		if( TextUtils.isEmpty( feed.evid ) ) return;
		// The CM feed is polled every 11 s. A feed with the same evid as the current banner is
		// ignored, so the view beacon and the image load happen only once per banner.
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
		float banner_aspect = 5.3157897f;
        ViewGroup.LayoutParams lp = btnBanner.getLayoutParams();
        lp.width = screen_w;
		// The banner height follows the screen width at a fixed aspect ratio, rounded to the
		// nearest pixel. For example, a width of 1080 px gives 1080 / 5.3157897 ≈ 203.17, which
		// becomes (int)(203.67) = 203. The value is kept in banner_height so the show and hide
		// animations can use it later.
		lp.height = banner_height = (int)( 0.5f + screen_w / banner_aspect);
        btnBanner.setLayoutParams(lp);
        // While an animation runs, applyTransformation sets the frame height on every frame, so it
        // is left alone here. The end listener of the show animation applies the new banner_height
        // instead.
        if( ! banner_animation_progress ){
			lp = flBanner.getLayoutParams();
			lp.width = screen_w;
			lp.height = banner_height;
            flBanner.setLayoutParams(lp);
		}
		
		// 画像を設定
		String url =  ( screen_w < 303 || TextUtils.isEmpty(feed.img_large)) ? feed.img : feed.img_large;
		ActCustomSchema.image_downloader.bindImageView(btnBanner, url, null );
    }
    
    private void banner_click() {
    	if( banner_feed == null ) return;
		env.getSolvolor().sendBeaconClick( banner_feed.station_id, banner_feed.evid );
	    env.act.open_browser(banner_feed.href);
    }
    

	private void extra_update(final SolvolorFeed.List feed_list ){
        long now = System.currentTimeMillis();
        // ダイアログ表示中は何もしない
        if( ! env.act.isDialogShown() ){
            final SolvolorFeed feed = feed_list == null ? null : feed_list.findSynchroAd();
            // Each evid is shown at most once. It is put in extra_map before the dialog opens, so
            // the next poll cannot open it again.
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

	/**
	 * Pending work is cancelled before the lists are cleared, so late results do not refill them.
	 * feed_state is set to null last, which makes resumeFeedLoader do nothing until
	 * restartFeedLoader builds a new state.
	 */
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

        seekbar.setOnSeekBarChangeListener(null);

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
	 * This builds one task per feed for the current station. CM, extra and timeline feeds exist
	 * only while live, and the song task is added only when updateURL() succeeds. With no station,
	 * feed_state stays null and nothing is polled.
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
			// The current hidden state is applied again without animation, so the banner frame
			// matches the live or non-live mode that was just set up.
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
	
	private void resumeFeedLoader(){
		log.d("resumeFeedLoader");
		// A new loader reuses the existing feed_state, so polling carries on across a pause. The
		// timeline timer removed in pauseFeedLoader is started again here.
		if( (feed_loader == null || feed_loader.bCancelled.get() ) && feed_state != null ){
			feed_loader = new V6FeedLoader(env,log,feed_state);
			feed_loader.start();
			proc_timeline_time.run();
		}
	}
	
	private void pauseFeedLoader(){
		log.d("pauseFeedLoader");
		if( feed_loader != null ){
			feed_loader.joinASync(log,"pauseFeedLoader");
			feed_loader = null;
		}
        // The timeline timer is stopped together with the loader, so nothing is updated while
        // paused.
        env.handler.removeCallbacks(proc_timeline_time);
	}

    /**
     * The list is scrolled to the top three times: now, on the next handler pass, and 20 ms later.
     * This way a layout pass after this call does not leave the list away from the top. Each
     * attempt is skipped when the fragment is not resumed.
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
    private void openPerformerPopup() {
        // At most one performer popup is open at a time.
        closePerformerPopup();

        performer_popup_text = tvPerformer.getText();

        View content = env.getLayoutInflater().inflate(R.layout.performer_popup, null, false);

        View btnClose = content.findViewById(R.id.btnClose);
        TextView tv = (TextView)content.findViewById(R.id.text);
        tv.setText(performer_popup_text);
        View.OnClickListener closer = new View.OnClickListener(){
            @Override public void onClick(View v) {
                closePerformerPopup();
            }
        };
        btnClose.setOnClickListener(closer);
        tv.setOnClickListener(closer);

        performer_popup = new PopupWindow( env.act );
        // From API 23 the width and height are set directly; older versions use
        // setWindowLayoutMode.
        if( Build.VERSION.SDK_INT >= 23 ){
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


        // The negative y offset, the view height plus 15 dp, places the popup over the performer
        // text instead of below it.
        performer_popup.showAsDropDown(tvPerformer, 0, -tvPerformer.getHeight() - env.dp2px_int(15f) );
    }

	View panelProgramInfo;
	View panelTopicsBrowser;
	
	TextView tvTopicsBrowserTitle;
	
    /**
     * Back first walks the web view history. The panel closes only when there is no page to go
     * back to.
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
		panelTopicsBrowser.clearAnimation();
        if(bAnimation && Build.VERSION.SDK_INT >= 14 ){
            Animation anim = new Animation() {
                float x_start = 0;
                // The end position is taken when the animation starts. The panel slides from 0 to
                // its full width, speeding up, and becomes GONE at the end.
                float x_end =  (float)panelTopicsBrowser.getWidth();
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
            // The panel must stay visible while it slides out; onAnimationEnd hides it.
            panelTopicsBrowser.setVisibility(View.VISIBLE);
            panelTopicsBrowser.startAnimation(anim);
        }else{
            panelTopicsBrowser.setVisibility(View.GONE);
        }
	}
	// 個別ページ開く
	void openTopicsBrowser(String url) {
		tvTopicsBrowserTitle.setText("読み込み中です…");
		wvTopicsBrowser.showPage(url);
        // Below API 14 there is no slide. The translation is reset to 0 in case an earlier close
        // left the panel shifted off screen.
        if( Build.VERSION.SDK_INT < 14 ){
            panelTopicsBrowser.setVisibility(View.VISIBLE);
            ViewHelper.setTranslationX(panelTopicsBrowser,0);
        }else{
            Animation anim = new Animation() {
                // The panel slides in from the right edge, the width of the info panel, to 0.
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
}
