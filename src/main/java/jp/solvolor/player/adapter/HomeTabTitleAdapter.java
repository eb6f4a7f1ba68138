/*
 * Supplies a tab pager with fragments from a given list and tab titles from a string-array
 * resource, both indexed by the same position, so the two must stay in the same order.
 */
package jp.solvolor.Player.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import javax.annotation.Nullable;

import jp.solvolor.Player.R;
import jp.solvolor.Player.views.tab.FragmentCachePagerAdapter;

public class HomeTabTitleAdapter extends FragmentCachePagerAdapter {
    private List<Fragment> fragmentList;
    private String[] titleArr;

    public HomeTabTitleAdapter(Context context, FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
        titleArr = context.getResources().getStringArray(R.array.home_tab_title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titleArr needs at least getCount() entries, or a title request past its end throws
        // ArrayIndexOutOfBoundsException.
        return titleArr[position];
    }
}
