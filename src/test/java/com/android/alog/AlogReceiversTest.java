package com.android.alog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import jp.solvolor.player.MainScreenRig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AlogRoutes;

/** Boot, app update, app foreground, out-of-service detection and passive location reach the jobs. */
@RunWith(RobolectricTestRunner.class)
public class AlogReceiversTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AlogTestSupport.domesticSim(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(AlogRoutes.configFile), StandardCharsets.UTF_8));
        AlogPrefs.setConfigData3(app, data.getJSONObject("parameter").put("result", "update").toString());
        AlogPreferenceUtil.setApiLevelOfConfigDl(app, Build.VERSION.SDK_INT);
        CommunicationThread.locationWaitMillis = 200L;
        AlogTestSupport.agree(app);
    }

    @After
    public void tearDown() {
        AlogJobService.getManager().setRunning(app, false);
    }

    private void runJob(String action) throws InterruptedException {
        JobInfo job = AlogTestSupport.pendingJob(app, action);
        assertNotNull(action + " is scheduled", job);
        AlogJobService service = Robolectric.buildService(AlogJobService.class).create().get();
        assertTrue(service.onStartJob(AlogTestSupport.parameters(job)));
        MainScreenRig.waitFor("the job", () -> shadowOf(service).getIsJobFinished());
    }

    @Test
    public void bootStartsTheCollectionJobs() throws Exception {
        // The system's boot broadcast, handed to the SDK's receiver only (other parts' receivers
        // listen for it too).
        new ReceiverServiceStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        MainScreenRig.waitFor("the job", () -> AlogJobService.getManager().isRunning()
                && AlogTestSupport.pendingJob(app, "send_log") != null);
        assertNotNull(AlogTestSupport.pendingJob(app, "auto_collection"));
        assertNotNull(AlogTestSupport.pendingJob(app, "clear_log_count"));
    }

    @Test
    public void anAppUpdateRestartsTheJobs() throws Exception {
        new ReceiverApplicationUpdate().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        MainScreenRig.waitFor("the job", () -> AlogJobService.getManager().isRunning()
                && AlogTestSupport.pendingJob(app, "auto_collection") != null);
        assertNotNull(AlogTestSupport.pendingJob(app, "config_download"));
    }

    @Test
    public void appForegroundAsksForABoostCollection() throws Exception {
        AlogLib.getInstance().notifyAppForeground(app);

        MainScreenRig.waitFor("the job", () -> AlogTestSupport.pendingJob(app, "notify_foreground") != null);
    }

    @Test
    public void outOfServiceIsDetectedAndRecorded() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        runJob("enable");
        Intent serviceState = new Intent("android.intent.action.SERVICE_STATE").setClass(app, ReceiverEvent.class)
                .putExtra("subscription", 1).putExtra("voiceRegState", ServiceState.STATE_OUT_OF_SERVICE);
        app.sendBroadcast(serviceState);

        MainScreenRig.waitFor("the job", () -> AlogTestSupport.pendingJob(app, "out_of_service_log") != null);
        JobInfo job = AlogTestSupport.pendingJob(app, "out_of_service_log");
        assertEquals(ServiceState.STATE_OUT_OF_SERVICE, job.getExtras().getInt("extra_out_of_service_data_state"));
        runJob("out_of_service_log");
        assertEquals(ServiceState.STATE_OUT_OF_SERVICE, AlogPreferenceUtil.getOutOfServiceStatus(app).latestServiceState);
    }

    @Test
    public void aPassiveFixStartsAPassiveCollection() throws Exception {
        runJob("enable");
        Location fix = new Location("gps");
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        app.sendBroadcast(new Intent("com.android.alog.passive_location").setClass(app, ReceiverAlarm.class)
                .putExtra("location", fix));

        MainScreenRig.waitFor("the job", () -> AlogPreferenceUtil.getCollectionLogCountPassive(app) == 1
                && !CommunicationThread.isRunning());
    }

    @Test
    public void anAppUpdateAddsTheOldDailyCountToTheTotal() throws Exception {
        // A count an older SDK version stored under its old key.
        AlogPreferenceUtil.getPreferences(app, "alog").edit().putInt("daily_collection_log_count", 3).commit();
        new ReceiverApplicationUpdate().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        MainScreenRig.waitFor("the update", () -> !AlogPreferenceUtil.getPreferences(app, "alog")
                .contains("daily_collection_log_count"));
        assertEquals(3, AlogPreferenceUtil.getCollectionLogCountTotal(app));
    }
}
