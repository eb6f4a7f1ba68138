/*
 * Contracts for the program guide screen. The presenter loads by station id and date with a
 * stationChanged flag. The view receives the programs, their date and whether to scroll to the
 * top, plus a timer callback.
 */
package jp.solvolor.contract;

import java.util.Date;
import java.util.List;

import jp.solvolor.player.model.program.Program;

public interface ProgramGuideContract {

    interface ProgramGuideView {
        void onGetProgramsSuccess(List<Program> programs, Date programDate, boolean scrollToTop);

        void onGetProgramGuideTimerSuccess();
    }

    /**
     * The parent screen as its pages see it: selected-time requests, the current station and area,
     * and whether today is shown. It is Parcelable so it can travel in a Bundle.
     */
    interface ProgramGuideParentView extends IParcelable {
        void getSelectedTimePrograms(int position);

        String getStationId();

        String getAreaId();

        boolean isToday();
    }

    /**
     * Reports a picked date back; it is Parcelable so it can be handed over in a Bundle.
     */
    interface ProgramDatePickerCommunication extends IParcelable {
        void onDatePicked(Date date);
    }

    interface ProgramGuideChildView {
        void itemViewCallback(Program program);
    }

    interface Presenter {
        void getPrograms(String stationId, String date, boolean stationChanged);

        void clearDisposable();
    }
}
