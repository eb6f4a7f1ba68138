/*
 * Realm row for one program as the my-list API returns it, with alarm settings stored next to it,
 * and the row that a MyListProgramDTO entry links to. Nothing here parses or checks values: times,
 * dates and labels stay the strings received, and alarm fields hold whatever numbers are set. Code
 * should reach fields only through the getters and setters, because on an object Realm manages the
 * proxy reads and writes the stored values through them, and a setter must run inside a write
 * transaction.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One program of a my list as the my-list API carries it, with the device-only alarm settings after it.
 */
public class MyListAPIProgramDTO extends RealmObject {

    /**
     * Primary key: copyToRealmOrUpdate with an id already stored replaces that row, while
     * copyToRealm throws, so one program id gives one row, shared by every entry that links to it.
     */
    @PrimaryKey
    private String id;

    /**
     * A plain string, not a link to another Realm object.
     */
    private String stationId;

    /**
     * startTime and endTime are kept as received; ordering or arithmetic on them needs parsing
     * outside this class.
     */
    private String startTime;

    private String endTime;

    private String title;

    private String date;

    /**
     * Display labels held beside the raw times; nothing here keeps them in step with startTime and
     * endTime when either side is set.
     */
    private String startTimeLabel;

    private String endTimeLabel;

    private String imageURL;

    private String performer;

    private String myListTitle;

    private String url;

    private String desc;

    private String info;

    private String status;

    /**
     * Kept as strings under the names they arrive with, not as booleans.
     */
    private String timeShiftInNg;

    private String timeShiftOutNg;

    private String stationName;

    /**
     * The alarm settings start as false, 0 or null on an object built with new, until a setter
     * gives them a value.
     */
    private boolean alarmEnabled;

    private long alarmLast;

    private int alarmRepeat;

    private int alarmHour;

    private int alarmMinute;

    private int alarmYear;

    private int alarmMonth;

    private int alarmDay;

    private int alarmWeek;

    private int alarmPrior;

    private String alarmSound;

    private int alarmAutoPlay;

    private int alarmNoise;

    /**
     * On a managed object the getter returns the stored value, where reading the field directly
     * would not.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public String getStartTimeLabel() {
        return startTimeLabel;
    }

    public void setStartTimeLabel(String startTimeLabel) {
        this.startTimeLabel = startTimeLabel;
    }

    public String getEndTimeLabel() {
        return endTimeLabel;
    }

    public void setEndTimeLabel(String endTimeLabel) {
        this.endTimeLabel = endTimeLabel;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public String getMyListTitle() {
        return myListTitle;
    }

    public void setMyListTitle(String myListTitle) {
        this.myListTitle = myListTitle;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeShiftInNg() {
        return timeShiftInNg;
    }

    public void setTimeShiftInNg(String timeShiftInNg) {
        this.timeShiftInNg = timeShiftInNg;
    }

    public String getTimeShiftOutNg() {
        return timeShiftOutNg;
    }

    public void setTimeShiftOutNg(String timeShiftOutNg) {
        this.timeShiftOutNg = timeShiftOutNg;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public long getAlarmLast() {
        return alarmLast;
    }

    public void setAlarmLast(long alarmLast) {
        this.alarmLast = alarmLast;
    }

    public int getAlarmRepeat() {
        return alarmRepeat;
    }

    public void setAlarmRepeat(int alarmRepeat) {
        this.alarmRepeat = alarmRepeat;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public int getAlarmYear() {
        return alarmYear;
    }

    public void setAlarmYear(int alarmYear) {
        this.alarmYear = alarmYear;
    }

    public int getAlarmMonth() {
        return alarmMonth;
    }

    public void setAlarmMonth(int alarmMonth) {
        this.alarmMonth = alarmMonth;
    }

    public int getAlarmDay() {
        return alarmDay;
    }

    public void setAlarmDay(int alarmDay) {
        this.alarmDay = alarmDay;
    }

    public int getAlarmWeek() {
        return alarmWeek;
    }

    public void setAlarmWeek(int alarmWeek) {
        this.alarmWeek = alarmWeek;
    }

    public int getAlarmPrior() {
        return alarmPrior;
    }

    public void setAlarmPrior(int alarmPrior) {
        this.alarmPrior = alarmPrior;
    }

    public String getAlarmSound() {
        return alarmSound;
    }

    public void setAlarmSound(String alarmSound) {
        this.alarmSound = alarmSound;
    }

    public int getAlarmAutoPlay() {
        return alarmAutoPlay;
    }

    public void setAlarmAutoPlay(int alarmAutoPlay) {
        this.alarmAutoPlay = alarmAutoPlay;
    }

    public int getAlarmNoise() {
        return alarmNoise;
    }

    public void setAlarmNoise(int alarmNoise) {
        this.alarmNoise = alarmNoise;
    }
}
