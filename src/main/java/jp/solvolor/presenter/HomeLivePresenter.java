/*
 * Loads the home live tab: the live programs of an area, and the period at which the view should
 * reload them.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.repo.ApiRepository;
import jp.solvolor.singleton.Timer;

public class HomeLivePresenter extends BasePresenter<HomeLiveContract.HomeLiveView> implements HomeLiveContract.HomeLivePresenter {

    public HomeLivePresenter(HomeLiveContract.HomeLiveView view, ApiRepository repository) {
        super(view, repository);
    }

    /** Takes the refresh period of the live list (the reply's ttl, in seconds) into Timer.liveTTL. */
    @Override
    public void getLiveTimer(String areaId) {
        call(repository.getLiveTimer(areaId), ttl -> {
            // Converts seconds to milliseconds, so a ttl of 60 stores 60000; it is set before the
            // view is told, so the view reads the new value.
            Timer.liveTTL = ttl * 1000;
            view.onGetLiveTimerSuccess();
        }, Throwable::printStackTrace);
    }

    @Override
    public void getHomeLiveProgram(String areaId) {
        // Errors are only printed; the view gets no callback.
        call(repository.getLiveProgram(areaId), view::onGetLiveProgramSuccess, Throwable::printStackTrace);
    }
}
