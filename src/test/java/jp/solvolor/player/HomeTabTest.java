package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.solvolor.player.pager.home.HomePagerAdapter;

/**
 * The home tab from the start (a user in Tokyo): its header names the area, its bell
 * opens the notices, and each tab of its pager shows its page filled from the stand-in server (the
 * town-info page: SdkStartTest): news with its load button, topics whose notice opens its detail
 * and whose banner its link.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTabTest {
    private MainScreenRig rig;
    private V6FragmentHome home;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    private void start() throws Exception {
        rig.start();
        MainScreenRig.waitFor("the home tab", () -> rig.find(V6FragmentHome.class) != null);
        home = rig.find(V6FragmentHome.class);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** A tap on the pager's tab that shows the title; returns the page it shows. */
    private <T extends Fragment> T page(String title, Class<T> type) throws Exception {
        View tab = null;
        for (int i = 0; i < home.tabLayout.getChildCount() && tab == null; i++) {
            if (MainScreenRig.texts(home.tabLayout.getChildAt(i)).contains(title)) tab = home.tabLayout.getChildAt(i);
        }
        rig.tap(tab);
        HomePagerAdapter pages = (HomePagerAdapter) home.viewPager.getAdapter();
        MainScreenRig.waitFor(title, () -> type.isInstance(pages.getFragment(home.viewPager, home.viewPager.getCurrentItem() % 7)));
        return type.cast(pages.getFragment(home.viewPager, home.viewPager.getCurrentItem() % 7));
    }

    /** Each row's texts once the list has rows. */
    private static List<List<String>> rowsOf(String what, RecyclerView list) throws InterruptedException {
        MainScreenRig.waitFor(what, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<List<String>> out = new ArrayList<>();
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(list)) out.add(MainScreenRig.texts(row.itemView));
        return out;
    }

    /** The titles among the texts that are programs of the area's stations. */
    private static Set<String> areaTitles(List<List<String>> rows) throws Exception {
        Set<String> titles = new HashSet<>();
        for (String station : MainScreenRig.stationsOf("JP13")) titles.addAll(MainScreenRig.titlesOf(station));
        Set<String> out = new HashSet<>();
        for (List<String> row : rows) for (String t : row) if (titles.contains(t)) out.add(t);
        return out;
    }

    /**
     * Also for a user whose read notices are kept (this version ran before),
     * the main screen's start counts the notices not read on the bell (the area's one); reading it clears the badge.
     */
    @Test
    public void headerNamesTheAreaAndTheBellCountsAndOpensTheNotices() throws Exception {
        jp.solvolor.LibClient.SolvolorPref.getConfig(rig.app).edit().putBoolean("KEY_SUPPORT_NOTIFICATION_BADGE", true).commit();
        start();
        MainScreenRig.waitFor("the notices' download", () -> rig.act.solvolor.getInfoXML(303).getData() != null);
        start(); // the next start counts them
        View badge = home.badgeView.findViewById(R.id.badge_count_container);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) home.badgeView.findViewById(R.id.badge_count)).getText().toString());
        assertEquals("東京", home.tvArea.getText().toString());
        assertEquals(View.VISIBLE, home.header_container.getVisibility());

        rig.tap(home.badgeView);
        MainScreenRig.waitFor("the notices", () -> rig.find(V6FragmentInformationList.class) != null
                && rig.find(V6FragmentInformationList.class).getView() != null);
        TextView header = rig.find(V6FragmentInformationList.class).requireView().findViewById(R.id.tvHeaderTitle);
        assertEquals("お知らせ", header.getText().toString());
        // the area's notices (stubs/server/base/info.xml), as the notice download brought them
        android.widget.ListView notices = rig.find(V6FragmentInformationList.class).requireView().findViewById(R.id.lvInformationList);
        MainScreenRig.waitFor("the area's notices", () -> notices.getCount() > 0);
        notices.setSelection(0);
        MainScreenRig.idle();
        View first = notices.getChildAt(0 - notices.getFirstVisiblePosition()); // the row the list shows
        MainScreenRig.pressable(first);
        assertEquals("メンテナンスのお知らせ", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());

        notices.performItemClick(first, 0, 0);
        MainScreenRig.waitFor("the notice read", () -> rig.find(V6FragmentInformationDetail.class) != null
                && badge.getVisibility() == View.GONE);
    }

    @Test
    public void forYouListsRecommendedProgramsOfTheAreaFirst() throws Exception {
        start();
        V6FragmentToYou forYou = page("あなたへ", V6FragmentToYou.class);
        List<List<String>> rows = rowsOf("the recommended programs", forYou.recyclerView);
        // one program a station: the area's four first, then a header and the two others
        assertEquals(7, rows.size());
        assertEquals(4, areaTitles(rows.subList(0, 4)).size());
    }

    @Test
    public void popularListsTheAreasTimeFreeProgramsAndATapOpensTheDetail() throws Exception {
        start();
        V6FragmentPopularProgram popular = page("人気", V6FragmentPopularProgram.class);
        List<List<String>> rows = rowsOf("the popular programs", popular.recyclerView);
        Set<String> all = new HashSet<>();
        for (String station : MainScreenRig.stationsOf("JP13")) all.addAll(MainScreenRig.titlesOf(station));
        assertEquals(all, areaTitles(rows));

        rig.tap(MainScreenRig.rows(popular.recyclerView).get(0).itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
    }

    @Test
    public void newsListsTheServersNewsAndLoadsTheRestOnATap() throws Exception {
        start();
        V6FragmentSolvolorNews news = page("ニュース", V6FragmentSolvolorNews.class);
        RecyclerView list = news.requireView().findViewById(R.id.recycler_view);
        List<List<String>> rows = rowsOf("the news", list);
        assertTrue(rows.get(0).contains("TBSのお知らせ"));
        assertTrue(rows.get(1).contains("文化放送のお知らせ"));
        MainScreenRig.waitFor("the news's picture", () -> ((android.widget.ImageView) MainScreenRig.rows(list).get(0).itemView.findViewById(R.id.iv_picture)).getDrawable() != null);
        // five of the server's six news, then the load button; its tap shows the sixth and goes
        assertEquals(6, rows.size());
        // the pager may resume the page twice, and a second answer rebuilds the list: let both arrive first
        long settled = System.currentTimeMillis() + 2000;
        MainScreenRig.waitFor("the page to settle", () -> System.currentTimeMillis() > settled);
        rig.tap(MainScreenRig.rows(list).get(5).itemView.findViewById(R.id.button_load_news));
        MainScreenRig.waitFor("the rest", () -> MainScreenRig.texts(MainScreenRig.rows(list).get(5).itemView)
                .contains("ニッポン放送の新番組"));
        assertEquals(6, rowsOf("the rows", list).size());
    }

    @Test
    public void topicsOpenANoticesDetailAndABannersLink() throws Exception {
        start();
        V6FragmentTopic topics = page("トピックス", V6FragmentTopic.class);
        MainScreenRig.waitFor("the notices", () -> MainScreenRig.texts(topics.requireView()).contains("新機能のお知らせ")
                && MainScreenRig.texts(topics.requireView()).contains("メンテナンスのお知らせ"));
        MainScreenRig.waitFor("the banners", () -> topics.topicBanner.vpTopic.getChildCount() > 0);
        rig.tap(topics.topicBanner.vpTopic.getChildAt(0).findViewById(R.id.container));
        android.content.Intent browser = org.robolectric.Shadows.shadowOf(rig.app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().matches("https://banner\\.example/[12]"));

        rig.tap(rowWith(topics.topicNotification, "新機能のお知らせ"));
        MainScreenRig.waitFor("the notice's detail", () -> rig.find(V6FragmentInformationDetail.class) != null
                && rig.find(V6FragmentInformationDetail.class).getView() != null);
        TextView title = rig.find(V6FragmentInformationDetail.class).requireView().findViewById(R.id.tvTitle);
        assertEquals("新機能のお知らせ", title.getText().toString());
    }

    /** The row (R.id.container) that shows the text. */
    private static View rowWith(View view, String text) {
        if (view.getId() == R.id.container && MainScreenRig.texts(view).contains(text)) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View row = rowWith(((android.view.ViewGroup) view).getChildAt(i), text);
            if (row != null) return row;
        }
        return null;
    }
}
