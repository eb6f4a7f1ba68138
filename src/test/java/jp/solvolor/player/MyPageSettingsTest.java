package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Settings and timers from My Page: the buffer time screen marks the current length, a
 * tap on another length sets the player's buffer, and My Page shows the new length when the user
 * comes back; the off timer likewise; an on-timer is refused without a station; with one picked
 * in the station picker it is listed, and once switched on there My Page shows the on-timer on;
 * edited it is listed at its new time, deleted My Page shows the on-timer off; a weekly on-timer
 * set for now on today, once on, opens the app to play its station; a one-time on-timer at 27:12
 * is set for 03:12 the next morning;
 * with town info on, its menu opens the advanced setting, whose emergency-only switch is kept and
 * sent to the town-info service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyPageSettingsTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aNewBufferLengthIsSetAndShownOnMyPage() throws Exception {
        ActCustomSchema act = rig.start();
        rig.tapTab(R.id.ll_my_page_container);
        MainScreenRig.waitFor("My Page", () -> rig.shown() instanceof FragmentMyPage && rig.shown().getView() != null);
        View myPage = rig.shown().getView();
        rig.tap(myPage.findViewById(R.id.menu_buffer_time));

        MainScreenRig.waitFor("the buffer time screen", () -> act.getFragmentController().fullScreenFragment() instanceof V6FragmentBufferTime
                && act.getFragmentController().fullScreenFragment().getView() != null);
        View screen = act.getFragmentController().fullScreenFragment().getView();
        int before = act.solvolor.getPlayStatus().getBufferDuration();
        int[] rows = {R.id.btnBuffer15, R.id.btnBuffer30, R.id.btnBuffer60, R.id.btnBuffer180};
        int[] lengths = {15, 30, 60, 180};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(lengths[i] == before, screen.findViewById(rows[i]).findViewById(R.id.checked).getVisibility() == View.VISIBLE);
        }

        int pick = before == 180 ? 30 : 180;
        int pickRow = pick == 180 ? R.id.btnBuffer180 : R.id.btnBuffer30;
        rig.tap(screen.findViewById(pickRow));
        assertEquals(pick, act.solvolor.getPlayStatus().getBufferDuration());
        assertEquals(View.VISIBLE, screen.findViewById(pickRow).findViewById(R.id.checked).getVisibility());

        rig.tap(screen.findViewById(R.id.btnHeaderBack));
        MainScreenRig.waitFor("My Page again", () -> act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment);
        String label = act.getString(pick == 180 ? R.string.buffer_180 : R.string.buffer_30);
        TextView shown = myPage.findViewById(R.id.current_buffer_time_value);
        MainScreenRig.waitFor("the new length on My Page", () -> label.equals(shown.getText().toString()));
        assertEquals(label, shown.getText().toString());
    }

    private View openFromMyPage(int item, Class<?> screen) throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_my_page_container);
        return fromMyPage(item, screen);
    }

    /** The screen My Page's item opens. */
    private View fromMyPage(int item, Class<?> screen) throws Exception {
        MainScreenRig.waitFor("My Page", () -> rig.shown() instanceof FragmentMyPage && rig.shown().getView() != null);
        rig.tap(rig.shown().requireView().findViewById(item));
        MainScreenRig.waitFor(screen.getSimpleName(), () -> screen.isInstance(rig.act.getFragmentController().fullScreenFragment())
                && rig.act.getFragmentController().fullScreenFragment().getView() != null);
        return rig.act.getFragmentController().fullScreenFragment().getView();
    }

    private String myPageText(int id) {
        return ((TextView) rig.find(FragmentMyPage.class).requireView().findViewById(id)).getText().toString();
    }

    /** The row of the list on screen that shows the text, or null. */
    private static View listed(ListView list, String text) {
        MainScreenRig.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MainScreenRig.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theOffTimerIsSetAndShownOnMyPage() throws Exception {
        View screen = openFromMyPage(R.id.menu_off_timer, V6FragmentOffTimer.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnOfftimerOff).findViewById(R.id.checked).getVisibility());

        rig.tap(screen.findViewById(R.id.btnOfftimer15));
        assertEquals(15 * 60, rig.act.solvolor.getPlayStatus().getOffTimerDuration());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnOfftimer15).findViewById(R.id.checked).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnOfftimerOff).findViewById(R.id.checked).getVisibility());
        assertEquals(rig.app.getString(R.string.offtimer_15), myPageText(R.id.current_off_timer_value));
    }

    @Test
    public void anOnTimerNeedsAStationAndOnceSavedIsListedAndOnThenEditedAndDeleted() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // the device lets the app draw over others, as the list asks
        View list = openFromMyPage(R.id.menu_on_timer, V6FragmentOntimerList.class);
        rig.tap(list.findViewById(R.id.imageView_on_timer_add));
        MainScreenRig.waitFor("the new on-timer", () -> rig.find(V6FragmentOntimerDetail.class) != null
                && rig.find(V6FragmentOntimerDetail.class).isResumed());
        View detail = rig.find(V6FragmentOntimerDetail.class).requireView();

        ShadowAlertDialog.reset();
        rig.tap(detail.findViewById(R.id.btnSave));
        assertEquals("放送局を選択してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        rig.tap(detail.findViewById(R.id.llStation));
        MainScreenRig.waitFor("the station picker", () -> rig.find(V6FragmentStationSelect.class) != null
                && rig.find(V6FragmentStationSelect.class).getView() != null);
        rig.tap(StationsScreensTest.stationOnShownPage(rig.find(V6FragmentStationSelect.class).requireView(), "てぃーびーえすらじお"));
        MainScreenRig.waitFor("the on-timer again", () -> rig.find(V6FragmentStationSelect.class) == null
                && rig.find(V6FragmentOntimerDetail.class).isResumed());
        String time = String.format("%02d:%02d",
                Integer.parseInt(((Spinner) detail.findViewById(R.id.spHour)).getSelectedItem().toString().replaceAll("\\D", "")),
                Integer.parseInt(((Spinner) detail.findViewById(R.id.spMinute)).getSelectedItem().toString().replaceAll("\\D", "")));
        rig.tap(detail.findViewById(R.id.btnSave));

        MainScreenRig.waitFor("the on-timer list", () -> rig.find(V6FragmentOntimerDetail.class) == null);
        ListView timers = list.findViewById(R.id.listView);
        MainScreenRig.waitFor("the saved on-timer at " + time, () -> listed(timers, time) != null);
        // a new on-timer is saved off; its row's switch turns it on
        rig.tap(listed(timers, time).findViewById(R.id.swEnabled));
        rig.tap(list.findViewById(R.id.btnHeaderBack));
        MainScreenRig.waitFor("My Page's on-timer on", () -> "オン".equals(myPageText(R.id.current_on_timer_value)));

        // edited, it is listed at its new time; deleted, it is gone and My Page's on-timer is off
        ListView again = fromMyPage(R.id.menu_on_timer, V6FragmentOntimerList.class).findViewById(R.id.listView);
        Spinner minute = openTimer(again, time).requireView().findViewById(R.id.spMinute);
        minute.setSelection((minute.getSelectedItemPosition() + 30) % 60);
        String edited = time.substring(0, 3) + String.format("%02d", minute.getSelectedItemPosition());
        rig.tap(rig.find(V6FragmentOntimerDetail.class).requireView().findViewById(R.id.btnSave));
        MainScreenRig.waitFor("the on-timer at " + edited, () -> rig.find(V6FragmentOntimerDetail.class) == null && listed(again, edited) != null);
        rig.tap(openTimer(again, edited).requireView().findViewById(R.id.btnDelete));
        rig.tap(((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        MainScreenRig.waitFor("the list without it", () -> rig.find(V6FragmentOntimerDetail.class) == null && listed(again, edited) == null);
        rig.tap(rig.act.getFragmentController().fullScreenFragment().requireView().findViewById(R.id.btnHeaderBack));
        MainScreenRig.waitFor("My Page's on-timer off", () -> "オフ".equals(myPageText(R.id.current_on_timer_value)));
    }

    /**
     * A new on-timer for TBS at the hour (5 to 28) and minute, every week on the weekday (0 is
     * Sunday) or once (-1), saved and switched on; and the on-timer's job, as the job scheduler runs it.
     */
    private java.lang.reflect.Method savedOnTimersWork(int hour, int minute, int weekday) throws Exception {
        // a fresh process: no job enqueuer bound to an earlier run's job scheduler
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        ShadowSettings.setCanDrawOverlays(true);
        View list = openFromMyPage(R.id.menu_on_timer, V6FragmentOntimerList.class);
        rig.tap(list.findViewById(R.id.imageView_on_timer_add));
        MainScreenRig.waitFor("the new on-timer", () -> rig.find(V6FragmentOntimerDetail.class) != null
                && rig.find(V6FragmentOntimerDetail.class).isResumed());
        View detail = rig.find(V6FragmentOntimerDetail.class).requireView();
        ((Spinner) detail.findViewById(R.id.spHour)).setSelection(hour - 5);
        ((Spinner) detail.findViewById(R.id.spMinute)).setSelection(minute);
        int[] weekdays = {R.id.cbWeek0, R.id.cbWeek1, R.id.cbWeek2, R.id.cbWeek3, R.id.cbWeek4, R.id.cbWeek5, R.id.cbWeek6};
        if (weekday >= 0) rig.tap(detail.findViewById(weekdays[weekday]));
        rig.tap(detail.findViewById(R.id.llStation));
        MainScreenRig.waitFor("the station picker", () -> rig.find(V6FragmentStationSelect.class) != null
                && rig.find(V6FragmentStationSelect.class).getView() != null);
        rig.tap(StationsScreensTest.stationOnShownPage(rig.find(V6FragmentStationSelect.class).requireView(), "てぃーびーえすらじお"));
        MainScreenRig.waitFor("the on-timer again", () -> rig.find(V6FragmentOntimerDetail.class).isResumed());
        rig.tap(detail.findViewById(R.id.btnSave));
        ListView timers = list.findViewById(R.id.listView);
        String time = String.format("%02d:%02d", hour, minute);
        MainScreenRig.waitFor("the saved on-timer", () -> rig.find(V6FragmentOntimerDetail.class) == null && listed(timers, time) != null);
        rig.tap(listed(timers, time).findViewById(R.id.swEnabled));

        java.lang.reflect.Method work = jp.solvolor.player.alarm.OnTimerService.class.getDeclaredMethod("onHandleWork", android.content.Intent.class);
        work.setAccessible(true);
        return work;
    }

    @Test
    public void aWeeklyOnTimerForNowOnTodayOpensTheAppOnItsStation() throws Exception {
        // the current time in Tokyo, every week on today (the broadcast day: hours before 5 are the day before's 24 to 28)
        java.time.ZonedDateTime day = java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Tokyo")).minusHours(5);
        java.lang.reflect.Method work = savedOnTimersWork(day.getHour() + 5, day.getMinute(), day.getDayOfWeek().getValue() % 7);

        // the on-timer's job (on the job scheduler's worker thread): the app opens to play the station
        Object service = org.robolectric.Robolectric.buildService(jp.solvolor.player.alarm.OnTimerService.class).create().get();
        new Thread(() -> {
            try {
                work.invoke(service, new android.content.Intent());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }).start();
        android.content.Intent[] started = new android.content.Intent[1];
        MainScreenRig.waitFor("the app opened", () -> (started[0] = shadowOf(rig.app).getNextStartedActivity()) != null && started[0].getData() != null);
        assertEquals("solvolor://solvolor.jp/player_control/play?station_id=TBS", String.valueOf(started[0].getData()));
        assertEquals(InitTermActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /** A one-time on-timer at 27:12 (after midnight) is set for the broadcast day's 27:12: 03:12 next, its minute before. */
    @Test
    public void aOneTimeOnTimerAt2712IsSetFor0312TheNextMorning() throws Exception {
        java.lang.reflect.Method work = savedOnTimersWork(27, 12, -1);
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Tokyo"));
        java.time.ZonedDateTime at = now.withHour(3).withMinute(12);
        if (!at.isAfter(now.plusMinutes(2))) at = at.plusDays(1);

        work.invoke(org.robolectric.Robolectric.buildService(jp.solvolor.player.alarm.OnTimerService.class).create().get(), new android.content.Intent());
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) rig.app.getSystemService(android.content.Context.ALARM_SERVICE));
        long fires = alarms.getScheduledAlarms().stream().filter(a -> a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent()
                .getClassName().equals(jp.solvolor.player.alarm.AlarmReceiver.class.getName())).findFirst().get().getTriggerAtMs();
        assertEquals(at.truncatedTo(java.time.temporal.ChronoUnit.MINUTES).minusMinutes(1).toInstant().toEpochMilli(), fires);
    }

    /** A tap on the list's on-timer at the time: its edit screen. */
    private V6FragmentOntimerDetail openTimer(ListView timers, String time) throws Exception {
        View row = listed(timers, time);
        timers.performItemClick(row, timers.getPositionForView(row), 0);
        MainScreenRig.waitFor("the on-timer's edit", () -> rig.find(V6FragmentOntimerDetail.class) != null
                && rig.find(V6FragmentOntimerDetail.class).isResumed());
        return rig.find(V6FragmentOntimerDetail.class);
    }

    @Test
    public void townInfosAdvancedSettingReceivesOnlyEmergencies() throws Exception {
        jp.solvolor.LibClient.SolvolorPref.getConfig(rig.app).edit().putBoolean("key_receive_town_info", true).commit();
        rig.start();
        rig.tapTab(R.id.ll_my_page_container);
        MainScreenRig.waitFor("My Page", () -> rig.shown() instanceof FragmentMyPage && rig.shown().getView() != null);
        rig.tap(rig.shown().requireView().findViewById(R.id.menu_city_info));
        MainScreenRig.waitFor("the town-info menu", () -> rig.find(V6FragmentCityInfoMenu.class) != null
                && rig.find(V6FragmentCityInfoMenu.class).getView() != null);
        rig.tap(rig.find(V6FragmentCityInfoMenu.class).requireView().findViewById(R.id.menu_city_info_advance_setting));
        MainScreenRig.waitFor("the advanced setting", () -> rig.find(V6CityInfoAdvancedSetting.class) != null
                && rig.find(V6CityInfoAdvancedSetting.class).getView() != null);
        while (shadowOf(rig.app).getNextStartedService() != null) continue; // what the start asked for

        rig.tap(rig.find(V6CityInfoAdvancedSetting.class).requireView().findViewById(R.id.only_emergency_switch));
        assertTrue(jp.solvolor.LibClient.SolvolorPref.getConfig(rig.app).getBoolean("key_town_data_only_emergency", false));
        android.content.Intent told = shadowOf(rig.app).getNextStartedService();
        assertEquals("jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_RECEIVE_ONLY_EMERGENCY", told.getAction());
        assertTrue(told.getBooleanExtra("extra_receive_only_emergency", false));
    }
}
