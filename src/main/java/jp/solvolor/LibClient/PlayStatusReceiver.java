/*
 * Keeps the client's copy of the play service's status and sends commands to that service. Each
 * broadcast replaces the whole status object under this object's lock, then one callback method
 * fires by event name. sendPlayStart also puts its spec into the status at once, so the getters
 * describe the new station before any broadcast arrives. initialize loads the settings and
 * registers the receiver, dispose unregisters it, and onUIActivated registers it again. Each
 * settings setter calls callback.save.
 */
package jp.solvolor.LibClient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorPlayStatus;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibService.PlayStatusSender;
import jp.solvolor.LibService.SolvolorServiceBase;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.LogCategory;

/**
 * The UI's side of playback: sends play_start / play_stop / set_stopper to the play service and
 * keeps the play status the service broadcasts (PlayStatusSender), telling the callback of
 * starts, stops and minor changes. Holds the user's play settings (buffer, off-timer).
 */
public class PlayStatusReceiver {
	static final LogCategory log = new LogCategory("PlayStatusReceiver");

	public interface Callback {
		/** the settings changed: save them (save(editor)) */
		void save();

		void onPlayStart();

		void onPlayStop();

		void onPlayStatusMinor();
	}

	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	final Callback callback;

	/**
	 * Guarded by this; never null, since it starts new and is only replaced by a successfully
	 * decoded status.
	 */
	SolvolorPlayStatus status = new SolvolorPlayStatus();
	/**
	 * Null until onAreaAuthComplete; copied into every play spec built afterwards.
	 */
	AreaAuthResult auth_result;
	/** seconds; the time-free buffer setting */
	int buffer_duration = 60;
	/** seconds, 0 for no off-timer */
	int offtimer_duration;
	boolean offtimer_repeat;
	/**
	 * Makes registerReceiver and dispose safe to call repeatedly.
	 */
	boolean bRegistered;
	String share_code;
	long share_expire;
	String share_from_uid;
	String share_from_name;

	public PlayStatusReceiver(Context context, Handler handler, SolvolorMeta app_meta, Callback callback) {
		this.context = context;
		this.handler = handler;
		this.app_meta = app_meta;
		this.callback = callback;
	}

	/** Reads the settings saved by save(). */
	public void initialize(ConfigurationFileSP pref) {
		buffer_duration = pref.getInt(SolvolorPref.KEY_LAST_PLAYLIST_SECONDS, buffer_duration);
		offtimer_duration = pref.getInt(SolvolorPref.KEY_LAST_OFFTIMER_SECONDS, 0);
		offtimer_repeat = pref.getBoolean(SolvolorPref.KEY_LAST_OFFTIMER_REPEAT, false);
		// Registered only after the settings are read.
		registerReceiver();
	}

