package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.player.start.DeviceClock;
import jp.solvolor.player.start.ServiceHost;
import server.StandInServer;

/**
 * Job 2, the main screen, from the launcher: the area check against the stand-in server (a device
 * in Tokyo), then the tab shell; each tab opens its root screen, and back on a tab's first screen
 * asks whether to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StandInServer server;
    private Application app;
    private DeviceClock clock;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("solvolor.config_host", server.baseUrl());
        System.setProperty("solvolor.partial_key_file", "stubs/server/base/authkey.bin");
        app = RuntimeEnvironment.getApplication();

        // A user who accepted these terms before, and granted what the app asks for.
        Properties terms = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/start/terms.properties")) {
            terms.load(in);
        }
        SolvolorPref.getConfig(app).edit().putString("KEY_TERM_UPDATE_DATE", terms.getProperty("updated")).commit();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        // The device is in Tokyo.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location here = new Location(provider);
            here.setLatitude(35.69);
            here.setLongitude(139.69);
            here.setAccuracy(10);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(here);
        }
        clock = DeviceClock.start();
        ServiceHost.hostMediaBrowserService(app, jp.solvolor.player.service.PlayService.class);
        ServiceHost.connectWifi(app);
    }

    @After
    public void tearDown() {
        clock.stop();
        System.clearProperty("solvolor.config_host");
        System.clearProperty("solvolor.partial_key_file");
        App1.serviceConfigManager = null;
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Launches as the home screen does and follows the launcher into the main screen. */
    private ActCustomSchema launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, InitTermActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(InitTermActivity.class, intent).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(ActCustomSchema.class.getName(), next[0].getComponent().getClassName());
        task.topActivity = next[0].getComponent();
        return Robolectric.buildActivity(ActCustomSchema.class, next[0]).setup().get();
    }

    private Fragment openTab(ActCustomSchema act, int tabId) throws InterruptedException {
        act.findViewById(tabId).performClick();
        waitFor(() -> act.getFragmentController().currentFragment() != null);
        return act.getFragmentController().currentFragment();
    }

    @Test
    public void areaCheckThenTheTabsAndBackAsksToExit() throws Exception {
        ActCustomSchema act = launch();
        waitFor(() -> act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment
                && act.getFragmentController().currentFragment() != null);
        assertTrue(act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment);
        assertEquals("JP13", act.solvolor.getLocalArea().id);
        assertTrue(act.getFragmentController().rootFragment() instanceof V6FragmentHomeRoot);
        assertTrue(act.getFragmentController().currentFragment() instanceof V6FragmentHome);

        assertTrue(openTab(act, R.id.ll_program_guide_container) instanceof V6FragmentProgramGuide);
        assertTrue(act.getFragmentController().rootFragment() instanceof V6FragmentProgramGuideRoot);
        assertTrue(openTab(act, R.id.ll_lookup_container) instanceof V6FragmentSearchForm);
        assertTrue(openTab(act, R.id.ll_my_favorite_container) instanceof V6FragmentMyFavorite);
        assertTrue(openTab(act, R.id.ll_my_page_container) instanceof FragmentMyPage);
        assertTrue(openTab(act, R.id.ll_home_container) instanceof V6FragmentHome);

        // Back on a tab's first screen goes back through the tabs, then asks whether to exit.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 8 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            act.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertEquals(app.getString(R.string.ExitDialog_Confirm), shadowOf(exit).getTitle().toString());
    }
}
