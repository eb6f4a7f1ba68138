/*
 * Gson model of one news article; each field is filled from the JSON key named in its annotation.
 * Only the two publisher fields have setters, so a caller can overwrite them after parsing. The
 * other fields keep whatever Gson read, or null when the key was absent.
 */
package jp.solvolor.player.model.news;

import com.google.gson.annotations.SerializedName;

/**
 * One news article of a news response.
 */
public class SolvolorNews {

    @SerializedName("title")
    private String title;
    @SerializedName("href")
    private String href;
    @SerializedName("open_time")
    private String openTime;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("publisher_name")
    private String publisherName;
    @SerializedName("publisher_id")
    private String publisherId;

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPublisherName() {
        return publisherName;
    }

    /**
     * Unlike the parsed-only fields, the publisher name and id can be replaced after parsing.
     */
    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }
}
