/*
 * Manages the fragments of the ActCustomSchema activity through its support FragmentManager. Each
 * bottom-menu tab is a fragment in R.id.fl_fragment_container, tagged and back-stacked under its
 * menu item's tag. Each tab keeps its own screens in a child FragmentManager, with the current one
 * in R.id.layout_root. Switching tabs detaches the primary navigation fragment and attaches or
 * creates the target, while popFragment, clearFullScreenFragment and clearAllFragment unwind the
 * activity back stack to different depths. A single dialog at a time is shown under a fixed tag.
 */
package jp.solvolor.player;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.solvolor.player.view.MainDirectionalMenu;

public class FragmentController {
    private ActCustomSchema actCustomSchema;
    public FragmentController(ActCustomSchema actCustomSchema) {
        this.actCustomSchema = actCustomSchema;
    }

    /**
     * 今のフラグメントを返す。
     */
    public Fragment currentFragment() {
        Fragment container = rootFragment();
        if (container == null) {
            return null;
        }
        // Looks up the screen inside the current tab, so the result is null whenever no tab
        // fragment sits in the container.
        return container.getChildFragmentManager().findFragmentById(R.id.layout_root);
    }
    /**
     * R.id.fl_fragment_container に居る Radiko基本UIのフラグメントを返す。
     **/
    public Fragment rootFragment() {
        return actCustomSchema.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }
    /**
     * R.id.fragment_container に居るフラグメントを返す。
     */
    public Fragment fullScreenFragment() {
        return actCustomSchema.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * メニュー項目のフラグメントを表示する
     */
    public void replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem menuItem) {
        replaceButtonNavigationFragment(menuItem, false);
    }

