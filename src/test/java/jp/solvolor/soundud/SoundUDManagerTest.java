package jp.solvolor.soundud;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalratix.android.ookdecoder.OOKDecoderNative;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.soundud.service.SoundUDService;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.solvolor.player.MainScreenRig.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Town info by sound as the app drives it: SoundUDManager enables SoundUDService, which syncs the
 * guide from its servers (the stand-in) and listens on the microphone; a heard trigger becomes a
 * received item that the town-info list reads back; disabling stops the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundUDManagerTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        OmotenashiGuide.serverBaseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // As App1.onCreate does before any screen makes its SoundUDManager.
        RealmOperation.initRealm(app);
        Field instance = OmotenashiGuide.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The service's static state of an earlier test's instance.
        Field service = SoundUDService.class.getDeclaredField("refService");
        service.setAccessible(true);
        service.set(null, null);
        Field foreground = SoundUDService.class.getDeclaredField("isForeground");
        foreground.setAccessible(true);
        foreground.set(null, false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Field instance = OmotenashiGuide.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) OmotenashiGuide.getInstance().stop(null);
    }

    /** What the microphone's decoder delivers for a heard trigger code. */
    private static void hear(String payloadHex) {
        byte[] payload = new byte[payloadHex.length() / 2];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
        }
        OOKDecoderNative.feed(1, 5, 0, payload);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enabledReceptionTurnsAHeardTriggerIntoTownInfo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoundUDManager manager = new SoundUDManager(activity, null);
        manager.deleteReceivedData(uuids(manager.getReceivedData(SoundUDManager.ReadTypeEnum.All)));

        manager.enable();
        // The first enable starts the service in the foreground.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SoundUDService.ACTION_SOUNDUD_ENABLE, start.getAction());
        assertTrue(start.getBooleanExtra("AddForeground", false));
        Robolectric.buildService(SoundUDService.class, start).create().startCommand(0, 1);
        assertTrue(manager.getState());
        assertTrue(OmotenashiGuide.getInstance().isStarted());

        boolean[] synced = new boolean[1];
        manager.sync(new SoundUDManager.SyncListener() {
            @Override public void onSuccess() { synced[0] = true; }
            @Override public void onFailed(SoundUDManager.SyncError error) { fail(error.toString()); }
            @Override public void onSyncProgress(int totalCount, int current) { }
        });
        waitFor("the guide", () -> synced[0]);

        hear("abcc1234");
        waitFor("the guide", () -> !manager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread).isEmpty());
        SoundUDReceivedData item = manager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread).get(0);
        assertEquals("渋谷駅", item.getSpotTitle());
        assertEquals("次は渋谷です", item.getContentText());
        assertFalse(item.isEmergency());

        manager.makeReadReceivedData(uuids(manager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread)));
        assertTrue(manager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread).isEmpty());
        assertEquals(1, manager.getReceivedData(SoundUDManager.ReadTypeEnum.Read).size());

        manager.disable();
        assertFalse(manager.getState());
        assertFalse(OmotenashiGuide.getInstance().isStarted());
    }

    @Test
    public void onlyEmergencyReceptionKeepsNoOrdinaryAnnouncement() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoundUDManager manager = new SoundUDManager(activity, null);
        manager.deleteReceivedData(uuids(manager.getReceivedData(SoundUDManager.ReadTypeEnum.All)));
        manager.receiveOnlyEmergency(true);
        manager.enable();
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !SoundUDService.ACTION_SOUNDUD_ENABLE.equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertTrue(start.getBooleanExtra("extra_receive_only_emergency", false));
        Robolectric.buildService(SoundUDService.class, start).create().startCommand(0, 1);
        boolean[] synced = new boolean[1];
        manager.sync(new SoundUDManager.SyncListener() {
            @Override public void onSuccess() { synced[0] = true; }
            @Override public void onFailed(SoundUDManager.SyncError error) { fail(error.toString()); }
            @Override public void onSyncProgress(int totalCount, int current) { }
        });
        waitFor("the guide", () -> synced[0]);

        hear("abcc1234");
        hear("00040000");
        waitFor("the guide", () -> !manager.getReceivedData(SoundUDManager.ReadTypeEnum.All).isEmpty());
        Thread.sleep(200);
        List<SoundUDReceivedData> all = manager.getReceivedData(SoundUDManager.ReadTypeEnum.All);
        assertEquals(1, all.size());
        assertTrue(all.get(0).isEmergency());
        assertEquals("地震が発生しました", all.get(0).getContentText());
        manager.disable();
    }

    @Test
    public void theLogOfWhatWasHeardIsUploadedWithTheAppsItems() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoundUDManager manager = new SoundUDManager(activity, null);
        manager.enable();
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !SoundUDService.ACTION_SOUNDUD_ENABLE.equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(SoundUDService.class, start).create().startCommand(0, 1);
        boolean[] synced = new boolean[1];
        manager.sync(new SoundUDManager.SyncListener() {
            @Override public void onSuccess() { synced[0] = true; }
            @Override public void onFailed(SoundUDManager.SyncError error) { fail(error.toString()); }
            @Override public void onSyncProgress(int totalCount, int current) { }
        });
        waitFor("the guide", () -> synced[0]);
        manager.setLogItem("ad-1", "listener-7", "tokyo");
        hear("abcc1234");

        manager.sendLog();
        String[] logs = new String[1];
        waitFor("the guide", () -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/oguide/api/logs").openConnection();
                logs[0] = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return logs[0].contains("listener-7");
        });
        assertTrue(logs[0], logs[0].contains("AnnounceContentReceived"));
        manager.disable();
    }

    private static List<String> uuids(List<SoundUDReceivedData> items) {
        List<String> list = new ArrayList<>();
        for (SoundUDReceivedData item : items) list.add(item.getUuid());
        return list;
    }
}
