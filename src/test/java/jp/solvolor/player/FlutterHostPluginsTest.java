package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import app.geo.dao.BbSettingsDao;
import app.geo.model.AgreementInfo;
import app.norvalix.KLoP2Manager;
import app.valnerio.core.BbManager;
import app.valnerio.core.BeaconTestSupport;
import com.rentedor.audioservice.AudioService;
import com.rentedor.audioservice.AudioServicePlugin;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import server.StandInServer;

/**
 * The Flutter plugins, registered on the shared engine by MainActivity.configureFlutterEngine as
 * the activity starts, called on their channels as the Dart side calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostPluginsTest {
    private Application app;
    private FlutterEngine engine;
    private DartSide dart;
    private ActivityController<MainActivity> activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The activity must be set up before the engine is fetched, because its start is what
        // registers the plugins on that engine.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        engine = AudioServicePlugin.getFlutterEngine(app);
        // Calls made through this DartSide reach the handlers registered on the engine's executor.
        dart = engine.getDartExecutor().dartSide();
    }

    @After
    public void tearDown() {
        // Disposes the shared engine after each test; the audio service test also checks that a
        // channel call can dispose it.
        AudioServicePlugin.disposeFlutterEngine();
    }

    /**
     * Pumps the main looper up to 50 times with 20 ms sleeps in between, about one second in all,
     * so replies posted back to the main thread arrive; a call still unanswered fails the test
     * with the method's name.
     */
    private DartSide.Reply call(String channel, String method, Object args) {
        DartSide.Reply reply = dart.invokeMethod("com.solvolor-annex/methods/" + channel, method, args);
        for (int i = 0; i < 50 && !reply.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!reply.isDone()) {
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
        }
        assertTrue("no reply to " + method, reply.isDone());
        return reply;
    }

    @Test
    public void advertisingAuthorizesAndGivesNoIdWithoutPlayServices() {
        // Authorization is answered true, and a method the channel does not handle comes back as
        // not implemented rather than as an error.
        assertEquals(true, call("advertising", "RequestAuthorization", null).value());
        // No Google Play services here: the lookup fails and Dart gets "".
        assertEquals("", call("advertising", "GetAdvertisingIdentifier", null).value());
        assertTrue(call("advertising", "Other", null).isNotImplemented());
    }

    @Test
    public void treasureDataSendsEventsToTheEndpointWhenTheActivityPauses() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("td.api.endpoint.override", server.baseUrl());
        try {
            assertEquals(1, call("treasure_data", "InitializeSDKs", map("target", "prod")).value());
            // GetParameters gives the rbt_uuid that SendEvent must then carry.
            Map<?, ?> params = (Map<?, ?>) call("treasure_data", "GetParameters", null).value();
            String uuid = (String) params.get("rbt_uuid");
            assertNotNull(uuid);
            assertEquals(1, call("treasure_data", "SendEvent", map("rbt_uuid", uuid, "event", "play")).value());

            // Pausing the activity is the step expected to flush the queued event to the endpoint.
            activity.pause();

            JSONArray stored = new JSONArray();
            for (int i = 0; i < 100 && stored.length() == 0; i++) {
                Thread.sleep(30);
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/temporary/v8_events").openConnection();
                stored = new JSONArray(new String(c.getInputStream().readAllBytes(), "UTF-8"));
            }
            assertEquals(1, stored.length());
            JSONObject event = stored.getJSONObject(0);
            assertEquals("play", event.getString("event"));
            assertEquals(uuid, event.getString("td_uuid"));
            // The uuid that Dart passed as rbt_uuid is stored as td_uuid, and a device_id is
            // added.
            assertFalse(event.has("rbt_uuid"));
            assertTrue(event.has("device_id"));
        } finally {
            System.clearProperty("td.api.endpoint.override");
            server.stop();
        }
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = (String) call("device", "GetDeviceID", null).value();
        assertNotNull(id);
        // The second call returns the same id, which is also read back from the "preferences" file
        // under "deviceId"; GetAndroidID passes on the system's ANDROID_ID.
        assertEquals(id, call("device", "GetDeviceID", null).value());
        assertEquals(id, app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("deviceId", null));
        assertEquals(android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID),
                call("device", "GetAndroidID", null).value());
        assertTrue(call("device", "SendToBackground", null).isDone());
    }

    @Test
    public void bluetoothHeadsetListsNoDeviceWithoutAProxy() {
        // Without a profile proxy the channel answers with an empty list rather than an error.
        assertEquals(java.util.Collections.emptyList(), call("bluetooth_headset", "ConnectedDevices", null).value());
    }

    @Test
    public void instagramShareStartsTheStoryIntentThroughTheFileProvider() throws Exception {
        File image = new File(app.getCacheDir(), "story.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Without Instagram nothing handles the intent.
        assertEquals(map("success", false, "error", "Failed to open Instagram"),
                call("instagram_stories_share", "shareToInstagramStories", map("filePath", image.getPath())).value());

        android.content.ComponentName instagram = new android.content.ComponentName("com.instagram.android", "com.instagram.Story");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        assertEquals(map("success", true), call("instagram_stories_share", "shareToInstagramStories",
                map("filePath", image.getPath(), "facebookAppId", "fb1", "topColor", "#112233")).value());
        Intent started = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals("com.instagram.share.ADD_TO_STORY", started.getAction());
        assertEquals("content", started.getData().getScheme());
        assertEquals("jp.solvolor.player.fileprovider", started.getData().getAuthority());
        // Only topColor is passed, and the bottom colour comes out as #000000.
        assertEquals("#112233", started.getStringExtra("top_background_color"));
        assertEquals("#000000", started.getStringExtra("bottom_background_color"));
    }

    @Test
    public void audioServiceControlStopsTheForegroundServiceAndDisposesTheEngine() {
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
        // Detach mode stops only the foreground state: the service does not stop itself and the
        // engine lives on.
        call("audio_service_control", "StopForegroundServiceOnly", map("mode", "detach"));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(engine.isDestroyed());

        // The second method goes further: the service stops itself and the engine is destroyed.
        call("audio_service_control", "StopForegroundServiceAndDisposeFlutterEngine", null);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(engine.isDestroyed());
    }

    @Test
    public void klop2InitsTheModulesAndPassesTheAgreementOn() {
        // Before Init the agreement is answered but not passed on.
        assertEquals(true, call("klop2", "SetUserAgreement", map("isAgreement", true)).value());
        assertFalse(KLoP2Manager.getUserAgreement());

        assertEquals(true, call("klop2", "Init", null).value());
        assertEquals(true, call("klop2", "SetUserAgreement", map("isAgreement", true)).value());
        assertTrue(KLoP2Manager.getUserAgreement());
        // The measurement SDK's module: enabled, it schedules its config download.
        assertTrue(com.android.alog.AlogLib.getInstance().isEnable(app));
        boolean configDownload = false;
        for (android.app.job.JobInfo job : app.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs()) {
            // ORs over every pending job, so a single job whose extras carry config_download as
            // its action type is enough.
            configDownload |= "config_download".equals(job.getExtras().getString("action_type_key"));
        }
        assertTrue(configDownload);
    }

    @Test
    public void beaconBankStartsTheSdkWithTheApiKey() {
        // The beacon SDK's test set-up: its singletons dropped, WorkManager and its stand-in server ready.
        StandInServer server = BeaconTestSupport.INSTANCE.start();
        // ServiceStart stores the apiKey as the settings' api key and the solvolorId as extra1,
        // and sets an EventLogger as the manager's listener.
        assertEquals(true, call("beacon_bank", "ServiceStart", map("apiKey", "key-1", "solvolorId", "user-9")).value());
        AgreementInfo settings = BbSettingsDao.Companion.getInstance().getBbSettings();
        assertEquals("key-1", settings.getApiKey());
        assertEquals("user-9", settings.getExtra1());
        assertTrue(BbManager.Companion.getInstance(app).getListener() instanceof EventLogger);
        // With the SDK started, a token registration is answered true.
        assertEquals(true, call("beacon_bank", "RegisterFCMToken", map("token", "fcm-1")).value());
        server.stop();
    }

    @Test
    public void beaconBankAnswersATokenCallWithoutAToken() {
        // Before FCM has handed out a token, the Dart side has none to pass; the call still ends.
        assertEquals("INVALID_ARGUMENTS", call("beacon_bank", "RegisterFCMToken", map("token", null)).errorCode());
    }

    /**
     * Builds a map from alternating key and value arguments; values may be null, as the token test
     * needs, and an odd count throws ArrayIndexOutOfBoundsException when it reads the value for
     * the last key.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
