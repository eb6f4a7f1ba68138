/*
 * Stores a program as a Realm row and turns it back into the library item. A row is filled in one
 * of three ways: by Gson from the same JSON keys that Program uses, through the no-argument
 * constructor that Realm calls, or by the constructor that copies from a Program. The fields logo,
 * genre and myArea carry no SerializedName, so Gson matches them by field name.
 * toSolvolorProgramItem reads the stored strings back out, together with the genre converted
 * through ProgramGenreRealmDTO.
 */
package jp.solvolor.player.model.station;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.realm.model.ProgramGenreRealmDTO;

public class ProgramDTO extends RealmObject {

    @SerializedName("station_id")
    private String station_id;

    @SerializedName("date")
    private String date;

    @SerializedName("ft")
    protected String ft;

    @SerializedName("to")
    private String to;

    @SerializedName("pfm")
    private String pfm;

    @SerializedName("dur")
    private String dur;

    @SerializedName("desc")
    private String desc;

    @SerializedName("url")
    private String url;

    @SerializedName("tol")
    private String tol;

    @SerializedName("ftl")
    private String ftl;

    @SerializedName("ts_in_ng")
    private String ts_in_ng;

    @SerializedName("ts_out_ng")
    private String ts_out_ng;

    @SerializedName("failed_record")
    private String failed_record;

    @SerializedName("info")
    private String info;

    @SerializedName("title")
    private String title;

    @SerializedName("img")
    private String img;

    private String logo;

    private ProgramGenreRealmDTO genre;

    /**
     * Neither constructor sets myArea, so it stays false until setMyArea is called.
     */
    private boolean myArea;

    /**
     * Copies 15 values from the Program and builds a genre. The tol and ftl fields are not copied,
     * so rows built here keep them null unless their setters are called. The Program's id, flags
     * and tag list are dropped.
     */
    public ProgramDTO(Program mProgram){
        super();
        station_id = mProgram.getStationId();
        date = mProgram.getDate();
        to = mProgram.getTimeEndString();
        img = mProgram.getImgLink();
        ft = mProgram.getTimeStartString();
        title = mProgram.getTitle();
        // Only the first logo's link is kept, and a missing list becomes "" rather than null. For
        // example, logos [a, b] store a's link, while a null or empty list stores "".
        logo = mProgram.getLogos()!=null && !mProgram.getLogos().isEmpty() ? mProgram.getLogos().get(0).getLogoLink() : "";
        pfm = mProgram.getPfm();
        dur = mProgram.getDur();
        desc =  mProgram.getDesc();
        url = mProgram.getUrl();
        ts_in_ng =  mProgram.getTs_in_ng();
        ts_out_ng =  mProgram.getTs_out_ng();
        failed_record =  mProgram.getFailed_record();
        info = mProgram.getInfo();
        // A genre object is always created here, so the null check in toSolvolorProgramItem passes
        // for rows built this way.
        genre = new ProgramGenreRealmDTO();
        genre.copy(mProgram.getGenre());
    }

    /**
     * Fills the same 13 item fields as Program's version and also copies title into searchTitle.
     * The date, dur, failed_record, logo and myArea values are not passed on. calcUnixTime is kept
     * last so that it sees the copied values.
     */
    public SolvolorProgram.Item toSolvolorProgramItem(){
        SolvolorProgram.Item mRadioProgramItem = new SolvolorProgram.Item();
        mRadioProgramItem.ftl = ftl;
        mRadioProgramItem.tol =  tol;
        mRadioProgramItem.ft = ft;
        mRadioProgramItem.to = to;
        mRadioProgramItem.title = title;
        mRadioProgramItem.searchTitle = title;
        mRadioProgramItem.pfm = pfm;
        mRadioProgramItem.url = url;
        mRadioProgramItem.desc = desc;
        mRadioProgramItem.info = info;
        mRadioProgramItem.station_id = station_id;
        mRadioProgramItem.ts_in_ng = ts_in_ng;
        mRadioProgramItem.ts_out_ng = ts_out_ng;
        mRadioProgramItem.img = img;
        // Rows created through the no-argument constructor or by Gson can reach this point with no
        // genre. In that case the item keeps its default programGenre.
        if(genre!=null){
            mRadioProgramItem.programGenre = genre.toSolvolorProgramGenre();
        }
        mRadioProgramItem.calcUnixTime();
        return mRadioProgramItem;
    }

    /**
     * Realm needs a public no-argument constructor to create row objects, so removing this
     * constructor breaks loading rows.
     */
    public ProgramDTO() {
        super();
    }

    public boolean isMyArea() {
        return myArea;
    }

    public void setMyArea(boolean myArea) {
        this.myArea = myArea;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getPfm() {
        return pfm;
    }

    public void setPfm(String pfm) {
        this.pfm = pfm;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getFailed_record() {
        return failed_record;
    }

    public void setFailed_record(String failed_record) {
        this.failed_record = failed_record;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
