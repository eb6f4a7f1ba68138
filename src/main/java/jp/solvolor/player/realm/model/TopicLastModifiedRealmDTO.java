/*
 * Stores the Last-Modified values for campaigns, notices and banners as one Realm object. Both the
 * map constructor and copy() set the primary key to LAST_MODIFIED_ID, so every record built that
 * way shares a single key. Values come either from a string map keyed "KEY_CAMPAIGN", "KEY_INFO"
 * and "KEY_BANNER" or from a TopicLastModified model. The getters and setters expose each value
 * separately.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Map;

import jp.solvolor.player.model.topic.TopicLastModified;

public class TopicLastModifiedRealmDTO extends RealmObject {
    @PrimaryKey
    private String id;

    private String campaignLastModified;      // キャンペーンの Last-Modified
    private String informationLastModified;   // お知らせの Last-Modified
    private String bannerLastModified;        // バナーの Last-Modified

    /**
     * Fixed primary key that gives all three values one shared slot in Realm.
     */
    public static final String LAST_MODIFIED_ID = "LAST_MODIFIED_ID";

    public String getId() {
        return this.id;
    }

    public TopicLastModifiedRealmDTO() {
    }

    /**
     * Map.get gives null for a key that is absent, so a missing entry leaves that Last-Modified
     * value null.
     */
    public TopicLastModifiedRealmDTO(Map<String, String> values) {

        this.id = LAST_MODIFIED_ID;
        this.campaignLastModified = values.get("KEY_CAMPAIGN");
        this.informationLastModified = values.get("KEY_INFO");
        this.bannerLastModified = values.get("KEY_BANNER");
    }

    // モデルクラスからコピー
    public void copy(TopicLastModified model) {
        // Resets the key as well, so an instance that was built with the no-arg constructor still
        // ends up under the shared key.
        this.id = LAST_MODIFIED_ID;
        this.campaignLastModified = model.getCampaignLastModified();
        this.informationLastModified = model.getInformationLastModified();
        this.bannerLastModified = model.getBannerLastModified();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCampaignLastModified() {
        return this.campaignLastModified;
    }

    public void setCampaignLastModified(String campaignLastModified) {
        this.campaignLastModified = campaignLastModified;
    }

    public String getInformationLastModified() {
        return this.informationLastModified;
    }

    public void setInformationLastModified(String informationLastModified) {
        this.informationLastModified = informationLastModified;
    }

    public String getBannerLastModified() {
        return this.bannerLastModified;
    }

    public void setBannerLastModified(String bannerLastModified) {
        this.bannerLastModified = bannerLastModified;
    }
}
