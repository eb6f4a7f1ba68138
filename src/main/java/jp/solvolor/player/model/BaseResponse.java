package jp.solvolor.player.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills this wrapper from the top-level "solvolor" key; solvolor stays null when that key is
 * absent.
 */
public class BaseResponse {
    @SerializedName("solvolor")
    private SolvolorObject solvolor;

    public SolvolorObject getSolvolor() {
        return solvolor;
    }

    public void setSolvolor(SolvolorObject solvolor) {
        this.solvolor = solvolor;
    }
}
