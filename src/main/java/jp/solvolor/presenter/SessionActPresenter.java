/*
 * Session steps for the custom scheme screen: logging out, and asking for a lodging whose reply
 * values go to the view.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.SessionContract;
import jp.solvolor.repo.ApiRepository;

public class SessionActPresenter extends BasePresenter<SessionContract.ActCustomSchemaSessionCallback> implements SessionContract.ActPresenter {

    public SessionActPresenter(SessionContract.ActCustomSchemaSessionCallback view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void postLogout(String accessToken, boolean isLoginAnonymous) {
        // isLoginAnonymous is not sent; it returns to the view with the reply.
        call(repository.postLogout(accessToken), body -> view.onLogoutSuccess(body, isLoginAnonymous), view::onLogoutError);
    }

    @Override
    public void getLodging(String accessToken, String provider, boolean isInterimTrial, boolean isRegistration, String senderInfo) {
        // The reply is read as a map: its nonce and state values go to the view, together with
        // isRegistration.
        call(repository.getLodging(accessToken, provider, isInterimTrial, senderInfo),
                lodging -> view.onLodgingSuccess(lodging.get("nonce"), isRegistration, lodging.get("state")),
                view::onLodgingError);
    }
}
