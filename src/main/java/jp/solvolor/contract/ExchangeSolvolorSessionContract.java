/*
 * Contract for exchanging a session value for an OIDC token. The presenter takes a client id, the
 * session and a redirect url, and the view receives the token or the error.
 */
package jp.solvolor.contract;

import jp.solvolor.LibBase.OIDCToken;

public interface ExchangeSolvolorSessionContract {

    interface SessionExchangeView {
        void onExchangeSuccess(OIDCToken oidcToken);

        void onExchangeError(Throwable error);
    }

    interface Presenter {
        void exchangeSolvolorSession(String clientId, String solvolorSession, String redirectUrl);
    }
}
