package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.pager.FragmentCachePagerAdapter;
import jp.solvolor.player.view.ProgramCell;

/**
 * The program guide tab: the day's programs of the station the guide opens on, from the server,
 * in time order; a tap on a program opens its (time-free) detail in the guide tab; a station's
 * logo tab turns the guide to that station's programs, and the area picker to the chosen area's;
 * the date
 * picker moves the guide to the day picked, and a pull at the list's start to the day before.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class V6FragmentProgramGuideTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    static ListAdapter programsOf(V6FragmentProgramGuideChild child) {
        ListAdapter adapter = child.refreshListView.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((Program) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** The page's program i as its list shows it: the list scrolls to it and lays it out. */
    static ProgramCell shownCell(V6FragmentProgramGuideChild page, int i) {
        ListView list = page.refreshListView.getRefreshableView();
        int position = i + list.getHeaderViewsCount();
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return (ProgramCell) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The guide's current page, once the guide tab shows it. */
    static V6FragmentProgramGuideChild currentPage(MainScreenRig rig) throws Exception {
        MainScreenRig.waitFor("the program guide", () -> rig.shown() instanceof V6FragmentProgramGuide);
        V6FragmentProgramGuide guide = (V6FragmentProgramGuide) rig.shown();
        MainScreenRig.waitFor("the guide's page", () -> guide.viewPager.getAdapter() != null
                && ((FragmentCachePagerAdapter) guide.viewPager.getAdapter()).getCurrentFragment() != null);
        return (V6FragmentProgramGuideChild) ((FragmentCachePagerAdapter) guide.viewPager.getAdapter()).getCurrentFragment();
    }

    /** From the launcher to the guide tab, once its page shows the day's programs; that page. */
    private V6FragmentProgramGuideChild openGuide() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_program_guide_container);
        V6FragmentProgramGuideChild page = currentPage(rig);
        MainScreenRig.waitFor("the day's programs", () -> !titles(programsOf(page)).isEmpty());
        return page;
    }

    @Test
    public void showsTheStationsProgramsOfTheDayAndATapOpensTheDetail() throws Exception {
        rig.start();
        rig.tapTab(R.id.ll_program_guide_container);
        V6FragmentProgramGuideChild page = currentPage(rig);
        String station = page.getArguments().getString("Station_ID");
        List<String> expected = MainScreenRig.titlesOf(station);
        MainScreenRig.waitFor("the day's programs", () -> titles(programsOf(page)).equals(expected));
        assertEquals(expected, titles(programsOf(page)));

        rig.tap(shownCell(page, 0).getView());
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
        assertTrue(rig.shown() instanceof V6FragmentHomeDetailProgram);
    }

    @Test
    public void aStationsLogoTabTurnsTheGuideToItsPrograms() throws Exception {
        V6FragmentProgramGuideChild page = openGuide();
        V6FragmentProgramGuide guide = (V6FragmentProgramGuide) rig.shown();
        guide.tabLayout.scrollBy(guide.tabLayout.getWidth(), 0); // the user scrolls the strip (a logo may be as wide as it)
        View other = null; // a logo tab on screen not selected (half transparent), named by its station's reading
        for (int i = 0; i < guide.tabLayout.getChildCount() && other == null; i++) {
            if (guide.tabLayout.getChildAt(i).findViewById(R.id.tab_image).getAlpha() < 1) other = guide.tabLayout.getChildAt(i);
        }
        List<String> expected = MainScreenRig.titlesOf(stationOf(other.findViewById(R.id.tab_image).getContentDescription().toString()));
        assertTrue(!expected.equals(titles(programsOf(page))));
        rig.tap(other);
        MainScreenRig.waitFor("the tapped station's programs", () -> shownPage(guide) != null && titles(programsOf(shownPage(guide))).equals(expected));
    }

    @Test
    public void theAreaPickerTurnsTheGuideToTheChosenAreasStations() throws Exception {
        openGuide();
        V6FragmentProgramGuide tokyo = (V6FragmentProgramGuide) rig.shown();
        assertEquals("東京", tokyo.tvArea.getText().toString());
        rig.tap(tokyo.locationPicker);
        MainScreenRig.waitFor("the area picker", () -> rig.find(V6FragmentArea.class) != null
                && rig.find(V6FragmentArea.class).getView() != null);
        View osaka = rig.find(V6FragmentArea.class).requireView().findViewById(R.id.button_JP27);
        ((View) osaka.getParent().getParent()).scrollTo(0, osaka.getTop()); // the user scrolls the areas down to Osaka
        rig.tap(osaka);

        // a new guide of Osaka, on a station a user who is not area-free may hear there (ABC or the national NAT1; not MBS)
        MainScreenRig.waitFor("Osaka's guide", () -> rig.find(V6FragmentArea.class) == null && rig.shown() instanceof V6FragmentProgramGuide
                && rig.shown() != tokyo && "大阪".equals(((V6FragmentProgramGuide) rig.shown()).tvArea.getText().toString()));
        V6FragmentProgramGuideChild page = currentPage(rig);
        String station = page.getArguments().getString("Station_ID");
        assertTrue(station, List.of("ABC", "NAT1").contains(station));
        List<String> expected = MainScreenRig.titlesOf(station);
        MainScreenRig.waitFor("its programs", () -> titles(programsOf(page)).equals(expected));
    }

    /** A prefecture with no stations of its own (北海道, then 福岡) shows its national station's programs. */
    @Test
    public void aPrefectureWithoutItsOwnStationsShowsTheNationalStationsPrograms() throws Exception {
        openGuide();
        List<String> national = MainScreenRig.titlesOf("NAT1");
        int[] buttons = {R.id.button_JP1, R.id.button_JP40};
        String[] names = {"北海道", "福岡"};
        for (int i = 0; i < buttons.length; i++) {
            V6FragmentProgramGuide before = (V6FragmentProgramGuide) rig.shown();
            String name = names[i];
            rig.tap(before.locationPicker);
            MainScreenRig.waitFor("the area picker", () -> rig.find(V6FragmentArea.class) != null
                    && rig.find(V6FragmentArea.class).getView() != null);
            rig.tap(rig.find(V6FragmentArea.class).requireView().findViewById(buttons[i]));
            MainScreenRig.waitFor(name + "'s guide", () -> rig.find(V6FragmentArea.class) == null && rig.shown() instanceof V6FragmentProgramGuide
                    && rig.shown() != before && name.equals(((V6FragmentProgramGuide) rig.shown()).tvArea.getText().toString()));
            V6FragmentProgramGuideChild page = currentPage(rig);
            MainScreenRig.waitFor(name + "'s programs", () -> titles(programsOf(page)).equals(national));
            assertEquals("NAT1", page.getArguments().getString("Station_ID"));
        }
    }

    /** The station of a reading in the stand-in server's data file. */
    private static String stationOf(String reading) throws Exception {
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs", "server", "api", "stations.json")), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("ruby").getAsString().equals(reading)) return e.getAsJsonObject().get("id").getAsString();
        }
        return null;
    }

    /** The broadcast day (yyyyMMdd) of the page's first program. */
    private static String dayOf(V6FragmentProgramGuideChild page) {
        return ((Program) programsOf(page).getItem(0)).getTimeStartString().substring(0, 8);
    }

    @Test
    public void theDatePickerMovesToTheDayPickedAndAPullAtTheStartToTheDayBefore() throws Exception {
        V6FragmentProgramGuideChild page = openGuide();
        V6FragmentProgramGuide guide = (V6FragmentProgramGuide) rig.shown();
        rig.tap(guide.headerContainer);
        MainScreenRig.waitFor("the date picker", () -> rig.find(V6FragmentProgramDatePicker.class) != null
                && rig.find(V6FragmentProgramDatePicker.class).getView() != null);
        RecyclerView dates = rig.find(V6FragmentProgramDatePicker.class).rvDatePicker;
        MainScreenRig.waitFor("the dates", () -> dates.getChildCount() > 5);
        String picked = MainScreenRig.texts(dates.getChildAt(5)).get(0); // two days before today
        rig.tap(dates.getChildAt(5));

        MainScreenRig.waitFor("the day picked", () -> rig.find(V6FragmentProgramDatePicker.class) == null
                && picked.equals(guide.tvDateHeader.getText().toString()));
        String twoBefore = broadcastDay(-2);
        MainScreenRig.waitFor("its programs", () -> twoBefore.equals(dayOf(shownPage(guide))));
        V6FragmentProgramGuideChild shown = shownPage(guide);

        // the user swipes down to the list's start, then pulls it down
        ListView list = shown.refreshListView.getRefreshableView();
        swipeDown(shown);
        MainScreenRig.waitFor("the list's start", () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
        swipeDown(shown);
        String threeBefore = broadcastDay(-3);
        MainScreenRig.waitFor("the day before", () -> threeBefore.equals(dayOf(shownPage(guide))));
        assertTrue(guide.tvDateHeader.getText().toString(), !picked.equals(guide.tvDateHeader.getText().toString()));
    }

    /** The guide's page on screen now. */
    private static V6FragmentProgramGuideChild shownPage(V6FragmentProgramGuide guide) {
        return (V6FragmentProgramGuideChild) ((FragmentCachePagerAdapter) guide.viewPager.getAdapter()).getCurrentFragment();
    }

    /** A finger's swipe down the page's list. */
    private static void swipeDown(V6FragmentProgramGuideChild page) {
        long t = SystemClock.uptimeMillis();
        page.refreshListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        page.refreshListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        page.refreshListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        page.refreshListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Today's broadcast day in Tokyo (hours before 5 belong to the day before) moved by days, as yyyyMMdd. */
    private static String broadcastDay(int days) {
        java.time.LocalDateTime now = java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Tokyo"));
        return now.minusHours(5).toLocalDate().plusDays(days).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }
}
