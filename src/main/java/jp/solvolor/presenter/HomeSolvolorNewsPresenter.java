/*
 * Fetches the news list and gives it to the view; a failure is only printed, so the view then gets
 * no call.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.repo.ApiRepository;

public class HomeSolvolorNewsPresenter extends BasePresenter<SolvolorNewsContract.SolvolorNewsView> implements SolvolorNewsContract.Presenter {

    public HomeSolvolorNewsPresenter(SolvolorNewsContract.SolvolorNewsView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getSolvolorNews() {
        call(repository.getSolvolorNews(), view::onGetSolvolorNewsSuccess, Throwable::printStackTrace);
    }
}
