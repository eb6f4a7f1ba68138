/*
 * Each instance tracks one commercial. start calls the impression, start and ad tracking URLs at
 * once, then posts the quartile and end calls on a main-looper Handler, and the end call stops the
 * controller. The static running set holds every controller that has started and not yet stopped,
 * which is what isCm and clearWorkers read. start publishes a CMStartEvent and stop a CMStopEvent
 * on RxBus, each at most once per controller.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibService.Event.CMStartEvent;
import jp.solvolor.LibService.Event.CMStopEvent;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.OkHttpManager;

/**
 * Measures one commercial while it plays: at its start the impression, start and ad tracking
 * URLs are called, then the quartile URLs at 25/50/75% of its duration and the end URLs at its
 * end. Its start and stop are published (CMStartEvent, CMStopEvent) for the companion banner.
 */
public class CMTrackingController {
	static final LogCategory log = new LogCategory("CMTracking");

	public interface Callback {
		SolvolorPlaySpec getLastPlaySpec();

		int getDelay();

		String getInstallID();

		long getTSStreamTime();
	}

	/**
	 * Guarded by synchronizing on the set itself; the started flag is changed under the same lock.
	 */
	static final HashSet<CMTrackingController> running = new HashSet<>();

	/** Whether a commercial plays now. */
	public static boolean isCm() {
		synchronized (running) {
			return !running.isEmpty();
		}
	}

	/** Stops every commercial's measuring. */
	public static void clearWorkers() {
		ArrayList<CMTrackingController> tmp;
		synchronized (running) {
			// A copy is taken because stop removes from running, and stop runs outside the lock.
			tmp = new ArrayList<>(running);
		}
		for (CMTrackingController c : tmp) c.stop();
	}

	final Context context;
	final SolvolorMeta app_meta;
	final CMTrackingData data;
	final Callback callback;
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean started;

	public CMTrackingController(Context context, SolvolorMeta app_meta, CMTrackingData data, Callback callback) {
		this.context = context;
		this.app_meta = app_meta;
		this.data = data;
		this.callback = callback;
	}

	void call(ArrayList<String> urls) {
		for (String url : urls) OkHttpManager.getInstance().requestTetAsync(null, url);
	}

	final Runnable proc_fq = new Runnable() { @Override public void run() { call(data.eventFQUrls); } };
	final Runnable proc_mp = new Runnable() { @Override public void run() { call(data.eventMPUrls); } };
	final Runnable proc_tq = new Runnable() { @Override public void run() { call(data.eventTQUrls); } };
	final Runnable proc_end = new Runnable() {
		@Override public void run() {
			call(data.eventEndUrls);
			stop();
		}
	};

	public void start() {
		if (data == null) return;
		synchronized (running) {
			// started is never cleared, so a controller starts at most once; a second start, even
			// after stop, does nothing.
			if (started) return;
			started = true;
			running.add(this);
		}
		log.d("CM start ad_id=%s duration=%d", data.getAdId(), data.getDuration());
		RxBus.publish(new CMStartEvent(data));
		call(data.impressionUrls);
		call(data.eventStartUrls);
		call(data.adTrackingUrls);
		int d = data.getDuration();
		// With a duration of 0 or less, no timed calls are posted and the controller stays in
		// running until stop or clearWorkers. For 60000 ms the calls go at 15000, 30000, 45000 and
		// 60000 ms.
		if (d > 0) {
			handler.postDelayed(proc_fq, d / 4);
			handler.postDelayed(proc_mp, d / 2);
			handler.postDelayed(proc_tq, d * 3L / 4);
			handler.postDelayed(proc_end, d);
		}
	}

	public void stop() {
		synchronized (running) {
			// Only the call that removes it goes on, so proc_end racing an outside stop publishes
			// a single CMStopEvent.
			if (!running.remove(this)) return;
		}
		handler.removeCallbacks(proc_fq);
		handler.removeCallbacks(proc_mp);
		handler.removeCallbacks(proc_tq);
		handler.removeCallbacks(proc_end);
		log.d("CM stop ad_id=%s", data.getAdId());
		RxBus.publish(new CMStopEvent(data));
	}
}
