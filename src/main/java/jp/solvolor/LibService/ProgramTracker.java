/*
 * Runs one daemon worker thread that polls while playing. Each pass takes the stream time from the
 * callback and keeps the last found program in tracked. It fetches the station's program list for
 * that day only when tracked no longer covers that time on that station. A newly found program is
 * stored and passed to changeProgram on the worker thread. start and stop are synchronized around
 * the one worker field.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.os.Handler;

import org.w3c.dom.Element;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

/**
 * Follows the program that plays: while playing it looks the stream's time up in the station's
 * program list of that day (every 30 s) and tells the callback when the program changes.
 */
public class ProgramTracker {
	static final LogCategory log = new LogCategory("ProgramTracker");
	static final long INTERVAL = 30000L;

	public interface Callback {
		boolean isPlaying();

		SolvolorPlaySpec getLastPlaySpec();

		long getStreamTime();

		void changeProgram(SolvolorProgram.Item item);
	}

	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	final Callback callback;
	/**
	 * Read by other threads through getTrackedProgram; clearProgram empties it so the next pass
	 * fetches again.
	 */
	final AtomicReference<SolvolorProgram.Item> tracked = new AtomicReference<>();
	Worker worker;

	public ProgramTracker(Context context, Handler handler, SolvolorMeta app_meta, Callback callback) {
		this.context = context;
		this.handler = handler;
		this.app_meta = app_meta;
		this.callback = callback;
	}

	public SolvolorProgram.Item getTrackedProgram() {
		return tracked.get();
	}

	public void clearProgram() {
		tracked.set(null);
	}

	public synchronized void start() {
		// A worker that is still alive is woken with notifyEx rather than started a second time.
		if (worker != null && worker.isAlive()) {
			worker.notifyEx();
			return;
		}
		worker = new Worker();
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized void stop() {
		if (worker != null) {
			// worker is dropped so the next start makes a new thread.
			worker.joinASync(log, "ProgramTracker");
			worker = null;
		}
	}

	/** The program of a station at time (ms), from the program list of its day; null if unknown. */
	SolvolorProgram.Item findProgram(HTTPClient client, String station_id, long time) {
		String url = app_meta.getURL(SolvolorMeta.URL_PROGRAM_STATION_DATE, station_id, SolvolorTime.formatDateSpec(time));
		client.allow_error = false;
		client.extra_header = null;
		byte[] data = client.getHTTP(url);
		if (data == null) return null;
		Element root = TextUtil.xml_document(data);
		SolvolorProgram.StationList list = SolvolorProgram.parseRoot(root, log);
		if (list == null) return null;
		SolvolorProgram.Station st = list.get(station_id);
		if (st == null) return null;
		for (SolvolorProgram.Item item : st) {
			// The range is half-open: with a program from 10:00 to 11:00 and the next from 11:00,
			// a time of exactly 11:00 belongs to the next one.
			if (item.time_start <= time && time < item.time_end) return item;
		}
		return null;
	}

	/** The title of the program of a station at time, or null. */
	public String getProgramName(HTTPClient client, String station_id, long time) {
		// Fetches the list on every call and neither reads nor changes tracked.
		SolvolorProgram.Item item = findProgram(client, station_id, time);
		return item == null ? null : item.title;
	}

	class Worker extends WorkerBase {
		final AtomicBoolean bCancelled = new AtomicBoolean(false);
		final HTTPClient client = new HTTPClient(10000, 3, "program_tracker", bCancelled);

		@Override public void cancel() {
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		@Override public void run() {
			while (!bCancelled.get()) {
				try {
					SolvolorPlaySpec spec = callback.getLastPlaySpec();
					if (callback.isPlaying() && spec != null && spec.station != null) {
						long time = callback.getStreamTime();
						SolvolorProgram.Item cur = tracked.get();
						// covered spares a fetch on each 30 s pass while the same program still
						// plays.
						boolean covered = cur != null && spec.station.id.equals(cur.station_id)
								&& cur.time_start <= time && time < cur.time_end;
						if (!covered) {
							SolvolorProgram.Item item = findProgram(client, spec.station.id, time);
							// A result that arrives after cancel is dropped.
							if (item != null && !bCancelled.get()) {
								// Filled in when the list item lacks it, so the covered check can
								// match the station on the next pass.
								if (item.station_id == null) item.station_id = spec.station.id;
								tracked.set(item);
								callback.changeProgram(item);
							}
						}
					}
				} catch (Throwable e) {
					// Any failure is printed and the loop keeps polling.
					e.printStackTrace();
				}
				// The loop condition is checked after each wait, so cancel ends the thread after
				// the current pass.
				waitEx(INTERVAL);
			}
		}
	}
}
