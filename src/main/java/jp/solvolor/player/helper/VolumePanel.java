/*
 * Wires the player's play, stop and volume buttons and a volume popup for the music stream, all
 * only when the layout has btnPlayVolume. Solvolor events 1, 300 and 301 refresh which of play and
 * stop is enabled, by posting to the handler. The popup's SeekBar writes the stream volume through
 * set_volume. While the activity is resumed, a VolumeReader thread posts a slider refresh each
 * second so that volume changes made elsewhere show up.
 */
package jp.solvolor.Player.helper;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.solvolor.LibUtil.LifeCycleListener;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.R;

public class VolumePanel{
    static final LogCategory log = new LogCategory("SolvolorVolPanel");
    // constructor引数
    final HelperEnvUISolvolor env;

    // 直接操作部分
    View btnPlayStart;
    View btnPlayStop;
    View btnPlayVolume;
    
    // AudioManager経由で音量コントロール
    static final boolean use_media_volume = true;
    AudioManager audio_manager;

    // 音量変更UI
    View volume_view;
    PopupWindow volume_popup;
    SeekBar sbVolume;

    
    public VolumePanel(HelperEnvUISolvolor _env) {
        env = _env;
        
        this.btnPlayStart = env.findViewById(R.id.btnPlayStart);
        this.btnPlayStop = env.findViewById(R.id.btnPlayStop);
        this.btnPlayVolume = env.findViewById(R.id.btnPlayVolume);

        // ボタンがあるなら各種設定する
        if( btnPlayVolume != null){
            // Only btnPlayVolume is null-checked, so a layout that has it must also have
            // btnPlayStart, btnPlayStop and btnMenu.
            btnPlayStart.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    env.solvolor.play_restart(0);
                }
            });
            btnPlayStop.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    env.solvolor.play_stop(PlayStopReason.UserControl);
                }
            });
            
         // 音量調整のポップアップ
            audio_manager = (AudioManager)env.act.getSystemService(Context.AUDIO_SERVICE);
            volume_view = env.inflater.inflate(R.layout.popup_volume, null);
            volume_popup = new PopupWindow(env.context);
            volume_popup.setWindowLayoutMode( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            volume_popup.setContentView( volume_view );
            // Not focusable, so the popup does not take input focus from the activity.
            volume_popup.setFocusable( false );
            volume_popup.setBackgroundDrawable( env.resources.getDrawable(R.drawable.cornerradius1) );
            
            btnPlayVolume.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    if( volume_popup.isShowing() ){
                        volume_popup.dismiss();
                    }else{
                        // The bar's maximum is set to the stream maximum only here, just before
                        // the popup shows.
                        update_volume_indicator(true);
                        // The x offset is -200 dp plus twice the button width; if dp2px(-200)
                        // gives -300 and the button is 100 px wide, the popup starts 100 px left
                        // of the button.
                        volume_popup.showAsDropDown(btnPlayVolume,env.dp2px(-200)+ btnPlayVolume.getWidth() * 2,0);
                    }
                }
            });
            
         // メニューボタン
            env.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                }
            });
            
         // 音量調整UI
            sbVolume = (SeekBar)volume_view.findViewById(R.id.sbVolume);
            sbVolume.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener(){
                    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
                    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is not checked, so setProgress calls from
                        // update_volume_indicator also land here; with the bar max equal to the
                        // stream max, that writes back the same level.
                        set_volume(progress,seekBar.getMax());
                    }
                }
            );

         // SolvolorEventListenerに登録
            env.solvolor.addEventListener( new SolvolorEventListener(){
                @Override public void onEvent(final int event_id) {
                    switch (event_id) {
                    case 1:
                    case 300:
                    case 301:
                    	update_playbutton();
                        break;
                    }
                }
            });
            // Added only in this branch, so without the buttons no VolumeReader thread ever runs.
            env.lifecycle_manager.add(activity_listener);
        }
    }

    /////////////////////////////////////////////////////////////////////////////i

    void update_playbutton(){
        if( btnPlayVolume == null) return; // 再生ボタンはない
        
        // 再生ボタンの状態を更新
        env.handler.post(new Runnable(){
            // Skips the update once the activity is finishing; otherwise exactly one of play and
            // stop ends up enabled.
            @Override public void run(){
                if( env.isFinishing() ) return;
                boolean is_playing = env.solvolor.getPlayStatus().isPlaying();
                btnPlayStart.setEnabled(!is_playing);
                btnPlayStop.setEnabled(is_playing);
            }
        });
    }
    
    /////////////////////////////////////////////////////////////////
    // 音量
    void update_volume_indicator(boolean update_max){
        int vol_max = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int vol_now = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int vol_old = sbVolume.getProgress();
        if( update_max ) sbVolume.setMax(vol_max);
        // Without update_max, progress is only written when the system level differs from the bar.
        if( update_max || vol_old != vol_now){
            sbVolume.setProgress(vol_now);
        }
    }
    /**
     * Clamps progress to 0..vol_max, then scales it to the stream range with rounding: progress 7
     * of 10 with a stream max of 15 gives 0.5 + 10.5 = 11.
     */
    void set_volume(int vol_now,int vol_max){
        if( vol_now < 0 ){
            vol_now = 0;
        }else if( vol_now > vol_max ){
            vol_now = vol_max;
        }
        // 必要な音量を計算する
        vol_now = (int)(0.5 + (float)audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol_now / vol_max);
        // Flag 0 changes the level without showing the system volume UI or playing a sound.
        audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, vol_now, 0);
    }
    
    
    ////////////////////////////////////////////////////////////////
    // Activityイベントを受け取る
    final LifeCycleListener activity_listener = new LifeCycleListener(){
        @Override public void onResume() {
            // A new reader on each resume, since cancel leaves the old reader's flag set.
            volume_reader = new VolumeReader();
            volume_reader.start();
        }
        @Override public void onPause() {
            if(volume_reader!=null)volume_reader.joinLoop(log,"volreader");
        }
    };    
    VolumeReader volume_reader;
    class VolumeReader extends WorkerBase{
        /**
         * volatile so that a flag set by cancel on another thread is seen by run.
         */
        volatile boolean bCancelled = false;

        @Override public void cancel() {
            bCancelled = true;
            notifyEx();
        }
        @Override public void run() {
            while(! bCancelled ){
                env.handler.post(new Runnable(){
                    @Override public void run() {
                        // 音量スライダー位置を更新する
                        if( volume_popup.isShowing() && !sbVolume.isPressed() ){
                            // Runs only while the popup is showing and the bar is not pressed, so
                            // a drag in progress is not overwritten.
                            update_volume_indicator(false);
                        }
                    }
                });
                waitEx(1000);
            }
        }
    }
}
