package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
 * focus); a typed key gets the server's suggestions; a keyword opens the results, whose list shows the server's programs of that title.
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
        for (Fragment f : result.getChildFragmentManager().getFragments()) {
            if (!(f instanceof V6FragmentLookUpResult) || ((V6FragmentLookUpResult) f).recyclerView == null) continue;
            for (RecyclerView.ViewHolder row : MainScreenRig.rows(((V6FragmentLookUpResult) f).recyclerView)) {
                if (MainScreenRig.texts(row.itemView).contains(title)) return true;
            }
        }
        return false;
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

        // a typed key gets the server's suggestions (#3 job 3, SolvolorSearchSuggest)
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
    }
}
