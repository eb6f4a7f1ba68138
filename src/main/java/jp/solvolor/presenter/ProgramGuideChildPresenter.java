/*
 * Fetches one station's program list for a date and passes it to the view.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.ProgramGuideChildContract;
import jp.solvolor.repo.ApiRepository;

public class ProgramGuideChildPresenter extends BasePresenter<ProgramGuideChildContract.ProgramGuideChildView> implements ProgramGuideChildContract.Presenter {

    public ProgramGuideChildPresenter(ProgramGuideChildContract.ProgramGuideChildView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getPrograms(String stationId, String date) {
        // Unlike ProgramGuidePresenter, earlier requests are not dropped first; failures are only
        // printed.
        call(repository.getStationProgramListByDate(stationId, date), view::onGetProgramsSuccess, Throwable::printStackTrace);
    }
}
