/*
 * Contract for the popular programs section. The presenter loads by area id, and the view's
 * success callback carries no data. The data is exposed by getTimeFreePopularPrograms on the
 * separate fragment interface.
 */
package jp.solvolor.contract;

import io.reactivex.disposables.Disposable;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.program.Program;

public interface HomePopularProgramContract {

    interface HomePopularProgramView {
        void onGetPopularProgramsSuccess();
    }

    interface HomePopularProgramFragment {
        PopularProgramResponse getTimeFreePopularPrograms();
    }

    interface HomePopularProgramShowMoreItemClick {
        /**
         * Click on the show-more list, giving the program, its station id and the item position.
         */
        void onItemClick(Program program, String stationId, int position);
    }

    interface Presenter {
        void getPopularPrograms(String areaId);

        boolean isExpired();

        void addDisposable(Disposable disposable);

        void clearDisposable();
    }
}
