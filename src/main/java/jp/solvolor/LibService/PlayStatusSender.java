package jp.solvolor.LibService;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorPlayStatus;
import jp.solvolor.LibUtil.LogCategory;

/**
 * The play service's side of the play status: keeps it and broadcasts it (action: the meta's
 * play status action, inside the app's package) on every change, for PlayStatusReceiver.
 */
public class PlayStatusSender {
	static final LogCategory log = new LogCategory("PlayStatusSender");

	public static final String EXTRA_STATUS = "status";
	/** what changed: play_start, play_stop, or minor */
	public static final String EXTRA_EVENT = "event";

	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	public final SolvolorPlayStatus status = new SolvolorPlayStatus();

	public PlayStatusSender(Context context, Handler handler, SolvolorMeta app_meta) {
		this.context = context;
		this.handler = handler;
		this.app_meta = app_meta;
	}

	void send(String event) {
		Intent intent = new Intent(app_meta.getPlayStatusStickyActionName());
		intent.setPackage(context.getPackageName());
		synchronized (status) {
			intent.putExtra(EXTRA_STATUS, status.encodeBundle());
		}
		intent.putExtra(EXTRA_EVENT, event);
		context.sendBroadcast(intent);
	}

	public void sendPlayStart(SolvolorPlaySpec spec) {
		synchronized (status) {
			status.playing = true;
			status.spec = spec;
			status.stop_reason = PlayStopReason.NoError;
			status.stop_at = 0;
			status.underrun_count = 0;
			status.session_retry_count = 0;
		}
		send("play_start");
	}

	public void sendPlayStop(PlayStopReason reason, long stop_at) {
		synchronized (status) {
			status.playing = false;
			status.stop_reason = reason;
			status.stop_at = stop_at;
			status.buffer_duration = 0;
		}
		send("play_stop");
	}

	/** The spec a stop without playing (dummy spec) is reported for. */
	public void setDummySpec(SolvolorPlaySpec spec) {
		synchronized (status) {
			status.spec = spec;
		}
	}

	/** A block plays: now is when (the engine's clock), pos the stream's time of the block (StreamEngine.Callback.onProgress). */
	public void sendProgress(long now, long pos, boolean is_time_shift, int buffer_duration) {
		synchronized (status) {
			status.stream_time = pos;
			status.stream_time_update = now;
		}
		send("minor");
	}

	/** The stream's position is unknown until the next progress (seek, restart). */
	public void invalidateStreamTime() {
		synchronized (status) {
			status.stream_time_update = 0;
		}
	}

	public void resetDelay(SolvolorPlaySpec spec) {
		synchronized (status) {
			status.spec = spec;
			status.stream_time = spec.isTimeShift() ? spec.seek_time : 0;
			status.stream_time_update = 0;
		}
	}

	/**
	 * How far live playback is behind real time (ms): measured from the last progress, else the
	 * buffer's length (buffer_duration, in seconds).
	 */
	public int getDelay(int buffer_duration) {
		synchronized (status) {
			if (status.stream_time_update > 0 && status.stream_time > 0 && (status.spec == null || !status.spec.isTimeShift())) {
				return (int) (status.stream_time_update - status.stream_time);
			}
		}
		return buffer_duration * 1000;
	}

	public void resetBufferState(int buffer_max) {
		synchronized (status) {
			status.buffer_max = buffer_max;
			status.buffer_duration = 0;
		}
		send("minor");
	}

	public void sendBufferChanged(int buffer_duration) {
		synchronized (status) {
			status.buffer_duration = buffer_duration;
		}
		send("minor");
	}

	public void sendBufferUnderrun() {
		synchronized (status) {
			status.underrun_count++;
		}
		send("minor");
	}

	public void sendSessionRetry() {
		synchronized (status) {
			status.session_retry_count++;
		}
		send("minor");
	}
}
