/*
 * Supplies the pages of a ViewPager2 on the favorites screen: a program page at position 0 and an
 * on-air page at position 1, each given the same view contract. The page count and titles come
 * from a string-array resource read once in the constructor, so that array must hold exactly two
 * entries for every position to get a fragment.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import jp.solvolor.contract.MyFavoriteProgramContract;
import jp.solvolor.player.R;
import jp.solvolor.player.V6FragmentMyFavoriteOnAir;
import jp.solvolor.player.V6FragmentMyFavoriteProgram;

public class MyFavoriteFragmentPagerAdapter extends FragmentStateAdapter {

	private String[] titleArr;

	private MyFavoriteProgramContract.MyFavoriteView myFavoriteView;



	public MyFavoriteFragmentPagerAdapter(@NonNull Context context,@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, MyFavoriteProgramContract.MyFavoriteView myFavoriteView) {
		super(fragmentManager, lifecycle);

		final Resources res = context.getResources();
		titleArr = res.getStringArray(R.array.my_favorite_tab_title);

		this.myFavoriteView = myFavoriteView;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		if(position == 0) {
			return V6FragmentMyFavoriteProgram.newInstance(myFavoriteView);
		}else if(position==1) {
			return V6FragmentMyFavoriteOnAir.newInstance(myFavoriteView);
		}
		return null;
	}

	@Override
	public int getItemCount() {
		// The page count follows the resource array length, so two titles give two pages.
		return titleArr.length;
	}

	/**
	 * FragmentStateAdapter has no title method, so whatever labels the tabs calls this directly;
	 * position indexes titleArr.
	 */
	public CharSequence getPageTitle(int position) {
		return titleArr[position];
	}
}
