/*
 * Image view whose height always follows its measured width at a 960 by 540 ratio, whatever height
 * the parent offers.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageView extends AppCompatImageView {

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Rounds half up: for a width of 1080 the result is 607.5 plus 0.5, truncated to 608.
        int height = (int) ((width / 960f * 540f) + 0.5);
        setMeasuredDimension(width, height);
    }
}
