/*
 * Custom view that draws a row of page-indicator circles. set stores the index and count, sets
 * spacing, radii and stroke width, and requests a redraw. onDraw centres the row horizontally at
 * one eighth of the view height, drawing the current page filled and the others outlined.
 */
package jp.solvolor.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 初回起動時のlive tutorialのpage indocator
 */
public class PageIndicatorStartTurorialLive extends View {
    public PageIndicatorStartTurorialLive(Context context) {
        super(context);
    }

    public PageIndicatorStartTurorialLive(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorStartTurorialLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageIndicatorStartTurorialLive(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    int index;
    int count;
    final Paint paint = new Paint();
    float step;
    float circle_r_large;
    float circle_r_small ;
    float stroke_width;

    public void set(final int index, final int count){
        // Spacing is scaled by the screen density so it is in pixels; the radii and stroke width
        // are set as raw values.
        final float density = getResources().getDisplayMetrics().density;
        this.index = index;
        this.count = count;
        step = density * 0f;
        circle_r_large = 0f;
        circle_r_small = 0f;
        stroke_width = 0f;
        paint.setAntiAlias(true);

        paint.setStrokeWidth(stroke_width);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Nothing is drawn until set has been called with a positive count.
        if(count <= 0)
            return;
        final int w = getWidth();
        final int h = getHeight();

        float step = this.step;
        // Shrinks the spacing when the row would be wider than the view. For example, w=100,
        // radius 10, step 30 and count 4 give 90+20=110>100, so step becomes (100-20)/3 ≈ 26.7. A
        // single circle never needs shrinking.
        if(step * (count-1) + circle_r_large*2 > w && count >=2)
            step = (w - circle_r_large*2)/ (count-1);

        float left = (w -step * (count-1)) / 2;
        final float top = h / 8f;
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        // Every page except the current one is drawn as an outline; the current one is drawn
        // filled afterwards at the same spacing.
        for(int i=0; i < count; i++){
            if(i == index)
                continue;
            canvas.drawCircle(left + i*step, top, circle_r_large, paint);
        }
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        final float x = left + step * index;
        // The current page is a filled large circle with the small circle drawn over its centre.
        canvas.drawCircle(x, top, circle_r_large, paint);
        canvas.drawCircle(x, top, circle_r_small, paint);
    }
}
