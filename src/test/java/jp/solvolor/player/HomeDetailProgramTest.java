package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 10, the program detail: opened from the home tab's "on air now" page, it shows the
 * program that was tapped (its title in the header), in the home tab, and the news of its station
 * from the server; the jacket pre-roll of the server's list; the station's songs on air, whose
 * list opens a song's menu (a shop's page, the my list); share opens the post form with the
 * program; a station's synchronised ad opens with its page (stand-in feeds: stubs/server/screens/feeds.json).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeDetailProgramTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theDetailShowsTheTappedProgram() throws Exception {
        rig.start();
        MainScreenRig.waitFor("the live page", () -> rig.find(V6FragmentLive.class) != null);
        RecyclerView list = rig.find(V6FragmentLive.class).recyclerView;
        MainScreenRig.waitFor("the programs on air", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = MainScreenRig.rows(list).get(0);
        List<String> rowTexts = MainScreenRig.texts(row.itemView);

        rig.tap(row.itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram);
        V6FragmentHomeDetailProgram detail = (V6FragmentHomeDetailProgram) rig.shown();
        MainScreenRig.waitFor("the detail's title", () -> detail.binding != null
                && detail.binding.programDetailHeader.tvProgramTitle.getText().length() > 0);
        String title = detail.binding.programDetailHeader.tvProgramTitle.getText().toString();
        assertTrue(title + " is not the tapped program " + rowTexts, rowTexts.contains(title));
        assertEquals(V6FragmentHomeRoot.class, rig.act.getFragmentController().rootFragment().getClass());
    }

    /** The detail of the station's program on air, opened from the "on air now" page. */
    private V6FragmentHomeDetailProgram detailOf(String station) throws Exception {
        rig.start();
        MainScreenRig.waitFor("the live page", () -> rig.find(V6FragmentLive.class) != null);
        RecyclerView list = rig.find(V6FragmentLive.class).recyclerView;
        String title = MainScreenRig.onAirTitle(station);
        MainScreenRig.waitFor(station + " on air", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = null;
        for (RecyclerView.ViewHolder r : MainScreenRig.rows(list)) if (MainScreenRig.texts(r.itemView).contains(title)) row = r;

        rig.tap(row.itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram
                && ((V6FragmentHomeDetailProgram) rig.shown()).binding != null);
        return (V6FragmentHomeDetailProgram) rig.shown();
    }

    /** The dialog shown that holds a view of the id, or null. */
    private static Dialog shownWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    @Test
    public void theDetailOfAStationsProgramListsTheStationsNewsAndShowsTheJacket() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("TBS");
        MainScreenRig.waitFor("TBS's news", () -> detail.binding != null && detail.binding.newsRecycler.getAdapter() != null
                && MainScreenRig.rows(detail.binding.newsRecycler).size() == 1
                && MainScreenRig.texts(MainScreenRig.rows(detail.binding.newsRecycler).get(0).itemView).contains("TBSのお知らせ"));
        // the jacket pre-roll: one of the server's jackets (stubs/server/base/prerolls.json)
        MainScreenRig.waitFor("the jacket", () -> shownWith(R.id.btnPurchase) != null);
        String jacket = MainScreenRig.texts(shownWith(R.id.btnPurchase).getWindow().getDecorView()).toString();
        assertTrue(jacket, jacket.contains("春のおすすめ番組") || jacket.contains("今週の一曲"));
    }

    @Test
    public void theSongsOnAirOpenASongsMenuForTheShopAndTheMyList() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("TBS");
        MainScreenRig.waitFor("the song on air", () -> "朝の光".contentEquals(detail.binding.programDetailHeader.programSongTitle.getText()));
        rig.tap(detail.binding.programDetailHeader.programSongListButtonContainer);
        MainScreenRig.waitFor("the songs", () -> rig.find(V6FragmentOASong.class) != null && rig.find(V6FragmentOASong.class).getView() != null);
        RecyclerView songs = rig.find(V6FragmentOASong.class).requireView().findViewById(R.id.recycler_view);
        MainScreenRig.waitFor("the songs listed", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2);
        assertTrue(MainScreenRig.texts(MainScreenRig.rows(songs).get(1).itemView).contains("街角の歌"));

        rig.tap(MainScreenRig.rows(songs).get(0).itemView);
        MainScreenRig.waitFor("the song's menu", () -> rig.find(V6FragmentDialogOnAirSong.class) != null
                && rig.find(V6FragmentDialogOnAirSong.class).getView() != null);
        View menu = rig.find(V6FragmentDialogOnAirSong.class).requireView();
        rig.tap(menu.findViewById(R.id.btn_purchase_amazon));
        assertEquals("https://music.example/amazon/asa-no-hikari", shadowOf(rig.app).getNextStartedActivity().getDataString());
        rig.tap(menu.findViewById(R.id.btn_update_my_list));

        // the my list's songs page lists it
        rig.tapTab(R.id.ll_my_favorite_container);
        MainScreenRig.waitFor("the my list", () -> rig.find(V6FragmentMyFavorite.class) != null && rig.find(V6FragmentMyFavorite.class).tabLayout != null);
        rig.tap(((android.view.ViewGroup) rig.find(V6FragmentMyFavorite.class).tabLayout.getChildAt(0)).getChildAt(1));
        MainScreenRig.waitFor("the song in the my list", () -> rig.find(V6FragmentMyFavoriteOnAir.class) != null
                && rig.find(V6FragmentMyFavoriteOnAir.class).recyclerView != null
                && rig.find(V6FragmentMyFavoriteOnAir.class).recyclerView.getAdapter() != null
                && MainScreenRig.rows(rig.find(V6FragmentMyFavoriteOnAir.class).recyclerView).size() == 1
                && MainScreenRig.texts(MainScreenRig.rows(rig.find(V6FragmentMyFavoriteOnAir.class).recyclerView).get(0).itemView).contains("朝の光"));
    }

    @Test
    public void shareOpensThePostFormWithTheProgram() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("QRR");
        rig.tap(detail.binding.programDetailHeader.btnShare);
        LinearLayout targets = shownWith(R.id.llMenu).findViewById(R.id.llMenu);
        View twitter = null;
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (Integer.valueOf(R.drawable.share_twitter).equals(targets.getChildAt(i).getTag())) twitter = targets.getChildAt(i);
        }
        SystemClock.sleep(1000); // the dialog takes a tap a second after the last
        rig.tap(twitter);
        MainScreenRig.waitFor("the post form", () -> rig.find(V6FragmentShare.class) != null && rig.find(V6FragmentShare.class).getView() != null);
        String post = MainScreenRig.texts(rig.find(V6FragmentShare.class).requireView()).toString();
        assertTrue(post, post.contains(MainScreenRig.onAirTitle("QRR")));
    }

    @Test
    public void aStationsSynchronisedAdOpensWithItsPage() throws Exception {
        detailOf("LFR");
        MainScreenRig.waitFor("the synchronised ad", () -> shownWith(R.id.wvContent) != null);
        WebView page = shownWith(R.id.wvContent).findViewById(R.id.wvContent);
        assertEquals(rig.server.baseUrl() + "/app/synchro/LFR", shadowOf(page).getLastLoadedUrl());
    }
}
