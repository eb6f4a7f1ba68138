/*
 * Contract for genre suggestions. The presenter queries by region id and genre ids and hands a
 * GenreStationList to the view; it also has clearDisposable.
 */
package jp.solvolor.contract;

import java.util.List;

import jp.solvolor.player.model.genre.GenreStationList;

public interface GenreProgramContract {

    interface GenreProgramView {
        void onGetSuggestProgramSuccess(GenreStationList response);
    }

    interface Presenter {
        void getSuggestProgram(String regionId, List<String> genreIds);

        void clearDisposable();
    }
}
