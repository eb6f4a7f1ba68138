package jp.solvolor.player.model.station;

import java.util.List;

/**
 * The "station" entries of a response (one object or an array, see StationDeserializerHelper).
 */
public class Stations {

    private List<Station> stationList;

    public List<Station> getStationList() {
        return stationList;
    }

    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
    }
}
