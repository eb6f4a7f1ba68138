package jp.solvolor.player.model.genre;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.solvolor.player.model.program.Program;

/**
 * One genre of a genre search result: its id and the station programs found for it.
 */
public class GenreIncludeStations {

    @SerializedName("genre_id")
    private String genreId;
    @SerializedName("stations")
    private List<Station> stations;

    public String getGenreId() {
        return genreId;
    }

    public List<Station> getStations() {
        return stations;
    }

    /**
     * One program found for the genre, with the station that airs it.
     */
    public static class Station {

        @SerializedName("station_id")
        private String stationId;
        @SerializedName("program")
        private Program program;

        public String getStationId() {
            return stationId;
        }

        public Program getProgram() {
            return program;
        }
    }
}
