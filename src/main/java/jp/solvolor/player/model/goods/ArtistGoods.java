package jp.solvolor.player.model.goods;

import com.google.gson.annotations.SerializedName;

/**
 * The goods of the artist of one on-air song, matched to the song by its start time.
 */
public class ArtistGoods {

    @SerializedName("start_time")
    private String startTime;
    @SerializedName("artist")
    private String artist;
    @SerializedName("merch")
    private Merch merch;

    public String getStartTime() {
        return startTime;
    }

    public String getArtist() {
        return artist;
    }

    public Merch getMerch() {
        return merch;
    }

    /**
     * Where the goods are sold.
     */
    public static class Merch {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
