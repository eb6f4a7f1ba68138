package jp.solvolor.player;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;


import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.view.ProgramCell;

/**
 * The my-list tab: a program the user adds to the my list from the program guide is listed there;
 * a tap on it searches for the program in the same tab.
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

    @Test
    public void aProgramAddedInTheGuideIsListedAndATapSearchesIt() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_program_guide_container);
        V6FragmentProgramGuideChild page = V6FragmentProgramGuideTest.currentPage(rig);
        MainScreenRig.waitFor("the day's programs", () -> !V6FragmentProgramGuideTest.titles(V6FragmentProgramGuideTest.programsOf(page)).isEmpty());
        ListView list = page.refreshListView.getRefreshableView();
        ProgramCell cell = (ProgramCell) V6FragmentProgramGuideTest.programsOf(page).getView(0, null, list);
        String title = ((Program) V6FragmentProgramGuideTest.programsOf(page).getItem(0)).getTitle();
        rig.tap(cell.findViewById(R.id.my_list_action_view));

        rig.tapTab(R.id.ll_my_favorite_container);
        MainScreenRig.waitFor("the my list", () -> rig.find(V6FragmentMyFavoriteProgram.class) != null
                && rig.find(V6FragmentMyFavoriteProgram.class).recyclerView != null);
        V6FragmentMyFavoriteProgram programs = rig.find(V6FragmentMyFavoriteProgram.class);
        MainScreenRig.waitFor("the added program", () -> lists(programs, title));
        RecyclerView.ViewHolder added = null;
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(programs.recyclerView)) {
            if (MainScreenRig.texts(row.itemView).contains(title)) added = row;
        }

        rig.tap(added.itemView);
        MainScreenRig.waitFor("the search for it", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        MainScreenRig.waitFor("a program titled " + title, () -> V6FragmentSearchFormTest.listsTitle(result, title));
        assertTrue(V6FragmentSearchFormTest.listsTitle(result, title));
    }
}
