/*
 * Sends a session exchange request built from a client id, a session and a redirect URL, and hands
 * the outcome to the view.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.player.model.sessionExchange.ExchangeSessionRequestBody;
import jp.solvolor.repo.ApiRepository;

public class ExchangeSolvolorSessionPresenter extends BasePresenter<ExchangeSolvolorSessionContract.SessionExchangeView> implements ExchangeSolvolorSessionContract.Presenter {

    public ExchangeSolvolorSessionPresenter(ExchangeSolvolorSessionContract.SessionExchangeView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void exchangeSolvolorSession(String clientId, String solvolorSession, String redirectUrl) {
        ExchangeSessionRequestBody body = new ExchangeSessionRequestBody();
        body.setClientId(clientId);
        body.setSolvolorSession(solvolorSession);
        body.setRedirectUrl(redirectUrl);
        // No state is kept: each call builds a fresh body, and the view gets either
        // onExchangeSuccess with the reply or onExchangeError with the failure.
        call(repository.exchangeSolvolorSession(body), view::onExchangeSuccess, view::onExchangeError);
    }
}
