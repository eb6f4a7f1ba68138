/*
 * Backs an AdapterView with one ProgramCell per program in a single station's guide. Each getView
 * stamps the station id on the program, converts it to a SolvolorProgram.Item and marks it passed
 * or future against the player's pseudo time. A cell tap goes to
 * programGuideChildView.itemViewCallback.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.view.ProgramCell;

public class GuideProgramAdapter extends BaseAdapter {
    private Context context;
    private String stationId;
    private List<Program> programs;
    private SolvolorFragmentEnv env;
    private ProgramGuideContract.ProgramGuideChildView programGuideChildView;

    public GuideProgramAdapter(Context context,
                               String stationId,
                               List<Program> programs,
                               SolvolorFragmentEnv env,
                               ProgramGuideContract.ProgramGuideChildView programGuideChildView
    ) {
        this.context = context;
        this.stationId = stationId;
        this.programs = programs;
        this.env = env;
        this.programGuideChildView = programGuideChildView;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Program getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProgramCell view = null;
        if (convertView == null) {
            // A cell is built only when no recycled view is offered; a recycled convertView must
            // be a ProgramCell, or the cast throws.
            view = new ProgramCell(context, true,"B-1-0");
        } else {
            view = (ProgramCell)convertView;
        }
        final Program program = getItem(position);
        // This mutates the Program inside the caller's list on every bind, and it runs before the
        // conversion so the item carries this station id.
        program.setStationId(stationId);
        SolvolorProgram.Item item = program.toSolvolorProgramItem();
        boolean first = position == 0;
        boolean last = position == getCount() - 1;
        long playTime = env.getSolvolor().getPlayStatus().getPseudoTime();
        // With pseudo time 1000, a program spanning 900–1000 is passed, one starting at 1001 is
        // future, and 1000–1100 is neither, so it is on air.
        boolean passed =  program.getTimeEnd() <= playTime;
        boolean future = playTime < program.getTimeStart();
        view.setUpCell(env, item, first, last, passed, future, true);
        view.setCellClickListener(v -> {
            programGuideChildView.itemViewCallback(program);
        });
        return view;
    }
}
