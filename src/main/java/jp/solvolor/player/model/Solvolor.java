package jp.solvolor.player.model;

import com.google.gson.annotations.SerializedName;

import jp.solvolor.player.model.station.Stations;

/**
 * Gson model that holds only the "stations" object; unlike SolvolorObject, it has no ttl.
 */
public class Solvolor {

    @SerializedName("stations")
    private Stations stations;

    public Stations getStations() {
        return stations;
    }

    public void setStations(Stations stations) {
        this.stations = stations;
    }

}
