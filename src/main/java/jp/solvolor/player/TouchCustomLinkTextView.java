/*
 * Touch listener that makes ClickableSpans in a TextView respond to taps. The touch point is
 * mapped to a character offset; a press on a link highlights it by selection, and a release on a
 * link runs its onClick. Touches that hit no link clear the selection and return false, so the
 * view handles them normally.
 */
package jp.solvolor.player;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class TouchCustomLinkTextView implements View.OnTouchListener {
    /**
     * This must be the same text the TextView displays, since offsets from the view's layout index
     * into this spannable.
     */
    Spannable spannable;
    public TouchCustomLinkTextView(Spannable spannable) {
        this.spannable = spannable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if(!(v instanceof TextView)){
            // TextViewでなければ何もしない
            return false;
        }
        TextView view = (TextView)v;

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is subtracted and scroll added so the point is in the layout's own
            // coordinates, which getLineForVertical and getOffsetForHorizontal expect.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();

            x += view.getScrollX();
            y += view.getScrollY();

            Layout layout = view.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering the offset; when several overlap, the
            // first one is used.
            ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // タップ（指を離した）位置にリンクがあるのでリンクタップ時の処理を行う
                    link[0].onClick(view);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // 指を押した位置にリンクがあるので、それをハイライトしておく
                    Selection.setSelection(spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // 選択状態を解除しておく
                Selection.removeSelection(spannable);
            }
        }

        return false;
    }
}
