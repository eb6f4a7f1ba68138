/*
 * Session steps for the member info screen: log out, get a lodging for linking an SNS provider,
 * and unlink one.
 */
package jp.solvolor.presenter;

import io.reactivex.disposables.CompositeDisposable;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.repo.ApiRepository;

public class SessionMemberInfoPresenter extends BasePresenter<SessionContract.MemberInfoSessionCallback> implements SessionContract.MemberInfoPresenter {

    public SessionMemberInfoPresenter(SessionContract.MemberInfoSessionCallback view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void postLogout(String accessToken) {
        call(repository.postLogout(accessToken), view::onLogoutSuccess, view::onLogoutError);
    }

    @Override
    public void getLodging(String accessToken, ActCustomSchema.SNSProvider provider) {
        // The trial flag and sender info are fixed to false and null here; only the
        // prepared_transaction_code value of the reply is passed on, with the provider.
        call(repository.getLodging(accessToken, provider.name, false, null),
                lodging -> view.onLodgingSuccess(lodging.get("prepared_transaction_code"), provider),
                view::onLodgingError);
    }

    @Override
    public void unLinkSNS(String accessToken, ActCustomSchema.SNSProvider provider) {
        // The reply body is dropped; the view learns only which provider was unlinked.
        call(repository.unLinkSNS(accessToken, provider.name), body -> view.onUnLinkSNSSuccess(provider), view::onUnLinkSNSError);
    }

    @Override
    public void addDisposable(CompositeDisposable disposable) {
        // The caller's disposables join this presenter's compositeDisposable, so they are held
        // together with its own requests.
        compositeDisposable.add(disposable);
    }
}
