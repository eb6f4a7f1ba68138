/*
 * Robolectric tests of MainActivity around the FlutterEngine that AudioServicePlugin's static
 * methods return. Once setup() finishes, every listed method channel has a Dart-side handler, and
 * destroying the activity destroys the engine. The car connection state is read from
 * CarConnectionProvider's static state and sent to Dart on the CAR channel, again after each
 * CAR_CONNECTION_UPDATED broadcast. An on-timer alarm goes from AlarmReceiver to OnTimerService to
 * MainActivity, and the station id it carries is returned by GetLaunchDetails. tearDown disposes
 * the engine after each test.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import com.rentedor.audioservice.AudioServicePlugin;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.MethodCall;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import jp.solvolor.player.ontimer.AlarmReceiver;
import jp.solvolor.player.ontimer.OnTimerService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity hosts the shared engine, registers every plugin's channel and reports the car connection. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The channel on which the activity calls IsAndroidAutoConnected with an
     * isCarNavigationConnected flag.
     */
    private static final String CAR = "com.solvolor-annex/methods/car_navigation_connected";

    /** The car app library's connection provider, answering the state the test sets. */
    public static class CarConnectionProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance. It is read on every query, so
         * a change shows at the next query: 0 gives false and 1 gives true in the test below.
         */
        static int state;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single row with a single CarConnectionState column holding the current state.
            MatrixCursor cursor = new MatrixCursor(new String[] {"CarConnectionState"});
            cursor.addRow(new Object[] {state});
            return cursor;
        }

        /**
         * The other provider operations do nothing, since only query is used.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        // Run after every test so the next test in this JVM does not start on this test's engine.
        AudioServicePlugin.disposeFlutterEngine();
    }

    /**
     * Twenty rounds of idle plus a 10 ms sleep, about 200 ms, let work from other threads post
     * back and run. A single idle would miss posts that arrive later.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    @Test
    public void registersEveryPluginChannelOnTheSharedEngine() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        FlutterEngine engine = AudioServicePlugin.getFlutterEngine(app);
        DartSide dart = engine.getDartExecutor().dartSide();
        for (String name : Arrays.asList("advertising", "treasure_data", "evvetro", "legacy_data_access", "on_timer", "device",
                "karte_setup", "beacon_bank", "bluetooth_headset", "klop2", "instagram_stories_share", "pal_nonce",
                "audio_service_control", "local_notification_launch")) {
            // The channel name is the assertion message, so a failure names the missing handler.
            assertTrue(name, dart.hasHandler("com.solvolor-annex/methods/" + name));
        }
        // The advertising handler answers RequestAuthorization with true.
        assertEquals(true, dart.invokeMethod("com.solvolor-annex/methods/advertising", "RequestAuthorization", null).value());

        // onDestroy stops the service and disposes the shared engine.
        activity.pause().stop().destroy();
        assertTrue(engine.isDestroyed());
    }

    @Test
    public void sendsTheCarConnectionStateToDartWhenItChanges() {
        // Registered before the activity is built, so its first state query already reaches this
        // provider.
        Robolectric.setupContentProvider(CarConnectionProvider.class, "androidx.car.app.connection");
        CarConnectionProvider.state = 0;
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        DartSide dart = AudioServicePlugin.getFlutterEngine(app).getDartExecutor().dartSide();
        idle();
        List<MethodCall> calls = dart.callsOn(CAR);
        // Only the last call is checked, because the channel may have received earlier calls.
        assertEquals("IsAndroidAutoConnected", calls.get(calls.size() - 1).method);
        assertEquals(Collections.singletonMap("isCarNavigationConnected", false), calls.get(calls.size() - 1).arguments);

        CarConnectionProvider.state = 1;
        // The broadcast prompts a new query, which now returns state 1, so the last call carries
        // true.
        app.sendBroadcast(new Intent("androidx.car.app.connection.action.CAR_CONNECTION_UPDATED"));
        idle();
        calls = dart.callsOn(CAR);
        assertEquals(Collections.singletonMap("isCarNavigationConnected", true), calls.get(calls.size() - 1).arguments);
    }

    @Test
    public void aFiredOnTimerOpensMainActivityOnItsStationAndDartIsToldOfIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent("jp.solvolor.player.ON_TIMER_ACTION").putExtra("stationId", "QRR");
        // The receiver is called directly. Its result is an OnTimerService start.
        new AlarmReceiver().onReceive(app, alarm);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(OnTimerService.class.getName(), serviceIntent.getComponent().getClassName());

        // create() then onStartCommand with flags 0 and startId 1, as a first start would pass
        // them.
        OnTimerService service = Robolectric.buildService(OnTimerService.class, serviceIntent).create().startCommand(0, 1).get();
        // The service is what starts the activity, carrying the station id as an extra.
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("QRR", opened.getStringExtra(MainActivity.INTENT_KEY_STATION_ID));

        // Building the activity from the service's intent lets it read the extra.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        DartSide dart = AudioServicePlugin.getFlutterEngine(app).getDartExecutor().dartSide();
        // The answer is a map whose "stationId" entry is the station the alarm named, "QRR" here.
        Map<?, ?> details = (Map<?, ?>) dart.invokeMethod("com.solvolor-annex/methods/local_notification_launch", "GetLaunchDetails", null).value();
        assertEquals("QRR", details.get("stationId"));
    }
}
