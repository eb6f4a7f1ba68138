/*
 * Shows history programs as HistoryProgramCell rows, using env and the getContext, isFirst and
 * isLast helpers inherited from ProgramRecyclerViewAdapterBase. Binding compares each item's start
 * and end with the player's pseudo time to mark it passed or future. Cell taps and menu taps go to
 * the HistoryContract callback. swapList and addProgramFirst only change the backing list.
 */
package jp.solvolor.player.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.contract.HistoryContract;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.view.HistoryProgramCell;

public class HistoryProgramAdapter extends ProgramRecyclerViewAdapterBase {
    private HistoryContract mCallback;
    private ArrayList<SolvolorProgram.Item> mProgramList;

    public HistoryProgramAdapter(SolvolorFragmentEnv env, ArrayList<SolvolorProgram.Item> programList, HistoryContract callback) {
        this.env = env;
        mProgramList = programList;
        this.mCallback = callback;
    }

    /**
     * リストを上書きする
     * @param s_List 上書き用リスト
     */
    public void swapList(ArrayList<SolvolorProgram.Item> s_List) {
        this.mProgramList = s_List;
    }

    /**
     * リストの先頭に番組を追加
     * @param item 追加する番組
     */
    public void addProgramFirst(SolvolorProgram.Item item) {
        // Inserts into the list object the caller passed in, so the caller sees the change, and
        // every existing index shifts up by one.
        mProgramList.add(0, item);
    }

    /**
     * Clamps t into [min, max]. For example, with min 0 and max 100, -5 gives 0, 150 gives 100 and
     * 42 stays 42. If min exceeds max, a t below min returns min.
     */
    long clipLong(long min, long max, long t) {
        if (t < min) {
            return min;
        }
        if (t > max) {
            return max;
        }
        return t;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one cell type, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new HistoryProgramCell(getContext()));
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
        HistoryProgramCell mCell;

        public ViewHolder(HistoryProgramCell cell) {
            super(cell.getView());
            mCell = cell;
        }

        void onBind(int position) {
            // 対象番組
            final SolvolorProgram.Item item = mProgramList.get(position);

            // 現在時刻から番組が終了済みか未来かを判定
            long pseudoTime = env.getSolvolor().getPlayStatus().getPseudoTime();
            // For a program whose start precedes its end, passed and future cannot both be true;
            // both false means it is airing at the pseudo time.
            boolean passed = item.time_end <= pseudoTime;
            boolean future = pseudoTime < item.time_start;

            mCell.setUpCell(env, item, isFirst(position), isLast(position), passed, future, false);
            mCell.setCellClickListener(v -> mCallback.onItemSelect(item));
            mCell.setMenuClickListener(v -> mCallback.onSelectMenu(item));
        }
    }
}
