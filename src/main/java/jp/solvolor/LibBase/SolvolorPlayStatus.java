package jp.solvolor.LibBase;

import android.os.Bundle;

/** The play service's state as it reports it to the UI (PlayStatusSender to PlayStatusReceiver). */
public class SolvolorPlayStatus {
	public boolean playing;
	/** what plays or played last; null before the first play */
	public SolvolorPlaySpec spec;
	public PlayStopReason stop_reason = PlayStopReason.NoError;
	/** when a requested stop takes effect (ms), 0 for at once */
	public long stop_at;
	/** the position in the stream (ms since epoch of the program time) */
	public long stream_time;
	/** when stream_time was measured (ms), 0 when unknown */
	public long stream_time_update;
	/** audio buffered ahead (ms) and the buffer's size (ms) */
	public int buffer_duration;
	public int buffer_max;
	public int underrun_count;
	public int session_retry_count;

	public Bundle encodeBundle() {
		Bundle b = new Bundle();
		b.putBoolean("playing", playing);
		if (spec != null) b.putBundle("spec", spec.encodeBundle());
		b.putString("stop_reason", stop_reason == null ? null : stop_reason.name());
		b.putLong("stop_at", stop_at);
		b.putLong("stream_time", stream_time);
		b.putLong("stream_time_update", stream_time_update);
		b.putInt("buffer_duration", buffer_duration);
		b.putInt("buffer_max", buffer_max);
		b.putInt("underrun_count", underrun_count);
		b.putInt("session_retry_count", session_retry_count);
		return b;
	}

	public static SolvolorPlayStatus decodeBundle(Bundle b) {
		if (b == null) return null;
		SolvolorPlayStatus s = new SolvolorPlayStatus();
		s.playing = b.getBoolean("playing");
		s.spec = SolvolorPlaySpec.decodeBundle(b.getBundle("spec"));
		PlayStopReason r = PlayStopReason.parse(b.getString("stop_reason"));
		s.stop_reason = r == null ? PlayStopReason.NoError : r;
		s.stop_at = b.getLong("stop_at");
		s.stream_time = b.getLong("stream_time");
		s.stream_time_update = b.getLong("stream_time_update");
		s.buffer_duration = b.getInt("buffer_duration");
		s.buffer_max = b.getInt("buffer_max");
		s.underrun_count = b.getInt("underrun_count");
		s.session_retry_count = b.getInt("session_retry_count");
		return s;
	}
}
