/*
 * Custom View that draws wrapped text itself. onMeasure and onSizeChanged call updateTextLayout
 * with a width; it splits the text into Line records, each with a baseline y, and computes
 * content_h. onDraw then places those lines according to gravity. The layout is cached by width in
 * content_w, and each setter resets it to -1 and requests layout so the next pass rebuilds it.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws text wrapped to the view width, capped at maxLines lines by the layout loop. When text is cut,
 * "…" ends the last line.
 */
public class TextViewMultilineEllipsize extends View {
    static final String text_ellipsize = "…";
    final ArrayList<Line> lines = new ArrayList<>();
    final TextPaint paint = new TextPaint();
    String text;
    /**
     * The width the current lines were built for; -1 means the lines are out of date.
     */
    int content_w = -1;
    /**
     * Pixel height from the top of the first line to the bottom of the last, or 0 with no lines.
     */
    int content_h;
    int gravity = Gravity.TOP | Gravity.LEFT;
    int maxLines = 2;
    boolean isEllipsized;

    public TextViewMultilineEllipsize(Context context) {
        super(context);
        init();
    }

    public TextViewMultilineEllipsize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewMultilineEllipsize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TextViewMultilineEllipsize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wid;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        wid = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, the layout is built at Integer.MAX_VALUE so nothing wraps, and the
        // measured width becomes the widest line rounded up. A later onSizeChanged with the real
        // width rebuilds the lines.
        if (mode == MeasureSpec.UNSPECIFIED) wid = Integer.MAX_VALUE;
        updateTextLayout(wid);
        if (mode == MeasureSpec.UNSPECIFIED) {
            float max_w = 0;
            for (Line line : lines) max_w = Math.max(max_w, paint.measureText(line.text));
            wid = (int) Math.ceil(max_w);
        }
        int hei;
        mode = MeasureSpec.getMode(heightMeasureSpec);
        hei = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY keeps the given height, AT_MOST limits it to the content (e.g. limit 100 and
        // content 60 give 60), and UNSPECIFIED uses the content height.
        switch (mode) {
            case MeasureSpec.AT_MOST:
                hei = Math.min(hei, content_h);
                break;
            case MeasureSpec.UNSPECIFIED:
                hei = content_h;
                break;
        }
        setMeasuredDimension(wid, hei);
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    public String getText() {
        return text;
    }

    private void updateTextLayout(int wid) {
        // Same width as last build means the cached lines are reused.
        if (wid == content_w) return;
        content_w = wid;
        lines.clear();
        Paint.FontMetrics fm = paint.getFontMetrics();
        if (!TextUtils.isEmpty(text)) {
            // fm.top is negative, so the first baseline sits at -top and the tallest glyphs start
            // at 0; each further line is one full font height plus leading lower.
            float y = -fm.top;
            float line_h = (fm.bottom - fm.top) + fm.leading;
            int text_end = text.length();
            isEllipsized = false;
            for (int text_start = 0, line_num = 0; ; ) {
                // If n is 0 the start does not advance, but the line counter still ends the loop
                // after the last allowed line.
                int n = paint.breakText(text, text_start, text_end, true, content_w, null);
                Line line = new Line();
                line.y = y;
                line.text = text.substring(text_start, text_start + n);
                lines.add(line);
                y += line_h;
                text_start += n;
                if (text_start >= text_end) break;
                // On the last allowed line with text left over, that line is rebroken to leave room for
                // "…" and the loop stops.
                if (line_num++ >= maxLines - 1) {
                    isEllipsized = true;
                    //最終行だけ...を付けてループ抜ける
                    float text_ellipsize_w = paint.measureText(text_ellipsize);
                    // The same Line already in the list is rebroken with the ellipsis width
                    // removed from the available width, so the text plus "…" still fits.
                    n = paint.breakText(text, text_start, text_end, true, content_w - text_ellipsize_w, null);
                    line.text = text.substring(text_start, text_start + n) + text_ellipsize;
                    break;
                }
            }
        }
        // Bottom of the last line = its baseline plus fm.bottom.
        content_h = lines.isEmpty() ? 0 : (int) (lines.get(lines.size() - 1).y + fm.bottom);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextLayout(w);
    }

    void init() {
        paint.setAntiAlias(true);
        // Defaults: 2 lines, 14 dp, opaque black, top-left.
        setStyle(2, 14, 0xff000000, Gravity.TOP | Gravity.LEFT);
    }

    public void setText(String text) {
        this.text = text;
        content_w = -1;
        requestLayout();
    }

    /**
     * The size is converted from dp to pixels with the display density, e.g. 14 dp at density 2 is
     * 28 px.
     */
    public void setStyle(int maxLines, float textSizeDp, int color, int gravity) {
        this.maxLines = maxLines;
        this.gravity = gravity;
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(textSizeDp * density);
        paint.setColor(color);
        content_w = -1;
        requestLayout();
    }

    public void setStyle(int maxLines, float textSizeDp, int color, int gravity, Typeface typeface) {
        this.maxLines = maxLines;
        this.gravity = gravity;
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(textSizeDp * density);
        paint.setColor(color);
        paint.setTypeface(typeface);
        content_w = -1;
        requestLayout();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        content_w = -1;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Horizontally, left draws from x 0, right anchors right-aligned text at the view width,
        // and any other setting centres at half the width. Vertically, bottom shifts by height
        // minus content_h, and any other non-top value centres, e.g. height 100 and content 60
        // give an offset of 20.
        float xx = 0, yy = 0;
        int g = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (g) {
            case Gravity.NO_GRAVITY:
            case Gravity.LEFT:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case Gravity.RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                xx = getWidth();
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                xx = getWidth() / 2.f;
        }
        g = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (g) {
            case Gravity.NO_GRAVITY:
            case Gravity.TOP:
                break;
            case Gravity.BOTTOM:
                yy = getHeight() - content_h;
                break;
            default:
                yy = (getHeight() - content_h) / 2.f;
        }
        for (Line line : lines) canvas.drawText(line.text, xx, line.y + yy, paint);
    }

    /**
     * y is the line's baseline measured from the top of the content, before the vertical gravity
     * offset.
     */
    static class Line {
        float y;
        String text;
    }
}
