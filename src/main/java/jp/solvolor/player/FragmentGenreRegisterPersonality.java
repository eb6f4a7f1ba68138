/*
 * Second and last step of genre registration, where the user picks personality genres and
 * confirms. Each tap goes to the shared GenreRegisterManager singleton, and next() saves that
 * selection, joins the program and personality picks into one id list, logs them and publishes
 * them. In register mode the presenter then fetches suggested programs for the current area, and
 * its success callback either skips on an empty result or opens the result fragment. In the two
 * change modes the full-screen flow is cleared instead. The presenter field must be injected
 * before next() can run.
 */
package jp.solvolor.player;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dagger.android.support.AndroidSupportInjection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.contract.GenreRegisterPersonalityContract;
import jp.solvolor.player.databinding.LayoutGenreRegisterBottomBinding;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.genre.GenreAdapter;
import jp.solvolor.player.genre.GenrePersonalityAdapter;
import jp.solvolor.player.genre.GenreRegisterManager;
import jp.solvolor.player.model.event.UpdateSelectedGenreEvent;
import jp.solvolor.player.model.genre.GenreStationList;
import jp.solvolor.presenter.GenreRegisterPresenter;
import jp.solvolor.singleton.StationsByArea;

public class FragmentGenreRegisterPersonality extends FragmentGenreRegister implements GenreAdapter.OnSelectedGenreListener, GenreRegisterPersonalityContract.GenreRegisterPersonalityView {

    /**
     * Bottom-bar binding kept in a field because toggleDisableBtnNext() restyles its next button
     * after every selection.
     */
    LayoutGenreRegisterBottomBinding bottomBinding;

    @Inject
    public GenreRegisterPresenter presenter;

    /**
     * Empty constructor kept; arguments travel only through newInstance's Bundle.
     */
    public FragmentGenreRegisterPersonality() {

    }

    /**
     * Stores the mode as its int value, which next() turns back into an enum with valueOf.
     */
    public static FragmentGenreRegisterPersonality newInstance(GenreRegisterManager.GenreRegisterMode mode) {
        Bundle args = new Bundle();
        args.putInt(ARG_REGISTER_MODE, mode.value);

        FragmentGenreRegisterPersonality fragment = new FragmentGenreRegisterPersonality();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds mBinding, so the bottom bar can only be read after this call.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bottomBinding = mBinding.genreRegisterBottom;

        // Only change modes hide skip, so skipping is offered just during first registration.
        switch (getMode()) {
            case register:
                mBinding.genreRegisterInfoSub.setText("興味のある出演者ジャンルを最大3つ選択してください");
                break;
            case changeInHome:
            case changeInMyPage:
                mBinding.genreRegisterInfoSub.setText("興味のある出演者ジャンルを選択してください");
                bottomBinding.genreRegisterSkip.setVisibility(View.GONE);
                break;
        }

        // Second indicator on and first off marks this as the second of the two genre steps.
        bottomBinding.genreRegisterIndicator1.setImageResource(R.drawable.ic_genre_indicator_off);
        bottomBinding.genreRegisterIndicator2.setImageResource(R.drawable.ic_genre_indicator_on);
        bottomBinding.genreRegisterNext.setText("完了");

        // Styles the next button for whatever selection the manager already holds, before any tap.
        toggleDisableBtnNext();

        mBinding.genreRegisterBottom.genreRegisterBack.setOnClickListener(v1 -> back());

        mBinding.genreRegisterBottom.genreRegisterNext.setOnClickListener(v2 -> next());

        mBinding.genreRegisterBottom.genreRegisterSkip.setOnClickListener(v3 -> {
            sendSkipEvent("A-0-2");
            skip();
        });

        requestFocus();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection runs before the base setup and before any click can reach next(), which calls
        // the presenter.
        AndroidSupportInjection.inject(this);

        super.onViewCreated(view, savedInstanceState);
        KarteManager.getInstance().sendViewEvent("select_personality_genre", "番組を見つけよう（出演者ジャンル）");
    }

    @Override
    protected GenreAdapter createAdapter() {
        return new GenrePersonalityAdapter(getContext(), getMode(), this);
    }

    @Override
    public void onGenreSelected(int i, Genre g) {
        GenreRegisterManager m = GenreRegisterManager.getInstance();
        m.changeSelectedGenre(g, false);
        mAdapter.notifyDataSetChanged();
        toggleDisableBtnNext();
    }

    @Override
    public void onGetSuggestProgramSuccess(GenreStationList genreStationList) {
        // An empty suggestion list skips the result screen entirely, rather than showing zero
        // programs.
        if (genreStationList.getTotalSize() == 0) {
            skip();
        } else {
            env.act.addFragment(FragmentGenreRegisterResult.newInstance(genreStationList));
        }
    }

