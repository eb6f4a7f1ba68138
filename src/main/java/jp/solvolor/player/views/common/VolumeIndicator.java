/*
 * A seek bar bound to the music stream volume: its range is the stream maximum times
 * PROGRESS_SCALE, and user drags set the stream volume. The bar is resynced from the current
 * volume whenever the view becomes visible or the owner reports a hardware volume key press.
 */
package jp.solvolor.Player.views.common;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import jp.solvolor.Player.R;

public class VolumeIndicator extends LinearLayout {

	/** プログレスバーの最大値. 精度．1以上の値.*/
	private static final int PROGRESS_SCALE = 1;
	
	/** 音量シークバー. */
    private SeekBar mSeekBar;
    
    /** 音量管理. */
    private AudioManager mAudioManager = null;

    /**
     * コンストラクタ.
     */
    public VolumeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.volume_indicator, this);

        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        mSeekBar = findViewById(R.id.volumeIndicator_seekBar);
        // With PROGRESS_SCALE 1 each bar step is one volume step; e.g. a stream maximum of 15
        // gives a range of 0 to 15.
        mSeekBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * PROGRESS_SCALE);
        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes are applied, so setProgress from setProgressByVolume does not
                // feed back into the audio manager.
                if (fromUser) {
                    // Integer division maps progress back to a volume step. Calls are skipped when
                    // the step matches the current volume, and flag 0 shows no system UI.
                    int volume = progress / PROGRESS_SCALE;
                    if (volume != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        
        // The bar is refreshed on becoming visible because the volume may have changed while it
        // was hidden.
        if (visibility == VISIBLE) {
            setProgressByVolume();
        }
    }

    /**
     * ハードウェアボタンでの音量操作を行った場合呼び出す.
     */
    public void onHardwareVolumeKeyPressed() {
        
        // A hidden bar is left alone here; the visibility callback brings it up to date when it is
        // shown.
        if (getVisibility() == VISIBLE) {
            setProgressByVolume();
        }
    }

    /**
     * プログレスを設定する.
     */
    private void setProgressByVolume() {

        // Multiplying by PROGRESS_SCALE mirrors the division in the listener; e.g. volume 7 with
        // scale 1 gives progress 7.
        mSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * PROGRESS_SCALE);
    }
}
