package jp.solvolor.LibClient;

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

import java.util.List;

import server.BaseRoutes;
import server.StandInServer;

/** Job 6: the view / click / site beacons a screen sends reach the log server with the area's parameters. */
@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {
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

	List<String> awaitBeacons(String path, int count) throws InterruptedException {
		long limit = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < limit) {
			shadowOf(Looper.getMainLooper()).idle();
			int n = 0;
			for (String b : BaseRoutes.beacons()) if (b.startsWith(path)) n++;
			if (n >= count) break;
			Thread.sleep(20);
		}
		return BaseRoutes.beacons();
	}

	static boolean has(List<String> beacons, String path, String... parts) {
		for (String b : beacons) {
			if (!b.startsWith(path)) continue;
			boolean all = true;
			for (String p : parts) all &= b.contains(p);
			if (all) return true;
		}
		return false;
	}

	@Test public void beaconsCarryTheAdAndTheAuthenticatedArea() throws Exception {
		TestMeta meta = new TestMeta(app, server.baseUrl());
		meta.location = "35.68,139.76,gps";
		BackendRig rig = new BackendRig();
		SolvolorManager m = rig.start(app, meta, BackendRig.config(server));
		m.startAreaAuth(true);
		rig.awaitAreaAuth();

		// as the live screen sends them: (station, ad id[, link])
		m.sendBeaconView("", "ev-101");
		m.sendBeaconView("", "ev-101"); // the same banner again: one view only
		m.sendBeaconClick("", "ev-102", "https://example.jp/page");
		m.sendBeaconSite("TBS", "https://example.jp/site");

		List<String> beacons = awaitBeacons("/access.gif", 1);
		awaitBeacons("/click.gif", 1);
		beacons = awaitBeacons("/view.gif", 1);
		assertTrue(beacons.toString(), has(beacons, "/view.gif", "ad_id=ev-101", "area_id=JP13", "uid=" + meta.getInstallID()));
		assertTrue(beacons.toString(), has(beacons, "/click.gif", "ad_id=ev-102", "uri=https://example.jp/page", "area_id=JP13"));
		assertTrue(beacons.toString(), has(beacons, "/access.gif", "uri=https://example.jp/site", "station_id=TBS"));
		int views = 0;
		for (String b : beacons) if (b.startsWith("/view.gif") && b.contains("ev-101")) views++;
		assertTrue("one view beacon for a repeated banner: " + beacons, views == 1);
	}
}
