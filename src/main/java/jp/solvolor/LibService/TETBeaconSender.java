/*
 * Sends the listening beacon from one daemon worker thread. notify_play_start starts the worker
 * when none is alive and posts "start", and notify_play_stop posts "stop". Between events the
 * worker waits up to INTERVAL, then sends "playing" if the callback reports playback. Each request
 * URL is built by makeUrl from the callback's last play spec. stop() hands the worker to joinASync
 * and forgets it, so the next start makes a new one.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

/**
 * The listening beacon (tet): on play start, every minute while playing, and on stop it calls the
 * tet URL with what plays (station, live delay or time-free position, screen on/off).
 */
public class TETBeaconSender {
	static final LogCategory log = new LogCategory("TETBeacon");
	static final long INTERVAL = 60000L;

	public interface Callback {
		boolean isPlaying();

		SolvolorPlaySpec getLastPlaySpec();

		int getDelay();

		String getInstallID();

		long getTSStreamTime();

		String getRecommend();
	}

	/**
	 * Read at each URL build, so a change applies to the next beacon sent.
	 */
	public final AtomicBoolean tet_screen_on = new AtomicBoolean(true);

	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	final Callback callback;
	Worker worker;

	public TETBeaconSender(Context context, Handler handler, SolvolorMeta app_meta, Callback callback) {
		this.context = context;
		this.handler = handler;
		this.app_meta = app_meta;
		this.callback = callback;
	}

	public synchronized void notify_play_start() {
		// A worker that has ended is replaced, since a finished Java thread cannot be started
		// again.
		if (worker == null || !worker.isAlive()) {
			worker = new Worker();
			worker.setDaemon(true);
			worker.start();
		}
		worker.post("start");
	}

	public synchronized void notify_play_stop() {
		if (worker != null) worker.post("stop");
	}

	public synchronized void stop() {
		if (worker != null) {
			worker.joinASync(log, "tet");
			worker = null;
		}
	}

	String makeUrl(String event, SolvolorPlaySpec spec) {
		Uri.Builder b = Uri.parse(app_meta.getURL(SolvolorMeta.URL_TET_BEACON)).buildUpon();
		b.appendQueryParameter("ev", event);
		b.appendQueryParameter("station_id", spec.station.id);
		b.appendQueryParameter("uid", callback.getInstallID());
		b.appendQueryParameter("app", app_meta.getAppID());
		if (spec.isTimeShift()) {
			b.appendQueryParameter("tf", "1");
			// Time-shift: the stream time divided by 1000 and truncated, e.g. 61999 gives 61.
			b.appendQueryParameter("seek", Long.toString(callback.getTSStreamTime() / 1000));
		} else {
			b.appendQueryParameter("tf", "0");
			// Live: the delay divided by 1000 and rounded to the nearest, e.g. 2499 gives 2 and
			// 2500 gives 3.
			b.appendQueryParameter("delay", Integer.toString((callback.getDelay() + 500) / 1000));
		}
		b.appendQueryParameter("screen", tet_screen_on.get() ? "1" : "0");
		String recommend = callback.getRecommend();
		if (recommend != null) b.appendQueryParameter("recommend", recommend);
		return b.build().toString();
	}

	class Worker extends WorkerBase {
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		final HTTPClient client = new HTTPClient(10000, 1, "tet", bCancelled);
		/**
		 * Holds only the latest posted event: a second post before the loop takes it replaces the
		 * first.
		 */
		String pending;

		synchronized void post(String event) {
			pending = event;
			notifyEx();
		}

		@Override public void cancel() {
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		@Override public void run() {
			while (!bCancelled.get()) {
				String event;
				synchronized (this) {
					event = pending;
					pending = null;
				}
				try {
					SolvolorPlaySpec spec = callback.getLastPlaySpec();
					if (event == null && callback.isPlaying()) event = "playing";
					// Nothing is sent without a station, and an event taken in this round is then
					// dropped rather than kept for later.
					if (event != null && spec != null && spec.station != null) {
						client.getHTTP(makeUrl(event, spec));
						if (client.rcode != 200) log.d("tet %s: %d %s", event, client.rcode, client.last_error);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// The wait is skipped when an event was posted during the request, so that event
				// goes out at once.
				if (!bCancelled.get() && pending == null) waitEx(INTERVAL);
			}
		}
	}
}
