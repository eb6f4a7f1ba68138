/*
 * Runs GetHostServerUrlTask against the StandInServer started in setUp, whose base URL reaches the
 * task through the solvolor.config_host system property, and checks both outcomes. lookUp executes
 * the task with a client that follows no redirects, then idles the Robolectric main looper until a
 * listener callback records the outcome or 15 seconds pass. A config that is found sets
 * App1.serviceConfigManager, and the URLs of meta are then built on that host; a path without the
 * config reports error and leaves the manager null.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.player.common.SolvolorMeta1;
import okhttp3.OkHttpClient;
import server.StandInServer;

/** The host lookup at launch: the service config, then the host list its origin names. */
@RunWith(RobolectricTestRunner.class)
public class GetHostServerUrlTaskTest {
    private StandInServer server;
    /**
     * A one-element array so the anonymous listener can write to it; null means no callback has
     * come yet.
     */
    private final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Reset before and after each test so that one test's config cannot make the other pass;
        // the error test asserts it is still null.
        App1.serviceConfigManager = null;
    }

    @After
    public void tearDown() {
        // The system property is cleared so it does not reach later tests in the same JVM.
        System.clearProperty("solvolor.config_host");
        App1.serviceConfigManager = null;
        server.stop();
    }

    private String lookUp(SolvolorMeta1 meta) throws InterruptedException {
        // Redirects are not followed, so only the exact URL requested can answer.
        OkHttpClient client = new OkHttpClient().newBuilder().followSslRedirects(false).followRedirects(false).build();
        new GetHostServerUrlTask(meta, client, true, new GetHostServerUrlTask.GetHostServerUrlListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onError() {
                outcome[0] = "error";
            }
        }).execute();
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper on each pass lets any callback posted to it run; after 15 seconds
        // the loop ends and null is returned.
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return outcome[0];
    }

    @Test
    public void theAppTakesItsHostsFromTheServersConfig() throws Exception {
        System.setProperty("solvolor.config_host", server.baseUrl());
        SolvolorMeta1 meta = new SolvolorMeta1(new HelperEnv(RuntimeEnvironment.getApplication()));
        assertEquals("success", lookUp(meta));
        assertEquals(server.baseUrl(), App1.serviceConfigManager.getHostServerUrls().getHost_ssl());
        // URL 154 is expected to be built on the host that came from the config, showing that meta
        // reads the fetched config.
        assertEquals(server.baseUrl() + "/app/terms.html", meta.getURL(154));
    }

    @Test
    public void aServerWithoutTheConfigLeavesTheAppUnconfigured() throws Exception {
        // The /none path holds no config, so the lookup must end in onError.
        System.setProperty("solvolor.config_host", server.baseUrl() + "/none");
        SolvolorMeta1 meta = new SolvolorMeta1(new HelperEnv(RuntimeEnvironment.getApplication()));
        assertEquals("error", lookUp(meta));
        assertNull(App1.serviceConfigManager);
    }
}
