package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.util.Properties;

import server.StandInServer;

/** The terms check at launch: the date the server gives the terms page, or an error to retry on. */
@RunWith(RobolectricTestRunner.class)
public class CheckInitTermUpdateDateTaskTest {
    private StandInServer server;
    /**
     * One slot the anonymous listener can write into; JUnit builds a new instance for each test,
     * so it starts null every time.
     */
    private final String[] outcome = new String[1];

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String check(String url) throws InterruptedException {
        new CheckInitTermUpdateDateTask(url, new CheckInitTermUpdateDateTask.RequestInitTermUrlListener() {
            @Override
            public void onRequestFinished(String updateDate) {
                outcome[0] = "date:" + updateDate;
            }

            @Override
            public void onError() {
                outcome[0] = "error";
            }
        }).execute();
        // Idles the main looper so that callbacks posted to it are delivered, for at most ten
        // seconds; if neither callback fires, check returns null and the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return outcome[0];
    }

    @Test
    public void theTermsPageDateIsWhatTheServerLastUpdatedItOn() throws Exception {
        Properties terms = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/start/terms.properties")) {
            terms.load(in);
        }
        assertEquals("date:" + terms.getProperty("updated"), check(server.baseUrl() + "/app/terms.html"));
    }

    @Test
    public void aPageTheServerDoesNotHaveIsAnError() throws Exception {
        assertEquals("error", check(server.baseUrl() + "/app/no-such-terms.html"));
    }
}
