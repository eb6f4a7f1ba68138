/*
 * Tests ProgramListLoader, which takes a station id and a date and answers through a LoadCallback.
 * The loader is built on a SolvolorManager whose service config is downloaded from a StandInServer
 * started for each test. The load helper queues one request and idles the main looper every 10 ms
 * until onDataLoaded fires, failing on onError or after 10 seconds. castResult turns a LoadResult
 * into a SolvolorProgram.Station, and it returns null for the failed result in the second test.
 */
package jp.solvolor.player.loader;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibClient.TestMeta;
import jp.solvolor.LibUtil.HelperEnv;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program list of a station and day (the program guide's and the detail screen's), loaded
 * from the stand-in server, and kept for five minutes so that asking again costs no request.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramListLoaderTest {
    private StandInServer server;
    private ProgramListLoader loader;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the share tests, no area authentication runs here; the manager only needs the
        // config.
        TestMeta meta = new TestMeta(app, server.baseUrl());
        String configUrl = server.baseUrl() + "/res/app/config/aSmartPhone7o.xml";
        HttpURLConnection c = (HttpURLConnection) new URL(configUrl).openConnection();
        SolvolorServiceConfigManager config = new SolvolorServiceConfigManager(configUrl, c.getInputStream().readAllBytes());
        SolvolorUIBackground background = new SolvolorUIBackground(app, new Handler(Looper.getMainLooper()), meta, true, false, false, config);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SolvolorManager manager = new SolvolorManager(act, background, null);
        // The loader and the manager share the same activity.
        loader = new ProgramListLoader(new HelperEnv(act), manager);
    }

    @After
    public void tearDown() {
        loader.dispose();
        server.stop();
    }

    private LoadResult load(String stationId, long date) throws InterruptedException {
        // The callback appends here, and the loop below ends as soon as it holds a result.
        List<LoadResult> results = new ArrayList<>();
        loader.addRequest(stationId, date, new LoadCallback() {
            @Override
            public void onDataLoaded(LoadResult res_obj) {
                results.add(res_obj);
            }

            @Override
            public void onError(int error_code) {
                // Any error reported for the request fails the test.
                fail("error " + error_code);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            if (System.currentTimeMillis() > end) fail("not loaded");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only the first result delivered for this request is returned.
        return results.get(0);
    }

    @Test
    public void theDaysProgramsOfTheStationAreLoadedAndKept() throws Exception {
        Calendar day = Calendar.getInstance(SolvolorTime.tz_tokyo);
        // A midday time is enough to pick the day, whose first program starts at 05:00.
        day.set(2026, Calendar.JANUARY, 10, 12, 0, 0);

        LoadResult first = load("TBS", day.getTimeInMillis());
        SolvolorProgram.Station station = ProgramListLoader.castResult(first);
        // If castResult gave null, the result's error is shown as the failure message.
        assertNotNull(first.error, station);
        assertEquals("TBS", station.station_id);
        assertEquals(4, station.size()); // TBS's four programs of stubs/server/api/programs.json
        assertEquals("20260110050000", station.get(0).ft);

        // Asked again within five minutes: the kept result, no new request.
        assertSame(first, load("TBS", day.getTimeInMillis()));
    }

    @Test
    public void aStationTheServerDoesNotKnowIsAnError() throws Exception {
        // The current time is used because only the unknown station matters here.
        LoadResult res = load("NOSUCH", System.currentTimeMillis());
        assertNull(ProgramListLoader.castResult(res));
        // A failed load still arrives through onDataLoaded, carrying its error instead of a
        // station.
        assertNotNull(res.error);
    }
}
