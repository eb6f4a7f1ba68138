package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.PlayCommandTest.DeviceAudioTrack;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.SendPlaybackEvent;
import jp.solvolor.player.service.PlayService;

/**
 * The live playback service's station keys: after the area check, with the app left for the
 * home screen, the notification's play with nothing played yet tunes a random station of the local
 * area; next and previous step through that area's list, round its ends. A live play stops when
 * another player takes the audio focus or the headphones are unplugged; a second kill by the system
 * while playing reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayServiceStationsTest {
    private TabScreensRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TabScreensRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void playTunesALocalStationAndNextAndPreviousStepThroughTheArea() throws Exception {
        ActCustomSchema act = leave(rig.launch());
        SolvolorStation.List local = act.solvolor.getStationList(act.solvolor.getLocalArea().id);
        List<SolvolorPlaySpec> played = new ArrayList<>();
        Disposable d = RxBus.listen(SendPlaybackEvent.class).subscribe(e -> played.add(e.getSolvolorPlaySpec()));
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        try {
            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_PLAY"), 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, played.size());
            int at = local.findStationIndex(played.get(0).station.id);
            assertTrue(at >= 0);

            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_NEXT"), 0, 2);
            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_PREV"), 0, 3);
            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_PREV"), 0, 4);
            shadowOf(Looper.getMainLooper()).idle();
            int n = local.size();
            assertEquals(local.get((at + 1) % n).id, played.get(1).station.id);
            assertEquals(local.get(at).id, played.get(2).station.id);
            assertEquals(local.get((at - 1 + n) % n).id, played.get(3).station.id);
        } finally {
            d.dispose();
            service.stopPlay(PlayStopReason.UserControl, 0L, null);
            service.onDestroy();
        }
    }

    /**
     * The user leaves the app for the home screen, where the notification's keys act on the service
     * alone (in front, the main screen would open the station's live detail and play it itself).
     */
    private static ActCustomSchema leave(ActCustomSchema act) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnUserLeaving(act);
        in.callActivityOnPause(act);
        in.callActivityOnStop(act);
        return act;
    }

    /** The notification's play, as the user taps it, until the station's sound reaches the output. */
    private PlayService playing() throws Exception {
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        long before = DeviceAudioTrack.written.get();
        service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_PLAY"), 0, 1);
        MainScreenRig.waitFor("the live sound", () -> DeviceAudioTrack.written.get() > before);
        return service;
    }

    /** Stopped for the reason given: the session, the notification (play, not pause) and the screens see it. */
    private void assertStopped(ActCustomSchema act, PlayService service, PlayStopReason reason) throws Exception {
        MainScreenRig.waitFor("the stop", () -> !act.solvolor.getPlayStatus().isPlaying());
        assertEquals(reason, act.solvolor.getPlayStatus().getStopReason());
        assertEquals(PlaybackStateCompat.STATE_STOPPED,
                new MediaControllerCompat(act, service.getSessionToken()).getPlaybackState().getState());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("jp.solvolor.Player.PI_MEDIA_PLAY", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
    }

    /**
     * A live play at the shortest buffer the settings offer (15 s: the first chunk list, 16 s of
     * 2-second chunks) sounds on past that list: each later list's new chunks are loaded.
     */
    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void aLivePlayKeepsSoundingPastItsFirstChunkList() throws Exception {
        ActCustomSchema act = leave(rig.launch());
        act.solvolor.setBufferDuration(15);
        long before = DeviceAudioTrack.written.get();
        PlayService service = playing();
        try {
            MainScreenRig.waitFor("20 s of live sound", () -> DeviceAudioTrack.written.get() - before > 20L * 96000);
            assertTrue(act.solvolor.getPlayStatus().isPlaying());
        } finally {
            service.stopPlay(PlayStopReason.UserControl, 0L, null);
            service.onDestroy();
        }
    }

    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void anotherPlayerTakingTheAudioFocusStopsTheLivePlay() throws Exception {
        ActCustomSchema act = leave(rig.launch());
        PlayService service = playing();
        try {
            AudioManager am = (AudioManager) rig.app.getSystemService(android.content.Context.AUDIO_SERVICE);
            shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            assertStopped(act, service, PlayStopReason.AudioFocusLost);
        } finally {
            service.onDestroy();
        }
    }

    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void unpluggingTheHeadphonesStopsTheLivePlay() throws Exception {
        ActCustomSchema act = leave(rig.launch());
        PlayService service = playing();
        try {
            rig.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
            rig.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
            assertStopped(act, service, PlayStopReason.Headset_Unplug);
        } finally {
            service.onDestroy();
        }
    }

    /** Killed while playing a second time within half an hour: back in the app, the main screen explains it. */
    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void aSecondKillWhilePlayingShowsTheAbnormalEndDialog() throws Exception {
        ActCustomSchema act = leave(rig.launch());
        PreferencesUtils.putLong(act, "KEY_PLAY_SERVICE_KILL_BY_SYSTEM_TIME_MILLIS", System.currentTimeMillis() - 60000);
        PlayService service = playing();
        service.onDestroy();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnRestart(act);
        in.callActivityOnStart(act);
        in.callActivityOnResume(act);
        // and, as Android's resume goes on, its screens: resumed, they pause with it at the end (a
        // screen left unresumed kept the feed loads it started asking this test's server after it)
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, act, "onPostResume");
        shadowOf(Looper.getMainLooper()).idle();

        // the dialog among those shown (the restart may show the campaign's too, after it)
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null) messages.add(message.getText().toString());
        }
        assertTrue(messages.toString(), messages.contains(act.getString(R.string.dialog_ab_end_play_service)));
    }
}
