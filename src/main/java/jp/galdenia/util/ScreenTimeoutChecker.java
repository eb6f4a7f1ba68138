/*
 * Fires a callback once the activity has gone a set time without key or touch input while it is
 * resumed. Each input event stamps the time and reposts one delayed runnable on a handler. When
 * that runnable runs, it does not fire if a dialog is showing or a key is still held. In that case
 * it starts the count again, and it also waits out any time left since the last input. onResume
 * arms the timer. onPause disarms it and forgets held keys, so the two must be paired with the
 * activity's own lifecycle.
 */
package jp.galdenia.util;

import android.app.Activity;

import jp.solvolor.LibUtil.DialogManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ScreenTimeoutChecker {
	static final String TAG = "ScreenTimeoutChecker";
	static final boolean debug = true;
	
	public interface ScreenTimeoutCallback{
		void onTimeout();
	}
	final Activity activity;
	final DialogManager dialog_manager;
	/**
	 * Handler() binds to the looper of the constructing thread, so the runnable and all the shared
	 * fields are touched on that thread only if the checker is built on the UI thread.
	 */
	final Handler ui_handler;
	final long timeout;
	long last_clear;
	final ScreenTimeoutCallback callback;
	/**
	 * Holds the key codes now pressed, so that holding a key down keeps postponing the timeout
	 * until its up event removes it.
	 */
	SparseBooleanArray key_map = new SparseBooleanArray();
	boolean bShowing = false;
	
	public ScreenTimeoutChecker(Activity activity, DialogManager dialog_manager,int timeout,ScreenTimeoutCallback callback){
		this.activity= activity;
		this.dialog_manager =dialog_manager;
		this.ui_handler = new Handler();
		this.timeout = timeout;
		this.callback = callback;
	}
	
	public void onResume(){
		bShowing = true;
		reset_timer(false);
	}
	
	public void onPause(){
		bShowing=false;
		// Clearing here matters because an up event that arrives while paused would never reach
		// onKeyUp, which would leave a key marked as held.
		key_map.clear();
		ui_handler.removeCallbacks(proc_timeout);
	}
	
	public void onKeyDown(int keycode,KeyEvent event){
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			key_map.append(keycode,true);
		}
		reset_timer(false);
	}
	public void onKeyUp(int keycode,KeyEvent event){
		if(event.getAction() == KeyEvent.ACTION_UP){
			key_map.delete(keycode);
		}
		reset_timer(false);
	}
	public void onTouchEvent(MotionEvent event){
		reset_timer(false);
	}		
	
	/**
	 * Removing before posting keeps at most one pending run; bInstant=true would run it after 10
	 * ms, but each caller here passes false.
	 */
	private void reset_timer(boolean bInstant){
		last_clear = SystemClock.uptimeMillis();
		ui_handler.removeCallbacks(proc_timeout);
		ui_handler.postDelayed(proc_timeout, bInstant ? 10 : timeout );
	}
	
	Runnable proc_timeout = new Runnable() {
		@Override public void run() {
			ui_handler.removeCallbacks(proc_timeout);
			// A run that was already dequeued when onPause happened stops here without
			// rescheduling.
			if(! bShowing ) return;
			
			long now = SystemClock.uptimeMillis();
			long delta = now - last_clear;
			
			if(debug){
				Log.d(TAG,"proc_timeout delta="+delta+",dialog="+dialog_manager.isShowing()+",key="+(key_map.size()>0));
			}
			if( dialog_manager.isShowing() || key_map.size() > 0 ){
				// ダイアログ表示中やキー押下中はタイマーをリセットする
				last_clear = now;
				ui_handler.postDelayed(proc_timeout, timeout );
				
			}else if( delta < timeout ){
				ui_handler.postDelayed(proc_timeout, timeout - delta );
				
			}else{
				if(callback != null) callback.onTimeout();
			}
		}
	};
}
