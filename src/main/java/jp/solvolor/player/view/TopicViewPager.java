package jp.solvolor.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The topic pager: a ViewPager whose swiping can be turned off, so that pages change only through
 * setCurrentItem (TopicViewBase's arrows and auto scroll).
 */
public class TopicViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public TopicViewPager(Context context) {
        super(context);
    }

    public TopicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
