package jp.solvolor.LibService;

import static org.junit.Assert.assertEquals;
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
 * Job 3 through the play service's ProgramTracker: the program guide (SolvolorProgram's XML, the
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
		final long now = System.currentTimeMillis();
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
		assertEquals(3600 * 1000L, item.time_end - item.time_start);
		// the hour of the Tokyo clock names the program
		java.util.Calendar tokyo = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
		tokyo.setTimeInMillis(now);
		int hour = tokyo.get(java.util.Calendar.HOUR_OF_DAY);
		assertEquals("TBSラジオ " + (hour < 5 ? hour + 24 : hour) + "時の番組", item.title);
		assertEquals(item, tracker.getTrackedProgram());
	}
}
