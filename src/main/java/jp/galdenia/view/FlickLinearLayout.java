package jp.galdenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

/**
 * A LinearLayout that watches drags over its children for a flick. The callback decides from the
 * distance dragged since the touch went down whether the gesture has failed (the children keep
 * the touch) or the flick has started (the layout takes the touch over); when the finger lifts
 * after a start, onFlingEnd gets the velocity of the lift in pixels per second.
 */
public class FlickLinearLayout extends LinearLayout{

	public interface Callback{
		boolean checkFlingFailed(float diff_x, float diff_y);

		boolean checkFlingStart(float diff_x, float diff_y);

		void onFlingEnd(float velocity_x, float velocity_y);
	}

	static final int STATE_NONE = 0;
	static final int STATE_TRACKING = 1;
	static final int STATE_FAILED = 2;
	static final int STATE_FLING = 3;

	Callback callback;
	int state = STATE_NONE;
	float start_x;
	float start_y;
	VelocityTracker velocity_tracker;

	public FlickLinearLayout(Context context){
		super(context);
	}

	public FlickLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public FlickLinearLayout(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public void setCallback(Callback callback){
		this.callback = callback;
		if( callback == null ) reset();
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent ev){
		if( callback == null ) return false;
		track(ev);
		return state == STATE_FLING;
	}

	@Override public boolean onTouchEvent(MotionEvent ev){
		if( callback == null ) return super.onTouchEvent(ev);
		track(ev);
		// The layout keeps a touch that no child took, so that it sees the whole drag.
		return state != STATE_FAILED;
	}

	void track(MotionEvent ev){
		switch( ev.getActionMasked() ){
		case MotionEvent.ACTION_DOWN:
			reset();
			state = STATE_TRACKING;
			start_x = ev.getX();
			start_y = ev.getY();
			velocity_tracker = VelocityTracker.obtain();
			velocity_tracker.addMovement(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			if( velocity_tracker != null ) velocity_tracker.addMovement(ev);
			if( state == STATE_TRACKING ){
				float dx = ev.getX() - start_x;
				float dy = ev.getY() - start_y;
				if( callback.checkFlingFailed(dx, dy) ){
					state = STATE_FAILED;
				}else if( callback.checkFlingStart(dx, dy) ){
					state = STATE_FLING;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if( state == STATE_FLING && velocity_tracker != null ){
				velocity_tracker.addMovement(ev);
				velocity_tracker.computeCurrentVelocity(1000);
				float vx = velocity_tracker.getXVelocity();
				float vy = velocity_tracker.getYVelocity();
				Callback cb = callback;
				reset();
				if( cb != null ) cb.onFlingEnd(vx, vy);
			}else{
				reset();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
	}

	void reset(){
		state = STATE_NONE;
		if( velocity_tracker != null ){
			velocity_tracker.recycle();
			velocity_tracker = null;
		}
	}
}
