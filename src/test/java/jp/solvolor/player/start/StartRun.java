package jp.solvolor.player.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Run by Start (not a test: its name is outside the test runner's patterns). Starts the
 * activity as Android would, follows each activity the app starts, and saves the screen of the
 * last one as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        ServiceHost.hostMediaBrowserService(app, jp.solvolor.player.service.PlayService.class);
        ServiceHost.connectWifi(app);
        ServiceHost.freeMemory(app);
        ServiceHost.trustStandInServer();
        try {
            run(app, intent);
        } finally {
            clock.stop();
        }
    }

    private void run(Application app, Intent intent) throws Exception {
        Activity top = launch(intent);
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 15);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = launch(next);
                continue;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        save(top, new File(System.getProperty("start.png", "target/start.png")));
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

    private Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent);
        enterTask(intent.getComponent());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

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
