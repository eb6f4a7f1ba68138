/*
 * The presenter loads all stations and the view brackets that with progress calls; stations arrive
 * as plain objects with a String-to-Integer map, and item clicks report only a position.
 */
package jp.solvolor.contract;

import java.util.HashMap;
import java.util.List;

public interface StationList50SoundContract {

    interface StationList50SoundView {
        void showProgress();

        void hideProgress();

        void onGetAllStationsSuccess(List<Object> mappedStations, HashMap<String, Integer> mProfileCharacters);
    }

    interface StationItemClick {
        void onItemClick(int position);
    }

    interface Presenter {
        void getAllStations();

        void clearDisposable();
    }
}
