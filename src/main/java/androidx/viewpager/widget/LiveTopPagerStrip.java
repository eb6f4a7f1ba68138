package androidx.viewpager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * The old live-top pager's tab strip (in the pager library's package, so
 * that it reaches the strip's package-private title views): PagerTabStrip with an image drawn
 * under the current title instead of only the indicator line. With stretch the image spans the
 * title's width; otherwise it keeps its own size, centred under the title.
 */
public class LiveTopPagerStrip extends PagerTabStrip {

	Drawable indicator_image;
	boolean indicator_stretch;

	public LiveTopPagerStrip(Context context) {
		super(context);
	}

	public LiveTopPagerStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicatorImage(Drawable image, boolean stretch) {
		this.indicator_image = image;
		this.indicator_stretch = stretch;
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if( indicator_image == null || mCurrText == null ) return;
		int bottom = getHeight();
		int left = mCurrText.getLeft();
		int right = mCurrText.getRight();
		int w = indicator_stretch ? right - left : indicator_image.getIntrinsicWidth();
		int h = Math.max(0, indicator_image.getIntrinsicHeight());
		int cx = ( left + right ) / 2;
		indicator_image.setBounds(cx - w / 2, bottom - h, cx + w - w / 2, bottom);
		indicator_image.draw(canvas);
	}
}
