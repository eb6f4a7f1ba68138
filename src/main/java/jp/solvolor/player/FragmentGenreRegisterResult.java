/*
 * Final screen of genre registration, showing the suggested programs from the personality step.
 * The station list travels through the fragment's argument Bundle and is put into base-class
 * fields. showGenreResult renders it, and the header shows its total count. Only the skip control
 * stays visible in the bottom bar.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentGenreRegisterResultBinding;
import jp.solvolor.player.databinding.LayoutGenreRegisterBottomBinding;
import jp.solvolor.player.model.genre.GenreStationList;

public class FragmentGenreRegisterResult extends FragmentGenreBase {

    static String ARG_GENRE_STATION_LIST;

    FragmentGenreRegisterResultBinding mBinding;

    public FragmentGenreRegisterResult() {

    }

    /**
     * The list must be Serializable, because it is stored in the arguments Bundle and read back in
     * onCreateView.
     */
    public static FragmentGenreRegisterResult newInstance(GenreStationList genreStationList) {
        Bundle args = new Bundle();

        FragmentGenreRegisterResult fragment = new FragmentGenreRegisterResult();
        args.putSerializable(ARG_GENRE_STATION_LIST, genreStationList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentGenreRegisterResultBinding.inflate(inflater, container, false);

        // Search type and list go into base fields before showGenreResult and totalCount, which
        // work on them.
        mSearchType = V6FragmentLookUpResult.SearchType.GENRE_SELECT_RESULT;
        mGenreStationList = (GenreStationList) getArguments().getSerializable(ARG_GENRE_STATION_LIST);

        showGenreResult(mBinding.genreResults, "A-0-3");

        int size = totalCount();
        mBinding.genreRegisterInfoMain.setText("番組が" + size + "件見つかりました！");
        mBinding.genreRegisterInfoSub.setText("今すぐ聴いてみよう！");

        LayoutGenreRegisterBottomBinding bottomBinding = mBinding.genreRegisterBottom;
        // Indicators, back and next are all hidden, so skip is the only bottom control left.
        bottomBinding.genreRegisterIndicator1.setVisibility(View.GONE);
        bottomBinding.genreRegisterIndicator2.setVisibility(View.GONE);
        bottomBinding.genreRegisterBack.setVisibility(View.GONE);
        bottomBinding.genreRegisterNext.setVisibility(View.GONE);

        // The skip click only sends a click event with an empty parameter map.
        mBinding.genreRegisterBottom.genreRegisterSkip.setOnClickListener(v -> TreasureDataManager.getInstance().sendClickEvent(
            env.getSolvolor(),
            "tutorial_skip",
            "A-0-3",
            "A-0-4",
            new HashMap<String, Object>()
        ));

        return mBinding.getRoot();
    }

    @Override
    protected int getExpandViewTop(int position) {
        // Returns the top of the rendered row if it exists, else 0; with three rows, position 5
        // gives 0.
        if (mBinding.genreResults.getChildCount() > position)
            return mBinding.genreResults.getChildAt(position).getTop();
        else
            return 0;
    }

}
