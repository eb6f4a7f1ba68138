/*
 * Runs a batch of program searches and gives the view all results together, with progress shown
 * meanwhile.
 */
package jp.solvolor.presenter;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import jp.solvolor.contract.LookUpContract;
import jp.solvolor.repo.ApiRepository;

public class LookUpResultPresenter extends BasePresenter<LookUpContract.LookUpSearchResultView> implements LookUpContract.Presenter {

    public LookUpResultPresenter(LookUpContract.LookUpSearchResultView view, ApiRepository repository) {
        super(view, repository);
    }

    /** One search a query, in the order given; the view gets every result list at once. */
    @Override
    public void searchPrograms(List<HashMap<String, String>> postContent, int mode) {
        view.showProgress();
        // concatMap starts each search only after the one before completes, so the result lists
        // keep the order of postContent; any one failure fails the whole batch, and no partial
        // results are shown.
        call(Observable.fromIterable(postContent).concatMap(repository::searchPrograms).toList().toObservable(),
                searchLists -> {
                    view.hideProgress();
                    view.onGetSearchResultSuccess(searchLists, mode);
                }, e -> {
                    // Progress is hidden on both paths, and the view's onError follows.
                    e.printStackTrace();
                    view.hideProgress();
                    view.onError();
                });
    }
}
