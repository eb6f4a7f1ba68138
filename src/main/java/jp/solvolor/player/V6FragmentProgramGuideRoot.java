/*
 * Hosts the program guide in its own container and returns it to a fresh guide. onViewCreated adds
 * a guide only when the container is empty, so a recreated view keeps the guide it has. Between
 * onResume and onPause it listens for AreaChangeEvent on RxBus, pops every back stack entry and,
 * if visible, replaces the guide with a new one. When it is shown again with an empty back stack,
 * the guide is also replaced.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.AreaChangeEvent;

public class V6FragmentProgramGuideRoot extends BaseFragment {

    /**
     * Holds the area-change subscription; onPause clears it.
     */
    private CompositeDisposable compositeDisposable;

    public static V6FragmentProgramGuideRoot newInstance() {
        return new V6FragmentProgramGuideRoot();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        compositeDisposable = new CompositeDisposable();

        // Checking the container first stops a second guide being stacked when the view is
        // recreated.
        if (getChildFragmentManager().findFragmentById(getContainerId()) == null) {
            V6FragmentProgramGuide fragmentProgramGuide = V6FragmentProgramGuide.newInstance();

            getChildFragmentManager().beginTransaction()
                    .replace(getContainerId(), fragmentProgramGuide)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAreaChangeListener();
    }

    @Override
    public void onPause() {
        compositeDisposable.clear();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reload the program guide when shown again with nothing on the back stack
        boolean fragAtTopBack = getChildFragmentManager().getBackStackEntryCount() == 0;
        if (!hidden && fragAtTopBack) {
            gotoProgramGuide();
        }
    }

    /**
     * Setup listener for area change
     */
    private void setupAreaChangeListener() {
        // Clearing first means repeated onResume calls never leave more than one listener active.
        compositeDisposable.clear();

        Disposable disposableAreaChange = RxBus.listen(AreaChangeEvent.class)
                .subscribe(input -> {
                    // Remove toàn bộ các fragment đang có trừ fragment đầu tiên
                    while (getChildFragmentManager().getBackStackEntryCount() > 0) {
                        // The pop is immediate, so the count drops on each pass; a deferred pop
                        // would leave the count unchanged and the loop would never end.
                        getChildFragmentManager().popBackStackImmediate();
                    }

                    // Only go back to the program guide while this screen is visible
                    if (!isHidden()) {
                        gotoProgramGuide();
                    }
                }, throwable -> throwable.printStackTrace());

        compositeDisposable.add(disposableAreaChange);
    }

    /**
     * Always a new guide instance, so it reloads rather than reuses the old one.
     */
    private void gotoProgramGuide() {
        V6FragmentProgramGuide fragmentProgramGuide = V6FragmentProgramGuide.newInstance();
        replaceFragment(fragmentProgramGuide);
    }

    /**
     * The guide lives in layout_root inside v6_frag_root, and onViewCreated uses this id to find
     * and place it.
     */
    @Override
    protected int getContainerId() {
        return R.id.layout_root;
    }
}
