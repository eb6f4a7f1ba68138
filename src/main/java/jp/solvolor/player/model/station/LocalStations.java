/*
 * Wraps the station list read from the local_station JSON key; the list is null when that key is
 * absent.
 */
package jp.solvolor.player.model.station;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalStations {

    @SerializedName("local_station")
    private List<LocalStation> stationList;

    public List<LocalStation> getStationList() {
        return stationList;
    }

    public void setStationList(List<LocalStation> stationList) {
        this.stationList = stationList;
    }
}
