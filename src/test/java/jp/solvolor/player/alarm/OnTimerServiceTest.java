/*
 * Checks the on-timer, whose rows live in the DataProvider's ontimer table. A helper saves a timer
 * for a given Tokyo time and station; one test asks OnTimer.checkConflict about two timers
 * directly, and the other two run OnTimerService's work once and then look at the activity it
 * started, the timers left in the table and the alarms AlarmManager holds.
 */
package jp.solvolor.player.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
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

import jp.solvolor.LibBase.SolvolorTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The on-timer: rows kept in the DataProvider's ontimer table; OnTimerService opens the app on the
 * station of a timer that is due, and sets its next wake-up on its own PendingIntent, so the
 * my-list alarm's wake-up (AlarmService, request 0) stays set.
 */
@RunWith(RobolectricTestRunner.class)
public class OnTimerServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering the provider under this authority is what lets OnTimer save and load through
        // the ContentResolver in these tests.
        Robolectric.setupContentProvider(DataProvider.class, "jp.solvolor.player.Data");
    }

    private OnTimer timer(Calendar at, String stationId) {
        OnTimer ot = new OnTimer();
        ot.year = at.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the timer's month is one more: January is stored as 1.
        ot.month = at.get(Calendar.MONTH) + 1;
        ot.day = at.get(Calendar.DAY_OF_MONTH);
        ot.hour = at.get(Calendar.HOUR_OF_DAY);
        ot.minute = at.get(Calendar.MINUTE);
        ot.station_id = stationId;
        ot.station_name = stationId;
        ot.title = "timer " + stationId;
        ot.enabled = true;
        ot.save(app, false);
        return ot;
    }

    @Test
    public void twoTimersThatRingTogetherClashThoughTheirStartsDiffer() {
        // Tomorrow at 10:00, so neither timer is due when the conflict is checked.
        Calendar at = Calendar.getInstance(SolvolorTime.tz_tokyo);
        at.add(Calendar.DATE, 1);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        OnTimer first = timer(at, "TBS");
        Calendar later = (Calendar) at.clone();
        later.add(Calendar.MINUTE, 10);
        // Ten minutes later, but rung ten minutes early: both at 10:00.
        OnTimer second = timer(later, "QRR");
        // prior is set after the save, so it only changes the object passed to checkConflict, not
        // the stored row: 10:10 less 10 minutes rings at 10:00, the same moment as the first
        // timer.
        second.prior = 10;

        assertTrue(OnTimer.checkConflict(System.currentTimeMillis(), first, second));
    }

    @Test
    public void aDueTimerOpensTheAppOnItsStationAndIsUsedUp() {
        Calendar due = Calendar.getInstance(SolvolorTime.tz_tokyo);
        // One minute in the past, so the service treats the timer as due.
        due.add(Calendar.MINUTE, -1);
        timer(due, "QRR");
        assertEquals(1, OnTimer.loadAll(app.getContentResolver()).size());

        OnTimerService service = Robolectric.buildService(OnTimerService.class).create().get();
        service.onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("jp.solvolor.player.InitTermActivity", started.getComponent().getClassName());
        // The station reaches the started activity as the station_id query parameter of the
        // intent's data.
        assertEquals("QRR", started.getData().getQueryParameter("station_id"));
        // A one-time timer is deleted once it has gone off.
        assertTrue(OnTimer.loadAll(app.getContentResolver()).isEmpty());
    }

    @Test
    public void theNextWakeUpLeavesTheMyListAlarmSet() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 on AlarmReceiver matches the my-list alarm's wake-up, which the service
        // must leave in place.
        PendingIntent myList = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long myListAt = System.currentTimeMillis() + 3600_000L;
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, myListAt, myList);

        Calendar later = Calendar.getInstance(SolvolorTime.tz_tokyo);
        // Two hours ahead on a whole minute, so the timer's trigger time in milliseconds equals
        // this calendar's.
        later.add(Calendar.HOUR_OF_DAY, 2);
        later.set(Calendar.SECOND, 0);
        later.set(Calendar.MILLISECOND, 0);
        timer(later, "LFR");

        OnTimerService service = Robolectric.buildService(OnTimerService.class).create().get();
        service.onHandleWork(new Intent());

        ShadowAlarmManager shadow = shadowOf(alarmManager);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadow.getScheduledAlarms();
        // AlarmManager replaces an alarm set on an equal PendingIntent, so if the service reused
        // the my-list one only one alarm would remain.
        assertEquals(2, alarms.size());
        boolean myListKept = false, onTimerSet = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (alarm.getTriggerAtMs() == myListAt) myListKept = true;
            if (alarm.getTriggerAtMs() == later.getTimeInMillis()) onTimerSet = true;
        }
        assertTrue(myListKept);
        assertTrue(onTimerSet);
        // The timer is still to come, so the service keeps its row.
        assertEquals(1, OnTimer.loadAll(app.getContentResolver()).size());
    }
}
