/*
 * Genre adapter over the manager's program genre list. Rows are created with isProgram true, so
 * selection checks, the limit and colours all use the program set. The adapter shares the
 * manager's list object, so load() refills what this adapter shows.
 */
package jp.solvolor.player.genre;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class GenreProgramAdapter extends GenreAdapter {

    public GenreProgramAdapter(Context context, GenreRegisterManager.GenreRegisterMode mode, OnSelectedGenreListener listener) {
        super(context, mode,GenreRegisterManager.getInstance().getProgramGenreList(), listener);
    }

    @Override
    public GenreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = inflateGenreButton(parent);
        return createGenreButtonViewHolder(view,true);

    }
}
