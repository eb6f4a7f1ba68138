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

/** From the launcher: the main screen's backend downloads the app information and, once the area is known, its notices. */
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
    public void theMainScreenHasTheAppInfoAndTheAreasNotices() throws Exception {
        ActCustomSchema act = rig.start();
        InfoDataStatus[] info = new InfoDataStatus[2];
        MainScreenRig.waitFor("the downloads", () -> (info[0] = act.solvolor.getInfoXML(SolvolorEventListener.DL_APP_INFO)).getData() != null
                && (info[1] = act.solvolor.getInfoXML(SolvolorEventListener.DL_INFORMATION)).getData() != null);
        assertTrue(info[0].getData(), info[0].getData().contains("<info_list>"));
        // the notices of the authenticated area (the stand-in serves none for an unknown one)
        assertTrue(info[1].getData(), info[1].getData().contains("<info>"));
    }
}
