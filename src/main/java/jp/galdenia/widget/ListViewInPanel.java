/*
 * A ListView whose touch events go to an attached TouchEventHandler when one is set; the handler
 * hands them back through onTouchEvent_lv, which runs the plain ListView handling.
 */
package jp.galdenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose touch events can be routed through an external handler (the panels cast their
 * InPanelView to ListView).
 */
public class ListViewInPanel extends ListView implements InPanelView{
	public TouchEventHandler touch_event_handler;

	/**
	 * Calls super directly, so a handler that calls this never loops back into onTouchEvent.
	 */
	@Override public boolean onTouchEvent_lv(MotionEvent ev){
		return super.onTouchEvent(ev);
	}

	@Override public boolean onTouchEvent(MotionEvent ev) {
		// With no handler set, the list behaves as a plain ListView.
		return touch_event_handler != null ? touch_event_handler.onTouchEventEx(ev,this) : super.onTouchEvent(ev);
	}

	public ListViewInPanel(Context context, AttributeSet attrs,int defStyle){ super(context,attrs,defStyle); }
	public ListViewInPanel(Context context, AttributeSet attrs){ super(context,attrs); }
	public ListViewInPanel(Context context){ super(context); }

	@Override public void setTouchEventHandler(TouchEventHandler h) {
		touch_event_handler=h;
	}

	@Override public View getView() { return this; }
}
