/*
 * Checks that area authentication on SolvolorMeta1 turns the device's last GPS fix into the
 * X-Solvolor-Location header, and that it reports MissingLocationProvider once no location
 * provider is on. The test grants the location and network permissions, connects Wi-Fi through
 * ServiceHost and sets up the shadow LocationManager. It then drives AreaAuth_start followed by
 * AreaAuth_step. The step helper runs AreaAuth_step on a WorkerBase thread and idles the main
 * looper while that thread is alive, so work posted to the main looper runs while the step waits.
 */
package jp.solvolor.player.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.WorkerBase;

/**
 * Location for area auth: the area authentication's module steps on SolvolorMeta1
 * (AreaAuth_start / AreaAuth_step) collect the device's fix through LocationChecker and hand the
 * server its X-Solvolor-Location header; with no location provider on, the step says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCheckerTest {
    /**
     * Application and LocationManager shadow shared by the test body; permissions, providers and
     * the last known fix are all set on these.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void theGpsFixGoesToTheServerAsTheLocationHeader() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        jp.solvolor.player.start.ServiceHost.connectWifi(app);
        // The network provider is turned off so that only GPS can supply the fix, and the header's
        // trailing "gps" shows which provider was used.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // Registered as GPS's last known location so the step can read a fix without waiting for
        // an update.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SolvolorMeta1 meta = new SolvolorMeta1(new HelperEnv(app));

        assertEquals(AreaAuthError.NoError, meta.AreaAuth_start(true));
        assertEquals(AreaAuthError.NoError, step(meta));
        ArrayList<String> header = meta.getAPIAuthHeader();
        // The header list holds names and values one after another, so the value sits right after
        // its name. The coordinates come back with six decimals: 35.68 becomes "35.680000" and
        // 139.76 becomes "139.760000", followed by the provider name.
        assertEquals("35.680000,139.760000,gps", header.get(header.indexOf("X-Solvolor-Location") + 1));
        // Ends the first round so the same SolvolorMeta1 can be started again for the no-provider
        // case.
        meta.AreaAuth_end();

        // With both network and GPS now off, the second round's step must return
        // MissingLocationProvider; the result of this AreaAuth_start is not checked.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        meta.AreaAuth_start(true);
        assertEquals(AreaAuthError.MissingLocationProvider, step(meta));
    }

    /** Runs the step on the authentication's worker thread while the main looper runs. */
    private static AreaAuthError step(SolvolorMeta1 meta) throws InterruptedException {
        // Atomics carry the step's result and the cancel flag between the worker and the test
        // thread.
        AtomicReference<AreaAuthError> result = new AtomicReference<>();
        AtomicBoolean cancel = new AtomicBoolean();
        WorkerBase worker = new WorkerBase() {
            @Override public void cancel() { cancel.set(true); }
            @Override public void run() {
                AreaAuthEnv env = new AreaAuthEnv() {
                    @Override public AtomicBoolean getCancelChecker() { return cancel; }
                    // Inside the anonymous AreaAuthEnv, this refers to the env, so getThis() is
                    // used to hand back the enclosing worker.
                    @Override public WorkerBase getWorkerThread() { return getThis(); }
                    @Override public HTTPClient getHTTPClient() { return null; }
                    @Override public void setProgress(String msg) { }
                    @Override public long getLastSuccess() { return 0; }
                };
                result.set(meta.AreaAuth_step(env));
            }
            WorkerBase getThis() { return this; }
        };
        worker.start();
        // The wait is capped at 20 seconds, and the main looper is idled every 20 ms while the
        // worker runs.
        long end = System.currentTimeMillis() + 20000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The worker is joined before the AtomicReference is read, so the value returned is the
        // one the step set.
        worker.joinLoop(null, "step");
        return result.get();
    }
}
