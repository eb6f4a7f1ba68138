/*
 * Drives the first-run tutorial as a chain of highlight overlays. prepare shows a lock view on
 * first start. clickTutorialItemsProcess logs the chosen route, stores its mode in this shared
 * singleton and publishes a show event. showTutorialNext and the popular-program methods then add
 * FragmentTutorialTransition overlays around views measured by createRect, and each overlay's
 * callback performs the highlighted action. The popular-program steps clear mMode before showing
 * and restore it in the callback, so each step runs once per tap-through.
 */
package jp.solvolor.singleton;

import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.Player.R;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.FragmentController;
import jp.solvolor.player.FragmentTutorialTransition;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentEnjoy;
import jp.solvolor.player.V6FragmentHome;
import jp.solvolor.player.V6FragmentLive;
import jp.solvolor.player.V6FragmentPopularProgram;
import jp.solvolor.player.model.event.TutorialShowEvent;
import jp.solvolor.player.pager.TabLayout;
import jp.solvolor.player.view.MainDirectionalMenu;

public class TutorialManager {

    private static TutorialManager instance;

    /**
     * Lazily creates the single instance, so mMode and viewHolder persist between calls from
     * different screens.
     */
    public static TutorialManager getInstance() {
        if (instance == null) {
            instance = new TutorialManager();
        }
        return instance;
    }

    /**
     * Current tutorial route; null means no step is pending, which makes the popular-program
     * methods do nothing.
     */
    private FragmentTutorialTransition.Mode mMode;
    /**
     * Live-list row captured when the live route is chosen; it keeps its old value when no live
     * child fragment is found.
     */
    private RecyclerView.ViewHolder viewHolder;

    /**
     * チュートリアルの起動シーケンス
     * @param env Fragment環境クラス
     */
    public void prepare(SolvolorFragmentEnv env) {

        // firstStart is read through PreferencesUtils with default true, while genre_registered is
        // read from the app's own preferences with default false, so a fresh install shows the
        // lock.
        boolean firstStart = PreferencesUtils.getBoolean(env.context, "firstStart", true);
        boolean isGenreRegistered = env.getSolvolor().pref().getBoolean("genre_registered", false);
        if (firstStart && !isGenreRegistered) {

            // チュートリアルの表示
            // ユーザーのロックを立てる
            env.act.findViewById(R.id.tutorial_lock).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes full-screen fragments and sends the selection analytics event. For every route but
     * APP_GUIDE, it then pops the current fragment, stores the mode and publishes
     * TutorialShowEvent. APP_GUIDE instead opens the guide fragment and leaves mMode unchanged.
     */
    public void clickTutorialItemsProcess(SolvolorFragmentEnv env, FragmentTutorialTransition.Mode mMode) {

        if (env.context == null) {
            return;
        }

        FragmentController controller = env.act.getFragmentController();
        controller.clearFullScreenFragment();
        HashMap<String, Object> option = new HashMap<>();
        // Each route sends the same event, with its own tutorial_type value and source screen id.
        switch (mMode) {
            case LIVE_PROGRAM:
                option.put("tutorial_type", "4");
                // 画面の状態で遷移先を指定
                Fragment lastFragment = controller.currentFragment();
                // The row is looked up only when the home screen is current, taking the current
                // view holder from its first V6FragmentLive child.
                if (lastFragment instanceof V6FragmentHome) {
                    List<Fragment> fragments = lastFragment.getChildFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof V6FragmentLive) {
                            viewHolder = ((V6FragmentLive) fragment).getCurrentViewHolder();
                            break;
                        }
                    }
                }
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), TreasureDataManager.TD_EVENT_NAME_TUTORIAL_SELECT, TreasureDataManager.TD_SCREEN_ID_PROGRAM_DETAILS_LIVE, TreasureDataManager.TD_SCREEN_ID_HOME_LIVE, option);
                break;

