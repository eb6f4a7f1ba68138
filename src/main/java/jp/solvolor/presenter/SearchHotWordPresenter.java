/*
 * Fetches the search hot words and gives them to the view; a failure is only printed.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.SearchHotWordContract;
import jp.solvolor.repo.ApiRepository;

public class SearchHotWordPresenter extends BasePresenter<SearchHotWordContract.SearchHotWordView> implements SearchHotWordContract.Presenter {

    public SearchHotWordPresenter(SearchHotWordContract.SearchHotWordView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getSearchHotWord() {
        call(repository.getSearchHotWord(), view::onGetSearchHotWordSuccess, Throwable::printStackTrace);
    }
}
