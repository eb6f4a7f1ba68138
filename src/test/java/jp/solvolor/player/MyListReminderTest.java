package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.alarm.AlarmReceiver;
import jp.solvolor.player.alarm.AlarmService;
import jp.solvolor.player.alarm.OnTimerService;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.view.ProgramCell;

/**
 * From the start: a program added to the my list in the program guide is kept in the
 * device's list on the server and gets its weekly reminder, a wake-up ten minutes before it starts on its weekday; the wake-up's receiver
 * runs the on-timer and the reminders, and the reminder's wake-up stays set. (The due
 * reminder's notification: AlarmServiceTest; the device's clock is real time here.) Its edit
 * screen's delete takes it off the my list here and on the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyListReminderTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        // a fresh process: JobIntentService's enqueuers would hold an earlier application's JobScheduler
        java.lang.reflect.Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** What the OS does with the work a JobIntentService was given: runs it, then drops the job. */
    private void runJob(Class<? extends JobIntentService> service) throws Exception {
        JobScheduler scheduler = rig.app.getSystemService(JobScheduler.class);
        JobInfo job = null;
        for (JobInfo j : scheduler.getAllPendingJobs()) if (j.getService().getClassName().equals(service.getName())) job = j;
        assertNotNull(service.getSimpleName() + " enqueued", job);
        JobIntentService s = Robolectric.buildService(service).create().get();
        java.lang.reflect.Method work = service.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(s, new Intent());
        scheduler.cancel(job.getId());
        for (int i = 0; i < 20; i++) {
            MainScreenRig.idle();
            Thread.sleep(10);
        }
    }

    /** The device's program my list as the server keeps it. */
    private String deviceList() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(rig.server.baseUrl() + "/api/mylist/local/"
                    + android.provider.Settings.Secure.getString(rig.app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + "/program").openConnection();
            c.setRequestProperty("X-Solvolor-AuthToken", "any");
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher, the guide's first program added to the my list; it reaches the server's device list. */
    private Program addFromTheGuide() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_program_guide_container);
        V6FragmentProgramGuideChild page = V6FragmentProgramGuideTest.currentPage(rig);
        MainScreenRig.waitFor("the day's programs", () -> !V6FragmentProgramGuideTest.titles(V6FragmentProgramGuideTest.programsOf(page)).isEmpty());
        ProgramCell cell = V6FragmentProgramGuideTest.shownCell(page, 0);
        Program program = (Program) V6FragmentProgramGuideTest.programsOf(page).getItem(0);
        rig.tap(cell.findViewById(R.id.my_list_action_view));
        // the device's my list on the server holds it (ApiRepository, as MyListUtils posts it)
        MainScreenRig.waitFor("the device's list on the server", () -> deviceList().contains(program.getFt()));
        runJob(AlarmService.class);
        return program;
    }

    @Test
    public void aProgramAddedInTheGuideGetsAWeeklyWakeUpTenMinutesBeforeIt() throws Exception {
        Program program = addFromTheGuide();
        AlarmManager alarms = (AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm wakeUp = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(wakeUp);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(wakeUp.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance(SolvolorTime.tz_tokyo);
        at.setTimeInMillis(wakeUp.getTriggerAtMs());
        Calendar start = Calendar.getInstance(SolvolorTime.tz_tokyo);
        start.setTimeInMillis(SolvolorTime.parseTSTimeSpec(program.getFt()));
        start.add(Calendar.MINUTE, -10);
        assertEquals(start.get(Calendar.DAY_OF_WEEK), at.get(Calendar.DAY_OF_WEEK));
        assertEquals(start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // the wake-up: Android sends the alarm's broadcast, whose receiver starts the on-timer's and
        // the my list's jobs; the on-timer's run leaves the my list's wake-up set
        wakeUp.operation.send();
        MainScreenRig.idle();
        runJob(OnTimerService.class);
        runJob(AlarmService.class);
        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(again);
        assertEquals(wakeUp.getTriggerAtMs(), again.getTriggerAtMs());
    }

    /** The edit screen's delete (EditMyFavoriteProgramPresenter) takes it off the device's list on the server. */
    @Test
    public void deletingItInItsEditScreenTakesItOffHereAndOnTheServer() throws Exception {
        Program program = addFromTheGuide();
        rig.tapTab(R.id.ll_my_favorite_container);
        MainScreenRig.waitFor("the my list", () -> rig.find(V6FragmentMyFavoriteProgram.class) != null
                && rig.find(V6FragmentMyFavoriteProgram.class).recyclerView != null
                && V6FragmentMyFavoriteTest.lists(rig.find(V6FragmentMyFavoriteProgram.class), program.getTitle()));
        V6FragmentMyFavoriteProgram programs = rig.find(V6FragmentMyFavoriteProgram.class);
        MainScreenRig.waitFor("the row on screen", () -> programs.recyclerView.getChildCount() == 1);
        rig.tap(programs.recyclerView.getChildAt(0).findViewById(R.id.button_edit));
        MainScreenRig.waitFor("the edit screen", () -> rig.find(V6FragmentEditMyFavoriteProgram.class) != null
                && rig.find(V6FragmentEditMyFavoriteProgram.class).getView() != null);

        rig.tap(rig.find(V6FragmentEditMyFavoriteProgram.class).requireView().findViewById(R.id.btn_remove_my_favorite_item));
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        rig.tap(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        MainScreenRig.waitFor("the device's list on the server without it", () -> !deviceList().contains(program.getFt()));
        MainScreenRig.waitFor("the my list without it", () -> !V6FragmentMyFavoriteTest.lists(programs, program.getTitle()));
    }
}
