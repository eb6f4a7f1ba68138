/*
 * Draws page dots for a how-to screen: other pages as blue rings, the current page as a filled
 * blue dot. set fixes the index, count and density-scaled sizes and requests a redraw. onDraw
 * shrinks spacing to fit the width and places the row near the top.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorHowto extends View{
    int count;
    int index;
    float step;
    float circle_r_large;
    float stroke_width;
    float circle_r_small;
    final Paint paint = new Paint();

    public PageIndicatorHowto(Context context) {
        super(context);
    }

    public PageIndicatorHowto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorHowto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageIndicatorHowto(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    public void set(int index, int count){
        float dimen = getResources().getDisplayMetrics().density;
        this.index = index;
        this.count = count;
        step          = 20f * dimen;
        // Both radii equal 4.5dp, so rings and the filled dot are the same size; the stroke is 1dp
        // wide.
        circle_r_large = (circle_r_small = 9f * dimen /2f);
        stroke_width = 1f * dimen;

        paint.setAntiAlias(true);
        paint.setStrokeWidth(stroke_width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(count<=0)return;

        int width  = getWidth();
        int height = getHeight();

        // shrink the spacing so that all dots fit within the view width
        float step_ = step;
        // With density 3, step is 60 and the radius 13.5; four dots need 60*3+27=207, so in a
        // 150px view the spacing becomes (150-27)/3=41.
        if(step_ * (count-1) + circle_r_large*2f > width){
            if(count>=2){
                step_ = (width-circle_r_large*2f)/(count-1);
            }
        }

        float left = (width - (step_*(count-1)))/2f;
        // The row sits an eighth of the way down plus 15 unscaled pixels, so it does not scale
        // with density the way the dot sizes do.
        float top  = height/8f + 15f;

        paint.setColor(0xFF00A7E9);
        paint.setStyle(Paint.Style.STROKE);
        for(int i = 0; i<count ; ++i) {
            // The current page is skipped here so no ring is drawn under its filled dot.
            if(i==index)continue;
            canvas.drawCircle(i*step_+left, top, circle_r_large, paint);
        }
        paint.setColor(0xFF00A7E9);
        // The same Paint is shared with the ring pass, so the style must be switched to FILL
        // before drawing the current dot.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(index*step_+left, top, circle_r_large, paint);
        canvas.drawCircle(index*step_+left, top, circle_r_small, paint);
    }
}
