/*
 * Pairs the favorite-program editor's view and presenter. The presenter posts, updates or deletes
 * a program through a SolvolorManager, and the view receives onFinishApiRequest and time picks.
 */
package jp.solvolor.contract;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorManager;

public interface EditMyFavoriteProgramContract {

    /**
     * Extends IParcelable so the view can be passed along in a Bundle.
     */
    interface EditMyFavoriteView extends IParcelable {
        void onTimeSet(int hourOfDay, int minute);

        void onFinishApiRequest(Throwable throwable);
    }

    interface Presenter {
        void postMyFavoriteProgram(SolvolorManager solvolor, SolvolorProgram.Item program);

        void updateMyFavoriteProgram(SolvolorManager solvolor, SolvolorProgram.Item program);

        void deleteMyFavoriteProgram(SolvolorManager solvolor, SolvolorProgram.Item program);
    }
}
