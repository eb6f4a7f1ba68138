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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The home tab's "on air now" page: the programs on air in the user's area (Tokyo), one a
 * station, from the server; a tap opens the program's detail in the home tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class V6FragmentLiveTest {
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
    public void listsTheProgramsOnAirInTheAreaAndATapOpensTheDetail() throws Exception {
        rig.start();
        MainScreenRig.waitFor("the live page", () -> rig.find(V6FragmentLive.class) != null);
        V6FragmentLive live = rig.find(V6FragmentLive.class);
        RecyclerView list = live.recyclerView;
        List<String> stations = MainScreenRig.stationsOf("JP13");
        MainScreenRig.waitFor("the programs on air", () -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == stations.size());

        Set<String> expected = new HashSet<>();
        for (String station : stations) expected.add(MainScreenRig.onAirTitle(station));
        Set<String> shown = new HashSet<>();
        List<RecyclerView.ViewHolder> rows = MainScreenRig.rows(list);
        for (RecyclerView.ViewHolder row : rows) {
            List<String> texts = MainScreenRig.texts(row.itemView);
            for (String title : expected) if (texts.contains(title)) shown.add(title);
        }
        assertEquals(expected, shown);

        rig.tap(rows.get(0).itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
        assertTrue(rig.shown() instanceof V6FragmentHomeDetailProgram);
    }
}
