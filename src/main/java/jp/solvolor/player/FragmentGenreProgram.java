/*
 * Home-tab genre screen that shows suggested programs for the user's registered genres in the
 * current local area. The list is first drawn from the inherited, initially empty
 * mGenreStationList. onViewCreated injects the presenter and requests suggestions, and
 * onGetSuggestProgramSuccess stores the response and redraws the genre list and the empty-state
 * views. While the screen is resumed, RxBus listeners fetch again when the selected genres or the
 * area change; onPause drops those subscriptions and the presenter's, and onResume subscribes
 * again. The change link and the register button both open genre registration in home-change mode.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.GenreProgramContract;
import jp.solvolor.player.databinding.FragGenreProgramBinding;
import jp.solvolor.player.genre.GenreRegisterManager;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.model.event.UpdateSelectedGenreEvent;
import jp.solvolor.player.model.genre.GenreStationList;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.GenreSelectedRealmDTO;
import jp.solvolor.player.view.MainDirectionalMenu;
import jp.solvolor.presenter.GenreProgramPresenter;

public class FragmentGenreProgram extends FragmentGenreBase implements GenreProgramContract.GenreProgramView {

    /**
     * Holds the views between onCreateView and later callbacks, and is null before the view is
     * inflated.
     */
    private FragGenreProgramBinding mBinding;
    /**
     * Set by AndroidSupportInjection in onViewCreated, so it is still null during onCreateView.
     */
    @Inject
    public GenreProgramPresenter presenter;
    /**
     * Created in onViewCreated before onResume adds subscriptions to it, and cleared in onPause.
     */
    private CompositeDisposable compositeDisposable;

    public static FragmentGenreProgram newInstance() {
        Bundle args = new Bundle();
        FragmentGenreProgram fragment = new FragmentGenreProgram();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Saved state is merged into the arguments so that later reads of the arguments see the
        // restored values.
        if (savedInstanceState != null) {
            getArguments().putAll(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragGenreProgramBinding.inflate(inflater, container, false);
        // This is set before updateGenre builds the list, so detail screens opened from it carry
        // HOME_GENRE.
        mSearchType = V6FragmentLookUpResult.SearchType.HOME_GENRE;
        // Draws the data already present, which is the empty list on first creation, so the
        // empty-state views show until the presenter answers.
        updateGenre();
        updateProgram();
        mBinding.tvGenreRegisterChange.setOnClickListener(this::onClick);
        mBinding.btnGenreRegisterUnregisterd.setOnClickListener(this::onClick);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Injection happens before getSuggestProgram, which calls the presenter, because a request
        // made earlier would hit a null presenter.
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        getSuggestProgram();
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupUpdateGenreProgramListener();
        setupAreaChangeListener();
    }

    @Override
    public void onPause() {
        // clear, unlike dispose, leaves the container usable, so the next onResume can add new
        // subscriptions to it.
        compositeDisposable.clear();
        presenter.clearDisposable();
        super.onPause();
    }

    private void updateGenre() {
        showGenreResult(mBinding.viewGenre, "A-7-0");
        // The two panels never show together: any stored selected genre shows the change link, and
        // no selected genre shows the prompt to register.
        boolean isGenreRegistered = RealmOperation.getSelectedGenre().size() > 0;
        mBinding.viewGenreRegisterChange.setVisibility(isGenreRegistered ? View.VISIBLE : View.GONE);
        mBinding.viewGenreRegisterUnregisterd.setVisibility(isGenreRegistered ? View.GONE : View.VISIBLE);
    }

    private void updateProgram() {
        // countGenreResultSize reflects the latest mGenreStationList, so this must run after the
        // data is replaced.
        boolean isProgramEmpty = countGenreResultSize() == 0;
        mBinding.scrollViewProgram.setVisibility(isProgramEmpty ? View.GONE : View.VISIBLE);
        mBinding.viewEmptyProgram.setVisibility(isProgramEmpty ? View.VISIBLE : View.GONE);
        if (isProgramEmpty) {
            setTextProgramEmpty();
        }
    }

    private void setTextProgramEmpty() {
        //登録ジャンルが選択されている場合の処理
        List<GenreSelectedRealmDTO> genres = RealmOperation.getSelectedGenre();
        // Names are joined with "、" except after the last one, so [A, B, C] gives "A、B、C". An
        // empty selection leaves the text empty.
        int lastIndex = genres.size() - 1;
        String separator = "";
        StringBuilder genreString = new StringBuilder();
        for (int i = 0; i < genres.size(); i++) {
            if (i == lastIndex) separator = "";
            else separator = "、";
            genreString.append(genres.get(i).getName() + separator);
        }
        mBinding.tvRegisteredGenre.setText(genreString);

        SolvolorArea solvolorArea = null;
        // The area lookup is guarded for a missing activity, and a missing area or area name
        // leaves the name in the message empty.
        if (env.act != null) {
            solvolorArea = env.getSolvolor().getLocalArea();
        }
        String areaName = "";
        if (solvolorArea != null) {
            areaName = solvolorArea.name != null ? solvolorArea.name : "";
        }
        String areaText = "に該当する" + areaName + "の番組は\n見つかりませんでした。";
        mBinding.tvCurrentArea.setText(String.format(areaText));

        mBinding.tvEmptyProgram.setText(Html.fromHtml(getString(R.string.empty_genre_program)));
        // Switches the main menu to the look-up tab first, then pushes the genre search onto the
        // root fragment that the controller reports after a 100 ms delay.
        mBinding.btnGenreSearch.setOnClickListener((view) -> {
            ActCustomSchema.mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.LOOK_UP);
            new Handler().postDelayed(() -> {
                BaseFragment rootFragment = (BaseFragment) env.act.getFragmentController().rootFragment();
                rootFragment.addFragment(FragmentGenreSearch.newInstance());
            }, 100);
        });
    }

    private void onClick(View v) {
        env.act.addFragment(FragmentGenreRegisterProgram.newInstance(GenreRegisterManager.GenreRegisterMode.changeInHome));
    }

    private void setupUpdateGenreProgramListener() {
        // Fetches again with the genre ids carried by the event instead of the stored ones, and
        // makes no request when no local area is known.
        Disposable d = RxBus.listen(UpdateSelectedGenreEvent.class)
                .subscribe(
                        event -> {
                            SolvolorArea localArea = env.getSolvolor().getLocalArea();
                            if (localArea == null) return;
                            presenter.getSuggestProgram(localArea.id, event.getGenreIdList());
                        },
                        err -> {
                            err.printStackTrace();
                        }
                );
        compositeDisposable.add(d);
    }

    private void setupAreaChangeListener() {
        // An area change fetches again, using the stored selected genres for the new local area.
        Disposable d = RxBus.listen(AreaChangeEvent.class)
                .subscribe(
                        event -> {
                            getSuggestProgram();
                        },
                        err -> {
                            err.printStackTrace();
                        }
                );
        compositeDisposable.add(d);
    }

    private void getSuggestProgram() {
        // Without a local area no request is made, so the previous list stays on screen.
        if (env.getSolvolor().getLocalArea() == null) return;
        String regionId = env.getSolvolor().getLocalArea().id;
        ArrayList<String> ids = new ArrayList<>();
        for (GenreSelectedRealmDTO g : RealmOperation.getSelectedGenre()) {
            ids.add(g.getId());
        }
        presenter.getSuggestProgram(regionId, ids);
    }

    @Override
    protected int getExpandViewTop(int position) {
        // Returns the top of the genre view at that index inside viewGenre. It returns 0 when the
        // index is past the last child, as happens when no genre matched.
        return mBinding.viewGenre.getChildCount() > position ? mBinding.viewGenre.getChildAt(position).getTop() : 0;
    }

    @Override
    public void onGetSuggestProgramSuccess(GenreStationList response) {
        // The presenter's result replaces the data as a whole, and both views are redrawn because
        // showGenreResult rebuilds from scratch.
        mGenreStationList = response;
        updateGenre();
        updateProgram();
        mBinding.tvGenreRegisterChange.setOnClickListener(this::onClick);
        mBinding.btnGenreRegisterUnregisterd.setOnClickListener(this::onClick);
    }

    public void smoothScrollToTop() {
        // Scrolls the program list back to its top.
        mBinding.scrollViewProgram.fullScroll(View.FOCUS_UP);
    }
}
