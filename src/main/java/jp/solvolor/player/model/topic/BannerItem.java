/*
 * A Gson model of one banner entry, mapping JSON keys onto fields: for example "desc" becomes
 * title and "img_960x540" becomes img960x540. copy fills an instance from a stored
 * TopicBannerRealmDTO, so a banner can be rebuilt from the Realm store as well as from the network
 * response. randIndex has no JSON mapping and gets its value only through copy or setRandIndex.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

import jp.solvolor.player.realm.model.TopicBannerRealmDTO;

public class BannerItem {

    private @SerializedName("desc") String title;
    private @SerializedName("evid") String evid;
    private @SerializedName("href") String href;
    private @SerializedName("img") String img;
    private @SerializedName("img_960x540") String img960x540;
    private @SerializedName("img_large") String imgLarge;
    /**
     * Stays 0 when the JSON carries no sort_index.
     */
    private @SerializedName("sort_index") int sortIndex;
    private int randIndex;

    /**
     * Overwrites every field, randIndex included, with the source's values, nulls as well; src
     * must not be null.
     */
    public void copy(TopicBannerRealmDTO src) {
        this.title = src.getTitle();
        this.evid = src.getEvid();
        this.href = src.getHref();
        this.img960x540 = src.getImg960x540();
        this.imgLarge = src.getImgLarge();
        this.img = src.getImg();
        this.sortIndex = src.getSortIndex();
        this.randIndex = src.getRandIndex();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEvid() {
        return evid;
    }

    public void setEvid(String evid) {
        this.evid = evid;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg960x540() {
        return this.img960x540;
    }

    public void setImg960x540(String img960x540) {
        this.img960x540 = img960x540;
    }

    public String getImgLarge() {
        return this.imgLarge;
    }

    public void setImgLarge(String imgLarge) {
        this.imgLarge = imgLarge;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getRandIndex() {
        return randIndex;
    }

    public void setRandIndex(int randIndex) {
        this.randIndex = randIndex;
    }
}
