/*
 * Checks that the alarm time picker reports the time that is set and reports nothing when
 * cancelled. `show` opens a `V6FragmentDialogTimePicker` over a bare `FragmentActivity`, using an
 * `EditScreen` that records each reported time. The test sets a minute, taps set and checks the
 * recorded time and the dismissal. It then opens a second picker on the same screen with an
 * out-of-range hour and cancels it.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.contract.EditMyFavoriteProgramContract;

/**
 * The alarm time of a saved program: the picker starts at the program's time (hours 05 to 28),
 * set reports the picked time to the edit screen, cancel reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class V6FragmentDialogTimePickerTest {

    static class EditScreen implements EditMyFavoriteProgramContract.EditMyFavoriteView {
        /**
         * Keeps every reported time in order across both pickers, so a cancel is seen as the list
         * not growing.
         */
        final List<String> times = new ArrayList<>();

        @Override
        public void onTimeSet(int hourOfDay, int minute) {
            // Neither part is zero-padded: hour 25 and minute 45 give "25:45", and 6 and 5 would
            // give "6:5".
            times.add(hourOfDay + ":" + minute);
        }

        @Override
        public void onFinishApiRequest(Throwable throwable) {
        }
    }

    /**
     * Each call builds a fresh activity; idling the main looper runs the pending show transaction,
     * so the picker's view and its `hourPicker` and `minutePicker` exist on return.
     */
    private V6FragmentDialogTimePicker show(EditScreen screen, int hour, int minute) {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        V6FragmentDialogTimePicker picker = V6FragmentDialogTimePicker.newInstance(screen, hour, minute);
        picker.show(act.getSupportFragmentManager(), "time");
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void setReportsThePickedTimeAndCancelReportsNothing() {
        EditScreen screen = new EditScreen();
        V6FragmentDialogTimePicker picker = show(screen, 25, 30);
        assertEquals(25, picker.hourPicker.getValue());
        picker.minutePicker.setValue(45);

        picker.getView().findViewById(R.id.btn_set).performClick();
        // Lets the dismissal run before `isAdded` is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("25:45"), screen.times);
        assertFalse(picker.isAdded());

        // Hour 3 is below the picker's range, so the test expects it to start at 5.
        V6FragmentDialogTimePicker again = show(screen, 3, 0);
        assertEquals(5, again.hourPicker.getValue());
        again.getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("25:45"), screen.times);
        assertFalse(again.isAdded());
    }
}
