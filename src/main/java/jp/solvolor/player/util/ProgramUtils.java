/*
 * Answers two availability questions for programs, both in Tokyo time. isDateLimit tells whether a
 * time falls before the seven-day window, and isTimeFreeLimit tells whether a finished program's
 * time-free entry has run out.
 */
package jp.solvolor.player.util;

import java.util.Calendar;

import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.player.App1;

public class ProgramUtils {
	public static boolean isDateLimit(long time) {
		Calendar jst = Calendar.getInstance(SolvolorTime.tz_tokyo);
		jst.setTimeInMillis(time);

		// A day here runs from 05:00 to 05:00, so 03:00 counts as the previous day.
		if (jst.get(Calendar.HOUR_OF_DAY) < 5) {
			jst.add(Calendar.DATE, -1);
		}
		jst.set(Calendar.HOUR_OF_DAY, 0);
		jst.set(Calendar.MINUTE, 0);
		jst.set(Calendar.SECOND, 0);
		jst.set(Calendar.MILLISECOND, 0);
		Calendar now = Calendar.getInstance(SolvolorTime.tz_tokyo);
		now.setTimeInMillis(System.currentTimeMillis());
		if (now.get(Calendar.HOUR_OF_DAY) < 5) {
			now.add(Calendar.DATE, -1);
		}
		// The cutoff is the start of the day seven days before today's; a time whose day is
		// earlier than that returns true.
		now.add(Calendar.DATE, -7);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return jst.getTime().before(now.getTime());
	}

	public static boolean isTimeFreeLimit(String station_id, long program_start, long program_end) {
		long now_time = System.currentTimeMillis();
		// Only programs that have already ended are looked up; with no entry the result is false.
		TimeFreeLimiterDB.Entry limit_entry = (program_end <= now_time) ? App1.ui_backend.timefree_limiter_db.getEntry(station_id, program_start, program_end) : null;
		if (limit_entry == null) {
			return false;
		}
		long value_limit_time;
		if (limit_entry == null) {
			value_limit_time = Long.MAX_VALUE;
		} else {
			value_limit_time = limit_entry.remaining_time;
		}
		AreaAuthResult auth = App1.ui_backend.area_auth.result;
		// Listening is limited when remaining_time is used up, or when listen_start plus the
		// configured available time has already passed.
		long value_available_time = limit_entry.listen_start + App1.ui_backend.app_meta.getAvailableTime(auth.getConfig().get1("available_time_of_timefree")) - now_time;

		return value_limit_time <= 0 || value_available_time <= 0;
	}
}
