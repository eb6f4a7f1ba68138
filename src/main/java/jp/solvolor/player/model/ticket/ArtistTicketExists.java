package jp.solvolor.player.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Whether tickets are on sale for an artist.
 */
public class ArtistTicketExists {

    @SerializedName("artist")
    private String artist;
    @SerializedName("exists")
    private boolean exists;

    public String getArtist() {
        return artist;
    }

    public boolean isExists() {
        return exists;
    }
}
