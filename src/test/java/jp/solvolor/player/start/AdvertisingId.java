package jp.solvolor.player.start;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * A device with Google Play services, whose ad service hands the app an advertising id: a plain
 * stand-in of that service (Robolectric's device has none, so AdvertisingIdClient fails there).
 * The id is made once a process, as the device keeps it; the user has not limited ad tracking.
 * A test class takes it with @Config(shadows = AdvertisingId.class, instrumentedPackages =
 * "com.google.android.gms.ads.identifier").
 */
@Implements(AdvertisingIdClient.class)
public class AdvertisingId {
    public static final String ID = UUID.randomUUID().toString();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(ID, false);
    }
}
