/*
 * An information item, filled either by Gson from the annotated JSON keys or from a stored
 * TopicInformationRealmDTO through copy. Every field is then read through a getter. date is kept
 * as the raw string, with no parsing.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

import jp.solvolor.player.realm.model.TopicInformationRealmDTO;

/**
 * One information item parsed from JSON.
 */
public class Info {

    /**
     * A boxed Long, so an item whose JSON has no id keeps null rather than 0.
     */
    private @SerializedName("id") Long id;
    private @SerializedName("category_id") String categoryId;
    private @SerializedName("category_name") String categoryName;
    private @SerializedName("title") String title;
    private @SerializedName("img") String img;
    private @SerializedName("date") String date;
    private @SerializedName("body") String body;
    private @SerializedName("station_id") String stationId;
    private @SerializedName("station_name") String stationName;

    /**
     * Overwrites every field from the stored realm DTO.
     */
    public void copy(TopicInformationRealmDTO src) {
        // All nine fields are overwritten. A null in the DTO clears the value parsed before, so
        // nothing is merged.
        this.id = src.getId();
        this.categoryId = src.getCategoryId();
        this.categoryName = src.getCategoryName();
        this.title = src.getTitle();
        this.img = src.getImg();
        this.date = src.getDate();
        this.body = src.getBody();
        this.stationId = src.getStationId();
        this.stationName = src.getStationName();
    }

    public Long getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }
}
