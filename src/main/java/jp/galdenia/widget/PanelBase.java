package jp.galdenia.widget;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;

/**
 * Base of the now-on-air panels, the pages of a PanelHolder: inflates the panel's layout (header
 * reload icon and header icon, the scrolling in-panel view, the alternate message view), runs the
 * panel's DataUpdater off the UI thread, and holds what the host activity implements for them:
 * the image downloader the panels ask for their pictures and the listener told when a panel closes.
 */
public abstract class PanelBase {

	public interface ImageDownloaderCallback {
		void onData(Bitmap bitmap);
		void onError(String error_message);
	}

	public interface ImageDownloader {
		/** Queues url for panel_id; callback gets the bitmap on the UI thread. */
		void request(int panel_id, String url, ImageDownloaderCallback callback);

		/** The shown panel and its neighbours are served first. */
		void setPanelState(int current_panel, Set<Integer> near_panel);
	}

	/** The host: told when a panel asks to be closed. */
	public interface PanelListener {
		void onPanelClose(PanelBase panel);
	}

	/** One request for the panel's data; extra is what the panel passed with it. */
	public static class DataUpdateRequest {
		public final Object extra;
		public final AtomicBoolean bCancelled = new AtomicBoolean(false);
		DataUpdateRequest(Object extra){ this.extra = extra; }
	}

	/** Loads the panel's data; update runs on a worker thread, one request at a time. */
	public static abstract class DataUpdater {
		public abstract void update(DataUpdateRequest request);
		public abstract void cancel();
		public abstract void handle_exception(DataUpdateRequest request, Throwable ex);
	}

	static final AtomicInteger panel_seq = new AtomicInteger(0);

	public final PanelHolder holder;
	public final HelperEnvUISolvolor env;
	/** Never 0: the downloader serves requests of panel 0 (dialogs) first. */
	public final int panel_id = panel_seq.incrementAndGet();
	public final View root;
	public final InPanelView inpanel_view;
	public final View reload_icon;
	public final ImageView header_icon;
	public final int id_list_alternate;
	public DataUpdater data_updater;

	public PanelBase(PanelHolder holder, int layout_id_panel, int view_id_listview, int id_reload, int id_icon, int id_list_alternate){
		this.holder = holder;
		this.env = holder.env;
		this.root = env.inflater.inflate(layout_id_panel, null);
		// PanelHolder finds the panel of each page through the page's tag.
		root.setTag(this);
		this.inpanel_view = (InPanelView)root.findViewById(view_id_listview);
		this.reload_icon = root.findViewById(id_reload);
		this.header_icon = (ImageView)root.findViewById(id_icon);
		this.id_list_alternate = id_list_alternate;
		if( inpanel_view != null ) inpanel_view.setTouchEventHandler(touch_handler);
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// a drag that goes sideways moves the holder's pages; any other touch is the view's own

	public final TouchEventHandler touch_handler = new TouchEventHandler(){
		float down_x, down_y;
		boolean bHolder;
		@Override public boolean onTouchEventEx(MotionEvent ev, InPanelView view){
			int action = ev.getActionMasked();
			if( action == MotionEvent.ACTION_DOWN ){
				down_x = ev.getRawX();
				down_y = ev.getRawY();
				bHolder = false;
				holder.onTouchEvent(ev);
				return view.onTouchEvent_lv(ev);
			}
			if( ! bHolder && action == MotionEvent.ACTION_MOVE ){
				float dx = Math.abs(ev.getRawX() - down_x);
				float dy = Math.abs(ev.getRawY() - down_y);
				if( dx > ViewConfiguration.get(env.context).getScaledTouchSlop() && dx > dy ){
					bHolder = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					view.onTouchEvent_lv(cancel);
					cancel.recycle();
				}
			}
			if( bHolder ) return holder.onTouchEvent(ev);
			return view.onTouchEvent_lv(ev);
		}
	};

	////////////////////////////////////////////////////////////////////////////////////////////
	// data update

	DataUpdateRequest last_request;
	Runnable later_runnable;

	/** Starts an update now; an update still running or waiting is cancelled. */
	public void requestDataUpdate(Object extra){
		if( data_updater == null ) return;
		final DataUpdateRequest request = new DataUpdateRequest(extra);
		synchronized(this){
			if( later_runnable != null ) env.handler.removeCallbacks(later_runnable);
			later_runnable = null;
			if( last_request != null ){
				last_request.bCancelled.set(true);
				data_updater.cancel();
			}
			last_request = request;
		}
		new Thread("panel-update-" + panel_id){
			@Override public void run(){
				synchronized(data_updater){
					if( request.bCancelled.get() ) return;
					try{
						data_updater.update(request);
					}catch(Throwable ex){
						ex.printStackTrace();
						if( ! request.bCancelled.get() ) data_updater.handle_exception(request, ex);
					}
				}
			}
		}.start();
	}

	/** Starts an update after delay ms; a later request replaces it. */
	public void requestDataUpdateLater(final Object extra, long delay){
		Runnable r = new Runnable(){
			@Override public void run(){
				synchronized(PanelBase.this){
					if( later_runnable != this ) return;
					later_runnable = null;
				}
				requestDataUpdate(extra);
			}
		};
		synchronized(this){
			if( later_runnable != null ) env.handler.removeCallbacks(later_runnable);
			later_runnable = r;
		}
		env.handler.postDelayed(r, delay);
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	/** The holder made this panel the current page. */
	public void onPanelSelected(){
	}

	/** The panel left the holder: its updates stop. */
	public void onClose(){
		synchronized(this){
			if( later_runnable != null ) env.handler.removeCallbacks(later_runnable);
			later_runnable = null;
			if( last_request != null ){
				last_request.bCancelled.set(true);
				if( data_updater != null ) data_updater.cancel();
			}
		}
	}

	/** Asks the host to take this panel out of the holder. */
	public void closePanel(){
		if( holder.panel_listener != null ) holder.panel_listener.onPanelClose(this);
	}

	public void requestDownloadImage(int panel_id, String url, ImageDownloaderCallback callback){
		holder.image_downloader.request(panel_id, url, callback);
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// reload icon

	final Runnable stop_reload_runnable = new Runnable(){
		@Override public void run(){ stopReloadAnimation(); }
	};

	/** Turns the reload icon for up to duration ms. */
	public void startReloadAnimation(int duration){
		if( reload_icon == null ) return;
		RotateAnimation a = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(1000);
		a.setRepeatCount(Animation.INFINITE);
		reload_icon.startAnimation(a);
		env.handler.removeCallbacks(stop_reload_runnable);
		env.handler.postDelayed(stop_reload_runnable, duration);
	}

	public void stopReloadAnimation(){
		env.handler.removeCallbacks(stop_reload_runnable);
		if( reload_icon != null ) reload_icon.clearAnimation();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// a message in place of the in-panel view

	public void setAltanateView(String message){
		LinearLayout ll = (LinearLayout)root.findViewById(id_list_alternate);
		if( ll == null ) return;
		((TextView)ll.getChildAt(0)).setText(message);
		ll.setVisibility(View.VISIBLE);
		inpanel_view.getView().setVisibility(View.GONE);
	}

	public void clearAltanateView(){
		LinearLayout ll = (LinearLayout)root.findViewById(id_list_alternate);
		if( ll != null ) ll.setVisibility(View.GONE);
		inpanel_view.getView().setVisibility(View.VISIBLE);
	}
}
