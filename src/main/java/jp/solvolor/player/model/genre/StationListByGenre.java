/*
 * Gson model pairing an expires_at string with a GenreIncludeStations list. Unlike
 * GenreStationList, it has no program total and no per-genre map.
 */
package jp.solvolor.player.model.genre;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StationListByGenre {

    @SerializedName("expires_at")
    private String expiresAt;
    @SerializedName("genre_list")
    private List<GenreIncludeStations> genreList;

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public List<GenreIncludeStations> getGenreList() {
        return genreList;
    }

    public void setGenreList(List<GenreIncludeStations> genreList) {
        this.genreList = genreList;
    }

}
