/*
 * Drives the player plugin end to end from a simulated Dart side under Robolectric. Each test
 * starts a local HLS server, boots MainActivity, creates player p1 over CHANNEL and listens on
 * that player's event channel. Every request goes through call(), which pumps the main looper
 * until the reply lands. Assertions then read the recorded events through eventsNamed and
 * lastEvent. Most tests first send the "tok-2" header through setToken; those that skip it
 * exercise the paths where a playlist is refused. The server's served() log lets tests check which
 * paths were fetched during one play.
 */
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
import com.rentedor.audioservice.AudioServicePlugin;
import jp.solvolor.player.MainActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;

/**
 * The audioplayers fork (PlayerHost), registered by GeneratedPluginRegistrant as MainActivity starts,
 * driven by the calls the Dart side sends on xyz.luan/audioplayers, playing the stand-in server's
 * HLS streams with ExoPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHostTest {
    /**
     * Per-player calls use CHANNEL itself, events for p1 arrive on CHANNEL + "/events/p1", and
     * audio-context settings go to CHANNEL + ".global".
     */
    private static final String CHANNEL = "xyz.luan/audioplayers";
    private StandInServer server;
    private FlutterEngine engine;
    /**
     * dart plays the Dart side of the engine. It invokes methods on the plugin's channels, answers
     * calls the plugin makes through setMethodCallHandler, and records those calls for callsOn.
     */
    private DartSide dart;
    /**
     * events keeps everything sent on p1's event channel in arrival order, which lastEvent relies
     * on to find the newest event.
     */
    private DartSide.Stream events;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The activity is set up before the engine is fetched, because dart and every channel call
        // below go through that engine.
        Robolectric.buildActivity(MainActivity.class).setup();
        engine = AudioServicePlugin.getFlutterEngine(app);
        dart = engine.getDartExecutor().dartSide();
        // p1 must exist before listening, since the event channel's name carries the player id.
        // Every later call addresses "p1" too. create answers with 1.
        assertEquals(1, call("create", args("playerId", "p1")).value());
        events = dart.listen(CHANNEL + "/events/p1", null);
    }

    @After
    public void tearDown() {
        // getFlutterEngine and disposeFlutterEngine are static, so the engine is disposed after
        // each test to keep players and handlers from reaching the next one.
        AudioServicePlugin.disposeFlutterEngine();
        server.stop();
    }

    /**
     * Builds a map from alternating key and value arguments: args("a", 1, "b", 2) gives {a=1,
     * b=2}. Keys must be Strings. An odd count throws ArrayIndexOutOfBoundsException for the last
     * key, and a repeated key keeps its last value.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Lets the main looper (and with it ExoPlayer's clock) run for up to maxMs, until done holds. */
    static void runUntil(BooleanSupplier done, long maxMs) {
        // Each pass advances the looper by 20 ms of its clock, so maxMs 2_000 allows at most 100
        // passes. The short real sleep gives threads outside the looper time to run between
        // passes. The condition is checked before each pass, and reaching maxMs just returns
        // without failing, so callers assert afterwards.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits up to 20 s of looper time and fails if no reply came. The Reply is returned unexamined
     * so callers can read either value() or the error fields.
     */
    DartSide.Reply call(String method, Map<String, Object> arguments) {
        DartSide.Reply reply = dart.invokeMethod(CHANNEL, method, arguments);
        runUntil(reply::isDone, 20_000);
        assertTrue("no reply to " + method, reply.isDone());
        return reply;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> eventsNamed(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Every event is a map whose "event" entry names it. The whole stream is rescanned on each
        // call, so conditions built on this see events as they arrive.
        for (Object e : events.events()) {
            Map<String, Object> map = (Map<String, Object>) e;
            if (name.equals(map.get("event"))) found.add(map);
        }
        return found;
    }

    void waitForEvent(String name, long maxMs) {
        runUntil(() -> !eventsNamed(name).isEmpty(), maxMs);
        // The failure message prints the whole event stream to show what did arrive instead.
        assertFalse("no " + name + " in " + events.events(), eventsNamed(name).isEmpty());
    }

    void waitForState(String state, long maxMs) {
        // Only the newest state event counts. A player that went to "playing" and then to "paused"
        // does not satisfy a wait for "playing".
        runUntil(() -> !eventsNamed("audio.onPlayerStateChanged").isEmpty()
                && state.equals(lastEvent("audio.onPlayerStateChanged").get("playerState")), maxMs);
        assertEquals(state, lastEvent("audio.onPlayerStateChanged").get("playerState"));
    }

    Map<String, Object> lastEvent(String name) {
        List<Map<String, Object>> list = eventsNamed(name);
        // With no event of that name yet, this asks for index -1 and throws, so callers wait first
        // or use it where the event must already be in the stream.
        return list.get(list.size() - 1);
    }

    private void setToken(String token) {
        // The same header map goes into both master and media playlist headers, so both kinds of
        // request carry the token.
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

        // Nothing is awaited before these checks, so onPrepared and onDuration are already in the
        // stream when play's reply arrives.
        assertEquals(true, reply.value());
        Map<String, Object> prepared = lastEvent("audio.onPrepared");
        assertEquals(true, prepared.get("isPrepared"));
        assertEquals("QRR", prepared.get("contentId"));
        // 7 was sent as an int but comes back as a Long, while the duration below compares as an
        // int.
        assertEquals(7L, prepared.get("audioRefNumber"));
        // A live stream has no duration for Dart.
        assertEquals(0, lastEvent("audio.onDuration").get("duration"));
        // The playing state may arrive after the reply, so it is waited for rather than read at
        // once.
        waitForEvent("audio.onPlayerStateChanged", 2_000);
        assertEquals("playing", lastEvent("audio.onPlayerStateChanged").get("playerState"));
        assertEquals("live", lastEvent("audio.onAudioType").get("audioType"));
    }

    @Test
    public void withPreroll3AnUnendedListFromAnotherEndpointIsEmptiedAndNothingOfItPlays() throws Exception {
        setToken("tok-2");
        // The server's served count is taken before the play so the check below can compare
        // against it.
        int before = served().size();
        // The master comes from 127.0.0.1; it names the live list on localhost, another endpoint,
        // whose body is replaced by an ended list without segments (with preroll=2 it plays).
        DartSide.Reply reply = call("play", args("playerId", "p1",
                "url", server.baseUrl() + "/hls/QRR/playlist.m3u8?preroll=3",
                "contentId", "QRR", "audioRefNumber", 1, "contentType", "radio", "playbackMode", "live"));

        // play answers false and reports onPlaybackFailed for QRR instead of preparing.
        assertEquals(false, reply.value());
        assertEquals("QRR", lastEvent("audio.onPlaybackFailed").get("contentId"));
        // No path was added to the server's served list during this play.
        assertEquals(before, served().size());
    }

    @Test
    public void setSourceUrlThenResumePlaysTheUrl() {
        setToken("tok-2");
        // setSourceUrl answers 1 without starting anything; preparation follows the resume, hence
        // the 10 s wait for onPrepared.
        assertEquals(1, call("setSourceUrl", args("playerId", "p1", "url", server.baseUrl() + "/hls/QRR/playlist.m3u8", "isLocal", false)).value());
        assertEquals(1, call("resume", args("playerId", "p1", "audioRefNumber", 0)).value());

        waitForEvent("audio.onPrepared", 10_000);
        waitForState("playing", 5_000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSourceWhoseFirstUrlFailsPlaysTheNextAndReportsBoth() {
        setToken("tok-2");
        String bad = server.baseUrl() + "/hls/QRR/gone/playlist.m3u8";
        String good = server.baseUrl() + "/hls/QRR/playlist.m3u8";
        // The failing URL is listed first, so it is attempt 0 and the good one is attempt 1.
        call("setSource", args("playerId", "p1", "type", "SolvolorUrlSource", "urls", Arrays.asList(bad, good),
                "contentId", "QRR", "audioRefNumber", 9, "contentType", "radio", "playbackMode", "live"));
        call("resume", args("playerId", "p1", "audioRefNumber", 9));

        // One onSourceUrlResult is sent per attempt, in attempt order. The test waits up to 30 s
        // for both.
        runUntil(() -> eventsNamed("audio.onSourceUrlResult").size() >= 2, 30_000);
        List<Map<String, Object>> results = eventsNamed("audio.onSourceUrlResult");
        assertEquals("failed", results.get(0).get("name"));
        assertEquals(0, results.get(0).get("attemptIndex"));
        assertEquals(bad, results.get(0).get("url"));
        // The failed attempt's report carries an error map; its code is compared exactly.
        assertEquals("AP232", ((Map<String, Object>) results.get(0).get("error")).get("code"));
        assertEquals("succeeded", results.get(1).get("name"));
        assertEquals(1, results.get(1).get("attemptIndex"));
        waitForState("playing", 5_000);
    }

    /**
     * Without setToken the media list is requested with no token.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aMediaListRefusedEndsThePlayWithAPreloadFailure() {
        // No token: the media list is refused (403), and no token refresh is asked for a media list.
        DartSide.Reply reply = call("play", args("playerId", "p1", "url", timeFreeUrl("QRR"), "contentId", "QRR-tf",
                "audioRefNumber", 2, "contentType", "radio", "playbackMode", "timeFree"));

        // The play answers false, and the preload report names the list's URL with an error code.
        assertEquals(false, reply.value());
        Map<String, Object> preload = lastEvent("audio.onPreloadResult");
        assertEquals(false, preload.get("success"));
        assertEquals("AP210", ((Map<String, Object>) preload.get("error")).get("code"));
        assertEquals(timeFreeUrl("QRR"), preload.get("url"));
        // No onLoadMediaListComplete is sent, so the failed preload is the only report about the
        // list.
        assertTrue(eventsNamed("audio.onLoadMediaListComplete").isEmpty());
    }

    private String timeFreeUrl(String station) {
        // 12 s of the station's programme, with the ad of stubs/server/hls/ads.json spliced in.
        return server.baseUrl() + "/hls/" + station + "/medialist.m3u8?start_at=20261215100000&end_at=20261215100012";
    }

    /**
     * The cues are put into the call only when non-null, so passing null sends no "cues" key at
     * all. setSource answers 1 without starting playback; a resume is still needed.
     */
    private void setTimeFreeSource(String contentId, int audioRefNumber, List<Map<String, Object>> cues) {
        setToken("tok-2");
        Map<String, Object> source = args(
                "playerId", "p1",
                "type", "SolvolorUrlSource",
                "urls", Arrays.asList(timeFreeUrl("QRR")),
                "contentId", contentId,
                "audioRefNumber", audioRefNumber,
                "contentType", "radio",
                "playbackMode", "timeFree");
        if (cues != null) source.put("cues", cues);
        assertEquals(1, call("setSource", source).value());
    }

    @SuppressWarnings("unchecked")
    private long position() {
        // getCurrentPosition answers with a map holding positionMs. Reading it as a Number accepts
        // either Integer or Long. After stop the reply is null, so this helper must not be used
        // then.
        Map<String, Object> reply = (Map<String, Object>) call("getCurrentPosition", args("playerId", "p1")).value();
        return ((Number) reply.get("positionMs")).longValue();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pauseResumeSeekVolumeRateStopAndReleaseAnswerAndTakeEffect() {
        setTimeFreeSource("QRR-tf", 3, null);
        // The list is loaded before resuming, so the duration asked for next covers the whole
        // list.
        waitForEvent("audio.onLoadMediaListComplete", 5_000);
        assertEquals(1, call("resume", args("playerId", "p1", "audioRefNumber", 3)).value());
        waitForEvent("audio.onPrepared", 10_000);
        waitForState("playing", 5_000);

        // Six programme segments and the two of the ad, 2 s each.
        Map<String, Object> duration = (Map<String, Object>) call("getDuration", args("playerId", "p1")).value();
        assertEquals(16_000, duration.get("duration"));
        assertEquals("QRR-tf", duration.get("contentId"));

        // The paused state is already in the stream when the pause reply returns, so it is read
        // without waiting.
        call("pause", args("playerId", "p1", "audioRefNumber", 3));
        assertEquals("paused", lastEvent("audio.onPlayerStateChanged").get("playerState"));
        // A call addressed to another playback is ignored.
        call("resume", args("playerId", "p1", "audioRefNumber", 4));
        assertEquals("paused", lastEvent("audio.onPlayerStateChanged").get("playerState"));

        // The player stays paused through the seek, so position() reads exactly 8_000 rather than
        // a value that has moved on. The reply echoes audioRefNumber as a Long.
        Map<String, Object> seek = (Map<String, Object>) call("seek", args("playerId", "p1", "position", 8_000, "audioRefNumber", 3)).value();
        assertEquals(3L, seek.get("audioRefNumber"));
        waitForEvent("audio.onSeekComplete", 2_000);
        assertEquals(8_000L, position());

        // Each of these setters answers with a map naming the current contentId instead of a bare
        // success value.
        assertEquals("QRR-tf", ((Map<String, Object>) call("setVolume", args("playerId", "p1", "volume", 0.5)).value()).get("contentId"));
        assertEquals("QRR-tf", ((Map<String, Object>) call("setBalance", args("playerId", "p1", "balance", -0.5)).value()).get("contentId"));
        assertEquals("QRR-tf", ((Map<String, Object>) call("setPlaybackRate", args("playerId", "p1", "playbackRate", 2.0)).value()).get("contentId"));
        call("resume", args("playerId", "p1", "audioRefNumber", 3));
        waitForState("playing", 5_000);
        // A condition that is never true makes runUntil pump exactly 2 s of looper time: 100
        // passes of 20 ms.
        runUntil(() -> false, 2_000);
        // At rate 2 the two seconds played cover four seconds of the programme.
        long played = position() - 8_000L;
        // At rate 2, two seconds cover about 4_000 ms of the programme. The ±500 ms window absorbs
        // the time from resume to playing and the looper's 20 ms steps.
        assertTrue("played " + played, played >= 3_500L && played <= 4_500L);

        call("stop", args("playerId", "p1", "audioRefNumber", 3));
        // Once stopped, nothing is loaded, so there is no position and the reply is null.
        assertEquals(null, call("getCurrentPosition", args("playerId", "p1")).value());
        // release and dispose both answer 1, but only dispose removes the player; later calls on
        // it then fail.
        assertEquals(1, call("release", args("playerId", "p1")).value());
        assertEquals(1, call("dispose", args("playerId", "p1")).value());
        // A disposed player is gone.
        DartSide.Reply gone = call("getDuration", args("playerId", "p1"));
        assertNotNull(gone.errorCode());
        assertTrue(gone.errorMessage(), gone.errorMessage().contains("disposed"));
    }

    @Test
    public void aRejectedPlaylistAsksDartForATokenAndPlaysWithIt() {
        // Every call on the appapi channel is answered with "tok-3", and no header token is set,
        // so the playlist is first refused.
        dart.setMethodCallHandler("solvolor/audioplayers/appapi", (call, result) -> result.success("tok-3"));
        DartSide.Reply reply = call("play", args(
                "playerId", "p1",
                "url", server.baseUrl() + "/hls/QRR/playlist.m3u8",
                "contentId", "QRR",
                "audioRefNumber", 1,
                "contentType", "radio",
                "playbackMode", "live"));

        assertEquals(true, reply.value());
        // The plugin's first call on appapi was getAuthToken, and the play then prepared with the
        // token it returned.
        assertEquals("getAuthToken", dart.callsOn("solvolor/audioplayers/appapi").get(0).method);
        assertEquals(true, lastEvent("audio.onPrepared").get("isPrepared"));
    }

    @Test
    public void noTokenInTimeFailsThePlayback() {
        // Dart never answers getAuthToken: each try ends as AuthResult.TimedOut after 6 s.
        dart.setMethodCallHandler("solvolor/audioplayers/appapi", (call, result) -> { });
        // invokeMethod is used directly because call() gives up after 20 s, while the token waits
        // here need up to 90 s.
        DartSide.Reply reply = dart.invokeMethod(CHANNEL, "play", args(
                "playerId", "p1",
                "url", server.baseUrl() + "/hls/QRR/playlist.m3u8",
                "contentId", "QRR",
                "audioRefNumber", 1,
                "contentType", "radio",
                "playbackMode", "live"));
        runUntil(reply::isDone, 90_000);

        assertEquals(false, reply.value());
        // At least one token request reached Dart before the play failed.
        assertFalse(dart.callsOn("solvolor/audioplayers/appapi").isEmpty());
        Map<String, Object> failed = lastEvent("audio.onPlaybackFailed");
        assertEquals("QRR", failed.get("contentId"));
        // The player never reported being prepared.
        assertTrue(eventsNamed("audio.onPrepared").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void setNextAdvancesOffTimerPausesAndNetworkTimeoutIsChecked() {
        setToken("tok-2");
        assertEquals(true, call("play", args("playerId", "p1", "url", server.baseUrl() + "/hls/QRR/playlist.m3u8",
                "contentId", "QRR", "audioRefNumber", 1, "contentType", "radio", "playbackMode", "live")).value());

        // setNext queues QRR2 and answers with its contentId. advanceToNext then switches to it,
        // answering with contentId and audioRefNumber 2 as a Long, and sends onAdvance.
        Map<String, Object> next = (Map<String, Object>) call("setNext", args("playerId", "p1",
                "url", server.baseUrl() + "/hls/QRR2/playlist.m3u8", "contentId", "QRR2", "audioRefNumber", 2,
                "contentType", "radio", "playbackMode", "live")).value();
        assertEquals("QRR2", next.get("contentId"));
        Map<String, Object> advanced = (Map<String, Object>) call("advanceToNext", args("playerId", "p1")).value();
        assertEquals("QRR2", advanced.get("contentId"));
        assertEquals(2L, advanced.get("audioRefNumber"));
        assertEquals("QRR2", lastEvent("audio.onAdvance").get("contentId"));
        // This waits for a state event that carries QRR2, so the "playing" checked next belongs to
        // the new item.
        runUntil(() -> "QRR2".equals(lastEvent("audio.onPlayerStateChanged").get("contentId")), 10_000);
        assertEquals("playing", lastEvent("audio.onPlayerStateChanged").get("playerState"));

        // With 0 minutes the off timer fires at once. It pauses the current item and names it in
        // onPausedByOffTimer.
        call("setOffTimer", args("playerId", "p1", "minutes", 0));
        waitForEvent("audio.onPausedByOffTimer", 5_000);
        assertEquals("QRR2", lastEvent("audio.onPausedByOffTimer").get("contentId"));
        assertEquals("paused", lastEvent("audio.onPlayerStateChanged").get("playerState"));

        // A timeout of 0 is refused with AndroidAudioError, while 3_000 is accepted with a null
        // value.
        assertEquals("AndroidAudioError", call("setNetworkTimeout", args("playerId", "p1", "timeout", 0)).errorCode());
        assertEquals(null, call("setNetworkTimeout", args("playerId", "p1", "timeout", 3_000)).value());
    }

    @Test
    public void aBadUrlAnswersAndroidAudioError() {
        // A URL without a scheme makes java.net.URL throw MalformedURLException with the message
        // "no protocol: " followed by the URL. The reply carries that message through unchanged.
        DartSide.Reply reply = call("play", args("playerId", "p1", "url", "no-scheme/playlist.m3u8",
                "contentId", "QRR", "audioRefNumber", 1, "contentType", "radio", "playbackMode", "live"));

        assertEquals("AndroidAudioError", reply.errorCode());
        assertEquals("no protocol: no-scheme/playlist.m3u8", reply.errorMessage());
        // The exception crosses as its stack trace, as the standard codec carries it.
        assertTrue(((String) reply.errorDetails()).startsWith("java.net.MalformedURLException"));
    }

    @Test
    public void losingTheAudioFocusPausesAndTellsDart() {
        setToken("tok-2");
        assertEquals(true, call("play", args("playerId", "p1", "url", server.baseUrl() + "/hls/QRR/playlist.m3u8",
                "contentId", "QRR", "audioRefNumber", 1, "contentType", "radio", "playbackMode", "live")).value());
        waitForEvent("audio.onPlayerStateChanged", 2_000);

        android.media.AudioManager audioManager = (android.media.AudioManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        // Robolectric's ShadowAudioManager keeps the last focus request, so the listener the
        // player registered can be reached from here.
        org.robolectric.shadows.ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest();
        assertNotNull("playback asked for the audio focus", request);
        // AUDIOFOCUS_LOSS is the permanent loss; the player must pause and send onLostAudioFocus.
        request.listener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
        runUntil(() -> !eventsNamed("audio.onLostAudioFocus").isEmpty(), 2_000);

        assertFalse(eventsNamed("audio.onLostAudioFocus").isEmpty());
        assertEquals("paused", lastEvent("audio.onPlayerStateChanged").get("playerState"));
    }

    @Test
    public void theGlobalSetAudioContextAppliesTheModeAndSpeakerphoneItSends() {
        // The global channel takes its settings as ints. audioMode 3 is the value of
        // AudioManager.MODE_IN_COMMUNICATION, which is read back below.
        DartSide.Reply reply = dart.invokeMethod(CHANNEL + ".global", "setAudioContext", args("isSpeakerphoneOn", true,
                "stayAwake", false, "contentType", 2, "usageType", 1, "audioFocus", 1, "audioMode", 3));
        runUntil(reply::isDone, 2_000);

        // setAudioContext answers 1, and the mode and speakerphone state are then set on the
        // AudioManager.
        assertEquals(1, reply.value());
        android.media.AudioManager audioManager = (android.media.AudioManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(android.media.AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAdTagsOfTheMediaListGiveCompanionTrackingQuartileAndCueEvents() {
        // Cue c1 is set at 7_000 ms, one second after the ad ends at 6 s.
        setTimeFreeSource("QRR-tf", 5, Arrays.asList(args("id", "c1", "positionMillis", 7_000)));
        call("resume", args("playerId", "p1", "audioRefNumber", 5));

        // The companion event gives the ad id, the image URL on the server and the image's
        // tracking URLs.
        waitForEvent("audio.onCompanionImg", 10_000);
        Map<String, Object> companion = lastEvent("audio.onCompanionImg");
        assertEquals("qrr-ad-1", companion.get("adId"));
        assertEquals(server.baseUrl() + "/img/qrr-ad-1.png", companion.get("companionImgPath"));
        assertEquals(Arrays.asList(server.baseUrl() + "/track/qrr-ad-1?e=companionImpression"), companion.get("companionImgTracking"));

        // The ad runs from 2 s to 6 s of the list: its boundaries fire as playback passes them.
        runUntil(() -> eventsNamed("audio.onAdTet").stream().anyMatch(e -> "complete".equals(e.get("trackingType"))), 20_000);
        // The waits end once "complete" arrives, so all earlier tracking events are already in the
        // list.
        List<String> types = new ArrayList<>();
        for (Map<String, Object> e : eventsNamed("audio.onAdTet")) {
            assertEquals("qrr-ad-1", e.get("adId"));
            types.add((String) e.get("trackingType"));
        }
        // The order is fixed. For the 4 s ad starting at 2 s, the quartile marks fall at 3, 4 and
        // 5 s and complete at 6 s.
        assertEquals(Arrays.asList("start", "Impression", "firstQuartile", "midpoint", "thirdQuartile", "complete"), types);
        // Given the order above, index 3 is the midpoint event, which carries only its own
        // tracking URL.
        assertEquals(Arrays.asList(server.baseUrl() + "/track/qrr-ad-1?e=midpoint"), eventsNamed("audio.onAdTet").get(3).get("urls"));

        Map<String, Object> replacement = lastEvent("audio.onAdReplacement");
        assertEquals("qrr-ad-1", replacement.get("adId"));
        assertEquals(true, replacement.get("replacing"));
        // The replacement duration is the ad's length as a Double: 6 − 2 = 4.0 s.
        assertEquals(4.0, replacement.get("duration"));
        assertEquals(Arrays.asList(server.baseUrl() + "/track/qrr-ad-1?e=tracking"), lastEvent("audio.onAdTracking").get("urls"));

        // The cue fires once playback passes 7 s and names the source's contentId.
        waitForEvent("audio.onCuePoint", 5_000);
        Map<String, Object> cue = lastEvent("audio.onCuePoint");
        assertEquals("c1", cue.get("id"));
        assertEquals("QRR-tf", cue.get("contentId"));
    }

    @SuppressWarnings("unchecked")
    private List<String> served() throws Exception {
        // The server answers with a JSON array of the paths it has served, in order. Callers slice
        // it from a count taken earlier to see only one play's fetches.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/hls/served").openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            org.json.JSONArray list = new org.json.JSONArray(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            List<String> out = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) out.add(list.getString(i));
            return out;
        }
    }

    /**
     * audioRefNumber is 1 plus the number of ads already heard, so the two plays in
     * anAdPlayedOnceIsLeftOutOfTheNextPlay use 1 and then 2.
     */
    private List<String> playPodcast(List<String> playedAdIdList) throws Exception {
        int before = served().size();
        DartSide.Reply reply = call("play", args(
                "playerId", "p1",
                "url", server.baseUrl() + "/podcast/pod1/medialist.m3u8",
                "contentId", "pod1",
                "audioRefNumber", 1 + playedAdIdList.size(),
                "contentType", "podcast",
                "playbackMode", "live",
                "playedAdIdList", playedAdIdList));
        // A podcast play answers true once started, even though its segments are still being
        // fetched.
        assertEquals(true, reply.value());
        // ExoPlayer buffers the whole list ahead; wait for its last segment.
        runUntil(() -> {
            // The lambda cannot throw checked exceptions, so a failed fetch of the served list
            // becomes an AssertionError that ends the test.
            try {
                List<String> now = served();
                return now.subList(before, now.size()).contains("/podcast/pod1/seg5.aac");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000);
        List<String> all = served();
        // Only the paths fetched since this play began are returned.
        return all.subList(before, all.size());
    }

    /** A podcast's ads stand at positions in its media: each reports its start, impression, quartiles and complete to Dart. */
    @Test
    public void aPodcastsAdsReportTheirTrackingEvents() throws Exception {
        playPodcast(new ArrayList<>());
        // The wait ends on pod1-mid's "complete", the last tracking event expected.
        runUntil(() -> eventsNamed("audio.onAdTet").stream().anyMatch(e -> "pod1-mid".equals(e.get("adId")) && "complete".equals(e.get("trackingType"))), 30_000);
        for (String ad : Arrays.asList("pod1-pre", "pod1-mid")) {
            List<String> types = new ArrayList<>();
            for (Map<String, Object> e : eventsNamed("audio.onAdTet")) if (ad.equals(e.get("adId"))) types.add((String) e.get("trackingType"));
            // The ad id is the assertion message, so a failure shows which ad's sequence was
            // wrong.
            assertEquals(ad, Arrays.asList("start", "Impression", "firstQuartile", "midpoint", "thirdQuartile", "complete"), types);
        }
        // The first firstQuartile event of pod1-mid carries exactly that ad's firstQuartile
        // tracking URL.
        assertEquals(Arrays.asList(server.baseUrl() + "/track/pod1-mid?e=firstQuartile"), eventsNamed("audio.onAdTet").stream()
                .filter(e -> "firstQuartile".equals(e.get("trackingType")) && "pod1-mid".equals(e.get("adId"))).findFirst().get().get("urls"));
    }

    @Test
    public void anAdPlayedOnceIsLeftOutOfTheNextPlay() throws Exception {
        List<String> first = playPodcast(new ArrayList<>());
        // The first play fetches segments of both the pre-roll and the mid-roll.
        assertTrue(first.toString(), first.contains("/hls/ads/pod1-pre/seg0.aac"));
        assertTrue(first.toString(), first.contains("/hls/ads/pod1-mid/seg1.aac"));
        assertEquals("pod1", lastEvent("audio.onLoadMediaListComplete").get("contentId"));
        // The podcast's ad clock starts where its timeline does: the pre-roll's start is placed.
        waitForEvent("audio.onAdReplacement", 5_000);
        // The first replacement event names the pre-roll.
        assertEquals("pod1-pre", eventsNamed("audio.onAdReplacement").get(0).get("adId"));

        // Dart sends back the ads the user has heard.
        List<String> second = playPodcast(Arrays.asList("pod1-mid"));
        // With pod1-mid listed as heard, the pre-roll is still fetched and the mid-roll is not.
        // The podcast's own seg3 is still fetched.
        assertTrue(second.toString(), second.contains("/hls/ads/pod1-pre/seg0.aac"));
        assertFalse(second.toString(), second.contains("/hls/ads/pod1-mid/seg0.aac"));
        assertTrue(second.toString(), second.contains("/podcast/pod1/seg3.aac"));
    }

    @Test
    public void releaseAfterAPlayUnloadsIt() {
        setToken("tok-2");
        call("play", args("playerId", "p1", "url", server.baseUrl() + "/hls/QRR/playlist.m3u8",
                "contentId", "QRR", "audioRefNumber", 7, "contentType", "radio", "playbackMode", "live"));
        waitForState("playing", 2_000);

        // release answers 1 and, unlike dispose, leaves p1 able to answer calls.
        assertEquals(1, call("release", args("playerId", "p1")).value());
        // Nothing is loaded any more, so there is no position to report.
        assertEquals(null, call("getCurrentPosition", args("playerId", "p1")).value());
    }
}
