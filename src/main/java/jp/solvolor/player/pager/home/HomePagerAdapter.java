/*
 * A cached fragment pager adapter for the home screen. Its tab titles come from the home_tab_title
 * string array, and each title also serves as its own ruby text. getItem builds a new fragment for
 * each of positions 0 to 6, so the order of the array must match the order of the switch cases for
 * titles and pages to line up.
 */
package jp.solvolor.player.pager.home;

import androidx.fragment.app.Fragment;

import jp.solvolor.player.FragmentGenreProgram;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentBase;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentCityInfo;
import jp.solvolor.player.V6FragmentLive;
import jp.solvolor.player.V6FragmentPopularProgram;
import jp.solvolor.player.V6FragmentSolvolorNews;
import jp.solvolor.player.V6FragmentToYou;
import jp.solvolor.player.V6FragmentTopic;
import jp.solvolor.player.pager.FragmentCachePagerAdapter;

/**
 * ホーム
 */
public class HomePagerAdapter extends FragmentCachePagerAdapter {

    public HomePagerAdapter(SolvolorFragmentEnv env) {
        super(env);
        String[] tabs = env.context.getResources().getStringArray(
                R.array.home_tab_title);
        for (String part : tabs) {
            // Titles and ruby stay the same length and order, one entry per array element.
            mTitleList.add(part);
            mRubyList.add(part);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 6 falls through the switch and returns null.
        SolvolorFragmentBase nextFrag = null;
        switch (position) {
            case 0:
                //ライブ
                nextFrag = V6FragmentLive.newInstance();
                break;
            case 1:
                //ジャンル
                nextFrag = FragmentGenreProgram.newInstance();
                break;
            case 2:
                nextFrag = V6FragmentToYou.newInstance();
                break;
            case 3:
                //街の情報
                nextFrag = V6FragmentCityInfo.newInstance();
                break;
            case 4:
                //トピックス
                nextFrag = V6FragmentTopic.newInstance();
                break;

            case 5:
                nextFrag = V6FragmentSolvolorNews.newInstance();
                break;
            case 6:
                //人気番組
                nextFrag = V6FragmentPopularProgram.newInstance();
                break;
        }
        return nextFrag;
    }
}
