/*
 * Realm-storable snapshot of one on-air feed entry from SolvolorFeed: copy fills it from a feed
 * object, toSolvolorFeed builds a feed object from it, and the plain accessors read or set one
 * column at a time. The class declares no primary key, so each stored instance is its own row and
 * nothing here merges repeated entries that share an itemid.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;

import jp.solvolor.LibClient.SolvolorFeed;

/**
 * Realm copy of a SolvolorFeed entry. copy and toSolvolorFeed list the same 18 fields. A field added
 * to only one of them is lost when a feed is stored and read back.
 */
public class OnAirSongRealmDTO extends RealmObject {

    /**
     * Field names match SolvolorFeed's snake_case names. Realm derives column names from field
     * names, so a rename changes the stored schema.
     */
    private String itemid;
    private String evid;
    private String stamp;
    private String type;
    private String href;
    private String title;
    private String artist;
    private String desc;
    private String text;
    private String screen_name;
    private String name;
    private String img;
    private String event;
    private String content_url;
    private String program_title;
    private String img_large;
    private String amazon;
    /**
     * All 18 columns are nullable strings, and even stamp is kept as text, so this class does no
     * parsing or ordering of any of them.
     */
    private String recochoku;

    /**
     * Realm needs a public no-argument constructor to create instances; it sets nothing, so every
     * field starts null until copy or a setter runs.
     */
    public OnAirSongRealmDTO() {
    }

    /**
     * Overwrites every field, including with nulls from the feed, so no earlier value survives. A
     * null solvolorFeed throws NullPointerException.
     */
    public void copy(SolvolorFeed solvolorFeed) {
        // The order of these assignments has no effect; what matters is that this list matches
        // toSolvolorFeed field for field.
        itemid = solvolorFeed.itemid;
        evid = solvolorFeed.evid;
        stamp = solvolorFeed.stamp;
        type = solvolorFeed.type;
        href = solvolorFeed.href;
        title = solvolorFeed.title;
        artist = solvolorFeed.artist;
        desc = solvolorFeed.desc;
        text = solvolorFeed.text;
        screen_name = solvolorFeed.screen_name;
        name = solvolorFeed.name;
        img = solvolorFeed.img;
        event = solvolorFeed.event;
        content_url = solvolorFeed.content_url;
        program_title = solvolorFeed.program_title;
        img_large = solvolorFeed.img_large;
        amazon = solvolorFeed.amazon;
        recochoku = solvolorFeed.recochoku;
    }

    /**
     * Builds a new SolvolorFeed on each call. Changing the result does not touch this stored object.
     */
    public SolvolorFeed toSolvolorFeed() {
        // On a Realm-managed object each read goes through Realm, so this must run where the
        // object is still valid, on the thread of its Realm instance.
        SolvolorFeed solvolorFeed = new SolvolorFeed();
        solvolorFeed.itemid = itemid;
        solvolorFeed.evid = evid;
        solvolorFeed.stamp = stamp;
        solvolorFeed.type = type;
        solvolorFeed.href = href;
        solvolorFeed.title = title;
        solvolorFeed.artist = artist;
        solvolorFeed.desc = desc;
        solvolorFeed.text = text;
        solvolorFeed.screen_name = screen_name;
        solvolorFeed.name = name;
        solvolorFeed.img = img;
        solvolorFeed.event = event;
        solvolorFeed.content_url = content_url;
        solvolorFeed.program_title = program_title;
        solvolorFeed.img_large = img_large;
        solvolorFeed.amazon = amazon;
        solvolorFeed.recochoku = recochoku;

        // Columns that were null come back as null fields, matching what copy stored.
        return solvolorFeed;
    }

    /**
     * Each getter and setter touches one column; on a Realm-managed instance the setters, like
     * copy, only succeed inside a write transaction.
     */
    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getEvid() {
        return evid;
    }

    public void setEvid(String evid) {
        this.evid = evid;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Accessors for the snake_case fields keep the underscore, so screen_name is reached through
     * getScreen_name and setScreen_name.
     */
    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * content_url and img_large are stored as plain strings, with no check that they hold valid
     * links.
     */
    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getProgram_title() {
        return program_title;
    }

    public void setProgram_title(String program_title) {
        this.program_title = program_title;
    }

    public String getImg_large() {
        return img_large;
    }

    public void setImg_large(String img_large) {
        this.img_large = img_large;
    }

    public String getAmazon() {
        return amazon;
    }

    public void setAmazon(String amazon) {
        this.amazon = amazon;
    }

    /**
     * Like the other setters, setRecochoku changes only this object; a SolvolorFeed returned
     * earlier by toSolvolorFeed keeps the old value.
     */
    public String getRecochoku() {
        return recochoku;
    }

    public void setRecochoku(String recochoku) {
        this.recochoku = recochoku;
    }
}
