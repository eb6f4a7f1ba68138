package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 11, settings from My Page: the buffer time screen marks the current length, a tap on
 * another length sets the player's buffer, and My Page shows the new length when the user comes
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageBufferTimeTest {
    private TabScreensRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TabScreensRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aNewBufferLengthIsSetAndShownOnMyPage() throws Exception {
        ActCustomSchema act = rig.launch();
        TabScreensRig.openTab(act, R.id.ll_my_page_container);
        FragmentMyPage myPage = TabScreensRig.waitFor(() -> act.getFragmentController().currentFragment(), FragmentMyPage.class);
        myPage.getView().findViewById(R.id.menu_buffer_time).performClick();

        V6FragmentBufferTime bufferTime = TabScreensRig.waitFor(() -> act.getFragmentController().fullScreenFragment(), V6FragmentBufferTime.class);
        TabScreensRig.waitFor(() -> bufferTime.getView() != null);
        View screen = bufferTime.getView();
        int before = act.solvolor.getPlayStatus().getBufferDuration();
        int[] rows = {R.id.btnBuffer15, R.id.btnBuffer30, R.id.btnBuffer60, R.id.btnBuffer180};
        int[] lengths = {15, 30, 60, 180};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(lengths[i] == before, screen.findViewById(rows[i]).findViewById(R.id.checked).getVisibility() == View.VISIBLE);
        }

        int pick = before == 180 ? 30 : 180;
        screen.findViewById(pick == 180 ? R.id.btnBuffer180 : R.id.btnBuffer30).performClick();
        TabScreensRig.waitFor(() -> act.solvolor.getPlayStatus().getBufferDuration() == pick);
        assertEquals(pick, act.solvolor.getPlayStatus().getBufferDuration());
        assertEquals(View.VISIBLE, screen.findViewById(pick == 180 ? R.id.btnBuffer180 : R.id.btnBuffer30).findViewById(R.id.checked).getVisibility());

        screen.findViewById(R.id.btnHeaderBack).performClick();
        TabScreensRig.waitFor(() -> !(act.getFragmentController().fullScreenFragment() instanceof V6FragmentBufferTime));
        String label = act.getString(pick == 180 ? R.string.buffer_180 : R.string.buffer_30);
        TextView shown = myPage.getView().findViewById(R.id.current_buffer_time_value);
        TabScreensRig.waitFor(() -> label.equals(shown.getText().toString()));
        assertEquals(label, shown.getText().toString());
        assertTrue(act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment);
    }
}
