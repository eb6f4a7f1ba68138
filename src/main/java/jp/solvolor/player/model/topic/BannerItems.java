/*
 * A Gson model for the banner items element: the JSON array under the key "item" becomes itemList,
 * which stays null when that key is missing.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerItems {

    @SerializedName("item")
    private List<BannerItem> itemList;

    public List<BannerItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<BannerItem> itemList) {
        this.itemList = itemList;
    }
}
