package jp.solvolor.LibBase;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * What to play: the station, the program's span (a live play from the screens carries the on-air
 * program's too), the seek position (0 for live),
 * the buffer, the off-timer and the limits, with the area authentication it was started under.
 * The UI sends it to the play service in a Bundle (play_start's "play_spec").
 */
public class SolvolorPlaySpec {

	public SolvolorStation station;
	public String area_or_region_id;
	public String subStationId;
	public boolean areafree_only;
	public boolean from_share;
	public String title;
	/** the program's start and end (ms); 0 or the on-air program's for live */
	public long program_start;
	public long program_end;
	/** the position (ms) to play time-free from; 0 for live */
	public long seek_time;
	public int flags;
	/** seconds */
	public int buffer_duration = 60;
	/** when the off-timer stops playing (ms), Long.MAX_VALUE for never */
	public long offtimer_epoch = Long.MAX_VALUE;
	/** the time-free listening limits (ms) */
	public long remaining_time;
	public long available_time;
	public AreaAuthResult auth_result;
	/** set: the service stops with this reason instead of playing */
	public PlayStopReason dummy_stop_reason;
	public String audience_one_param;
	public String last_ui_login_session;
	public String member_ukey;
	public String recommend;
	public String tutorial;
	public String kpi;

	public SolvolorPlaySpec() {
	}

	public SolvolorPlaySpec(SolvolorPlaySpec src) {
		station = src.station;
		area_or_region_id = src.area_or_region_id;
		subStationId = src.subStationId;
		areafree_only = src.areafree_only;
		from_share = src.from_share;
		title = src.title;
		program_start = src.program_start;
		program_end = src.program_end;
		seek_time = src.seek_time;
		flags = src.flags;
		buffer_duration = src.buffer_duration;
		offtimer_epoch = src.offtimer_epoch;
		remaining_time = src.remaining_time;
		available_time = src.available_time;
		auth_result = src.auth_result;
		dummy_stop_reason = src.dummy_stop_reason;
		audience_one_param = src.audience_one_param;
		last_ui_login_session = src.last_ui_login_session;
		member_ukey = src.member_ukey;
		recommend = src.recommend;
		tutorial = src.tutorial;
		kpi = src.kpi;
	}

	public boolean isTimeShift() {
		return seek_time != 0;
	}

	public Bundle encodeBundle() {
		Bundle b = new Bundle();
		if (station != null) b.putBundle("station", station.encodeBundle(true));
		b.putString("area_or_region_id", area_or_region_id);
		b.putString("subStationId", subStationId);
		b.putBoolean("areafree_only", areafree_only);
		b.putBoolean("from_share", from_share);
		b.putString("title", title);
		b.putLong("program_start", program_start);
		b.putLong("program_end", program_end);
		b.putLong("seek_time", seek_time);
		b.putInt("flags", flags);
		b.putInt("buffer_duration", buffer_duration);
		b.putLong("offtimer_epoch", offtimer_epoch);
		b.putLong("remaining_time", remaining_time);
		b.putLong("available_time", available_time);
		if (auth_result != null) {
			try {
				b.putString("auth_result", auth_result.encodeJSON(false, false, true).toString());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (dummy_stop_reason != null) b.putString("dummy_stop_reason", dummy_stop_reason.name());
		b.putString("audience_one_param", audience_one_param);
		b.putString("last_ui_login_session", last_ui_login_session);
		b.putString("member_ukey", member_ukey);
		b.putString("recommend", recommend);
		b.putString("tutorial", tutorial);
		b.putString("kpi", kpi);
		return b;
	}

	/** Null when b holds no spec. */
	public static SolvolorPlaySpec decodeBundle(Bundle b) {
		if (b == null) return null;
		SolvolorPlaySpec s = new SolvolorPlaySpec();
		Bundle st = b.getBundle("station");
		if (st != null) s.station = SolvolorStation.decodeBundle(st);
		s.area_or_region_id = b.getString("area_or_region_id");
		s.subStationId = b.getString("subStationId");
		s.areafree_only = b.getBoolean("areafree_only");
		s.from_share = b.getBoolean("from_share");
		s.title = b.getString("title");
		s.program_start = b.getLong("program_start");
		s.program_end = b.getLong("program_end");
		s.seek_time = b.getLong("seek_time");
		s.flags = b.getInt("flags");
		s.buffer_duration = b.getInt("buffer_duration", s.buffer_duration);
		s.offtimer_epoch = b.getLong("offtimer_epoch", Long.MAX_VALUE);
		s.remaining_time = b.getLong("remaining_time");
		s.available_time = b.getLong("available_time");
		String ar = b.getString("auth_result");
		if (ar != null) {
			try {
				s.auth_result = AreaAuthResult.decodeJSON(new JSONObject(ar));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		s.dummy_stop_reason = PlayStopReason.parse(b.getString("dummy_stop_reason"));
		s.audience_one_param = b.getString("audience_one_param");
		s.last_ui_login_session = b.getString("last_ui_login_session");
		s.member_ukey = b.getString("member_ukey");
		s.recommend = b.getString("recommend");
		s.tutorial = b.getString("tutorial");
		s.kpi = b.getString("kpi");
		return s;
	}
}
