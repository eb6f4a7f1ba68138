// Stand-in for the LoopViewPager library's page adapter: AndroidX's FragmentStatePagerAdapter.
package com.uphyca.android.loopviewpager;

import androidx.fragment.app.FragmentManager;

public abstract class FragmentStatePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
	public FragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
