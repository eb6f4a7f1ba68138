/*
 * Saves an alarm from an alarm-registration link: the test builds the old alarm form with the link
 * in its "reg" extra, taps save, then reads back what landed in the content provider. It checks
 * two tables through the same ContentResolver: the alarm list loaded by AlarmData.loadAll and the
 * program clip read through ProgramClip, which must point at the saved alarm's id.
 */
package jp.solvolor.Player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.Player.R;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.table.ProgramClip;

/** The old alarm form, opened as the old launcher opens it for an alarm-registration link. */
@RunWith(RobolectricTestRunner.class)
public class ActAlarmFormTest {

    /**
     * The background worker sits in a private static field read by its name, so renaming that
     * field breaks every test of this class at tear-down.
     */
    @After
    public void tearDown() {
        // Android ends the process, and the old screens' shared background with it: its info
        // downloads asked on through the later tests
        org.robolectric.util.ReflectionHelpers.<jp.solvolor.LibClient.SolvolorUIBackground>getStaticField(jp.solvolor.Player.SolvolorActivityBase.class, "background_worker").dispose();
    }

    @Test
    public void aRegistrationLinkSavesAWeeklyAlarmAndItsClip() {
        Application app = RuntimeEnvironment.getApplication();
        // In the asserts below, the percent-encoded sname comes back as the station name,
        // time=26:30 stays hour 26 and minute 30, and dow=15 ends up as the week mask with bits 1
        // and 5 set.
        Uri reg = Uri.parse("solvolor://reg/TBS?sname=TBS%E3%83%A9%E3%82%B8%E3%82%AA&title=Morning&day=2031/1/6&time=26:30&dow=15&repeat=1&timing=15");
        Intent intent = new Intent(app, ActAlarmForm.class).putExtra("reg", reg);
        // setup() takes the activity through create, start and resume, so the save button exists
        // and is wired before the click.
        ActAlarmForm form = Robolectric.buildActivity(ActAlarmForm.class, intent).setup().get();
        form.findViewById(R.id.btnSave).performClick();
        // Running the main looper's queued tasks lets the save finish before the form's state and
        // the tables are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(form.isFinishing());
        ArrayList<AlarmData> alarms = AlarmData.loadAll(app.getContentResolver());
        assertEquals(1, alarms.size());
        AlarmData a = alarms.get(0);
        assertEquals("TBS", a.station_id);
        assertEquals("TBSラジオ", a.station_name);
        assertEquals("Morning", a.title);
        assertEquals(26, a.hour);
        assertEquals(30, a.minute);
        assertEquals(1, a.repeat);
        assertEquals((1 << 1) | (1 << 5), a.week);
        assertEquals(15, a.prior);

        // With no selection the query returns every clip; the first row is taken as the one the
        // save wrote.
        Cursor c = app.getContentResolver().query(ProgramClip.meta.content_uri, null, null, null, null);
        assertNotNull(c);
        assertTrue(c.moveToFirst());
        SolvolorProgram.Item clip = ProgramClip.load(c, null);
        c.close();
        assertEquals("TBS", clip.station_id);
        // The clip's alarm_id must equal the saved alarm's id, which ties the two rows together.
        assertEquals(a.id, clip.alarm_id);
        assertEquals("Morning", clip.title);
    }
}
