/*
 * Frame layout that marks the shared minimized player as being operated while a touch gesture is
 * in progress. It does this by checking each touch event as it is dispatched toward its children.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import jp.solvolor.player.V6MinimizePlayer;

public class TouchEventLayout extends FrameLayout {
    public TouchEventLayout(Context context) {
        super(context);
    }

    public TouchEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchEventLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The player counts as being operated from a down event until the matching up or cancel event. Other
        // actions leave the flag unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            V6MinimizePlayer.getInstance().setIsOperating(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            V6MinimizePlayer.getInstance().setIsOperating(false);
        }
        // The flag is updated before the children see the event, and the event then goes through
        // the normal dispatch, so touch handling inside is unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
