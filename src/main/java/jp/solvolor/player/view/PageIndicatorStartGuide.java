/*
 * Draws page dots for a start guide: other pages as blue rings and the current page as a filled
 * blue dot. set fixes the index, count and density-scaled sizes and requests a redraw. onDraw
 * narrows spacing to fit the width, centres the row horizontally and places it an eighth of the
 * way down.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorStartGuide extends View{
    int count;
    int index;
    float step;
    float circle_r_large;
    float stroke_width;
    float circle_r_small;
    final Paint paint = new Paint();

    public PageIndicatorStartGuide(Context context) {
        super(context);
    }

    public PageIndicatorStartGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorStartGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageIndicatorStartGuide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    public void set(int index, int count){
        float dimen = getResources().getDisplayMetrics().density;
        this.index = index;
        this.count = count;
        // Spacing is 30dp, the large circle 9dp across, the small 7dp across, and rings use a 1dp
        // stroke.
        step          = 30f * dimen;
        circle_r_large = 9f * dimen /2f;
        circle_r_small = 7f * dimen /2f;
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
        // With density 2, step is 60 and the large radius 9; six dots need 60*5+18=318, so in a
        // 300px view the spacing becomes (300-18)/5=56.4.
        if(step_ * (count-1) + circle_r_large*2f > width){
            if(count>=2){
                step_ = (width-circle_r_large*2f)/(count-1);
            }
        }

        float left = (width - (step_*(count-1)))/2f;
        // Vertical position is an eighth of the view height, with no fixed offset.
        float top = height/8f;

        paint.setColor(0xFF00A7E9);
        paint.setStyle(Paint.Style.STROKE);
        for(int i = 0; i<count ; ++i) {
            // The current page gets no ring and is drawn filled below instead.
            if(i==index)continue;
            canvas.drawCircle(i*step_+left, top, circle_r_large, paint);
        }
        paint.setColor(0xFF00A7E9);
        // The ring pass leaves the shared Paint in STROKE style, so it must be switched to FILL
        // here.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(index*step_+left, top, circle_r_large, paint);
        canvas.drawCircle(index*step_+left, top, circle_r_small, paint);
    }
}
