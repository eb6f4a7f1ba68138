/*
 * Drives LoginState's login and logout against the server's member and OpenID Connect endpoints,
 * with a fresh rig and server for each test. Each start call reports through one of two callbacks,
 * which push a single result into results. await() pumps the main looper until that result arrives
 * and then removes it, so the calls run strictly one after another. Errors are flattened to
 * strings holding the status, cause and button text, so one comparison checks all three. The area
 * authentication is never started here.
 */
package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.solvolor.LibBase.LoginAPIResponse;
import server.StandInServer;

/** Login by mail address and password on the member API as the login form does, then logout as the settings menu does. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateMemberTest {
    private StandInServer server;
    private BackendRig rig;
    /**
     * Holds callback outcomes, either a LoginAPIResponse or a string; await() takes them out one
     * at a time.
     */
    private final ArrayList<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        rig = new BackendRig();
        // The rig is only started, not area-authenticated; these tests use just the manager and
        // its login state.
        rig.start(app, new TestMeta(app, server.baseUrl()), BackendRig.config(server));
    }

    @After
    public void tearDown() {
        jp.solvolor.player.MainScreenRig.freshSignIn(); // the process ends: no sign-in state left for a later test
        server.stop();
    }

    private Object await() throws InterruptedException {
        long limit = System.currentTimeMillis() + 20000;
        // Waits at most 20 s, idling the main looper so that callbacks posted to it run.
        while (results.isEmpty() && System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Each start call must give exactly one result; a second callback for the same call would
        // fail here.
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private final LoginState.LoginUICallback login = new LoginState.LoginUICallback() {
        @Override public void onComplete(LoginAPIResponse lr) { results.add(lr); }
        @Override public void onError(LoginAPIResponse lr) { results.add("error:" + lr.status + ":" + lr.cause + ":" + lr.button_string); }
        @Override public void onCancelled() { results.add("cancelled"); }
    };

    private final LoginState.LogoutUICallback logout = new LoginState.LogoutUICallback() {
        @Override public void onComplete() { results.add("logged out"); }
        @Override public void onError(String errmsg) { results.add("error:" + errmsg); }
        @Override public void onCancelled() { results.add("cancelled"); }
    };

    @Test
    public void loginCommittedThenLogout() throws Exception {
        jp.solvolor.player.MainScreenRig.addPaidMember(server, "paid1", "paid-pass1");
        LoginState state = rig.manager.getLoginState();
        state.startLogin("paid1@example.jp", "wrong", login);
        // A wrong password gives a 401 with cause auth and the reset-password button text.
        assertEquals("error:401:auth:パスワードを再設定する", await());

        state.startLogin("paid1@example.jp", "paid-pass1", login);
        LoginAPIResponse lr = (LoginAPIResponse) await();
        assertEquals(200, lr.status);
        assertEquals("paid1", lr.member_ukey);
        assertTrue(lr.paid_member);
        // The test commits the successful response itself, as the form does after onComplete; only
        // then are the account type and session checked.
        rig.manager.setLoginAccount(lr);
        assertEquals(LoginState.LT_ACCOUNT, state.login_type);
        // The account registered as paid reads as area-free.
        assertTrue(state.isAreaFree());
        assertEquals(lr.solvolor_session, state.getSolvolorSession());

        state.startLogout(logout);
        assertEquals("logged out", await());
        // the session is gone on the server: a second logout is refused
        state.startLogout(logout);
        assertEquals("error:ログインの有効期限が切れています。", await());
    }

    /**
     * Sends form as a UTF-8 POST body and returns the response body as UTF-8 text; on an error
     * status, HttpURLConnection.getInputStream throws instead.
     */
    private static String post(String url, String form) throws Exception {
        java.net.HttpURLConnection t = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        t.setRequestMethod("POST");
        t.setDoOutput(true);
        try (java.io.OutputStream out = t.getOutputStream()) {
            out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return new String(t.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void signedInAccountLogsOutWithItsAccessToken() throws Exception {
        // signed in through the browser (OpenID Connect): the app holds the access token
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
                + "/oidc/authorize?response_type=code&client_id=solvolor-android&redirect_uri=solvolor%3A%2F%2Ftest%2Fcb").openConnection();
        // Redirects are not followed, so the Location header, which is the redirect carrying the
        // authorization code, can be read.
        c.setInstanceFollowRedirects(false);
        // Keeps only the value of the code query parameter from the redirect URL.
        String code = c.getHeaderField("Location").replaceAll(".*[?&]code=([^&]+).*", "$1");
        String access = new org.json.JSONObject(post(server.baseUrl() + "/oidc/token",
                "grant_type=authorization_code&client_id=solvolor-android&code=" + code)).getString("access_token");
        jp.solvolor.LibBase.OIDCToken token = new jp.solvolor.LibBase.OIDCToken();
        token.setAccessToken(access);
        // The access token is placed on the AuthManager singleton before the account is committed,
        // as a browser sign-in leaves it.
        jp.solvolor.LibBase.AuthManager.getInstance().setOidcToken(token);
        // The account is only a decoded JSON with a sub, which is enough for isLogin() to read
        // true.
        rig.manager.setLoginAccount(LoginAPIResponse.decodeJSON("{\"sub\":\"listener1\"}"));
        LoginState state = rig.manager.getLoginState();
        assertTrue(state.isLogin());

        state.startLogout(logout);
        assertEquals("logged out", await());
        // the server has ended the sign-in: its access token reads no user info any more
        java.net.HttpURLConnection u = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/oidc/userinfo").openConnection();
        u.setRequestProperty("Authorization", "Bearer " + access);
        // A 401 from userinfo shows that the server revoked the access token during logout.
        assertEquals(401, u.getResponseCode());
        // Setting the account back to anonymous is what turns isLogin() false.
        rig.manager.setLoginAnonymous();
        assertFalse(state.isLogin());
    }

    @Test
    public void wrongPasswordsLockTheAccountAndCancelEndsTheLogin() throws Exception {
        LoginState state = rig.manager.getLoginState();
        // Five wrong attempts, each refused with a 401.
        for (int i = 0; i < 5; i++) {
            state.startLogin("listener1@example.jp", "wrong" + i, login);
            assertEquals("error:401:auth:パスワードを再設定する", await());
        }
        state.startLogin("listener1@example.jp", "solvolor-pass1", login);
        // After the fifth failure even the right password is refused, with 403 login_attempt and
        // the unlock button text, so the lock holds.
        assertEquals("error:403:login_attempt:ロックを解除する", await());

        // startLogin returns a handle; cancelling it at once must produce onCancelled rather than
        // the 403 above.
        state.startLogin("listener1@example.jp", "solvolor-pass1", login).cancel();
        assertEquals("cancelled", await());
        // Waits and idles again so that a late onComplete or onError for the cancelled request
        // would land in results and fail the next assertion.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(results.size() > 0);
    }
}
