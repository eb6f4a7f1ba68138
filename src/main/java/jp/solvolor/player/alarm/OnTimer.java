/*
 * Holds one row of the ontimer alarm table, stores and reads it through DataProvider's content
 * URIs, and computes when it should ring. A timer is either one-time, fixed by year, month, day,
 * hour and minute less prior minutes, or repeating on the weekdays set in the week bit mask. For a
 * repeating timer, last marks the latest alarm already consumed. save inserts or updates the row,
 * the load methods rebuild instances from cursors, and encodeBundle and decodeBundle carry the
 * same fields in a Bundle. getAlarmTime and calcOntimerNext turn a timer into Tokyo-time alarm
 * instants, dismiss consumes a fired alarm, and checkConflict rejects timers within five minutes
 * of each other.
 */
package jp.solvolor.player.alarm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.common.SolvolorMeta1;

/*
テーブルの columns
station_id 局ID
station_name 局表示名
title タイトル
enabled 有効無効
prior 開始時刻の何分前にアラームを鳴らすか

hour  開始時刻（単位 時）
minute 開始時刻（単位 分）
year   繰り返しでない場合の年
month  繰り返しでない場合の月
day    繰り返しでない場合の日
week   繰り返しの場合の曜日。(n << 0)日, (n << 1)月, (n << 2)火, (n << 3)水, (n << 4)木, (n << 5)金, (n << 6)土

last_notification   消化済みのアラーム時刻。これ以前の繰り返しアラームは対象外

*/

public class OnTimer {
    private static final String TABLE_NAME = "ontimer";
    /**
     * Shared descriptor that DataProvider registers; every URI used below is built from it.
     */
    public static final DataProvider.TableMeta meta = new DataProvider.TableMeta(TABLE_NAME, SolvolorMeta1.DATA_PROVIDER_AUTHORITY);
    private static final LogCategory log = new LogCategory("OnTimer");

    private static final String COL_ID = "_id";
 	private static final String COL_NOISE = "noise";
	private static final String COL_LAST = "last_notification";
	private static final String COL_REPEAT = "repeat";
	private static final String COL_HOUR = "target_hour";
	private static final String COL_MINUTE = "target_minute";
	private static final String COL_YEAR = "target_year";
	private static final String COL_MONTH = "target_month";
	private static final String COL_DAY = "target_day";
	private static final String COL_WEEK = "target_wday";

	private static final String COL_STATION_ID = "station_id";
	private static final String COL_STATION_NAME = "station_name";
	private static final String COL_TITLE = "title";

	private static final String COL_PRIOR = "prior";
	private static final String COL_ENABLED = "enabled";

	/**
	 * -1 marks a timer that is not yet stored; save inserts when it sees -1 and updates otherwise.
	 */
	public long id = -1;
	/**
	 * Alarm time in epoch milliseconds already consumed; repeat alarms at or before it are
	 * skipped.
	 */
	public long last;
	public boolean repeat;
	public int noise;
	public int hour, minute;
	/**
	 * month is 1-based, and getAlarmTime subtracts 1 for Calendar; week holds bit n for weekday n,
	 * with Sunday at bit 0.
	 */
	public int year, month, day, week;
	public String station_id, station_name, title;
	public int prior;
	public boolean enabled;

	/**
	 * テーブル作成
	 * @param db
	 */
	public static void onCreateDB(SQLiteDatabase db)
	{
        // Year, month, day and week may be null, and enabled defaults to 1. The other columns must
        // be given, so saving with a null station_id, station_name or title makes the insert fail
        // with a constraint error.
        String cmd = "create table if not exists "+TABLE_NAME+" ("
        +COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
        +COL_LAST+" integer not null,"
        +COL_REPEAT+" integer not null,"
        +COL_HOUR+"   integer not null,"
        +COL_MINUTE+" integer not null,"
        +COL_YEAR+"   integer,"
        +COL_MONTH+"  integer,"
        +COL_DAY+"    integer,"
        +COL_WEEK+"   integer,"
        +COL_STATION_ID+"  text not null,"
		+COL_STATION_NAME+"  text not null,"
		+COL_TITLE+"    text not null,"
		+COL_PRIOR+"    integer not null,"
		+COL_NOISE+"  integer not null,"
		+COL_ENABLED+"  integer default 1"
        +");";

        db.execSQL(cmd);
	}

	
	/**
	 * DBの更新時
	 * @param db
	 * @param oldv
	 * @param newv
	 */
	public static void onUpgradeDB(SQLiteDatabase db, int oldv, int newv)
	{
		// The table is created only when an upgrade crosses into version 6; "if not exists" keeps
		// the call harmless when the table is already there.
		if(oldv < 6 && newv >= 6) {
			onCreateDB(db);
		}
	}
	