            case POPULAR_PROGRAM:
                option.put("tutorial_type", "1");
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), TreasureDataManager.TD_EVENT_NAME_TUTORIAL_SELECT, TreasureDataManager.TD_SCREEN_ID_PROGRAM_DETAILS_LIVE, TreasureDataManager.TD_SCREEN_ID_HOME_POPULAR_PROGRAM, option);
                break;

            case SEARCH:
                option.put("tutorial_type", "3");
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), TreasureDataManager.TD_EVENT_NAME_TUTORIAL_SELECT, TreasureDataManager.TD_SCREEN_ID_PROGRAM_DETAILS_LIVE, TreasureDataManager.TD_SCREEN_ID_PROGRAM_SEARCH, option);
                break;

            case PROGRAM_TIMELINE:
                option.put("tutorial_type", "2");
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), TreasureDataManager.TD_EVENT_NAME_TUTORIAL_SELECT, TreasureDataManager.TD_SCREEN_ID_PROGRAM_DETAILS_LIVE, TreasureDataManager.TD_SCREEN_ID_PROGRAM_LIST, option);
                break;

            case APP_GUIDE:
                option.put("tutorial_type", "10");
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), TreasureDataManager.TD_EVENT_NAME_TUTORIAL_SELECT, TreasureDataManager.TD_SCREEN_ID_PROGRAM_DETAILS_LIVE, TreasureDataManager.TD_SCREEN_ID_APP_HOWTO_GUIDE, option);
                V6FragmentEnjoy in = V6FragmentEnjoy.create(true);
                env.act.addFragment(in);
                // Returning here skips popFragment, the mode update and the show event, so a mode
                // stored by an earlier choice remains.
                return;  // 以下処理は飛ばす
        }
        controller.popFragment();
        this.mMode = mMode;
        RxBus.publish(new TutorialShowEvent());
        PreferencesUtils.putBoolean(env.context, "firstStartDetail", false);

        // Runs after popFragment, so it notifies the V6FragmentLive children of whichever fragment
        // is current after the pop.
        for (Fragment fragment : env.act.getFragmentController().currentFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof V6FragmentLive) {
                ((V6FragmentLive) fragment).onShowThisPage();
            }
        }
    }

    /**
     * Expects mMode to have been set by clickTutorialItemsProcess: switching on a null mode
     * throws, and APP_GUIDE or any unlisted mode leaves targetView null and returns.
     */
    public void showTutorialNext(SolvolorFragmentEnv env, ActCustomSchema act) {
        View targetView = null;

        switch (mMode) {
            case LIVE_PROGRAM:
                if (viewHolder == null) {
                    return;
                }
                RectF viewRect = createRect(env.act, viewHolder.itemView);
                // The callback reads the viewHolder field when it runs, so a later live choice
                // changes which row is clicked.
                act.addFragment(FragmentTutorialTransition.newInstance(mMode, viewRect, () -> viewHolder.itemView.callOnClick()));
                return;
            case PROGRAM_TIMELINE:
                targetView = act.findViewById(R.id.ll_program_guide_container);
                break;

            case POPULAR_PROGRAM:
                showTutorialToPopular(act);
                return;

            case SEARCH:
                targetView = act.findViewById(R.id.ll_lookup_container);
                break;
        }

        if (targetView == null) {
            return;
        }

        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        RectF rect = createRect(act, targetView);
        // Narrows the highlight by a sixth of the width on each side and raises its top by 4
        // scaled pixels. For rect.left 0, width 600 and scaledDensity 3, it spans 100 to 500 and
        // starts 12 px above the view; width / 6 is integer division.
        float left = rect.left + targetView.getWidth() / 6;
        float top = rect.top - (int) (4 * dm.scaledDensity);
        float right = rect.left + targetView.getWidth() - targetView.getWidth() / 6;
        float bottom = rect.top + targetView.getHeight();
        RectF topRect = new RectF(left, top, right, bottom);

        // The tap handler switches the bottom navigation to the page matching the mode; other
        // modes do nothing.
        act.addFragment(FragmentTutorialTransition.newInstance(mMode, topRect, () -> {
            FragmentController controller = act.getFragmentController();
            switch (mMode) {
                case PROGRAM_TIMELINE:
                    controller.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.PROGRAM_GUIDE, true);
                    break;

                case SEARCH:
                    controller.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.LOOK_UP, true);
                    break;
            }
        }));
    }

    public void showTutorialToPopular(ActCustomSchema act) {

        // Acts only while mMode is POPULAR_PROGRAM; clearing it first makes a repeated call a
        // no-op until the overlay's callback restores the mode.
        if (mMode == FragmentTutorialTransition.Mode.POPULAR_PROGRAM) {

            mMode = null;

            TabLayout tabLayout = act.findViewById(R.id.sliding_tabs);
            int count = tabLayout.getAdapter().getItemCount();
            // Targets the tab just before the middle: with 6 tabs, position is 6 / 2 - 1 = 2; with
            // 5 tabs, it is 5 / 2 - 1 = 1.
            int position = count / 2 - 1;

            View targetView = tabLayout.findViewHolderForAdapterPosition(position).itemView;
            RectF rect = createRect(act, targetView);
            // createRect stores the width in right, so adding left yields the absolute right edge:
            // left 40 and width 200 give 240.
            rect.right += rect.left;
            act.addFragment(FragmentTutorialTransition.newInstance(FragmentTutorialTransition.Mode.POPULAR_PROGRAM, rect, () -> {
                mMode = FragmentTutorialTransition.Mode.POPULAR_PROGRAM;
                tabLayout.setCurrentItem(position, true);
            }));
        }
    }

    public void showTutorialPopular(SolvolorFragmentEnv env, int position) {

        if (mMode == FragmentTutorialTransition.Mode.POPULAR_PROGRAM) {

            mMode = null;

            // The no-argument Handler posts to the calling thread's Looper; after 100 ms, the row
            // at position is looked up in the current V6FragmentPopularProgram list.
            new Handler().postDelayed(() -> {
                try {

                    // Any RuntimeException, such as a failed cast or a missing row, is swallowed,
                    // so the step ends silently with mMode left null.
                    View targetView = ((V6FragmentPopularProgram)env.getFragment()).recyclerView
                            .findViewHolderForAdapterPosition(position)
                            .itemView;
                    RectF rect = createRect(env.act, targetView);

                    env.act.addFragment(FragmentTutorialTransition.newInstance(FragmentTutorialTransition.Mode.POPULAR_PROGRAM, rect, () -> {
                        mMode = FragmentTutorialTransition.Mode.POPULAR_PROGRAM;
                        targetView.callOnClick();
                    }));

                } catch (RuntimeException e) {
                    // 対象のビューが取れない場合は何もしない
                }
            }, 100);
        }
    }

    /**
     * Checks mMode only when the delayed task runs and never restores it, so this thumbnail
     * overlay ends the popular-program chain; its callback clicks the play button.
     */
    public void showTutorialPopularPlay(SolvolorFragmentEnv env) {
        new Handler().postDelayed(() -> {

            if (mMode == FragmentTutorialTransition.Mode.POPULAR_PROGRAM) {

                mMode = null;

                // サムネイル
                View targetView = env.act.findViewById(R.id.ivProgram);
                RectF rect = createRect(env.act, targetView);
                rect.right += rect.left;

                env.act.addFragment(FragmentTutorialTransition.newInstance(FragmentTutorialTransition.Mode.POPULAR_PROGRAM, rect, () -> {

                    View targetPlayView = env.act.findViewById(R.id.btnPlay);
                    targetPlayView.callOnClick();
                }));
            }
        }, 100);
    }

    /**
     * Returns window coordinates shifted up by the status bar height, with right holding the
     * view's width rather than its right edge: a 200 by 100 view at (30, 300) with a 75 px status
     * bar gives RectF(30, 225, 200, 325).
     */
    private RectF createRect(ActCustomSchema act, View targetView) {

        int statusBarHeight = act.getStatusBarHeight();
        int[] realTargetViewLocation = new int[2];
        targetView.getLocationInWindow(realTargetViewLocation);
        return new RectF(realTargetViewLocation[0], realTargetViewLocation[1] - statusBarHeight, targetView.getWidth(), realTargetViewLocation[1] + targetView.getHeight() - statusBarHeight);
    }

}
