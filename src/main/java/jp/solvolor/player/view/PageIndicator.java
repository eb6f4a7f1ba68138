/*
 * Draws a row of page dots with the current page marked by a larger blue dot. set stores index and
 * count, computes the density-scaled sizes and requests a redraw. onDraw centres the row
 * horizontally and vertically and narrows the spacing when the dots would overflow the width.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicator extends View{
    int count;
    int index;
    float step;
    float circle_r_large;
    float circle_r_small;
    final int color_large = 0xFF00A7E9;
    final int color_small = 0xFF999999;

    final Paint paint = new Paint();

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    /**
     * Spacing is 12dp, the large dot 9dp across and the small one 5dp across. Until this is called
     * count is 0 and nothing is drawn.
     */
    public void set(int index, int count){
        float dimen = getResources().getDisplayMetrics().density;
        this.index = index;
        this.count = count;
        step          = 12f * dimen;
        circle_r_large = 9f * dimen /2f;
        circle_r_small = 5f * dimen /2f;

        paint.setAntiAlias(true);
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
        // With density 2, step is 24 and the large radius 4.5; five dots need 24*4+9=105, so in a
        // 100px view the spacing becomes (100-9)/4=22.75.
        if(step_ * (count-1) + circle_r_large*2f > width){
            // With one dot count-1 is 0, so this guard prevents dividing by zero.
            if(count>=2){
                step_ = (width-circle_r_large*2f)/(count-1);
            }
        }

        // left is the x of the first dot's centre, chosen so the span from first to last centre
        // sits in the middle.
        float left = (width - (step_*(count-1)))/2f;
        float top = height/2f;

        // All dots are drawn small and gray first, then the current one is drawn large and blue on
        // top.
        paint.setColor(color_small);
        for(int i=0;i<count;++i) {
            canvas.drawCircle(i*step_+left, top, circle_r_small, paint);
        }
        paint.setColor(color_large);
        canvas.drawCircle(index*step_+left, top, circle_r_large, paint);
    }
}
