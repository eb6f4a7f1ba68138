package com.rentedor.audioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaLibraryService;
import com.google.common.util.concurrent.ListenableFuture;
import jp.solvolor.player.MainActivity;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio service as the Flutter host starts it: the plugin registered on the engine, the
 * service created, the Dart side's queue, state and callbacks handed to its session. The Media3
 * session host serves that session, and a controller's play, pause, seek and skip reach the Dart
 * side's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceSessionTest {

    private static MediaItemMessage item(String id, String title) {
        return new MediaItemMessage(id, title, null, "QRR", null, 60_000L, null, Boolean.TRUE,
                null, null, null, null, Boolean.FALSE, null);
    }

    @Test
    public void aControllersPlayPauseSeekAndSkipReachTheDartSide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        AudioService service = Robolectric.setupService(AudioService.class);

        // The Dart side's callbacks: each call is recorded by name and arguments.
        List<String> dart = new ArrayList<>();
        AudioService.MediaCallback callbacks = (AudioService.MediaCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AudioService.MediaCallback.class},
                (proxy, method, args) -> {
                    dart.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? false : null;
                });
        long actions = PlaybackActions.MediaAction.PLAY.toBitmask() | PlaybackActions.MediaAction.PAUSE.toBitmask()
                | PlaybackActions.MediaAction.SEEK.toBitmask() | PlaybackActions.MediaAction.SKIP_TO_NEXT.toBitmask();
        service.mediaSession.updateState(callbacks, Arrays.asList(item("a", "News"), item("b", "Music")));
        service.mediaSession.setCallback(new AudioService.PlaybackSnapshot(actions, AudioService.ProcessingState.ready,
                false, 0, 5_000L, 0L, 1.0f, 8_000L, null, null, 0, null, 0, 0, false, new ArrayList<>()));
        service.mediaSession.setActive(true);

        Media3LibraryServiceHost host = Robolectric.setupService(Media3LibraryServiceHost.class);
        MediaLibraryService.MediaLibrarySession session = MediaControllerRegistry.getController();
        assertTrue("the host serves the Dart side's session", host.getSessions().contains(session));

        ListenableFuture<MediaController> future = new MediaController.Builder(app, session.getToken()).buildAsync();
        shadowOf(Looper.getMainLooper()).idle();
        MediaController controller = future.get();
        assertEquals("News", controller.getMediaMetadata().title.toString());
        assertEquals(Player.STATE_READY, controller.getPlaybackState());

        controller.play();
        shadowOf(Looper.getMainLooper()).idle();
        // Dart plays and sends its new state, which the controller then sees.
        service.mediaSession.setCallback(new AudioService.PlaybackSnapshot(actions, AudioService.ProcessingState.ready,
                true, 0, 5_000L, 0L, 1.0f, 8_000L, null, null, 0, null, 0, 0, false, new ArrayList<>()));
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
        controller.seekTo(12_000L);
        shadowOf(Looper.getMainLooper()).idle();
        controller.seekToNextMediaItem();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onPlay", "onPause", "onSeekTo[12000]", "onSkipToNext"), dart);
        controller.release();
    }
}
