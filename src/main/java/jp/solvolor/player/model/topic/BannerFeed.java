/*
 * A Gson model for the banner feed object, which wraps the nested "items" element that holds the
 * banner list.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

public class BannerFeed {

    @SerializedName("items")
    private BannerItems items;

    public BannerItems getItems() {
        return this.items;
    }

    public void setItems(BannerItems items) {
        this.items = items;
    }
}
