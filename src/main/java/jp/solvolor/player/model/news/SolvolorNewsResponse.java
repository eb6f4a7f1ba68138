package jp.solvolor.player.model.news;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The news articles of all stations, or of one station with its id and name.
 */
public class SolvolorNewsResponse {

    @SerializedName("station_id")
    private String stationId;
    @SerializedName("station_name")
    private String stationName;
    @SerializedName("list")
    private List<SolvolorNews> list;

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public List<SolvolorNews> getList() {
        return list;
    }
}
