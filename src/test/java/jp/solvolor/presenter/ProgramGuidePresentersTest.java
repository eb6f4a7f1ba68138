/*
 * Checks the two program guide presenters. ProgramGuidePresenter returns a station's programs for
 * the requested day, together with that day as a Date and the scroll flag, and it also reports its
 * timer. ProgramGuideChildPresenter returns only the program list for a station and day. Each view
 * stores what it receives, and the test waits on that before asserting.
 */
package jp.solvolor.presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.solvolor.contract.ProgramGuideChildContract;
import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.singleton.Timer;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgramGuidePresentersTest {

    @Test
    public void guideGetsTheStationsDayOnTheDayAsked() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        // A single-element array lets the anonymous view set a flag it captures from the enclosing
        // method.
        boolean[] timer = new boolean[1];
        ProgramGuideContract.ProgramGuideView view = new ProgramGuideContract.ProgramGuideView() {
            @Override
            public void onGetProgramsSuccess(List<Program> programs, Date programDate, boolean scrollToTop) {
                answers.add(new Object[]{programs, programDate, scrollToTop});
            }

            @Override
            public void onGetProgramGuideTimerSuccess() {
                timer[0] = true;
            }
        };
        // Starting the TTL at zero means the later check that it is positive shows the presenter
        // set it.
        Timer.programGuideTTL = 0;
        new ProgramGuidePresenter(view, repository()).getPrograms("TBS", "20260110", true);
        waitFor("the answer", () -> !answers.isEmpty() && timer[0]);

        List<Program> programs = (List<Program>) answers.get(0)[0];
        assertEquals(4, programs.size());
        assertEquals("20260110050000", programs.get(0).getTimeStartString());
        // The Date handed back is formatted in the same yyyyMMdd form as the request, so it must
        // equal the day string passed in.
        assertEquals("20260110", new SimpleDateFormat("yyyyMMdd", Locale.US).format((Date) answers.get(0)[1]));
        assertEquals(true, answers.get(0)[2]);
        assertTrue(Timer.programGuideTTL > 0);
    }

    @Test
    public void guideChildGetsTheProgramsOfItsStationAndDay() throws Exception {
        List<List<Program>> answers = new ArrayList<>();
        ProgramGuideChildContract.ProgramGuideChildView view = answers::add;
        new ProgramGuideChildPresenter(view, repository()).getPrograms("QRR", "20260111");
        waitFor("the answer", () -> !answers.isEmpty());

        List<Program> programs = answers.get(0);
        assertEquals(3, programs.size());
        assertEquals("QRR", programs.get(2).getStationId());
        // The last program's end time lies on the day after the one requested, so the child's list
        // runs past midnight.
        assertEquals("20260112050000", programs.get(2).getTimeEndString());
    }
}
