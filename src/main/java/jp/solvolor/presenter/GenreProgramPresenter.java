/*
 * Fetches program suggestions for a region and a list of genre ids, and hands them to the view.
 */
package jp.solvolor.presenter;

import java.util.List;

import jp.solvolor.contract.GenreProgramContract;
import jp.solvolor.repo.ApiRepository;

public class GenreProgramPresenter extends BasePresenter<GenreProgramContract.GenreProgramView> implements GenreProgramContract.Presenter {

    public GenreProgramPresenter(GenreProgramContract.GenreProgramView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getSuggestProgram(String regionId, List<String> genreIds) {
        // A failure is only printed, so the view gets no callback at all.
        call(repository.getGenreSuggestProgram(regionId, genreIds), view::onGetSuggestProgramSuccess, Throwable::printStackTrace);
    }
}
