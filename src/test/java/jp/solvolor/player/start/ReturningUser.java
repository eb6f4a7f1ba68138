package jp.solvolor.player.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.util.Properties;

import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorPref;

/**
 * A user in Tokyo who accepted the stand-in server's terms and closed the app's feature pages on
 * an earlier start (stored as the app itself stores them: InitTermFragment's KEY_TERM_UPDATE_DATE,
 * ActCustomSchema's firstStart), and granted what the app asks for; the device has a location.
 */
public final class ReturningUser {
    private ReturningUser() {
    }

    public static void inTokyo(Application app) throws Exception {
        Properties terms = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/start/terms.properties")) {
            terms.load(in);
        }
        SolvolorPref.getConfig(app).edit().putString("KEY_TERM_UPDATE_DATE", terms.getProperty("updated")).commit();
        PreferencesUtils.putBoolean(app, "firstStart", false);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        locate(app);
    }

    /** The device's location providers report a fix in Tokyo, as of now. */
    public static void locate(Application app) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location here = new Location(provider);
            here.setLatitude(35.69);
            here.setLongitude(139.69);
            here.setAccuracy(10);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(here);
        }
    }
}
