package jp.solvolor.player;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of V6FragmentAboutTImeFreeDetail: the order of addFragment is the order of the pages
 * and of their tab titles.
 */
public class AboutTimeFreeDetailPagerAdapter extends FragmentStateAdapter {

	private final List<Fragment> fragmentList = new ArrayList<>();
	private final List<String> titleList = new ArrayList<>();

	public AboutTimeFreeDetailPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
		super(fragmentManager, lifecycle);
	}

	public void addFragment(Fragment fragment, String title) {
		fragmentList.add(fragment);
		titleList.add(title);
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getItemCount() {
		return fragmentList.size();
	}

	public CharSequence getPageTitle(int position) {
		return titleList.get(position);
	}
}
