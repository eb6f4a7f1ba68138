package jp.solvolor.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 10, program detail from the home tab: the live page of the home tab lists what is on air
 * in the user's area (from the stand-in server), and a tap on a program opens its detail screen
 * in the home tab, showing that program.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailProgramTest {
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
    public void aTapOnALiveProgramOpensItsDetail() throws Exception {
        ActCustomSchema act = rig.launch();
        V6FragmentHome home = TabScreensRig.waitFor(() -> act.getFragmentController().currentFragment(), V6FragmentHome.class);

        V6FragmentLive live = TabScreensRig.waitFor(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof V6FragmentLive && f.isResumed()) return f;
            }
            return null;
        }, V6FragmentLive.class);
        RecyclerView list = live.recyclerView;
        TabScreensRig.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(firstShown(list)) != null);
        int position = firstShown(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no program on air listed", holder);

        View cell = firstClickable(holder.itemView);
        assertNotNull(cell);
        cell.performClick();

        V6FragmentHomeDetailProgram detail = TabScreensRig.waitFor(() -> act.getFragmentController().currentFragment(), V6FragmentHomeDetailProgram.class);
        TabScreensRig.waitFor(() -> detail.binding != null
                && detail.binding.programDetailHeader.tvProgramTitle.getText().length() > 0);
        String title = detail.binding.programDetailHeader.tvProgramTitle.getText().toString();
        assertTrue("the detail shows " + title + ", not the tapped program", shows(holder.itemView, title));
        assertTrue(act.getFragmentController().rootFragment() instanceof V6FragmentHomeRoot);
    }

    private static int firstShown(RecyclerView list) {
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        if (lm == null || lm.getChildCount() == 0) return 0;
        return lm.getPosition(lm.getChildAt(0));
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View firstClickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = firstClickable(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }
}