	public void save(SharedPreferences.Editor e) {
		e.putInt(SolvolorPref.KEY_LAST_PLAYLIST_SECONDS, buffer_duration);
		e.putInt(SolvolorPref.KEY_LAST_OFFTIMER_SECONDS, offtimer_duration);
		e.putBoolean(SolvolorPref.KEY_LAST_OFFTIMER_REPEAT, offtimer_repeat);
	}

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override public void onReceive(Context c, Intent intent) {
			SolvolorPlayStatus s = SolvolorPlayStatus.decodeBundle(intent.getBundleExtra(PlayStatusSender.EXTRA_STATUS));
			// A status that fails to decode drops the whole broadcast, and no callback fires.
			if (s == null) return;
			String event = intent.getStringExtra(PlayStatusSender.EXTRA_EVENT);
			// Only the swap holds the lock; the callbacks below run after it is released.
			synchronized (PlayStatusReceiver.this) {
				status = s;
			}
			// A missing or unrecognised event name counts as a minor change.
			if ("play_start".equals(event)) callback.onPlayStart();
			else if ("play_stop".equals(event)) callback.onPlayStop();
			else callback.onPlayStatusMinor();
		}
	};

	void registerReceiver() {
		if (bRegistered) return;
		IntentFilter filter = new IntentFilter(app_meta.getPlayStatusStickyActionName());
		// From Android 13 the receiver is registered as not exported, so it only hears broadcasts
		// from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		bRegistered = true;
	}

	public void onUIActivated() {
		registerReceiver();
	}

	public void onUIDeactivated() {
	}

	public void dispose() {
		if (bRegistered) {
			try {
				// A failure to unregister is ignored and the flag is still cleared, so a later
				// registerReceiver registers again.
				context.unregisterReceiver(receiver);
			} catch (Throwable ignored) {
			}
			bRegistered = false;
		}
	}

	public void onAreaAuthComplete(AreaAuthResult result) {
		auth_result = result;
	}

	// ---- commands to the play service

	Intent makeIntent(String action) {
		// Explicit intent to the app's service class; the action string selects the command.
		Intent intent = new Intent(context, app_meta.getServiceClass());
		intent.setAction(action);
		return intent;
	}

	public void sendPlayStart(LoginAPIResponse account, boolean bOtherAreaStation, String area_or_region_id,
							  SolvolorStation station, String sub_station, String program_title,
							  long program_ft, long program_to, long fallback_position, boolean share,
							  int replay_options, PlayStopReason restart_flag_stop_reason, String audience_one_param,
							  int remaining_time, int available_time, String tag, boolean bFreeTrial) {
		SolvolorPlaySpec spec = new SolvolorPlaySpec();
		spec.auth_result = auth_result;
		spec.station = station;
		spec.area_or_region_id = area_or_region_id;
		spec.subStationId = sub_station;
		spec.areafree_only = bOtherAreaStation;
		spec.title = program_title;
		spec.program_start = program_ft;
		spec.program_end = program_to;
		spec.seek_time = fallback_position;
		spec.from_share = share;
		spec.flags = replay_options;
		spec.dummy_stop_reason = restart_flag_stop_reason;
		spec.audience_one_param = audience_one_param;
		spec.remaining_time = remaining_time;
		spec.available_time = available_time;
		spec.buffer_duration = buffer_duration;
		spec.member_ukey = account == null ? null : account.sub;
		// Absolute wall-clock deadline in ms. Any duration of 0 or less means no timer
		// (Long.MAX_VALUE). For example, 1800 s at now = 1,000,000 gives 1,000,000 + 1,800,000 =
		// 2,800,000. The 1000L keeps the multiplication in long arithmetic.
		spec.offtimer_epoch = offtimer_duration <= 0 ? Long.MAX_VALUE
				: System.currentTimeMillis() + offtimer_duration * 1000L;
		// station.id is read here, so station must not be null.
		log.d("sendPlayStart %s %s tag=%s trial=%s", area_or_region_id, station.id, tag, bFreeTrial);
		// Stored before sending so the getters already report the new station; the next broadcast
		// replaces the whole status.
		synchronized (this) {
			status.spec = spec;
		}
		Intent intent = makeIntent("play_start");
		intent.putExtra("play_spec", spec.encodeBundle());
		SolvolorServiceBase.sendIntent(context, intent);
	}

	/** Stops playing, after delay ms when delay &gt; 0. */
	public void sendPlayStop(PlayStopReason reason, long delay) {
		Intent intent = makeIntent("play_stop");
		intent.putExtra("stop_reason", reason.name());
		// Sends an absolute stop time. For example, delay 5000 at time T gives T + 5000, while a
		// delay of 0 or less sends 0.
		intent.putExtra("stop_at", delay > 0 ? System.currentTimeMillis() + delay : 0L);
		SolvolorServiceBase.sendIntent(context, intent);
	}

	/** Playing stops delay ms from now; 0 clears the stopper (the screens' setStopper(0)). */
	public void sendStopper(long delay) {
		Intent intent = makeIntent("set_stopper");
		// A delay of 0 or less sends 0, which clears the stopper; otherwise the deadline is
		// absolute, as in sendPlayStop.
		intent.putExtra("stop_at", delay > 0 ? System.currentTimeMillis() + delay : 0L);
		SolvolorServiceBase.sendIntent(context, intent);
	}

	public void addSharedInformation(String shareCode, long shareExpireDate, String shareFromUID, String shareFromName) {
		share_code = shareCode;
		share_expire = shareExpireDate;
		share_from_uid = shareFromUID;
		share_from_name = shareFromName;
	}

	/** Forgets the station last played, so that nothing restarts it. */
	public synchronized void resetStationSelect() {
		// Until the next sendPlayStart or broadcast, the spec getters return null or 0.
		status.spec = null;
	}

	// ---- settings

	/** seconds, 0 for no off-timer */
	public void __setOffTimerDuration(int seconds) {
		offtimer_duration = seconds;
		callback.save();
	}

	/** seconds, 0 for no off-timer */
	public int getOffTimerDuration() {
		return offtimer_duration;
	}

	public void __setOffTimerRepeat(boolean flag) {
		offtimer_repeat = flag;
		callback.save();
	}

	public boolean isOffTimerRepeat() {
		return offtimer_repeat;
	}

	public void __setBufferDuration(int seconds) {
		buffer_duration = seconds;
		callback.save();
	}

	/** seconds */
	public int getBufferDuration() {
		return buffer_duration;
	}

	// ---- the status

	public synchronized boolean isPlaying() {
		return status.playing;
	}

	public synchronized SolvolorStation getStation() {
		return status.spec == null ? null : status.spec.station;
	}

	public synchronized String getAreaOrRegionId() {
		return status.spec == null ? null : status.spec.area_or_region_id;
	}

	public synchronized String getProgramTitle() {
		return status.spec == null ? null : status.spec.title;
	}

	public synchronized boolean isTimeShift() {
		return status.spec != null && status.spec.isTimeShift();
	}

	public synchronized boolean isLive() {
		// Also true when no spec is set.
		return !isTimeShift();
	}

	public synchronized boolean isPlayingLive() {
		return status.playing && !isTimeShift();
	}

	/** Playing live on the station of this id. */
	public synchronized boolean isPlayingLive(String station_id) {
		SolvolorStation station = getStation();
		return isPlayingLive() && station != null && station.id.equals(station_id);
	}

	public synchronized long getProgramStart() {
		return status.spec == null ? 0 : status.spec.program_start;
	}

	public synchronized long getProgramEnd() {
		return status.spec == null ? 0 : status.spec.program_end;
	}

	public synchronized int getFlags() {
		return status.spec == null ? 0 : status.spec.flags;
	}

	public synchronized PlayStopReason getStopReason() {
		return status.stop_reason;
	}

	public synchronized void setStopReason(PlayStopReason reason) {
		status.stop_reason = reason;
	}

	public synchronized long getStreamTimeUpdate() {
		return status.stream_time_update;
	}

	/** The position to restart time-free from: the last reported one, else the spec's. */
	public synchronized long getFallbackStreamTime() {
		// A reported position counts only if it has a report time and is positive; otherwise the
		// spec's seek_time is used, or 0 with no spec.
		if (status.stream_time_update > 0 && status.stream_time > 0) return status.stream_time;
		return status.spec == null ? 0 : status.spec.seek_time;
	}

	/** The reported position, or 0 when none is known. */
	public synchronized long getValidStreamTime() {
		return status.stream_time_update > 0 ? status.stream_time : 0;
	}

	public synchronized void setStreamTime(long stream_time) {
		status.stream_time = stream_time;
		status.stream_time_update = System.currentTimeMillis();
	}

	/** How far live playback is behind real time (ms). */
	public synchronized int getDelay() {
		// For live playback the measured delay is the report's wall-clock time minus the stream
		// position reported then.
		if (status.playing && status.stream_time_update > 0 && status.stream_time > 0 && !isTimeShift()) {
			return (int) (status.stream_time_update - status.stream_time);
		}
		// Without a measurement, the spec's buffer seconds win over the current setting, since
		// playback uses the spec's. For example, 60 s gives 60000 ms.
		return (status.spec != null ? status.spec.buffer_duration : buffer_duration) * 1000;
	}

	/** The time now in the stream: the position advanced since it was reported, or now less the delay. */
	public synchronized long getPseudoTime() {
		long now = System.currentTimeMillis();
		if (isTimeShift()) {
			if (status.stream_time_update <= 0) return getFallbackStreamTime();
			// While playing, the position advances with the clock. For example, stream_time
			// 1,000,000 reported at 5,000,000 gives 1,003,000 at now = 5,003,000. When paused, it
			// stays at stream_time.
			return status.playing ? status.stream_time + (now - status.stream_time_update) : status.stream_time;
		}
		// For live playback, the wall clock minus the measured or assumed delay.
		return now - getDelay();
	}

	/** The time now in the stream being played, 0 when nothing plays. */
	public synchronized long getPlayingTime() {
		return status.playing ? getPseudoTime() : 0;
	}

	/** How full the buffer is, 0..1. */
	public synchronized float getBufferRatio() {
		// Avoids dividing by a zero or negative maximum. The ratio is capped at 1, so 30/60 gives
		// 0.5 and 90/60 gives 1.
		if (status.buffer_max <= 0) return 0f;
		float r = status.buffer_duration / (float) status.buffer_max;
		return r > 1f ? 1f : r;
	}
}
