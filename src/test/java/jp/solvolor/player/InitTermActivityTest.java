/*
 * Robolectric tests that start InitTermActivity either as the home screen would or from a VIEW
 * link, against a StandInServer whose base URL reaches the app through the "solvolor.config_host"
 * system property. On the first launch the terms page loads and is accepted. That stores the
 * server's "updated" date and starts ActCustomSchema. A later launch goes straight there with no
 * fragment shown. The link tests store that date first through acceptedBefore, then check what the
 * launch starts or sets. Each test gets a fresh server and clock from setUp, which tearDown undoes
 * in the opposite order.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.karte.android.KarteApp;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.player.start.DeviceClock;
import server.StandInServer;

/**
 * The launch, from the manifest's launcher: host lookup, the terms on first launch,
 * accepting stores the date and opens the main screen; a later launch goes straight to it.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTermActivityTest {
    /**
     * Started in setUp and stopped last in tearDown, so each test talks to its own server.
     */
    private StandInServer server;
    private Application app;
    private DeviceClock clock;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before any activity is built, so the app sees this server's URL from its first
        // request. tearDown clears it.
        System.setProperty("solvolor.config_host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Paired with clock.stop() in tearDown.
        clock = DeviceClock.start();
    }

    @After
    public void tearDown() {
        clock.stop();
        System.clearProperty("solvolor.config_host");
        // A static field outlives the test's Application, so nulling it keeps the next test in
        // this JVM from seeing this test's value.
        App1.serviceConfigManager = null;
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 seconds. Between checks it idles the main looper and sleeps 20 ms,
        // then fails with this label.
        MainScreenRig.waitFor("the launcher's step", done);
    }

    /** Launches as the home screen does; Android reports the new task with it at the base. */
    private InitTermActivity launch() {
        // The launcher intent the manifest declares, as the home screen would send it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // One task is reported, with InitTermActivity as both base and top, so any task query made
        // while the activity starts sees a fresh task rooted at it.
        task.baseActivity = task.topActivity = new ComponentName(app, InitTermActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // setup() runs create, start, postCreate, resume and visible before returning the
        // activity.
        return Robolectric.buildActivity(InitTermActivity.class, intent).setup().get();
    }

    @Test
    public void termsOnFirstLaunchThenTheMainScreen() throws Exception {
        // The manifest's application class must be App1.
        assertTrue(app instanceof App1);
        Properties terms = new Properties();
        // The path is relative to the test run's working directory. The file's "updated" property
        // is the date the accept step must store.
        try (FileInputStream in = new FileInputStream("stubs/server/start/terms.properties")) {
            terms.load(in);
        }

        InitTermActivity first = launch();
        // The fragment appears only after background work finishes, so it is polled for rather
        // than checked once.
        waitFor(() -> first.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InitTermFragment);
        Fragment shown = first.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof InitTermFragment);
        WebView web = shown.requireView().findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/app/terms.html", shadowOf(web).getLastLoadedUrl());

        // The page has loaded: the accept button is enabled, and the user accepts.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shown.requireView().findViewById(R.id.acceptance_button).performClick();

        // getNextStartedActivity removes the intent from the queue, so the later wait sees only
        // the second launch's start.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCustomSchema.class.getName(), main.getComponent().getClassName());
        assertEquals(terms.getProperty("updated"), SolvolorPref.getConfig(app).getString("KEY_TERM_UPDATE_DATE", null));

        InitTermActivity later = launch();
        // A one-element array lets the lambda keep the intent it dequeued, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ActCustomSchema.class.getName(), next[0].getComponent().getClassName());
        assertNull(later.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** A user who accepted these terms before (the server's date is stored). */
    private void acceptedBefore() throws Exception {
        Properties terms = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/start/terms.properties")) {
            terms.load(in);
        }
        // commit() writes synchronously, so the date is stored before the activity reads it.
        SolvolorPref.getConfig(app).edit().putString("KEY_TERM_UPDATE_DATE", terms.getProperty("updated")).commit();
    }

    private InitTermActivity open(String uri) {
        // The explicit class sends the intent to InitTermActivity instead of resolving it by its
        // data.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, InitTermActivity.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, InitTermActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(InitTermActivity.class, intent).setup().get();
    }

    @Test
    public void aLinkReachesTheMainScreenWithItsAddress() throws Exception {
        acceptedBefore();
        open("solvolor://solvolor.jp/move_screen/search");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ActCustomSchema.class.getName(), next[0].getComponent().getClassName());
        // The link reaches ActCustomSchema unchanged as the intent's data.
        assertEquals("solvolor://solvolor.jp/move_screen/search", next[0].getDataString());
    }

    /** A link on the onelink host checks the terms once, so the main screen opens once. */
    @Test
    public void aOnelinkLinkOpensTheMainScreenOnce() throws Exception {
        acceptedBefore();
        open("https://solvolor.onelink.me/abc");
        // This consumes the first start. Any second start would stay in the queue for the final
        // check.
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        // every check queued so far has answered once a task queued after them has run
        java.util.concurrent.CountDownLatch queued = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this latch counts
        // down only after every earlier AsyncTask has run.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        waitFor(() -> queued.getCount() == 0);
        // Runs anything those tasks posted back to the main thread before the queue is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void karteLinksOptOutAndBackIn() throws Exception {
        acceptedBefore();
        open("solvolor://solvolor.jp/karte?send_status=disable");
        waitFor(() -> KarteApp.isOptOut());
        assertTrue(KarteApp.isOptOut());
        // Each open builds a new activity on the same application, so the opt-out set by the first
        // link must be undone by the second.
        open("solvolor://solvolor.jp/karte?send_status=enable");
        waitFor(() -> !KarteApp.isOptOut());
        assertTrue(!KarteApp.isOptOut());
    }
}
