package jp.solvolor.player.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.solvolor.player.R;

public class PlayButton extends TextView {
    public PlayButton(Context context) {
        super(context, null);
    }
    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }
    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called while playing: shows the pause drawable with a "stop" description and word. isLive chooses
     * between the live and timefree variants.
     */
    public void changePlayButton(boolean isLive) {
        if(isLive) {
            setBackground(getResources().getDrawable(R.drawable.ic_player_button_pause_live));
            setContentDescription("ライブ停止");
        } else {
            setBackground(getResources().getDrawable(R.drawable.ic_player_button_pause_timefree));
            setContentDescription("タイムフリー停止");
        }
        setText(R.string.words_stop);
        // setTooltipText exists only from API 26, hence the guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setTooltipText("ボタン");
    }
    /**
     * Called while paused: shows the play drawable with a "play" description and word, using the same live
     * and timefree split.
     */
    public void changePauseButton(boolean isLive) {
        if(isLive) {
            setBackground(getResources().getDrawable(R.drawable.ic_player_button_play_live));
            setContentDescription("ライブ再生");
        } else {
            setBackground(getResources().getDrawable(R.drawable.ic_player_button_play_timefree));
            setContentDescription("タイムフリー再生");
        }
        setText(R.string.media_play);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setTooltipText("ボタン");
    }

}