	/**
	 * プロパティをバンドルにうめる
	 * @return プロパティを含んだバンドル
	 */
	public Bundle encodeBundle()
	{
		// Keys are the column names, so the Bundle layout follows the table; unlike save, this
		// also carries the id.
		Bundle data = new Bundle();
		
		data.putLong(COL_ID, id);
		data.putLong(COL_LAST, last);
		data.putBoolean(COL_REPEAT, repeat);
		data.putInt(COL_HOUR, hour);
		data.putInt(COL_MINUTE, minute);
		data.putInt(COL_YEAR, year);
		data.putInt(COL_MONTH, month);
		data.putInt(COL_DAY, day);
		data.putInt(COL_WEEK, week);
		data.putString(COL_STATION_ID, station_id);
		data.putString(COL_STATION_NAME, station_name);
		data.putString(COL_TITLE, title);
		data.putInt(COL_PRIOR, prior);
		data.putInt(COL_NOISE, noise);
		data.putBoolean(COL_ENABLED, enabled);
		
		return data;
	}
	
	/**
	 * バンドルからプロパティをとってくる
	 * @param data プロパティを含んだバンドル
	 * @return 新しいインスタンス
	 */
	public static OnTimer decodeBundle(final Bundle data)
	{
		if(data == null) return null;
		
		OnTimer timer = new OnTimer();
		
		// Each missing numeric key falls back to the fresh instance's default, so a missing id
		// stays -1 and the decoded timer counts as unsaved; missing strings become null.
		timer.id = data.getLong(COL_ID, timer.id);
		timer.last = data.getLong(COL_LAST, timer.last);
		timer.repeat = data.getBoolean(COL_REPEAT, timer.repeat);
		timer.hour = data.getInt(COL_HOUR, timer.hour);
		timer.minute = data.getInt(COL_MINUTE, timer.minute);
		timer.year = data.getInt(COL_YEAR, timer.year);
		timer.month = data.getInt(COL_MONTH, timer.month);
		timer.day = data.getInt(COL_DAY, timer.day);
		timer.week = data.getInt(COL_WEEK, timer.week);
		timer.station_id = data.getString(COL_STATION_ID);
		timer.station_name = data.getString(COL_STATION_NAME);
		timer.title = data.getString(COL_TITLE);
		timer.prior = data.getInt(COL_PRIOR, timer.prior);
		timer.noise = data.getInt(COL_NOISE, timer.noise);
		timer.enabled = data.getBoolean(COL_ENABLED, timer.enabled);

		return timer;
	}
	
	/**
	 * 自分のデータをDBから削除する
	 * @param ctx
	 * @param restart OnTimerService を起動するか
	 */
	public void delete(final Context ctx, final boolean restart)
	{
		deleteById(ctx, restart, id);
	}
	
	/**
	 * id指定でデータを削除
	 * @param ctx
	 * @param restart OnTimerService を起動するか
	 * @param data_id キーとなるID
	 */
	private static void deleteById(final Context ctx, final boolean restart, long data_id)
	{
		final ContentResolver cr = ctx.getContentResolver();
		cr.delete(meta.getItemURI(data_id), null, null);
		if(restart) SolvolorMeta1.startOnTimerService(ctx);
	}
	
	/**
	 * 自分のデータをDBに保存する
	 * @param ctx
	 * @param restart OnTimerService を起動するか
	 * @return new id
	 */
	public long save(final Context ctx, final boolean restart)
	{
		// The id column is never written here; the provider assigns it on insert.
		ContentValues v = new ContentValues();
		
		v.put(COL_LAST, last);
		v.put(COL_REPEAT, repeat ? 1 : 0);
		v.put(COL_HOUR, hour);
		v.put(COL_MINUTE, minute);
		v.put(COL_YEAR, year);
		v.put(COL_MONTH, month);
		v.put(COL_DAY, day);
		v.put(COL_WEEK, week);
		v.put(COL_STATION_ID, station_id);
		v.put(COL_STATION_NAME, station_name);
		v.put(COL_TITLE, title);
		v.put(COL_PRIOR, prior);
		v.put(COL_NOISE, noise);
		v.put(COL_ENABLED, enabled ? 1 : 0);
		
		if(id == -1){
			ContentResolver cr = ctx.getContentResolver();
			Uri u = cr.insert(meta.content_uri, v);
			if(u != null){
				String sid = u.getLastPathSegment();
				this.id = Long.valueOf(sid);
			}
		}
		else {
			ContentResolver cr = ctx.getContentResolver();
			cr.update(meta.getItemURI(id), v, null, null);
		}
		
		if(restart) SolvolorMeta1.startOnTimerService(ctx);
		
		return id;
	}
	
	
	/**
	 * 自分のデータの last_notificaton をDBに保存する
	 * @param ctx
	 * @param last_time
	 */
	private void update_last(final Context ctx, long last_time)
	{
		// Only the stored column changes; this instance's last field keeps its old value.
		ContentValues v = new ContentValues();
		v.put(COL_LAST, last_time);
		
		ContentResolver cr = ctx.getContentResolver();
		cr.update(meta.getItemURI(id), v, null, null);
	}
	
	
	/**
	 * 全てのデータをDBから読み込む
	 * @param cr
	 * @return
	 */
	public static ArrayList<OnTimer> loadAll(final ContentResolver cr)
	{
		return load_sub(cr, meta.content_uri);
	}
	
