/*
 * Reads and schedules alarms in two forms. The SQLite alarms table, whose schema and column names
 * are defined here, is created and upgraded through onCreateDB and onUpgradeDB. Its rows are read
 * back through a ContentResolver into AlarmData or SolvolorProgram items. Favorite programs from
 * Realm carry their own alarm fields: getAlarmTime and calcNextAlarm turn them into AlarmNext
 * entries in Tokyo time. dismiss either stamps the last fire time or disables the alarm, and later
 * runs of calcNextAlarm read that value back.
 */
package jp.solvolor.player.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.alarm.AlarmNext;
import jp.solvolor.player.alarm.DataProvider;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;

public class AlarmUtils {


	static final LogCategory log = new LogCategory("RRAlarmData");

	public static void onCreateDB(SQLiteDatabase db) {
		db.execSQL("create table if not exists alarms ("
				+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COL_LAST + " integer not null,"
				+ COL_REPEAT + " integer not null,"
				+ COL_HOUR + "   integer not null,"
				+ COL_MINUTE + " integer not null,"
				+ COL_YEAR + "   integer,"
				+ COL_MONTH + "  integer,"
				+ COL_DAY + "    integer,"
				+ COL_WEEK + "   integer,"
				+ COL_STATION_ID + "  text not null,"
				+ COL_STATION_NAME + "  text not null,"
				+ COL_TITLE + "    text not null,"

				+ COL_PRIOR + "    integer not null,"
				+ COL_SOUND + " integer not null,"
				+ COL_AUTOPLAY + "  integer not null,"
				+ COL_NOISE + "  integer not null,"
				+ COL_ENABLED + "  integer default 1);"
		);
	}

