/*
 * A ViewPager that starts in the middle of an InfinitePagerAdapter's virtual range. When asked to
 * go near either end, it jumps back to the same real page near the middle, so the user can keep
 * swiping in both directions. Every setCurrentItem call goes through the two-argument override,
 * which redirects those near-end requests without animation. With any other adapter the offset is
 * 0 and positions pass through unchanged.
 */
package jp.solvolor.player.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts at the middle of the range: with 4 real pages, 4 × 1000 / 2 = 2000.
        setCurrentItem(getOffsetAmount());
    }

    @Override
    public void setCurrentItem(int item) {
        // With no smooth flag given, the change is instant.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        boolean leftLoop = false;
        boolean rightLoop = false;
        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = ((InfinitePagerAdapter) getAdapter());
            int realCount = infAdapter.getCountReal();

            // A request within one real cycle of either end is redirected: with 4 pages and 4000
            // positions, items 0 to 4 and 3996 to 3999 count as ends.
            if (item <= realCount) leftLoop = true;
            if (item >= infAdapter.getCount() - realCount) rightLoop = true;
        }

        if (leftLoop || rightLoop) {
            // if attempting to set the maximum or minimum pages, let's instead set it to the
            // real-indexed position so that we have continuous scrolling. Use setCurrentItem
            // to scroll and do not let the scroll be smooth.
            int loopedPosition = getOffsetAmount() + item % ((InfinitePagerAdapter) getAdapter()).getCountReal();
            super.setCurrentItem(loopedPosition, false);
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    public int getOffsetAmount() {
        // Handles the empty case, so an adapter with no pages starts at 0 and the division by the
        // real count is never reached.
        if (getAdapter().getCount() == 0) {
            return 0;
        } else if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = ((InfinitePagerAdapter) getAdapter());
            return infAdapter.getCountReal() * InfinitePagerAdapter.NUM_OF_LOOPS / 2;
        } else {
            return 0;
        }
    }

}
