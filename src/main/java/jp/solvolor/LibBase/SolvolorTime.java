/*
 * Converts between epoch milliseconds and the text forms used for schedules, feeds, timeshift
 * specs and on-screen labels, always reading and writing calendar fields in the Asia/Tokyo zone.
 * Parsers match a regex, pass the numeric groups to parseDateTimeAsCalendar and return 0 or null
 * when the text does not match. Most display formatters treat times before 5:00 as belonging to
 * the previous broadcast day: the date shown is the day before and the hour is shown as 24 to 28.
 * The static fields are constants and no instance state exists, so every method can be called on
 * its own in any order.
 */
package jp.solvolor.LibBase;

import android.util.Log;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 時間文字列の扱い、および表示用のフォーマット
 *
 */
public class SolvolorTime {

	/**
	 * チャンクの時間幅(ミリ秒)
	 */
	static final long chunk_time = 5000;

	/**
	 * Every Calendar built here uses this zone, so the fields read and written do not depend on
	 * the device's default zone.
	 */
	public static final TimeZone tz_tokyo = TimeZone.getTimeZone("Asia/Tokyo");

	/**
	 * ミニラジコの日毎のスケジュールのの日付指定形式
	 */
	static final Pattern reProgramDateSpec = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})$");

	/**
	 * Feedテキストの時刻指定形式 yyyy MM dd HH mm ss (区切りは任意の非数字)
	 */
	static final Pattern reFeedStamp = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)");

	/**
	 * タイムシフト時刻指定形式 yyyyMMddHHmmss
	 */
	static final Pattern reTSTimeSpec = Pattern.compile("(\\d+)\\D*(\\d{2})\\D*(\\d{2})\\D*(\\d{2})\\D*(\\d{2})\\D*(\\d{2})");

	/**
	 * 2桁の数字2組からなる日付指定形式
	 */
	static final Pattern reDate = Pattern.compile("(\\d{2})\\D&*(\\d{2})");

	/**
	 * ラジオのEPGの時刻指定形式
	 */
	static final Pattern reEPGTimeSpec = Pattern.compile("(\\d+)\\D*(\\d{2})\\D*(\\d{2})\\D*(\\d{2})\\D*(\\d{2})\\D*(\\d{2})");


	/**
	 * 5時を日付の区切りとして、その日の 5:00 の時刻を返す。
	 *
	 * @param timeMillis date which is on no specific day.
	 * @return the same day at 5:00am
	 */
	public static long floorDate(long timeMillis) {
		Calendar cal = Calendar.getInstance(tz_tokyo);
		cal.setTimeInMillis( timeMillis );

		// Minutes, seconds and milliseconds are cleared first, so the later set of the hour gives
		// an exact 5:00:00.000.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// 夜中0時～4時台: 前日にする。
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Example: 3:20 becomes 3:00, going back 5 hours gives 22:00 the previous day, and setting
		// the hour to 5 returns 5:00 of that previous day; 14:20 simply becomes 5:00 of the same
		// day.
		if( hour < 5 ) {
			cal.add(Calendar.HOUR_OF_DAY, -5);
		}
		cal.set(Calendar.HOUR_OF_DAY, 5);
		return cal.getTimeInMillis();
	}

	/**
	 * トーキョーな時刻を持つCalendarオブジェクトをつくる。
	 * 24時間以上の指定も ok hourに24以上の値が来るとカレンダ上の時刻が翌日にまたがる。
	 * 月・日の値のオーバフローについては、他で保証されていること。
	 *
	 * @param year
	 * @param month
	 * @param date
	 * @param hour
	 * @param min
	 * @param sec
	 * @return
	 */
	public static GregorianCalendar parseDateTimeAsCalendar(int year, int month, int date, int hour, int min, int sec, int msec) {
		// 年が 2000年未満なら   2000年にする。
		if (year < 2000) {
			year = 2000;
		}

		/**
		 * 時刻だけを 　24時間未満にする。必要なら日付をかける
		 */
		int hour_r = 0;
		// Whole days are peeled off as multiples of 24 hours; for example hour 26 leaves hour 2
		// and hour_r 24.
		while(hour >= 24) {
			hour_r += 24;
			hour   -= 24;
		}
		Calendar cal = GregorianCalendar.getInstance(tz_tokyo);
		// Calendar months are zero-based, so month is taken as 1 to 12 by callers. The day carry
		// is applied afterwards by add, so moving past the end of a month or year is handled by
		// the calendar.
		cal.set(year,month-1,date,hour,min,sec);
		cal.set(Calendar.MILLISECOND, msec);
		if(hour_r != 0)
			cal.add(Calendar.HOUR, hour_r);

		// With hour 26, the calendar is set to 2:00 of the given date and then moved forward 24
		// hours, giving 2:00 of the next day.
		return (GregorianCalendar)cal;
	}

	/**
	 * トーキョーな時刻を持つCalendarオブジェクトをつくる。　時刻を ミリ秒表現にして返す。
	 *
	 */
	public static long parseDateTime(int year, int month, int date, int hour, int min, int sec, int msec) {
		return parseDateTimeAsCalendar(year, month, date, hour, min, sec, msec).getTimeInMillis();
	}

	/**
	 * ミニラジコの日毎のスケジュールのの日付指定形式
	 */
	public static GregorianCalendar parseProgramDateSpec( String s ) {
		// Delegates with the time of day fixed at 12:00.
		return parseProgramDateSpec(s,12);
	}
	public static GregorianCalendar parseProgramDateSpec( String s , int hour) {

		if(s == null) return null;

		GregorianCalendar result = null;

		// The greedy first group backtracks so that the last four digits become month and day and
		// everything before them becomes the year.
		Matcher m = reProgramDateSpec.matcher(s);
		// When the string does not match, the result stays null.
		if(m.matches())
			//       yyyy                  MM                    dd ,時刻は hour
			result = parseDateTimeAsCalendar(Integer.parseInt(m.group(1),10),Integer.parseInt(m.group(2),10),Integer.parseInt(m.group(3),10),hour,0,0,0);

		return result;
	}

	/**
	 * Feedテキストの時刻指定形式 yyyy MM dd HH mm ss
	 */
	public static long parseFeedStamp( String s ) {

		// A null or non-matching string gives 0; formatSongTimeClip treats any value not above 0
		// as a failed parse.
		if(s == null) return 0;
		long result = 0;

		Matcher m = reFeedStamp.matcher(s);
		// Integer.parseInt throws NumberFormatException for a digit run too long for an int; that
		// exception is not caught here.
		if(m.matches())
			//            yyyy                  MM                    dd                    HH                     mm                    ss
			result = parseDateTime(Integer.parseInt(m.group(1),10),Integer.parseInt(m.group(2),10),Integer.parseInt(m.group(3),10),Integer.parseInt(m.group(4),10),Integer.parseInt(m.group(5),10),Integer.parseInt(m.group(6),10),0);

		return result;
	}

	/**
	 * タイムシフト時刻指定形式 yyyyMMddHHmmss
	 */
	public static long parseTSTimeSpec( String s ) {

		if(s == null) return 0;
		long result = 0;

		// Separators are optional, so the plain 14-digit output of formatTSTimeSpec parses back to
		// the same second, with milliseconds set to 0.
		Matcher m = reTSTimeSpec.matcher(s);
		if(m.matches())
			//            yyyy                  MM                    dd                    HH                     mm                    ss
			result = parseDateTime(Integer.parseInt(m.group(1),10),Integer.parseInt(m.group(2),10),Integer.parseInt(m.group(3),10),Integer.parseInt(m.group(4),10),Integer.parseInt(m.group(5),10),Integer.parseInt(m.group(6),10),0);

		return result;
	}

	/**
	 * reDate 形式の日付を解析する。
	 */
	public static long parseTSDate(String s) {

		// A null string gives 0 without touching the pattern.
		if(s == null) {
			return 0;
		}

		long result = 0;
		Matcher m = reDate.matcher(s);

		if (m.matches()) {
			result = parseDateTime(Integer.parseInt(m.group(1),10),Integer.parseInt(m.group(2),10),Integer.parseInt(m.group(3),10),Integer.parseInt(m.group(4),10),Integer.parseInt(m.group(5),10),Integer.parseInt(m.group(6),10),0);
		}

		return result;
	}

	/**
	 * ラジオのEPGの時刻指定形式 yyyyMMddHHmmss
	 */
	public static long parseEPGTimeSpec( String s ) {

		if(s == null) return 0;
		long result = 0;

		// The pattern has the same shape as reTSTimeSpec, so the digit strings from
		// formatEPGTimeSpec parse back the same way.
		Matcher m = reEPGTimeSpec.matcher(s);
		if(m.matches())
			//            yyyy                  MM                    dd                    HH                     mm                    ss
			result = parseDateTime(Integer.parseInt(m.group(1),10),Integer.parseInt(m.group(2),10),Integer.parseInt(m.group(3),10),Integer.parseInt(m.group(4),10),Integer.parseInt(m.group(5),10),Integer.parseInt(m.group(6),10),0);

		return result;
	}

	/*
	 * --- 主にTS実行系(タイムシフト系統)
	 */

	/**
	 * 指定時刻を含む放送日(5時区切り)の Calendar を返す。
	 * 5時より前なら前日にする。
	 *
	 * @param relTime
	 * @return 放送日の Calendar
	 */
	public static GregorianCalendar getCurrentDate( long relTime ) {

		GregorianCalendar dateNow = new GregorianCalendar( tz_tokyo );
		dateNow.setTimeInMillis( relTime );

		// Unlike floorDate, the time of day is kept and only the date moves; 3:20 becomes 3:20 of
		// the previous day, while 5:00 and later stay unchanged.
		if (dateNow.get(Calendar.HOUR_OF_DAY) < 5) {
			dateNow.add(Calendar.DAY_OF_MONTH, -1);
		}

		return dateNow;
	}

	/**
	 * 指定時刻の放送日を「タイムシフト／ラジオの日別スケジュール指定形式(yyyyMMdd)」に
	 * 変換して返す。
	 *
	 * @param relTime
	 * @return yyyyMMdd
	 */
	public static String formatDateSpec( long relTime ) {
		// Because the broadcast day is used, a time of 2:00 yields the previous date.
		return formatDateSpec( getCurrentDate(relTime) );
	}

	/**
	 * formatDateSpec(long)...と同じ。こっちはCalenderオブジェクトを直接使う。
	 *
	 * @param dateTime
	 * @return yyyyMMdd型
	 */
	public static String formatDateSpec( GregorianCalendar dateTime ) {
		// The year is printed without padding while month and day are padded to two digits; the
		// calendar is printed as given, with no 5:00 shift here.
		return String.format("%d%02d%02d", dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH) - 0 + 1 , dateTime.get(Calendar.DAY_OF_MONTH)  );
	}

	/**
	 * 指定時刻の放送日を、スケジュールの検索時に使う「タイムシフト／ラジオの日別スケジュール指定形式(yyyy-MM-dd)」
	 * に変換して返す。
	 *
	 * @param relTime
	 * @return yyyy-MM-dd
	 */
	public static String formatSearchDateSpec(long relTime) {
		return formatSearchDateSpec(getCurrentDate(relTime));
	}

	/**
	 * formatSearchDateSpec(long)...と同じ。
	 * こっちはCalenderオブジェクトを直接使う。
	 *
	 * @param dateTime
	 * @return yyyy-MM-dd型
	 */
	public static String formatSearchDateSpec(GregorianCalendar dateTime) {
		return String.format("%d-%02d-%02d", dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH) - 0 + 1 , dateTime.get(Calendar.DAY_OF_MONTH)  );
	}

	/**
	 * 日付を「X月X日(X)」形式に変換して返す。
	 *
	 * @param dateTime
	 * @return 日本語で書いた日付 "X月X日(X)"
	 */
	public static String formatDateCaption(Calendar dateTime) {
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 indexes strWeekDay
		// starting with Sunday.
		return String.format("%d月%d日(%s)", dateTime.get(Calendar.MONTH) - 0 + 1 , dateTime.get(Calendar.DAY_OF_MONTH) , strWeekDay.charAt(dateTime.get(Calendar.DAY_OF_WEEK)-1));
	}

	/**
	 * 年を含む日付表記。
	 *
	 * @param dateTime
	 * @return "yyyy/M/d(X)"
	 */
	public static String formatDateCaptionYear(Calendar dateTime) {
		return String.format("%d/%d/%d(%s)", dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH) - 0 + 1 , dateTime.get(Calendar.DAY_OF_MONTH) , strWeekDay.charAt(dateTime.get(Calendar.DAY_OF_WEEK)-1));
	}

	/**
	 * Calenderオブジェクトの日付を yyyyMMdd 形式にする。
	 *
	 * @param dateTime
	 * @return yyyyMMdd
	 */
	public static String formatDateYear(Calendar dateTime) {
		// No broadcast-day shift is applied here; the day the calendar already holds is printed.
		return String.format("%d%02d%02d",dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH) - 0 + 1 , dateTime.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 指定時刻の放送日を表記する。withYear なら年も含める。
	 *
	 * @param relTime
	 * @param withYear
	 * @return "yyyy/M/d(X)" あるいは "X月X日(X)"
	 */
	public static String formatDateCaption(long relTime, boolean withYear) {
		if (withYear) {
			return formatDateCaptionYear(getCurrentDate(relTime));
		}
		// Both branches first map relTime to its broadcast day, so an early-morning time shows the
		// previous date.
		return formatDateCaption(getCurrentDate(relTime));
	}

	/**
	 * 指定された時間の長さをわかりやすい表記にして返す。（datetimeとは全く関係ない！）
	 *
	 * @param msec
	 * @return "X時間Y分Z秒"
	 */
	public static String formatTimeDuration(long msec) {
		// Example: 3723000 ms gives 1時間2分3秒. The hour count is not wrapped, and a negative input
		// gives negative parts.
		return String.format("%d時間%d分%d秒", msec / 3600000, msec / 60000 % 60, msec / 1000 % 60  );
	}

	/**
	 * 指定された時間の長さを「家庭用デジタル時計」の表記にして返す。（datetimeとは全く関係ない！）
	 *
	 * @param msec
	 * @return "H:MM:SS" あるいは "M:SS"
	 */
	public static String formatTimeDuration2(long msec) {

		int isMinus = 0;
		// The sign is taken off first so the divisions and remainders below work on a non-negative
		// value; -65000 gives "-1:05".
		if(msec < 0) {
			msec = -msec;
			++isMinus;
		}
		// Example: 3725000 ms gives "1:02:05". Below one hour, the hour field is left out and
		// minutes are not padded.
		if(msec >= 3600000)
			//         -   HH  :  MM   :   SS
			return String.format("%s%d:%02d:%02d", isMinus==0 ? "" : "-",msec / 3600000, msec / 60000 % 60, msec / 1000 % 60 );
		//MM   :   SS
		return String.format("%s%d:%02d", isMinus==0 ? "" : "-", msec / 60000 % 60, msec / 1000 % 60 );
	}

	/**
	 * Indexed by DAY_OF_WEEK minus 1, so Sunday maps to the first character.
	 */
	public static final String strWeekDay = "日月火水木金土";

	/**
	 * お知らせ用の日付表記。
	 *
	 * @param relTime
	 * @return "yyyy/MM/dd(X)"
	 */
	public static String formatDateForInformation(long relTime) {
		// No 5:00 shift is applied here, so an early-morning time shows its own calendar date,
		// unlike formatDateCaption(long, boolean).
		Calendar c = Calendar.getInstance(tz_tokyo);
		c.setTimeInMillis(relTime);

		return String.format("%d/%02d/%02d(%c)",
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH),
				strWeekDay.charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
	}


	/*
	 * ---- 以下 再生UI系統-----
	 */

	/**
	 * 再生UIの情報リボンに使う型に詰められた文字列。日付・開始時刻・終了時刻の3欄に分割されている。
	 *
	 */
	public static class TimeRangeString {
		/**
		 * formatTimeRange fills all three fields; formatTimeSeekBar fills only timeStart and
		 * leaves date and timeEnd null.
		 */
		public String date;
		public String timeStart;
		public String timeEnd;
	}

	/**
	 * 日付変更の時刻
	 */
	static final int hourDateChange = 5;

	/**
	 * formatTimeRange の日付表記を選ぶフラグ
	 */
	public static final int TRS_SHARE_TEXT = 0x02;
	public static final int TRS_SEARCH_RESULT = 0x04;
	/**
	 * When several date flags are set, formatTimeRange checks PROGRAM_LIST first, then
	 * SEARCH_RESULT, then SHARE_TEXT; TRS_WITH_SECOND can be combined with any of them.
	 */
	public static final int TRS_PROGRAM_LIST = 0x08;

	// 秒まで含めてタイムレンジ表記を行う
	public static final int TRS_WITH_SECOND = 0x1;

	/**
	 * 再生UIの情報リボンに使う文字列を詰めて返す。表記時刻の違いによるバリエーションあり。
	 *
	 * @param programStart 番組開始時刻
	 * @param programEnd 番組終了時刻
	 * @param formatFlag 日付の表記と、秒表記を含む or 含まず
	 * @return 日付・開始時刻・終了時刻の3欄に分割されている文字列
	 */
	public static TimeRangeString formatTimeRange( long programStart, long programEnd, int formatFlag ) {
		TimeRangeString trs = new TimeRangeString();

		// 文字列に変換する番組の開始時刻を得る(カレンダーオブジェクトを使って)。
		Calendar calStart = Calendar.getInstance(tz_tokyo);
		calStart.setTimeInMillis(programStart);

		int timeRangeOffset = 0;

		// 5:00 よりも前は「前の日の24:00以降」として扱う。
		if( calStart.get(Calendar.HOUR_OF_DAY) < hourDateChange ) {
			// Example: a start at 1:30 moves back 24 hours, so the date shows the previous day and
			// the hour prints as 1 + 24, giving "25:30".
			calStart.setTimeInMillis( programStart - 24 * 60 * 60 * 1000 );
			timeRangeOffset = 24;
		}
		// With no date flag, or with only TRS_WITH_SECOND, the default branch gives the same
		// year/month/day format as SEARCH_RESULT.
		if((formatFlag & TRS_PROGRAM_LIST) != 0 ){
			trs.date = String.format("%d/%d(%c)", calStart.get(Calendar.MONTH) - 0 + 1 , calStart.get(Calendar.DAY_OF_MONTH),
					strWeekDay.charAt(calStart.get(Calendar.DAY_OF_WEEK)-1));
		}else if((formatFlag & TRS_SEARCH_RESULT) != 0){
			trs.date = String.format("%d/%d/%d(%c)",  calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) - 0 + 1 , calStart.get(Calendar.DAY_OF_MONTH),
					strWeekDay.charAt(calStart.get(Calendar.DAY_OF_WEEK)-1));
		}else if((formatFlag & TRS_SHARE_TEXT) != 0){
			// Share text pads month and day to two digits and puts a slash before the weekday
			// instead of parentheses.
			trs.date = String.format("%d/%02d/%02d/%c", calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) + 1, calStart.get(Calendar.DAY_OF_MONTH), strWeekDay.charAt(calStart.get(Calendar.DAY_OF_WEEK)-1));
		}else {
			trs.date = String.format("%d/%d/%d(%c)",  calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) - 0 + 1 , calStart.get(Calendar.DAY_OF_MONTH),
					strWeekDay.charAt(calStart.get(Calendar.DAY_OF_WEEK)-1));
		}

		// timeRangeOffset は、前の日の24時以降として扱うときに 24 になる。通常はゼロ。
		// 秒まで出すか出さないかで フォーマットを変える。

		if((formatFlag & TRS_WITH_SECOND) != 0) {
			trs.timeStart = String.format("%d:%02d:%02d", calStart.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calStart.get(Calendar.MINUTE), calStart.get(Calendar.SECOND) );
		}
		else {
			trs.timeStart = String.format("%d:%02d", calStart.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calStart.get(Calendar.MINUTE) );
		}

		// 終了時刻 の Calendar を得る。
		Calendar calEnd = Calendar.getInstance(tz_tokyo);
		calEnd.setTimeInMillis(programEnd);

		// 終了時刻か開始時刻が 5:00 より前だった場合、終了時刻も前の日として扱う。
		if( calEnd.get(Calendar.HOUR_OF_DAY) < hourDateChange || timeRangeOffset > 0 ) {
			// Once the start has been shifted, the end is shifted too even if it is after 5:00.
			// For example, a start at 4:00 and an end at 6:00 print as "28:00" and "30:00", so
			// both times stay on the same broadcast day. An end at 1:00 after a normal start
			// prints as "25:00".
			calEnd.setTimeInMillis(programEnd - 24 * 60 * 60 * 1000);
			timeRangeOffset = 24;
		}

		// 秒まで出すか出さないかで フォーマットを変える。
		if((formatFlag & TRS_WITH_SECOND) != 0)
			trs.timeEnd = String.format("%d:%02d:%02d", calEnd.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calEnd.get(Calendar.MINUTE), calEnd.get(Calendar.SECOND) );
		else
			trs.timeEnd = String.format("%d:%02d", calEnd.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calEnd.get(Calendar.MINUTE) );

		return trs;
	}


	/**
	 * 再生UIのシークバーのそばに表示する時刻。
	 *
	 * @param programStart
	 * @return 開始時刻の欄だけを埋めた文字列
	 */
	public static TimeRangeString formatTimeSeekBar(long programStart) {
		TimeRangeString trs = new TimeRangeString();

		Calendar cal = Calendar.getInstance(tz_tokyo);
		cal.setTimeInMillis(programStart);

		int timeRangeOffset = 0;

		if( cal.get(Calendar.HOUR_OF_DAY) < hourDateChange ) {
			cal.setTimeInMillis( programStart - 24 * 60 * 60 * 1000 );
			timeRangeOffset = 24;
		}

		// The same 5:00 rule as formatTimeRange applies, and seconds are always included; 2:05:09
		// prints as "26:05:09".
		trs.timeStart = String.format("%d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND) );

		return trs;
	}

	/**
	 * 再生UIのスライドアニメーションする情報リボンに使う文字列。秒まで含む表記。
	 *
	 * @param programStart
	 * @return 秒まで入った文字列
	 */
	public static String formatLongSecond(long programStart) {
		// 文字列に変換する番組の開始時刻を得る(カレンダーオブジェクトを使って)。
		Calendar calStart = Calendar.getInstance(tz_tokyo);
		calStart.setTimeInMillis(programStart);

		int timeRangeOffset = 0;

		// 5:00 よりも前は「前の日の24:00以降」として扱う。
		if( calStart.get(Calendar.HOUR_OF_DAY) < hourDateChange ) {
			calStart.setTimeInMillis( programStart - 24 * 60 * 60 * 1000 );
			timeRangeOffset = 24;
		}

		// The date is that of the broadcast day; for example, 1:02:03 prints the previous day's
		// date with the time "25:02:03".
		return String.format("%d年%d月%d日(%c)%d:%02d:%02d",  calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) - 0 + 1 , calStart.get(Calendar.DAY_OF_MONTH),
				strWeekDay.charAt(calStart.get(Calendar.DAY_OF_WEEK)-1), // 曜日。
				calStart.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calStart.get(Calendar.MINUTE), calStart.get(Calendar.SECOND) );
	}

	public static String formatLong(long programStart) {
		// 文字列に変換する番組の開始時刻を得る(カレンダーオブジェクトを使って)。
		Calendar calStart = Calendar.getInstance(tz_tokyo);
		calStart.setTimeInMillis(programStart);

		int timeRangeOffset = 0;
		// 5:00 よりも前は「前の日の24:00以降」として扱う。
		if( calStart.get(Calendar.HOUR_OF_DAY) < hourDateChange ) {
			calStart.setTimeInMillis( programStart - 24 * 60 * 60 * 1000 );
			timeRangeOffset = 24;
		}

		// This is the same as formatLongSecond without the seconds field.
		return String.format("%d年%d月%d日(%c)%d:%02d",  calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) - 0 + 1 , calStart.get(Calendar.DAY_OF_MONTH),
				strWeekDay.charAt(calStart.get(Calendar.DAY_OF_WEEK)-1), // 曜日。
				calStart.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calStart.get(Calendar.MINUTE) );
	}

	public static String formatShort(long programStart) {

		Calendar calStart = Calendar.getInstance(tz_tokyo);
		calStart.setTimeInMillis(programStart);

		int timeRangeOffset = 0;
		if( calStart.get(Calendar.HOUR_OF_DAY) < hourDateChange ) {
			calStart.setTimeInMillis( programStart - 24 * 60 * 60 * 1000 );
			timeRangeOffset = 24;
		}

		// The hour can run from 5 to 28 because of the 24-hour offset applied to early-morning
		// times.
		return String.format("%d:%02d", calStart.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calStart.get(Calendar.MINUTE) );
	}


	public static String formatShortSecond(long programStart) {

		Calendar calStart = Calendar.getInstance(tz_tokyo);
		calStart.setTimeInMillis(programStart);

		int timeRangeOffset = 0;
		if( calStart.get(Calendar.HOUR_OF_DAY) < hourDateChange ) {
			calStart.setTimeInMillis( programStart - 24 * 60 * 60 * 1000 );
			timeRangeOffset = 24;
		}

		return String.format("%d:%02d:%02d", calStart.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calStart.get(Calendar.MINUTE), calStart.get(Calendar.SECOND) );
	}

	public static String formatShortSecond2(long programStart) {

		Calendar calStart = Calendar.getInstance(tz_tokyo);
		calStart.setTimeInMillis(programStart);

		int timeRangeOffset = 0;
		if( calStart.get(Calendar.HOUR_OF_DAY) < hourDateChange ) {
			calStart.setTimeInMillis( programStart - 24 * 60 * 60 * 1000 );
			timeRangeOffset = 24;
		}

		// The hour is not padded, and hours before 5:00 print as 24 to 28 with the 時, 分 and 秒
		// suffixes.
		return String.format("%d時%02d分%02d秒", calStart.get(Calendar.HOUR_OF_DAY) + timeRangeOffset, calStart.get(Calendar.MINUTE), calStart.get(Calendar.SECOND) );
	}


	/**
	 * タイムシフト/ラジオスケジュールの特定の時刻指定などに使う形式。yyyyMMddHHmmss
	 *
	 * @param relTime
	 * @return 秒までの timespec yyyyMMddHHmmss形式。
	 */
	public static String formatTSTimeSpec(long relTime) {
		Calendar dateNow = Calendar.getInstance( tz_tokyo );
		dateNow.setTimeInMillis(relTime);

		// Hours stay within 0 to 23 with no broadcast-day shift, so parseTSTimeSpec reads this
		// string back to the same second.
		return String.format("%d%02d%02d%02d%02d%02d", dateNow.get(Calendar.YEAR), dateNow.get(Calendar.MONTH) + 1, dateNow.get(Calendar.DAY_OF_MONTH),
				dateNow.get(Calendar.HOUR_OF_DAY), dateNow.get(Calendar.MINUTE), dateNow.get(Calendar.SECOND) );
	}

	/**
	 * タイムシフト/ラジオEPG の時刻指定に使う形式。yyyyMMddHHmmss
	 *
	 * @param relTime
	 * @return 秒までの timespec yyyyMMddHHmmss形式。
	 */
	public static String formatEPGTimeSpec(long relTime) {
		Calendar dateNow = Calendar.getInstance( tz_tokyo );
		dateNow.setTimeInMillis(relTime);

		return String.format("%d%02d%02d%02d%02d%02d", dateNow.get(Calendar.YEAR), dateNow.get(Calendar.MONTH) + 1, dateNow.get(Calendar.DAY_OF_MONTH),
				dateNow.get(Calendar.HOUR_OF_DAY), dateNow.get(Calendar.MINUTE), dateNow.get(Calendar.SECOND) );
	}

	/**
	 * NOA 系で使う時刻形式。yyyyMMddHHmmss
	 *
	 * @param relTime
	 * @return 秒までの timespec yyyyMMddHHmmss形式。
	 */
	public static String formatNoaTimeSpec(long relTime) {
		Calendar dateNow = Calendar.getInstance( tz_tokyo );
		dateNow.setTimeInMillis(relTime);

		// This produces the same output as formatTSTimeSpec and formatEPGTimeSpec.
		return String.format("%d%02d%02d%02d%02d%02d", dateNow.get(Calendar.YEAR), dateNow.get(Calendar.MONTH) + 1, dateNow.get(Calendar.DAY_OF_MONTH),
				dateNow.get(Calendar.HOUR_OF_DAY), dateNow.get(Calendar.MINUTE), dateNow.get(Calendar.SECOND) );
	}


	/**
	 * 24時間表記の時刻。HH:MM:SS
	 *
	 * @param relTime
	 * @return HH:MM:SS
	 */
	public static String formatTime24(long relTime) {
		Calendar dateNow = Calendar.getInstance( tz_tokyo );
		dateNow.setTimeInMillis(relTime);

		// This is plain clock time: early-morning hours print as 00 to 04, not 24 to 28.
		return String.format("%02d:%02d:%02d", dateNow.get(Calendar.HOUR_OF_DAY), dateNow.get(Calendar.MINUTE), dateNow.get(Calendar.SECOND) );
	}

	/**
	 * yyyyMMdd 形式の日付を "M/d(X)" 形式に変換する。
	 *
	 * @param str yyyyMMdd
	 * @return "M/d(X)"、解析できなければ空文字
	 */
	public static String convertStringToDate(String str) {
		// SimpleDateFormat is built on each call and the pattern expects exactly the yyyyMMdd
		// digits; text it cannot parse throws a ParseException, which is caught below.
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		String date = str;

		Log.d("TAG", "---- datetime: " + date);  // 20220215

		try {
			Calendar calendar = Calendar.getInstance(tz_tokyo);
			calendar.setTime(outputFormat.parse(date));

			// 2/15(火)
			return MessageFormat.format("{0}/{1}({2})",
					String.valueOf(calendar.get(Calendar.MONTH) + 1),
					String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
					strWeekDay.charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// This is reached only after a ParseException, so an unparsable date gives an empty
		// string.
		return "";
	}

	/**
	 * yyyyMMdd 形式の日付を "yyyy/M/d(X)" 形式に変換する。
	 *
	 * @param str yyyyMMdd
	 * @return "yyyy/M/d(X)"、解析できなければ空文字
	 */
	public static String convertStringToDatewithYear(String str) {
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		String date = str;

		Log.d("TAG", "---- datetime: " + date);

		try {
			Calendar calendar = Calendar.getInstance(tz_tokyo);
			calendar.setTime(outputFormat.parse(date));
			// This matches convertStringToDate with the year added in front, unpadded.
			return MessageFormat.format("{0}/{1}/{2}({3})",
					String.valueOf(calendar.get(Calendar.YEAR)),
					String.valueOf(calendar.get(Calendar.MONTH) + 1),
					String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
					strWeekDay.charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}


	public static String formatSongTimeProgramDetail(long programStart) {
		// 開始時刻を元に Calendar を作る。
		Calendar c = Calendar.getInstance(tz_tokyo);
		c.setTimeInMillis(programStart);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// もし5時よりも前だったら、前の晩ってことにしちゃう。
		if (hour < 5) {
			hour += 24;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}

		return String.format("%d/%d(%c) %d:%02d",
				c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH),
				strWeekDay.charAt(c.get(Calendar.DAY_OF_WEEK) - 1),
				hour,
				c.get(Calendar.MINUTE));
	}

	public static String formatSongTimeDate(long programStart) {
		// 開始時刻を元に Calendar を作る。
		Calendar c = Calendar.getInstance(tz_tokyo);
		c.setTimeInMillis(programStart);

		// もし5時よりも前だったら、前の晩ってことにしちゃう。
		if (c.get(Calendar.HOUR_OF_DAY) < 5) {
			// Only the date moves back a day; no time is printed.
			c.add(Calendar.DAY_OF_MONTH, -1);
		}

		return String.format("%d/%d/%d(%c)",
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH),
				strWeekDay.charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
	}

	public static String formatSongTimeHour(long programStart) {
		// 開始時刻を元に Calendar を作る。
		Calendar c = Calendar.getInstance(tz_tokyo);
		c.setTimeInMillis(programStart);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// もし5時よりも前だったら、前の晩ってことにしちゃう。
		if (hour < 5) {
			// The date change has no effect on the output, because only the hour and minute are
			// printed.
			hour += 24;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}

		// 日付まわりを編集
		return String.format("%d:%02d",
				hour,
				c.get(Calendar.MINUTE));
	}


	/**
	 * yyyy年M月d日(X) H:mm
	 *
	 * @param aid_date Feedテキストの時刻指定形式
	 * @return 変換できなければ aid_date をそのまま返す
	 */
	public static String formatSongTimeClip(String aid_date) {
		try {
			// 日付をミリ秒に変換。
			long startValue = parseFeedStamp(aid_date);
			// A failed parse returns 0, so any value not above 0 returns the input text unchanged.
			if (startValue > 0) {
				// 開始時刻を元に Calendar を作る。
				Calendar c = Calendar.getInstance(tz_tokyo);
				c.setTimeInMillis(startValue);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				// もし5時よりも前だったら、前の晩ってことにしちゃう。
				if (hour < 5) {
					hour += 24;
					c.add(Calendar.DAY_OF_MONTH, -1);
				}

				// 日付まわりを編集
				return String.format("%d年%d月%d日(%c) %d:%02d",
						c.get(Calendar.YEAR),
						c.get(Calendar.MONTH) + 1,
						c.get(Calendar.DAY_OF_MONTH),
						strWeekDay.charAt(c.get(Calendar.DAY_OF_WEEK) - 1),
						hour,
						c.get(Calendar.MINUTE));
			} else {
				// 何かイレギュラー発生
				return aid_date;
			}
		} catch (Throwable e1) {
			// Any throwable from parsing or formatting is caught and the original text is
			// returned, so callers always receive a string back.
			e1.printStackTrace();
		}
		return aid_date;
	}

	public static String formatAATime(long programStart) {
		// 開始時刻を元に Calendar を作る。
		Calendar c = Calendar.getInstance(tz_tokyo);
		c.setTimeInMillis(programStart);

		int hour = c.get(Calendar.HOUR_OF_DAY);
		// もし6時よりも前だったら、前の晩の24時以降ってことにしちゃう。
		if (hour < 6) {
			hour += 24;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}

		// 日付まわりを編集
		return String.format("%1$d%2$02d%3$02d%4$02d%5$02d%6$02d",
				c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                hour,
				c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
	}

	/**
	 * チャンクの境界に切り捨てる。
	 */
	public static long floorChunkTime(long time) {
		// Example: 12345 gives 10000, and a time already on a boundary, such as 10000, is returned
		// unchanged.
		return time - time % chunk_time;
	}

	/**
	 * チャンクの境界に切り上げる。
	 */
	public static long ceilChunkTime(long time) {
		long remainder = time % chunk_time;
		// Example: 12345 has a remainder of 2345 and gives 15000, while 10000 has a remainder of 0
		// and stays 10000.
		return time - remainder + (remainder == 0 ? 0 : chunk_time);
	}
}
