/*
 * Stores one information entry under a Long primary key and fills it from an Info through copy.
 * Id, category id and name, title, image, date, body, station id and station name are kept as
 * given; the date stays a string and is never parsed here.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.solvolor.player.model.topic.Info;

public class TopicInformationRealmDTO extends RealmObject {
    @PrimaryKey
    private Long id;

    private String categoryId;
    private String categoryName;
    private String title;
    private String img;
    private String date;
    private String body;
    private String stationId;
    private String stationName;

    public TopicInformationRealmDTO() {

    }

    /**
     * Writes all nine fields, id first, so the object takes its primary key from the Info; copying
     * two Info objects with the same id gives two objects with the same key.
     */
    public void copy(Info source) {
        setId(source.getId());
        setCategoryId(source.getCategoryId());
        setCategoryName(source.getCategoryName());
        setTitle(source.getTitle());
        setImg(source.getImg());
        setDate(source.getDate());
        setBody(source.getBody());
        setStationId(source.getStationId());
        setStationName(source.getStationName());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
