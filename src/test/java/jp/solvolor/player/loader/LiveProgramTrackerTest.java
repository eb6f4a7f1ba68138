/*
 * Tests LiveProgramTracker against the program-now XML that StandInServer serves. The Callback1
 * given to the tracker reports the mutable pseudoTime and builds the list URL from nowPath,
 * counting every call in loads; it always reports the app as active. Callbacks added by the tests
 * append each delivered map to shown and its data state to states together, so the same index
 * pairs a map with its state. Each test resumes the tracker and then idles the main looper until
 * the state it waits for arrives.
 */
package jp.solvolor.player.loader;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.solvolor.LibUtil.HelperEnv;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What is on air now on each station, as the player bar and the home screen show it: loaded from
 * the stand-in's program-now list and picked by the player's pseudo time.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveProgramTrackerTest {
    private StandInServer server;
    private LiveProgramTracker tracker;
    private long pseudoTime;
    /**
     * shown and states grow together in the tests' callbacks, so an index in one matches the same
     * index in the other.
     */
    private final List<CurrentProgramInfo> shown = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    /**
     * Changing the path before the tracker is resumed points its next load at another area's list.
     */
    private String nowPath = "/v3/program/now/ALL.xml";
    /**
     * Counts the calls to getProgramNowURL, which the second test reads as the number of load
     * attempts.
     */
    private final AtomicInteger loads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        pseudoTime = System.currentTimeMillis();
        tracker = new LiveProgramTracker(new HelperEnv(app), new LiveProgramTracker.Callback1() {
            @Override
            public long getPseudoTime() {
                return pseudoTime;
            }

            @Override
            public String getProgramNowURL() {
                loads.incrementAndGet();
                return server.baseUrl() + nowPath;
            }

            @Override
            public boolean isAppActive() {
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        // The tracker is disposed before the server stops.
        tracker.dispose();
        server.stop();
    }

    /**
     * Idles the main looper every 10 ms until a LOAD_OK state arrives, failing after 10 seconds.
     */
    private CurrentProgramInfo awaitLoaded() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!states.contains(LiveProgramTracker.LOAD_OK)) {
            if (System.currentTimeMillis() > end) fail("not loaded");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // lastIndexOf picks the map delivered with the most recent LOAD_OK.
        return shown.get(states.lastIndexOf(LiveProgramTracker.LOAD_OK));
    }

    @Test
    public void theProgramOnAirOnEachStationFollowsThePseudoTime() throws Exception {
        tracker.setActivityResumed(true);
        tracker.addCallback((currentProgramMap, dataState) -> {
            shown.add(currentProgramMap);
            states.add(dataState);
        });
        CurrentProgramInfo now = awaitLoaded();

        assertTrue(now.containsKey("TBS"));
        assertTrue(now.containsKey("ABC"));
        // The live program's span is half-open: it includes time_start but not time_end.
        assertTrue(now.get("TBS").time_start <= pseudoTime && pseudoTime < now.get("TBS").time_end);

        // Playing half an hour away from the live program (back, or forward when it is the day's
        // first one): the program of that time is shown.
        boolean first = now.get("TBS").ft.endsWith("050000");
        // For example, if TBS's live program is the day's first, starting at 05:00, the pseudo
        // time moves 30 minutes past its end. Otherwise it moves 30 minutes before its start, so
        // it always lands on a neighbouring program.
        pseudoTime = first ? now.get("TBS").time_end + 30 * 60 * 1000L : now.get("TBS").time_start - 30 * 60 * 1000L;
        int before = shown.size();
        // Resuming again makes the tracker pick programs for the new pseudo time, and a new map
        // must arrive after a single idle.
        tracker.setActivityResumed(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.size() > before);
        CurrentProgramInfo other = shown.get(shown.size() - 1);
        if (first) {
            // Neighbouring programs share their boundary: one's end is the next one's start.
            assertEquals(now.get("TBS").time_end, other.get("TBS").time_start);
        } else {
            assertEquals(now.get("TBS").time_start, other.get("TBS").time_end);
        }
    }

    @Test
    public void aFailedFirstLoadIsRetriedLaterNotAtOnce() throws Exception {
        // An area the stand-in does not know: its list answers 404.
        nowPath = "/v3/program/now/NOWHERE.xml";
        tracker.setActivityResumed(true);
        tracker.addCallback((currentProgramMap, dataState) -> states.add(dataState));
        long end = System.currentTimeMillis() + 10000;
        while (!states.contains(LiveProgramTracker.LOAD_ERROR)) {
            if (System.currentTimeMillis() > end) fail("no failure shown");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Another 50 rounds of 10 ms, about half a second, give an immediate retry the chance to
        // show up in loads.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The next try waits for the retry time (two minutes) instead of starting at once.
        assertEquals(1, loads.get());
    }
}
