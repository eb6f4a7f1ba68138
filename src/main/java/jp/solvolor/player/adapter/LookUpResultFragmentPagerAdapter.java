/*
 * Supplies the two search-result tabs: position 0 holds past programs that can be heard now, and
 * position 1 holds upcoming ones, each titled with its count. Both fragments get the same params,
 * search type and genre name. setParams must therefore be called before the pager first asks for
 * pages, since getItem passes whatever params holds at that moment.
 */
package jp.solvolor.player.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

import jp.solvolor.player.V6FragmentLookUpResult;

public class LookUpResultFragmentPagerAdapter extends FragmentPagerAdapter {
    private V6FragmentLookUpResult.SearchType searchType;
    private String searchGenreName;
    private HashMap<String, String> params;
    private int pastResult, futureResult;

    public LookUpResultFragmentPagerAdapter(FragmentManager fm, int pastResult, int futureResult,
                                            V6FragmentLookUpResult.SearchType searchType, String searchGenreName) {
        super(fm);
        this.pastResult = pastResult;
        this.futureResult = futureResult;
        this.searchType = searchType;
        this.searchGenreName = searchGenreName;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is fixed at 2, so the pager only asks for positions 0 and 1.
        return position == 0 ? V6FragmentLookUpResult.newInstance(V6FragmentLookUpResult.Mode.PAST, params, searchType, searchGenreName) : position == 1
                ? V6FragmentLookUpResult.newInstance(V6FragmentLookUpResult.Mode.FUTURE, params, searchType, searchGenreName)
                : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the upcoming title. Both counts come from the constructor
        // and never change afterwards.
        return position == 0? "今すぐ聴ける : " + pastResult + "件" : "これから配信 : " + futureResult + "件";
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
