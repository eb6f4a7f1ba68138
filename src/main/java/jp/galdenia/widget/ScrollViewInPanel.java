/*
 * A ScrollView whose touches can be routed to an external TouchEventHandler, which receives the
 * view and can hand events back to ordinary scrolling through onTouchEvent_lv. Without a handler,
 * touches go to the plain ScrollView. Its measured size is always the size in the parent's specs,
 * not its content's.
 */
package jp.galdenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewInPanel extends ScrollView implements InPanelView{
	static final String TAG="ScrollViewInPanel";
	static final boolean layout_debug =false;
    
	public TouchEventHandler touch_event_handler;


	@Override public boolean onTouchEvent_lv(MotionEvent ev){
		return super.onTouchEvent(ev);
	}

	@Override public boolean onTouchEvent(MotionEvent ev) {
		return touch_event_handler != null ? touch_event_handler.onTouchEventEx(ev,this) : super.onTouchEvent(ev);
	}

	public ScrollViewInPanel(Context context, AttributeSet attrs,int defStyle){ super(context,attrs,defStyle); }
	public ScrollViewInPanel(Context context, AttributeSet attrs){ super(context,attrs); }
	public ScrollViewInPanel(Context context){ super(context); }

	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int w_size = MeasureSpec.getSize(widthMeasureSpec );
		int h_size = MeasureSpec.getSize(heightMeasureSpec);
		int w_mode = MeasureSpec.getMode(widthMeasureSpec );
		int h_mode = MeasureSpec.getMode(heightMeasureSpec);
		// super.onMeasure still measures the content; only the reported size is replaced.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 親から与えられたサイズをそのまま使う
		setMeasuredDimension(w_size,h_size);
	}

	@Override public void setTouchEventHandler(TouchEventHandler h) {
		touch_event_handler=h;
	}

	@Override public View getView() { return this; }
}
