/*
 * Loads the home recommendations for a user and the popular stations of a type and area.
 */
package jp.solvolor.presenter;

import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.repo.ApiRepository;

public class HomeToYouPresenter extends BasePresenter<HomeLiveContract.HomeToYouView> implements HomeLiveContract.HomeToYouPresenter {

    public HomeToYouPresenter(HomeLiveContract.HomeToYouView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getHomeToYouProgram(String userId) {
        // Unlike the station call, a failure here reaches the view, though without the error
        // itself.
        call(repository.getUserRecommend(userId), view::onGetToYouProgramSuccess, e -> view.onGetToYouProgramError());
    }

    @Override
    public void getStationListPopular(String type, String areaId) {
        call(repository.getStationListPopular(type, areaId), view::onGetStationPopularSuccess, Throwable::printStackTrace);
    }
}
