/*
 * Contract for genre-based suggestions during registration. The presenter queries by area id and
 * genre ids, and the view receives a GenreStationList.
 */
package jp.solvolor.contract;

import java.util.List;

import jp.solvolor.player.model.genre.GenreStationList;

public interface GenreRegisterPersonalityContract {

    interface GenreRegisterPersonalityView {
        void onGetSuggestProgramSuccess(GenreStationList genreStationList);
    }

    interface Presenter {
        void getSuggestProgram(String areaId, List<String> genreIds);
    }
}
