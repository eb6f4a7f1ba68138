/*
 * Fetches program suggestions for an area and the chosen genre ids, for the genre registration
 * view.
 */
package jp.solvolor.presenter;

import java.util.List;

import jp.solvolor.contract.GenreRegisterPersonalityContract;
import jp.solvolor.repo.ApiRepository;

public class GenreRegisterPresenter extends BasePresenter<GenreRegisterPersonalityContract.GenreRegisterPersonalityView> implements GenreRegisterPersonalityContract.Presenter {

    public GenreRegisterPresenter(GenreRegisterPersonalityContract.GenreRegisterPersonalityView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getSuggestProgram(String areaId, List<String> genreIds) {
        // A failure is only printed; the view gets no callback.
        call(repository.getGenreSuggestProgram(areaId, genreIds), view::onGetSuggestProgramSuccess, Throwable::printStackTrace);
    }
}
