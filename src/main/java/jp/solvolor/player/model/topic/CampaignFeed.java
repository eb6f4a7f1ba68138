/*
 * A Gson model for the campaign feed, whose "items" array maps directly onto a list of
 * CampaignItem, with no extra wrapper level.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CampaignFeed {

    @SerializedName("items")
    private List<CampaignItem> itemList;

    public List<CampaignItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<CampaignItem> itemList) {
        this.itemList = itemList;
    }
}
