package com.miui.referrer.api;

/**
 * Host stand-in: the AppsFlyer SDK names this interface of Xiaomi's referrer library, which the
 * app does not ship. ART loads the SDK's listener class lazily and the SDK skips the source when
 * Class.forName("com.miui.referrer.api.GetAppsReferrerClient") fails; the JVM's verifier loads
 * the listener class eagerly and so needs its interface. GetAppsReferrerClient stays absent, so
 * the SDK still skips the source as on a device.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
