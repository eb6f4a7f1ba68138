/*
 * A pager adapter that supplies one fragment for each real page of a looping pager and reuses
 * fragments from the child fragment manager, found by tag. Because the tag is built from the
 * position modulo the real page count, many virtual positions share one fragment. instantiateItem
 * and destroyItem queue attach, add and detach operations on one transaction that is opened when
 * first needed. finishUpdate commits that transaction at once and clears it, so each pager update
 * cycle ends in a single commit. setPrimaryItem moves the menu visibility and the user-visible
 * hint to the current fragment, and the adapter saves no state.
 */
package jp.solvolor.player.pager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.solvolor.player.SolvolorFragmentEnv;

public abstract class FragmentCachePagerAdapter extends InfinitePagerAdapter {
    /**
     * The hosting fragment's child manager, so the page fragments are tied to that fragment's
     * lifecycle.
     */
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    /**
     * The fragment last chosen by setPrimaryItem; null until the pager picks one.
     */
    private Fragment mCurrentPrimaryItem = null;

    public FragmentCachePagerAdapter(SolvolorFragmentEnv env) {
        super(env);
        mFragmentManager = env.getFragment().getChildFragmentManager();
    }

    /**
     * Return the Fragment associated with a specified position.
     * 指定された位置に関連付けられたフラグメントを返します。
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragment tags embed the container id, so a container without an id throws here before
        // any transaction starts.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                                                    + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Opened only when needed, so every add, attach and detach within one update goes into the
        // same transaction, which finishUpdate commits.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Maps the virtual position onto a real page: with 4 real pages, position 2002 gives 2.
        // With zero real pages this modulo throws ArithmeticException.
        final int posReal = position % getCountReal();

        // The tag reads android:switcher:<containerId>:<realPosition>, so every virtual position
        // with the same real index finds the same fragment.
        final String name = makeFragmentName(container.getId(), posReal);
        Fragment fragment = getFragment(name);
        if (fragment != null) {
            // If it exists this means there is already an fragment
            // instance.  We just need to attach it to the pager.
            // 既にフラグメントのインスタンスがあるので、アタッチするだけです。
            mCurTransaction.attach(fragment);
        } else {
            // Doesn't exist.  We will create the fragment.
            // 存在しません。フラグメントを作成します。
            fragment = getItem(posReal);
            // Added under its tag so that later lookups through getFragment find it instead of
            // creating another one.
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Any fragment other than the primary one starts with its menu hidden and a false
        // visibility hint until setPrimaryItem chooses it.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            // Make sure fragment starts off hidden
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    private Fragment getFragment(String name) {
        return mFragmentManager.findFragmentByTag(name);
    }

    /**
     * Expects a real page index, because tags are built from real positions; a virtual index at or
     * above the real count matches no tag.
     */
    public Fragment getFragment(@NonNull ViewGroup container, int position) {
        return getFragment(makeFragmentName(container.getId(), position));
    }

    public Fragment getCurrentFragment() {
        return mCurrentPrimaryItem;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so a later instantiateItem for the same
        // real page reattaches it rather than creating a new one.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Returns early so that repeated calls for the same page do not flip its visibility.
        if (fragment == mCurrentPrimaryItem) {
            return;
        }

        if (mCurrentPrimaryItem != null) {
            mCurrentPrimaryItem.setMenuVisibility(false);
            mCurrentPrimaryItem.setUserVisibleHint(false);
        }
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
        mCurrentPrimaryItem = fragment;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Runs the queued operations immediately, even after state has been saved, and clears
            // the field so the next update opens a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches when the view is the fragment's root view, which exists only after the
        // committed transaction has run.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to read back.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
