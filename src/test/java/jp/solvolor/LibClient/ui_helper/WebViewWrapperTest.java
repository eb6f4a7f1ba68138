/*
 * Runs the app's area authentication against a test server with TestMeta sending a fixed location,
 * pumping the main looper until it finishes. It then builds a WebViewWrapper over a Robolectric
 * WebView. The page-facing JavaScript interface is read by reflection to check the area, user,
 * headers and page state. A PDF link is expected to be intercepted and to reach the callback's
 * openBrowser only after the confirm dialog's positive button is clicked.
 */
package jp.solvolor.LibClient.ui_helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibClient.TestMeta;
import jp.solvolor.LibUtil.HelperEnvUI;
import server.StandInServer;

/** A web page's bridge to the app after area authentication, and a PDF link opened only after the user confirms it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewWrapperTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // FirebaseEventManager is given an analytics instance for the test application before the
        // background, manager and wrapper are built.
        jp.solvolor.LibClient.FirebaseEventManager.getInstance().setFirebaseAnalytics(
                com.google.firebase.analytics.FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Invokes a public no-argument method by name and casts its result to String. setAccessible is
     * needed because the object's class may itself be non-public, and a reflective call into such
     * a class from this package would otherwise fail.
     */
    private static String call(Object js, String name) throws Exception {
        Method m = js.getClass().getMethod(name);
        m.setAccessible(true);
        return (String) m.invoke(js);
    }

    @Test
    public void pageReadsTheAppAndPdfLinkAsksFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMeta meta = new TestMeta(app, server.baseUrl());
        // TestMeta's location field is package-private in another package, so it is set by
        // reflection; once it is non-null, getAPIAuthHeader adds the location header.
        java.lang.reflect.Field location = TestMeta.class.getDeclaredField("location");
        location.setAccessible(true);
        location.set(meta, "35.69,139.69,gps"); // Tokyo
        String configUrl = server.baseUrl() + "/res/app/config/aSmartPhone7o.xml";
        HttpURLConnection c = (HttpURLConnection) new URL(configUrl).openConnection();
        // The service config is downloaded with a plain connection and handed to the manager as
        // raw bytes together with the URL it came from.
        SolvolorServiceConfigManager config = new SolvolorServiceConfigManager(configUrl, c.getInputStream().readAllBytes());
        SolvolorUIBackground background = new SolvolorUIBackground(app, new Handler(Looper.getMainLooper()), meta, true, false, false, config);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SolvolorManager solvolor = new SolvolorManager(act, background, null);
        solvolor.onActivityResume();
        solvolor.startAreaAuth(true);
        // Each pass runs the callbacks posted to the main looper, stops as soon as area auth is no
        // longer running, and otherwise sleeps 20 ms so background work can advance, giving up
        // after 60 s.
        long limit = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!background.area_auth.is_runnning()) break;
            Thread.sleep(20);
        }
        // One more idle runs any callbacks posted as area auth finished, before the wrapper reads
        // its results.
        shadowOf(Looper.getMainLooper()).idle();

        final ArrayList<String> opened = new ArrayList<>();
        WebView wv = new WebView(act);
        HelperEnvUI env = new HelperEnvUI(act, null);
        WebViewWrapper wrapper = new WebViewWrapper(env, solvolor, meta, true, wv, "test", new WebViewWrapper.Callback() {
            @Override public void updateTitle(String new_title) {}
            @Override public void openBrowser(String uri) { opened.add(uri); }
            @Override public void onRequestClosing() {}
        });

        // The wrapper's constructor registered this interface on the WebView; the shadow hands
        // back the same object the page would call.
        Object js = shadowOf(wv).getJavascriptInterface("radikoappinfo");
        assertEquals("JP13", call(js, "getAreaID"));
        assertEquals(meta.getInstallID(), call(js, "getUserID"));
        assertEquals("OUT", call(js, "getStationID"));
        // the headers the area authentication sent to the API, for the page's own requests
        assertEquals("X-Solvolor-Location:35.69,139.69,gps", call(js, "getExtraHeader"));
        // isPageShown answers "NO" until showPage has been called, and "YES" afterwards.
        assertEquals("NO", call(js, "isPageShown"));
        wrapper.showPage(server.baseUrl() + "/app/terms.html");
        assertEquals("YES", call(js, "isPageShown"));

        String pdf = server.baseUrl() + "/app/guide.pdf";
        // A true return keeps the WebView from loading the PDF itself; nothing is opened yet
        // because the dialog is still waiting.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, pdf));
        assertTrue(opened.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs whatever the button posted, so the URL has reached
        // openBrowser before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pdf, opened.get(0));
        wrapper.dispose();
    }
}