	/**
	 * id指定でDBからデータを読み込む
	 * @param cr
	 * @param data_id キーとなるID
	 * @return
	 */
	public static OnTimer loadItem(final ContentResolver cr, long data_id)
	{
		return loadItem(cr, meta.getItemURI(data_id));
	}
	
	/**
	 * id指定でDBからデータを読み込む
	 * @param cr
	 * @param uri
	 * @return
	 */
	private static OnTimer loadItem(final ContentResolver cr, Uri uri)
	{
		// A row URI matches at most one row; null is returned both when no row exists and when the
		// query failed.
		ArrayList<OnTimer> all = load_sub(cr, uri);
		if(all != null && all.size() > 0){
			return all.get(0);
		}
		else {
			return null;
		}
	}

	private static ArrayList<OnTimer> load_sub(final ContentResolver cr, Uri uri)
	{
		try {
			// A null projection returns all columns, so each index below refers to a column of the
			// full schema.
			Cursor cursor = cr.query(uri, null, null, null, null);
			if(cursor != null){
				try {
					final int idx_id = cursor.getColumnIndex(COL_ID);
					final int idx_last = cursor.getColumnIndex(COL_LAST);
					final int idx_repeat = cursor.getColumnIndex(COL_REPEAT);
					final int idx_hour = cursor.getColumnIndex(COL_HOUR);
					final int idx_minu = cursor.getColumnIndex(COL_MINUTE);
					final int idx_year = cursor.getColumnIndex(COL_YEAR);
					final int idx_mon = cursor.getColumnIndex(COL_MONTH);
					final int idx_day = cursor.getColumnIndex(COL_DAY);
					final int idx_week = cursor.getColumnIndex(COL_WEEK);
					final int idx_station = cursor.getColumnIndex(COL_STATION_ID);
					final int idx_station_name = cursor.getColumnIndex(COL_STATION_NAME);
					final int idx_title = cursor.getColumnIndex(COL_TITLE);
					final int idx_prior = cursor.getColumnIndex(COL_PRIOR);
					final int idx_noise = cursor.getColumnIndex(COL_NOISE);
					final int idx_enabled = cursor.getColumnIndex(COL_ENABLED);
									
					ArrayList<OnTimer> list = new ArrayList<OnTimer>();
					// Null numeric columns fall back to defaults through get_int, e.g. a null
					// target_wday becomes 0 and a null target_month becomes 1; text columns are
					// read as stored.
					while(cursor.moveToNext()){
						OnTimer timer = new OnTimer();
						timer.id = cursor.getLong(idx_id);
						timer.last = cursor.getLong(idx_last);
						timer.repeat = get_int(cursor, idx_repeat, 0) != 0;
						timer.hour = get_int(cursor, idx_hour, 0);
						timer.minute = get_int(cursor, idx_minu, 0);
						timer.year = get_int(cursor, idx_year, 2012);
						timer.month = get_int(cursor, idx_mon, 1);
						timer.day = get_int(cursor, idx_day, 1);
						timer.week = get_int(cursor, idx_week, 0);
						timer.station_id = cursor.getString(idx_station);
						timer.station_name = cursor.getString(idx_station_name);
						timer.title = cursor.getString(idx_title);
						timer.prior = get_int(cursor, idx_prior, 0);
						timer.noise = get_int(cursor, idx_noise, 0);
						timer.enabled = get_int(cursor, idx_enabled, 1) != 0;

						list.add(timer);
					}
					
					return list;
				}
				finally {
					cursor.close();
				}
			}
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	
    /**
     * 指定された曜日(日曜=0)にアラームがセットされているか
     * @param day
     * @return
     */
    private boolean isWeekChecked(int day)
    {
        // For day 3 (Wednesday) this tests bit 0x08.
        return ((week & (1 << day)) != 0);
    }
    
    private static int get_int(Cursor cursor, int index, int def)
	{
    	// A null column gives def instead of whatever getInt would return for null.
    	return !cursor.isNull(index) ? cursor.getInt(index) : def;
    }
    
    
    /**
     * アラーム時刻を計算
     * @param current_time
     * @return アラーム時刻。繰り返しで見つからなければ current_time
     */
    public long getAlarmTime(long current_time)
    {
		// A one-time alarm starts at midnight of year/month/day and adds hour, then minute -
		// prior, so both may overflow or go negative; hour 25, minute 10, prior 5 gives 01:05 on
		// the following day.
		if(!repeat){
    		Calendar aCal = Calendar.getInstance(SolvolorTime.tz_tokyo);
    		aCal.set(year, month-1, day, 0, 0, 0);
    		aCal.set(Calendar.MILLISECOND, 0);
    		aCal.add(Calendar.HOUR_OF_DAY, hour);
    		aCal.add(Calendar.MINUTE, minute - prior);
    		
    		return aCal.getTimeInMillis();
    	}
    	else {
    		// 繰り返しアラーム
    		final Calendar aCal = Calendar.getInstance(SolvolorTime.tz_tokyo);
    		aCal.setTimeInMillis(current_time);

    		// Hours of 24 or more belong to the previous day's schedule, so the search starts one
    		// day back; hour 25 set for Monday rings at 01:00 on Tuesday.
    		if(hour >= 24) aCal.add(Calendar.DATE, -1);
    		aCal.set(Calendar.MILLISECOND, 0);
    		aCal.set(Calendar.SECOND, 0);
    		aCal.set(Calendar.MINUTE, minute);
    		// The weekday test is taken at noon of each candidate date, and hour - 12 is added
    		// afterwards to reach the target time; hour 25 adds 13 hours, giving 01:00 the next
    		// day.
    		aCal.set(Calendar.HOUR_OF_DAY, 12);
    		
    		int week_ = week;
    		// An empty weekday mask is treated as every day here, while calcOntimerNext adds
    		// nothing for it.
    		if(0 == (week_ & 0x7f)) week_ = 0x7f; // if all day is false, we set all true.
    		
    		// Candidates cover 21 days from the start date, and the first one later than last is
    		// returned. A candidate is not compared with current_time, so only last keeps earlier
    		// times out.
    		for(int i=0; i<21; i++){
    			final Calendar bCal = (Calendar)aCal.clone();
    			bCal.add(Calendar.DATE, i);
    			
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the bit
				// index used by week.
				final int wk = 1 << (bCal.get(Calendar.DAY_OF_WEEK)-1);
				if(0 != (wk & week_)){
					bCal.add(Calendar.HOUR_OF_DAY, hour - 12);
					long time = bCal.getTimeInMillis();
					if(time > last) return time;
				}
    		}
    	}
    	// Reached when no candidate in the 21 days is later than last; current_time itself is then
    	// returned.
    	return current_time;
    }
    
    
    /**
     * 次のアラームをリストに追加。
     * @param current_time
     * @param out 次のアラームをこのリストに入れる
     */
    public void calcOntimerNext(long current_time, ArrayList<OnTimerNext> out)
    {
    	// A one-time timer adds exactly one entry, even when its time has already passed.
    	if(!repeat){
    		long time = getAlarmTime(current_time);
    		out.add(new OnTimerNext(this, time));
    	}
    	else {
    		// 繰り返しアラーム

    		final Calendar aCal = Calendar.getInstance(SolvolorTime.tz_tokyo);
    		aCal.setTimeInMillis(current_time);

    		if(hour >= 24) aCal.add(Calendar.DATE, -1);
    		aCal.set(Calendar.MILLISECOND, 0);
    		aCal.set(Calendar.SECOND, 0);
    		aCal.set(Calendar.MINUTE, minute);
    		aCal.set(Calendar.HOUR_OF_DAY, 12);
    		
    		
    		// With no weekday bits set, nothing is added, so this timer contributes no alarms.
    		if(0 == (week & 0x7f)){
    			log.d("繰り返しアリだが曜日がカラ");
    		}
    		else {
    			// Collects at most three times later than last, earliest first, from the same
    			// 21-day window as getAlarmTime; a Monday and Wednesday timer started on a Tuesday
    			// yields Wednesday, the next Monday and the next Wednesday.
    			int pushto = 0;
	    		for(int i=0; i<21; i++){
	    			final Calendar bCal = (Calendar)aCal.clone();
	    			bCal.add(Calendar.DATE, i);
	    			
	    			if(isWeekChecked(bCal.get(Calendar.DAY_OF_WEEK)-1)){
	    				bCal.add(Calendar.HOUR_OF_DAY, hour - 12);
	    				long time = bCal.getTimeInMillis();
	    				if(time <= last){
	    					log.d("(繰り返し) last_check detected");
	    					continue;
	    				}
	    				
	    				log.d("(繰り返し) アラーム日時 %s", SolvolorTime.formatLongSecond(time));
	    				out.add(new OnTimerNext(this, time));
	    				pushto += 1;
	    				if(pushto >= 3) break;
	    				
	    			}
	    		}
    		}
    	}
    }
    
    
    /**
     * アラーム消化
     * @param ctx
     * @param alarm_time
     */
    public void dismiss(final Context ctx, long alarm_time)
    {
    	// A repeating timer stores alarm_time as last, so later calculations skip it and every
    	// earlier candidate; a one-time timer deletes its row without restarting the service.
    	if(repeat){
    		update_last(ctx, alarm_time);
    	}
    	else {
    		delete(ctx, false);
    	}
    }
    
    /**
     * 年月日を表す文字列を取得
     * @return
     */
    public String getDateString()
    {
    	if(!repeat){
    		// Month and day are printed as stored (1-based); month 3 and day 14 give 3月14日.
    		return String.format("%d月%d日", month, day);
    	}
    	else {
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("毎週").append(" ");
    		final String wday_str = "日月火水木金土";
    		// m walks bits 1, 2, 4 up to 64 in step with the characters, Sunday first; week 0x22
    		// gives 毎週 月金曜日, and an empty mask gives 毎週 曜日.
    		for(int i=0, m=1; i<7; i++, m<<=1){
    			if(0 != (week & m)){
    				sb.append(wday_str.charAt(i));
    			}
    		}
    		sb.append("曜日");
    		
    		return sb.toString();
    	}
    }

    
    private int getMinutesOfDay()
    {
    	// hour can be 24 or more, so the result can exceed 1440. A one-time alarm rings prior
    	// minutes early, so the result can also be negative.
    	return minute + hour * 60 - (repeat ? 0 : prior);
    }
    
    
    /**
     * アラームセットするとき、アラーム時刻が 5分以内にならないかチェック
     * @param a
     * @param b
     */
    public static boolean checkConflict(final long current_time, final OnTimer a, final OnTimer b)
    {
    	// A quick filter on times of day: there is no conflict when the times are at least 5
    	// minutes apart and also not within 5 minutes across midnight (diff up to 1435). For
    	// example, 23:58 and 00:01 give a diff of 1437 and fall through to the detailed checks.
    	final int diff = abs(a.getMinutesOfDay() - b.getMinutesOfDay());
    	if(5 <= diff && diff <= 1440-5){
    		// 5分以内にかぶってないので無問題
    		return false;
    	}
    	
    	if(a.repeat){
    		if(b.repeat){
    			// Two repeating timers conflict when they share any weekday bit.
    			return 0 != (a.week & b.week);
    		}
    		else {
    			// The repeating timer's upcoming alarms are compared against the one-time timer's
    			// single alarm time.
    			return a.checkConflictRepeat(current_time, b.getAlarmTime(current_time));
    		}
    	}
    	else {
    		if(b.repeat){
    			return b.checkConflictRepeat(current_time, a.getAlarmTime(current_time));
    		}
    		else {
    			// one times' alarm conflict check
    			long at = a.getAlarmTime(current_time);
    			long bt = b.getAlarmTime(current_time);
    			// 5 * 60 * 1000 is five minutes in milliseconds; alarms exactly five minutes apart
    			// do not conflict.
    			return ( abs(at - bt) < 5 * 60 * 1000L );
    		}
    	}
    }
	
    
	/**
	 * Compares check_time only with the up to three upcoming alarms that calcOntimerNext produces
	 * for this timer.
	 */
	private boolean checkConflictRepeat(long current_time, long check_time)
	{
		ArrayList<OnTimerNext> ontimer_next = new ArrayList<OnTimerNext>();
		calcOntimerNext(current_time, ontimer_next);
		for(OnTimerNext timer : ontimer_next){
			if( abs(timer.next - check_time) < 5 * 60 * 1000L ){
				return true;
			}
		}
		return false;
	}	
	
    private static int abs(int x)
    {
	    return x < 0 ? -x : x;
    }
    
    private static long abs(long x)
    {
	    return x < 0 ? -x : x;
    }
    
}
