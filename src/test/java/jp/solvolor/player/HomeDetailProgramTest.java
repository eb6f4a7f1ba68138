package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import jp.solvolor.LibClient.PlayCommandTest.DeviceAudioTrack;

/**
 * The program detail: opened from the home tab's "on air now" page, it shows the
 * program that was tapped (its title in the header), in the home tab, and the news of its station
 * from the server; the jacket pre-roll of the server's list (its purchase tap: click beacon, browser); the station's songs on air, whose
 * list opens a song's menu (a shop's page, the my list); share opens the post form with the
 * program; a station's synchronised ad opens with its page (stand-in feeds: stubs/server/screens/feeds.json);
 * the station arrows, play, the next programs, the genre chip, the topics, tickets and goods. A past
 * program (from the popular page): its play, the time-free notice, the recommended programs and the
 * movie pre-roll, whose draw the test seeds (SolvolorFragmentEnv.random) against the stand-in's rate, and its purchase tap.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's device: the header's buttons show whole
public class HomeDetailProgramTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
        SolvolorFragmentEnv.random.setSeed(System.nanoTime()); // a fresh process's draws: not the seed a test gave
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
        MainScreenRig.waitFor("the program's picture", () -> detail.binding.programDetailHeader.ivProgram.getDrawable() != null);
        assertEquals(V6FragmentHomeRoot.class, rig.act.getFragmentController().rootFragment().getClass());
    }

    /** The title of the program detailOf opened: the page lists the programs on air now (for a minute after one's end, not the one heard). */
    private String onAir;

    /** The detail of the station's program on air, opened from the "on air now" page. */
    private V6FragmentHomeDetailProgram detailOf(String station) throws Exception {
        rig.start();
        MainScreenRig.waitFor("the live page", () -> rig.find(V6FragmentLive.class) != null);
        RecyclerView list = rig.find(V6FragmentLive.class).recyclerView;
        List<String> titles = MainScreenRig.titlesOf(station);
        MainScreenRig.waitFor(station + " on air", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = null;
        for (RecyclerView.ViewHolder r : MainScreenRig.rows(list)) for (String t : titles) if (MainScreenRig.texts(r.itemView).contains(t)) { row = r; onAir = t; }

        rig.tap(row.itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram
                && ((V6FragmentHomeDetailProgram) rig.shown()).binding != null);
        return (V6FragmentHomeDetailProgram) rig.shown();
    }

    /** The song's menu, opened anew. */
    private View songMenu() throws InterruptedException {
        MainScreenRig.waitFor("the song's menu", () -> rig.find(V6FragmentDialogOnAirSong.class) != null
                && rig.find(V6FragmentDialogOnAirSong.class).getView() != null && rig.find(V6FragmentDialogOnAirSong.class).getView().isShown()
                && rig.find(V6FragmentDialogOnAirSong.class).getView().getWidth() > 0); // laid out in its window
        return rig.find(V6FragmentDialogOnAirSong.class).requireView();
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
        MainScreenRig.waitFor("the news's picture", () -> ((android.widget.ImageView) MainScreenRig.rows(detail.binding.newsRecycler).get(0).itemView.findViewById(R.id.iv_picture)).getDrawable() != null);
        // the jacket pre-roll: one of the server's jackets (stubs/server/base/prerolls.json)
        MainScreenRig.waitFor("the jacket", () -> shownWith(R.id.btnPurchase) != null);
        String jacket = MainScreenRig.texts(shownWith(R.id.btnPurchase).getWindow().getDecorView()).toString();
        assertTrue(jacket, jacket.contains("春のおすすめ番組") || jacket.contains("今週の一曲"));
        purchaseOpensTheBrowser(shownWith(R.id.btnPurchase), "jk-", "/app/jacket/");
    }

    /** The purchase tap of a jacket or pre-roll: its click beacon goes out and the browser opens its page. */
    private void purchaseOpensTheBrowser(Dialog ad, String evid, String page) throws Exception {
        int before = server.BaseRoutes.beacons().size();
        rig.tap(ad.findViewById(R.id.btnPurchase));
        String opened = shadowOf(rig.app).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.startsWith(rig.server.baseUrl() + page));
        MainScreenRig.waitFor("the click beacon", () -> MainScreenRig.sent(before, "/click.gif?ad_id=" + evid, ""));
    }

    @Test
    public void theSongsOnAirOpenASongsMenuForTheShopAndTheMyList() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("TBS");
        MainScreenRig.waitFor("the song on air", () -> "朝の光".contentEquals(detail.binding.programDetailHeader.programSongTitle.getText()));
        MainScreenRig.waitFor("the song's jacket", () -> detail.binding.programDetailHeader.programSongImage.getDrawable() != null);
        rig.tap(detail.binding.programDetailHeader.programSongListButtonContainer);
        MainScreenRig.waitFor("the songs", () -> rig.find(V6FragmentOASong.class) != null && rig.find(V6FragmentOASong.class).getView() != null);
        RecyclerView songs = rig.find(V6FragmentOASong.class).requireView().findViewById(R.id.recycler_view);
        MainScreenRig.waitFor("the songs listed", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2);
        assertTrue(MainScreenRig.texts(MainScreenRig.rows(songs).get(1).itemView).contains("街角の歌"));

        rig.tap(MainScreenRig.rows(songs).get(0).itemView);
        rig.tap(songMenu().findViewById(R.id.btn_purchase_amazon));
        assertEquals("https://music.example/amazon/asa-no-hikari", shadowOf(rig.app).getNextStartedActivity().getDataString());
        rig.tap(MainScreenRig.rows(songs).get(0).itemView); // the menu closed with the tap: opened again
        rig.tap(songMenu().findViewById(R.id.btn_update_my_list));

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

    /** A second song list (another program's, the first on the back stack) leaves the first's program alone. */
    @Test
    public void aSongListKeepsItsOwnProgramWhenAnotherIsMade() {
        jp.solvolor.LibBase.SolvolorProgram.Item past = new jp.solvolor.LibBase.SolvolorProgram.Item();
        past.time_end = System.currentTimeMillis() - 3600000;
        jp.solvolor.LibBase.SolvolorProgram.Item onAir = new jp.solvolor.LibBase.SolvolorProgram.Item();
        onAir.time_end = System.currentTimeMillis() + 3600000;
        V6FragmentOASong first = V6FragmentOASong.create(null, new java.util.ArrayList<>(), null, null, past, false);
        V6FragmentOASong.create(null, new java.util.ArrayList<>(), null, null, onAir, true);
        assertEquals("E-2-2", first.getCurrentTDScreenId());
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
        assertTrue(post, post.contains(onAir));
    }

    @Test
    public void aStationsSynchronisedAdOpensWithItsPage() throws Exception {
        detailOf("LFR");
        MainScreenRig.waitFor("the synchronised ad", () -> shownWith(R.id.wvContent) != null);
        WebView page = shownWith(R.id.wvContent).findViewById(R.id.wvContent);
        assertEquals(rig.server.baseUrl() + "/app/synchro/LFR", shadowOf(page).getLastLoadedUrl());
    }

    /** A flick to the left or the arrows step through the area's stations, each showing its program on air; play plays the one shown. */
    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void aFlickOrTheArrowsMoveThroughTheAreasStationsAndPlayPlaysTheOneShown() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("TBS");
        List<String> area = MainScreenRig.stationsOf("JP13");
        String next = area.get((area.indexOf("TBS") + 1) % area.size());
        String nextTitle = MainScreenRig.onAirTitle(next);
        long t = SystemClock.uptimeMillis(); // a finger's quick swipe to the left
        float[] xs = {600, 580, 500, 400};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == xs.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            detail.binding.llFlicker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10L * i, action, xs[i], 300, 0));
        }
        MainScreenRig.idle();
        MainScreenRig.waitFor(next + "'s program", () -> nextTitle.contentEquals(detail.binding.programDetailHeader.tvProgramTitle.getText()));

        MainScreenRig.waitFor("the play button", () -> detail.binding.programDetailHeader.btnPlay.isShown());
        rig.tap(detail.binding.programDetailHeader.btnPlay);
        MainScreenRig.waitFor(next + " playing", () -> rig.act.solvolor.getPlayStatus().isPlayingLive(next));
        String tbs = MainScreenRig.onAirTitle("TBS");
        rig.tap(detail.binding.ivLeftArrow);
        MainScreenRig.waitFor("TBS's program", () -> tbs.contentEquals(detail.binding.programDetailHeader.tvProgramTitle.getText()));
    }

    /** The station's next programs; a tap shows that program (the station at its start). */
    @Test
    public void theNextProgramsFollowTheOneOnAirAndATapShowsOne() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("TBS");
        MainScreenRig.waitFor("the next programs", () -> detail.binding.linearNext.getChildCount() == 3);
        List<String> titles = MainScreenRig.titlesOf("TBS");
        String after = titles.get((titles.indexOf(onAir) + 1) % titles.size());
        View first = detail.binding.linearNext.getChildAt(0);
        assertTrue(MainScreenRig.texts(first).contains(after));
        long start = detail.showing_program.time_end; // the next one starts where the one on air ends
        rig.tap(first);
        MainScreenRig.waitFor("the next program", () -> detail.showing_program != null && detail.showing_program.time_start == start
                && "TBS".equals(detail.showing_program.station_id));
        assertEquals(detail.showing_program.title, detail.binding.programDetailHeader.tvProgramTitle.getText().toString());
    }

    /** The program's genre chip opens the search of that genre: the area's programs of it, no other. */
    @Test
    public void theGenreChipSearchesTheGenre() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("TBS");
        String genre = null, other = null;
        for (com.google.gson.JsonObject t : MainScreenRig.programTemplates()) {
            if (t.get("title").getAsString().equals(onAir)) genre = t.get("genre").getAsString();
        }
        for (com.google.gson.JsonObject t : MainScreenRig.programTemplates()) {
            if (t.get("station_id").getAsString().equals("TBS") && !t.get("genre").getAsString().equals(genre)) other = t.get("title").getAsString();
        }
        TextView chip = detail.binding.programDetailHeader.tvGenreProgram;
        MainScreenRig.waitFor("the genre", () -> chip.isShown() && chip.getText().length() > 0);
        rig.tap(chip);
        MainScreenRig.waitFor("the genre's programs", () -> rig.shown() instanceof V6FragmentSearchResult
                && V6FragmentSearchFormTest.listsTitle((V6FragmentSearchResult) rig.shown(), onAir));
        assertFalse(V6FragmentSearchFormTest.listsTitle((V6FragmentSearchResult) rig.shown(), other));
    }

    /** The station's topics (its topic feed) list on the topics page; a topic opens its link. */
    @Test
    public void theTopicsListTheStationsTopicsAndOneOpensItsLink() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("QRR");
        rig.tap(detail.binding.programDetailHeader.buttonTopic);
        MainScreenRig.waitFor("the topics loaded", () -> V6FragmentProgramTopic.LIST_FEED != null && !V6FragmentProgramTopic.LIST_FEED.isEmpty());
        rig.act.onBackPressed(); // the user comes back once the feed has come in
        MainScreenRig.waitFor("the detail", () -> rig.shown() == detail);
        rig.tap(detail.binding.programDetailHeader.buttonTopic);
        MainScreenRig.waitFor("the topics page", () -> rig.find(V6FragmentProgramTopic.class) != null
                && rig.find(V6FragmentProgramTopic.class).llTopics != null && rig.find(V6FragmentProgramTopic.class).llTopics.getChildCount() == 1);
        View topic = rig.find(V6FragmentProgramTopic.class).llTopics.getChildAt(0);
        assertTrue(MainScreenRig.texts(topic).contains("公開録音の観覧募集"));
        rig.tap(topic);
        assertEquals("https://www.qrr.example/topics/open-studio", shadowOf(rig.app).getNextStartedActivity().getDataString());
    }

    /** The song's artist has tickets and goods: the header shows both, the song's menu opens their pages. */
    @Test
    public void theSongsTicketsAndGoodsOpenTheirPages() throws Exception {
        V6FragmentHomeDetailProgram detail = detailOf("TBS");
        // the song feed's polls fetch the tickets and goods anew (the lists are empty until the answers): the menu opens on both
        MainScreenRig.waitFor("the ticket and goods marks", () -> detail.binding.programDetailHeader.icProgramSongTicket.isShown()
                && detail.binding.programDetailHeader.icProgramSongGoods.isShown()
                && !((List<?>) org.robolectric.util.ReflectionHelpers.getField(detail, "artistHasTicket")).isEmpty()
                && !((List<?>) org.robolectric.util.ReflectionHelpers.getField(detail, "artistGoodsList")).isEmpty());
        rig.tap(detail.binding.programDetailHeader.programSongButtonContainer);
        View ticketButton = MainScreenRig.pressable(songMenu().findViewById(R.id.btn_purchase_ticket));
        assertTrue(MainScreenRig.texts(ticketButton).contains(rig.app.getString(R.string.words_ticket_info)));
        rig.tap(ticketButton);
        String ticket = shadowOf(rig.app).getNextStartedActivity().getDataString();
        assertTrue(ticket, ticket.contains("/mobile/ticket/?page=1&live=1&station_id=TBS&") && ticket.endsWith("&artist=" + Uri.encode("青空楽団")));
        rig.tap(detail.binding.programDetailHeader.programSongButtonContainer);
        rig.tap(songMenu().findViewById(R.id.btn_purchase_goods));
        assertEquals("https://goods.example/aozora", shadowOf(rig.app).getNextStartedActivity().getDataString());
    }

    /**
     * The detail of yesterday's program that the home tab's popular page lists first, opened with the
     * app's random draws seeded (the movie pre-roll's draw at the stand-in's rate 0.6).
     */
    private V6FragmentHomeDetailProgram timeFreeDetail(long seed) throws Exception {
        SolvolorFragmentEnv.random.setSeed(seed);
        rig.start();
        MainScreenRig.waitFor("the home tab", () -> rig.find(V6FragmentHome.class) != null);
        V6FragmentHome home = rig.find(V6FragmentHome.class);
        for (int i = 0; i < home.tabLayout.getChildCount(); i++) {
            if (MainScreenRig.texts(home.tabLayout.getChildAt(i)).contains("人気")) rig.tap(home.tabLayout.getChildAt(i));
        }
        return popularDetail(0);
    }

    /** The detail of the popular page's row. */
    private V6FragmentHomeDetailProgram popularDetail(int row) throws Exception {
        MainScreenRig.waitFor("the popular programs", () -> rig.find(V6FragmentPopularProgram.class) != null
                && rig.find(V6FragmentPopularProgram.class).recyclerView.getAdapter() != null
                && rig.find(V6FragmentPopularProgram.class).recyclerView.getAdapter().getItemCount() > row);
        rig.tap(MainScreenRig.rows(rig.find(V6FragmentPopularProgram.class).recyclerView).get(row).itemView);
        MainScreenRig.waitFor("the program detail", () -> rig.shown() instanceof V6FragmentHomeDetailProgram
                && ((V6FragmentHomeDetailProgram) rig.shown()).showing_program != null);
        return (V6FragmentHomeDetailProgram) rig.shown();
    }

    /** A seed whose first draws are all at or above 0.6 (pre-roll off) or all below it (pre-roll on). */
    private static long seedDrawing(boolean preRoll) {
        for (long seed = 0; ; seed++) {
            java.util.Random r = new java.util.Random(seed);
            boolean all = true;
            for (int i = 0; i < 3; i++) all &= (r.nextFloat() < 0.6f) == preRoll;
            if (all) return seed;
        }
    }

    /** The play that a tap on the detail's play button starts. */
    private jp.solvolor.LibBase.SolvolorPlaySpec playOf(V6FragmentHomeDetailProgram detail) throws Exception {
        List<jp.solvolor.LibBase.SolvolorPlaySpec> played = new java.util.ArrayList<>();
        io.reactivex.disposables.Disposable d = jp.solvolor.LibService.Event.RxBus.listen(jp.solvolor.player.model.event.SendPlaybackEvent.class)
                .subscribe(e -> played.add(e.getSolvolorPlaySpec()));
        try {
            // the button shows once the program's day has been read (updatePlayButton)
            MainScreenRig.waitFor("the play button", () -> detail.binding.programDetailHeader.btnPlay.isShown());
            rig.tap(detail.binding.programDetailHeader.btnPlay);
            MainScreenRig.waitFor("the play", () -> !played.isEmpty());
        } finally {
            d.dispose();
        }
        assertEquals(detail.showing_program.station_id, played.get(0).station.id);
        assertEquals(detail.showing_program.time_start, played.get(0).program_start);
        return played.get(0);
    }

    /** A program tapped in a list (the popular page's first) opens its detail on that program, and play plays it. */
    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void aTappedProgramsDetailShowsAndPlaysThatProgram() throws Exception {
        V6FragmentHomeDetailProgram detail = timeFreeDetail(seedDrawing(false));
        List<String> tapped = MainScreenRig.texts(MainScreenRig.rows(rig.find(V6FragmentPopularProgram.class).recyclerView).get(0).itemView);
        String title = detail.binding.programDetailHeader.tvProgramTitle.getText().toString();
        assertTrue(title + " is not the tapped program " + tapped, tapped.contains(title));
        assertEquals(title, playOf(detail).title);
    }

    /** A past program plays from its start; one opened at a shared time plays from that time. */
    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void aTimeFreeProgramPlaysFromItsStartOrTheSharedTime() throws Exception {
        V6FragmentHomeDetailProgram detail = timeFreeDetail(seedDrawing(false));
        assertEquals(detail.showing_program.time_start, playOf(detail).seek_time);

        java.time.ZonedDateTime at = java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Tokyo")).minusDays(1).withHour(10).withMinute(30).withSecond(0).withNano(0);
        rig.open(Uri.parse("solvolor://solvolor.jp/share?sid=QRR&t=" + at.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
        MainScreenRig.waitFor("the shared program", () -> rig.shown() instanceof V6FragmentHomeDetailProgram
                && ((V6FragmentHomeDetailProgram) rig.shown()).showing_program != null
                && "QRR".equals(((V6FragmentHomeDetailProgram) rig.shown()).showing_program.station_id));
        assertEquals(at.toInstant().toEpochMilli(), playOf((V6FragmentHomeDetailProgram) rig.shown()).seek_time);
    }

    /** A past program shows the time-free notice: its detail opens the guide page; turned off, it shows no more. */
    @Test
    public void aTimeFreeProgramShowsTheTimeFreeNoticeUntilTurnedOff() throws Exception {
        V6FragmentHomeDetailProgram detail = timeFreeDetail(seedDrawing(false));
        MainScreenRig.waitFor("the notice", () -> shownWith(R.id.iv_disclaimer) != null);
        assertTrue(((android.widget.ImageView) shownWith(R.id.iv_disclaimer).findViewById(R.id.iv_disclaimer)).getDrawable() != null); // its picture
        rig.tap(shownWith(R.id.iv_disclaimer).findViewById(R.id.btnDetail));
        String page = shadowOf(rig.app).getNextStartedActivity().getDataString();
        assertTrue(page, page.endsWith("/rg/app-only/timefree/"));
        assertEquals(null, shownWith(R.id.iv_disclaimer));

        rig.tap(detail.requireView().findViewById(R.id.btnHeaderBack));
        popularDetail(1);
        MainScreenRig.waitFor("the notice again", () -> shownWith(R.id.iv_disclaimer) != null);
        Dialog notice = shownWith(R.id.iv_disclaimer);
        rig.tap(notice.findViewById(R.id.checkbox)); // "don't show again"
        rig.tap(notice.findViewById(R.id.btnClose));
        V6FragmentHomeDetailProgram second = (V6FragmentHomeDetailProgram) rig.shown();
        rig.tap(second.requireView().findViewById(R.id.btnHeaderBack));
        popularDetail(2);
        assertEquals(null, shownWith(R.id.iv_disclaimer));
    }

    /** The other stations' programs at that time are recommended; a tap shows that program. */
    @Test
    public void aTimeFreeProgramRecommendsTheOtherStationsProgramsAndATapShowsOne() throws Exception {
        V6FragmentHomeDetailProgram detail = timeFreeDetail(seedDrawing(false));
        String station = detail.showing_program.station_id;
        MainScreenRig.waitFor("the recommended programs", () -> detail.binding.linearRecommend.getChildCount() > 0);
        jp.solvolor.player.view.ProgramCell cell = (jp.solvolor.player.view.ProgramCell) detail.binding.linearRecommend.getChildAt(0);
        jp.solvolor.LibBase.SolvolorProgram.Item shown = detail.showing_program;
        rig.tap(cell.getView());
        MainScreenRig.waitFor("the recommended program", () -> detail.showing_program != null && detail.showing_program != shown);
        assertTrue(!station.equals(detail.showing_program.station_id));
        assertTrue(detail.showing_program.time_start <= shown.time_start && shown.time_start < detail.showing_program.time_end);
    }

    /** At the draw's rate, opening a past program shows the movie pre-roll, playing the server's movie. */
    @Test
    public void aTimeFreeProgramShowsTheMoviePreRollAtItsRate() throws Exception {
        timeFreeDetail(seedDrawing(true));
        MainScreenRig.waitFor("the movie pre-roll", () -> shownWith(R.id.vvVideo) != null);
        Dialog preRoll = shownWith(R.id.vvVideo);
        assertTrue(MainScreenRig.texts(preRoll.getWindow().getDecorView()).contains("キャンペーンのお知らせ"));
        String movie = shadowOf((android.widget.VideoView) preRoll.findViewById(R.id.vvVideo)).getVideoURIString();
        assertTrue(movie, movie.startsWith(rig.server.baseUrl() + "/preroll/movie/mv-campaign-"));
        purchaseOpensTheBrowser(preRoll, "mv-campaign", "/app/movie/campaign");
    }

    /** The header's play resumes the last time-free program: one of an hour ago plays (its start is stored), not "in N hours". */
    @Test
    public void theLastTimeFreeProgramOfAnHourAgoResumes() throws Exception {
        rig.start();
        long seek = System.currentTimeMillis() - 3600_000L;
        rig.act.solvolor.pref().edit().putInt("header_thumb_mode", 2).putString("header_last_timeshift_station_id", "TBS")
                .putLong("header_last_timeshift_time_seek", seek).remove("time_start").commit();
        rig.open(Uri.parse("solvolor://solvolor.jp/player_control/play"));
        MainScreenRig.waitFor("the program resumed", () -> rig.act.solvolor.pref().getLong("time_start", 0) != 0);
        assertTrue(rig.act.solvolor.pref().getLong("time_start", 0) <= seek);
    }

    /** Once shown, the pre-roll waits its hour: the next past program opened shows none. */
    @Test
    public void theMoviePreRollShownOnceShowsNoMoreWithinItsHour() throws Exception {
        V6FragmentHomeDetailProgram detail = timeFreeDetail(seedDrawing(true));
        MainScreenRig.waitFor("the movie pre-roll and the notice", () -> shownWith(R.id.vvVideo) != null && shownWith(R.id.iv_disclaimer) != null);
        rig.tap(shownWith(R.id.vvVideo).findViewById(R.id.btnClose));
        rig.tap(shownWith(R.id.iv_disclaimer).findViewById(R.id.btnClose));
        rig.tap(detail.requireView().findViewById(R.id.btnHeaderBack));
        popularDetail(1);
        MainScreenRig.waitFor("the notice, shown beside the pre-roll's check", () -> shownWith(R.id.iv_disclaimer) != null);
        MainScreenRig.waitFor("no pre-roll loading", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.app.ProgressDialog && d.isShowing()) return false;
            return true;
        });
        assertEquals(null, shownWith(R.id.vvVideo));
    }
}
