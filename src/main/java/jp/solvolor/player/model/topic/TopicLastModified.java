/*
 * Holds the last-modified strings of three topic feeds: campaign, information and banner. An
 * instance can be filled in three ways: from a map keyed by "KEY_CAMPAIGN", "KEY_INFO" and
 * "KEY_BANNER", by copying a stored TopicLastModifiedRealmDTO, or one field at a time through the
 * setters. The no-argument constructor leaves all three values null.
 */
package jp.solvolor.player.model.topic;

import java.util.Map;

import jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO;

public class TopicLastModified {

    private String campaignLastModified;
    private String informationLastModified;
    private String bannerLastModified;

    public TopicLastModified() {

    }
    /**
     * A key that is missing from the map leaves the matching field null; the map itself must not
     * be null.
     */
    public TopicLastModified(Map<String, String> lastModifiedMap) {
        this.campaignLastModified = lastModifiedMap.get("KEY_CAMPAIGN");
        this.informationLastModified = lastModifiedMap.get("KEY_INFO");
        this.bannerLastModified = lastModifiedMap.get("KEY_BANNER");
    }

    /**
     * Replaces all three values with those of src, even where src holds null.
     */
    public void copy(TopicLastModifiedRealmDTO src){
        this.campaignLastModified = src.getCampaignLastModified();
        this.informationLastModified = src.getInformationLastModified();
        this.bannerLastModified = src.getBannerLastModified();
    }

    public String getCampaignLastModified() {
        return campaignLastModified;
    }

    public void setCampaignLastModified(String campaignLastModified) {
        this.campaignLastModified = campaignLastModified;
    }

    public String getInformationLastModified() {
        return informationLastModified;
    }

    public void setInformationLastModified(String informationLastModified) {
        this.informationLastModified = informationLastModified;
    }

    public String getBannerLastModified() {
        return bannerLastModified;
    }

    public void setBannerLastModified(String bannerLastModified) {
        this.bannerLastModified = bannerLastModified;
    }

}
