/*
 * Tests ShareInfo.createShare with a SolvolorManager whose area authentication has finished
 * against a StandInServer. setUp registers Firebase Analytics and sets TestMeta's private location
 * by reflection. It downloads the service config from the server and builds SolvolorUIBackground
 * and SolvolorManager on a Robolectric activity. It then starts area authentication and idles the
 * main looper until authentication stops or 60 seconds pass. program() builds an item in Tokyo
 * time with a padded title, an HTML description, an image and a twitter meta tag, and the tests
 * check the URL, text, hashtags and caption built from it.
 */
package jp.solvolor.player.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.FirebaseEventManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibClient.TestMeta;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the share dialog sends for a program: the share URL (station and tuned time), the text in
 * its long, short and TV forms, the hashtags (always with #solvolor) and the caption from the
 * program's description, for a station the area authentication knows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInfoTest {
    private StandInServer server;
    private SolvolorManager manager;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // As the app's start does.
        FirebaseEventManager.getInstance().setFirebaseAnalytics(FirebaseAnalytics.getInstance(app));
        TestMeta meta = new TestMeta(app, server.baseUrl());
        // location is private in TestMeta, so it is made accessible and set through reflection.
        Field location = TestMeta.class.getDeclaredField("location");
        location.setAccessible(true);
        location.set(meta, "35.68,139.76,gps"); // Tokyo
        String configUrl = server.baseUrl() + "/res/app/config/aSmartPhone7o.xml";
        HttpURLConnection c = (HttpURLConnection) new URL(configUrl).openConnection();
        // The config bytes are fetched from the server before SolvolorServiceConfigManager is
        // built, so the manager works from the server's own file.
        SolvolorServiceConfigManager config = new SolvolorServiceConfigManager(configUrl, c.getInputStream().readAllBytes());
        SolvolorUIBackground background = new SolvolorUIBackground(app, new Handler(Looper.getMainLooper()), meta, true, false, false, config);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new SolvolorManager(act, background, null);
        manager.onActivityResume();
        // The wait below caps authentication at 60 seconds, idling the main looper every 20 ms
        // until area_auth reports it has stopped.
        manager.startAreaAuth(true);
        long limit = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!background.area_auth.is_runnning()) break;
            Thread.sleep(20);
        }
        // One more idle delivers anything posted as authentication ended, before a test reads the
        // station list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SolvolorProgram.Item program(String stationId) {
        // Built in Tokyo's zone so the start time is that wall-clock hour whatever the machine's
        // default zone is.
        Calendar start = Calendar.getInstance(SolvolorTime.tz_tokyo);
        start.set(2026, Calendar.JANUARY, 10, 13, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        SolvolorProgram.Item item = new SolvolorProgram.Item();
        item.station_id = stationId;
        // The title is padded with spaces so the test can show which text forms keep them and
        // which trim them.
        item.title = " 昼の音楽 ";
        item.time_start = start.getTimeInMillis();
        item.time_end = start.getTimeInMillis() + 2 * 3600_000L;
        // The HTML description becomes the link caption once its tags are dropped.
        item.desc = "<p>今日の<b>特集</b></p>";
        item.img = "https://img.example/p.png";
        // A meta entry named twitter supplies the program's own hashtag.
        SolvolorProgram.Meta tag = new SolvolorProgram.Meta();
        tag.name = "twitter";
        tag.value = "#hirumusic";
        item.list_meta = new SolvolorProgram.MetaList();
        item.list_meta.add(tag);
        return item;
    }

    @Test
    public void aProgramIsSharedWithItsStationTimeTextAndTags() {
        SolvolorProgram.Item item = program("TBS");
        // The tuned time is 600000 ms, or 10 minutes, after the 13:00 start, which shows up as
        // 131000 at the end of the URL's t value (yyyyMMddHHmmss).
        long tuned = item.time_start + 600_000L;
        String stationName = manager.findStationFromID("TBS").name;

        ShareInfo share = ShareInfo.createShare(manager, item, null, tuned, false, false, false);
        assertEquals(server.baseUrl() + "/share/?sid=TBS&t=20260110131000", share.url_share);
        // The long form keeps the title's padding and joins title and station with │; the message
        // argument prints the actual text when the check fails.
        assertTrue(share.text, share.text.startsWith(" 昼の音楽 │" + stationName + "│"));
        // #solvolor always comes first, followed by the program's twitter tag.
        assertEquals("#solvolor #hirumusic", share.hashtag);
        assertEquals("今日の特集", share.link_caption);
        assertEquals("https://img.example/p.png", share.url_picture);

        // With the fifth argument true, the title and station name are trimmed and spaced around
        // │. The two calls differ in their last two flags, and only the first call's text ends
        // with " |".
        assertEquals("昼の音楽 │ " + stationName.trim() + " |",
                ShareInfo.createShare(manager, item, null, tuned, true, false, true).text);
        assertEquals("昼の音楽 │ " + stationName.trim(),
                ShareInfo.createShare(manager, item, null, tuned, true, true, false).text);
    }

    @Test
    public void aStationTheAreaAuthenticationDoesNotKnowIsNotShared() {
        // createShare returns null when the manager does not know the station id.
        assertNull(ShareInfo.createShare(manager, program("NOSUCH"), null, 0, false, false, false));
    }
}
