/*
 * First of the two genre-registration steps, where the user picks program genres. Taps update the
 * shared GenreRegisterManager, and next() opens the personality step with the same mode. Saving
 * and logging are left to that step. On view creation the manager loads its state and may supply a
 * first-time overlay, which is added on top of the view. After a one-second delay, accessibility
 * focus moves to that overlay.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.fragment.app.FragmentActivity;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.player.databinding.LayoutGenreRegisterBottomBinding;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.genre.GenreAdapter;
import jp.solvolor.player.genre.GenreProgramAdapter;
import jp.solvolor.player.genre.GenreRegisterManager;
import jp.solvolor.player.view.FirstView;

public class FragmentGenreRegisterProgram extends FragmentGenreRegister implements GenreAdapter.OnSelectedGenreListener {

    public FragmentGenreRegisterProgram() {

    }

    public static FragmentGenreRegisterProgram newInstance(GenreRegisterManager.GenreRegisterMode mode) {
        Bundle args = new Bundle();
        args.putInt(ARG_REGISTER_MODE, mode.value);

        FragmentGenreRegisterProgram fragment = new FragmentGenreRegisterProgram();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Local binding only: unlike the personality step, this screen never restyles its next
        // button.
        LayoutGenreRegisterBottomBinding bottomBinding = mBinding.genreRegisterBottom;

        switch (getMode()) {
            case register:
                mBinding.genreRegisterInfoSub.setText("興味のある番組ジャンルを最大3つ選択してください");
                // INVISIBLE keeps the back button's space in the layout, while GONE on skip lets
                // the row reflow.
                bottomBinding.genreRegisterBack.setVisibility(View.INVISIBLE);
                break;
            case changeInHome:
            case changeInMyPage:
                mBinding.genreRegisterInfoSub.setText("興味のある番組ジャンルを選択してください");
                bottomBinding.genreRegisterSkip.setVisibility(View.GONE);
                break;
        }

        // First indicator on marks this as step one of two.
        bottomBinding.genreRegisterIndicator1.setImageResource(R.drawable.ic_genre_indicator_on);
        bottomBinding.genreRegisterIndicator2.setImageResource(R.drawable.ic_genre_indicator_off);

        mBinding.genreRegisterBottom.genreRegisterBack.setOnClickListener(v1 -> back());

        mBinding.genreRegisterBottom.genreRegisterNext.setOnClickListener(v2 -> next());

        mBinding.genreRegisterBottom.genreRegisterSkip.setOnClickListener(v3 -> {
            sendSkipEvent("A-0-1");
            skip();
        });

        GenreRegisterManager m = GenreRegisterManager.getInstance();
        // State must be loaded before createFirstView, which reads the same manager and may return
        // null when there is no overlay to show.
        m.load();
        final FirstView firstView = m.createFirstView(env.context, getMode(), new FirstView.FirstViewTouchListener() {
            @Override
            public void onTouch() {
                // Touching the overlay moves focus back to the screen through the base class.
                requestFocus();
            }
        });

        if (firstView != null) {
            ((ViewGroup) v).addView(firstView);
            // Move accessibility focus to the overlay once it has been laid out
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final FragmentActivity fragmentActivity = FragmentGenreRegisterProgram.this.getActivity();
                    // A null activity means the fragment was detached during the delay, so focus
                    // is not moved.
                    if (fragmentActivity != null) {
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                firstView.setFocusable(true);
                                firstView.setFocusableInTouchMode(true);
                                firstView.requestFocus();
                                firstView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                        });
                    }
                }
            }, 1000L);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KarteManager.getInstance().sendViewEvent("select_program_genre", "番組を見つけよう（番組ジャンル）");
    }

    @Override
    protected GenreAdapter createAdapter() {
        return new GenreProgramAdapter(getContext(), getMode(), this);
    }

    @Override
    public void onGenreSelected(int i, Genre g) {
        GenreRegisterManager m = GenreRegisterManager.getInstance();
        // true here, where the personality step passes false. The next button is not restyled
        // here, so next() is always reachable.
        m.changeSelectedGenre(g, true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void next() {
        // Passes on the same mode, so both steps agree on which bottom controls to hide and where
        // the flow ends.
        FragmentGenreRegisterPersonality f = FragmentGenreRegisterPersonality.newInstance(getMode());
        env.act.addFragment(f);
    }
}
