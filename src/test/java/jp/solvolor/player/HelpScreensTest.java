/*
 * Walks My Page's menu entries through MainScreenRig to the help, start guide, about, time-free,
 * app detail, privacy and terms screens, each opening as the fragment controller's full-screen
 * fragment. myPageItem starts the rig, opens My Page and returns one menu view to tap; fullScreen
 * waits until the full-screen fragment has the expected type and a view, then returns it cast. Web
 * pages and images are checked through Robolectric shadows: the last URL or data a WebView loaded,
 * and the resource an ImageView's drawable was made from. The help test also checks the tracking
 * event queued when its image pager moves to page 2.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Information and help from My Page: "how to enjoy" pages the start guide; help loads the help pages
 * from the server that the area authentication's config names, lists the root page's entries that
 * lead somewhere, and a tap on one whose page holds images opens the image pages; the app detail
 * shows the version and the app information text from the server; the time-free guide opens its
 * detail with two tabs; the privacy policy and the terms load their pages.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HelpScreensTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        // setUp only builds the rig; each test starts it through myPageItem, so the start is part
        // of every test's path.
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private View myPageItem(int id) throws Exception {
        // Each test calls this once and first, since it also starts the rig.
        rig.start();
        rig.tapTab(R.id.ll_my_page_container);
        // Both the type and a non-null view are awaited, since findViewById below needs the view.
        MainScreenRig.waitFor("My Page", () -> rig.shown() instanceof FragmentMyPage && rig.shown().getView() != null);
        return rig.shown().getView().findViewById(id);
    }

    private <T extends Fragment> T fullScreen(String what, Class<T> type) throws InterruptedException {
        // The condition rereads fullScreenFragment on each check, so it follows a replaced
        // fragment, and it type-checks the fragment before the cast on return.
        MainScreenRig.waitFor(what, () -> type.isInstance(rig.act.getFragmentController().fullScreenFragment())
                && rig.act.getFragmentController().fullScreenFragment().getView() != null);
        return type.cast(rig.act.getFragmentController().fullScreenFragment());
    }

    @Test
    public void helpListsTheEntriesAndOpensAnEntrysImages() throws Exception {
        rig.tap(myPageItem(R.id.menu_enjoy));
        V6FragmentEnjoy enjoy = fullScreen("how to enjoy", V6FragmentEnjoy.class);
        rig.tap(enjoy.getView().findViewById(R.id.btnGuide));

        V6FragmentHowto help = fullScreen("the help", V6FragmentHowto.class);
        LinearLayout rows = help.getView().findViewById(R.id.llContent);
        List<String> titles = new ArrayList<>();
        View play = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tvText);
            // Rows with no tvText view are skipped without being counted, so titles holds only
            // entries with text.
            if (text == null) continue;
            titles.add(text.getText().toString());
            // play keeps the row whose text is 番組を聴く; it stays null, and fails the check below, if
            // no row has that text.
            if ("番組を聴く".equals(text.getText().toString())) play = rows.getChildAt(i);
        }
        // The exact count of 2 fails if an entry is added or dropped, and the second must be
        // タイムフリーで聴く.
        assertEquals(2, titles.size());
        assertEquals("タイムフリーで聴く", titles.get(1));
        assertFalse(titles.contains("はじめての方へ"));
        assertNotNull(play);

        rig.tap(play);
        V6FragmentHowtoImages images = fullScreen("the help images", V6FragmentHowtoImages.class);
        ViewPager2 pager = images.getView().findViewById(R.id.pager);
        // The tapped entry's page holds two images, one pager page each.
        assertEquals(2, pager.getAdapter().getItemCount());

        // the swipe to page 2 sends its view event, titled by the image's guide number (guide_01: live)
        pager.setCurrentItem(1);
        // Scans Tracker's pending events for a view event whose values map carries view_name
        // guide_listen_live_2 and the karte_title_guide_live string as title.
        MainScreenRig.waitFor("page 2's view event", () -> io.karte.android.tracking.Tracker.pending().stream().anyMatch(e ->
                "view".equals(e.get("event_name")) && "guide_listen_live_2".equals(((java.util.Map<?, ?>) e.get("values")).get("view_name"))
                        && rig.act.getString(R.string.karte_title_guide_live).equals(((java.util.Map<?, ?>) e.get("values")).get("title"))));
    }

    /** V6Styler: "about the app" names itself in its header, whose close returns to how to enjoy. */
    @Test
    public void aboutTheAppsHeaderNamesItAndItsCloseReturns() throws Exception {
        rig.tap(myPageItem(R.id.menu_enjoy));
        rig.tap(fullScreen("how to enjoy", V6FragmentEnjoy.class).getView().findViewById(R.id.btnAboutSolvolor));
        V6FragmentAboutSolvolor about = fullScreen("about the app", V6FragmentAboutSolvolor.class);
        // The header title is compared as a whole, so any change to its text fails here.
        assertEquals("ラジコとは?", ((TextView) about.getView().findViewById(R.id.tvHeaderTitle)).getText().toString());
        rig.tap(about.getView().findViewById(R.id.btnHeaderClose));
        // Closing must bring back the enjoy fragment as the full-screen fragment.
        fullScreen("how to enjoy again", V6FragmentEnjoy.class);
    }

    @Test
    public void theStartGuidePagesItsSixImagesAndItsCloseReturns() throws Exception {
        rig.tap(myPageItem(R.id.menu_enjoy));
        V6FragmentEnjoy enjoy = fullScreen("how to enjoy", V6FragmentEnjoy.class);
        rig.tap(enjoy.getView().findViewById(R.id.btnStartUpGuide));
        V6FragmentStartGuide guide = fullScreen("the start guide", V6FragmentStartGuide.class);
        ViewPager2 pager = guide.getView().findViewById(R.id.pager);
        // The guide pager holds exactly six pages when opened from the menu.
        assertEquals(6, pager.getAdapter().getItemCount());
        pager.setCurrentItem(5, false); // the user pages to the last image
        // Position 5 is the sixth image; setCurrentItem with false skips the animation, and the
        // wait needs the RecyclerView inside ViewPager2, its child 0, to have bound that position.
        MainScreenRig.waitFor("the last page", () -> ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(5) != null);
        View last = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(5).itemView;
        // getCreatedFromResId tells which drawable resource the image was made from,
        // start_guide_06 here.
        assertEquals(R.drawable.start_guide_06, shadowOf(((ImageView) last.findViewById(R.id.ivImage)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, last.findViewById(R.id.btnStart).getVisibility()); // opened from the menu: no start button
        rig.tap(guide.getView().findViewById(R.id.btnClose));
        fullScreen("how to enjoy again", V6FragmentEnjoy.class);
    }

    @Test
    public void appDetailShowsTheVersionAndTheAppInformationFromTheServer() throws Exception {
        rig.tap(myPageItem(R.id.menu_app_detail));
        V6FragmentAppDetail detail = fullScreen("the app detail", V6FragmentAppDetail.class);
        TextView version = detail.getView().findViewById(R.id.detail_app_versioncode);
        // endsWith leaves any label before the version text.
        assertTrue(version.getText().toString().endsWith("7.5.6"));
        WebView text = detail.getView().findViewById(R.id.webView_appDetail);
        // The app information arrives as data rather than a URL, so the shadow's last
        // loadDataWithBaseURL call is awaited before its data is read.
        MainScreenRig.waitFor("the app information", () -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("オープンソースソフトウェア"));
    }

    @Test
    public void theTimeFreeGuideOpensItsDetailWithItsTwoTabs() throws Exception {
        rig.tap(myPageItem(R.id.menu_enjoy));
        V6FragmentEnjoy enjoy = fullScreen("how to enjoy", V6FragmentEnjoy.class);
        rig.tap(enjoy.getView().findViewById(R.id.btnTimeFree));
        V6FragmentAboutTimeFree1 timeFree = fullScreen("the time-free guide", V6FragmentAboutTimeFree1.class);
        // The start button leads from the first time-free page to its detail.
        rig.tap(timeFree.getView().findViewById(R.id.btnStart));

        V6FragmentAboutTImeFreeDetail detail = fullScreen("its detail", V6FragmentAboutTImeFreeDetail.class);
        TabLayout tabs = detail.getView().findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        // The tab texts are compared whole, including the line break between their two lines.
        assertEquals("聴きたかった番組を\n聴き逃した時", tabs.getTabAt(0).getText().toString());
        assertEquals("好きな番組を友達に\n教えたい時", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void thePrivacyPolicyAndTheTermsLoadTheirPages() throws Exception {
        rig.tap(myPageItem(R.id.menu_privacy));
        V6FragmentPrivacyPolicy privacy = fullScreen("the privacy policy", V6FragmentPrivacyPolicy.class);
        WebView page = privacy.getView().findViewById(R.id.webView_privacyPolicy);
        // The loaded URL is the assertion message, so a failure prints what was loaded; only the
        // path's end is checked, not the host.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/rg/app/sp_pp.html"));
        rig.tap(privacy.getView().findViewById(R.id.button_ClosePrivacy));

        // Closing the policy returns to My Page as a V6MainMenuDirectionalFragment full screen,
        // where the terms entry is tapped next.
        MainScreenRig.waitFor("My Page again", () -> rig.act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment);
        rig.tap(rig.shown().getView().findViewById(R.id.menu_term));
        V6FragmentTerm term = fullScreen("the terms", V6FragmentTerm.class);
        WebView terms = term.getView().findViewById(R.id.webView_Term);
        // The terms page is checked the same way, by the end of the last URL loaded.
        assertTrue(shadowOf(terms).getLastLoadedUrl(), shadowOf(terms).getLastLoadedUrl().endsWith("/rg/app/sp_guidelines.html"));
    }
}
