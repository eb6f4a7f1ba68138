/*
 * ViewPager whose swiping can be turned off: while disabled it neither handles nor intercepts
 * touches, so children get them instead.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SearchResultViewPager extends ViewPager {
    /**
     * A boxed Boolean that is unboxed on every touch, so passing null to setSwipeEnable makes the
     * touch handlers throw.
     */
    private Boolean isSwipeEnable = true;

    public SearchResultViewPager(Context context) {
        super(context);
    }

    public SearchResultViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, super is never called and the event is reported as not handled.
        return isSwipeEnable && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeEnable && super.onInterceptTouchEvent(event);
    }

    public void setSwipeEnable(Boolean swipeEnable) {
        isSwipeEnable = swipeEnable;
    }
}
