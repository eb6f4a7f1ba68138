/*
 * Models one program in three forms and moves data between them. Gson fills the fields from JSON
 * keys, copy overwrites most of them from a stored ProgramRealmDTO, and toSolvolorProgramItem
 * builds the library item from the current values. The nested ProgramGenre converts its two Genre
 * slots in the same way. The four playing flags and the tag list are set only through their own
 * setters; neither copy nor the item conversion reads or writes them.
 */
package jp.solvolor.player.model.program;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.model.station.StationLogo;
import jp.solvolor.player.realm.model.ProgramRealmDTO;

/**
 * Program model filled from JSON through the Gson names, or from a ProgramRealmDTO through copy.
 * It converts to SolvolorProgram.Item. It is Serializable, so nested field types such as
 * ProgramGenre and StationLogo must stay serializable too.
 */
public class Program implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    /**
     * The logos field has no SerializedName, so Gson matches it by the field name. copy never sets
     * it, and the item conversion never reads it.
     */
    private List<StationLogo> logos;

    @SerializedName("img")
    private String imgLink;

    /**
     * Raw start string. getTimeStart parses it, while getFt and getTimeStartString return it
     * unchanged.
     */
    @SerializedName("ft")
    private String timeStart;

    @SerializedName("to")
    private String timeEnd;

    @SerializedName("station_id")
    private String stationId;

    @SerializedName("date")
    private String date;

    @SerializedName("pfm")
    private String performer;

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

    /**
     * Because this field is transient, both Java serialization and Gson's default rules skip it. A
     * Program rebuilt from either source has a null tagList until setTagList is called.
     */
    transient private SolvolorProgram.TagList tagList;

    /**
     * These flags have no JSON name, so Gson matches them by field name. They are not transient,
     * so they travel with Java serialization, and each one starts as false.
     */
    private boolean isPlaying   = false;
    private boolean isPlayingLimiter   = false;
    private boolean isLimiterEnd   = false;
    private boolean isPlayingLive   = false;

    @SerializedName("genre")
    private ProgramGenre genre;

    /**
     * Either genre slot may be null when its JSON key is absent, and each slot starts as null.
     */
    public static class ProgramGenre implements Serializable{
        @SerializedName("personality")
        private Genre personality = null;

        @SerializedName("program")
        private Genre program = null;

        public ProgramGenre() {
        }

        public Genre getPersonality() {
            return personality;
        }

        public void setPersonality(Genre personality) {
            this.personality = personality;
        }

        public Genre getProgram() {
            return program;
        }

        public void setProgram(Genre program) {
            this.program = program;
        }

        /**
         * Always returns a new non-null object. A slot is filled only when its source is non-null,
         * by copying the id and name into a fresh SolvolorProgram.Genre. For example, a genre with
         * only a personality yields a result with that personality set and the program slot left
         * unset.
         */
        public SolvolorProgram.ProgramGenre toProgramGenre(){
            SolvolorProgram.ProgramGenre mSolvolorProgramGenre = new SolvolorProgram.ProgramGenre();
            if(program!=null){
                SolvolorProgram.Genre mSolvolorGenre = new SolvolorProgram.Genre();
                mSolvolorGenre.id = program.id;
                mSolvolorGenre.name = program.name;
                mSolvolorProgramGenre.setProgram(mSolvolorGenre);
            }
            if(personality!=null){
                SolvolorProgram.Genre mSolvolorGenre = new SolvolorProgram.Genre();
                mSolvolorGenre.id = personality.id;
                mSolvolorGenre.name = personality.name;
                mSolvolorProgramGenre.setPersonality(mSolvolorGenre);
            }

            return mSolvolorProgramGenre;
        }
    }

    /**
     * Overwrites 17 fields from the DTO, including with nulls the DTO holds. The id, logos,
     * tagList and the four flags keep whatever values they had before.
     */
    public void copy(ProgramRealmDTO mProgramRealmDTO){
        stationId = mProgramRealmDTO.getStationId();
        title = mProgramRealmDTO.getTitle();
        date = mProgramRealmDTO.getDate();
        timeStart = mProgramRealmDTO.getFt();
        timeEnd = mProgramRealmDTO.getTo();
        imgLink = mProgramRealmDTO.getImgUrl();
        performer = mProgramRealmDTO.getPerformer();
        tol = mProgramRealmDTO.getTol();
        ftl = mProgramRealmDTO.getFtl();
        ts_in_ng =  mProgramRealmDTO.getTs_in_ng();
        ts_out_ng =  mProgramRealmDTO.getTs_out_ng();
        url = mProgramRealmDTO.getUrl();
        dur = mProgramRealmDTO.getDur();
        desc =  mProgramRealmDTO.getDesc();
        failed_record = mProgramRealmDTO.getFailed_record();
        info = mProgramRealmDTO.getInfo();
        // The DTO's genre is dereferenced without a check, so the DTO must hold a genre object.
        // The field is then replaced by a newly converted ProgramGenre rather than updated in
        // place.
        genre = mProgramRealmDTO.getGenre().toProgramGenre();
    }

    /**
     * Copies 13 string fields onto a new item. The date, dur, failed_record, id and logos values
     * are not carried over, and searchTitle is not set here, unlike in ProgramDTO's version.
     */
    public SolvolorProgram.Item toSolvolorProgramItem(){
        SolvolorProgram.Item mRadioProgramItem = new SolvolorProgram.Item();
        mRadioProgramItem.ftl = ftl;
        mRadioProgramItem.tol =  tol;
        mRadioProgramItem.ft = timeStart;
        mRadioProgramItem.to = timeEnd;
        mRadioProgramItem.title = title;
        mRadioProgramItem.pfm = performer;
        mRadioProgramItem.url = url;
        mRadioProgramItem.desc = desc;
        mRadioProgramItem.info = info;
        mRadioProgramItem.station_id = stationId;
        mRadioProgramItem.ts_in_ng = ts_in_ng;
        mRadioProgramItem.ts_out_ng = ts_out_ng;
        mRadioProgramItem.img = imgLink;
        // When genre is null, programGenre keeps whatever default the Item gives it.
        if(genre!=null){
            mRadioProgramItem.programGenre = genre.toProgramGenre();
        }
        // Runs last so that anything it derives from the item's fields sees the copied values
        // rather than the Item defaults.
        mRadioProgramItem.calcUnixTime();
        return mRadioProgramItem;
    }

    public boolean isPlayingLive() {
        return isPlayingLive;
    }

    public void setPlayingLive(boolean playingLive) {
        isPlayingLive = playingLive;
    }

    public boolean isPlayingLimiter() {
        return isPlayingLimiter;
    }

    public void setPlayingLimiter(boolean playingLimiter) {
        isPlayingLimiter = playingLimiter;
    }

    public boolean isLimiterEnd() {
        return isLimiterEnd;
    }

    public void setLimiterEnd(boolean limiterEnd) {
        isLimiterEnd = limiterEnd;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    /**
     * Parses the raw start string with SolvolorTime.parseEPGTimeSpec on each call and returns a
     * boxed Long.
     */
    public Long getTimeStart() {
        return SolvolorTime.parseEPGTimeSpec(timeStart);
    }

    public String getTimeStartString() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    /**
     * Applies the same parse as getTimeStart to the end string, again on every call. The result is
     * a boxed Long, so two results should be compared with equals, not ==.
     */
    public Long getTimeEnd() {
        return SolvolorTime.parseEPGTimeSpec(timeEnd);
    }

    public String getTimeEndString() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public List<StationLogo> getLogos() {
        return logos;
    }

    public void setLogos(List<StationLogo> logos) {
        this.logos = logos;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the same raw strings as getTimeStartString and getTimeEndString, under the names the
     * item fields use.
     */
    public String getFt() {
        return timeStart;
    }

    public String getTo() {
        return timeEnd;
    }

    /**
     * Reads and writes the performer field, which holds the JSON "pfm" value.
     */
    public String getPfm() {
        return performer;
    }

    public void setPfm(String pfm) {
        this.performer = pfm;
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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public SolvolorProgram.TagList getTagList() {
        return tagList;
    }

    public void setTagList(SolvolorProgram.TagList tagList) {
        this.tagList = tagList;
    }

    public ProgramGenre getGenre() {
        return genre;
    }

    public void setGenre(ProgramGenre genre) {
        this.genre = genre;
    }
}
