package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.pager.FragmentCachePagerAdapter;
import jp.solvolor.player.view.ProgramCell;

/**
 * The program guide tab: the day's programs of the station the guide opens on, from the server,
 * in time order; a tap on a program opens its (time-free) detail in the guide tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class V6FragmentProgramGuideTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    static ListAdapter programsOf(V6FragmentProgramGuideChild child) {
        ListAdapter adapter = child.refreshListView.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((Program) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** The guide's current page, once the guide tab shows it. */
    static V6FragmentProgramGuideChild currentPage(MainScreenRig rig) throws Exception {
        MainScreenRig.waitFor("the program guide", () -> rig.shown() instanceof V6FragmentProgramGuide);
        V6FragmentProgramGuide guide = (V6FragmentProgramGuide) rig.shown();
        MainScreenRig.waitFor("the guide's page", () -> guide.viewPager.getAdapter() != null
                && ((FragmentCachePagerAdapter) guide.viewPager.getAdapter()).getCurrentFragment() != null);
        return (V6FragmentProgramGuideChild) ((FragmentCachePagerAdapter) guide.viewPager.getAdapter()).getCurrentFragment();
    }

    @Test
    public void showsTheStationsProgramsOfTheDayAndATapOpensTheDetail() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_program_guide_container);
        V6FragmentProgramGuideChild page = currentPage(rig);
        String station = page.getArguments().getString("Station_ID");
        List<String> expected = MainScreenRig.titlesOf(station);
        MainScreenRig.waitFor("the day's programs", () -> titles(programsOf(page)).equals(expected));
        assertEquals(expected, titles(programsOf(page)));

        ListView list = page.refreshListView.getRefreshableView();
        ProgramCell cell = (ProgramCell) programsOf(page).getView(0, null, list);
        rig.tap(cell.getView());
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
        assertTrue(rig.shown() instanceof V6FragmentHomeDetailProgram);
    }
}
