/*
 * Tests the on_timer method channel on the Flutter engine held by AudioServicePlugin, and
 * RescheduleAlarmService. SetOnTimers receives the timers as a JSON string, stores that exact
 * string under preference_on_timers_key in the "preferences" SharedPreferences and sets an
 * AlarmManager alarm for each enabled timer at its next on-air time, read in Tokyo time. A later
 * call with a new list drops the alarms of timers that are no longer in it. The service reads the
 * stored string back and sets the alarms again. tearDown disposes the plugin's engine after each
 * test.
 */
package jp.solvolor.player.ontimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.rentedor.audioservice.AudioServicePlugin;
import io.flutter.embedding.engine.FlutterEngine;
import jp.solvolor.player.MainActivity;
import io.flutter.embedding.engine.dart.DartSide;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** On-timers set from Dart are stored and get an alarm at their next on-air time. */
@RunWith(RobolectricTestRunner.class)
public class OnTimerPluginTest {
    /**
     * Timer 7 is enabled and airs on Mondays at 06:30 on QRR. Timer 8 is disabled even though it
     * covers every day at 07:00, so exactly one alarm is expected.
     */
    private static final String TIMERS = "[{\"id\":7,\"stationId\":\"QRR\",\"label\":\"morning\",\"enabled\":true,"
            + "\"onAirTime\":{\"hour\":6,\"minute\":30,\"weekSetting\":{\"monday\":true,\"tuesday\":false,"
            + "\"wednesday\":false,\"thursday\":false,\"friday\":false,\"saturday\":false,\"sunday\":false}}},"
            + "{\"id\":8,\"stationId\":\"LFR\",\"label\":\"off\",\"enabled\":false,"
            + "\"onAirTime\":{\"hour\":7,\"minute\":0,\"weekSetting\":{\"monday\":true,\"tuesday\":true,"
            + "\"wednesday\":true,\"thursday\":true,\"friday\":true,\"saturday\":true,\"sunday\":true}}}]";

    @After
    public void tearDown() {
        AudioServicePlugin.disposeFlutterEngine();
    }

    @Test
    public void setOnTimersStoresThemAndSetsTheNextAlarmOfEachEnabledTimer() {
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity is set up before the engine is fetched and the channel is invoked.
        Robolectric.buildActivity(MainActivity.class).setup();
        FlutterEngine engine = AudioServicePlugin.getFlutterEngine(app);
        // dartSide calls the channel as if Dart had called it, passing the timer JSON under the
        // key "onTimers".
        DartSide.Reply reply = engine.getDartExecutor().dartSide()
                .invokeMethod("com.solvolor-annex/methods/on_timer", "SetOnTimers", Collections.singletonMap("onTimers", TIMERS));
        // The reply is already done when invokeMethod returns, so no looper needs idling before it
        // is checked.
        assertTrue(reply.isDone());
        assertNull(reply.errorCode());
        assertEquals(TIMERS, app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("preference_on_timers_key", null));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the enabled timer 7 gets an alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is read in Tokyo time, where it must fall on a Monday at 06:30.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm is the next occurrence after now, so it lies up to a week ahead.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm's PendingIntent carries the on-timer action and the station to play.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("jp.solvolor.player.ON_TIMER_ACTION", fired.getAction());
        assertEquals("QRR", fired.getStringExtra("stationId"));
    }

    @Test
    public void aTimerRemovedFromTheNewListLosesItsAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        DartSide dart = AudioServicePlugin.getFlutterEngine(app).getDartExecutor().dartSide();
        dart.invokeMethod("com.solvolor-annex/methods/on_timer", "SetOnTimers", Collections.singletonMap("onTimers", TIMERS));
        // A second call with an empty list must remove the alarm that the first call set.
        DartSide.Reply reply = dart.invokeMethod("com.solvolor-annex/methods/on_timer", "SetOnTimers",
                Collections.singletonMap("onTimers", "[]"));
        assertNull(reply.errorCode());
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void theRescheduleServiceSetsTheStoredTimersAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the service created next reads the stored timers.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("preference_on_timers_key", TIMERS).commit();
        // The service is created and then started with flags 0 and start id 1.
        Robolectric.buildService(RescheduleAlarmService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Rescheduling from storage also sets just the one enabled timer.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarms.getNextScheduledAlarm().operation);
    }
}
