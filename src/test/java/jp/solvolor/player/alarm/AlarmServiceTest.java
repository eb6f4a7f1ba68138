/*
 * Checks the my-list reminder service against favourites written straight into Realm. Each test
 * clears the favourites, stores one or two programs with one-time alarms through a helper that
 * writes both the program item and its my-list record, runs the service's work once, and then
 * reads the posted notifications, the alarm flag kept in Realm and the next wake-up held by
 * AlarmManager. Times are built in Tokyo time relative to now, so the outcomes hold whatever day
 * the tests run.
 */
package jp.solvolor.player.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The my-list reminders: AlarmService reads the programs of the my list kept in Realm, posts a
 * notification for an alarm that is due (and turns that one-time alarm off), and sets the next
 * wake-up for the earliest alarm to come.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Realm must be set up before any read or write, and clearing the favourites keeps one
        // test's programs out of the next.
        RealmOperation.initRealm(app);
        RealmOperation.deleteAllFavoriteProgram();
    }

    private SolvolorProgram.Item favorite(String stationId, String title, Calendar alarmAt) {
        SolvolorProgram.Item item = new SolvolorProgram.Item();
        item.station_id = stationId;
        item.title = title;
        item.time_start = alarmAt.getTimeInMillis();
        // ft is the alarm time as year, month, day, hour, minute and a fixed "00": 2031-01-06
        // 07:05 gives "20310106070500", and the key becomes "TBS_20310106070500".
        item.ft = String.format("%1$tY%1$tm%1$td%1$tH%1$tM00", alarmAt);
        item.alarm_enabled = true;
        item.myListKey = stationId + "_" + item.ft;
        MyListAPIProgramDTO program = new MyListAPIProgramDTO();
        // As the favourite's edit screen makes it: list 1 and the program's key.
        program.setId("1_" + item.myListKey);
        program.setStationId(stationId);
        program.setStationName(stationId + " radio");
        program.setMyListTitle(title);
        program.setTitle(title);
        program.setAlarmEnabled(true);
        // A repeat of 0 makes a one-time alarm, which is the kind the service turns off once it
        // has gone off or been missed.
        program.setAlarmRepeat(0);
        program.setAlarmYear(alarmAt.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January (0) is stored as 1.
        program.setAlarmMonth(alarmAt.get(Calendar.MONTH) + 1);
        program.setAlarmDay(alarmAt.get(Calendar.DAY_OF_MONTH));
        program.setAlarmHour(alarmAt.get(Calendar.HOUR_OF_DAY));
        program.setAlarmMinute(alarmAt.get(Calendar.MINUTE));
        RealmOperation.insertOrUpdateMyFavoriteProgram(item, program);
        return item;
    }

    /**
     * The service's work runs directly on the test thread; the loop then gives main-looper tasks,
     * including ones posted a little later, 20 chances to run over about 200 ms.
     */
    private void runService() throws InterruptedException {
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        service.onHandleWork(new Intent());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aDueAlarmIsNotifiedAndTheNextOneIsSet() throws Exception {
        // Two minutes in the past on a whole minute: due, and within the day the service still
        // notifies; the second alarm sits three hours after it.
        Calendar due = Calendar.getInstance(SolvolorTime.tz_tokyo);
        due.add(Calendar.MINUTE, -2);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        SolvolorProgram.Item dueItem = favorite("TBS", "朝のニュース", due);
        Calendar later = (Calendar) due.clone();
        later.add(Calendar.HOUR_OF_DAY, 3);
        favorite("QRR", "昼の音楽", later);

        runService();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Only the due alarm is notified, and its text carries the station name the helper made
        // from the id, "TBS radio".
        assertEquals(1, posted.size());
        String text = shadowOf(posted.get(0)).getContentText().toString();
        assertTrue(text, text.contains("TBS radio") && text.contains("朝のニュース"));

        // The one-time alarm that went off is off now; the later one stays on.
        assertFalse(RealmOperation.getRealmFavoriteAPIProgram(dueItem).isAlarmEnabled());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(next);
        // Seconds and milliseconds were zeroed, so the later alarm's time in milliseconds matches
        // the wake-up exactly.
        assertEquals(later.getTimeInMillis(), next.getTriggerAtMs());
    }

    @Test
    public void anAlarmMissedByMoreThanADayIsDroppedUnnotified() throws Exception {
        Calendar old = Calendar.getInstance(SolvolorTime.tz_tokyo);
        // Two days back is past the one-day limit: no notification, the alarm turned off, and with
        // nothing left no wake-up is set.
        old.add(Calendar.DATE, -2);
        SolvolorProgram.Item oldItem = favorite("LFR", "深夜便", old);

        runService();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertFalse(RealmOperation.getRealmFavoriteAPIProgram(oldItem).isAlarmEnabled());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
