/*
 * Contract for syncing favorites. The presenter fetches favorite programs (token and
 * SolvolorManager) and favorites on air (token only), each flagged with whether an area change
 * prompted the call. The view has matching get and finish methods.
 */
package jp.solvolor.contract;

import jp.solvolor.LibClient.SolvolorManager;

public interface MyFavoriteProgramContract {

    /**
     * Extends IParcelable so the view can be passed along in a Bundle.
     */
    interface MyFavoriteView extends IParcelable {
        void getFavoritePrograms(boolean isFromAreaChanged);

        void getOnAirPrograms(boolean isFromAreaChanged);

        void finishSyncFavoritePrograms();

        void finishSyncOnAirPrograms();
    }

    interface Presenter {
        void getSyncFavoriteProgram(String token, SolvolorManager solvolor, boolean isFromAreaChanged);

        void getSyncFavoriteOnAirProgram(String token, boolean isFromAreaChanged);

        void clearDisposable();
    }
}
