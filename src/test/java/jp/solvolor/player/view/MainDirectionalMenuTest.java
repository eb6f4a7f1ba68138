/*
 * Builds a MainDirectionalMenu in a bare activity and registers home and program-guide listeners.
 * It taps home and then the program guide, and checks that each listener ran once in that order.
 * It also checks that only the last tapped tab carries the selected icon and text colour, while
 * home has gone back to unselected.
 */
package jp.solvolor.player.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.player.R;

/** The five-tab bar: a tap moves the one highlight to the tapped tab and tells its listener. */
@RunWith(RobolectricTestRunner.class)
public class MainDirectionalMenuTest {

    @Test
    public void aTapHighlightsOnlyTheTappedTabAndCallsItsListener() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        MainDirectionalMenu menu = new MainDirectionalMenu(act);
        // Listener calls are recorded in order, so the assertion also proves each tap reached its
        // own listener.
        List<String> opened = new ArrayList<>();
        menu.setOnHomeClickListener(() -> opened.add("home"));
        menu.setOnProgramGuideClickListener(() -> opened.add("guide"));

        menu.findViewById(R.id.ll_home_container).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes one tap a frame
        // This second tap is the one that should move the highlight off home, and its outcome is
        // what the assertions check.
        menu.findViewById(R.id.ll_program_guide_container).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(List.of("home", "guide"), opened);
        // Icons are compared by the drawable resource they were created from, through icon.
        assertEquals(R.drawable.ic_program_guide_selected, icon(menu.imvProgramGuide));
        assertEquals(R.drawable.ic_home_unselected, icon(menu.imvHome));
        // The selected tab's text takes color_blue_400, and the others go back to tab_text_color.
        assertEquals(act.getColor(R.color.color_blue_400), menu.tvProgramGuide.getCurrentTextColor());
        assertEquals(act.getColor(R.color.tab_text_color), menu.tvHome.getCurrentTextColor());
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable was created from, so tabs
     * are compared by id and not by pixels.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
