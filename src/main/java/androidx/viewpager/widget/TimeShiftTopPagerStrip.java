package androidx.viewpager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The old time-free top's tab strip: its page titles are station ids, and each title shows the
 * station's logo that the image callback gives (the id stays as text while no logo is known).
 */
public class TimeShiftTopPagerStrip extends LiveTopPagerStrip {

	public interface ImageCallback {
		Bitmap getBitmap(String station_id);
	}

	ImageCallback image_callback;

	public TimeShiftTopPagerStrip(Context context) {
		super(context);
	}

	public TimeShiftTopPagerStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageCallback(ImageCallback callback) {
		this.image_callback = callback;
		if( mPager != null ) updateText(mPager.getCurrentItem(), mPager.getAdapter());
		requestLayout();
	}

	@Override void updateText(int currentItem, PagerAdapter adapter) {
		super.updateText(currentItem, adapter);
		if( image_callback == null ) return;
		for( TextView tv : new TextView[]{ mPrevText, mCurrText, mNextText } ){
			CharSequence id = tv.getText();
			Bitmap b = id == null || id.length() == 0 ? null : image_callback.getBitmap(id.toString());
			if( b != null ){
				tv.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), b), null, null);
				tv.setText("");
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}
}
