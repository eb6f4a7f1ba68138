package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.LocalDateTime;
import java.time.ZoneId;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;

/**
 * The older generation's V6 screens, which nothing in the current app opens: each is shown by the
 * test inside the host the code expects (the main screen, ActCustomSchema, reached from the
 * launcher), pushed as the old menu pushed it, and the user's taps are driven from there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OldV6ScreensTest {
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() throws Exception {
        // Android ends a play with its process; these tests share one JVM, so the play a test
        // started is stopped before the next test starts.
        if (rig.act != null) {
            rig.act.solvolor.play_stop(PlayStopReason.UserControl);
            MainScreenRig.waitFor("the play's stop", () -> !rig.act.solvolor.getPlayStatus().isPlaying());
        }
        rig.stop();
    }

    /** The start of the station's program on air now as the screens write it ("17:00", "5:00"). */
    static String onAirStart(String stationId) throws Exception {
        String title = MainScreenRig.onAirTitle(stationId);
        for (JsonObject p : MainScreenRig.programTemplates()) {
            if (p.get("title").getAsString().equals(title)) {
                String s = p.get("start").getAsString();
                return Integer.parseInt(s.substring(0, 2)) + ":" + s.substring(2);
            }
        }
        throw new AssertionError("no program on air on " + stationId + " at " + LocalDateTime.now(ZoneId.of("Asia/Tokyo")));
    }

    @Test
    public void theOldProgramDetailShowsTheProgramOnAirAndItsPlayButtonPlaysIt() throws Exception {
        ActCustomSchema act = rig.start();
        act.page_push(V6FragmentProgramDetail.createLive(V6HeaderPlayer.MODE_LIVE, "TBS", "JP13"), 1);
        V6FragmentProgramDetail detail = rig.find(V6FragmentProgramDetail.class);
        TextView time = detail.getView().findViewById(R.id.tvTime);
        String start = onAirStart("TBS");
        MainScreenRig.waitFor("the program on air", () -> time.getText().toString().contains(start + "-"));

        rig.tap(detail.getView().findViewById(R.id.btnPlay));
        MainScreenRig.waitFor("the live play", () -> act.solvolor.getPlayStatus().isPlayingLive("TBS"));
        String title = MainScreenRig.onAirTitle("TBS");
        MainScreenRig.waitFor("the header's ticker", () -> title.equals(detail.header_player.ticker_text_last));
        View ticker = detail.getView().findViewById(R.id.llHeaderTickerRow);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals("ライブ", ((TextView) detail.getView().findViewById(R.id.tvHeaderTickerMode)).getText().toString());
    }

    @Test
    public void theLiveTopsHeaderPlayerStopsAndRestartsThePlay() throws Exception {
        ActCustomSchema act = rig.start();
        act.solvolor.pref().edit().putBoolean("start_guide_finish", true).commit();
        act.page_push(V6FragmentLiveTop.create("QRR"), 1);
        V6FragmentLiveTop top = rig.find(V6FragmentLiveTop.class);
        View root = top.getView();
        // the area's station-select banner (SolvolorStationSelectFeed), its image loaded by ImageDownloader
        MainScreenRig.waitFor("the banner's image", () -> top.btnBanner.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap banner = ((android.graphics.drawable.BitmapDrawable) top.btnBanner.getDrawable()).getBitmap();
        assertEquals(banner.getWidth(), banner.getHeight() * 32 / 5);

        // A live play of QRR, as the old program detail starts it.
        SolvolorStation qrr = act.solvolor.findStationFromID("QRR");
        String title = MainScreenRig.onAirTitle("QRR");
        act.solvolor.play_start("JP13", qrr, title, 0L, 0L, 0, 0);
        MainScreenRig.waitFor("the header's ticker", () -> title.equals(top.header_player.ticker_text_last));
        assertEquals(View.VISIBLE, root.findViewById(R.id.llPlayer).getVisibility());

        rig.tap(root.findViewById(R.id.btnHeaderStop));
        MainScreenRig.waitFor("the stop", () -> !act.solvolor.getPlayStatus().isPlaying()
                && root.findViewById(R.id.btnHeaderStart).isEnabled());
        assertEquals(View.GONE, root.findViewById(R.id.llHeaderTickerRow).getVisibility());
        assertFalse(root.findViewById(R.id.btnHeaderStop).isEnabled());

        rig.tap(root.findViewById(R.id.btnHeaderStart));
        MainScreenRig.waitFor("the restart", () -> act.solvolor.getPlayStatus().isPlayingLive("QRR")
                && root.findViewById(R.id.llHeaderTickerRow).getVisibility() == View.VISIBLE);
        assertEquals(title, top.header_player.ticker_text_last);
        assertTrue(root.findViewById(R.id.btnHeaderStop).isEnabled());
    }

    /** The old full-screen player of the program on air on TBS, made as the old screens made it. */
    private V6MaximizePlayer onAirPlayer(ActCustomSchema act) throws Exception {
        SolvolorProgram.Item program = new SolvolorProgram.Item();
        program.title = MainScreenRig.onAirTitle("TBS");
        program.time_start = System.currentTimeMillis() - 600000;
        program.time_end = program.time_start + 3600000;
        program.ts_in_ng = program.ts_out_ng = "0"; // as the server's programs carry them
        return V6MaximizePlayer.create(((SolvolorFragmentBase) rig.shown()).env, true, false, 0, "JP13", "TBS", act.solvolor.findStationFromID("TBS"), program,
                600000, 3600000, null, program.time_start, program.time_end, act, act.solvolor.strictAreaOrRegion("JP13", "TBS", 1), null,
                null, null, null, true, false);
    }

    /** The old full-screen player (V6MaximizePlayer) of the program on air: its share button opens the share targets. */
    @Test
    public void theOldFullScreenPlayersShareOpensTheShareTargets() throws Exception {
        ActCustomSchema act = rig.start();
        V6MaximizePlayer player = onAirPlayer(act);
        act.show_dialog(player.dialog);
        MainScreenRig.idle();

        player.button_Share.performClick(); // the stand-in layout gives the row's first button all its width
        MainScreenRig.idle();
        boolean targets = false;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) targets |= d.isShowing() && d.findViewById(R.id.llMenu) != null;
        assertTrue("the share targets", targets);
    }

    /** The old full-screen player on screen refreshes its times once a second, not over and over without a pause. */
    @Test
    public void theOldFullScreenPlayerShownRefreshesItsTimesOnceASecond() throws Exception {
        ActCustomSchema act = rig.start();
        V6MaximizePlayer player = onAirPlayer(act);
        int[] refreshes = {0};
        player.setCallBackUpdateSeekBar(() -> refreshes[0]++);
        act.show_dialog(player.dialog);
        MainScreenRig.idle();
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        long end = android.os.SystemClock.uptimeMillis() + 3500;
        while (android.os.SystemClock.uptimeMillis() < end && refreshes[0] < 10) looper.runOneTask();
        assertEquals(3, refreshes[0]);
    }

    /** The old full-screen player closed by its close row: the play started after it no longer reaches it. */
    @Test
    public void theOldFullScreenPlayerClosedNoLongerFollowsThePlay() throws Exception {
        ActCustomSchema act = rig.start();
        V6MaximizePlayer player = onAirPlayer(act);
        act.show_dialog(player.dialog);
        MainScreenRig.idle();
        player.linear_Close.performClick();
        MainScreenRig.idle();
        assertFalse(player.dialog.isShowing());

        player.textView_TImeStart.setText("");
        act.solvolor.play_start("JP13", act.solvolor.findStationFromID("TBS"), MainScreenRig.onAirTitle("TBS"), 0L, 0L, 0, 0);
        MainScreenRig.waitFor("the live play", () -> act.solvolor.getPlayStatus().isPlayingLive("TBS"));
        MainScreenRig.idle();
        assertEquals("", player.textView_TImeStart.getText().toString());
    }

    /** The old full-screen player of a program of two hours ago on TBS (time-free, in the area): nothing bars its play. */
    @Test
    public void theOldFullScreenPlayerLetsARecentTimefreeProgramPlay() throws Exception {
        ActCustomSchema act = rig.start();
        SolvolorFragmentEnv env = ((SolvolorFragmentBase) rig.shown()).env;
        SolvolorProgram.Item program = new SolvolorProgram.Item();
        program.title = "past";
        program.time_start = System.currentTimeMillis() - 2 * 3600000;
        program.time_end = program.time_start + 3600000;
        program.ts_in_ng = program.ts_out_ng = "0";
        V6MaximizePlayer player = V6MaximizePlayer.create(env, false, false, 0, "JP13", "TBS", act.solvolor.findStationFromID("TBS"), program,
                0, 3600000, null, program.time_start, program.time_end, act, act.solvolor.strictAreaOrRegion("JP13", "TBS", 1), null,
                null, null, null, false, false);
        assertNull(player.getAreaErrorMessage(false));
    }

}
