/*
 * Contract for one station's programs: the presenter loads by station id and date string, and the
 * view receives the program list.
 */
package jp.solvolor.contract;

import java.util.List;

import jp.solvolor.player.model.program.Program;

public interface ProgramGuideChildContract {

    interface ProgramGuideChildView {
        void onGetProgramsSuccess(List<Program> programs);
    }

    interface Presenter {
        void getPrograms(String stationId, String date);
    }
}
