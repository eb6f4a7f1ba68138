/*
 * Shows the first-run tutorial menu and turns each of its five items into a call on the shared
 * TutorialManager. When the view is created, it first commits genre_registered as true to the
 * activity's preferences, so the flag is written as soon as the menu appears, before any item is
 * tapped. Each item then passes the fragment's env and one FragmentTutorialTransition.Mode to
 * clickTutorialItemsProcess, which decides what follows.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.player.databinding.FragmentTutorialBinding;
import jp.solvolor.singleton.TutorialManager;

/*
    初回チュートリアル
 */
public class FragmentTutorial extends SolvolorFragmentBase {

    FragmentTutorialBinding binding;

    /**
     * The arguments Bundle is empty, because the fragment needs no input.
     */
    public static FragmentTutorial newInstance() {
        Bundle args = new Bundle();

        FragmentTutorial fragment = new FragmentTutorial();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentTutorial() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTutorialBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // commit() writes synchronously, so the flag is stored before the listeners below are
        // attached.
        env.act.solvolor.pref().edit()
            .putBoolean("genre_registered", true)
            .commit();
        TutorialManager mgr = TutorialManager.getInstance();
        binding.tutorialSearch.setOnClickListener(v -> mgr.clickTutorialItemsProcess(env, FragmentTutorialTransition.Mode.SEARCH));
        binding.tutorialLiveProgram.setOnClickListener(v -> mgr.clickTutorialItemsProcess(env, FragmentTutorialTransition.Mode.LIVE_PROGRAM));
        binding.tutorialPopularProgram.setOnClickListener(v -> mgr.clickTutorialItemsProcess(env, FragmentTutorialTransition.Mode.POPULAR_PROGRAM));
        binding.tutorialProgramTimeline.setOnClickListener(v -> mgr.clickTutorialItemsProcess(env, FragmentTutorialTransition.Mode.PROGRAM_TIMELINE));
        binding.btnDetail.setOnClickListener(v -> mgr.clickTutorialItemsProcess(env, FragmentTutorialTransition.Mode.APP_GUIDE));
    }

}
