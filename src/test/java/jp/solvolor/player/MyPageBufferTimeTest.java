package jp.solvolor.player;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Issue 11, settings from My Page: the buffer time screen marks the current length, a tap on
 * another length sets the player's buffer, and My Page shows the new length when the user comes
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyPageBufferTimeTest {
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
}
