/*
 * The top-level Gson model for the campaign response; its root "feed" key maps to a CampaignFeed.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

public class CampaignResponse {

    @SerializedName("feed")
    private CampaignFeed feed;

    public CampaignFeed getFeed() {
        return this.feed;
    }

    public void setFeed(CampaignFeed feed) {
        this.feed = feed;
    }
}
