// Stand-in for the LoopViewPager library's tab strip: a plain PagerTabStrip.
package com.uphyca.android.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerTabStrip;

public class LoopPagerTabStrip extends PagerTabStrip {
	public LoopPagerTabStrip(Context context) {
		super(context);
	}

	public LoopPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
