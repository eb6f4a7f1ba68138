/*
 * Runs the app's area authentication end to end against a local HTTP server started fresh for each
 * test, and checks the result the manager keeps. Each test builds a TestMeta and fetches the
 * service config from the server. run() then starts the authentication from a resumed screen,
 * pumps the main looper until it ends, and returns the SolvolorManager. The tests read the
 * outcome, the local area and the station and region lists from that manager. Events the listener
 * saw are copied into the events field so the assertions can check them.
 */
package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AreaAuthState;
import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import server.StandInServer;

/** The area authentication as the app starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AreaAuthTest {
	StandInServer server;
	Application app;
	/**
	 * Holds event types copied from each rig in run(); JUnit makes a new test instance per test,
	 * so it starts empty each time.
	 */
	final ArrayList<Integer> events = new ArrayList<>();

	@Before public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// The analytics instance is set on the FirebaseEventManager singleton before any manager
		// is built in run().
		FirebaseEventManager.getInstance().setFirebaseAnalytics(FirebaseAnalytics.getInstance(app));
	}

	@After public void tearDown() {
		// Stopping the server frees it before the next test starts its own.
		server.stop();
	}

	/** Starts the authentication from a resumed screen and waits for its end. */
	SolvolorManager run(TestMeta meta, SolvolorServiceConfigManager config) throws Exception {
		BackendRig rig = new BackendRig();
		SolvolorManager manager = rig.start(app, meta, config);
		// The rig has already resumed the screen, so the authentication starts the way a resumed
		// screen starts it.
		manager.startAreaAuth(true);
		// Blocks until the authentication is no longer running or a minute passes; the assertions
		// then read whatever state it reached.
		rig.awaitAreaAuth();
		// Copied after the wait so that events posted on the main looper during the authentication
		// are included.
		events.addAll(rig.events);
		return manager;
	}

	SolvolorServiceConfigManager config(String host) throws Exception {
		return BackendRig.config(server);
	}

	@Test public void authenticatesTheAreaAndLoadsItsStations() throws Exception {
		TestMeta meta = new TestMeta(app, server.baseUrl());
		meta.location = "34.70,135.50,gps"; // Osaka
		SolvolorManager m = run(meta, config(server.baseUrl()));

		AreaAuthResult r = m.getAreaAuthResult();
		assertEquals(AreaAuthError.NoError, r.getErrorReason());
		assertEquals(AreaAuthState.Complete, r.getState());
		assertEquals("JP27", m.getLocalArea().id);
		assertNotNull(r.getAuthToken());
		// Station lists are kept per area: MBS is in the JP27 list and TBS is not.
		assertNotNull(m.getStationList("JP27").findStation("MBS"));
		assertNull(m.getStationList("JP27").findStation("TBS"));
		// every area has its list; the full list adds the area-free stations of other areas
		assertEquals(47, m.getStationListMap().size());
		// findStationFromID looks beyond the local area's list, so TBS is still found.
		assertNotNull(m.findStationFromID("TBS"));
		assertEquals("関東", m.getRegionList().findRegion("kanto").name);
		assertTrue(events.contains(SolvolorEventListener.AREAAUTH_COMPLETE));
	}

	@Test public void unreachableServerEndsInNetworkError() throws Exception {
		String dead = server.baseUrl();
		// The config is fetched while the server is still up, because config() reads it over HTTP;
		// only the authentication then meets the stopped server.
		SolvolorServiceConfigManager config = config(dead);
		server.stop();
		TestMeta meta = new TestMeta(app, dead);
		SolvolorManager m = run(meta, config);

		assertEquals(AreaAuthError.Auth1NetworkError, m.getAreaAuthResult().getErrorReason());
		// Restarted so that tearDown has a running server to stop.
		server = StandInServer.start();
	}

	/** A device whose key the server no longer accepts: auth2 answers 401 each time, and the authentication ends in an error. */
	@Test public void refusedAuth2EndsInError() throws Exception {
		TestMeta meta = new TestMeta(app, server.baseUrl()) {
			@Override public byte[] getAPIPartialKey(int offset, int length) { return new byte[length]; }
		};
		SolvolorManager m = run(meta, config(server.baseUrl()));

		// The failure is reported at the second step, not as a network error, because the server
		// is reachable.
		assertEquals(AreaAuthError.Auth2ResponseError, m.getAreaAuthResult().getErrorReason());
	}
}
