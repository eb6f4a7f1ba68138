package jp.solvolor.player.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.service.media.MediaBrowserService;

import org.robolectric.Robolectric;

/**
 * Android creates a bound service and hands its binder to the client; Robolectric's
 * bindService hands a null binder unless told, on which MediaBrowser fails. This creates the
 * app's media browser service as Android would and registers its binder for the browser's
 * bind intent.
 */
public final class ServiceHost {
    private ServiceHost() {
    }

    /**
     * A device on Wi-Fi: Android's NetworkInfo names its type ("WIFI"); Robolectric's default
     * active network has no type name.
     */
    public static void connectWifi(Application app) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(info);
        for (android.net.NetworkInfo each : cm.getAllNetworkInfo()) {
            if (each != null && each.getTypeName() == null) {
                org.robolectric.util.ReflectionHelpers.setField(each, "mTypeName",
                        each.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
        }
    }

    /**
     * A device with memory to spare: Robolectric's MemoryInfo reports 0 bytes available, which
     * the area check (V6FragmentAreaCheck.check_memory) takes for a low-memory device.
     */
    public static void freeMemory(Application app) {
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        mi.totalMem = 4L << 30;
        mi.availMem = 2L << 30;
        mi.threshold = 256L << 20;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    public static void hostMediaBrowserService(Application app, Class<? extends Service> cls) {
        ComponentName component = new ComponentName(app, cls);
        Intent intent = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component);
        Service service = Robolectric.buildService(cls, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }
}
