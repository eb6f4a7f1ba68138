package com.android.alog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import jp.solvolor.player.MainScreenRig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.AlogRoutes;
import server.StandInServer;

/** The auto collection job runs the gates and then a collection run. */
@RunWith(RobolectricTestRunner.class)
// The SDK alone, without App1: the JDK's TLS (Conscrypt off) would not fit the OkHttp client App1 builds.
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlogAutoCollectionTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AlogTestSupport.startServer(app);
        AlogTestSupport.domesticSim(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        // The config the stand-in config server hands out.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(AlogRoutes.configFile), StandardCharsets.UTF_8));
        AlogPrefs.setConfigData3(app, data.getJSONObject("parameter").put("result", "update").toString());
        AlogPreferenceUtil.setApiLevelOfConfigDl(app, Build.VERSION.SDK_INT);
        CommunicationThread.locationWaitMillis = 200L;
        BroadcastMessages.setDebugEnabled(true);
    }

    @After
    public void tearDown() {
        BroadcastMessages.setDebugEnabled(false);
        AlogJobService.getManager().setRunning(app, false);
        server.stop();
    }

    private void runJob(String action) throws InterruptedException {
        JobInfo job = AlogTestSupport.pendingJob(app, action);
        assertNotNull(action + " is scheduled", job);
        AlogJobService service = Robolectric.buildService(AlogJobService.class).create().get();
        assertTrue(service.onStartJob(AlogTestSupport.parameters(job)));
        MainScreenRig.waitFor("the job", () -> shadowOf(service).getIsJobFinished());
    }

    @Test
    public void theAutoCollectionJobCountsARunAndStopsAtTheBlankStoreKey() throws Exception {
        int downloadsBefore = AlogRoutes.downloadsServed();
        AlogTestSupport.agree(app);
        runJob("enable");
        assertTrue(AlogJobService.getManager().isRunning());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ReceiverEvent.class)));

        runJob("auto_collection");

        // The run passed the gates and was counted.
        assertEquals(1, AlogPreferenceUtil.getCollectionLogCountTotal(app));
        assertEquals(1, AlogPreferenceUtil.getCollectionLogCountAutoFG(app)
                + AlogPreferenceUtil.getCollectionLogCountAutoBG(app));
        // Its throughput test downloaded the test file.
        assertEquals(downloadsBefore + 1, AlogRoutes.downloadsServed());
        // LogIOManager's key, digest and IV are blanked here: the record is not stored.
        assertEquals(0, DataAlogDBManager.getAlogIDListNum(app, "alogtable"));
        // The next auto collection is scheduled.
        assertNotNull(AlogTestSupport.pendingJob(app, "auto_collection"));
    }

    @Test
    public void aRefusedGateEndsWithItsCode() throws Exception {
        DataSetting setting = new DataSetting();
        setting.readConfigData2(app);
        AlogJobService.getManager().setRunning(app, false);

        AlogJobService.collect(app, setting.getAlogParam(), 2200, null, false, null);

        boolean refusedWithCode4 = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            String message = sent.getStringExtra("sg.debug.ext_string_message");
            refusedWithCode4 |= message != null && message.startsWith("ログ取得開始")
                    && message.endsWith("：" + BroadcastMessages.getStatusText(4));
        }
        assertTrue(refusedWithCode4);
        assertEquals(0, AlogPreferenceUtil.getCollectionLogCountTotal(app));
    }

    @Test
    public void aSimpleOutOfServiceRunCompletesOnFivePressureReadings() {
        final boolean[] completed = {false};
        LocationThread thread = new LocationThread(app, 2302);
        thread.setResultListener4(new LocationEventListener() {
            @Override public void onStart() { completed[0] = true; }
            @Override public void onEnabledChanged(boolean enabled) { }
            @Override public void onLocationUpdate(Location l, DataLocation.LocationProvider type) { }
            @Override public void onCellsUpdate(List cellSurvey) { }
            @Override public void onStatusUpdate(PressureData data) { }
            @Override public void onLocationChanged(Location l, DataLocation.LocationProvider type) { }
            @Override public void onStop() { }
        });
        // Mode 2302 collects no GPS fixes, only pressure.
        thread.mPressureCount = 5;
        thread.sendCollectComplete2();
        assertTrue(completed[0]);
    }
}
