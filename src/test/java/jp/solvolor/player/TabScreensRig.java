package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.config.AppConfig;

import jp.solvolor.player.start.DeviceClock;
import jp.solvolor.player.start.ReturningUser;
import jp.solvolor.player.start.ServiceHost;
import server.StandInServer;

/**
 * From the launcher to the main screen's tab shell, as a user in Tokyo who accepted the terms
 * before and granted what the app asks for, against the stand-in server. The clock moves with
 * real time as a device's does (DeviceClock) from construction until stop(). App1 builds the API
 * client from solvolor.api.base_url when Android creates it, so a test class using the rig loads
 * the application lazily (@LazyApplication(ON)): it is created here, after the server is up.
 */
final class TabScreensRig {
    final StandInServer server;
    final Application app;
    private final DeviceClock clock;
    private android.app.Service playService;
    private org.robolectric.android.controller.ActivityController<ActCustomSchema> main;

    TabScreensRig() throws Exception {
        App1.ui_backend = null; // a fresh process: no backend left by an earlier test
        freshProcess();
        server = ServiceHost.startStandInServer();
        app = RuntimeEnvironment.getApplication();

        ReturningUser.inTokyo(app);
        clock = DeviceClock.start();
        ServiceHost.connectWifi(app);
        ServiceHost.freeMemory(app);
        ServiceHost.identify(app);
    }

    void stop() {
        if (main != null) main.pause(); // the user leaves: its screens stop their timers and loads
        // The screens' queued background tasks (a detail's pre-roll draw from the shared random)
        // end with the case and its server, not in the next case.
        java.util.concurrent.CountDownLatch tasks = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
        try {
            MainScreenRig.waitFor("the screens' background tasks", () -> tasks.getCount() == 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The process ends and its play service with it: a play still loading, which the screens'
        // status does not show as playing yet, would play on into the next test and send its status
        // (playing) to that test's screens.
        if (playService != null) playService.onDestroy();
        clock.stop();
        System.clearProperty("solvolor.config_host");
        System.clearProperty("solvolor.api.base_url");
        System.clearProperty("solvolor.partial_key_file");
        System.clearProperty("td.api.endpoint.override");
        App1.serviceConfigManager = null;
        if (App1.ui_backend != null) App1.ui_backend.dispose(); // its workers (info downloads) asked its server in later tests
        App1.ui_backend = null;
        ActCustomSchema.screen_restore_info = null; // a fresh process: no screen left to restore
        jp.solvolor.singleton.Timer.liveTTL = 0; // nor the refresh periods an earlier run fetched
        jp.solvolor.singleton.Timer.programGuideTTL = 0;
        V6FragmentHomeDetailProgram.extra_map.clear(); // nor the synchronised ads an earlier run showed (each shows once a process)
        try { // a fresh process: no mini player left by an earlier run
            setStatic(V6MinimizePlayer.class, "instance", null);
            setStatic(jp.solvolor.singleton.StationsByArea.class, "instance", null); // nor the area an earlier run picked
            setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true); // nor a click that ended a run before its debounce was lifted
            setStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null); // nor the receivers an earlier run's services registered
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainScreenRig.freshSignIn();
        freshProcess();
        server.stop();
    }

    /**
     * What a new process starts with: no earlier test's screens on the app's event bus (RxBus, a
     * static: a later test's area change had each earlier guide ask its own server), and no static
     * naming an earlier test's server.
     */
    @SuppressWarnings("unchecked")
    static void freshProcess() {
        Object bus = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getStaticField(jp.solvolor.LibService.Event.RxBus.class, "bus"), "actual");
        ((java.util.concurrent.atomic.AtomicReference<Object>) org.robolectric.util.ReflectionHelpers.getField(bus, "subscribers"))
                .set(org.robolectric.util.ReflectionHelpers.getStaticField(io.reactivex.subjects.PublishSubject.class, "EMPTY"));
        jp.solvolor.player.common.SolvolorMeta1.host_http = "http://service.example"; // the config's host, set when read
        AppConfig.setBaseUrl(AppConfig.BASE_URL); // the beacon SDK's
        jp.co.dalratix.omotenashiguidelib.OmotenashiGuide.serverBaseUrl = null; // the town-info guide's,
        org.robolectric.util.ReflectionHelpers.setStaticField(jp.co.dalratix.omotenashiguidelib.OmotenashiGuide.class, "instance", null); // and the guide made with it
    }

    /** Sets a class's static field as a new process would have it. */
    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches as the home screen does, follows the launcher into the main screen, up to its tabs. */
    ActCustomSchema launch() throws Exception {
        return tabs(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /** Opens a link as a browser does: the manifest's activity for it, then as launch(). */
    ActCustomSchema launch(Uri link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return tabs(start(intent.setClassName(info.packageName, info.name)));
    }

    /** Follows the intent's activity into the main screen, and returns it as it has started. */
    ActCustomSchema start(Intent intent) throws Exception {
        // The user left an earlier main screen of the test: its screens stop their timers and loads
        // (the live page's refresh timer, left running, asked this test's server in later tests).
        if (main != null) main.pause();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, InitTermActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(InitTermActivity.class, intent).setup();
        Intent[] next = new Intent[1];
        MainScreenRig.waitFor("the main screen's start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(ActCustomSchema.class.getName(), next[0].getComponent().getClassName());
        task.topActivity = next[0].getComponent();
        // Android makes the play service as the main screen binds it, after the launcher read the
        // config, whose hosts the service's meta takes as it is made (made earlier: its beacons
        // asked service.example)
        if (playService == null) playService = ServiceHost.hostMediaBrowserService(app, jp.solvolor.player.service.PlayService.class);
        main = Robolectric.buildActivity(ActCustomSchema.class, next[0]).setup();
        return main.get();
    }

    /**
     * Opens a link while the main screen runs: the manifest's activity for it forwards it, and
     * Android hands that intent to the running main screen (singleTask): pause, new intent, resume.
     */
    void open(Uri link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Robolectric.buildActivity(InitTermActivity.class, intent.setClassName(info.packageName, info.name)).setup();
        Intent[] next = new Intent[1];
        MainScreenRig.waitFor("the link forwarded", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && ActCustomSchema.class.getName().equals(next[0].getComponent().getClassName())); // past what the test followed itself
        main.pause().newIntent(next[0]).resume();
    }

    /** The user comes back to the main screen from the app it opened (a browser): pause, resume. */
    void back() {
        main.pause().resume();
    }

    /** The user leaves the main screen for the home screen: pause, its state saved, stop. */
    void home() {
        main.pause().saveInstanceState(new android.os.Bundle()).stop();
    }

    /** The user comes back to the main screen from the home screen: restart (with its start), resume. */
    void comeBack() {
        main.restart().resume();
    }

    /** Waits for the main screen's tabs. */
    static ActCustomSchema tabs(ActCustomSchema act) throws InterruptedException {
        MainScreenRig.waitFor("the tabs", () -> act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment
                && act.getFragmentController().currentFragment() != null);
        return act;
    }
}
