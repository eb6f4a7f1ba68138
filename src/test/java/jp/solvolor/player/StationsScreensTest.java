package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;


/**
 * Issues 10 and 11, stations and areas from the start (a user in Tokyo, not area-free): the
 * station picker of My Page tunes a station of the area, which the mini player then shows and
 * stops, with the campaign before the play (V6DlgCampaign); the kana-ordered list shows every station and refuses a station of another area; the home header's area picker
 * moves the home tab to the chosen area, whose
 * area-free stations it lists.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StationsScreensTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private V6FragmentStationSelect openStationSelect() throws Exception {
        rig.tapTab(R.id.ll_my_page_container);
        MainScreenRig.waitFor("My Page", () -> rig.shown() instanceof FragmentMyPage && rig.shown().getView() != null);
        rig.tap(rig.shown().requireView().findViewById(R.id.menu_select_station));
        MainScreenRig.waitFor("the station picker", () -> rig.find(V6FragmentStationSelect.class) != null
                && rig.find(V6FragmentStationSelect.class).getView() != null);
        return rig.find(V6FragmentStationSelect.class);
    }

    /** The grid of the picker's page on screen. */
    private static GridView shownGrid(View view) {
        if (view instanceof GridView) {
            View page = view;
            while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
            return page.getLeft() == ((ViewPager) page.getParent()).getScrollX() ? (GridView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = shownGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }

    /** The station's button (named by its reading) on the picker's page on screen. */
    static View stationOnShownPage(View picker, String reading) {
        GridView grid = shownGrid(picker);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (reading.contentEquals(grid.getChildAt(i).getContentDescription())) return grid.getChildAt(i);
        }
        return null;
    }

    private static android.app.Dialog campaign() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.imgCampaign) != null) return d;
        }
        return null;
    }

    @Test
    public void aStationOfTheAreaTunesAndTheMiniPlayerShowsAndStopsIt() throws Exception {
        int before = server.BaseRoutes.beacons().size();
        V6FragmentStationSelect select = openStationSelect();
        // the program heard when the station is tuned (the live screens' pseudo time)
        String onAir = MainScreenRig.onAirTitle("TBS", rig.act.solvolor.getPlayStatus().getPseudoTime());
        rig.tap(stationOnShownPage(select.requireView(), "てぃーびーえすらじお"));

        MainScreenRig.waitFor("the station's program", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
        TextView title = rig.act.findViewById(R.id.textView_Title);
        View stop = rig.act.findViewById(R.id.button_Stop);
        View play = rig.act.findViewById(R.id.button_Play);
        MainScreenRig.waitFor("the mini player playing " + onAir, () -> onAir.equals(title.getText().toString())
                && stop.getVisibility() == View.VISIBLE);
        assertTrue(rig.act.findViewById(R.id.relative_MinimizePlayer).isShown());
        // the campaign of the service config, shown before the play (once a day), with its view beacon
        MainScreenRig.waitFor("the campaign", () -> campaign() != null);
        MainScreenRig.waitFor("its view beacon", () -> server.BaseRoutes.beacons().stream()
                .anyMatch(b -> b.startsWith("/view.gif?ad_id=cp-simul") && b.contains("station_id=TBS")));

        rig.tap(stop);
        MainScreenRig.waitFor("the mini player stopped", () -> play.getVisibility() == View.VISIBLE && stop.getVisibility() != View.VISIBLE);
        // the listening beacons of the play and of its stop, to the host of the service config
        for (String ev : new String[] {"start", "stop"}) MainScreenRig.waitFor("the tet beacon " + ev, () -> MainScreenRig.sent(before, "/tet.gif?ev=" + ev + "&station_id=TBS", ""));
    }

    @Test
    public void theKanaListShowsEveryStationInOrderAndRefusesOneOfAnotherArea() throws Exception {
        V6FragmentStationSelect select = openStationSelect();
        rig.tap(select.requireView().findViewById(R.id.tv_right));
        MainScreenRig.waitFor("the kana list", () -> rig.find(V6FragmentStationList50Sound.class) != null
                && rig.find(V6FragmentStationList50Sound.class).rvStations.getAdapter() != null);
        RecyclerView list = rig.find(V6FragmentStationList50Sound.class).rvStations;
        List<String> names = new ArrayList<>();
        View abc = null;
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(list)) {
            TextView name = row.itemView.findViewById(R.id.tv_station_name);
            if (name == null) continue;
            names.add(name.getText().toString());
            if (name.getText().toString().equals("ABCラジオ")) abc = row.itemView;
        }
        assertEquals(6, names.size());
        // by reading: てぃーびーえす, なしょなる, にっぽん, ぶんか
        assertEquals(List.of("TBSラジオ", "ナショナル第1", "ニッポン放送", "文化放送"), names.subList(2, 6));

        rig.tap(abc);
        MainScreenRig.waitFor("the area-free notice", () -> rig.find(FragmentAreaFreeRequireBottomSheet.class) != null);
        assertTrue(rig.find(V6FragmentStationList50Sound.class).isResumed());
    }

    @Test
    public void theAreaPickerMovesTheHomeTabToTheChosenArea() throws Exception {
        MainScreenRig.waitFor("the home tab", () -> rig.find(V6FragmentHome.class) != null);
        V6FragmentHome home = rig.find(V6FragmentHome.class);
        rig.tap(home.locationPicker);
        MainScreenRig.waitFor("the area picker", () -> rig.find(V6FragmentArea.class) != null
                && rig.find(V6FragmentArea.class).getView() != null);
        View osaka = rig.find(V6FragmentArea.class).requireView().findViewById(R.id.button_JP27);
        osaka.requestRectangleOnScreen(new android.graphics.Rect(0, 0, osaka.getWidth(), osaka.getHeight()), true); // the user scrolls the list to it
        rig.tap(osaka);

        MainScreenRig.waitFor("Osaka in the header", () -> rig.find(V6FragmentArea.class) == null
                && "大阪".equals(home.tvArea.getText().toString()));
        // the live page lists Osaka's stations that a user who is not area-free may hear there (ABC, the national one)
        RecyclerView live = rig.find(V6FragmentLive.class).recyclerView;
        String abc = MainScreenRig.onAirTitle("ABC");
        MainScreenRig.waitFor("ABC's program on air", () -> live.getAdapter().getItemCount() == 2
                && MainScreenRig.texts(MainScreenRig.rows(live).get(0).itemView).contains(abc));
    }
}
