/*
 * Shows a mixed list: Program elements become ProgramCell rows, String elements a description
 * layout and any other object a recommend layout. getItemViewType picks the type from the
 * element's class, and onCreateViewHolder inflates the matching holder. Only program rows are
 * bound; description and recommend rows keep what their layout holds. A program tap reports the
 * program, its station id and its position to the optional listener.
 */
package jp.solvolor.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.contract.HomePopularProgramContract;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.databinding.LayoutProgramCellBinding;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.view.ProgramCell;

public class HomePopularProgramAdapter extends ProgramRecyclerViewAdapterBase {
    private List<Object> mProgramList;
    private HomePopularProgramContract.HomePopularProgramShowMoreItemClick mItemClickListener;
    /**
     * View type codes from getItemViewType; DESCRIPTION has no case of its own and is handled by
     * the default branch.
     */
    private final int PROGRAM = 1;
    private final int DESCRIPTION = 2;
    private final int RECOMMEND = 3;
    public HomePopularProgramAdapter(SolvolorFragmentEnv env, List<Object> programList, HomePopularProgramContract.HomePopularProgramShowMoreItemClick listener) {
        this.env = env;
        this.mProgramList = programList;
        this.mItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater viewInflater = null;
        switch (viewType) {
            // default covers DESCRIPTION and any unexpected code, so every viewType gets a holder
            // and the method never returns null.
            default: viewInflater = LayoutInflater.from(getContext());
                View descriptionView = viewInflater.inflate(R.layout.item_popular_show_more_description, parent, false);
                viewHolder = new DescriptionViewHolder(descriptionView);
                break;

            case RECOMMEND: viewInflater = LayoutInflater.from(getContext());
                View recommendView = viewInflater.inflate(R.layout.recommend_view, parent, false);
                viewHolder = new RecommendViewHolder(recommendView);
                break;

            case PROGRAM:
                LayoutProgramCellBinding cellBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_program_cell, parent, false);
                viewHolder = new HomePopularProgramAdapter.ViewHolder(new ProgramCell(getContext(), false, "A-3-0"));
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is neither a Program nor a String, so it is treated as RECOMMEND.
        if (mProgramList.get(position) instanceof Program) {
            return PROGRAM;
        } else if (mProgramList.get(position) instanceof String) {
            return DESCRIPTION;
        } else {
            return RECOMMEND;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Holders of other types are left as inflated; no list data is written into them.
        if (viewHolder instanceof HomePopularProgramAdapter.ViewHolder) {
            HomePopularProgramAdapter.ViewHolder holder = (HomePopularProgramAdapter.ViewHolder) viewHolder;
            holder.onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        return mProgramList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ProgramCell mCell;
        public ViewHolder(ProgramCell cell) {
            super(cell.getView());
            mCell = cell;
        }

        void onBind(int position) {
            // 対象番組
            final Program program = (Program) mProgramList.get(position);

            final SolvolorProgram.Item item = program.toSolvolorProgramItem();
            // 現在時刻から番組が終了済みか未来かを判定
            long pseudoTime = env.getSolvolor().getPlayStatus().getPseudoTime();
            // An end at or before the pseudo time marks passed; a start after it marks future.
            boolean passed = program.getTimeEnd() <= pseudoTime;
            boolean future = pseudoTime < program.getTimeStart();

            mCell.setUpCell(env, item, isFirst(position), isLast(position), passed, future, false);

            // The position is captured at bind time, and with a null listener a tap does nothing.
            mCell.setCellClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(program, program.getStationId(), position);
                }
            });
        }
    }
}
