/*
 * Program item built from search FeedResult rows, alarm data or database cursors. Its helpers work
 * on the four-digit "HHmm" strings ftl and tol, where times before 05:00 continue the previous day
 * as 24xx and above. initAdditionalParams derives time_start, time_end, displayDay and displayTime
 * from ft, to, ftl and tol, so it must run after those are set. fromAlarmData and fromAlaramCursor
 * never call it, so their display strings stay "".
 */
package jp.solvolor.Player.model;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.alarm.AlarmData;

@SuppressLint("SimpleDateFormat")
public class Program extends SolvolorProgram.Item
{
	public long id = -1; // DB ID

	// alarm_id and alarm_enabled are SolvolorProgram.Item's, which ProgramClip stores.

	// Fields of the older program item that the current SolvolorProgram.Item lacks.
	public String dur;
	public String sub_title;
	public SolvolorProgram.Station station;

	public String displayDay = "";
	public String displayTime = "";

	/**
	 * Used only for differences between two parsed times, so the formatter's time zone cancels
	 * out.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");

	public Program()
	{
		ft = "";
		to = "";
		ftl = "";
		tol = "";
		dur = "";
		url = "";
		title = "";
		sub_title = "";
		pfm = "";
		desc = "";
		info = "";
		station = new SolvolorProgram.Station();
		station.station_id = "";
		station.station_name = "";

		list_meta = new SolvolorProgram.MetaList();
	}

	public int getHour()
	{
		// The first two characters of ftl give the hour, so "2530" gives 25; a shorter or
		// non-numeric ftl throws.
		return Integer.valueOf(ftl.substring(0, 2));
	}

	/**
	 * 放送中か否かを時刻だけで判定
	 * 
	 * @param timetableDate 判定する時刻
	 * @return 放送中なら true
	 */
	public boolean isOnAir(Calendar timetableDate)
	{
		// Example: 01:30 gives "0130", and the check below turns it into 130 + 2400 = "2530". The
		// time is the calendar's own (the callers' Tokyo time), not the formatter's zone.
		String curTime = String.format("%02d%02d", timetableDate.get(Calendar.HOUR_OF_DAY), timetableDate.get(Calendar.MINUTE));
		// 午前5:00までは前日のタイムテーブルが表示されていて、時刻は前日の24:00～になるため
		// 24を足して比較する
		if (timetableDate.get(Calendar.HOUR_OF_DAY) < 5)
			curTime = String.valueOf(Integer.valueOf(curTime).intValue() + 2400);
		// A plain string comparison is correct only because all three values are four digits: at
		// 01:30, "2530" lies inside "2500" to "2700".
		return curTime.compareTo(ftl) >= 0 && curTime.compareTo(tol) < 0;
	}

	public int getSpanMinutes()
	{
		int span = -1;
		try
		{
			long start = timeFormat.parse(ftl).getTime();
			long end = timeFormat.parse(tol).getTime();
			// With "1300" to "1430" this gives 90. Lenient parsing rolls "2500" into the next day,
			// so spans past midnight still come out positive. A parse failure leaves -1.
			span = (int) (end - start) / (60 * 1000);
		}
		catch (ParseException e)
		{
		}
		return span;
	}

	public String getOnAirTime()
	{
		return getOnAirTime("-");
	}

	/**
	 * 
	 * @param separate    開始時刻と終了時刻の間の文字（-など）
	 * @return HH:mm-HH:mm表記での放送時間
	 */
	public String getOnAirTime(String separate)
	{
		StringBuilder sb = new StringBuilder(ftl + separate + tol);
		// "1300-1430" gets a colon at index 1+6=7 to become "1300-14:30", then at index 2 to
		// become "13:00-14:30". The later position is inserted first so that the earlier insert
		// does not shift it. Both ftl and tol must be four characters.
		sb.insert(separate.length() + 6, ":");
		sb.insert(2, ":");

		return sb.toString();
	}

	static final Pattern reNumber = Pattern.compile("(\\d+)");

	static final TimeZone tz_tokyo = TimeZone.getTimeZone("Asia/Tokyo");

	public static ArrayList<Program> fromSearchResult(FeedResult feeds, SolvolorManager solvolor)
	{
		// Returns null rather than an empty list for a missing or empty feed.
		if (feeds == null || feeds.items.size() < 1)
			return null;

		ArrayList<Program> list = new ArrayList<Program>();

		Program p;
		for (FeedResult.Item row : feeds.items)
		{
			try
			{
				p = new Program();
				// Strips the dashes, colons and spaces from the date-time, leaving the digit run
				// that fromAlarmData builds as a 14-digit string.
				p.ft = row.getAttribute("start_time").replace("-", "").replace(":", "").replace(" ", "");
				p.to = row.getAttribute("end_time").replace("-", "").replace(":", "").replace(" ", "");
				p.ftl = row.getAttribute("start_time_s");
				p.tol = row.getAttribute("end_time_s");
				p.dur = "";
				p.title = row.getAttribute("title");
				p.sub_title = "";
				p.pfm = row.getAttribute("performer");
				p.url = "";
				p.desc = row.getAttribute("description");
				p.info = row.getAttribute("info");
				// Runs only after ft, to, ftl and tol are assigned, because it derives its values
				// from them.
				p.initAdditionalParams();

				p.station = new SolvolorProgram.Station();
				p.station.station_id = row.getAttribute("station_id");
				// If the station lookup throws, including dereferencing a null result, the catch
				// below drops this row.
				p.station.station_name = solvolor.findStationFromID(p.station.station_id).name;

				list.add(p);
			}
			catch (Exception e)
			{
			}
		}

		return list;
	}

