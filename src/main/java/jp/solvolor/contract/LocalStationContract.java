/*
 * Contract for paged local station lists. The presenter loads one page of an area with freePlay
 * and timeshift strings, and the view receives the stations with freePlay and timeshift strings.
 */
package jp.solvolor.contract;

import jp.solvolor.player.model.station.LocalStations;

public interface LocalStationContract {

    interface LocalStationView {
        void onGetLocalStationSuccess(LocalStations localStations, String freePlay, String timeshift);
    }

    interface Presenter {
        void getLocalStation(String areaId, int page, String freePlay, String timeshift);
    }
}
