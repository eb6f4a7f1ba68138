package jp.galdenia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * A scrolling view inside a panel of PanelHolder: its touches go through the panel's
 * TouchEventHandler, which hands them back through onTouchEvent_lv for the view's own handling.
 */
public interface InPanelView {
	/** The view's own touch handling, without the handler. */
	boolean onTouchEvent_lv(MotionEvent ev);

	void setTouchEventHandler(TouchEventHandler h);

	View getView();
}
