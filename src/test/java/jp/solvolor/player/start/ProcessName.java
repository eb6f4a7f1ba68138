package jp.solvolor.player.start;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * Android names the app's process after its package (ApplicationInfo.processName) before the
 * Application's onCreate; Robolectric leaves it blank, so WorkManager takes the app's process for
 * a secondary one and runs no work ("Ignoring schedule request in a secondary process"). The start
 * takes it with @Config(shadows = ProcessName.class).
 */
@Implements(Application.class)
public class ProcessName extends ShadowApplication {
    @RealObject
    private Application app;

    @Implementation
    protected void onCreate() {
        app.getApplicationInfo().processName = app.getPackageName();
    }
}
