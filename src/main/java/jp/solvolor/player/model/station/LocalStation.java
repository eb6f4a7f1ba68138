package jp.solvolor.player.model.station;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the local_station array.
 */
public class LocalStation {

    @SerializedName("station_id")
    private String stationID;

    public String getStationID() {
        return stationID;
    }
}