	public static Program fromAlarmData(AlarmData alarm)
	{
		if (alarm == null)
			return null;

		Program p = new Program();

		p.alarm_id = alarm.id;
		p.alarm_enabled = alarm.enabled;

		p.title = alarm.title;
		// Fills both the nested station and the inherited station_id field. tol, to and the
		// display strings are left at their defaults.
		p.station.station_id = p.station_id = alarm.station_id;
		p.station.station_name = alarm.station_name;

		try
		{
			p.ftl = String.format("%02d%02d", alarm.hour, alarm.minute);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Fourteen digits with the seconds fixed at "00"; for example, 07:05 ends in "070500".
			// The month is written exactly as stored.
			p.ft = String.format("%04d%02d%02d%02d%02d00", alarm.year, alarm.month, alarm.day, alarm.hour, alarm.minute);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return p;
	}

	public static ArrayList<Program> fromAlaramCursor(Cursor cursor)
	{
		// Returns null for a null or empty cursor. Otherwise the cursor is moved, and it ends up
		// past its last row.
		if (cursor == null || !cursor.moveToFirst())
			return null;

		ArrayList<Program> list = new ArrayList<Program>();

		// getColumnIndex gives -1 for a missing column, which makes the matching read below throw
		// inside the try.
		final int idx_id = cursor.getColumnIndex("_id");
		final int idx_hour = cursor.getColumnIndex("target_hour");
		final int idx_minute = cursor.getColumnIndex("target_minute");
		final int idx_year = cursor.getColumnIndex("target_year");
		final int idx_month = cursor.getColumnIndex("target_month");
		final int idx_day = cursor.getColumnIndex("target_day");
		final int idx_station_id = cursor.getColumnIndex("station_id");
		final int idx_station_name = cursor.getColumnIndex("station_name");
		final int idx_title = cursor.getColumnIndex("title");

		Program p;
		do
		{
			try
			{
				p = new Program();
				p.alarm_id = cursor.getLong(idx_id);
				// Every row read from this cursor is marked enabled; no column is consulted.
				p.alarm_enabled = true;

				p.title = cursor.getString(idx_title);
				p.station.station_id = cursor.getString(idx_station_id);
				p.station.station_name = cursor.getString(idx_station_name);

				try
				{
					// The two formats have separate guards, so a failure in one still keeps the
					// other and the row.
					p.ftl = String.format("%02d%02d", cursor.getInt(idx_hour), cursor.getInt(idx_minute));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					p.ft = String.format("%04d%02d%02d%02d%02d00", cursor.getInt(idx_year), cursor.getInt(idx_month), cursor.getInt(idx_day), cursor.getInt(idx_hour), cursor.getInt(idx_minute));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				list.add(p);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		while (cursor.moveToNext());

		return list;
	}

	public void initAdditionalParams()
	{
		try
		{
			time_start = SolvolorProgram.parseProgramTimeLong(ft);
			time_end = SolvolorProgram.parseProgramTimeLong(to);

			// Display dates use Tokyo time whatever the device zone is.
			final Calendar cal = GregorianCalendar.getInstance(tz_tokyo);
			cal.setTimeInMillis(time_start);
			// 5:00までは前日扱い
			if(cal.get(Calendar.HOUR_OF_DAY)<5) {
				cal.add(Calendar.DAY_OF_MONTH,-1);
			}

			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 of the string is a
			// placeholder that is never used.
			displayDay = String.format("%s年%s月%s日(%s)", //
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), "＿日月火水木金土".charAt(cal.get(Calendar.DAY_OF_WEEK)));
			displayTime = SolvolorProgram.parseProgramTimeShort(ftl) + "-" + SolvolorProgram.parseProgramTimeShort(tol);

		}
		catch (Throwable ex)
		{
			// On any failure, such as a null ft, both display strings become "?". time_start may
			// already have been set by then.
			ex.printStackTrace();
			displayTime = "?";
			displayDay = "?";
		}
	}

	/**
	 * Reads fixed column positions 0 to 15 from the cursor's current row. The caller must have
	 * positioned the cursor, and no null check is made.
	 */
	public static Program fromClipCursor(Cursor cursor)
	{
		Program p = new Program();

		p.id = cursor.getLong(0);
		p.ftl = cursor.getString(3);
		p.tol = cursor.getString(4);
		p.ft = cursor.getString(5);
		p.to = cursor.getString(6);
		p.dur = cursor.getString(7);
		p.title = cursor.getString(8);
		p.sub_title = cursor.getString(9);
		p.pfm = cursor.getString(10);
		p.url = cursor.getString(11);
		p.desc = cursor.getString(12);
		p.info = cursor.getString(13);

		p.alarm_id = cursor.getInt(14);
		// Enabled only when column 15 holds exactly 1.
		p.alarm_enabled = cursor.getInt(15) == 1;

		p.initAdditionalParams();

		p.station = new SolvolorProgram.Station();
		p.station.station_id = cursor.getString(1);
		p.station.station_name = cursor.getString(2);

		return p;
	}

}
