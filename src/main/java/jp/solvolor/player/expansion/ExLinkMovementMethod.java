/*
 * Extends LinkMovementMethod so that a touch-down on the TextView first notifies an
 * OnUrlClickListener and then gets the usual link handling from the superclass. newInstance is the
 * only place the listener is assigned.
 */
package jp.solvolor.player.expansion;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class ExLinkMovementMethod extends LinkMovementMethod {
    private OnUrlClickListener mListener ;

    public static MovementMethod newInstance(OnUrlClickListener mListener){
        ExLinkMovementMethod method = new ExLinkMovementMethod();
        method.mListener = mListener;
        return method;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        // Fires on every ACTION_DOWN in the widget, whether or not it lands on a link span, and
        // fires before the superclass handles the event.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
           mListener.onUrlClick();
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public interface OnUrlClickListener {
        void onUrlClick() ;
    }
}
