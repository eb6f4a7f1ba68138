/*
 * Shows banner items in the topic pager as an endless loop. The count is the real count times
 * NUM_OF_LOOPS, and a modulo folds each position back onto the real list.
 */
package jp.solvolor.player.adapter;

import android.content.Context;

import java.util.List;

import jp.solvolor.player.model.topic.BannerItem;

public class TopicBannerPagerAdapter extends TopicPagerAdapter<BannerItem> {

    /**
     * Infinite pager
     */
    public static final int NUM_OF_LOOPS = 1000;

    public TopicBannerPagerAdapter(Context context, List<BannerItem> data) {
        super(context, Type.BANNER, data);
    }

    @Override
    public BannerItem getItem(int position) {
        // With 3 banners, position 1004 maps to 1004 % 3 = 2.
        return super.getItem(position % getCountReal());
    }

    @Override
    public int getItemCount() {
        return getCountReal() * NUM_OF_LOOPS;
    }
}
