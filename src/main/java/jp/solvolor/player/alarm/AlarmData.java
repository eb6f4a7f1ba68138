/*
 * Holds one alarm as public fields and moves it between three forms. save writes it as a row in
 * the alarms content provider and delete removes that row. encodeBundle and decodeBundle convert
 * it to and from a Bundle, and getAlarmTime turns it into a time in milliseconds. Reading rows is
 * left to AlarmUtils. Writes can start the alarm service through SolvolorMeta1 once the row has
 * changed.
 */
package jp.solvolor.player.alarm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.util.AlarmUtils;

public class AlarmData {

    // The older screens' API over the alarms table, which AlarmUtils reads.
    public static final DataProvider.TableMeta meta = AlarmUtils.meta;

    public static AlarmData loadItem(ContentResolver cr, long id) {
        return AlarmUtils.loadItem(cr, id);
    }

    public static AlarmData loadItem(ContentResolver cr, android.net.Uri uri) {
        return AlarmUtils.loadItem(cr, uri);
    }

    public static ArrayList<AlarmData> loadAll(ContentResolver cr) {
        return AlarmUtils.load_sub(cr, meta.content_uri);
    }

    /**
     * Bit idx of the week mask, Sunday as bit 0.
     */
    public boolean isWeekChecked(int idx) {
        // With week 5 (binary 101), indexes 0 and 2 are checked and index 1 is not.
        return 0 != (week & (1 << idx));
    }

    public static String format_hour(int hour) {
        // The hour is not range-checked, so 25 gives 25 followed by the suffix.
        return hour + "時";
    }

    /**
     * Inserts the row when id is -1, else updates it; bFire has the alarm service reschedule.
     */
    public long save(Context context, boolean bFire) {
        ContentValues cv = new ContentValues();
        cv.put(AlarmUtils.COL_LAST, last);
        cv.put(AlarmUtils.COL_REPEAT, repeat);
        cv.put(AlarmUtils.COL_HOUR, hour);
        cv.put(AlarmUtils.COL_MINUTE, minute);
        cv.put(AlarmUtils.COL_YEAR, year);
        cv.put(AlarmUtils.COL_MONTH, month);
        cv.put(AlarmUtils.COL_DAY, day);
        cv.put(AlarmUtils.COL_WEEK, week);
        cv.put(AlarmUtils.COL_STATION_ID, station_id);
        cv.put(AlarmUtils.COL_STATION_NAME, station_name);
        cv.put(AlarmUtils.COL_TITLE, title);
        cv.put(AlarmUtils.COL_PRIOR, prior);
        cv.put(AlarmUtils.COL_SOUND, sound);
        cv.put(AlarmUtils.COL_AUTOPLAY, autoplay);
        cv.put(AlarmUtils.COL_NOISE, noise);
        cv.put(AlarmUtils.COL_ENABLED, enabled ? 1 : 0);
        ContentResolver cr = context.getContentResolver();
        // An unsaved record has id -1. The Uri returned by the insert gives the new id, which is
        // kept in the field and returned. A second save therefore updates that row instead of
        // inserting again.
        if (id == -1) {
            id = meta.getIDFromUri(cr.insert(meta.content_uri, cv));
        } else {
            cr.update(meta.getItemURI(id), cv, null, null);
        }
        if (bFire) SolvolorMeta1.startAlarmService(context);
        return id;
    }

    public long save(Context context) {
        return save(context, true);
    }

    public void delete(Context context, boolean bFire) {
        deleteById(context, bFire, id);
    }

    public static void deleteById(Context context, boolean bFire, long id) {
        context.getContentResolver().delete(meta.getItemURI(id), null, null);
        if (bFire) SolvolorMeta1.startAlarmService(context);
    }

    /**
     * Midnight of the stored date plus hour and (minute - prior), in Tokyo time.
     */
    public long getAlarmTime() {
        Calendar jst = Calendar.getInstance(SolvolorTime.tz_tokyo);
        // The month field is 1-based and Calendar's is 0-based, hence month - 1. Hour and minute
        // are added, not set, so they can run past the day: hour 25, minute 5 and prior 10 on day
        // D give 00:55 on day D+1.
        jst.set(year, month - 1, day, 0, 0, 0);
        jst.set(Calendar.MILLISECOND, 0);
        jst.add(Calendar.HOUR_OF_DAY, hour);
        jst.add(Calendar.MINUTE, minute - prior);
        return jst.getTimeInMillis();
    }

    public Bundle encodeBundle() {
        Bundle b = new Bundle();
        b.putLong("id", id);
        b.putLong("last", last);
        // decodeBundle reads this array back by index in the same order, so changing one needs the
        // other changed the same way.
        b.putIntArray("ints", new int[]{repeat, prior, hour, minute, year, month, day, week, autoplay, noise});
        b.putString("station_id", station_id);
        b.putString("station_name", station_name);
        b.putString("title", title);
        b.putString("sound", sound);
        b.putBoolean("enabled", enabled);
        return b;
    }

    public static AlarmData decodeBundle(Bundle b) {
        AlarmData a = new AlarmData();
        // A bundle without an id gives -1, so the record counts as unsaved and save would insert
        // it. A bundle without the ints array leaves v null, and the next line throws.
        a.id = b.getLong("id", -1);
        a.last = b.getLong("last");
        int[] v = b.getIntArray("ints");
        a.repeat = v[0]; a.prior = v[1]; a.hour = v[2]; a.minute = v[3]; a.year = v[4];
        a.month = v[5]; a.day = v[6]; a.week = v[7]; a.autoplay = v[8]; a.noise = v[9];
        a.station_id = b.getString("station_id");
        a.station_name = b.getString("station_name");
        a.title = b.getString("title");
        a.sound = b.getString("sound");
        a.enabled = b.getBoolean("enabled");
        return a;
    }

    public long id = -1;
    public long last;

    public int repeat;

    /**
     * Minutes subtracted from the alarm time in getAlarmTime.
     */
    public int prior;
    public int hour;
    public int minute;

    public int year;

    /**
     * 1-based, as getAlarmTime's month - 1 shows.
     */
    public int month;

    public int day;

    /**
     * Bit mask of weekdays, read by isWeekChecked.
     */
    public int week;

    public String station_id;
    public String station_name;

    public String title;


    public String sound;
    public int autoplay;
    public int noise;
    public boolean enabled;
}
