/*
 * Base for genre registration screens that show genres in a two-column grid. onCreateView inflates
 * the layout and sets up the grid, and onResume builds a new adapter through the subclass's
 * createAdapter each time the screen resumes. The register mode is read lazily from the
 * ARG_REGISTER_MODE integer argument. Subclasses provide next() and can use back, skip and
 * sendSkipEvent for navigation and tracking.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.HashMap;

import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentGenreRegisterBinding;
import jp.solvolor.player.genre.GenreAdapter;
import jp.solvolor.player.genre.GenreRegisterManager;

public abstract class FragmentGenreRegister extends SolvolorFragmentBase {
    protected FragmentGenreRegisterBinding mBinding;
    protected GenreAdapter mAdapter;
    private GenreRegisterManager.GenreRegisterMode mMode;
    /**
     * Subclasses store the mode under this key as an int, and getMode converts it back with
     * GenreRegisterMode.valueOf.
     */
    protected static String ARG_REGISTER_MODE = "ARG_REGISTER_MODE";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentGenreRegisterBinding.inflate(inflater, container, false);
        View view = mBinding.getRoot();

        //背景タップを無効化する
        view.setOnClickListener((v) -> {});

        //リストをセットアップ
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mBinding.genreList.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter on every resume means the list is rebuilt from the subclass each time the
        // screen returns.
        mAdapter = createAdapter();
        mBinding.genreList.setAdapter(mAdapter);
    }

    public GenreRegisterManager.GenreRegisterMode getMode() {
        // The mode is cached after the first read, so later changes to the arguments are not
        // picked up.
        if (mMode == null) {
            mMode = GenreRegisterManager.GenreRegisterMode.valueOf(getArguments().getInt(ARG_REGISTER_MODE));
        }
        return mMode;
    }

    public void requestFocus() {
        // Until the view exists, this retries every 100 ms through a Handler, with no limit on
        // attempts.
        if (getView() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFocus();
                }
            }, 100);
            return;
        }
        FragmentActivity activity = getActivity();
        // No focus change happens when the fragment is not attached to an activity, and otherwise
        // the focus calls run on the UI thread.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView().setFocusable(true);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
            }
        });
    }

    protected void back() {
        env.act.onBackPressed();
    }

    protected abstract void next();

    protected void skip() {

    }

    protected void sendSkipEvent(String header) {
        // Reports a "tutorial_skip" click with the given header and an empty attribute map.
        TreasureDataManager.getInstance().sendClickEvent(
                env.getSolvolor(),
                "tutorial_skip",
                header,
                "A-0-4",
                new HashMap<String, Object>());
    }


    protected abstract GenreAdapter createAdapter();
}
