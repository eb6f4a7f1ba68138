package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import jp.solvolor.LibClient.SolvolorPref;
import server.StandInServer;

/**
 * Test support for the screens reached from the main screen: the app started from the launcher
 * against the stand-in server (a user in Tokyo who accepted the terms), up to the tab shell, as
 * MainScreenTest starts it.
 */
final class TabScreensRig {
    final StandInServer server;
    final Application app;

    TabScreensRig() throws Exception {
        server = StandInServer.start();
        System.setProperty("solvolor.config_host", server.baseUrl());
        System.setProperty("solvolor.partial_key_file", "stubs/server/base/authkey.bin");
        app = RuntimeEnvironment.getApplication();

        Properties terms = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/start/terms.properties")) {
            terms.load(in);
        }
        SolvolorPref.getConfig(app).edit().putString("KEY_TERM_UPDATE_DATE", terms.getProperty("updated")).commit();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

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
    }

    void stop() {
        System.clearProperty("solvolor.config_host");
        System.clearProperty("solvolor.partial_key_file");
        App1.serviceConfigManager = null;
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until what the supplier gives is of the class, and returns it. */
    static <T> T waitFor(Supplier<?> what, Class<T> cls) throws InterruptedException {
        waitFor(() -> cls.isInstance(what.get()));
        Object got = what.get();
        assertNotNull(cls.getSimpleName() + " not shown", got != null && cls.isInstance(got) ? got : null);
        return cls.cast(got);
    }

    /** From the launcher to the main screen's tab shell. */
    ActCustomSchema launch() throws Exception {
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
        ActCustomSchema act = Robolectric.buildActivity(ActCustomSchema.class, next[0]).setup().get();
        waitFor(() -> act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment
                && act.getFragmentController().currentFragment() != null);
        return act;
    }

    static Fragment openTab(ActCustomSchema act, int tabId) throws InterruptedException {
        act.findViewById(tabId).performClick();
        waitFor(() -> act.getFragmentController().currentFragment() != null);
        return act.getFragmentController().currentFragment();
    }
}
