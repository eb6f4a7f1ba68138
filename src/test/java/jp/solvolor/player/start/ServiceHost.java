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
     * A network that Android has validated (WorkManager's CONNECTED constraint asks for that),
     * reported to the callbacks registered as Android reports it; Robolectric's has no capabilities.
     */
    public static void validateNetwork(Application app) {
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (android.net.ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
        }
    }

    /**
     * Android grants at install the permissions that the app's manifest asks for and the
     * framework's manifest declares normal (INTERNET and the like); the others stay to be asked at
     * run time. Robolectric grants none and knows no framework permission.
     */
    public static void grantInstallPermissions(Application app) throws Exception {
        java.util.Set<String> normal = new java.util.HashSet<>();
        android.content.res.XmlResourceParser xml = android.content.res.Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        String ns = "http://schemas.android.com/apk/res/android";
        for (int event; (event = xml.next()) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; ) {
            if (event == org.xmlpull.v1.XmlPullParser.START_TAG && xml.getName().equals("permission")
                    && (xml.getAttributeIntValue(ns, "protectionLevel", 0) & android.content.pm.PermissionInfo.PROTECTION_MASK_BASE) == android.content.pm.PermissionInfo.PROTECTION_NORMAL) {
                normal.add(xml.getAttributeValue(ns, "name"));
            }
        }
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (normal.contains(permission)) shadowOf(app).grantPermissions(permission);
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

    /**
     * A device's ANDROID_ID, which every device has (Robolectric's has none): the server keeps the
     * device's my list under it.
     */
    public static void identify(Application app) {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f0c3a9e7d21b648");
    }

    /**
     * A device with a web browser, through which AppAuth signs in (Robolectric's device has none).
     */
    public static void installBrowser(Application app) {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        android.content.pm.PackageInfo browser = new android.content.pm.PackageInfo();
        browser.packageName = "com.android.chrome";
        browser.versionName = "120.0";
        browser.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
        pm.installPackage(browser);
        ComponentName main = new ComponentName(browser.packageName, "com.google.android.apps.chrome.Main");
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, web);
    }

    /**
     * The stand-in server (stubs/server), trusted, and the settings that point the app at it
     * (solvolor.config_host, solvolor.api.base_url; solvolor.partial_key_file hands the key
     * library's stand-in the server's key; Treasure Data's uploads). Started inside Robolectric's
     * sandbox: started outside it, its HTTPS front resets every handshake made from inside.
     */
    public static server.StandInServer startStandInServer() throws java.io.IOException {
        trustStandInServer();
        server.StandInServer standIn = server.StandInServer.start();
        System.setProperty("solvolor.config_host", standIn.baseUrl());
        System.setProperty("solvolor.api.base_url", standIn.baseUrl() + "/api/");
        System.setProperty("solvolor.partial_key_file", "stubs/server/base/authkey.bin");
        System.setProperty("td.api.endpoint.override", standIn.baseUrl()); // Treasure Data's uploads
        return standIn;
    }

    /**
     * The browser opens the page of the intent; where the server redirects it to a link (an app's
     * redirect URI), the browser hands the link to Android: the intent of the activity that takes
     * it, or null.
     */
    public static Intent browse(Application app, Intent page) throws java.io.IOException {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(page.getDataString()).openConnection();
        http.setInstanceFollowRedirects(false);
        System.out.println("the browser opens " + page.getDataString() + ": " + http.getResponseCode());
        String location = http.getHeaderField("Location");
        if (location == null) return null;
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(link, 0);
        return info == null ? null : link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * A device that trusts the stand-in server's certificate (its HTTPS front, which the app's
     * sign-in needs), as a user-installed certificate would.
     */
    public static void trustStandInServer() {
        try (java.io.InputStream in = new java.io.FileInputStream("stubs/server/alog/standin-trust.p12")) {
            java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
            trust.load(in, "standin".toCharArray());
            javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(null, tmf.getTrustManagers(), null);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            System.setProperty("javax.net.ssl.trustStore", new java.io.File("stubs/server/alog/standin-trust.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // the app's shared OkHttp client takes the trust store when it is made: a fresh one
            java.lang.reflect.Field okHttp = jp.solvolor.LibUtil.OkHttpManager.class.getDeclaredField("instance");
            okHttp.setAccessible(true);
            okHttp.set(null, null);
        } catch (java.io.IOException | java.security.GeneralSecurityException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A push from FCM, which Android hands to the one service the manifest declares for its messages. */
    @SuppressWarnings("unchecked")
    public static void push(Application app, com.google.firebase.messaging.RemoteMessage message) {
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(app.getPackageManager().resolveService(fcm, 0).serviceInfo.name);
            ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(cls).get()).onMessageReceived(message);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android runs each service that the app started: the one it runs already (services, by class
     * name; the play service that the main screen's media browser bound is the app's
     * SolvolorServiceBase.refService), else a new one; then it hands it the intent.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application app, java.util.Map<String, Service> services) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null && name.equals(jp.solvolor.player.service.PlayService.class.getName())) {
                service = org.robolectric.util.ReflectionHelpers.<java.lang.ref.WeakReference<Service>>getStaticField(jp.solvolor.LibService.SolvolorServiceBase.class, "refService").get();
            } else if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            services.put(name, service);
            service.onStartCommand(intent, 0, 1);
        }
    }

    public static Service hostMediaBrowserService(Application app, Class<? extends Service> cls) {
        ComponentName component = new ComponentName(app, cls);
        Intent intent = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component);
        Service service = Robolectric.buildService(cls, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        return service;
    }
}
