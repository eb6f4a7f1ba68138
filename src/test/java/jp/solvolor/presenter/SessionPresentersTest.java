/*
 * Checks ExchangeSolvolorSessionPresenter and SessionActPresenter against the repository. The
 * exchange test first logs in with a mail address and password over a plain HTTP request to get a
 * member session, then trades it for OIDC tokens. An empty session is refused with 400. The
 * SessionActPresenter tests cover logout, which echoes the anonymous flag it was given or fails
 * with 401 without a token. They also cover lodging, which passes the nonce, the registration flag
 * and the state to the view. Each view records its results in fields or a call list, and the tests
 * wait for them.
 */
package jp.solvolor.presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.LibBase.OIDCToken;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.SessionContract;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionPresentersTest {

    /**
     * Holds either the success token or the error, and the tests wait until one of them is set.
     */
    static class ExchangeView implements ExchangeSolvolorSessionContract.SessionExchangeView {
        OIDCToken token;
        Throwable error;

        @Override
        public void onExchangeSuccess(OIDCToken oidcToken) {
            token = oidcToken;
        }

        @Override
        public void onExchangeError(Throwable e) {
            error = e;
        }
    }

    /**
     * Turns each success into a string that encodes its arguments, so one equality or pattern
     * check covers them all. Errors are stored as the Throwable itself.
     */
    static class ActSession implements SessionContract.ActCustomSchemaSessionCallback {
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onLogoutSuccess(ResponseBody body, boolean isLoginAnonymous) {
            calls.add("logout:" + isLoginAnonymous);
        }

        @Override
        public void onLogoutError(Throwable error) {
            calls.add(error);
        }

        @Override
        public void onLodgingSuccess(String nonce, boolean isRegistration, String state) {
            calls.add("lodging:" + nonce + ":" + isRegistration + ":" + state);
        }

        @Override
        public void onLodgingError(Throwable error) {
            calls.add(error);
        }
    }

    /** A member API session, as the mail-address login gets one. */
    private static String memberSession() throws Exception {
        // Posts form-encoded credentials to the member login endpoint, since setDoOutput turns the
        // request into a POST with a body. The reply is then parsed as JSON for its
        // solvolor_session field.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ApiTestSupport.server().baseUrl() + "/v4/api/member/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("mail_address=listener1%40example.jp&password=solvolor-pass1".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getString("solvolor_session");
    }

    @Test
    public void exchangingTheSessionGivesTheViewTheTokens() throws Exception {
        ExchangeView view = new ExchangeView();
        new ExchangeSolvolorSessionPresenter(view, repository()).exchangeSolvolorSession("client", memberSession(), "solvolor://callback");
        waitFor("the answer", () -> view.token != null || view.error != null);

        assertNotNull(view.token);
        assertTrue(view.token.getAccessToken().startsWith("at-"));
        // The id token is parsed as a signed JWT, and its subject must be the user who logged in,
        // which ties the tokens to that session.
        assertEquals("listener1", com.nimbusds.jwt.SignedJWT.parse(view.token.getIdToken()).getJWTClaimsSet().getSubject());
        assertEquals(3600, view.token.getExpires_in());
    }

    @Test
    public void aRefusedExchangeIsToldToTheView() throws Exception {
        ExchangeView view = new ExchangeView();
        new ExchangeSolvolorSessionPresenter(view, repository()).exchangeSolvolorSession("client", "", "solvolor://callback");
        waitFor("the answer", () -> view.token != null || view.error != null);

        assertTrue(view.error instanceof HttpException);
        assertEquals(400, ((HttpException) view.error).code());
    }

    @Test
    public void logoutAnswersWithTheAnonymousFlagItWasGiven() throws Exception {
        ActSession view = new ActSession();
        new SessionActPresenter(view, repository()).postLogout("access-token", true);
        waitFor("the answer", () -> !view.calls.isEmpty());

        assertEquals("logout:true", view.calls.get(0));
    }

    @Test
    public void logoutWithoutATokenIsAnError() throws Exception {
        ActSession view = new ActSession();
        new SessionActPresenter(view, repository()).postLogout(null, false);
        waitFor("the answer", () -> !view.calls.isEmpty());

        assertEquals(401, ((HttpException) view.calls.get(0)).code());
    }

    @Test
    public void lodgingHandsOnNonceStateAndTheRegistrationFlag() throws Exception {
        ActSession view = new ActSession();
        new SessionActPresenter(view, repository()).getLodging("access-token", "google", true, true, "Z-0-2");
        waitFor("the answer", () -> !view.calls.isEmpty());

        String answer = (String) view.calls.get(0);
        // Nonce and state are generated, so only their prefixes and hex form are checked. The
        // middle field is the registration flag, passed in as true.
        assertTrue(answer, answer.matches("lodging:n-[0-9a-f]+:true:s-[0-9a-f]+"));
    }
}
