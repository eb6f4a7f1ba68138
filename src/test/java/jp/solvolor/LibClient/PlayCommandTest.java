package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibService.SolvolorServiceBase;
import jp.solvolor.player.start.DeviceClock;
import server.StandInServer;

/**
 * The command path: the UI's play commands (PlayStatusReceiver) reach the play service
 * (SolvolorServiceBase.handleCommand), whose status broadcast (PlayStatusSender) comes back to
 * the UI as a play-stop event with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayCommandTest {
	StandInServer server;
	Application app;
	TestMeta meta;

	/** The app's play service as far as these commands go: the base with a notification. */
	public static class TestPlayService extends SolvolorServiceBase {
		static TestMeta meta;

		@Override public void onCreate() {
			app_meta = meta;
			super.onCreate();
		}

		@Override public BrowserRoot onGetRoot(String clientPackageName, int clientUid, android.os.Bundle rootHints) {
			return null;
		}

		@Override public void onLoadChildren(String parentId,
				Result<java.util.List<android.support.v4.media.MediaBrowserCompat.MediaItem>> result) {
			result.sendResult(null);
		}

		@Override protected Notification makeNotification(int id, SolvolorPlaySpec spec, PlayStopReason stop_reason) {
			NotificationManager nm = getSystemService(NotificationManager.class);
			nm.createNotificationChannel(new NotificationChannel("play", "play", NotificationManager.IMPORTANCE_LOW));
			return new Notification.Builder(this, "play").setSmallIcon(android.R.drawable.ic_media_play)
					.setContentTitle(stop_reason.name()).build();
		}
	}

	@Before public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		FirebaseEventManager.getInstance().setFirebaseAnalytics(FirebaseAnalytics.getInstance(app));
		meta = new TestMeta(app, server.baseUrl()) {
			@Override public Class getServiceClass() {
				return TestPlayService.class;
			}
		};
		meta.location = "35.68,139.76,gps";
		TestPlayService.meta = meta;
	}

	@After public void tearDown() {
		server.stop();
	}

	/** Hands the service the commands Android would start it with, then runs the main looper. */
	static void deliver(SolvolorServiceBase service, Application app) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) service.onStartCommand(i, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test public void aStopCommandComesBackAsAPlayStopWithItsReason() throws Exception {
		BackendRig rig = new BackendRig();
		SolvolorManager m = rig.start(app, meta, BackendRig.config(server));
		m.startAreaAuth(true);
		rig.awaitAreaAuth();
		SolvolorServiceBase service = Robolectric.buildService(TestPlayService.class).create().get();

		// a start that carries a stop reason (restart flag) stops at once, reported for its station
		m.play_start("JP13", m.getStationList("JP13").findStation("TBS"), "title", 0, 0, 0, 0,
				PlayStopReason.AreaChanged, "tag");
		deliver(service, app);
		PlayStatusReceiver ps = m.getPlayStatus();
		assertEquals(PlayStopReason.AreaChanged, ps.getStopReason());
		assertNotNull(ps.getStation());
		assertEquals("TBS", ps.getStation().id);
		assertEquals("JP13", ps.getAreaOrRegionId());
		assertFalse(ps.isPlaying());
		assertTrue(rig.events.contains(SolvolorEventListener.PLAY_STOP));

		// a plain stop: no reason means the user's
		rig.events.clear();
		m.play_stop(PlayStopReason.NoError);
		deliver(service, app);
		assertEquals(PlayStopReason.UserControl, ps.getStopReason());
		assertTrue(rig.events.contains(SolvolorEventListener.PLAY_STOP));

		// a stop that finds nothing playing reports the stop time it carries
		long before = System.currentTimeMillis();
		m.play_stop(PlayStopReason.UserControl, 60000);
		deliver(service, app);
		assertTrue(String.valueOf(ps.status.stop_at), ps.status.stop_at >= before + 60000);
	}

	/** A play asked for before the area authentication has found the local area sends nothing, and does not crash. */
	@Test public void aPlayStartBeforeTheLocalAreaIsKnownSendsNothing() throws Exception {
		SolvolorManager m = new BackendRig().start(app, meta, BackendRig.config(server));
		while (shadowOf(app).getNextStartedService() != null) ;
		assertNull(m.getLocalArea());
		SolvolorStation station = new SolvolorStation();
		station.id = "TBS";

		m.play_start("JP13", station, "title", 0, 0, 0, 0);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The off-timer is chosen in seconds (the screens' presets are 15 * 60...): play stops that long after the start. */
	@Test public void theOffTimerStopsPlayingItsSecondsAfterTheStart() throws Exception {
		BackendRig rig = new BackendRig();
		SolvolorManager m = rig.start(app, meta, BackendRig.config(server));
		m.startAreaAuth(true);
		rig.awaitAreaAuth();
		while (shadowOf(app).getNextStartedService() != null) ;

		m.setOffTimerDuration(15 * 60);
		assertEquals(15 * 60, m.getPlayStatus().getOffTimerDuration());
		long before = System.currentTimeMillis();
		m.play_start("JP13", m.getStationList("JP13").findStation("TBS"), "title", 0, 0, 0, 0,
				PlayStopReason.NoError, "tag");
		Intent i;
		SolvolorPlaySpec spec = null;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if ("play_start".equals(i.getAction())) spec = SolvolorPlaySpec.decodeBundle(i.getBundleExtra("play_spec"));
		}
		assertNotNull(spec);
		assertTrue(spec.offtimer_epoch >= before + 15 * 60 * 1000L);
		assertTrue(spec.offtimer_epoch <= System.currentTimeMillis() + 15 * 60 * 1000L);
	}

	/**
	 * A device's audio output: the track takes what is written (Robolectric's takes no shorts) and
	 * plays it in real time, 48 kHz stereo as the engine opens it: a blocking write waits while the
	 * track holds a second.
	 */
	@Implements(AudioTrack.class)
	public static class DeviceAudioTrack extends ShadowAudioTrack {
		public static final AtomicLong written = new AtomicLong();
		static final long SHORTS_PER_MS = 48 * 2;
		long held;
		long last = System.nanoTime();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			played();
			long over = held + size - 1000 * SHORTS_PER_MS;
			if (blocking && over > 0) {
				try {
					Thread.sleep(over / SHORTS_PER_MS);
				} catch (InterruptedException e) {
					// the writer's stop: it takes what it wrote
				}
				played();
			}
			held += size;
			written.addAndGet(size);
			return size;
		}

		private void played() {
			long now = System.nanoTime();
			held = Math.max(0, held - (now - last) * SHORTS_PER_MS / 1_000_000L);
			last = now;
		}
	}

	/**
	 * A live play: the engine opens the station's stream, loads, decodes and plays its chunks on past the
	 * first ones; the screens' setStopper(0) (clearing the stopper) does not end it.
	 */
	@Config(shadows = DeviceAudioTrack.class)
	@Test public void liveKeepsPlayingWithTheStopperCleared() throws Exception {
		BackendRig rig = new BackendRig();
		SolvolorManager m = rig.start(app, meta, BackendRig.config(server));
		m.startAreaAuth(true);
		rig.awaitAreaAuth();
		SolvolorServiceBase service = Robolectric.buildService(TestPlayService.class).create().get();
		DeviceClock clock = DeviceClock.start();
		try {
			PlayStatusReceiver ps = m.getPlayStatus();
			m.setBufferDuration(1);
			m.play_start("JP13", m.getStationList("JP13").findStation("TBS"), "title", 0, 0, 0, 0);
			for (int i = 0; i < 300 && ps.getStreamTimeUpdate() == 0; i++) {
				deliver(service, app);
				Thread.sleep(100);
			}
			m.setStopper(0);
			for (int i = 0; i < 200; i++) {
				deliver(service, app);
				Thread.sleep(100);
			}
			assertTrue(ps.isPlaying());
			// more than the first 10 s of chunks reached the output (stereo 48 kHz shorts)
			assertTrue(String.valueOf(DeviceAudioTrack.written.get()), DeviceAudioTrack.written.get() > 12L * 96000);
		} finally {
			clock.stop();
			m.play_stop(PlayStopReason.NoError);
			deliver(service, app);
			service.onDestroy();
		}
	}

	/** The service config with the time-free limits set (seconds of listening, of the window). */
	SolvolorManager startWithTimeFreeLimit(BackendRig rig, int remainingSeconds) throws Exception {
		String url = server.baseUrl() + "/res/app/config/aSmartPhone7o.xml";
		String xml = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8")
				.replaceFirst("(remaining_time_of_timefree\"><value text=\")\\d+", "$1" + remainingSeconds)
				.replaceFirst("(available_time_of_timefree\"><value text=\")\\d+", "$1" + 3600);
		SolvolorManager m = rig.start(app, meta, new jp.solvolor.LibBase.SolvolorServiceConfigManager(url, xml.getBytes("UTF-8")));
		m.startAreaAuth(true);
		rig.awaitAreaAuth();
		return m;
	}

	/** The start of an hour two hours ago: a past hour of the station to play time-free. */
	static long programStart() {
		return System.currentTimeMillis() / 3600000 * 3600000 - 2 * 3600000;
	}

	/** A time-free program plays its fixed chunk list from the position asked to the program's end, where play stops. */
	@Config(shadows = DeviceAudioTrack.class)
	@Test public void aTimeFreeProgramPlaysToItsEnd() throws Exception {
		BackendRig rig = new BackendRig();
		SolvolorManager m = startWithTimeFreeLimit(rig, 3600);
		SolvolorServiceBase service = Robolectric.buildService(TestPlayService.class).create().get();
		DeviceClock clock = DeviceClock.start();
		try {
			PlayStatusReceiver ps = m.getPlayStatus();
			long ft = programStart(), to = ft + 3600000;
			long before = DeviceAudioTrack.written.get();
			m.play_start("JP13", m.getStationList("JP13").findStation("TBS"), "title", ft, to, to - 12000, 0);
			deliver(service, app);
			for (int i = 0; i < 100 && !ps.isPlaying() && ps.getStopReason() == PlayStopReason.NoError; i++) { // until it starts
				deliver(service, app);
				Thread.sleep(100);
			}
			for (int i = 0; i < 300 && ps.isPlaying(); i++) {
				deliver(service, app);
				Thread.sleep(100);
			}
			assertEquals(PlayStopReason.PlayListFinished, ps.getStopReason());
			// the program's last six 2-second chunks, each 94 AAC frames (48 kHz) of 1024 stereo samples
			assertEquals(6 * 94 * 1024 * 2, DeviceAudioTrack.written.get() - before);
		} finally {
			clock.stop();
			service.onDestroy();
		}
	}

	/** The time-free limit stays in force: play stops when the listening time the config allows runs out, and a replay of the program is refused at once. */
	@Config(shadows = DeviceAudioTrack.class)
	@Test public void theTimeFreeLimitEndsPlayAndHoldsForTheProgram() throws Exception {
		BackendRig rig = new BackendRig();
		SolvolorManager m = startWithTimeFreeLimit(rig, 3);
		SolvolorServiceBase service = Robolectric.buildService(TestPlayService.class).create().get();
		DeviceClock clock = DeviceClock.start();
		try {
			PlayStatusReceiver ps = m.getPlayStatus();
			long ft = programStart(), to = ft + 3600000;
			for (int play = 0; play < 2; play++) {
				long before = DeviceAudioTrack.written.get();
				rig.events.clear();
				m.play_start("JP13", m.getStationList("JP13").findStation("TBS"), "title", ft, to, to - 12000, 0);
				for (int i = 0; i < 300 && !rig.events.contains(SolvolorEventListener.PLAY_STOP); i++) {
					deliver(service, app);
					Thread.sleep(100);
				}
				assertEquals(PlayStopReason.TimeShiftLimiter, ps.getStopReason());
				long written = DeviceAudioTrack.written.get() - before;
				assertTrue(String.valueOf(written), play == 0 ? written > 0 && written < 6 * 94 * 1024 * 2 : written == 0);
			}
		} finally {
			clock.stop();
			service.onDestroy();
		}
	}
}
