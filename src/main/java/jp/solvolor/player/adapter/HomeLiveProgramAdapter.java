/*
 * Lists live programs for the home screen as ProgramCell rows. Each Program is converted to a
 * SolvolorProgram.Item at bind time, and a tap sends the original Program to
 * HomeLiveView.itemViewCallback. Unlike the guide, history and popular adapters, it never reads
 * the pseudo time.
 */
package jp.solvolor.player.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.view.ProgramCell;

public class HomeLiveProgramAdapter extends ProgramRecyclerViewAdapterBase {
    private List<Program> mProgramList;
    private HomeLiveContract.HomeLiveView mViewHolderCallback;

    public HomeLiveProgramAdapter(SolvolorFragmentEnv env, List<Program> programList, HomeLiveContract.HomeLiveView callback) {
        this.env = env;
        this.mProgramList = programList;
        this.mViewHolderCallback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeLiveProgramAdapter.ViewHolder(new ProgramCell(getContext(), false, "A-1-0"));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return mProgramList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ProgramCell mCell;

        /**
         * The holder's root view is cell.getView(), and the cell itself is kept so each bind can
         * reconfigure it.
         */
        public ViewHolder(ProgramCell cell) {
            super(cell.getView());
            mCell = cell;
        }

        void onBind(int position) {
            // 対象番組
            final Program program = mProgramList.get(position);

            final SolvolorProgram.Item item = program.toSolvolorProgramItem();
            // Passed and future are both fixed at false, so every row is drawn in the same time
            // state whatever the current time.
            mCell.setUpCell(env, item, isFirst(position), isLast(position), false, false, true);
            mCell.setCellClickListener(v -> {
                Log.d("viewHolderCallback", "CLicked");
                mViewHolderCallback.itemViewCallback(program);
            });
        }
    }
}