    /**
     * When executePendingTransactions is true, the commit is tried synchronously so the tab's
     * child back stack can be cleared right after; otherwise everything is committed
     * asynchronously and the child stack is left as it is.
     */
    public void replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem menuItem, Boolean executePendingTransactions) {

        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //すでにセットされているフラグメントを非表示にする
        Fragment currentFragment = fragmentManager.getPrimaryNavigationFragment();
        if (currentFragment != null) {
            // Detaching keeps the tab fragment and its child back stack in the manager, so coming
            // back to that tab later restores its screens through attach below.
            fragmentTransaction.detach(currentFragment);
        }

        // すでにアタッチされている場合はそのフラグメントを表示
        Fragment fragment = fragmentManager.findFragmentByTag(menuItem.getTag());
        if (fragment == null) {
            // フラグメントを生成
            fragment = createBaseFragment(menuItem);
            fragmentTransaction.add(R.id.fl_fragment_container, fragment, menuItem.getTag());
            // The back stack entry is named by the tag, which is the name clearFullScreenFragment
            // later pops back to.
            fragmentTransaction.addToBackStack(menuItem.getTag());
        } else {
            fragmentTransaction.attach(fragment);
        }
        
        // 表示するフラグメントをマーク
        fragmentTransaction.setPrimaryNavigationFragment(fragment);

        if (executePendingTransactions) {
            try {
                // commitNow throws IllegalStateException for a transaction that called
                // addToBackStack, so a newly created tab always falls through to the asynchronous
                // commit below; only re-attached tabs commit immediately.
                fragmentTransaction.commitNow();
            } catch (IllegalStateException e) {
                //if already commit the state
                fragmentTransaction.commit();
            }
        } else {
            fragmentTransaction.commit();
        }
        
        //最初のfragmentを取得
        Fragment v6MainMenuDirectionalFragment = fragmentManager.getFragments().get(0);
        // Acts only when the first fragment in the manager's list is the main menu, and runs even
        // when the commit above was queued rather than executed.
        if (v6MainMenuDirectionalFragment instanceof V6MainMenuDirectionalFragment) {
            ((V6MainMenuDirectionalFragment) v6MainMenuDirectionalFragment).setCurrentTab(menuItem);
        }
        //現在表示するフラグメントの手前にあるフラグメントを全て削除
        if (executePendingTransactions) {
            // After an asynchronous commit, the new fragment is not added yet, so
            // resetBaseFragment returns without popping anything.
            resetBaseFragment(fragment);
        }
    }

    /**
     * キーに表示されているフラグメントの取得。
     */
    public Fragment getShowingFragmentByMenuItem(@NonNull MainDirectionalMenu.MenuItem menuItem) {
        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();
        Fragment navigationFragment = fragmentManager.findFragmentByTag(menuItem.getTag());
        if (navigationFragment == null) {
            return null;
        }

        FragmentManager childFragmentManager = navigationFragment.getChildFragmentManager();
        // Returns the first fragment in the tab's child manager list; the method returns null
        // above when the tab has never been created.
        return childFragmentManager.getFragments().get(0);
    }

    /**
     * フラグメントの生成。
     */
    @NonNull
    private Fragment createBaseFragment(MainDirectionalMenu.MenuItem menuItem) {
        switch (menuItem) {
            case HOME:
                return V6FragmentHomeRoot.newInstance();
            case PROGRAM_GUIDE:
                return V6FragmentProgramGuideRoot.newInstance();
            case LOOK_UP:
                return V6FragmentLookUpRoot.newInstance();
            case MY_FAVORITE:
                return V6FragmentMyFavoriteRoot.newInstance();
            case MY_PAGE:
                return FragmentMyPageRoot.newInstance();
        }
        // Reached for any menu item outside the five cases handled above.
        throw new IllegalArgumentException();
    }

    /**
     * 表示するフラグメントの手前にあるフラグメントを全て削除する
     */
    private void resetBaseFragment(Fragment baseFragment) {
        if (!baseFragment.isAdded()) {
            return;
        }

        FragmentManager fragmentManager = baseFragment.getChildFragmentManager();
        while (fragmentManager.getBackStackEntryCount() > 0) {
            // Each pop runs immediately, so the count re-read by the loop drops until the child
            // back stack is empty.
            fragmentManager.popBackStackImmediate();
        }
    }
    /**
     * １つ前のフラグメントに戻る
     */
    public void popFragment() {
        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();

        Fragment fragment = fullScreenFragment();
        //fullScreenFragmentの1つ前を表示させる
        //最上部の場合は処理を抜ける
        if (fragment != null && !(fragment instanceof V6MainMenuDirectionalFragment) && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack(
                    fragment.getClass().getSimpleName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
            );
            return;
        }

        // rootの場合は前のタブ画面へ
        if (fragmentManager.getFragments().size() >= 1) {
            Fragment didRemoveFragment = fragmentManager.getFragments().get(
                    fragmentManager.getFragments().size() - 1
            );
            // The last fragment in the list is treated as the visible one. A BaseFragment with an
            // empty child back stack is at the start of its tab, so leaving it asks whether to
            // quit the app instead of popping.
            if (didRemoveFragment instanceof BaseFragment && didRemoveFragment.getChildFragmentManager().getBackStackEntryCount() <= 0) {
                //タブの先頭の場合はアプリを終了するかの確認ダイアログを表示する
                actCustomSchema.exit_dialog();
                return;
            }
        }

        fragmentManager.popBackStack();
    }

    /** フルスクリーンフラグメントを除去する。
     * 表示しているRoot以外のタブのFragmentを除去する
     */
    public void clearFullScreenFragment() {
        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();

        // BackStackがないときは処理しない
        boolean hasBackStack = fragmentManager.getBackStackEntryCount() > 1;
        if (!hasBackStack) {
            return;
        }

        // rootの場合は処理しない
        if (isRootFragment()) {
            return;
        }

        Fragment fragment = fullScreenFragment();
        if (fragment == null) {
            return;
        }

        //メインメニューの場合は処理を止める
        if (fragment instanceof V6MainMenuDirectionalFragment) {
            return;
        }

        // rootのFragmentまで戻す (0 = rootのFragmentは残す)
        Fragment rootFragment = rootFragment();
        if (rootFragment == null) {
            return;
        }

        String tag = rootFragment.getTag();
        if (tag == null) {
            return;
        }

        // Flag 0 pops every entry above the one named by the tab's tag and keeps that entry; for
        // example, a stack of tab, A, B becomes just tab.
        fragmentManager.popBackStack(tag, 0);
    }
    
    /** 最前面のフラグメントがrootか
     */
    private boolean isRootFragment() {
        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();
        final int indexOfFragment = fragmentManager.getFragments().size() - 1;
        // The last fragment in the manager's list is compared by identity with the fragment in
        // fl_fragment_container.
        final Fragment topFragment = fragmentManager.getFragments().get(indexOfFragment);

        return topFragment == rootFragment();
    }

    /**
     * 全てのフラグメントを削除する。
     */
    public void clearAllFragment() {
        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();
        // The whole back stack is popped synchronously first, so the removals below act on the
        // state left after every pop.
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment currentFragment = fragmentManager.getPrimaryNavigationFragment();
        //すでにセットされているフラグメントを非表示にする
        if (currentFragment != null) {
            fragmentTransaction.detach(currentFragment);
        }

        //タブのフラグメントを除去
        for (MainDirectionalMenu.MenuItem menu : MainDirectionalMenu.MenuItem.values()) {
            Fragment fragment = fragmentManager.findFragmentByTag(menu.getTag());
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
        }

        fragmentTransaction.commit();
    }

    private static final String TAG_DIALOG_FRAGMENT = "TAG_DIALOG_FRAGMENT";
    public void showDialogFragment(DialogFragment dialogFragment) {
        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_DIALOG_FRAGMENT);

        // Only one dialog is kept under TAG_DIALOG_FRAGMENT; an existing one is dismissed before
        // the new one is shown under the same tag.
        if (fragment instanceof DialogFragment) {
            // すでに表示されていたら閉じる
            ((DialogFragment) fragment).dismiss();
        }

        dialogFragment.show(fragmentManager, TAG_DIALOG_FRAGMENT);
    }

    public boolean isShowDialogFragment() {
        FragmentManager fragmentManager = actCustomSchema.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_DIALOG_FRAGMENT);
        // True while a DialogFragment is found under the shared tag; false when none is found or
        // the tag holds another kind of fragment.
        return fragment instanceof DialogFragment;
    }
}
