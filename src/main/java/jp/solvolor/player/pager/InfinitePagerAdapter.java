/*
 * A base pager adapter that makes a short list of pages look endless. It reports NUM_OF_LOOPS
 * times the real page count and maps any position back onto the title and ruby lists with a
 * modulo. The real page count is the size of the title list, so subclasses must fill mTitleList
 * and mRubyList to the same length and in the same order.
 */
package jp.solvolor.player.pager;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.SolvolorFragmentEnv;

/**
 * このアダプタのインスタンス化には{@link InfiniteViewPager}を使うのが良さそう。
 * Use {@link InfiniteViewPager} can be considered to instantiate this adapter.
 */
public class InfinitePagerAdapter extends PagerAdapter {
    public static final LogCategory log = new LogCategory("PageAdapter");
    /**
     * With 4 titles, getCount reports 4000 positions.
     */
    public static final int NUM_OF_LOOPS = 1000;
    public final LayoutInflater inflater;
    public final SolvolorFragmentEnv env;
    /** page title */
    protected final ArrayList<CharSequence> mTitleList = new ArrayList<>();
    /** page ruby */
    protected final ArrayList<CharSequence> mRubyList = new ArrayList<>();

    public InfinitePagerAdapter(SolvolorFragmentEnv env) {
        this.env = env;
        this.inflater = env.act.getLayoutInflater();
    }

    public int getCountReal() {
        return mTitleList.size();
    }

    public CharSequence getRuby(int position) {
        // With 4 pages, position 2002 reads index 2. An empty title list makes the modulo throw,
        // and a ruby list shorter than the title list makes get throw.
        return mRubyList.get(position % getCountReal());
    }

    @Override
    public int getCount() {
        return getCountReal() * NUM_OF_LOOPS;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Here the page object is its view; FragmentCachePagerAdapter overrides this to compare
        // against the fragment's root view.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position % getCountReal());
    }
}
