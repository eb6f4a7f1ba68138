/*
 * Contracts for the home screen's live and recommendation sections, each a view and presenter
 * pair. HomeLivePresenter loads a timer and live programs by area id and reports to HomeLiveView.
 * HomeToYouPresenter loads recommendations by user id and popular stations by type and area, and
 * reports to HomeToYouView. Both presenters take RxJava Disposables through addDisposable and also
 * offer clearDisposable.
 */
package jp.solvolor.contract;

import java.util.List;

import io.reactivex.disposables.Disposable;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.model.station.UserRecommendResponse;

public interface HomeLiveContract {

    interface HomeLiveView {
        void onGetLiveTimerSuccess();

        void onGetLiveProgramSuccess(List<Station> stations);

        void itemViewCallback(Program program);
    }

    interface HomeToYouView {
        void onGetToYouProgramSuccess(UserRecommendResponse data);

        /**
         * Unlike the two success callbacks, the error callback carries neither data nor a cause.
         */
        void onGetToYouProgramError();

        void onGetStationPopularSuccess(PopularProgramResponse popularData);
    }

    interface HomeLivePresenter {
        void getLiveTimer(String areaId);

        void getHomeLiveProgram(String areaId);

        void addDisposable(Disposable disposable);

        void clearDisposable();
    }

    interface HomeToYouPresenter {
        void getHomeToYouProgram(String userId);

        void getStationListPopular(String type, String areaId);

        void addDisposable(Disposable disposable);

        void clearDisposable();
    }
}
