/*
 * Draws a column of section strings over a FastScrollRecyclerView, using layout values that the
 * view holds in its fields. The text size is half of scaledWidth, and each string is offset
 * horizontally from sx by half that size. The section matching the view's current section is drawn
 * in bold when showLetter is set.
 */
package jp.solvolor.player.view.alphabet_recycler_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import jp.solvolor.player.R;

public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;

    public FastScrollRecyclerViewItemDecoration(Context context){
        this.mContext = context;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // The cast requires this decoration to be attached only to a FastScrollRecyclerView.
        FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) parent;
        float scaledWidth = fastScrollRecyclerView.scaledWidth;
        float sx = fastScrollRecyclerView.sx;
        float scaledHeight = fastScrollRecyclerView.scaledHeight;
        float sy = fastScrollRecyclerView.sy;
        String[] sections = fastScrollRecyclerView.sections;
        String section = fastScrollRecyclerView.section;
        boolean showLetter = fastScrollRecyclerView.showLetter;
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < sections.length; i++){
            if (section != null & showLetter && !section.equals("") && sections[i].equals(section)){
                paint.setColor(mContext.getResources().getColor(R.color.color_blue_400));
                paint.setFakeBoldText(true);
                paint.setTextSize(scaledWidth / 2);
                // Row i has its baseline at sy plus the top padding plus (i + 1) times
                // scaledHeight. For example, with sy 10, padding 0 and scaledHeight 30, the rows
                // sit at 40, 70 and 100.
                canvas.drawText(sections[i], sx + (paint.getTextSize() / 2), sy +parent.getPaddingTop() + (i + 1) * scaledHeight, paint);
            }else {
                paint.setColor(mContext.getResources().getColor(R.color.color_blue_400));
                paint.setFakeBoldText(false);
                paint.setTextSize(scaledWidth / 2);
                canvas.drawText(sections[i], sx + (paint.getTextSize() / 2), sy + parent.getPaddingTop()+ (i + 1) * scaledHeight, paint);
            }
        }

    }

}
