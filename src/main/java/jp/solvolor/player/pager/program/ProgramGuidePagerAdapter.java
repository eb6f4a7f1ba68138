/*
 * Supplies a looping pager with one program-guide child fragment per station, all for the same
 * date and parent view. getCount reports NUM_OF_LOOPS copies of the station list so paging can
 * wrap around, while getPageTitle and getRuby reduce the position modulo the real station count.
 * setStations swaps the backing list in place.
 */
package jp.solvolor.player.pager.program;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentProgramGuideChild;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.model.station.StationLogo;
import jp.solvolor.player.pager.FragmentCachePagerAdapter;

public class ProgramGuidePagerAdapter extends FragmentCachePagerAdapter{

    private final ProgramGuideContract.ProgramGuideParentView mParentView;

    private List<Station> mStations;
    private final String mDate;

    public ProgramGuidePagerAdapter(SolvolorFragmentEnv env, List<Station> stations, String date, ProgramGuideContract.ProgramGuideParentView parentView) {
        super(env);
        this.mStations = stations;
        this.mDate = date;
        this.mParentView = parentView;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh child fragment from the station's id and max delay, plus the shared date
        // and parent view.
        return V6FragmentProgramGuideChild.newInstance(
                mStations.get(position).getId(),
                mStations.get(position).getTfMaxDelay(),
                mDate,
                mParentView
        );
    }

    // 実データ数を返す
    @Override
    public int getCountReal() {
        return mStations.size();
    }

    @Override
    public int getCount() {
        // 実データ数 * 1000
        return mStations.size() * NUM_OF_LOOPS;
    }

    public void setStations(List<Station> stations) {
        // Only replaces the reference, so a pager already showing pages still needs to be told the
        // data changed.
        this.mStations = stations;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the link of the station's first logo, cast to StationLogo, so each station
        // needs at least one logo. Example with 3 stations: position 7 gives 7 % 3 = 1, the second
        // station. An empty station list makes the modulo divide by zero.
        return ((StationLogo) mStations.get(position % getCountReal()).getLogo().get(0)).getLogoLink();
    }

    @Override
    public String getRuby(int position) {
        // Uses the same modulo mapping as getPageTitle, so a looped position returns the ruby of
        // the same station as its title.
        return mStations.get(position % getCountReal()).getRuby();
    }
}
