/*
 * Checks the geo part of the SDK under Robolectric: PPSDKManager.serviceStart reports its result
 * through the app's listener, at once or after the permission result, and a geo work intent run
 * through PP3GGeoService reaches the app, seen as log lines under the tag "PPSDK機能", only once the
 * geo service flag is set. The manager singleton is cleared before each test, and each test drives
 * the job by calling onHandleWork directly and idling the main looper before reading the log.
 */
package jp.co.evvetro.ppsdk.geo.l2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.evvetro.ppsdk.core.PPSDKManager;
import jp.co.evvetro.ppsdk.geo.PPGEOResult;

/** The service starts with the app's flags, and a geo event reaches the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PP3GGeoServiceTest {

    @Before
    public void newProcess() throws Exception {
        // One SDK manager a process: each test is a new process with its own Application.
        java.lang.reflect.Field instance = jp.co.evvetro.ppsdk.core.PPSDKManager.class.getDeclaredField("instance");
        // Without clearing, sharedManager would return the manager built for an earlier test's
        // Application and keep its flag.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The location value is passed through as given; "true" makes serviceStart ask for permissions
     * first, "false" lets it answer at once.
     */
    private static HashMap<String, String> settings(String location) {
        // The map ActCustomSchema.4 passes to serviceStart.
        HashMap<String, String> map = new HashMap<>();
        map.put("isRequestLocationPermit", location);
        map.put("isRequestBackgroundLocationPermit", "false");
        map.put("isRequestBluetoothPermit", "false");
        return map;
    }

    /**
     * Packs a result with geo ID 42, name "Shibuya" and the given event into an intent, the form
     * the service reads.
     */
    private static Intent geoEvent(String event) {
        return new PPGEOResult(42, "Shibuya", "station", PPGEOResult.PPGEOEvent.Companion.of(event))
                .toIntent(new Intent());
    }

    /**
     * Needs an exact match of the whole message, so a changed log text makes the check fail.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PPSDK機能")) {
            if (item.msg.equals(text)) return true;
        }
        return false;
    }

    @Test
    public void startCallbackSetsGeoFlagAndGeoEventReachesAppReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> codes = new ArrayList<>();
        // The listener of ActCustomSchema.2: the start result sets the geo flag.
        PPSDKManager.sharedManager(activity).serviceStart(activity, settings("false"), (code, message) -> {
            codes.add(code);
            PPSDKManager.sharedManager(activity).setGeoServiceFlag(true);
            return null;
        });
        // No permission was asked for, so the listener ran once before serviceStart returned.
        assertEquals(1, codes.size());

        Intent work = geoEvent("at");
        PP3GGeoService.Launcher.enqueueGeoWork(app, work);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // enqueueGeoWork schedules the work as a job with ID 2001.
        assertEquals(2001, scheduler.getAllPendingJobs().get(0).getId());
        // What the job scheduler runs for the queued work.
        Robolectric.buildService(PP3GGeoService.class).create().get().onHandleWork(work);
        // Runs what the service posted to the main looper so its log lines exist before they are
        // checked.
        ShadowLooper.idleMainLooper();

        // The flag set in the start callback lets each of the three details reach the app.
        assertTrue(logged("ジオ検知(ジオID): 42"));
        assertTrue(logged("ジオ検知(ジオ名): Shibuya"));
        assertTrue(logged("ジオ検知(ジオイベント:at)"));
    }

    @Test
    public void startWaitsForAskedPermissionsAndGeoEventsWaitForTheFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> codes = new ArrayList<>();
        PPSDKManager manager = PPSDKManager.sharedManager(activity);
        manager.serviceStart(activity, settings("true"), (code, message) -> {
            codes.add(code);
            return null;
        });
        // Location was asked for, so serviceStart holds the listener call until the permission
        // result arrives.
        assertTrue(codes.isEmpty());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // Granting both asked permissions lets the held start finish with exactly one listener
        // call.
        manager.onRequestPermissionsResult(activity, PPSDKManager.REQUEST_CODE_PERMISSION, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, codes.size());

        // Without the geo flag no event reaches the app.
        Robolectric.buildService(PP3GGeoService.class).create().get().onHandleWork(geoEvent("left"));
        ShadowLooper.idleMainLooper();
        // The flag is never set in this test and the manager is new, so the event is dropped
        // before the app sees it.
        assertFalse(logged("ジオ検知(ジオイベント:left)"));
    }
}
