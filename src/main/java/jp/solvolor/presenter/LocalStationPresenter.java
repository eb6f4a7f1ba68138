/*
 * Fetches the local stations of an area and type for the view.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.repo.ApiRepository;

public class LocalStationPresenter extends BasePresenter<LocalStationContract.LocalStationView> implements LocalStationContract.Presenter {

    public LocalStationPresenter(LocalStationContract.LocalStationView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getLocalStation(String areaId, int type, String freePlay, String timeshift) {
        // freePlay and timeshift are not sent; they pass through to the view with the stations. A
        // failure is only printed.
        call(repository.getLocalStation(areaId, type),
                localStations -> view.onGetLocalStationSuccess(localStations, freePlay, timeshift),
                Throwable::printStackTrace);
    }
}
