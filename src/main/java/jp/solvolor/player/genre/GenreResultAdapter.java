/*
 * Lists Program items in ProgramCell rows and supports a collapsed view that shows only the first
 * few. The collapsed count is 2 when any genre is stored as selected and 1 otherwise, reduced to
 * the list size if the list is shorter. getItemCount returns the collapsed count while
 * isExpandable is true and the full size when it is false. changeExpandable flips the flag and
 * redraws, and each row reports clicks with its Program.
 */
package jp.solvolor.player.genre;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.solvolor.player.FragmentGenreProgram;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.ProgramCell;

/**
 * 登録されたGenreに応じて番組情報の一覧を出す
 */
public class GenreResultAdapter extends RecyclerView.Adapter<GenreResultAdapter.ViewHolder> {

    private Context mContext ;
    private List<Program> mProgramList ;
    private OnGenreResultItemClickListener mListener ;
    private boolean isExpandable = true;
    /**
     * Field initialisers run before the constructor body, so Realm is read once per adapter to
     * decide the collapsed count.
     */
    private boolean isRegisteredGenre = RealmOperation.getSelectedGenre().size() > 0;
    private int showTotalProgramCollapse = isRegisteredGenre ? 2 : 1;
    private String mScreenId;

    private SolvolorFragmentEnv env;

    public GenreResultAdapter(SolvolorFragmentEnv env, List<Program> programList, String screenId, OnGenreResultItemClickListener listener) {
        this.env = env;
        mContext = env.act;
        mProgramList = programList;
        mListener = listener;

        // The collapsed count never exceeds the list size; for example, one program with genres
        // registered gives a count of 1.
        if(mProgramList.size() < showTotalProgramCollapse) {
            showTotalProgramCollapse = mProgramList.size();
        }

        if (mProgramList.size() == 0) {
            // An empty list makes the flag false, so getItemCount returns the list size, which is
            // 0.
            isExpandable = false;
        } else {
            // 番組タブにいる場合は展開しない
            if (env.getFragment() instanceof FragmentGenreProgram) {
                // Inside FragmentGenreProgram, the flag starts true for any non-empty list, even
                // one no longer than the collapsed count.
                isExpandable = true;
            } else {
                // Elsewhere the list starts collapsed only if it is longer than the collapsed
                // count; for example, five programs with a count of 2 show two rows.
                isExpandable = mProgramList.size() <= showTotalProgramCollapse ? false : true;
            }
        }
        mScreenId = screenId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new ProgramCell(mContext, false,mScreenId));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // True means collapsed, showing showTotalProgramCollapse rows; false shows every program.
        return  (isExpandable) ? showTotalProgramCollapse : mProgramList.size();
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void changeExpandable() {
        isExpandable = !isExpandable;
        // A full redraw is needed because the item count itself changes.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(ProgramCell cell) {
            super(cell.getView());
            this.mCell = cell;
        }
        ProgramCell mCell;
        private void onBind(int position){
            // The position indexes mProgramList directly, which stays in range because
            // getItemCount never exceeds the list size.
            final Program program = mProgramList.get(position);
            mCell.setUpCell(env,program.toSolvolorProgramItem(),true,false);
            mCell.setCellClickListener(v->{
                mListener.OnItemClick(program);
            });
        }

    }

    public interface OnGenreResultItemClickListener {
        void OnItemClick(Program program);
    }
}
