package jp.galdenia.widget;

import android.view.MotionEvent;

/**
 * Decides, for a view inside a panel, whether a touch scrolls the view itself or the panel holder.
 */
public interface TouchEventHandler {
	boolean onTouchEventEx(MotionEvent ev, InPanelView view);
}
