/*
 * A WebView whose touches can be routed to an external TouchEventHandler, which receives the view
 * and can pass events back to ordinary WebView handling through onTouchEvent_lv. Its measured size
 * is always the size in the parent's specs.
 */
package jp.galdenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class WebViewInPanel extends WebView implements InPanelView{
	static final String TAG="WebViewInPanel";
	
	static final boolean layout_debug =false;
    
	public TouchEventHandler touch_event_handler;

	@Override public boolean onTouchEvent_lv(MotionEvent ev){
		boolean rv = false;
		// Any Throwable from the WebView's own handling is printed and the event reported as not
		// consumed.
		try{
			rv = super.onTouchEvent(ev);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return rv;
	}

	@Override public boolean onTouchEvent(MotionEvent ev) {
		return touch_event_handler != null ? touch_event_handler.onTouchEventEx(ev,this) : super.onTouchEvent(ev);
	}

	public WebViewInPanel(Context context, AttributeSet attrs,int defStyle){ super(context,attrs,defStyle); }
	public WebViewInPanel(Context context, AttributeSet attrs){ super(context,attrs); }
	public WebViewInPanel(Context context){ super(context); }

	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int w_size = MeasureSpec.getSize(widthMeasureSpec );
		int h_size = MeasureSpec.getSize(heightMeasureSpec);
		int w_mode = MeasureSpec.getMode(widthMeasureSpec );
		int h_mode = MeasureSpec.getMode(heightMeasureSpec);
		// The page is still measured, but the reported size is replaced by the spec sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 親から与えられたサイズをそのまま使う
		setMeasuredDimension(w_size,h_size);
	}
	

	@Override public void setTouchEventHandler(TouchEventHandler h) {
		touch_event_handler=h;
	}


	@Override public View getView() { return this; }

}
