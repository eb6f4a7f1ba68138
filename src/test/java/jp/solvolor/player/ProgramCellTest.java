/*
 * Builds program cells by hand on a launched main screen and checks what they show. Each test
 * launches through TabScreensRig, takes the home fragment's env, fills a SolvolorProgram.Item
 * itself and passes it to ProgramCell.setUpCell, then reads the cell's binding. Realm's my list is
 * the only store a test writes.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.databinding.LayoutProgramCellBinding;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.ProgramCell;

/**
 * The program cell the lists show: on the main screen a live program's cell shows its
 * title, performer and time range in the live colour, and the my-list icon follows what Realm
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgramCellTest {
    private TabScreensRig rig;

    @Before
    public void setUp() throws Exception {
        // A new rig for each test, which tearDown stops, so every test launches its own main
        // screen.
        rig = new TabScreensRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aLiveCellShowsItsProgramAndItsMyListState() throws Exception {
        ActCustomSchema act = rig.launch();
        // Right after launch the current fragment is the home screen; its env is what each
        // setUpCell call is given.
        SolvolorFragmentBase home = (SolvolorFragmentBase) act.getFragmentController().currentFragment();
        SolvolorProgram.Item program = new SolvolorProgram.Item();
        program.station_id = "TBS";
        program.title = "朝の番組";
        program.pfm = "出演者";
        // Started ten minutes ago and lasting an hour, so the program is on air now, which makes
        // the cell a live one.
        program.time_start = System.currentTimeMillis() - 600000;
        program.time_end = program.time_start + 3600000;

        ProgramCell cell = new ProgramCell(act, false, "B-1-0");
        // The last flag is the timefree flag, false here.
        cell.setUpCell(home.env, program, true, false, false);
        LayoutProgramCellBinding b = cell.getBinding();

        assertEquals("朝の番組", b.programCellDetail.tvProgramTitle.getText().toString());
        assertEquals("出演者", b.programCellDetail.programPersonality.getText().toString());
        assertEquals(0xff00a7e9, b.programCellDetail.tvProgramTime.getCurrentTextColor());
        assertEquals(View.GONE, b.speakerContainer.getVisibility());
        // Realm holds nothing for this program yet, so the icon is the off one.
        assertEquals(R.drawable.ic_mylist_off, shadowOf(b.buttonMyList.getDrawable()).getCreatedFromResId());

        // once in the my list, the cell shows it added
        RealmOperation.insertOrUpdateMyFavoriteProgram(program, act.solvolor.getAllStationList().findStation("TBS"));
        // The cell is set up again so that it reads the my-list state Realm now holds.
        cell.setUpCell(home.env, program, true, false, false);
        assertEquals(R.drawable.ic_added_mylist_live, shadowOf(b.buttonMyList.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTimefreeCellShowsItsDateInTheTimefreeColour() throws Exception {
        ActCustomSchema act = rig.launch();
        SolvolorFragmentBase home = (SolvolorFragmentBase) act.getFragmentController().currentFragment();
        SolvolorProgram.Item program = new SolvolorProgram.Item();
        program.station_id = "TBS";
        program.title = "過去の番組";
        // Two days back, so the program is over and the cell is not live.
        program.time_start = System.currentTimeMillis() - 2 * 86400000L;
        program.time_end = program.time_start + 3600000;
        // The expected date comes from SolvolorTime.formatTimeRange itself, so the check follows
        // its format rather than a fixed string.
        String date = SolvolorTime.formatTimeRange(program.time_start, program.time_end, 4).date;

        // a timefree cell on the guide, and a cell of the past search results, which pass no timefree flag
        ProgramCell guide = new ProgramCell(act, false, "B-1-0");
        guide.setUpCell(home.env, program, true, false, true);
        ProgramCell found = new ProgramCell(act, false, "C-2-0");
        found.setUpCell(home.env, program, true, false, false);
        // With the timefree flag or without it, each cell must start its time with that date and
        // use the timefree colour.
        for (ProgramCell cell : new ProgramCell[] {guide, found}) {
            TextView time = cell.getBinding().programCellDetail.tvProgramTime;
            assertTrue(time.getText().toString(), time.getText().toString().startsWith(date + " "));
            assertEquals(0xffea597b, time.getCurrentTextColor());
        }
    }
}
