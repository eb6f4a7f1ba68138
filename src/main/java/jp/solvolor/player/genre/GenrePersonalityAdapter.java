/*
 * Genre adapter over the manager's personality genre list. Rows are created with isProgram false,
 * so selection checks, the limit and colours all use the personality set. The adapter shares the
 * manager's list object, so load() refills what this adapter shows.
 */
package jp.solvolor.player.genre;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class GenrePersonalityAdapter extends GenreAdapter {
    public GenrePersonalityAdapter(Context context, GenreRegisterManager.GenreRegisterMode mode, OnSelectedGenreListener listener) {
        super(context, mode, GenreRegisterManager.getInstance().getPersonalityGenreList(), listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = inflateGenreButton(parent);
        return createGenreButtonViewHolder(view,false);
    }
}
