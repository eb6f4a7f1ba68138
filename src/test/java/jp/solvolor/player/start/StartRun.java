package jp.solvolor.player.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.config.AppConfig;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import server.AlogRoutes;
import server.BaseRoutes;
import server.StandInServer;

/**
 * Run by Start (not a test: its name is outside the test runner's patterns). Starts the
 * activity as Android would, follows each activity the app starts, and saves the screen of the
 * last one as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {PageLoad.class, ProcessName.class,
        jp.solvolor.LibClient.PlayCommandTest.DeviceAudioTrack.class}) // the last: a device's audio output
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartRun {

    @Test
    public void start() throws Exception {
        StandInServer server = ServiceHost.startStandInServer();
        System.out.println("stand-in server: " + server.baseUrl());
        // the SDKs' servers: the beacon SDK's, the town-info guide's (set before Android creates
        // the app, whose start calls them)
        AppConfig.setBaseUrl(server.baseUrl());
        OmotenashiGuide.serverBaseUrl = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // the measurement SDK's servers, in its setting
        app.getSharedPreferences("alog", Context.MODE_PRIVATE).edit().putString("alog_server_setting", AlogRoutes.serverSetting()).commit();
        ServiceHost.grantInstallPermissions(app);
        System.out.println("application: " + app.getClass().getName());

        String uri = System.getProperty("start.uri");
        Intent intent;
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity of the manifest takes " + uri);
            }
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
        }

        if (Boolean.getBoolean("start.returning")) {
            ReturningUser.inTokyo(app);
        }
        DeviceClock clock = DeviceClock.start();
        ServiceHost.installBrowser(app);
        ServiceHost.connectWifi(app);
        ServiceHost.validateNetwork(app);
        ServiceHost.freeMemory(app);
        ServiceHost.identify(app);
        try {
            run(app, intent);
        } finally {
            clock.stop();
            System.out.println("beacons the stand-in answered: " + BaseRoutes.beacons());
            server.stop();
        }
    }

    private void run(Application app, Intent intent) throws Exception {
        Activity top = follow(app, launch(intent), Long.getLong("start.seconds", 15));
        // start.taps: the ids of views a user taps next, in order (the first one shown of each)
        for (String name : System.getProperty("start.taps", "").split("[ ,]+")) {
            if (name.isEmpty()) continue;
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(name, "id", "android"); // a plain dialog's button1 ...
            View view = find(top, id);
            for (int s = 0; view == null && id != 0 && s < 20; s++) { // a screen still loading: up to 20 s more
                top = follow(app, top, 1);
                view = find(top, id);
            }
            if (view == null && !answer(app, top, name)) throw new IllegalStateException("no view " + name + " shown");
            System.out.println("tapping " + name);
            if (view != null) touch(view);
            top = follow(app, top, 5);
        }
        save(top, new File(System.getProperty("start.png", "target/start.png")));
    }

    /** A finger's tap: a touch (down, then up) at the centre of the view as the screen shows it, sent to the window that shows it. */
    private static void touch(View view) {
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, seen.exactCenterX(), seen.exactCenterY(), 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private ShadowActivity.PermissionsRequest answered;
    private boolean overlayAsked;

    /**
     * Android's permission dialog (Robolectric shows none): its buttons permission_allow_button
     * and permission_deny_button answer the app's last request, handed to the activity as Android
     * hands the permission controller's result.
     */
    private boolean answer(Application app, Activity top, String name) {
        if (overlayAsked && name.equals("permission_allow_button")) { // the settings screen's switch for drawing over other apps
            overlayAsked = false;
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            return true;
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        boolean allow = name.equals("permission_allow_button");
        if (asked == null || asked == answered || !allow && !name.equals("permission_deny_button")) return false;
        answered = asked;
        if (allow) shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, result));
        return true;
    }

    /** Runs the main looper for the seconds given, following each activity the app starts. */
    private Activity follow(Application app, Activity top, long seconds) throws Exception {
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) overlayAsked = true;
            if (next != null && next.getComponent() == null && Intent.ACTION_VIEW.equals(next.getAction()) && next.getDataString().startsWith("http")) {
                next = ServiceHost.browse(app, next); // the browser opens the page; a link it is sent to goes to Android
            }
            if (next != null && next.getComponent() != null) {
                top = launch(next);
                continue;
            }
            if (answering != null && answering.get().isFinishing()) { // Android hands the result to the caller
                shadowOf(asked.caller).receiveResult(asked.request.intent, shadowOf(answering.get()).getResultCode(), shadowOf(answering.get()).getResultIntent());
                top = last = asked.caller; // the caller is on top again: the next it asks for is its own
                answering = null;
            }
            ServiceHost.runStartedServices(app, services);
            if (System.currentTimeMillis() >= nextFix) { // the device's GPS reports a fix each second
                ReturningUser.locate(app);
                nextFix = System.currentTimeMillis() + 1000;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    /** The view of the id in a dialog the activity shows, else in the activity's window. */
    private static View find(Activity top, int id) {
        Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog(); // a plain dialog the app shows
        View inLatest = latest != null && latest.isShowing() ? shown(latest.getWindow().getDecorView(), id) : null;
        if (inLatest != null) return inLatest;
        if (top instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                View view = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
                if (view != null) return view;
            }
        }
        return shown(top.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect())) return view; // a finger can touch it
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private ActivityManager.RunningTaskInfo task;

    /**
     * Android reports the app's task (its first activity at the base, the latest on top) to
     * ActivityManager.getRunningTasks; Robolectric's host reports none unless told.
     */
    private void enterTask(ComponentName component) {
        if (task == null) {
            task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = component;
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setTasks(Collections.singletonList(task));
        }
        task.topActivity = component;
    }

    private final Map<String, ActivityController<? extends Activity>> running = new HashMap<>();
    private final Map<String, android.app.Service> services = new HashMap<>();
    private long nextFix;
    private ActivityController<? extends Activity> answering;
    private Asked asked;

    /** An activity started for a result (the request) by the caller. */
    private static final class Asked {
        Activity caller;
        ShadowActivity.IntentForResult request;
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent);
        enterTask(intent.getComponent());
        ActivityController<? extends Activity> controller = running.get(intent.getComponent().getClassName());
        if (controller != null && !controller.get().isFinishing()
                && (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
            return last = controller.pause().newIntent(intent).resume().get(); // the running one takes it
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Android makes the play service as the main screen binds it, after the launcher read the config's hosts
        if (cls == jp.solvolor.player.ActCustomSchema.class) services.computeIfAbsent(jp.solvolor.player.service.PlayService.class.getName(),
                name -> ServiceHost.hostMediaBrowserService(RuntimeEnvironment.getApplication(), jp.solvolor.player.service.PlayService.class));
        Activity caller = task == null || running.isEmpty() ? null : last;
        ShadowActivity.IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(cls, intent).setup();
        running.put(cls.getName(), controller);
        if (request != null && request.requestCode >= 0 && request.intent.getComponent() != null && request.intent.getComponent().getClassName().equals(cls.getName())) {
            asked = new Asked();
            asked.caller = caller;
            asked.request = request;
            answering = controller;
        }
        last = controller.get();
        return last;
    }

    private Activity last;

    private void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + activity.getClass().getName() + " saved to " + file);
    }
}
