package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * Issue 10, the program detail: opened from the home tab's "on air now" page, it shows the
 * program that was tapped (its title in the header), in the home tab, and the news of its station
 * from the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeDetailProgramTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theDetailShowsTheTappedProgram() throws Exception {
        rig.start();
        MainScreenRig.waitFor("the live page", () -> rig.find(V6FragmentLive.class) != null);
        RecyclerView list = rig.find(V6FragmentLive.class).recyclerView;
        MainScreenRig.waitFor("the programs on air", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = MainScreenRig.rows(list).get(0);
        List<String> rowTexts = MainScreenRig.texts(row.itemView);

        rig.tap(row.itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
        V6FragmentHomeDetailProgram detail = (V6FragmentHomeDetailProgram) rig.shown();
        MainScreenRig.waitFor("the detail's title", () -> detail.binding != null
                && detail.binding.programDetailHeader.tvProgramTitle.getText().length() > 0);
        String title = detail.binding.programDetailHeader.tvProgramTitle.getText().toString();
        assertTrue(title + " is not the tapped program " + rowTexts, rowTexts.contains(title));
        assertEquals(V6FragmentHomeRoot.class, rig.act.getFragmentController().rootFragment().getClass());
    }

    @Test
    public void theDetailOfAStationsProgramListsTheStationsNews() throws Exception {
        rig.start();
        MainScreenRig.waitFor("the live page", () -> rig.find(V6FragmentLive.class) != null);
        RecyclerView list = rig.find(V6FragmentLive.class).recyclerView;
        String tbs = MainScreenRig.onAirTitle("TBS");
        MainScreenRig.waitFor("TBS on air", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = null;
        for (RecyclerView.ViewHolder r : MainScreenRig.rows(list)) if (MainScreenRig.texts(r.itemView).contains(tbs)) row = r;

        rig.tap(row.itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
        V6FragmentHomeDetailProgram detail = (V6FragmentHomeDetailProgram) rig.shown();
        MainScreenRig.waitFor("TBS's news", () -> detail.binding != null && detail.binding.newsRecycler.getAdapter() != null
                && MainScreenRig.rows(detail.binding.newsRecycler).size() == 1
                && MainScreenRig.texts(MainScreenRig.rows(detail.binding.newsRecycler).get(0).itemView).contains("TBSのお知らせ"));
    }
}
