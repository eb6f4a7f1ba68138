/*
 * The top-level Gson model for the banner response: the root object's "feed" key maps to a
 * BannerFeed.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

public class BannerResponse {

    @SerializedName("feed")
    private BannerFeed feed;

    public BannerFeed getFeed() {
        return this.feed;
    }

    public void setFeed(BannerFeed feed) {
        this.feed = feed;
    }
}
