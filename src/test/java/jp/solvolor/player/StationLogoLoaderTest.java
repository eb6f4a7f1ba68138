package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.solvolor.LibBase.SolvolorStation;

/**
 * Station logos (V6StationLogoLoader): once the area check has fetched the logos from the
 * stand-in server, the main screen holds a logo of each station, in each of the two sizes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StationLogoLoaderTest {
    private TabScreensRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TabScreensRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theMainScreenHoldsALogoOfEachStation() throws Exception {
        ActCustomSchema act = rig.launch();
        for (SolvolorStation station : act.solvolor.getAllStationList()) {
            Bitmap small = act.station_logo_1.get(station.id);
            Bitmap large = act.station_logo_2.get(station.id);
            assertNotNull(station.id, small);
            assertNotNull(station.id, large);
        }
        assertEquals(act.solvolor.getAllStationList().size(), act.station_logo_1.size());
    }
}
