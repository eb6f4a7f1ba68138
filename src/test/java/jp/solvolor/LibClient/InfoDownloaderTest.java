package jp.solvolor.LibClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Job 5: the information the UI backend downloads: the app information and, once the area is known, its station feed. */
@RunWith(RobolectricTestRunner.class)
public class InfoDownloaderTest {
	StandInServer server;
	Application app;

	@Before public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		FirebaseEventManager.getInstance().setFirebaseAnalytics(FirebaseAnalytics.getInstance(app));
	}

	@After public void tearDown() {
		server.stop();
	}

	static void awaitEvent(BackendRig rig, int event) throws InterruptedException {
		long limit = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < limit && !rig.events.contains(event)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test public void downloadsTheAppInfoAndTheAreasStationFeed() throws Exception {
		TestMeta meta = new TestMeta(app, server.baseUrl());
		meta.location = "34.70,135.50,gps";
		BackendRig rig = new BackendRig();
		SolvolorManager m = rig.start(app, meta, BackendRig.config(server));
		m.startAreaAuth(true);
		rig.awaitAreaAuth();

		awaitEvent(rig, SolvolorEventListener.DL_APP_INFO);
		awaitEvent(rig, SolvolorEventListener.DL_STATION_FEED);
		assertTrue(rig.events.toString(), rig.events.contains(SolvolorEventListener.DL_APP_INFO));
		assertTrue(rig.events.toString(), rig.events.contains(SolvolorEventListener.DL_STATION_FEED));

		String info = m.getInfoXML(SolvolorEventListener.DL_APP_INFO).getData();
		assertNotNull(info);
		assertTrue(info, info.contains("<info_list>"));
		String feed = m.getInfoXML(SolvolorEventListener.DL_STATION_FEED).getData();
		assertNotNull(feed);
		// the feed of the authenticated area (Osaka), not another one
		assertTrue(feed, feed.contains("area_id=\"JP27\"") && feed.contains("<station id=\"MBS\">"));
	}
}
