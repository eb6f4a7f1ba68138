package jp.solvolor.player;

import static org.junit.Assert.assertEquals;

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
 * Job 9 (the full-screen player): the mini player restores the last live channel at the main
 * screen's start, and its open shows that program in the full-screen player.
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

    @Test
    public void theMiniPlayerOpensTheLastChannelsProgramFullScreen() throws Exception {
        ActCustomSchema first = rig.launch();
        SolvolorProgram.Item program = new SolvolorProgram.Item();
        program.station_id = "TBS";
        program.title = "朝の番組";
        program.time_start = System.currentTimeMillis() - 600000;
        program.time_end = program.time_start + 3600000;
        RealmOperation.insertOrUpdateLastChannel(true, first.solvolor.getAllStationList().findStation("TBS"), program);

        ActCustomSchema act = rig.launch();
        act.findViewById(R.id.player_open).performClick();
        MainScreenRig.waitFor("the full-screen player",
                () -> act.getSupportFragmentManager().findFragmentByTag("MaximizePlayerDialog") != null);
        View full = act.getSupportFragmentManager().findFragmentByTag("MaximizePlayerDialog").getView();
        assertEquals("朝の番組", ((TextView) full.findViewById(R.id.textView_Title)).getText().toString());
    }
}
