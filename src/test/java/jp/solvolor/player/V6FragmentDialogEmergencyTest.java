package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An emergency message received by sound: the dialog shows it, and close tells the caller. */
@RunWith(RobolectricTestRunner.class)
public class V6FragmentDialogEmergencyTest {

    @Test
    public void showsTheMessageAndCloseDismissesAndTellsTheCaller() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        V6FragmentDialogEmergency dialog = new V6FragmentDialogEmergency();
        dialog.setTextDialog("緊急地震速報", "強い揺れに警戒してください");
        boolean[] closed = {false};
        dialog.setBtnClickListener(() -> closed[0] = true);

        dialog.show(act.getSupportFragmentManager(), "emergency");
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.getView();
        assertEquals("緊急地震速報", ((TextView) view.findViewById(R.id.emergency_title)).getText().toString());
        assertEquals("強い揺れに警戒してください", ((TextView) view.findViewById(R.id.emergency_content)).getText().toString());

        view.findViewById(R.id.emergency_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(closed[0]);
        assertFalse(dialog.isAdded());
    }
}
