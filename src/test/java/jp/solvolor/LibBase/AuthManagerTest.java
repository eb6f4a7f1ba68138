/*
 * Checks AuthManager against a local OpenID Connect server under Robolectric. signIn walks the
 * authorize and token endpoints over plain HTTP to get an ID token the server signed, and verify
 * runs AuthManager.verifyToken, polling the main looper until a callback stores its result. Other
 * tests check that a cancelled sign-in ends in onCancel with or without a redirect URI, and that
 * an auth2 request the server keeps refusing ends in onError. Each test starts its own server, and
 * tearDown clears the sign-in state after it.
 */
package jp.solvolor.LibBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibClient.TestMeta;
import server.StandInServer;

/**
 * The sign-in's token check: an ID token the sign-in server issued is checked (RS256)
 * against the server's key set, and its entitlement claims reach the account data; a token whose
 * claims were changed is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
	StandInServer server;
	Application app;


	@Before public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After public void tearDown() {
		jp.solvolor.player.MainScreenRig.freshSignIn(); // the process ends: no sign-in state left for a later test
		server.stop();
	}

	/**
	 * Reads the whole response body as UTF-8 text; an HTTP error surfaces as an IOException.
	 */
	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Signs in at the server as the browser and AppAuth would, and returns the ID token. */
	String signIn(String redirect) throws Exception {
		// Redirects are not followed, so the Location header holds the redirect URI carrying the
		// authorization code.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/oidc/authorize?response_type=code&client_id=solvolor-android&state=s1&redirect_uri="
				+ URLEncoder.encode(redirect, "UTF-8")).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		// Keeps only the value of the code parameter, up to the next ampersand.
		String code = location.replaceAll(".*[?&]code=([^&]+).*", "$1");
		HttpURLConnection t = (HttpURLConnection) new URL(server.baseUrl() + "/oidc/token").openConnection();
		t.setRequestMethod("POST");
		t.setDoOutput(true);
		try (OutputStream out = t.getOutputStream()) {
			out.write(("grant_type=authorization_code&client_id=solvolor-android&code=" + code).getBytes(StandardCharsets.UTF_8));
		}
		// The token endpoint answers JSON; only the ID token is needed for the check.
		return new JSONObject(new String(t.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("id_token");
	}

	/**
	 * Stores the account on success or the string "error" on failure, idling the main looper every
	 * 20 ms for up to 20 seconds; on timeout the reference stays null and the caller's assertion
	 * fails.
	 */
	void verify(AuthManager am, String idToken, AtomicReference<Object> out) throws InterruptedException {
		am.verifyToken(idToken, new AuthManager.VerifyTokenFinish() {
			@Override public void onFinish(LoginAPIResponse accountData) { out.set(accountData); }
			@Override public void onError() { out.set("error"); }
		});
		long limit = System.currentTimeMillis() + 20000;
		while (out.get() == null && System.currentTimeMillis() < limit) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test public void acceptsTheServersTokenAndRefusesAChangedOne() throws Exception {
		TestMeta meta = new TestMeta(app, server.baseUrl());
		AuthManager am = AuthManager.getInstance();
		// AuthManager is a singleton, so each test initializes it again with this test's metadata
		// and server.
		am.initializeAppAuth(meta, app, new AreaAuthResult(), LoginAPIResponse.decodeJSON(null));
		// the configuration that AppAuth reads from the discovery document (its fetch asks for https)
		AuthorizationServiceDiscovery discovery = new AuthorizationServiceDiscovery(
				new JSONObject(get(server.baseUrl() + "/.well-known/openid-configuration")));
		// AppAuth's own discovery fetch requires https, so the configuration is built from the
		// document read here and installed directly.
		AuthStateManager.getInstance(app).replace(new AuthState(new AuthorizationServiceConfiguration(discovery)));

		// The redirect must be AuthManager's own so the issued token matches what it later checks.
		String idToken = signIn(am.getRedirectUrl());
		AtomicReference<Object> result = new AtomicReference<>();
		verify(am, idToken, result);
		assertTrue(String.valueOf(result.get()), result.get() instanceof LoginAPIResponse);
		LoginAPIResponse account = (LoginAPIResponse) result.get();
		// The server's token names this subject with neither area-free nor unpaid set.
		assertEquals("listener1", account.sub);
		assertFalse(account.areafree);
		assertFalse(account.unpaid);

		// the same token with its area-free claim turned on keeps its signature: refused
		String[] parts = idToken.split("\\.");
		// The claims part is Base64url JSON, so one claim can be changed by plain text
		// replacement.
		String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)
				.replace("\"https://solvolor.jp/oidc/claims/privs/areafree\":false", "\"https://solvolor.jp/oidc/claims/privs/areafree\":true");
		// Header and signature stay the same, the claims are re-encoded unpadded, so the RS256
		// signature no longer matches and verification must fail.
		String forged = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
		AtomicReference<Object> refused = new AtomicReference<>();
		verify(am, forged, refused);
		assertEquals("error", refused.get());
	}

	/** The user closes the sign-in page: the redirect AppAuth sends back ends as a cancel, not an error. */
	@Test public void closedSignInPageEndsAsCancel() throws Exception {
		TestMeta meta = new TestMeta(app, server.baseUrl());
		AuthManager am = AuthManager.getInstance();
		am.initializeAppAuth(meta, app, new AreaAuthResult(), LoginAPIResponse.decodeJSON(null));
		AuthStateManager.getInstance(app).replace(new AuthState(new AuthorizationServiceConfiguration(
				new AuthorizationServiceDiscovery(new JSONObject(get(server.baseUrl() + "/.well-known/openid-configuration"))))));

		// AppAuth's cancel result, given the redirect URI as its data, as the browser would return
		// it.
		android.content.Intent intent = net.openid.appauth.AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent();
		intent.setData(android.net.Uri.parse(am.getRedirectUrl()));
		AtomicReference<Object> result = new AtomicReference<>();
		am.exchangeAuthCode(intent, true, new AuthManager.AuthorizationCallback() {
			@Override public void onCancel() { result.set("cancel"); }
			@Override public void onComplete(LoginAPIResponse accountData) { result.set(accountData); }
			@Override public void onRegistrationComplete(LoginAPIResponse accountData) { result.set(accountData); }
			@Override public void onError(net.openid.appauth.AuthorizationException ex) { result.set(ex); }
		});
		// The cancel result is posted, so the looper must run before the callback has fired.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", result.get());
	}

	/** The cancel result as AppAuth sends it, with no redirect URI: it ends as a cancel too. */
	@Test public void cancelWithoutRedirectUriEndsAsCancel() throws Exception {
		AuthManager am = AuthManager.getInstance();
		am.initializeAppAuth(new TestMeta(app, server.baseUrl()), app, new AreaAuthResult(), LoginAPIResponse.decodeJSON(null));
		AtomicReference<Object> result = new AtomicReference<>();
		// No looper idling follows, so onCancel must be called before exchangeAuthCode returns.
		am.exchangeAuthCode(net.openid.appauth.AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent(), true, new AuthManager.AuthorizationCallback() {
			@Override public void onCancel() { result.set("cancel"); }
			@Override public void onComplete(LoginAPIResponse accountData) { result.set(accountData); }
			@Override public void onRegistrationComplete(LoginAPIResponse accountData) { result.set(accountData); }
			@Override public void onError(net.openid.appauth.AuthorizationException ex) { result.set(ex); }
		});
		assertEquals("cancel", result.get());
	}

	/** A device whose key the server no longer accepts: auth2 answers 401 each time, and the auth ends in an error. */
	@Test public void refusedAuth2EndsInError() throws Exception {
		// Different key bytes make the server refuse every auth2 request with 401.
		TestMeta meta = new TestMeta(app, server.baseUrl()) {
			@Override public byte[] getAPIPartialKey(int offset, int length) { return new byte[length]; }
		};
		AreaAuthResult areaAuth = new AreaAuthResult();
		areaAuth.setAuth2Result(null, null, meta.getInstallID(), null, false);
		AuthManager am = AuthManager.getInstance();
		am.initializeAppAuth(meta, app, areaAuth, LoginAPIResponse.decodeJSON(null));
		AtomicReference<Object> result = new AtomicReference<>();
		// Polls up to 30 seconds, idling the main looper every 50 ms, so retries can finish before
		// onError is expected.
		am.requestAuth(new AuthManager.AuthCallback() {
			@Override public void onComplete(String token) { result.set(token); }
			@Override public void onError() { result.set("error"); }
		});
		long limit = System.currentTimeMillis() + 30000;
		while (result.get() == null && System.currentTimeMillis() < limit) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("error", result.get());
	}
}
