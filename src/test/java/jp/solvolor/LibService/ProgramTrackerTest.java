/*
 * Runs a ProgramTracker for station TBS against a test server through TestMeta. Its callback
 * always reports playing, returns a fixed play spec, and gives a stream time frozen at the moment
 * the test began. The test polls for up to 20 s until changeProgram delivers an item, then stops
 * the tracker. It compares the item with MainScreenRig.onAirTitle, which reads the same program
 * data, at and just past both edges of the item's time span.
 */
package jp.solvolor.LibService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.TestMeta;
import server.StandInServer;

/**
 * Through the play service's ProgramTracker: the program guide (SolvolorProgram's XML, the
 * Tokyo times of SolvolorTime) gives the program that plays now, and its title names the program
 * for the beacons.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTrackerTest {
	StandInServer server;
	Application app;


	@Before public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After public void tearDown() {
		server.stop();
	}

	@Test public void tracksTheProgramThatPlaysNow() throws Exception {
		final SolvolorPlaySpec spec = new SolvolorPlaySpec();
		spec.station = new SolvolorStation();
		spec.station.id = "TBS";
		// Freezing the stream time means the tracker looks up a single instant, which the item's
		// span must contain, with time_start <= now < time_end.
		final long now = System.currentTimeMillis();
		// An AtomicReference lets the polling loop see the item set by the callback, whichever
		// thread changeProgram runs on.
		final AtomicReference<SolvolorProgram.Item> changed = new AtomicReference<>();
		ProgramTracker tracker = new ProgramTracker(app, new Handler(Looper.getMainLooper()), new TestMeta(app, server.baseUrl()),
				new ProgramTracker.Callback() {
					@Override public boolean isPlaying() { return true; }
					@Override public SolvolorPlaySpec getLastPlaySpec() { return spec; }
					@Override public long getStreamTime() { return now; }
					@Override public void changeProgram(SolvolorProgram.Item item) { changed.set(item); }
				});
		tracker.start();
		long limit = System.currentTimeMillis() + 20000;
		while (changed.get() == null && System.currentTimeMillis() < limit) Thread.sleep(20);
		tracker.stop();

		SolvolorProgram.Item item = changed.get();
		assertNotNull(item);
		assertEquals("TBS", item.station_id);
		assertTrue(item.time_start <= now && now < item.time_end);
		// the stand-in's program on air now (its data, stubs/server/api/programs.json), over its whole span
		String title = jp.solvolor.player.MainScreenRig.onAirTitle("TBS", now);
		assertEquals(title, item.title);
		assertEquals(title, jp.solvolor.player.MainScreenRig.onAirTitle("TBS", item.time_start));
		// time_end - 1 is still this program and time_end is not, so the span is end-exclusive.
		// For a 06:00 to 09:00 program, 08:59:59.999 belongs to it while 09:00:00.000 and
		// 05:59:59.999 belong to its neighbours.
		assertEquals(title, jp.solvolor.player.MainScreenRig.onAirTitle("TBS", item.time_end - 1));
		assertNotEquals(title, jp.solvolor.player.MainScreenRig.onAirTitle("TBS", item.time_start - 1));
		assertNotEquals(title, jp.solvolor.player.MainScreenRig.onAirTitle("TBS", item.time_end));
		// The tracker keeps the item it delivered, so getTrackedProgram equals what changeProgram
		// received.
		assertEquals(item, tracker.getTrackedProgram());
	}
}
