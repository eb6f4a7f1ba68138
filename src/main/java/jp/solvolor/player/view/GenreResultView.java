/*
 * Shows one genre section: a header with the genre name, a vertical list fed by a
 * GenreResultAdapter, an expand/collapse toggle, a more button and an empty-state message. The
 * constructor inflates the layout and wires the buttons, but the list gets its adapter only
 * through setAdapter. onClickExpand, changeExpandVisibility and notifyDataSetChanged all work
 * through that adapter. Toggling flips the adapter's expandable state, updates the toggle's label
 * and icon, adjusts the more button and, after a delay, reports the genre id to the host fragment.
 * The more button opens a genre search result on the root fragment.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.player.BaseFragment;
import jp.solvolor.player.FragmentGenreBase;
import jp.solvolor.player.FragmentGenreProgram;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentBase;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentLookUpResult;
import jp.solvolor.player.V6FragmentSearchResult;
import jp.solvolor.player.databinding.LayoutGenreResultBinding;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.genre.GenreResultAdapter;

public class GenreResultView extends LinearLayout {

    private Genre mGenre;
    private LayoutGenreResultBinding mBinding;
    /**
     * Both click handlers cast this to FragmentGenreBase before calling onClickExpandAfter.
     */
    private SolvolorFragmentBase mFragment;

    public GenreResultView(SolvolorFragmentEnv env, Genre genre) {
        super(env.act);
        mGenre = genre;
        mFragment = env.getFragment();
        init(env);
    }

    private void init(SolvolorFragmentEnv env) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBinding = LayoutGenreResultBinding.inflate(layoutInflater, this, true);
        mBinding.genreName.setText(mGenre.name);
        // Genre ids beginning with "C" get the personality background; all others get the program
        // one.
        mBinding.genreName.setBackgroundResource(mGenre.id.startsWith("C") ? R.drawable.bg_genre_personality : R.drawable.bg_genre_program);
        // With nested scrolling off, the list moves with its scrolling parent instead of scrolling
        // on its own.
        mBinding.genreResultList.setNestedScrollingEnabled(false);
        // This starting label is the same one onClickExpand sets while the adapter reports
        // expandable.
        mBinding.btnGenreExpand.setText("広げてもっとみる");
        mBinding.btnGenreMore.setOnClickListener((view) -> {
            HashMap<String, String> paramMap = new HashMap<>();
            // The local area id is URI-encoded, key is sent empty and action_id is "0".
            paramMap.put("area_id", Uri.encode(env.getSolvolor().getAreaAuthResult().getLocalArea().id));
            paramMap.put("key", "");
            paramMap.put("genre_id", mGenre.id);
            paramMap.put("action_id", "0");
            // With an area-free login, region_id "all" is added to the query.
            if (env.getSolvolor().getLoginState().isAreaFree()) {
                paramMap.put("region_id", "all");
            }
            // The search screen is added to the root fragment, not to the fragment that hosts this
            // view.
            BaseFragment baseFragment = (BaseFragment) env.act.getFragmentController().rootFragment();
            baseFragment.addFragment(V6FragmentSearchResult.newInstance(paramMap, V6FragmentLookUpResult.SearchType.SEARCH_GENRE, mGenre));
            ((FragmentGenreBase) mFragment).onClickExpandAfter(mGenre.id);
        });
        mBinding.btnGenreExpand.setOnClickListener(this::onClickExpand);
        SolvolorArea area = env.getSolvolor().getLocalArea();
        // The empty-state message names the local area only when one is known.
        if (area != null) {
            mBinding.genreResultEmpty.setText(area.name + "で「" + mGenre.name + "」に該当する番組はありません");
        } else {
            mBinding.genreResultEmpty.setText("「" + mGenre.name + "」に該当する番組はありません");
        }
    }

    public void onClickExpand(View v) {
        GenreResultAdapter genreResultAdapter = getAdapter();
        // Toggles first and then reads the new state, so the label, icon and more button all
        // follow the state after the tap.
        genreResultAdapter.changeExpandable();
        boolean isExpandable = genreResultAdapter.isExpandable();
        mBinding.btnGenreExpand.setText(isExpandable ? "広げてもっとみる" : "とじる");
        visibleShowMoreBtn(isExpandable);
        int expand = isExpandable ? R.drawable.ic_genre_expand_more : R.drawable.ic_genre_expand_close;
        mBinding.btnGenreExpand.setCompoundDrawablesWithIntrinsicBounds(expand, 0, 0, 0);
        // The host callback is posted through a new Handler on the current thread's Looper to run
        // 100 ms later, not called directly.
        new Handler().postDelayed(() -> {
            ((FragmentGenreBase) mFragment).onClickExpandAfter(mGenre.id);
        }, 100);

    }


    private GenreResultAdapter getAdapter() {
        return (GenreResultAdapter) mBinding.genreResultList.getAdapter();
    }

    public TextView getTextView() {
        return mBinding.genreName;
    }

    private void visibleShowMoreBtn(boolean isExpandable) {
        // Only a FragmentGenreProgram host changes the more button: it is hidden while the adapter
        // is expandable and shown otherwise.
        if (mFragment instanceof FragmentGenreProgram) {
            mBinding.btnGenreMore.setVisibility(isExpandable ? GONE : VISIBLE);
        }
    }

    public void setAdapter(GenreResultAdapter adapter) {
        mBinding.genreResultList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mBinding.genreResultList.setAdapter(adapter);
        // Each item gets a top offset of -4 pixels, pulling it up to overlap the item above by
        // that much.
        mBinding.genreResultList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = -4;
            }
        });
        // With zero items the list container is hidden and the empty message shown in its place;
        // otherwise the reverse.
        boolean isEmpty = adapter.getItemCount() == 0;
        mBinding.genreResultListContainer.setVisibility(isEmpty ? GONE : VISIBLE);
        mBinding.genreResultEmpty.setVisibility(isEmpty ? VISIBLE : GONE);
    }

    public void changeExpandVisibility() {
        GenreResultAdapter genreResultAdapter = getAdapter();
        // Hides the toggle when the adapter is not expandable and holds at most two items: two
        // items hide it, three keep it. Nothing here shows it again.
        if (!genreResultAdapter.isExpandable() && genreResultAdapter.getItemCount() <= 2) {
            mBinding.btnGenreExpand.setVisibility(GONE);
        }
    }

    public void showMargin() {
        mBinding.bottomMargin.setVisibility(VISIBLE);
    }

    public void notifyDataSetChanged() {
        // Refreshes the whole list through whatever adapter is currently attached.
        mBinding.genreResultList.getAdapter().notifyDataSetChanged();
    }
}
