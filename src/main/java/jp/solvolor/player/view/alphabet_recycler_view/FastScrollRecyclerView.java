/*
 * The letter column's layout is worked out lazily: setAdapter and onSizeChanged clear setupThings,
 * and the next onDraw rebuilds sections and the column's rectangle. While that layout is valid, a
 * touch that starts inside the column is taken from the rows, and a drag maps its y to a section
 * and scrolls there. The public fields carry that state, including the touched section and
 * showLetter, which is true while a drag is in progress.
 */
package jp.solvolor.player.view.alphabet_recycler_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A RecyclerView with a column of section letters along its right edge (drawn by
 * FastScrollRecyclerViewItemDecoration). The sections are the keys of the adapter's
 * FastScrollRecyclerViewInterface map, in character order; touching a letter scrolls to the
 * position the map gives for it (a negative position: the section has no rows).
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * sections holds the sorted map keys. scaledWidth and scaledHeight give the column width and
     * one letter's height. sx and sy locate the column's top-left corner.
     */
    public String[] sections = new String[0];
    public float scaledWidth;
    public float scaledHeight;
    public float sx;
    public float sy;
    public String section;
    public boolean showLetter = false;

    /**
     * True only once sections is non-empty and the view has height; every touch path checks it
     * first.
     */
    private boolean setupThings = false;

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        setupThings = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupThings = false;
    }

    @Override
    public void onDraw(android.graphics.Canvas c) {
        if (!setupThings) setupThings();
        super.onDraw(c);
    }

    /**
     * Any early return leaves setupThings false, so the work is retried on every draw and touches
     * pass to RecyclerView. Example: density 2.0 gives scaledWidth 40 px, so a 1080 px wide view
     * with no right padding puts sx at 1040. With 600 px of height between the paddings and 12
     * sections, scaledHeight is 50.
     */
    private void setupThings() {
        Adapter adapter = getAdapter();
        if (!(adapter instanceof FastScrollRecyclerViewInterface)) return;
        HashMap<String, Integer> mapIndex = ((FastScrollRecyclerViewInterface) adapter).getMapIndex();
        if (mapIndex == null) return;
        ArrayList<String> keys = new ArrayList<>(mapIndex.keySet());
        // HashMap keys come in no fixed order, so they are sorted to give a stable top-to-bottom
        // column.
        Collections.sort(keys);
        sections = keys.toArray(new String[0]);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (sections.length == 0 || height <= 0) return;
        scaledWidth = 20 * getResources().getDisplayMetrics().density;
        scaledHeight = (float) height / sections.length;
        sx = getWidth() - getPaddingRight() - scaledWidth;
        sy = 0;
        setupThings = true;
    }

    /**
     * The letter column gets first say over a touch. A down inside the column starts a drag, and
     * moves keep scrubbing only while showLetter is set, even once the finger leaves the column
     * sideways. Up or cancel ends the drag and redraws without the letter. Everything else goes to
     * RecyclerView.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (setupThings && sections.length > 0) {
            float x = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (x < sx || x > sx + scaledWidth) break;
                    onSectionTouched(event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!showLetter) break;
                    onSectionTouched(event.getY());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!showLetter) break;
                    showLetter = false;
                    invalidate();
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returning true on the down sends this gesture's events to onTouchEvent instead of the row
     * under the finger.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch on the letter column belongs to the column, not to a row under it.
        if (setupThings && sections.length > 0 && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() >= sx && event.getX() <= sx + scaledWidth) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * The cast holds because setupThings is only true when the adapter implements the interface,
     * and setAdapter clears it. Example: scaledHeight 50 and paddingTop 10 turn y 130 into index
     * (130 - 0 - 10) / 50 = 2.4, truncated to 2. Touches above or below the column clamp to the
     * first or last letter.
     */
    private void onSectionTouched(float y) {
        int index = (int) ((y - sy - getPaddingTop()) / scaledHeight);
        if (index < 0) index = 0;
        if (index >= sections.length) index = sections.length - 1;
        section = sections[index];
        showLetter = true;
        // The map is read again at touch time, so a key it no longer holds gives null, and neither
        // null nor a negative position scrolls.
        Integer position = ((FastScrollRecyclerViewInterface) getAdapter()).getMapIndex().get(section);
        if (position != null && position >= 0) {
            LayoutManager lm = getLayoutManager();
            // With a LinearLayoutManager the section's first row lands at the top; otherwise it is
            // only scrolled into view.
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        invalidate();
    }
}
