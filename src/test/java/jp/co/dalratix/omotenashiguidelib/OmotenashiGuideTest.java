/*
 * Runs the guide SDK end to end under Robolectric against a local HTTP server, with the
 * configuration, language and calls that SoundUDService uses. Each test gets its own server and a
 * guide whose singleton is cleared and reconfigured, and every notification the guide broadcasts
 * locally is collected in `received`. Tests sync first, start the microphone sensor, then push
 * decoder output through hear(), which idles the main looper so the resulting broadcasts are
 * already collected when last() picks the newest one of an action. tearDown stops the guide and
 * the server.
 */
package jp.co.dalratix.omotenashiguidelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalratix.android.ookdecoder.OOKDecoderNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.dalratix.omotenashiguidelib.defaultcommand.SUDNotificationEnum;
import jp.co.dalratix.omotenashiguidelib.exceptions.NetworkUnreachableException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceListFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDEmergencyAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDSpot;
import server.StandInServer;

/**
 * The guide SDK's jobs as SoundUDService drives them (same configuration, language and calls),
 * against the stand-in of the guide's servers: sync, a trigger heard by the microphone becoming
 * town info, the on-demand download of an unknown trigger, and the log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class OmotenashiGuideTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's server state or
     * logs.
     */
    private StandInServer server;
    private Application app;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty each time and
     * fills in arrival order.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // serverBaseUrl is static, so it must be set before setConfiguration and before any
        // request for the guide to talk to this test's server.
        OmotenashiGuide.serverBaseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton so getInstance cannot hand back a guide configured, synced or
        // started by an earlier test.
        Field instance = OmotenashiGuide.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // What SoundUDService.initSoundUD does.
        OmotenashiGuide.setConfiguration(app, new Configuration("YOUR_APP_ID", "YOUR_SECRET_KEY"));
        IntentFilter filter = new IntentFilter();
        // Listens for every SUDNotificationEnum action, so last() can find any notification the
        // guide sends.
        for (SUDNotificationEnum action : SUDNotificationEnum.values()) filter.addAction(action.toString());
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // Stops the guide even in tests that never started it; getInstance returns the instance
        // configured in setUp or by the test.
        OmotenashiGuide.getInstance().stop(null);
        server.stop();
    }

    /**
     * Full text sync followed by choosing "ja", the same order the first test checks, so heard
     * triggers resolve to Japanese content.
     */
    private OmotenashiGuide syncedGuide() throws Exception {
        OmotenashiGuide guide = OmotenashiGuide.getInstance();
        guide.sync(OmotenashiGuide.SyncTypeEnum.TextFull, (total, current) -> { });
        guide.setLanguageCode("ja");
        return guide;
    }

    /** What the microphone's decoder delivers for a trigger code "5:1:payload". */
    private static void hear(String payloadHex) {
        // Two hex digits make one byte, e.g. "abcc1234" gives 0xab, 0xcc, 0x12, 0x34; an odd
        // trailing digit is dropped by the integer division.
        byte[] payload = new byte[payloadHex.length() / 2];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
        }
        OOKDecoderNative.feed(1, 5, 0, payload);
        // The guide's delivery runs through the main looper, so idling it here makes the
        // broadcasts land in `received` before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans the whole list and keeps the newest match; returns null when none arrived, so a
     * caller's getSerializableExtra then fails with a NullPointerException.
     */
    private Intent last(SUDNotificationEnum action) {
        Intent found = null;
        for (Intent intent : received) {
            if (action.toString().equals(intent.getAction())) found = intent;
        }
        return found;
    }

    @Test
    public void syncFetchesTheGroupAndAnUpdateSyncFindsNothingNewer() throws Exception {
        OmotenashiGuide guide = OmotenashiGuide.getInstance();
        long size = guide.getSyncDataSize(OmotenashiGuide.SyncTypeEnum.TextFull);
        // The size is asked before any sync, so it counts the whole text data set.
        assertTrue(size > 0);
        List<int[]> progress = new ArrayList<>();
        guide.sync(OmotenashiGuide.SyncTypeEnum.TextFull, (total, current) -> progress.add(new int[]{total, current}));
        // The final progress report must have current equal to 1.
        assertEquals(1, progress.get(progress.size() - 1)[1]);
        assertEquals(OmotenashiGuide.SyncTypeEnum.TextFull, guide.getSyncType());
        assertNotNull(guide.getLastSyncDate());

        guide.setLanguageCode("ja");
        assertEquals("ja", guide.getCurrentLanguage().getCode());
        // Right after a full sync the server has nothing newer, so the update size is zero.
        assertEquals(0, guide.getUpdateSyncDataSize());
    }

    @Test
    public void syncFailsWithoutNetworkOrWithARefusedKey() throws Exception {
        // Reconfiguring with a key the server refuses makes the resource list fetch fail.
        OmotenashiGuide.setConfiguration(app, new Configuration("YOUR_APP_ID", "another key"));
        try {
            OmotenashiGuide.getInstance().sync(OmotenashiGuide.SyncTypeEnum.TextFull, null);
            fail();
        } catch (ResourceListFetchFailedException expected) {
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the guide checks connectivity first and throws
        // NetworkUnreachableException instead of requesting.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            OmotenashiGuide.getInstance().getSyncDataSize(OmotenashiGuide.SyncTypeEnum.TextFull);
            fail();
        } catch (NetworkUnreachableException expected) {
        }
        // Neither call succeeded, so no sync date was ever recorded.
        assertNull(OmotenashiGuide.getInstance().getLastSyncDate());
    }

    @Test
    public void heardTriggerBecomesTownInfo() throws Exception {
        OmotenashiGuide guide = syncedGuide();
        // SoundUDService.startSoundUD
        guide.start(EnumSet.of(OmotenashiGuide.SensorModeEnum.Mic));
        guide.stopPolling();
        assertTrue(guide.isStarted());

        // An announce notification carries both the content and the spot it belongs to.
        hear("abcc1234");
        Intent announce = last(SUDNotificationEnum.AnnounceContentReceived);
        assertEquals("次は渋谷です", ((SUDAnnounce) announce.getSerializableExtra("Content")).getText());
        assertEquals("渋谷駅", ((SUDSpot) announce.getSerializableExtra("Spot")).getTitle());

        hear("00040000");
        Intent emergency = last(SUDNotificationEnum.EmergencyAnnounceContentReceived);
        assertEquals("地震が発生しました", ((SUDEmergencyAnnounce) emergency.getSerializableExtra("Content")).getText());

        // SoundUDService.stopSoundUD: nothing heard after the stop reaches the app.
        guide.stop(null);
        // Notifications received so far; hearing the same trigger after stop must add none.
        int count = received.size();
        hear("abcc1234");
        assertEquals(count, received.size());
    }

    @Test
    public void modifierBitsChooseTheAnnouncedPreset() throws Exception {
        OmotenashiGuide guide = syncedGuide();
        guide.start(EnumSet.of(OmotenashiGuide.SensorModeEnum.Mic));
        // 0x5679 and 0x5678 differ only in the lowest bit of their top 16, and a 5:1 code with a
        // 32-bit payload keeps its top 14 bits as identifier, so both reach the same trigger and
        // only the bits after the identifier pick the preset.
        hear("56790000");
        Intent announce = last(SUDNotificationEnum.AnnounceContentReceived);
        assertEquals("銀座線は3番線から発車します", ((SUDAnnounce) announce.getSerializableExtra("Content")).getText());
        hear("56780000");
        announce = last(SUDNotificationEnum.AnnounceContentReceived);
        assertEquals("山手線は3番線から発車します", ((SUDAnnounce) announce.getSerializableExtra("Content")).getText());
    }

    @Test
    public void unknownTriggerIsDownloadedOnDemandAndDelivered() throws Exception {
        OmotenashiGuide guide = syncedGuide();
        guide.start(EnumSet.of(OmotenashiGuide.SensorModeEnum.Mic));
        // A trigger missing from the synced data gives ContentReceivedError with "ContentNotFound"
        // and a URL-safe Base64 ContentId of the full code string.
        hear("12340000");
        Intent error = last(SUDNotificationEnum.ContentReceivedError);
        assertEquals("ContentNotFound", error.getStringExtra("Error"));
        String contentId = error.getStringExtra("ContentId");
        assertEquals("5:1:12340000", new String(Base64.decode(contentId, Base64.URL_SAFE), StandardCharsets.UTF_8));

        // SoundUDService.errorReceiver asks for the content.
        guide.contentDownload(contentId);
        ShadowLooper.idleMainLooper();
        Intent announce = last(SUDNotificationEnum.AnnounceContentReceived);
        assertEquals("ハチ公口はこちらです", ((SUDAnnounce) announce.getSerializableExtra("Content")).getText());
    }

    @Test
    public void savedLogIsUploaded() throws Exception {
        OmotenashiGuide guide = syncedGuide();
        // SoundUDService.startLog and setLogItem
        Set<String> genres = new HashSet<>();
        genres.add(SUDNotificationEnum.AnnounceContentReceived.toString());
        // Only notifications whose action name is in this set are saved to the log.
        guide.activateLogSave(genres);
        assertTrue(guide.setCustomLogInfo(new CustomLogInfo("ad-1", "listener-7", "tokyo")));
        guide.start(EnumSet.of(OmotenashiGuide.SensorModeEnum.Mic));
        hear("abcc1234");

        // The assertions right after expect the upload finished and the local
        // OmotenashiGuideLog/log.txt under the files directory removed by the time sendLog
        // returns.
        guide.sendLog();
        assertTrue(!new File(app.getFilesDir(), "OmotenashiGuideLog/log.txt").exists());
        // Reads back what the server stored, which must include both the custom log info and the
        // logged action name.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/oguide/api/logs").openConnection();
        String logs = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(logs, logs.contains("listener-7") && logs.contains("AnnounceContentReceived"));
    }
}
