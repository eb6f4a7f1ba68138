package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.realm.RealmOperation;

/**
 * The full-screen player: the mini player restores the last live channel at the main
 * screen's start (its title and time bar), and its open shows that program in the full-screen player, whose my-list and
 * share buttons keep and share it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaximizePlayerDialogTest {
    private TabScreensRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TabScreensRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** From the launcher after an earlier run's last live channel (TBS), the full-screen player of it. */
    private View open() throws Exception {
        ActCustomSchema first = rig.launch();
        SolvolorProgram.Item program = new SolvolorProgram.Item();
        program.station_id = "TBS";
        program.title = "朝の番組";
        program.time_start = System.currentTimeMillis() - 600000;
        program.time_end = program.time_start + 3600000;
        java.text.SimpleDateFormat tokyo = new java.text.SimpleDateFormat("yyyyMMddHHmmss"); // the times as the server gives them
        tokyo.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        program.ft = tokyo.format(new java.util.Date(program.time_start));
        program.to = tokyo.format(new java.util.Date(program.time_end));
        program.ts_in_ng = program.ts_out_ng = "0";
        program.desc = "";
        RealmOperation.insertOrUpdateLastChannel(true, first.solvolor.getAllStationList().findStation("TBS"), program);
        played = program;

        act = rig.launch();
        // the mini player shows it, ten minutes into its hour on the time bar
        assertEquals("朝の番組", ((TextView) act.findViewById(R.id.textView_Title)).getText().toString());
        android.widget.SeekBar time = act.findViewById(R.id.seekBar_TimeProgress);
        assertEquals(3600, time.getMax());
        assertTrue(String.valueOf(time.getProgress()), Math.abs(time.getProgress() - 600) < 60);
        assertTrue("the mini player is on screen", act.findViewById(R.id.player_open).getHeight() > 0);
        act.findViewById(R.id.player_open).performClick();
        MainScreenRig.waitFor("the full-screen player",
                () -> act.getSupportFragmentManager().findFragmentByTag("MaximizePlayerDialog") != null);
        return act.getSupportFragmentManager().findFragmentByTag("MaximizePlayerDialog").getView();
    }

    private ActCustomSchema act;
    private SolvolorProgram.Item played;

    @Test
    public void theMiniPlayerOpensTheLastChannelsProgramFullScreen() throws Exception {
        View full = open();
        assertEquals("朝の番組", ((TextView) full.findViewById(R.id.textView_Title)).getText().toString());
    }

    /** Its my-list button keeps the program in the my list; its share, to Twitter, writes the program's share text (ShareInfo). */
    @Test
    public void itsMyListAndShareButtonsKeepAndShareTheProgram() throws Exception {
        View full = open();
        full.findViewById(R.id.button_MyList).performClick();
        MainScreenRig.idle();
        assertEquals("朝の番組", RealmOperation.getFavoriteProgram(played).title);

        full.findViewById(R.id.button_Share).performClick();
        MainScreenRig.idle();
        android.app.Dialog targets = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        targets.getWindow().getDecorView().findViewWithTag(R.drawable.share_twitter).performClick();
        MainScreenRig.waitFor("the share screen", () -> act.getFragmentController().fullScreenFragment() instanceof V6FragmentShare);
        String text = ((V6FragmentShare) act.getFragmentController().fullScreenFragment()).text_input.getText().toString();
        assertTrue(text, text.contains("朝の番組") && text.contains("/share/?sid=TBS&t=") && text.contains("#solvolor"));
    }
}
