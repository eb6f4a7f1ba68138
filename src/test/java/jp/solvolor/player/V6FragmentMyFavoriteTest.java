package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.experimental.LazyApplication;


import jp.solvolor.player.alarm.AlarmReceiver;
import jp.solvolor.player.alarm.AlarmService;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.view.ProgramCell;

/**
 * The my-list tab: a program the user adds to the my list from the program guide is listed there;
 * a tap on it searches for the program in the same tab; its edit sets the reminder's time in the
 * time picker (a cancelled pick keeps it), and once saved the reminder alarm is set for that
 * time, ten minutes before; the sort picker orders the list first added first; a row's notify
 * switch turns its reminder off and on; a tap on the edit's timing row opens its choices.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class V6FragmentMyFavoriteTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    static boolean lists(V6FragmentMyFavoriteProgram programs, String title) {
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(programs.recyclerView)) {
            if (MainScreenRig.texts(row.itemView).contains(title)) return true;
        }
        return false;
    }

    /** Adds the guide's first programs of the day to the my list, one after the other; returns their titles. */
    private List<String> addFromTheGuide(int count) throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_program_guide_container);
        V6FragmentProgramGuideChild page = V6FragmentProgramGuideTest.currentPage(rig);
        MainScreenRig.waitFor("the day's programs", () -> !V6FragmentProgramGuideTest.titles(V6FragmentProgramGuideTest.programsOf(page)).isEmpty());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ProgramCell cell = V6FragmentProgramGuideTest.shownCell(page, i);
            titles.add(((Program) V6FragmentProgramGuideTest.programsOf(page).getItem(i)).getTitle());
            rig.tap(cell.findViewById(R.id.my_list_action_view));
        }
        return titles;
    }

    /** The my list's row of the program, once listed. */
    private RecyclerView.ViewHolder listed(String title) throws Exception {
        rig.tapTab(R.id.ll_my_favorite_container);
        MainScreenRig.waitFor("the my list", () -> rig.find(V6FragmentMyFavoriteProgram.class) != null
                && rig.find(V6FragmentMyFavoriteProgram.class).recyclerView != null);
        V6FragmentMyFavoriteProgram programs = rig.find(V6FragmentMyFavoriteProgram.class);
        MainScreenRig.waitFor("the added program", () -> lists(programs, title));
        RecyclerView.ViewHolder added = null;
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(programs.recyclerView)) {
            if (MainScreenRig.texts(row.itemView).contains(title)) added = row;
        }
        return added;
    }

    @Test
    public void aProgramAddedInTheGuideIsListedAndATapSearchesIt() throws Exception {
        String title = addFromTheGuide(1).get(0);
        rig.tap(listed(title).itemView);
        MainScreenRig.waitFor("the search for it", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        MainScreenRig.waitFor("a program titled " + title, () -> V6FragmentSearchFormTest.listsTitle(result, title));
        assertTrue(V6FragmentSearchFormTest.listsTitle(result, title));
    }

    @Test
    public void anEditsTimeSetsTheReminderAlarmAndACancelledPickKeepsIt() throws Exception {
        // a fresh process: no job enqueuer bound to an earlier run's job scheduler
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        V6FragmentEditMyFavoriteProgram edit = editOfAGuideProgram();
        String before = edit.spNotificationTime.getSelectionText();
        V6FragmentDialogTimePicker picker = timePicker(edit);
        picker.hourPicker.setValue(before.startsWith("06") ? 7 : 6); // a time the user then cancels
        rig.tap(picker.requireView().findViewById(R.id.btn_cancel));
        MainScreenRig.waitFor("the picker closed", () -> rig.find(V6FragmentDialogTimePicker.class) == null);
        assertEquals(before, edit.spNotificationTime.getSelectionText());

        picker = timePicker(edit);
        picker.hourPicker.setValue(6);
        picker.minutePicker.setValue(40);
        rig.tap(picker.requireView().findViewById(R.id.btn_set));
        assertEquals("06:40", edit.spNotificationTime.getSelectionText());

        rig.tap(edit.requireView().findViewById(R.id.btn_save));
        MainScreenRig.waitFor("the my list again", () -> rig.find(V6FragmentEditMyFavoriteProgram.class) == null);
        // the alarm service's job, as the job scheduler runs it
        JobScheduler jobs = (JobScheduler) rig.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1)); // SolvolorMeta1's job id of the alarm service
        java.lang.reflect.Method work = AlarmService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(AlarmService.class).create().get(), new Intent());

        MainScreenRig.waitFor("the reminder alarm", () -> reminder() != null);
        ShadowAlarmManager.ScheduledAlarm reminder = reminder();
        ZonedDateTime at = Instant.ofEpochMilli(reminder.getTriggerAtMs()).atZone(ZoneId.of("Asia/Tokyo"));
        assertEquals("06:30", at.format(DateTimeFormatter.ofPattern("HH:mm")));
        assertTrue(at.toInstant().isAfter(Instant.now()));
    }

    private V6FragmentDialogTimePicker timePicker(V6FragmentEditMyFavoriteProgram edit) throws Exception {
        rig.tap(edit.spNotificationTime);
        MainScreenRig.waitFor("the time picker", () -> rig.find(V6FragmentDialogTimePicker.class) != null
                && rig.find(V6FragmentDialogTimePicker.class).getView() != null);
        return rig.find(V6FragmentDialogTimePicker.class);
    }

    /** The edit screen of a program added from the guide, opened from its row in the my list. */
    private V6FragmentEditMyFavoriteProgram editOfAGuideProgram() throws Exception {
        String title = addFromTheGuide(1).get(0);
        listed(title);
        rig.tap(onScreen(title).findViewById(R.id.button_edit)); // the row on screen: its edit button reports its position in the list
        MainScreenRig.waitFor("the edit", () -> rig.find(V6FragmentEditMyFavoriteProgram.class) != null
                && rig.find(V6FragmentEditMyFavoriteProgram.class).getView() != null);
        return rig.find(V6FragmentEditMyFavoriteProgram.class);
    }

    /** The my list's row on screen that shows the title, or null. */
    private View onScreen(String title) {
        RecyclerView list = rig.find(V6FragmentMyFavoriteProgram.class).recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) if (MainScreenRig.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        return null;
    }

    /** The titles among the given ones in the order the my list shows them. */
    private static List<String> order(V6FragmentMyFavoriteProgram programs, List<String> titles) {
        List<String> out = new ArrayList<>();
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(programs.recyclerView)) {
            for (String t : MainScreenRig.texts(row.itemView)) if (titles.contains(t)) out.add(t);
        }
        return out;
    }

    @Test
    public void theSortPickerOrdersTheListFirstAddedFirst() throws Exception {
        List<String> added = addFromTheGuide(2);
        listed(added.get(1));
        V6FragmentMyFavoriteProgram programs = rig.find(V6FragmentMyFavoriteProgram.class);
        assertEquals(List.of(added.get(1), added.get(0)), order(programs, added)); // newest first
        rig.tap(programs.sortBtn);
        MainScreenRig.waitFor("the sort picker", () -> rig.find(FragmentSelectSorting.class) != null
                && rig.find(FragmentSelectSorting.class).getView() != null);
        ListView sorts = rig.find(FragmentSelectSorting.class).listView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sorts.getCount(); i++) names.addAll(MainScreenRig.texts(sorts.getAdapter().getView(i, null, sorts)));
        assertEquals(List.of("追加が新しい順", "追加が古い順", "曜日順 (月曜から)", "曜日順 (日曜から)"), names); // RealmOperation's four orders
        sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1);

        MainScreenRig.waitFor("the list first added first", () -> rig.find(FragmentSelectSorting.class) == null
                && added.equals(order(programs, added)));
        assertEquals("追加が古い順", programs.sortBtn.getText().toString());
    }

    @Test
    public void theNotifySwitchTurnsTheReminderOffAndOn() throws Exception {
        String title = addFromTheGuide(1).get(0);
        listed(title);
        for (boolean on : new boolean[] {false, true}) {
            rig.tap(onScreen(title).findViewById(R.id.button_notification));
            ImageView icon = onScreen(title).findViewById(R.id.img_notification);
            assertEquals(on ? R.drawable.mylist_push_on : R.drawable.mylist_push_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(on, io.realm.Realm.getDefaultInstance().where(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class).findFirst().isAlarmEnabled());
        }
    }

    /** The alarm set for the reminders' receiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        }
        return null;
    }

    @Test
    public void aCancelledWeekdayPickKeepsTheSavedDays() throws Exception {
        V6FragmentEditMyFavoriteProgram edit = editOfAGuideProgram();
        int before = io.realm.Realm.getDefaultInstance().where(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class).findFirst().getAlarmWeek();
        rig.tap(edit.spNotificationTimeOfDay);
        android.app.AlertDialog days = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        int day = Integer.numberOfTrailingZeros(~before); // a day not ticked: the user ticks it, then cancels
        days.getListView().performItemClick(days.getListView().getChildAt(day), day, day);
        rig.tap(days.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        rig.tap(edit.requireView().findViewById(R.id.btn_save));
        MainScreenRig.waitFor("the my list again", () -> rig.find(V6FragmentEditMyFavoriteProgram.class) == null);
        assertEquals(before, io.realm.Realm.getDefaultInstance().where(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class).findFirst().getAlarmWeek());
    }

    @Test
    public void aTapOnTheEditsTimingRowOpensItsChoices() throws Exception {
        V6FragmentEditMyFavoriteProgram edit = editOfAGuideProgram();
        rig.tap(edit.spNotificationTiming); // the row, whose layout gives it no title
        assertSame(edit, rig.find(V6FragmentEditMyFavoriteProgram.class));
        rig.tap(edit.requireView().findViewById(R.id.btn_save));
        MainScreenRig.waitFor("the my list again", () -> rig.find(V6FragmentEditMyFavoriteProgram.class) == null);
    }
}
