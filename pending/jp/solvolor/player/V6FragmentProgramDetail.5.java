package jp.solvolor.Player;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import java.util.Calendar;
import jp.galdenia.view.FlickLinearLayout;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorManager;

public class V6FragmentProgramDetail extends SolvolorFragmentBase implements
        View.OnClickListener,
        TimeSeekBar.OnSeekBarChangeListener
{
    private View mView;
    ////////////////////////////////////////////////////
    // メインコンテンツ表示、復元時に必要になるもの
    ////////////////////////////////////////////////////
    boolean is_blue,is_live,is_future;
    SolvolorStation station;
    SolvolorProgram.Item showing_program;
    /**
     * Seekbar progress is an offset from program_start, so program_start plus progress is an
     * absolute time in the same unit as the stream time from PlayStatusReceiver.
     */
    long program_start;
    long program_end;

    ////////////////////////////////////////////////////
    // このクラスで独自に生成するもの
    ////////////////////////////////////////////////////

    Button btnDetailBack;
    FlickLinearLayout llFlicker;
    ScrollView scrollView;
    int scroll_amount;

    View llAreaError;
    View rlTimelineHeader;
    View llScrollInner;
    View flDetailContent;
    View panelProgramInfo;
    View svProgramInfo;
    ListView lvEvents;
    ImageButton btnPlay;
    View buffer_indicator_inner;
    View btnWebSite;

    TextView tvTimefreeAvailable;
    TextView tvTimefreeLimiter;

    TimeSeekBar seekbar;
    SongAdapter song_adapter;
    EventsAdapter events_adapter;
    TimelineAdapter timeline_adapter;

    /**
     * 0 means the detail is closed. 1 shows program info, 2 events, 3 the timeline and 4 songs,
     * matching the switch in openProgramDetail.
     */
    int showing_sub = 0;
    V6HeaderPlayer header_player;

    // 高速化のためのキャッシュ値
    int ivProgram_height;
    int flDetailContent_height;

    // アニメーションの所要時間
    long footer_hide_animation_duration = 333;

    InsetDrawable inset_pause_pink;
    InsetDrawable inset_play_pink;
    InsetDrawable inset_pause_blue;
    InsetDrawable inset_play_blue;

    // リンク
    TextView tvWebSiteURL;

    ///////////////////////////////////////////////////
    // タイムシフト再生のためのflag類
    ///////////////////////////////////////////////////

    // タイムシフトの再生経過時間と時間更新時刻
    long mStreamTime;
    long mStreamTimeUpdate;

    // 現在タイムシフトを再生中かどうか
    boolean mIsPlaying;

    // playing NOW
    boolean mIsCurrentStream;

    ////////////////////////////////////////////////////
    // 番組情報のオープンとクローズ
    ////////////////////////////////////////////////////

    private void openProgramDetail(final int sub_type) {
        closePerformerPopup();
        closeTopicsBrowser(false);

        // The popup and topics browser are closed even when this returns early. Opening the tab
        // that is already shown does nothing.
        if(showing_program == null
            || showing_sub == sub_type
        ) return;

        showing_sub = sub_type;

        // Cached once: llFlicker height minus two thirds of the image height. For example, 1200 -
        // (int)(600 * 0.667 + 0.5) = 1200 - 400 = 800. It stays 0, and is retried next time, while
        // both views are unmeasured.
        if(flDetailContent_height ==0){
            flDetailContent_height = llFlicker.getHeight() - (int)( ivProgram_height * 0.667f + 0.5f );
        }

        // mViewがnullなら機能を使わない
        View viewRoot = mView;
        // Computed once as 37.6% of the station/time row, rounded. For example, a 200 px row gives
        // 75. Without mView it stays 0 and the scroll goes to the top.
        if( scroll_amount == 0
            && viewRoot != null
                ){
            scroll_amount = (int)( viewRoot.findViewById( R.id.llStationTime ).getHeight() * 0.376f+0.5f );
        }

        scrollView.smoothScrollTo(0, scroll_amount);

        // Must run before the switch, because case 4 overrides this and always hides the web site
        // button.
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
            // The timeline rows take no clicks. This clears a listener left over from case 2 or 4,
            // which share the same ListView.
            lvEvents.setOnItemClickListener(null);
            resetEventsScrollPosition();
            // Positions the timeline right away instead of waiting for the next scheduled run.
            proc_timeline_time.run();
            break;

        case 4:
            rlTimelineHeader.setVisibility( View.GONE );
            panelProgramInfo.setVisibility( View.GONE );
            lvEvents.setVisibility(View.VISIBLE);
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
        // Below API 14 the final shrunken state is applied at once through ViewHelper. The 0.376
        // scale matches the ratio used for scroll_amount.
        if(Build.VERSION.SDK_INT < 14){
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
                    // Scrolls again after the shrink, since the content size changes while the
                    // animation runs.
                    scrollView.smoothScrollTo(0, scroll_amount);
                }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationStart(Animation animation) { }
            });

            llScrollInner.startAnimation(scroll_anim);
        }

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
            if (Build.VERSION.SDK_INT < 14) {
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
                        // Pins alpha at fully opaque in case the last frame stopped short of 1.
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
                // Same length as footer_hide_animation_duration, so the fades line up.
                alpha_anim.setDuration(333);
                btnDetailBack.setVisibility(View.VISIBLE);
                btnDetailBack.startAnimation(alpha_anim);
            }
        }

        // リターンボタンの下にあるメニューを開く
        if(Build.VERSION.SDK_INT <14){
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
     * Returns to the closed state at once, without any animation. The content height is forced to
     * 0 and both panels are hidden.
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
        // A no-op when already closed. showing_sub is cleared first so a repeated call during the
        // animations returns here.
        if(showing_sub==0) return;

        showing_sub=0;
        log.d("closeProgramDetail 1");

        // スクロールを戻す
        scrollView.smoothScrollTo(0, 0);

        // スクロール領域を元のサイズに
        llScrollInner.clearAnimation();
        if(Build.VERSION.SDK_INT < 14){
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
        // Below API 14 the footer comes back immediately. Otherwise it returns only after the back
        // button fade-out ends.
        if(Build.VERSION.SDK_INT < 14){
            log.d("closeProgramDetail(no animation)");
            btnDetailBack.setVisibility(View.GONE);
            scrollView.smoothScrollTo(0, 0);
            header_player.footer_detail_helper.hide(
                    false
                ,footer_hide_animation_duration
                ,null
            );
        }else{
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
            // The button is kept visible for the fade-out and set to GONE when it ends.
            btnDetailBack.setVisibility(View.VISIBLE);
            btnDetailBack.startAnimation(alpha_anim);
            log.d("closeProgramDetail startAnimation");
        }

        // リターンボタンの下にあるメニューを閉じる
        flDetailContent.clearAnimation();
        if(Build.VERSION.SDK_INT <14){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flDetailContent.getLayoutParams();
            lp.height = 0;
            flDetailContent.setLayoutParams(lp);
            flDetailContent.requestLayout();
            // Any throwable here is swallowed so the collapse can finish.
            try{panelProgramInfo.setVisibility(View.GONE);}catch(Throwable ex){}
            try{lvEvents.setVisibility(View.GONE);}catch(Throwable ex){}
            resetEventsScrollPosition();
        }else{
            Animation content_anim = new DetailContentAnimation(true);
            flDetailContent.startAnimation(content_anim);
        }
    }

    // 状況表示の更新
    boolean previous_time_valid=false;
    /**
     * The strict flag is also cleared when the program is missing or the stream time is invalid,
     * and only it decides play or pause for timefree.
     */
    boolean TS_playing_current;
    boolean TS_playing_current_strict=false;

    // タイムシフトの状態を知る
    // 番組が変わったか、イマどこか
    void TS_updateStatusUI( boolean allow_move){
        if(showing_program==null){
            log.d("TS_updateStatusUI: missing program information");
            TS_playing_current_strict = false;
            return;
        }

        // Kept only so changes can be logged.
        boolean last_isPlayingCurrentStation = TS_playing_current;

        // 状態を更新する
        PlayStatusReceiver status = env.getPlayStatus();
        mIsPlaying = status.isPlaying();

        if(!mIsPlaying){
            TS_playing_current_strict = false;
            TS_playing_current = false;
            if(last_isPlayingCurrentStation){
                log.d("TS_updateStatusUI: TS_playing_current=false. cause=!mIsPlaying");
            }
        }

        long stream_time = status.getFallbackStreamTime();
        long stream_time_update = status.getStreamTimeUpdate();

        // Both values must be positive. previous_time_valid exists so that only transitions are
        // logged.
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

        // With no valid stream time, only the strict flag is cleared. TS_playing_current and
        // mIsCurrentStream keep the values from the previous call, so the seekbar step below can
        // still run.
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
        // The seekbar is moved only while the playing stream is inside this program on this
        // station.
        if(mIsCurrentStream) proc_updateSeekbar.run();

    }

    // 生放送が再生中と同じ局・時間帯か判定
    boolean Live_isPlayingCurrentStation(){
        // True when live playback is on this station, or when this station is playing with a
        // stream time inside [time_start, time_end) of the shown program.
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

    // 再生ボタンの表示有無 と 聴取可能期限
    // @return 定期的な更新が必要ならtrue
    boolean updatePlayButton(){
        SolvolorManager solvolor = env.getSolvolor();
        boolean interval_update_required = false;
        // Long.MAX_VALUE means there is no limit. Live, future and missing-program cases keep it,
        // which hides the limiter labels below.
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

            // With no limiter entry, both values stay MAX_VALUE, so limiter_available is huge and
            // positive and the labels stay hidden.
            limiter_remain = (entry==null) ? Long.MAX_VALUE :entry.remaining_time;
            available_time = (entry==null) ? Long.MAX_VALUE
                : env.getSolvolor().getTimefreeLimiterAvailable(
                entry.listen_start
                , showing_program.time_start
            );
            limiter_available = available_time - System.currentTimeMillis();
            // Both the remaining listening time and the deadline must be in the future. Only
            // timefree asks for periodic refresh, since these values count down.
            show_play_button = limiter_remain > 0 && limiter_available > 0;
            interval_update_required = true;
        }

        if( show_play_button && station !=null ){

            // エリア取得の失敗状態を確認
            if(show_play_button) {
                if (llAreaError.getVisibility() == View.VISIBLE) {
                    show_play_button = false;
                }
            }

            // A station outside the local area's list can be played only if it is area-free and
            // the login state allows area-free use.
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
                // Times before 5:00 count as the previous broadcast day: the date is taken from 24
                // hours earlier and the hour is shown plus 24. For example, 2:30 on the 11th is
                // shown as the 10th at 26:30.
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
                // Shows the smaller of the remaining listening time and the time left until the
                // deadline, rounded up to whole minutes and shown as hours and minutes. For
                // example, 90,001 ms becomes (90,001 + 59,999) / 60,000 = 2, shown as "00:02".
                long limiter_min = ( limiter_remain < limiter_available ?  limiter_remain : limiter_available );
                limiter_min += 60000 - 1;
                limiter_min /= 60000;
                tvTimefreeLimiter.setText( String.format("%02d:%02d",limiter_min/60, limiter_min%60) );
            }
        }

        // seekbar show
        if( !is_live && show_play_button ){
            seekbar.setVisibility( View.VISIBLE );
        }else{
            seekbar.setVisibility( View.GONE );
        }
        return interval_update_required;
    }

    // 内部状態をUIに反映
    void showPlayStatus(){
        // The return value is ignored here.
        updatePlayButton();

        // 今後の時間帯か？
        if(is_future){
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

    private void setBufferIndicator( float buffer_ratio ){
        // Clamped to [0, 1] and converted to a share of the screen width. For example, 1080 * 0.25
        // gives 270 px. Layout params are set only when the width changes.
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
        if(!is_live){
            // タイムシフト再生
            if(showing_program ==null){
                log.d("btnPlay_click: showing_program is null");
            }else if(TS_playing_current_strict){
                log.d("btnPlay_click: TS_playing_current=false. stop playing..");
                env.getSolvolor().play_stop(PlayStopReason.UserControl);
            }else{
                // Starts from the seekbar position. Within the last 15 s of the program, or past
                // it, playback restarts from program_start instead.
                long start_time= program_start + seekbar.getProgress();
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
        if(showing_program ==null){
            log.d("TS_seekTo: missing showing_program");
            return;
        }
        long clipped_seek = clipLong( program_start , program_end , new_seek );
        // Playback restarts only when requested or when this program is already playing. Otherwise
        // only the seekbar moves.
        if(bPlay || TS_playing_current_strict ){
            // In the last 15 s, unless called from the share dialog, playback starts directly
            // through play_start rather than TS_startPlaying.
            if(!bFromShareDialog && clipped_seek > program_end - 15000){
                log.d("TS_seekTo: cannot seek: seek position too young");
                env.getSolvolor().play_start(
                   getAreaOrRegionId()
                   ,station
                   ,program_start
                   ,program_end
                   ,clipped_seek
                   ,0
                   ,PlayStopReason.UserControl
                );
            }else if(!TS_startPlaying( clipped_seek ,true,bFromShareDialog)){
                log.d("TS_seekTo: failed to TS_startPlaying!!");
                if(!bFromShareDialog){
                    // On failure the seekbar goes back to the old position. old_seek == 0 leaves
                    // the seekbar as it is.
                    if(old_seek!=0) seekbar.setProgress(old_seek - program_start);
                    long tmp_pos= old_seek - program_start;

                }
                return;
            }else{
                log.d("TS_seekTo: success to TS_startPlaying");
            }
        }

        // Seeks from the share dialog leave the seekbar untouched. Setting progress only when it
        // differs avoids a needless update.
        if(!bFromShareDialog){
            long seek_pos= clipped_seek - program_start;
            if(seekbar.getProgress() != seek_pos){
                log.d("TS_seekTo: set seekbar progress to %s",seek_pos);
                seekbar.setProgress(seek_pos);
            }
        }
    }
}
