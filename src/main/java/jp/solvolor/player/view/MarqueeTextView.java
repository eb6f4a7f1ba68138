/*
 * Shows one line of text that scrolls as a marquee once inflated from XML, and returns to the
 * start on every layout.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.method.Touch;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private View.OnClickListener onClickListener;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Applied only after XML inflation, so an instance built in code keeps plain TextView
        // settings.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMovementMethod(new ScrollingMovementMethod());
        // A marquee only runs while the view is selected or focused, so selecting it starts
        // scrolling without focus.
        setSelected(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // After each layout pass, any scroll offset left by the movement method is reset to the
        // origin.
        Touch.scrollTo(this, getLayout(), 0, 0);
    }
}
