/*
 * A campaign entry, filled from JSON by Gson through the annotated keys or from a stored
 * TopicCampaignRealmDTO through copy. Either way, its four fields are then read through plain
 * getters.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

import jp.solvolor.player.realm.model.TopicCampaignRealmDTO;

/**
 * One campaign entry parsed from JSON.
 */
public class CampaignItem {

    private @SerializedName("title") String title;
    private @SerializedName("evid") String evid;
    private @SerializedName("href") String href;
    private @SerializedName("img") String img;

    /**
     * Overwrites every field from the stored realm DTO.
     */
    public void copy(TopicCampaignRealmDTO src) {
        // Each field is assigned straight from the DTO, so a null there replaces any value parsed
        // before.
        this.title = src.getTitle();
        this.evid = src.getEvid();
        this.href = src.getHref();
        this.img = src.getImg();
    }

    public String getTitle() {
        return title;
    }

    public String getEvid() {
        return evid;
    }

    public String getHref() {
        return href;
    }

    public String getImg() {
        return img;
    }
}
