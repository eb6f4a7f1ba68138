/*
 * Supplies a ViewPager2 with exactly three pages, each a FragmentAppFeaturePage built from its
 * position index 0, 1 or 2. FragmentStateAdapter keeps and restores those fragments through the
 * given fragment manager and lifecycle.
 */
package jp.solvolor.player.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import jp.solvolor.player.FragmentAppFeaturePage;

public class AppFeaturePagerAdapter extends FragmentStateAdapter {
    public AppFeaturePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return FragmentAppFeaturePage.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
