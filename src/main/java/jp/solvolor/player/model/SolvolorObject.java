package jp.solvolor.player.model;

import com.google.gson.annotations.SerializedName;

import jp.solvolor.player.model.station.Stations;

/**
 * Gson model of the "solvolor" object. ttl is a primitive long, so it reads 0 when the key is
 * missing, not null.
 */
public class SolvolorObject {

    @SerializedName("stations")
    private Stations stations;
    @SerializedName("ttl")
    private long ttl;

    public Stations getStations() {
        return stations;
    }

    public void setStations(Stations stations) {
        this.stations = stations;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }
}
