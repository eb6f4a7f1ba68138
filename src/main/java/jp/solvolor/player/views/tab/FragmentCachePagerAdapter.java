package jp.solvolor.Player.views.tab;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The older generation's tab pager base (HomeTabTitleAdapter): one fragment a page, kept by the
 * FragmentManager and detached, not removed, when off screen, so each page is built once.
 * Not pager/FragmentCachePagerAdapter, the infinite pager on a SolvolorFragmentEnv.
 */
public abstract class FragmentCachePagerAdapter extends FragmentPagerAdapter {
    public FragmentCachePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
