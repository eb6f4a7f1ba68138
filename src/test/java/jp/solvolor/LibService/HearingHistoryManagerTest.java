/*
 * Builds program items whose start and end are yyyyMMddHHmmss strings turned into unix times by
 * calcUnixTime. It saves them through the HearingHistoryManager singleton with the Robolectric
 * application context, then reads the history back and deletes from it. The checks cover
 * newest-first order, that a replayed program is not stored twice, that a nested genre survives
 * storage, and that deletion matches on the program's time as well as its title.
 */
package jp.solvolor.LibService;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorProgram;

/** Programs played kept in the listening history, newest first, and deleted from it. */
@RunWith(RobolectricTestRunner.class)
public class HearingHistoryManagerTest {

    /**
     * calcUnixTime runs after ft and to are set, so time_start, which is compared after the round
     * trip, comes from these strings.
     */
    private static SolvolorProgram.Item program(String station, String title, String ft, String to) {
        SolvolorProgram.Item item = new SolvolorProgram.Item();
        item.station_id = station;
        item.title = title;
        item.ft = ft;
        item.to = to;
        item.calcUnixTime();
        return item;
    }

    @Test
    public void playedProgramsKeptNewestFirstAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        HearingHistoryManager history = HearingHistoryManager.getInstance();
        SolvolorProgram.Item morning = program("TBS", "朝の番組", "20261215060000", "20261215090000");
        SolvolorProgram.Item night = program("QRR", "夜の番組", "20261215220000", "20261216000000");
        // Only the night program carries a genre, nested as ProgramGenre then Genre, so reading it
        // back from list.get(1) shows that the nested object was stored.
        night.programGenre = new SolvolorProgram.ProgramGenre();
        night.programGenre.setProgram(new SolvolorProgram.Genre());
        night.programGenre.getProgram().id = "music";
        night.programGenre.getProgram().name = "音楽";

        history.saveProgram(context, morning);
        history.saveProgram(context, night);
        // played again: moves to the top, not kept twice
        history.saveProgram(context, program("TBS", "朝の番組", "20261215060000", "20261215090000"));

        ArrayList<SolvolorProgram.Item> list = history.getHearingHistory(context);
        assertEquals(2, list.size());
        assertEquals("朝の番組", list.get(0).title);
        assertEquals(morning.time_start, list.get(0).time_start);
        assertEquals("QRR", list.get(1).station_id);
        // what the history cells show comes back with the program
        assertEquals("音楽", list.get(1).programGenre.getProgram().name);

        // the same title at another hour is another program
        history.deleteProgram(context, program("TBS", "朝の番組", "20261216060000", "20261216090000"));
        assertEquals(2, history.getHearingHistory(context).size());
        // Deleting with the item read back from the history removes morning, leaving only night.
        history.deleteProgram(context, list.get(0));
        list = history.getHearingHistory(context);
        assertEquals(1, list.size());
        assertEquals("夜の番組", list.get(0).title);
    }
}
