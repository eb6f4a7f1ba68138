package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The search tab: an empty keyword is refused (the form stays, the keyword field takes the
 * focus); a typed key gets the server's suggestions; a keyword opens the results, whose list
 * shows the server's programs of that title, and back on the search tab it heads the search
 * history, which searches it again; a day picked in the form's date picker limits the results to
 * that day, its area filter to the user's area; the past tab holds the programs that have ended,
 * the future tab the others, and the refine panel's area limits a new search to the user's area;
 * a tab's next page that comes back empty leaves both tabs' results, and after a pause (no stop) a
 * tap on a result opens its program; a search whose reply comes while the user is away on the home
 * screen shows its results on return.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class V6FragmentSearchFormTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    static boolean listsTitle(V6FragmentSearchResult result, String title) {
        return countTitle(result, title) > 0;
    }

    /** The rows of the results' lists that show the title. */
    static int countTitle(V6FragmentSearchResult result, String title) {
        return countTitle(result, null, title);
    }

    /** The rows of the results' list of one tab (past or future; null: both) that show the title. */
    private static int countTitle(V6FragmentSearchResult result, V6FragmentLookUpResult.Mode tab, String title) {
        int n = 0;
        for (Fragment f : result.getChildFragmentManager().getFragments()) {
            if (!(f instanceof V6FragmentLookUpResult) || ((V6FragmentLookUpResult) f).recyclerView == null
                    || (tab != null && f.requireArguments().getSerializable("mode_key") != tab)) continue;
            for (RecyclerView.ViewHolder row : MainScreenRig.rows(((V6FragmentLookUpResult) f).recyclerView)) {
                if (MainScreenRig.texts(row.itemView).contains(title)) n++;
            }
        }
        return n;
    }

    @Test
    public void refusesAnEmptyKeywordAndSearchesAKeyword() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_lookup_container);
        MainScreenRig.waitFor("the search form", () -> rig.shown() instanceof V6FragmentSearchForm);
        V6FragmentSearchForm form = (V6FragmentSearchForm) rig.shown();

        rig.tap(form.btnSearch);
        assertSame(form, rig.shown());
        assertTrue(form.etKeyword.hasFocus());

        // a typed key gets the server's suggestions (SolvolorSearchSuggest)
        form.etKeyword.setText("ニュース");
        MainScreenRig.waitFor("the suggestions", () -> form.suggest_adapter.getCount() == 2);
        assertEquals("ニュース", form.suggest_adapter.getItem(0));
        assertEquals("ニュースワイド", form.suggest_adapter.getItem(1));

        String title = MainScreenRig.titlesOf("TBS").get(3);
        form.etKeyword.setText(title);
        rig.tap(form.btnSearch);
        MainScreenRig.waitFor("the search results", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        MainScreenRig.waitFor("a program titled " + title, () -> listsTitle(result, title));
        assertTrue(listsTitle(result, title));

        // back on the form, then on the search tab again (from another tab), the keyword heads the
        // search history; a tap on it searches it again
        rig.tap(result.imvBack);
        rig.tapTab(R.id.ll_home_container);
        rig.tapTab(R.id.ll_lookup_container);
        MainScreenRig.waitFor("the form again", () -> rig.shown() == form && form.isResumed());
        assertEquals(View.VISIBLE, form.searchHistory1.getVisibility());
        assertEquals(title, form.searchHistory1.getText().toString());
        assertEquals(View.GONE, form.searchHistory2.getVisibility()); // the refused empty keyword is none
        rig.tap(form.searchHistory1);
        MainScreenRig.waitFor("the search again", () -> rig.shown() instanceof V6FragmentSearchResult
                && listsTitle((V6FragmentSearchResult) rig.shown(), title));
    }

    @Test
    public void aLoadMoreKeepsBothTabsAndAfterAPauseATapOpensAResult() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_lookup_container);
        MainScreenRig.waitFor("the search form", () -> rig.shown() instanceof V6FragmentSearchForm);
        V6FragmentSearchForm form = (V6FragmentSearchForm) rig.shown();
        String title = MainScreenRig.titlesOf("TBS").get(3);
        form.etKeyword.setText(title);
        rig.tap(form.btnSearch);
        MainScreenRig.waitFor("the search results", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        bothLoaded(result);

        // the past tab's next page comes back empty: the past tab is still shown with its results
        result.onGetSearchResultSuccess(java.util.Collections.singletonList(new jp.solvolor.LibBase.SolvolorProgram.SearchList()),
                V6FragmentSearchResult.MODE_PAST);
        assertEquals("C-2-0", result.getCurrentTDScreenId());

        // paused and resumed without a stop, a tap on a result opens its program
        rig.back();
        View row = null;
        for (Fragment f : result.getChildFragmentManager().getFragments()) {
            if (f instanceof V6FragmentLookUpResult && f.requireArguments().getSerializable("mode_key") == V6FragmentLookUpResult.Mode.PAST) {
                for (RecyclerView.ViewHolder r : MainScreenRig.rows(((V6FragmentLookUpResult) f).recyclerView)) {
                    if (MainScreenRig.texts(r.itemView).contains(title)) row = r.itemView;
                }
            }
        }
        rig.tap(row);
        MainScreenRig.waitFor("the program", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
    }

    @Test
    public void aSearchAnsweredWhileTheUserIsAwayShowsItsResultsOnReturn() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_lookup_container);
        MainScreenRig.waitFor("the search form", () -> rig.shown() instanceof V6FragmentSearchForm);
        V6FragmentSearchForm form = (V6FragmentSearchForm) rig.shown();
        String title = MainScreenRig.titlesOf("TBS").get(3);
        form.etKeyword.setText(title);
        // the user leaves as soon as the results screen has asked the server, before the reply
        // reaches the main looper, which runs it while the app is away
        MainScreenRig.pressable(form.btnSearch).performClick();
        for (int i = 0; i < 100 && !(rig.act.getFragmentController().currentFragment() instanceof V6FragmentSearchResult); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.act.getFragmentController().currentFragment();
        rig.home();
        MainScreenRig.waitFor("the reply while away", () -> result.viewPager.getAdapter() != null);
        rig.comeBack();
        bothLoaded(result);
        assertTrue(listsTitle(result, title));
    }

    @Test
    public void aDayPickedInTheFormLimitsTheResultsToThatDay() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_lookup_container);
        MainScreenRig.waitFor("the search form", () -> rig.shown() instanceof V6FragmentSearchForm);
        V6FragmentSearchForm form = (V6FragmentSearchForm) rig.shown();
        rig.tap(form.btnDate);
        MainScreenRig.waitFor("the date picker", () -> rig.find(V6FragmentDatePicker.class) != null
                && rig.find(V6FragmentDatePicker.class).getView() != null);
        // "all", then the days from a week before today to six days after
        LinearLayout days = rig.find(V6FragmentDatePicker.class).requireView().findViewById(R.id.llContents);
        View tomorrow = days.getChildAt(1 + 7 + 1);
        String caption = MainScreenRig.texts(tomorrow).get(0);
        rig.tap(tomorrow);
        MainScreenRig.waitFor("the day on the form", () -> rig.find(V6FragmentDatePicker.class) == null
                && caption.equals(form.btnDate.getText().toString()));

        String title = MainScreenRig.titlesOf("TBS").get(3);
        form.etKeyword.setText(title);
        rig.tap(form.btnSearch);
        MainScreenRig.waitFor("the search results", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        MainScreenRig.waitFor("a program titled " + title, () -> listsTitle(result, title));
        bothLoaded(result);
        assertEquals(1, countTitle(result, title));
    }

    private static void bothLoaded(V6FragmentSearchResult result) throws InterruptedException {
        MainScreenRig.waitFor("both lists loaded", () -> {
            int lists = 0;
            for (Fragment f : result.getChildFragmentManager().getFragments()) {
                if (f instanceof V6FragmentLookUpResult && ((V6FragmentLookUpResult) f).recyclerView != null
                        && ((V6FragmentLookUpResult) f).recyclerView.getAdapter() != null) lists++;
            }
            return lists == 2;
        });
    }

    @Test
    public void theFormsAreaFilterLimitsTheSearchToTheUsersArea() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_lookup_container);
        MainScreenRig.waitFor("the search form", () -> rig.shown() instanceof V6FragmentSearchForm);
        V6FragmentSearchForm form = (V6FragmentSearchForm) rig.shown();
        assertEquals("東京", form.cbCurrent.getText().toString());
        rig.tap(form.cbCurrent);
        form.etKeyword.setText("関西の朝"); // Osaka's program (found nationwide: the next case)
        rig.tap(form.btnSearch);
        MainScreenRig.waitFor("the search results", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        bothLoaded(result);
        assertEquals(0, countTitle(result, "関西の朝"));
    }

    @Test
    public void theTabsSplitPastAndFutureAndTheRefinePanelLimitsToTheArea() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_lookup_container);
        MainScreenRig.waitFor("the search form", () -> rig.shown() instanceof V6FragmentSearchForm);
        V6FragmentSearchForm form = (V6FragmentSearchForm) rig.shown();
        form.etKeyword.setText("関西の朝"); // Osaka's morning program (05:00-17:00), found nationwide, the form's default
        rig.tap(form.btnSearch);
        MainScreenRig.waitFor("the search results", () -> rig.shown() instanceof V6FragmentSearchResult);
        V6FragmentSearchResult result = (V6FragmentSearchResult) rig.shown();
        bothLoaded(result);
        // its days from a week before today to six after: ended ones in the past tab, the others in the future tab
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Tokyo"));
        java.time.LocalDate today = now.minusHours(5).toLocalDate();
        int past = 0;
        for (int d = -7; d <= 6; d++) if (!today.plusDays(d).atTime(17, 0).atZone(now.getZone()).isAfter(now)) past++;
        assertEquals(past, countTitle(result, V6FragmentLookUpResult.Mode.PAST, "関西の朝"));
        assertEquals(14 - past, countTitle(result, V6FragmentLookUpResult.Mode.FUTURE, "関西の朝"));
        rig.tap(result.tabLayout.getTabAt(1).view);
        assertEquals(1, result.viewPager.getCurrentItem());

        // refined to the user's area (Tokyo), the new search finds none
        rig.tap(result.btnFilterOpen);
        rig.tap(result.cbCurrent);
        rig.tap(result.btnSearch);
        MainScreenRig.waitFor("the refined results", () -> rig.shown() instanceof V6FragmentSearchResult && rig.shown() != result);
        V6FragmentSearchResult refined = (V6FragmentSearchResult) rig.shown();
        bothLoaded(refined);
        assertEquals(0, countTitle(refined, "関西の朝"));
    }
}
