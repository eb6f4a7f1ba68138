// Stand-in for the LoopViewPager library (com.uphyca.android.loopviewpager, served by no registry
// here): a plain ViewPager; the pages do not wrap around.
package com.uphyca.android.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {
	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
