/*
 * Turns on emergency-only reception in SoundUDManager and starts the service it requests. It then
 * checks that, of two heard trigger codes, only the emergency announcement is stored. setUp points
 * OmotenashiGuide at the local server and sets up Realm. It also clears the static guide and
 * service fields by reflection, so no earlier test's objects carry over. The test syncs the guide
 * first and then feeds payloads through the native decoder entry point. tearDown stops the guide
 * only if a test created one.
 */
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
import java.util.ArrayList;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.soundud.service.SoundUDService;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.solvolor.player.MainScreenRig.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Town info by sound restricted to emergencies (the setting the main screen and the advanced
 * settings hand SoundUDManager): an ordinary announcement heard is not kept. The whole job runs
 * from the launcher in SdkStartTest.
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
        // With the singleton cleared, the next guide is built after serverBaseUrl is set above.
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
        // Reading the field directly means a guide is stopped only when a test actually made one.
        Field instance = OmotenashiGuide.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) OmotenashiGuide.getInstance().stop(null);
    }

    /** What the microphone's decoder delivers for a heard trigger code. */
    private static void hear(String payloadHex) {
        // Two hex digits make one byte, so an eight-digit string gives four bytes. With an odd
        // length, the last digit is ignored because the byte count is rounded down.
        byte[] payload = new byte[payloadHex.length() / 2];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
        }
        OOKDecoderNative.feed(1, 5, 0, payload);
        // Idling the main looper runs whatever the decoder's delivery posted there before the
        // caller looks at stored data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyEmergencyReceptionKeepsNoOrdinaryAnnouncement() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoundUDManager manager = new SoundUDManager(activity, null);
        // Clears what is already stored, so the later count of 1 covers only this test's
        // announcements.
        manager.deleteReceivedData(uuids(manager.getReceivedData(SoundUDManager.ReadTypeEnum.All)));
        manager.receiveOnlyEmergency(true);
        manager.enable();
        // The manager may start other services first, and the loop skips them until it finds the
        // enable intent. Robolectric only records start requests, so that intent is then handed to
        // a service the test builds itself.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !SoundUDService.ACTION_SOUNDUD_ENABLE.equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertTrue(start.getBooleanExtra("extra_receive_only_emergency", false));
        // Passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(SoundUDService.class, start).create().startCommand(0, 1);
        // The flag is a one-element array because captured locals must be effectively final. This
        // lets the listener set it and the lambda below read it.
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
        // Once the first item appears, the short pause gives a later second item time to be
        // stored. The size check can then catch an ordinary announcement that was kept late.
        Thread.sleep(200);
        List<SoundUDReceivedData> all = manager.getReceivedData(SoundUDManager.ReadTypeEnum.All);
        assertEquals(1, all.size());
        assertTrue(all.get(0).isEmergency());
        assertEquals("地震が発生しました", all.get(0).getContentText());
        manager.disable();
    }

    /**
     * Collects each item's uuid in list order. An empty input gives an empty list.
     */
    private static List<String> uuids(List<SoundUDReceivedData> items) {
        List<String> list = new ArrayList<>();
        for (SoundUDReceivedData item : items) list.add(item.getUuid());
        return list;
    }
}
