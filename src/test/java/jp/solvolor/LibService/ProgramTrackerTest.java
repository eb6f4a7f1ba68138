package jp.solvolor.LibService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.SolvolorCampaign;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorServiceConfig;
import jp.solvolor.LibBase.SolvolorStation;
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

	static class Meta extends SolvolorMeta<Service> {
		final String host;
		Meta(String host) { this.host = host; }
		@Override public String getURL(int id, Object... args) {
			if (id >= 50 && id <= 56) return host;
			return super.getURL(id, args);
		}
		@Override public String getAppName() { return "test"; }
		@Override public String getAppID() { return "aSmartPhone7o"; }
		@Override public String getAppVersion() { return "8.0.0"; }
		@Override public String getInstallID() { return "0123456789abcdef0123456789abcdef"; }
		@Override public String getDeviceName() { return "35.robolectric"; }
		@Override public boolean isDeveloperMode() { return false; }
		@Override public String getText(int res_id, Object... args) { return ""; }
		@Override public int getResID(int id) { return 0; }
		@Override public Class<Service> getServiceClass() { return Service.class; }
		@Override public String getPlayServiceClassName() { return "PlayService"; }
		@Override public String getPlayStatusStickyActionName() { return "status"; }
		@Override public String getShowCompanionBannerActionName() { return "show"; }
		@Override public String getCloseCompanionBannerActionName() { return "close"; }
		@Override public Intent createNotificationIntent() { return new Intent(); }
		@Override public String getStationLogoFileName(String station_id, int logo_id) { return station_id; }
		@Override public byte[] getAPIPartialKey(int offset, int length) { return null; }
		@Override public ArrayList<String> getAPIAuthHeader() { return new ArrayList<>(); }
		@Override public AreaAuthError AreaAuth_start(boolean b) { return AreaAuthError.NoError; }
		@Override public AreaAuthError AreaAuth_step(AreaAuthEnv env) { return AreaAuthError.NoError; }
		@Override public void AreaAuth_end() { }
		@Override public AreaAuthError checkUpdate(AreaAuthEnv env, SolvolorServiceConfig c) { return AreaAuthError.NoError; }
		@Override public AreaAuthError prepareStationLogo(AreaAuthEnv env, ArrayList<SolvolorStation> l, SolvolorServiceConfig c) { return AreaAuthError.NoError; }
		@Override public AreaAuthError prepareCampaignImage(AreaAuthEnv env, SolvolorCampaign.Map m) { return AreaAuthError.NoError; }
		@Override public Bundle onReceiveMetaCommand(String command, Bundle param) { return new Bundle(); }
		@Override public JSONObject encodeState() { return null; }
		@Override public void decodeState(JSONObject x) { }
		@Override public void onEvent(int event_type, int data) { }
	}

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
		ProgramTracker tracker = new ProgramTracker(app, new Handler(Looper.getMainLooper()), new Meta(server.baseUrl()),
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
