/*
 * Stores one topic banner copied from a BannerItem: its title, evid, href and three image strings,
 * plus two int indexes for ordering.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;

import jp.solvolor.player.model.topic.BannerItem;

public class TopicBannerRealmDTO extends RealmObject {
    private String title;
    private String evid;
    private String href;
    private String img;
    private String img960x540;
    private String imgLarge;

    /* index */
    private int sortIndex;
    /**
     * Starts at zero from the constructor; copy never touches it, so only setRandIndex changes it.
     */
    private int randIndex;

    public TopicBannerRealmDTO() {
        setRandIndex(0);
    }

    /**
     * Overwrites the six strings and sortIndex from the source on each call. randIndex keeps the
     * value it already had, for example 0 on a fresh object or a value set earlier through
     * setRandIndex.
     */
    public void copy(BannerItem source) {
        setTitle(source.getTitle());
        setEvid(source.getEvid());
        setHref(source.getHref());
        setImg960x540(source.getImg960x540());
        setImgLarge(source.getImgLarge());
        setImg(source.getImg());
        setSortIndex(source.getSortIndex());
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
        return img960x540;
    }

    public void setImg960x540(String img960x540) {
        this.img960x540 = img960x540;
    }

    public String getImgLarge() {
        return imgLarge;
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

    public void setRandIndex(int randIndex) {
        this.randIndex = randIndex;
    }

    public int getRandIndex() {
        return randIndex;
    }
}