    @Override
    protected void next() {
        final GenreRegisterManager m = GenreRegisterManager.getInstance();
        // Saved before the empty check, so even an empty selection is persisted.
        m.save();

        boolean isRegister = GenreRegisterManager.GenreRegisterMode.valueOf(getArguments().getInt(ARG_REGISTER_MODE)) == GenreRegisterManager.GenreRegisterMode.register;
        // With nothing selected, register mode skips ahead, while change modes just stay on this
        // screen.
        if (m.getSelectedGenreList().size() == 0) {
            if (isRegister) {
                skip();
            }
            return;
        }

        // Program ids come first, then personality ids, in one list that is both published on the
        // bus and sent to the presenter.
        ArrayList<String> selectedGenreList = new ArrayList<>();

        String genreRegisterProgram = "";
        for (Genre g : m.getSelectedProgramGenreList()) {
            selectedGenreList.add(g.id);
            genreRegisterProgram = addGenreName(genreRegisterProgram, g.name);
        }

        String genreRegisterPersonality = "";
        for (Genre g : m.getSelectedPersonalityGenreList()) {
            selectedGenreList.add(g.id);
            genreRegisterPersonality = addGenreName(genreRegisterPersonality, g.name);
        }

        // Logging happens before publishing and before the mode branch, so every non-empty confirm
        // is recorded.
        sendTDClickEvent(genreRegisterProgram, genreRegisterPersonality);
        RxBus.publish(new UpdateSelectedGenreEvent(selectedGenreList));

        if (isRegister) {
            String areaId = StationsByArea.getInstance().getCurrentLocationId();
            presenter.getSuggestProgram(areaId, selectedGenreList);

            // The registered flag is written only in register mode, right after the suggestion
            // request is issued.
            env.act.solvolor.pref().edit().putBoolean("genre_registered", true).commit();
        } else {
            // Change modes skip the suggestion request and just close the full-screen flow.
            env.act.getFragmentController().clearFullScreenFragment();
        }
    }

    private void toggleDisableBtnNext() {
        // Register mode returns at once, so the button is never restyled as disabled there.
        if (getMode() == GenreRegisterManager.GenreRegisterMode.register) {
            return;
        }

        // An empty selection picks the back-button drawable and grey text; any selection picks the
        // next drawable and white text.
        boolean isDisable = GenreRegisterManager.getInstance().getSelectedGenreList().size() == 0;

        final String btnBackground = isDisable ? "#DDDDDD" : "#FFFFFF";
        final int btnResId = isDisable ? R.drawable.bg_btn_genre_back : R.drawable.bg_btn_genre_next;
        final TextView next = bottomBinding.genreRegisterNext;
        next.setBackgroundResource(btnResId);
        next.setTextColor(Color.parseColor(btnBackground));

    }

    /**
     * Builds a comma-joined list; for example "" then "Rock" gives "Rock", and adding "Jazz" gives
     * "Rock,Jazz".
     */
    private String addGenreName(String genreNames, String genreName) {
        if (!TextUtils.isEmpty(genreNames)) {
            return genreNames + "," + genreName;
        }

        return genreName;
    }

    private void sendTDClickEvent(String genreRegisterProgram, String genreRegisterPersonality) {
        // Stays 0 if reading the config throws, so the event still goes out with a count of 0.
        int genreRegistCount = 0;
        try {
            ConfigurationFileSP pref = SolvolorPref.getConfig(env.context);
            genreRegistCount = pref.getInt("KEY_GENRE_REGIST_COUNT", 0);

            // The stored count rises only when at least one name string is non-empty, and the
            // incremented value is what gets sent.
            if (!TextUtils.isEmpty(genreRegisterProgram) || !TextUtils.isEmpty(genreRegisterPersonality)) {
                pref.edit().putInt("KEY_GENRE_REGIST_COUNT", ++genreRegistCount).commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This default source page stays for both change modes; register mode overrides it, and an
        // unknown mode blanks both page names.
        String refPageName = "A-7-2";
        String nextPageName;

        if (getMode() == GenreRegisterManager.GenreRegisterMode.register) {
            refPageName = "A-0-2";
            nextPageName = "A-0-3";
        } else if (getMode() == GenreRegisterManager.GenreRegisterMode.changeInHome) {
            nextPageName = "A-7-0";
        } else if (getMode() == GenreRegisterManager.GenreRegisterMode.changeInMyPage) {
            nextPageName = "J-1-0";
        } else {
            refPageName = "";
            nextPageName = "";
        }

        HashMap<String, Object> stringMap = new HashMap<>();
        stringMap.put("genre_regist_program", genreRegisterProgram);
        stringMap.put("genre_regist_personality", genreRegisterPersonality);
        stringMap.put("genre_regist_count", genreRegistCount);

        TreasureDataManager.getInstance().sendClickEvent(
                env.getSolvolor(),
                "genre_regist",
                refPageName,
                nextPageName,
                stringMap
        );
    }
}
