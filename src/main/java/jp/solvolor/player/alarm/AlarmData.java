package jp.solvolor.player.alarm;

public class AlarmData {

    /**
     * -1 until an id is assigned.
     */
    public long id = -1;
    public long last;

    public int repeat;

    public int prior;
    public int hour;
    public int minute;

    public int year;

    public int month;

    public int day;

    public int week;

    public String station_id;
    public String station_name;

    public String title;


    public String sound;
    public int autoplay;
    public int noise;
    public boolean enabled;
}
