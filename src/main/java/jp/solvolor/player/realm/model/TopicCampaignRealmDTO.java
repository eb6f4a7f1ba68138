/*
 * Stores one campaign's title, evid, href and image string, filled from a CampaignItem through
 * copy; it declares no primary key field.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;

import jp.solvolor.player.model.topic.CampaignItem;

public class TopicCampaignRealmDTO extends RealmObject {
    private String title;
    private String evid;
    private String href;
    private String img;

    public TopicCampaignRealmDTO() {
    }

    /**
     * Overwrites all four fields from the source through the setters below on each call, so
     * nothing from an earlier copy remains.
     */
    public void copy(CampaignItem source) {
        setTitle(source.getTitle());
        setEvid(source.getEvid());
        setHref(source.getHref());
        setImg(source.getImg());
    }

    public String getTitle() {
        return title;
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getEvid() {
        return evid;
    }

    @SuppressWarnings("unused")
    public void setEvid(String evid) {
        this.evid = evid;
    }

    public String getHref() {
        return href;
    }

    @SuppressWarnings("unused")
    public void setHref(String href) {
        this.href = href;
    }

    public String getImg() {
        return img;
    }

    @SuppressWarnings("unused")
    public void setImg(String img) {
        this.img = img;
    }
}
