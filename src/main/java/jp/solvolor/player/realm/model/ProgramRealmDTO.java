/*
 * Keeps one program as a Realm record and converts it to and from the app's program types.
 * copy(Program) fills every field and builds a fresh genre object. copy(SolvolorProgram.Item)
 * fills only the thirteen fields that item type carries. toSolvolorProgramItem copies those same
 * thirteen back, so date, dur, failed_record and genre never reach the item. Start and end times
 * are stored as the raw strings given. getTimeStart and getTimeEnd parse them with
 * SolvolorTime.parseEPGTimeSpec on each call, while getFt and getTo return the strings untouched.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.model.program.Program;

public class ProgramRealmDTO extends RealmObject {
    private String stationId;
    private String title;
    private String date;
    /**
     * Start and end times are kept as the strings received; the Long getters parse them on every
     * read instead of storing a parsed value.
     */
    private String timeStart;
    private String timeEnd;

    private String tol;
    private String ftl;

    private String ts_in_ng;
    private String ts_out_ng;
    private String url;

    private String dur;
    private String imgUrl;
    /**
     * Genre is a nested Realm object, and only copy(Program) fills it.
     */
    private ProgramGenreRealmDTO genre;

    private String desc;
    private String failed_record;
    private String performer;
    private String info;

    public ProgramRealmDTO() {
    }

    public void copy(Program source) {
        setStationId(source.getStationId());
        setTitle(source.getTitle());
        setDate(source.getDate());
        // The source's ft and to values become timeStart and timeEnd, which getFt and getTo later
        // return unchanged.
        setTimeStart(source.getFt());
        setTimeEnd(source.getTo());
        setImgUrl(source.getImgLink());
        setPerformer(source.getPfm());
        setTol(source.getTol());
        setFtl(source.getFtl());
        setTs_in_ng(source.getTs_in_ng());
        setTs_out_ng(source.getTs_out_ng());
        setUrl(source.getUrl());
        setDur(source.getDur());
        setDesc(source.getDesc());
        setFailed_record(source.getFailed_record());
        setInfo(source.getInfo());

        // A new genre object is set before copying into it, so getGenre() on the next line returns
        // that new object, and each call replaces any genre held before.
        setGenre(new ProgramGenreRealmDTO());
        getGenre().copy(source.getGenre());
    }

    /**
     * Sets only the fields that SolvolorProgram.Item carries. Date, dur, failed_record and genre are
     * left as they were, so values from an earlier copy(Program) stay in place.
     */
    public void copy(SolvolorProgram.Item source) {
        setFtl(source.ftl);
        setTol(source.tol);
        setTimeStart(source.ft);
        setTimeEnd(source.to);
        setTitle(source.title);
        setPerformer(source.pfm);
        setUrl(source.url);
        setDesc(source.desc);
        setInfo(source.info);
        setStationId(source.station_id);
        setTs_in_ng(source.ts_in_ng);
        setTs_out_ng(source.ts_out_ng);
        setImgUrl(source.img);
    }

    /**
     * Builds a new item from the thirteen fields that copy(SolvolorProgram.Item) sets, so an
     * object filled that way round-trips those fields unchanged.
     */
    public SolvolorProgram.Item toSolvolorProgramItem() {
        SolvolorProgram.Item item = new SolvolorProgram.Item();
        item.ftl = getFtl();
        item.tol = getTol();
        item.ft = getFt();
        item.to = getTo();
        item.title = getTitle();
        item.pfm = getPerformer();
        item.url = getUrl();
        item.desc = getDesc();
        item.info = getInfo();
        item.station_id = getStationId();
        item.ts_in_ng = getTs_in_ng();
        item.ts_out_ng = getTs_out_ng();
        item.img = getImgUrl();
        // calcUnixTime runs last, after ft, to and every other field have been assigned on the new
        // item.
        item.calcUnixTime();
        return item;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the parsed value of the stored string, not the string itself; use getFt for the raw
     * form that the item conversion passes on.
     */
    public Long getTimeStart() {
        return SolvolorTime.parseEPGTimeSpec(timeStart);
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public Long getTimeEnd() {
        return SolvolorTime.parseEPGTimeSpec(timeEnd);
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Plain accessor for the timeStart string, paired with getTo for timeEnd; these are the values
     * toSolvolorProgramItem writes into ft and to.
     */
    public String getFt() {
        return timeStart;
    }

    public String getTo() {
        return timeEnd;
    }

    public String getTol() {
        return tol;
    }

    public void setTol(String tol) {
        this.tol = tol;
    }

    public String getFtl() {
        return ftl;
    }

    public void setFtl(String ftl) {
        this.ftl = ftl;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFailed_record() {
        return failed_record;
    }

    public void setFailed_record(String failed_record) {
        this.failed_record = failed_record;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ProgramGenreRealmDTO getGenre() {
        return genre;
    }

    public void setGenre(ProgramGenreRealmDTO genre) {
        this.genre = genre;
    }
}
