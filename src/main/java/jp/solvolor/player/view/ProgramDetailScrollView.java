/*
 * ScrollView that, on each scroll change, checks whether the bottom of its first child is in view
 * and tells its listener. At the bottom it calls onScrollToBottom and then isScrollBottom(true);
 * otherwise it calls isScrollBottom(false). With no listener or no child it does nothing.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ProgramDetailScrollView extends ScrollView {
    /**
     * Subtracted from the child height in the bottom test; it is private and never reassigned, so
     * the test always checks the exact bottom.
     */
    private int scrollBottomMargin = 0;
    private ScrollToBottomListener scrollToBottomListener;

    public ProgramDetailScrollView(Context context) {
        super(context);
    }

    public ProgramDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollToBottomListener(ScrollToBottomListener scrollToBottomListener){
        this.scrollToBottomListener = scrollToBottomListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View view = getChildAt(0);
        if (scrollToBottomListener==null){
            return;
        }

        if (view == null){
            return;
        }

        // E.g. scroll 1200 plus view height 800 against child height 2000 gives 2000 >= 2000, so
        // it counts as the bottom.
        if (t+getHeight()>=view.getHeight() - scrollBottomMargin){
            // Fires on every scroll event while at the bottom, not only once on arrival.
            scrollToBottomListener.onScrollToBottom(this);
            scrollToBottomListener.isScrollBottom(true);
        }else {
            scrollToBottomListener.isScrollBottom(false);
        }
    }

    public interface ScrollToBottomListener{
        void onScrollToBottom(ProgramDetailScrollView view);
        void isScrollBottom(boolean isScrollBottom);
    }
}
