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

    /**
     * The page re-reads the programs on air on its timer, whose period the server's live timer
     * gives (the stand-in's: the seconds left in the hour); here a 1 s period, as if it had
     * answered so. Out of the home tab the timer stops.
     */
    @Test
    public void rereadsTheProgramsOnAirOnItsTimerWhileShown() throws Exception {
        jp.solvolor.singleton.Timer.liveTTL = 1000;
        rig.start();
        MainScreenRig.waitFor("the live page", () -> rig.find(V6FragmentLive.class) != null
                && rig.find(V6FragmentLive.class).recyclerView.getAdapter() != null);
        int[] reads = new int[1];
        rig.find(V6FragmentLive.class).recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reads[0]++;
            }
        });
        MainScreenRig.waitFor("three re-reads", () -> reads[0] >= 3);

        rig.tapTab(R.id.ll_my_page_container);
        MainScreenRig.waitFor("My Page", () -> rig.shown() instanceof FragmentMyPage);
        int shown = reads[0];
        Thread.sleep(2500);
        MainScreenRig.idle();
        assertEquals(shown, reads[0]);
    }

    /** From the start: after genre registration the live page's banner sends its view beacon; a tap its click and site beacons. */
    @Test
    public void theBannerSendsItsViewClickAndSiteBeaconsToTheLogServer() throws Exception {
        jp.solvolor.LibClient.SolvolorPref.getConfig(rig.app).edit().putBoolean("genre_registered", true).commit();
        TabScreensRig.setStatic(V6FragmentLive.class, "item", null); // a fresh process: no banner chosen yet
        int before = server.BaseRoutes.beacons().size();
        rig.start();
        MainScreenRig.waitFor("the banner's view beacon", () -> MainScreenRig.sent(before, "/view.gif", "ad_id=c1"));
        V6FragmentLive live = rig.find(V6FragmentLive.class);
        MainScreenRig.waitFor("the campaign's picture from the stand-in", () -> live.imvBanner.getDrawable() != null);
        rig.tap(live.imvBanner);
        MainScreenRig.waitFor("the click and site beacons", () -> MainScreenRig.sent(before, "/click.gif", "ad_id=c1")
                && MainScreenRig.sent(before, "/access.gif", "uri=https://campaign.example/1"));
        assertTrue(server.BaseRoutes.beacons().toString(), MainScreenRig.sent(before, "/view.gif", "area_id=JP13"));
    }
}
