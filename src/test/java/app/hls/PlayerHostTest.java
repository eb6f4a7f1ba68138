package app.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugins.GeneratedPluginRegistrant;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;

/**
 * The audioplayers fork (PlayerHost) registered on an engine as GeneratedPluginRegistrant does,
 * driven by the calls the Dart side sends on xyz.luan/audioplayers, playing the stand-in server's
 * HLS streams with ExoPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHostTest {
    private static final String CHANNEL = "xyz.luan/audioplayers";
    private StandInServer server;
    private FlutterEngine engine;
    private DartSide dart;
    private DartSide.Stream events;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(app);
        GeneratedPluginRegistrant.registerWith(engine);
        dart = engine.getDartExecutor().dartSide();
        assertEquals(1, call("create", args("playerId", "p1")).value());
        events = dart.listen(CHANNEL + "/events/p1", null);
    }

    @After
    public void tearDown() {
        engine.destroy();
        server.stop();
    }

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Lets the main looper (and with it ExoPlayer's clock) run for up to maxMs, until done holds. */
    static void runUntil(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    DartSide.Reply call(String method, Map<String, Object> arguments) {
        DartSide.Reply reply = dart.invokeMethod(CHANNEL, method, arguments);
        runUntil(reply::isDone, 20_000);
        assertTrue("no reply to " + method, reply.isDone());
        return reply;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> eventsNamed(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object e : events.events()) {
            Map<String, Object> map = (Map<String, Object>) e;
            if (name.equals(map.get("event"))) found.add(map);
        }
        return found;
    }

    void waitForEvent(String name, long maxMs) {
        runUntil(() -> !eventsNamed(name).isEmpty(), maxMs);
        assertFalse("no " + name + " in " + events.events(), eventsNamed(name).isEmpty());
    }

    Map<String, Object> lastEvent(String name) {
        List<Map<String, Object>> list = eventsNamed(name);
        return list.get(list.size() - 1);
    }

    private void setToken(String token) {
        Map<String, Object> headers = args("X-Solvolor-AuthToken", token);
        call("setHeaders", args("playerId", "p1", "masterPlaylistHeaders", headers, "mediaPlaylistHeaders", headers));
    }

    @Test
    public void playFetchesTheLivePlaylistAndReportsPreparedDurationAndPlaying() {
        setToken("tok-2");
        DartSide.Reply reply = call("play", args(
                "playerId", "p1",
                "url", server.baseUrl() + "/hls/QRR/playlist.m3u8",
                "contentId", "QRR",
                "audioRefNumber", 7,
                "contentType", "radio",
                "playbackMode", "live"));

        assertEquals(true, reply.value());
        Map<String, Object> prepared = lastEvent("audio.onPrepared");
        assertEquals(true, prepared.get("isPrepared"));
        assertEquals("QRR", prepared.get("contentId"));
        assertEquals(7L, prepared.get("audioRefNumber"));
        // A live stream has no duration for Dart.
        assertEquals(0, lastEvent("audio.onDuration").get("duration"));
        waitForEvent("audio.onPlayerStateChanged", 2_000);
        assertEquals("playing", lastEvent("audio.onPlayerStateChanged").get("playerState"));
        assertEquals("live", lastEvent("audio.onAudioType").get("audioType"));
    }
}