	/**
	 * The enabled column belongs to version 2, so a database created earlier gets it added once
	 * when upgrading across that version, while onCreateDB already includes it.
	 */
	public static void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2 && newVersion >= 2) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_ENABLED + ";");
		}
	}

	public static final String
			TABLE_NAME = "alarms", //DB上のテーブルの名前
			COL_ID = "_id",
			COL_LAST = "last_notification",
			COL_REPEAT = "repeat",
			COL_HOUR = "target_hour",
			COL_MINUTE = "target_minute",
			COL_YEAR = "target_year",
			COL_MONTH = "target_month",
			COL_DAY = "target_day",
			COL_WEEK = "target_wday",
			COL_STATION_ID = "station_id",
			COL_STATION_NAME = "station_name",
			COL_TITLE = "title",
			COL_PRIOR = "prior",
			COL_SOUND = "notification",
			COL_AUTOPLAY = "autoplay",
			COL_NOISE = "noise",
			COL_ENABLED = "enabled";

	/**
	 * Table metadata bound to the data provider authority; loadItem by id uses it to build the
	 * item URI.
	 */
	public static final DataProvider.TableMeta meta = new DataProvider.TableMeta(TABLE_NAME, SolvolorMeta1.DATA_PROVIDER_AUTHORITY);

	private static final String
			EXTRA_REPEAT = "repeat",
			EXTRA_WDAY = "wday",
			EXTRA_PRIOR = "prior",
			EXTRA_SOUND = "sound",
			EXTRA_VIB = "vib";

	public static AlarmData loadItem(ContentResolver crlv, long id) {
		Uri uri = meta.getItemURI(id);
		return loadItem(crlv, uri);
	}

	public static AlarmData loadItem(ContentResolver crlv, Uri uri) {
		ArrayList<AlarmData> list = load_sub(crlv, uri);
		// Returns the first row, or null when the query failed or matched nothing.
		if (list == null || list.size() <= 0) return null;
		return list.get(0);
	}

	/**
	 * Maps every row of the query into AlarmData. Returns an empty list when there are no rows,
	 * and null when the cursor is null or anything throws. Once the cursor is obtained, it is
	 * closed in the finally block.
	 */
	public static ArrayList<AlarmData> load_sub(ContentResolver crlv, Uri uri) {
		try {
			Cursor cursor = crlv.query(uri, null, null, null, null);
			if (null == cursor) return null;
			try {
				int
						column_id = cursor.getColumnIndex(COL_ID),
						column_last = cursor.getColumnIndex(COL_LAST),
						column_repeat = cursor.getColumnIndex(COL_REPEAT),
						column_hour = cursor.getColumnIndex(COL_HOUR),
						column_minute = cursor.getColumnIndex(COL_MINUTE),
						column_year = cursor.getColumnIndex(COL_YEAR),
						column_month = cursor.getColumnIndex(COL_MONTH),
						column_day = cursor.getColumnIndex(COL_DAY),
						column_week = cursor.getColumnIndex(COL_WEEK),
						column_station_id = cursor.getColumnIndex(COL_STATION_ID),
						column_station_name = cursor.getColumnIndex(COL_STATION_NAME),
						column_title = cursor.getColumnIndex(COL_TITLE),
						column_prior = cursor.getColumnIndex(COL_PRIOR),
						column_notification = cursor.getColumnIndex(COL_SOUND),
						column_autoplay = cursor.getColumnIndex(COL_AUTOPLAY),
						column_noise = cursor.getColumnIndex(COL_NOISE),
						column_enabled = cursor.getColumnIndex(COL_ENABLED);

				ArrayList<AlarmData> list = new ArrayList<>();
				while (cursor.moveToNext()) {
					AlarmData ad = new AlarmData();
					ad.id = cursor.getLong(column_id);
					ad.last = cursor.getLong(column_last);
					// Integer columns that may be NULL go through get_int, so a NULL yields the
					// chosen default. Enabled defaults to 1, matching the column default, so a
					// missing value counts as enabled.
					ad.repeat = get_int(cursor, column_repeat, 0);
					ad.hour = get_int(cursor, column_hour, 0);
					ad.minute = get_int(cursor, column_minute, 0);
					ad.year = get_int(cursor, column_year, 2012);
					ad.month = get_int(cursor, column_month, 1);
					ad.day = get_int(cursor, column_day, 1);
					ad.week = get_int(cursor, column_week, 0);
					ad.station_id = cursor.getString(column_station_id);
					ad.station_name = cursor.getString(column_station_name);
					ad.title = cursor.getString(column_title);
					ad.prior = get_int(cursor, column_prior, 0);
					ad.sound = cursor.getString(column_notification);
					ad.autoplay = get_int(cursor, column_autoplay, 0);
					ad.noise = get_int(cursor, column_noise, 0);
					ad.enabled = get_int(cursor, column_enabled, 1) == 1;
					list.add(ad);
				}
				return list;
			} finally {
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param idx      0-6
	 * @param favorite Solvolorお気に入り番組
	 */
	private static boolean isWeekChecked(int idx, MyListAPIProgramDTO favorite) {
		// Bit idx of the week mask stands for one weekday, with 0 as Sunday at the call site; a
		// mask of 2 therefore selects only Monday.
		return 0 != (favorite.getAlarmWeek() & (1 << idx));
	}

	private static int get_int(Cursor cursor, int column_index, int default_value) {
		if (cursor.isNull(column_index)) return default_value;
		return cursor.getInt(column_index);
	}

	/**
	 * Starts from the stored date at midnight Tokyo time, then adds the hour and the minute less
	 * the prior minutes. Adding rather than setting lets hours past 23 roll into the next day:
	 * hour 25, minute 10 and prior 5 give 01:05 on the day after the stored date.
	 */
	public static long getAlarmTime(@NonNull MyListAPIProgramDTO alarm_data) {
		Calendar jst = Calendar.getInstance(SolvolorTime.tz_tokyo);
		// Calendar months start at 0, so the stored month is reduced by one.
		jst.set(
				alarm_data.getAlarmYear(),
				alarm_data.getAlarmMonth() - 1,
				alarm_data.getAlarmDay(),
				0, 0, 0
		);
		jst.set(Calendar.MILLISECOND, 0);
		jst.add(Calendar.HOUR_OF_DAY, alarm_data.getAlarmHour());
		jst.add(Calendar.MINUTE, alarm_data.getAlarmMinute() - alarm_data.getAlarmPrior());
		return jst.getTimeInMillis();
	}

	public static void calcNextAlarm(final long now, final ArrayList<AlarmNext> next_alarms, final @NonNull MyListAPIProgramDTO alarm_data) {
		// A repeat of 0 yields exactly one entry at the fixed date, with no comparison against
		// now; any other repeat value scans weekdays.
		if (alarm_data.getAlarmRepeat() == 0) {
			next_alarms.add(new AlarmNext(alarm_data, getAlarmTime(alarm_data)));
		} else {
			Calendar basetime = Calendar.getInstance(SolvolorTime.tz_tokyo);
			basetime.setTimeInMillis(now);
			// Hours of 24 and above belong to the previous day, so the scan starts one day
			// earlier.
			if (alarm_data.getAlarmHour() >= 24) {
				//深夜のアラームを登録した場合は、基準時刻を加える為今日でなく昨日設定
				basetime.add(Calendar.DATE, -1);
			}
			//３週間先まで検索し、最大で３つ分まで。
			basetime.set(Calendar.MILLISECOND, 0);
			basetime.set(Calendar.SECOND, 0);
			/*基準の時を12時に置き換え、
			後で設定時刻との差分を加える。*/
			basetime.set(Calendar.MINUTE, alarm_data.getAlarmMinute());
			// The clock is parked at 12 plus the alarm minute less the prior minutes, so the
			// weekday tested below is the day the hour counts from; the real hour is added only
			// after the test. For hour 25, minute 30 and prior 5, a Monday match sits at Monday
			// 12:25 and becomes Tuesday 01:25.
			basetime.set(Calendar.HOUR_OF_DAY, 12);
			basetime.add(Calendar.MINUTE, -alarm_data.getAlarmPrior());
			// Only the low seven bits are weekdays; with none set, nothing is added.
			if (0 == (alarm_data.getAlarmWeek() & 0x7F)) {
				log.d("繰り返しアリだが曜日がカラ");
			} else {
				int cnt = 0;
				// Looks at up to 21 days from the start day and keeps at most three matches.
				for (int i = 0; i < 21; i++) {
					Calendar check_date = (Calendar) basetime.clone();
					check_date.add(Calendar.DATE, i);
					if (!isWeekChecked(check_date.get(Calendar.DAY_OF_WEEK) - 1, alarm_data)) { //日曜を0として
						continue;
					}
					check_date.add(Calendar.HOUR_OF_DAY, alarm_data.getAlarmHour() - 12);
					long check = check_date.getTimeInMillis();
					// Adds a per-alarm offset in milliseconds taken from the noise value modulo
					// 40000.
					check += alarm_data.getAlarmNoise() % 40000;
					// Occurrences at or before the last dismissed time are skipped, which is how
					// dismiss stops a repeating alarm from firing again for the same occurrence.
					if (check <= alarm_data.getAlarmLast()) {
						log.d("(繰り返し) last_check detected");
						continue;
					}
					log.d("(繰り返し) アラーム日時 %s", SolvolorTime.formatLongSecond(check));
					next_alarms.add(new AlarmNext(alarm_data, check));
					cnt++;
					if (cnt >= 3) break;
				}
			}
		}
	}

	/**
	 * Only repeat 1 records basetime as the last fire time and keeps the alarm on; every other
	 * value, including 0, disables it.
	 */
	public static void dismiss(final @NonNull MyListAPIProgramDTO alarm_data, final long basetime) {
		if (alarm_data.getAlarmRepeat() == 1) {
			RealmOperation.updateMyFavoriteProgramAlarmLast(alarm_data, basetime);
		} else {
			RealmOperation.updateMyFavoriteProgramAlarmEnable(alarm_data, false);
		}
	}

	/**
	 * Turns alarm rows into program items for a list, returning null for a null or empty cursor. A
	 * row that throws outside the format steps is skipped, while a failed time format only leaves
	 * ftl or ft unset.
	 */
	public static SolvolorProgram.List getProgramList(Cursor cursor) {
		if (null == cursor || !cursor.moveToFirst()) return null;
		SolvolorProgram.List list = new SolvolorProgram.List();
		int
				column_id = cursor.getColumnIndex(COL_ID),
				column_hour = cursor.getColumnIndex(COL_HOUR),
				column_minute = cursor.getColumnIndex(COL_MINUTE),
				column_year = cursor.getColumnIndex(COL_YEAR),
				column_month = cursor.getColumnIndex(COL_MONTH),
				column_day = cursor.getColumnIndex(COL_DAY),
				column_station_id = cursor.getColumnIndex(COL_STATION_ID),
				column_title = cursor.getColumnIndex(COL_TITLE);

		do {
			try {
				SolvolorProgram.Item r = new SolvolorProgram.Item();
				r.alarm_id = cursor.getLong(column_id);
				r.alarm_enabled = true;
				r.title = cursor.getString(column_title);
				r.station_id = cursor.getString(column_station_id);
				try {
					// ftl is HHMM, so hour 7 and minute 5 give 0705; ft below is year, month, day,
					// hour, minute and 00 seconds as 14 digits.
					r.ftl = String.format("%02d%02d", cursor.getInt(column_hour), cursor.getInt(column_minute));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					r.ft = String.format("%04d%02d%02d%02d%02d00"
							, cursor.getInt(column_year), cursor.getInt(column_month), cursor.getInt(column_day)
							, cursor.getInt(column_hour), cursor.getInt(column_minute));
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (cursor.moveToNext());
		return list;
	}

}
