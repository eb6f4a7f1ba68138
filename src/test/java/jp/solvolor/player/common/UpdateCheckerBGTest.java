/*
 * Tests UpdateCheckerBG.check against update info served by a StandInServer that is started before
 * each test and stopped after it. check runs on a WorkerBase thread with an AreaAuthEnv whose
 * setProgress feeds a small blocking queue. This lets the test thread wait for the dialog message,
 * answer through actionAfterDialog and then join the worker. One case expects the matching entry
 * to prompt and end with UpdateRequired. The other uses a config without an update URL and expects
 * UpdateInfoUrlMissing, no update_info and no progress message.
 */
package jp.solvolor.player.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.SolvolorServiceConfig;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.WorkerBase;
import server.StandInServer;

/** The update prompt of the area authentication, as SolvolorMeta1.checkUpdate runs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerBGTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs check() on an area-auth worker; the progress messages it shows come back through the queue. */
    private AreaAuthError run(UpdateCheckerBG checker, SolvolorServiceConfig config, BlockingQueue<String> progress,
                              Runnable whileWaiting) throws Exception {
        // One cancel flag is shared by the worker's cancel(), the env's cancel checker and every
        // HTTPClient built here, so cancelling the worker reaches all of them.
        AtomicBoolean cancel = new AtomicBoolean(false);
        AtomicReference<AreaAuthError> result = new AtomicReference<>();
        WorkerBase worker = new WorkerBase() {
            @Override
            public void cancel() {
                cancel.set(true);
            }

            @Override
            public void run() {
                AreaAuthEnv env = new AreaAuthEnv() {
                    @Override public AtomicBoolean getCancelChecker() { return cancel; }
                    // The cast holds because getWorkerThread is only called from inside run, which
                    // executes on this worker.
                    @Override public WorkerBase getWorkerThread() { return (WorkerBase) Thread.currentThread(); }
                    // Each call builds a new HTTPClient that is tied to the shared cancel flag.
                    @Override public HTTPClient getHTTPClient() { return new HTTPClient(30000, 1, "test", cancel); }
                    // add on an ArrayBlockingQueue throws IllegalStateException once the queue's
                    // capacity is used up, so more progress messages than the capacity would fail
                    // the check's thread.
                    @Override public void setProgress(String msg) { progress.add(msg); }
                    @Override public long getLastSuccess() { return 0; }
                };
                result.set(checker.check(env, config));
            }
        };
        worker.start();
        // whileWaiting runs on the test thread while check is still running, and it is where the
        // test answers the dialog.
        whileWaiting.run();
        // After 30 seconds the join gives up; if check has not finished by then, result.get()
        // returns null and the assertion fails.
        worker.join(30000);
        return result.get();
    }

    @Test
    public void theFirstEntryForThisStoreAndOsPromptsAndBlocksStartWhenStartIsNotAllowed() throws Exception {
        UpdateCheckerBG checker = new UpdateCheckerBG(new HelperEnv(RuntimeEnvironment.getApplication()));
        SolvolorServiceConfig config = new SolvolorServiceConfig();
        config.put(SolvolorServiceConfig.KEY_UPDATE, new String[]{server.baseUrl() + "/player/update-info"});
        // A capacity of 4 is enough for the single dialog message this test expects.
        BlockingQueue<String> progress = new ArrayBlockingQueue<>(4);

        AreaAuthError error = run(checker, config, progress, () -> {
            try {
                // poll waits up to 20 seconds and returns null if nothing arrives, which fails the
                // comparison.
                assertEquals(UpdateCheckerBG.AREAAUTH_UPDATE_DIALOG, progress.poll(20, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The user taps "start" on the dialog.
            checker.actionAfterDialog.set(UpdateCheckerBG.ACTION_START);
        });

        // Other stores, other OS versions and entries without allow_start are passed over.
        assertEquals("https://play.example/solvolor", checker.update_info.getString("ok_button_link"));
        // The chosen entry does not allow start, so choosing ACTION_START on the dialog still ends
        // the check with UpdateRequired.
        assertEquals(AreaAuthError.UpdateRequired, error);
    }

    @Test
    public void noUpdateUrlEndsTheCheckWithoutAPrompt() throws Exception {
        UpdateCheckerBG checker = new UpdateCheckerBG(new HelperEnv(RuntimeEnvironment.getApplication()));
        BlockingQueue<String> progress = new ArrayBlockingQueue<>(4);

        // An empty config has no KEY_UPDATE entry, and nothing needs answering while the worker
        // runs.
        AreaAuthError error = run(checker, new SolvolorServiceConfig(), progress, () -> { });

        assertEquals(AreaAuthError.UpdateInfoUrlMissing, error);
        assertNull(checker.update_info);
        // No dialog message was sent, so the queue is still empty.
        assertEquals(0, progress.size());
    }
}
