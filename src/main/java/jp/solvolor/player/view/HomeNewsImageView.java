/*
 * An ImageView that keeps a 16:9 frame by deriving its height from its measured width after normal
 * measurement.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HomeNewsImageView extends AppCompatImageView {
    // L_ASPECT_WIDTH /  L_ASPECT_HEIGHT = Image Aspect ratio
    private static final double L_ASPECT_WIDTH = 16.0;
    private static final double L_ASPECT_HEIGHT = 9.0;

    public HomeNewsImageView(Context context) {
        super(context);
    }

    public HomeNewsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeNewsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = this.getMeasuredWidth();
        // heightMeasureSpec is ignored here. A 320-pixel width gives 320 × 9 / 16 = 180, and the
        // int cast truncates fractions, so 321 gives 180.5, which becomes 180.
        int height = (int) ((double) width * (L_ASPECT_HEIGHT / L_ASPECT_WIDTH));
        setMeasuredDimension(width, height);
    }

}
