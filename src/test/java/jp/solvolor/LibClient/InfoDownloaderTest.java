package jp.solvolor.LibClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolor.player.MainScreenRig;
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

	@Test public void downloadsTheAppInfoAndTheAreasStationFeed() throws Exception {
		TestMeta meta = new TestMeta(app, server.baseUrl());
		meta.location = "34.70,135.50,gps";
		BackendRig rig = new BackendRig();
		SolvolorManager m = rig.start(app, meta, BackendRig.config(server));
		m.startAreaAuth(true);
		rig.awaitAreaAuth();

		MainScreenRig.waitFor("the app info", () -> rig.events.contains(SolvolorEventListener.DL_APP_INFO));
		MainScreenRig.waitFor("the station feed", () -> rig.events.contains(SolvolorEventListener.DL_STATION_FEED));

		String info = m.getInfoXML(SolvolorEventListener.DL_APP_INFO).getData();
		assertNotNull(info);
		assertTrue(info, info.contains("<info_list>"));
		String feed = m.getInfoXML(SolvolorEventListener.DL_STATION_FEED).getData();
		assertNotNull(feed);
		// the feed of the authenticated area (Osaka), not another one
		assertTrue(feed, feed.contains("area_id=\"JP27\"") && feed.contains("<station id=\"MBS\">"));
	}
}
