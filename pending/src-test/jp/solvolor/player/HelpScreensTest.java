package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 11, help from My Page: "how to enjoy", then help loads the help pages from the server
 * that the area authentication's config names, lists the root page's entries that lead somewhere,
 * and a tap on one whose page holds images opens the image pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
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
    public void helpListsTheEntriesAndOpensAnEntrysImages() throws Exception {
        ActCustomSchema act = rig.launch();
        TabScreensRig.openTab(act, R.id.ll_my_page_container);
        FragmentMyPage myPage = TabScreensRig.waitFor(() -> act.getFragmentController().currentFragment(), FragmentMyPage.class);
        myPage.getView().findViewById(R.id.menu_enjoy).performClick();

        V6FragmentEnjoy enjoy = TabScreensRig.waitFor(() -> act.getFragmentController().fullScreenFragment(), V6FragmentEnjoy.class);
        TabScreensRig.waitFor(() -> enjoy.getView() != null);
        enjoy.getView().findViewById(R.id.btnGuide).performClick();

        V6FragmentHowto help = TabScreensRig.waitFor(() -> act.getFragmentController().fullScreenFragment(), V6FragmentHowto.class);
        TabScreensRig.waitFor(() -> help.getView() != null);
        LinearLayout rows = help.getView().findViewById(R.id.llContent);
        List<String> titles = new ArrayList<>();
        View play = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(R.id.tvText);
            if (text == null) continue;
            titles.add(text.getText().toString());
            if ("番組を聴く".equals(text.getText().toString())) play = row;
        }
        assertEquals(2, titles.size());
        assertEquals("タイムフリーで聴く", titles.get(1));
        assertFalse(titles.contains("はじめての方へ"));
        assertNotNull(play);

        play.performClick();
        V6FragmentHowtoImages images = TabScreensRig.waitFor(() -> act.getFragmentController().fullScreenFragment(), V6FragmentHowtoImages.class);
        TabScreensRig.waitFor(() -> images.getView() != null);
        ViewPager2 pager = images.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getItemCount());
    }
}
