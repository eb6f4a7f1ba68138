/*
 * Checks that StationsByArea splits a station list by each station's area-free flag, and that the
 * list and the current location id are still there after the singleton is lost. setUp builds
 * App1.ui_backend from a configuration file fetched over HTTP from the local server. tearDown
 * stops that server. The test fills the singleton and clears it by reflection to act as a restart.
 * It then reads everything back through a fresh getInstance.
 */
package jp.solvolor.singleton;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibClient.TestMeta;
import jp.solvolor.player.App1;
import jp.solvolor.player.model.station.Station;
import server.StandInServer;

/** The stations of the area kept split by area-free, and found again after the process restarts. */
@RunWith(RobolectricTestRunner.class)
public class StationsByAreaTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "/res/app/config/aSmartPhone7o.xml";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        SolvolorServiceConfigManager config = new SolvolorServiceConfigManager(url, c.getInputStream().readAllBytes());
        App1.ui_backend = new SolvolorUIBackground(app, new Handler(Looper.getMainLooper()),
                new TestMeta(app, server.baseUrl()), true, false, false, config);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The name is derived from the id, so "TBS" gives "TBS radio". An areaFree of 1 puts the
     * station in the area-free list and 0 leaves it out. timeFree is 1 for every station built
     * here.
     */
    private static Station station(String id, int areaFree) {
        Station s = new Station();
        s.setId(id);
        s.setName(id + " radio");
        s.setAreaFree(areaFree);
        s.setTimeFree(1);
        return s;
    }

    /**
     * Clearing the private static instance field forces the next getInstance to build a new
     * object. Anything read afterwards must therefore have been kept outside the old one.
     */
    private static void restart() throws Exception {
        Field f = StationsByArea.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void stationsSplitByAreaFreeAndRestored() throws Exception {
        // Only NHK has areaFree 1, so the expected split is one area-free station and two others.
        StationsByArea.getInstance().setStations(Arrays.asList(station("TBS", 0), station("NHK", 1), station("QRR", 0)));
        StationsByArea.getInstance().setCurrentLocationId("JP13");
        restart();

        StationsByArea sba = StationsByArea.getInstance();
        List<Station> free = sba.getAreaFreeStations();
        assertEquals(1, free.size());
        assertEquals("NHK", free.get(0).getId());
        List<Station> nonFree = sba.getNonAreaFreeStations();
        assertEquals(2, nonFree.size());
        // QRR at index 1 means the non-free list keeps the input order, TBS before QRR.
        assertEquals("QRR", nonFree.get(1).getId());
        assertEquals(3, sba.getStations().size());
        assertEquals("JP13", sba.getCurrentLocationId());
    }
}
