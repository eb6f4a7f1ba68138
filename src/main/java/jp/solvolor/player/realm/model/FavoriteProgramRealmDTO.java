/*
 * Stores one favourite program as a Realm row keyed by the program's db_id and converts it both
 * ways. copy pulls every field from a SolvolorProgram.Item into this row, and
 * toSolvolorProgramItem builds a fresh Item from the row, so callers write through copy and read
 * back through toSolvolorProgramItem. No checks or defaults are applied; each value, including
 * null, passes through unchanged.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.solvolor.LibBase.SolvolorProgram;

/**
 * Realm row for one favourite program. It mirrors SolvolorProgram.Item field by field, so a field
 * added on either side must also be added to copy and toSolvolorProgramItem.
 */
public class FavoriteProgramRealmDTO extends RealmObject {
    /**
     * The primary key comes from SolvolorProgram.Item.db_id, so two favourites with the same db_id
     * map to the same row.
     */
    @PrimaryKey
    private Long id;
    /**
     * The string fields hold the item's text as given; none is parsed or validated here.
     */
    private String ftl;
    private String tol;
    private String ft;
    private String to;
    private String title;
    private String searchTitle;
    private String pfm;
    private String url;
    private String desc;
    private String info;
    private String station_id;
    private String status;
    private String ts_in_ng;
    private String ts_out_ng;
    private String img;
    /**
     * These are primitives, so a row never filled by copy holds alarm_id 0 and alarm_enabled
     * false.
     */
    private long alarm_id;
    private boolean alarm_enabled;

    /**
     * Overwrites every field, including the primary key, from item, which is only read. The order
     * of the setters does not matter because none depends on another.
     */
    public void copy(SolvolorProgram.Item item) {
        this.setId(item.db_id);
        this.setFtl(item.ftl);
        this.setTol(item.tol);
        this.setFt(item.ft);
        this.setTo(item.to);
        this.setTitle(item.title);
        this.setSearchTitle(item.searchTitle);
        this.setPfm(item.pfm);
        this.setUrl(item.url);
        this.setDesc(item.desc);
        this.setInfo(item.info);
        this.setStation_id(item.station_id);
        this.setStatus(item.status);
        this.setTs_in_ng(item.ts_in_ng);
        this.setTs_out_ng(item.ts_out_ng);
        this.setImg(item.img);
        this.setAlarm_id(item.alarm_id);
        this.setAlarm_enabled(item.alarm_enabled);
    }

    /**
     * Returns a new Item on each call, so edits to it do not reach this row until they are written
     * back with copy.
     */
    public SolvolorProgram.Item toSolvolorProgramItem() {
        SolvolorProgram.Item item = new SolvolorProgram.Item();
        item.db_id = this.getId();
        item.ftl = this.getFtl();
        item.tol = this.getTol();
        item.ft = this.getFt();
        item.to = this.getTo();
        item.title = this.getTitle();
        item.searchTitle = this.getSearchTitle();
        item.pfm = this.getPfm();
        item.url = this.getUrl();
        item.desc = this.getDesc();
        item.info = this.getInfo();
        item.station_id = this.getStation_id();
        item.status = this.getStatus();
        item.ts_in_ng = this.getTs_in_ng();
        item.ts_out_ng = this.getTs_out_ng();
        item.img = this.getImg();
        item.alarm_id = this.getAlarm_id();
        item.alarm_enabled = this.isAlarm_enabled();
        // Called only after every field, including ft and to, is filled, so whatever it derives is
        // based on the restored values rather than on the defaults of a new Item.
        item.calcUnixTime();
        return item;
    }

    /**
     * The accessors below store and return values without copying or converting them.
     */
    public String getFtl() {
        return ftl;
    }

    public void setFtl(String ftl) {
        this.ftl = ftl;
    }

    public String getTol() {
        return tol;
    }

    public void setTol(String tol) {
        this.tol = tol;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }

    public String getPfm() {
        return pfm;
    }

    public void setPfm(String pfm) {
        this.pfm = pfm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTs_in_ng() {
        return ts_in_ng;
    }

    public void setTs_in_ng(String ts_in_ng) {
        this.ts_in_ng = ts_in_ng;
    }

    public String getTs_out_ng() {
        return ts_out_ng;
    }

    public void setTs_out_ng(String ts_out_ng) {
        this.ts_out_ng = ts_out_ng;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(long alarm_id) {
        this.alarm_id = alarm_id;
    }

    public boolean isAlarm_enabled() {
        return alarm_enabled;
    }

    public void setAlarm_enabled(boolean alarm_enabled) {
        this.alarm_enabled = alarm_enabled;
    }

    /**
     * The id is read and written here like any other field, and toSolvolorProgramItem hands it
     * back as item.db_id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
