/*
 * Drives the main screen through MainScreenRig, built and started before each test and stopped
 * after, to check two genre flows end to end. One test opens the home tab's genre page, registers
 * one program genre through the two registration lists, and checks the genre section that results
 * and its expand button. The other opens the search form, checks its four hot words, opens the
 * genre search grid, records the adapter's insert and remove notifications while that grid's
 * expand button toggles, and taps a genre to reach the search results. The helpers row and texts
 * read a RecyclerView's rows through MainScreenRig.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solvolor.player.pager.home.HomePagerAdapter;

/**
 * From the start (a user in Tokyo): the genre lists come from the server at the main
 * screen's start; the home tab's genre page registers genres through them and then shows the
 * area's programs of the chosen genre; the search form (with the server's hot words) has a genre
 * button that lists them (a section's button shows its genres past the fourth and hides them
 * again), and a tap searches the genre.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GenreScreensTest {
    /**
     * One rig per test: setUp makes a fresh one and tearDown stops it, so no screen state carries
     * from one test to the next.
     */
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
        // The rig is started before every test here, unlike HelpScreensTest, where each test
        // starts it through myPageItem.
        rig.start();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so the rig is stopped either way.
        rig.stop();
    }

    /** The row of a list that shows the text. */
    private static View row(RecyclerView list, String text) throws InterruptedException {
        // Waits first for an adapter holding at least one item, so a list that is still loading
        // does not fail the search below at once.
        MainScreenRig.waitFor(text, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(list)) {
            // Returns the first row whose texts include the whole string: List.contains compares
            // with equals, so a row holding only part of it does not match.
            if (MainScreenRig.texts(row.itemView).contains(text)) return row.itemView;
        }
        // No match fails the test, and the message lists every text the rows hold, gathered by
        // texts below.
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Flattens each row's texts in row order, so the list comparisons below check order as
        // well as content; five rows of one text each give a list of size 5.
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(list)) out.addAll(MainScreenRig.texts(row.itemView));
        return out;
    }

    @Test
    public void theGenrePageRegistersGenresAndShowsTheAreasProgramsOfThem() throws Exception {
        // The home fragment appears later than the start, so it is looked up only after the wait.
        MainScreenRig.waitFor("the home tab", () -> rig.find(V6FragmentHome.class) != null);
        V6FragmentHome home = rig.find(V6FragmentHome.class);
        for (int i = 0; i < home.tabLayout.getChildCount(); i++) {
            // Taps every tab whose texts contain ジャンル; the loop does not stop at the first, so
            // with one such tab exactly one tap happens.
            if (MainScreenRig.texts(home.tabLayout.getChildAt(i)).contains("ジャンル")) rig.tap(home.tabLayout.getChildAt(i));
        }
        HomePagerAdapter pages = (HomePagerAdapter) home.viewPager.getAdapter();
        // The pager's current item is taken modulo 7, so item 9 gives index 2 and the index passed
        // to getFragment stays within 0..6.
        MainScreenRig.waitFor("the genre page", () -> pages.getFragment(home.viewPager, home.viewPager.getCurrentItem() % 7) instanceof FragmentGenreProgram);
        View page = pages.getFragment(home.viewPager, home.viewPager.getCurrentItem() % 7).getView();
        // Before any registration the page's unregistered view must be VISIBLE; its button starts
        // the registration.
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_genre_register_unregisterd).getVisibility());

        rig.tap(page.findViewById(R.id.btn_genre_register_unregisterd));
        MainScreenRig.waitFor("the program genres", () -> rig.find(FragmentGenreRegisterProgram.class) != null);
        View programs = rig.find(FragmentGenreRegisterProgram.class).getView();
        RecyclerView programList = programs.findViewById(R.id.genre_list);
        // Waits for exactly five texts before comparing their order, since comparing earlier could
        // see a partly filled list.
        MainScreenRig.waitFor("the server's program genres", () -> texts(programList).size() == 5);
        assertEquals(Arrays.asList("ニュース", "音楽", "スポーツ", "トーク", "ドラマ"), texts(programList));
        // Selects 音楽 before tapping next; this selection is the genre the page's section shows at
        // the end.
        rig.tap(row(programList, "音楽"));
        rig.tap(programs.findViewById(R.id.genre_register_next));

        MainScreenRig.waitFor("the personality genres", () -> rig.find(FragmentGenreRegisterPersonality.class) != null);
        View personalities = rig.find(FragmentGenreRegisterPersonality.class).getView();
        RecyclerView personalityList = personalities.findViewById(R.id.genre_list);
        MainScreenRig.waitFor("the server's personality genres", () -> texts(personalityList).size() == 5);
        assertEquals(Arrays.asList("アナウンサー", "芸人", "歌手", "俳優", "作家"), texts(personalityList));
        // Next is tapped with no personality selected, so only the program genre is registered.
        rig.tap(personalities.findViewById(R.id.genre_register_next));

        // the area's music programs: TBS at noon, QRR in the afternoon, LFR at night
        ViewGroup genres = page.findViewById(R.id.view_genre);
        // One registered genre should give exactly one child section in view_genre.
        MainScreenRig.waitFor("the programs of the genre", () -> genres.getChildCount() == 1);
        assertEquals("音楽", ((android.widget.TextView) genres.getChildAt(0).findViewById(R.id.genre_name)).getText().toString());
        RecyclerView found = genres.getChildAt(0).findViewById(R.id.genre_result_list);
        // Three programs are asserted only after btn_genre_expand, since the list starts with two
        // items.
        assertEquals(2, found.getAdapter().getItemCount()); // two until the user widens the list
        rig.tap(genres.getChildAt(0).findViewById(R.id.btn_genre_expand));
        // containsAll ignores order, so only which programs appear is checked, not their sequence.
        assertTrue(texts(found).containsAll(Arrays.asList("昼の音楽", "午後のひととき", "オールナイト")));
        // Once a genre is registered the page shows its change view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_genre_register_change).getVisibility());
    }

    @Test
    public void theSearchFormShowsTheHotWordsAndItsGenreButtonListsTheGenresAndATapSearchesOne() throws Exception {
        rig.tapTab(R.id.ll_lookup_container);
        // The tab is switched first; the form is read only once it is the shown fragment.
        MainScreenRig.waitFor("the search form", () -> rig.shown() instanceof V6FragmentSearchForm);
        // its hot words, from the server (SearchHotWordPresenter)
        V6FragmentSearchForm form = (V6FragmentSearchForm) rig.shown();
        // The wait checks only the first hot word's text; the other three are read right after it.
        MainScreenRig.waitFor("the hot words", () -> form.searchHotWord1.getText().length() > 0);
        assertEquals(Arrays.asList("ニュース", "音楽", "スポーツ", "深夜便"), Arrays.asList(form.searchHotWord1.getText().toString(),
                form.searchHotWord2.getText().toString(), form.searchHotWord3.getText().toString(), form.searchHotWord4.getText().toString()));
        rig.tap(form.getView().findViewById(R.id.btn_genre_search));
        MainScreenRig.waitFor("the genre search", () -> rig.shown() instanceof FragmentGenreSearch);
        RecyclerView grid = rig.shown().getView().findViewById(R.id.genre_search_list);
        // The grid counts as loaded once a program genre and a personality genre are both listed.
        MainScreenRig.waitFor("the server's genres", () -> texts(grid).containsAll(Arrays.asList("スポーツ", "芸人")));

        // the program genres' button shows the fifth genre and hides it again; each tap announces
        // the row it adds or removes
        List<String> changes = new ArrayList<>();
        // The observer is registered after loading, so it records only the expand taps'
        // notifications; one expand tap should give the single entry insert 5,1.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { changes.add("insert " + start + "," + count); }
            @Override public void onItemRangeRemoved(int start, int count) { changes.add("remove " + start + "," + count); }
            // Range changes are recorded too, so a change notification for any row would also
            // break the exact list comparisons.
            @Override public void onItemRangeChanged(int start, int count) { changes.add("change " + start + "," + count); }
        });
        // The expand row is found by its label もっと表示する, and its own btn_genre_expand is the view
        // tapped.
        rig.tap(row(grid, "もっと表示する").findViewById(R.id.btn_genre_expand));
        assertTrue(texts(grid).contains("ドラマ"));
        assertEquals(Arrays.asList("insert 5,1"), changes);
        // After expanding, the same row's label reads とじる; tapping it must remove the one row at
        // position 5 again.
        rig.tap(row(grid, "とじる").findViewById(R.id.btn_genre_expand));
        assertFalse(texts(grid).contains("ドラマ"));
        assertEquals(Arrays.asList("insert 5,1", "remove 5,1"), changes);

        rig.tap(row(grid, "スポーツ"));
        MainScreenRig.waitFor("the search results", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        MainScreenRig.waitFor("the sports program of the area", () -> V6FragmentSearchFormTest.listsTitle(result, "夜のスポーツ"));
        // A program of another genre must be absent, so the results are filtered by the tapped
        // genre rather than listing every program.
        assertFalse(V6FragmentSearchFormTest.listsTitle(result, "昼の音楽"));
    }
}
