/*
 * Builds the area option dialog on a bare activity, clicks a list item and then a button, and
 * checks both the Boolean handed to the callback and the flags saved in SolvolorPref's config.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.LibBase.SolvolorPref;

/** The area check options (opened from the area check's error dialog): what the user ticks is kept, OK or cancel is told. */
@RunWith(RobolectricTestRunner.class)
public class DlgAreaOptionTest {

    @Test
    public void okKeepsTheTickedOptionsAndTellsConfirmed() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        AlertDialog dialog = (AlertDialog) DlgAreaOption.create(act, results::add);
        dialog.show();
        ListView list = dialog.getListView();
        // The dialog offers three items; ticking the first and confirming is expected to leave the
        // prior-GPS key true.
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the click run before the results and
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one callback, with true for OK; the don't-show key stays at its default of
        // false.
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(SolvolorPref.getConfig(act).getBoolean(SolvolorPref.KEY_AREACHECK_PRIOR_GPS, false));
        assertFalse(SolvolorPref.getConfig(act).getBoolean(SolvolorPref.KEY_AREACHECK_DIALOG_DONTSHOW, false));
    }

    @Test
    public void cancelKeepsNothingAndTellsNotConfirmed() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        AlertDialog dialog = (AlertDialog) DlgAreaOption.create(act, results::add);
        dialog.show();
        shadowOf(dialog.getListView()).performItemClick(2);
        // The third item is ticked before cancel, yet the callback gets false and the don't-show
        // key is still false afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertFalse(SolvolorPref.getConfig(act).getBoolean(SolvolorPref.KEY_AREACHECK_DIALOG_DONTSHOW, false));
    }
}
