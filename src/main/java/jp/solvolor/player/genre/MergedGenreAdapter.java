/*
 * Builds a two-section genre picker by merging a program-genre section and a personality-genre
 * section into one RecyclerView adapter. Each section is a GenreSearchAdapter filled from Realm.
 * Each section's toggle listener refreshes the other section. getGridLayoutManager supplies a
 * two-column grid whose span lookup splits a merged position between the two sections to decide
 * each row's width.
 */
package jp.solvolor.player.genre;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.player.adapter.MergeRecyclerAdapter;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.GenrePersonalityRealmDTO;
import jp.solvolor.player.realm.model.GenreProgramRealmDTO;

public class MergedGenreAdapter extends MergeRecyclerAdapter {
    GenreSearchAdapter programAdapter;
    GenreSearchAdapter personalityAdapter;
    Context mContext;

    public MergedGenreAdapter(Context context, GenreAdapter.OnSelectedGenreListener genreListener) {
        super();
        mContext = context;
        programAdapter = new GenreSearchAdapter(context, getGenreList(true), true, genreListener);
        personalityAdapter = new GenreSearchAdapter(context, getGenreList(false), false, genreListener);

        // When one section expands or collapses, the other is told its whole data set changed, so
        // it is rebound after the position shift.
        programAdapter.setOnItemRangeChangedListener(personalityAdapter::notifyDataSetChanged);
        personalityAdapter.setOnItemRangeChangedListener(programAdapter::notifyDataSetChanged);

        // The order of addAdapter fixes the merged positions, and the span lookup below assumes
        // the program section comes first.
        addAdapter(programAdapter);
        addAdapter(personalityAdapter);
    }


    /**
     * Converts each Realm record of the chosen kind into a Genre, keeping the order RealmOperation
     * returns; an empty result gives an empty list.
     */
    private ArrayList<Genre> getGenreList(boolean isProgram)
    {
        ArrayList<Genre> genres = new ArrayList<>();
        if (isProgram)
        {
            List<GenreProgramRealmDTO> genreProgramList = RealmOperation.getProgramGenre();
            for (GenreProgramRealmDTO genre : genreProgramList)
            {
                genres.add(genre.toGenre());
            }
        }
        else
        {
            List<GenrePersonalityRealmDTO> genrePersonalityList = RealmOperation.getPersonalityGenre();
            for (GenrePersonalityRealmDTO genre : genrePersonalityList)
            {
                genres.add(genre.toGenre());
            }
        }
        return genres;
    }

    public GridLayoutManager getGridLayoutManager() {
        // Two columns, so genre buttons sit two to a row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType;
                // Merged positions below the program section's current count belong to it; the
                // rest are shifted by that count. For example, with the program section collapsed
                // at 6 rows, merged position 7 is personality position 1, a genre button.
                if (position < programAdapter.getItemCount()) {
                    itemType = programAdapter.getItemViewType(position);
                } else {
                    int newPosition = position - programAdapter.getItemCount();
                    itemType = personalityAdapter.getItemViewType(newPosition);
                }
                // Both sections share the same ItemType mapping, so the program adapter's
                // getItemType serves either one.
                switch (programAdapter.getItemType(itemType)) {
                    case header:
                    case expand:
                        // Title and toggle rows take both columns, so each sits on a line of its
                        // own.
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        return layoutManager;
    }
}
