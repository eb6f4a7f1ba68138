package com.android.alog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

/** Enabling schedules the config download; the job fetches, checks and stores the config. */
@RunWith(RobolectricTestRunner.class)
// The SDK alone, without App1: the JDK's TLS (Conscrypt off) would not fit the OkHttp client App1 builds.
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlogConfigDownloadTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AlogTestSupport.startServer(app);
        AlogTestSupport.domesticSim(app);
    }

    @After
    public void tearDown() {
        AlogRoutes.configFile = Paths.get("stubs", "server", "alog", "config.json");
        server.stop();
    }

    /** Runs the scheduled config download job; returns the RESULT it broadcasts when finished. */
    private int runConfigJob() throws Exception {
        final int[] result = {Integer.MIN_VALUE};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent.getIntExtra("RESULT", Integer.MIN_VALUE);
            }
        }, new IntentFilter("com.android.alog.AlogConfigManager.CONFIG_DATA_DOWNLOAD_FINISHED"), Context.RECEIVER_NOT_EXPORTED);
        AlogTestSupport.agree(app);
        JobInfo job = AlogTestSupport.pendingJob(app, "config_download");
        assertNotNull("enabling schedules the config download", job);
        // No config stored yet: the first download comes at a random time within 23 h.
        assertTrue(job.getMinLatencyMillis() >= 0 && job.getMinLatencyMillis() < 1380L * 60 * 1000);
        assertEquals(job.getMinLatencyMillis() + 1000, job.getMaxExecutionDelayMillis());

        AlogConfigManager.AlogConfigDataDlJobService service =
                Robolectric.buildService(AlogConfigManager.AlogConfigDataDlJobService.class).create().get();
        assertTrue(service.onStartJob(AlogTestSupport.parameters(job)));
        MainScreenRig.waitFor("the job", () -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }

    @Test
    public void theJobDownloadsAndStoresTheConfig() throws Exception {
        assertEquals(0, runConfigJob());

        String stored = AlogPrefs.getConfigData3(app);
        assertNotNull(stored);
        JSONObject config = new JSONObject(stored);
        assertEquals("update", config.getString("result"));
        LogConfigExtended param = DataSetting.parseJson(stored);
        assertEquals("2026001", param.mParameterVersion);
        assertEquals(1, param.mAutoLogBGEnable);
        // The next download is 23 h later.
        boolean rescheduled = false;
        for (JobInfo next : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            rescheduled |= "config_download".equals(next.getExtras().getString("action_type_key"))
                    && next.getMinLatencyMillis() == AlogConfigManager.getDownloadIntervalMillis();
        }
        assertTrue(rescheduled);
    }

    @Test
    public void aReplyOutOfRangeIsRefused() throws Exception {
        Path bad = Files.createTempFile("alog-config", ".json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(AlogRoutes.configFile), StandardCharsets.UTF_8));
        data.getJSONObject("parameter").put("mAutoCollectionSpan", 10);
        Files.write(bad, data.toString().getBytes(StandardCharsets.UTF_8));
        AlogRoutes.configFile = bad;

        assertEquals(-1, runConfigJob());
        assertNull(AlogPrefs.getConfigData3(app));
        assertFalse(DataSetting.isValidConfigJson(data.getJSONObject("parameter").toString()));
    }
}
