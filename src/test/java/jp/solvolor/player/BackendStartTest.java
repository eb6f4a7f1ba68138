package jp.solvolor.player;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;

/** #3 job 5, from the launcher: the main screen's backend downloads the app information and, once the area is known, its station feed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackendStartTest {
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
    public void theMainScreenHasTheAppInfoAndTheAreasStationFeed() throws Exception {
        ActCustomSchema act = rig.start();
        InfoDataStatus[] info = new InfoDataStatus[2];
        MainScreenRig.waitFor("the downloads", () -> (info[0] = act.solvolor.getInfoXML(SolvolorEventListener.DL_APP_INFO)).getData() != null
                && (info[1] = act.solvolor.getInfoXML(SolvolorEventListener.DL_STATION_FEED)).getData() != null);
        assertTrue(info[0].getData(), info[0].getData().contains("<info_list>"));
        // the feed of the authenticated area (Tokyo), not another one
        assertTrue(info[1].getData(), info[1].getData().contains("area_id=\"JP13\""));
    }
}
