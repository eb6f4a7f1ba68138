/*
 * Wires SolvolorUIBackground and SolvolorManager together as the app does for a screen, so tests
 * can drive them under Robolectric. config() fetches the service config XML from the server and is
 * called before start(). start() builds the backend on the main looper, creates and resumes an
 * activity, and registers a listener that records events. awaitAreaAuth() then pumps the main
 * looper while the background's area authentication runs.
 */
package jp.solvolor.LibClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import server.StandInServer;

/** Builds the UI backend and a resumed screen's SolvolorManager as the app does, for the tests. */
class BackendRig {
	/**
	 * Every event type the listener received, in arrival order; tests read it or clear it.
	 */
	final ArrayList<Integer> events = new ArrayList<>();
	SolvolorUIBackground background;
	SolvolorManager manager;

	static SolvolorServiceConfigManager config(StandInServer server) throws Exception {
		String url = server.baseUrl() + "/res/app/config/aSmartPhone7o.xml";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The config manager gets both the URL it was read from and the raw bytes.
		return new SolvolorServiceConfigManager(url, c.getInputStream().readAllBytes());
	}

	SolvolorManager start(Application app, TestMeta meta, SolvolorServiceConfigManager config) throws Exception {
		// The handler is bound to the main looper, so work posted through it runs only when the
		// test idles that looper.
		background = new SolvolorUIBackground(app, new Handler(Looper.getMainLooper()), meta, true, false, false, config);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new SolvolorManager(act, background, null);
		manager.addEventListener(new SolvolorEventListener() {
			@Override public void onEvent(int event_type) {
				events.add(event_type);
			}
		});
		manager.onActivityResume();
		return manager;
	}

	/** Runs the main looper until the area authentication has ended. */
	void awaitAreaAuth() throws InterruptedException {
		long limit = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < limit) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after each idle so that a finish posted to the looper has already run.
			if (!background.area_auth.is_runnning()) break;
			Thread.sleep(20);
		}
		// A last idle delivers anything posted between the final check and the return, such as the
		// completion event.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
