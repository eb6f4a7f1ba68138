/*
 * Drives the audio service end to end under Robolectric. Each test sets up MainActivity, which
 * makes the plugin start AudioService, and then creates that service from the recorded start
 * intent. The test plays the Dart side itself through DartSide: it answers calls on the client
 * channel and sends setQueue and setState on the handler channel. A Media3LibraryServiceHost is
 * then created and either bound for a MediaController or handed media-button intents. After each
 * step the test idles the main looper, so posted messages are delivered before the checks run.
 * tearDown disposes the plugin's Flutter engine, so the next test starts with a new one.
 */
package com.rentedor.audioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionToken;
import com.google.common.util.concurrent.ListenableFuture;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.MethodCall;
import jp.solvolor.player.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio service as the Flutter host starts it: MainActivity registers the plugin, which starts
 * the service; the Dart side sets the session's queue and state on the plugin's handler channel.
 * A controller bound to the Media3 session host plays, pauses, seeks and skips, each reaching the Dart
 * side on the client channel, and the Dart side's playing state shows the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceSessionTest {
    /**
     * The channel on which the Dart side calls the native side; CLIENT carries the native side's
     * calls back to Dart, such as onPlay.
     */
    private static final String HANDLER = "com.rentedor.audioservice.handler";
    private static final String CLIENT = "com.rentedor.audioservice.client";

    @After
    public void tearDown() {
        AudioServicePlugin.disposeFlutterEngine();
    }

    /**
     * An item as the Dart side sends it: its duration is 60 000 ms, and its artist "QRR" appears
     * below as the notification's title.
     */
    private static Map<String, Object> item(String id, String title) {
        Map<String, Object> item = new HashMap<>();
        item.put("id", id);
        item.put("title", title);
        item.put("artist", "QRR");
        item.put("duration", 60_000);
        return item;
    }

    /**
     * A notification control: the icon is a resource name with the "drawable/" prefix, and the
     * action is a single action bit.
     */
    private static Map<String, Object> control(PlaybackActions.MediaAction action, String icon, String label) {
        Map<String, Object> control = new HashMap<>();
        control.put("icon", "drawable/" + icon);
        control.put("label", label);
        control.put("action", action.toBitmask());
        return control;
    }

    /** The state as a Dart audio handler sends it, with its notification's controls (play or pause, and skip). */
    private static Map<String, Object> state(boolean playing) {
        Map<String, Object> state = new HashMap<>();
        state.put("processingState", "ready");
        state.put("playing", playing);
        // PLAY, PAUSE, SKIP_TO_NEXT and SEEK are the actions that allow the controller's play,
        // pause, seek and skip calls in the first test.
        state.put("actions", PlaybackActions.MediaAction.PLAY.toBitmask() | PlaybackActions.MediaAction.PAUSE.toBitmask()
                | PlaybackActions.MediaAction.SKIP_TO_NEXT.toBitmask() | PlaybackActions.MediaAction.SEEK.toBitmask());
        // The first control is Pause while playing and Play while paused; the second is always
        // Next.
        state.put("controls", Arrays.asList(playing ? control(PlaybackActions.MediaAction.PAUSE, "audio_service_pause", "Pause")
                : control(PlaybackActions.MediaAction.PLAY, "audio_service_play_arrow", "Play"),
                control(PlaybackActions.MediaAction.SKIP_TO_NEXT, "audio_service_skip_next", "Next")));
        // Position 5 000 ms on queue index 0, so the current item is "News".
        state.put("position", 5_000);
        state.put("queueIndex", 0);
        return state;
    }

    @Test
    public void aControllersPlayPauseSeekAndSkipReachTheDartSideAndPlayingShowsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume; the plugin registers during
        // this and records the start of AudioService.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
        // Only onCreate runs here; none of these tests calls startCommand on AudioService.
        Robolectric.buildService(AudioService.class, started).create();

        // The Dart side: it plays when asked to and then sends its playing state.
        DartSide dart = AudioServicePlugin.getFlutterEngine(app).getDartExecutor().dartSide();
        Handler main = new Handler(Looper.getMainLooper());
        // Every client call gets a null success. On onPlay the handler posts setState(true) to the
        // main looper instead of sending it inline, so the playing state arrives after the onPlay
        // call has returned, as a reply from Dart would.
        dart.setMethodCallHandler(CLIENT, (call, result) -> {
            if (call.method.equals("onPlay")) main.post(() -> dart.invokeMethod(HANDLER, "setState", state(true)));
            result.success(null);
        });
        dart.invokeMethod(HANDLER, "setQueue", Collections.singletonMap("queue", Arrays.asList(item("a", "News"), item("b", "Music"))));
        // The handler channel answers setState with a null value.
        assertEquals(null, dart.invokeMethod(HANDLER, "setState", state(false)).value());

        // The host as Android binds it for a controller.
        ComponentName component = new ComponentName(app, Media3LibraryServiceHost.class);
        // MediaSessionService.SERVICE_INTERFACE is the action of the intent a MediaController
        // binds with.
        Intent bind = new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component);
        Media3LibraryServiceHost host = Robolectric.buildService(Media3LibraryServiceHost.class, bind).create().get();
        // Robolectric does not bind services by itself; this registers the host's binder, so
        // binding with this intent returns it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, host.onBind(bind));
        // buildAsync connects over that binding on the main looper; the future completes only once
        // the looper is idled.
        ListenableFuture<MediaController> future = new MediaController.Builder(app, new SessionToken(app, component)).buildAsync();
        shadowOf(Looper.getMainLooper()).idle();
        MediaController controller = future.get();
        // The controller sees the Dart side's queue item at index 0 and the ready state from the
        // first setState.
        assertEquals("News", controller.getMediaMetadata().title.toString());
        assertEquals(Player.STATE_READY, controller.getPlaybackState());

        // play reaches Dart as onPlay; the handler then posts setState(true), and idling delivers
        // both before isPlaying is checked.
        controller.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isPlaying());
        // Playing, the host shows the session's notification in the foreground: the station
        // (artist) as its title, the item's title as its text.
        assertEquals(1124, shadowOf(host).getLastForegroundNotificationId());
        android.os.Bundle shown = shadowOf(host).getLastForegroundNotification().extras;
        assertEquals("QRR", shown.getString("android.title"));
        assertEquals("News", String.valueOf(shown.getCharSequence("android.text")));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // 30 000 ms, which the check below reads back as the "position" argument of the third
        // client call.
        controller.seekTo(30_000);
        shadowOf(Looper.getMainLooper()).idle();
        controller.seekToNextMediaItem();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        // callsOn lists the calls in the order they arrived; onPause changes no state here,
        // because the handler answers only onPlay with a new state.
        for (MethodCall call : dart.callsOn(CLIENT)) calls.add(call.method);
        assertEquals(Arrays.asList("onPlay", "onPause", "onSeekTo", "onSkipToNext"), calls);
        assertEquals(30_000L, ((Number) dart.callsOn(CLIENT).get(2).argument("position")).longValue());
        // Releases the controller, so its connection to the host is closed before tearDown
        // disposes the engine.
        controller.release();
    }

    @Test
    public void aControllerConnectsAfterTheHookIsReplacedOnALiveHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(AudioService.class, shadowOf(app).getNextStartedService()).create();
        ComponentName component = new ComponentName(app, Media3LibraryServiceHost.class);
        Intent bind = new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component);
        Media3LibraryServiceHost host = Robolectric.buildService(Media3LibraryServiceHost.class, bind).create().get();

        // The plugin attached to an engine again hooks the running host anew.
        Media3LibraryServiceHost.setSessionHook(new SessionHostProvider(app, new BrowseCallback(app)));

        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, host.onBind(bind));
        ListenableFuture<MediaController> future = new MediaController.Builder(app, new SessionToken(app, component)).buildAsync();
        shadowOf(Looper.getMainLooper()).idle();
        MediaController controller = future.get();
        assertTrue(controller.isConnected());
        controller.release();
    }

    @Test
    public void thePlayPauseKeyPlaysWhenPausedAndPausesWhenPlaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(AudioService.class, shadowOf(app).getNextStartedService()).create();
        DartSide dart = AudioServicePlugin.getFlutterEngine(app).getDartExecutor().dartSide();
        Handler main = new Handler(Looper.getMainLooper());
        dart.setMethodCallHandler(CLIENT, (call, result) -> {
            // After every call the handler posts a state that is playing only for onPlay, so each
            // key press sees the state the previous press produced.
            main.post(() -> dart.invokeMethod(HANDLER, "setState", state(call.method.equals("onPlay"))));
            result.success(null);
        });
        dart.invokeMethod(HANDLER, "setQueue", Collections.singletonMap("queue", Arrays.asList(item("a", "News"))));
        dart.invokeMethod(HANDLER, "setState", state(false));
        ComponentName component = new ComponentName(app, Media3LibraryServiceHost.class);
        Intent bind = new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component);
        org.robolectric.android.controller.ServiceController<Media3LibraryServiceHost> host =
                Robolectric.buildService(Media3LibraryServiceHost.class, bind).create();

        // The headset's play/pause key, as the media-button receiver hands it to the session host, twice.
        Intent key = shadowOf(MediaButtonReceiver.buildMediaButtonPendingIntent(app,
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)).getSavedIntent();
        // Two presses with start ids 1 and 2. Idling between them applies the first press's
        // playing state, so the second press pauses.
        for (int press = 0; press < 2; press++) {
            host.withIntent(key).startCommand(0, press + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> calls = new ArrayList<>();
        for (MethodCall call : dart.callsOn(CLIENT)) calls.add(call.method);
        // Paused at first, so the first press plays and the second pauses.
        assertEquals(Arrays.asList("onPlay", "onPause"), calls);
    }
}
