/*
 * Keeps a local SQLite record of each program's listening allowance and bookmark, keyed by program
 * start, program end and station id. The constructor opens or migrates the database, then purges
 * rows for programs that began more than ten days ago. save inserts a row once, the two update
 * methods change its allowance or bookmark columns later, and the getters read one group of
 * columns back into Entry objects. Every method shares the one database handle, which dispose
 * closes.
 */
package jp.solvolor.LibBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;

public class TimeFreeLimiterDB
{
	static final LogCategory log = new LogCategory("TimeFreeLimiterDB");

	/**
	 * One stored row. Which fields are filled depends on the reader: getRange and getEntry set the
	 * program times, listen_start and remaining_time, while getBookmarkEntry sets only
	 * seek_position and last_listening_end_date and leaves the rest at 0.
	 */
	public static class Entry
	{
		public long				program_start;
		public long				program_end;
		public long				listen_start;
		public long				remaining_time;
		public long				seek_position;
		public long             last_listening_end_date;
	}

	/**
	 * Entries for one station and date spec, as built by getRange in ascending program_start, then
	 * program_end order.
	 */
	public static class List extends ArrayList<Entry>
	{
		public final String station_id;
		public final String datespec;

		public List(String station_id, String datespec)
		{
			this.station_id = station_id;
			this.datespec = datespec;
		}

		/**
		 * Linear scan that needs both times to match; returns null when no entry has that exact
		 * pair.
		 */
		public Entry find(long program_start, long program_end)
		{
			for (Entry e : this)
			{
				if (e.program_start == program_start)
				{
					if (e.program_end == program_end)
						return e;
				}
			}
			return null;
		}

	}

	private static class OpenHelper extends SQLiteOpenHelper
	{
		static final String	DB_FILE		= "timefree_limiter.db";
		static final int DB_VERSION = 4;

		public OpenHelper(Context context)
		{
			super(context, DB_FILE, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("create table if not exists tfl("
					+ "_id  integer primary key autoincrement,"
					+ "program_start integer," + "program_end integer," + "station_id text,"
					+ "listen_start integer,"
					+ "remaining_time integer,"
					+ "seek_position integer default 0,"
					+ "last_listening_end_date integer default 0"
					+ ")");
			// The unique index makes (program_start, program_end, station_id) the row key, so at
			// most one row exists per program and station, which the update and lookup queries
			// rely on.
			db.execSQL("create unique index if not exists tfl_idx on tfl(program_start,program_end,station_id)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
		{
			// Steps are cumulative, so a version 1 database runs all three blocks in order. Adding
			// remaining_time also wipes every row, so the scaling in the next step then has
			// nothing to change.
			if (oldVer < 2)
			{
				db.execSQL("alter table tfl add remaining_time integer default 0");
				db.execSQL("delete from tfl");
			}
			if (oldVer < 3)
			{
				// Multiplies every stored value by 1000, so a remaining_time of 90 becomes 90000.
				db.execSQL("update tfl set remaining_time = remaining_time * 1000");
			}
			if (oldVer < 4)
			{
                db.execSQL("alter table tfl add seek_position integer default 0");
                db.execSQL("alter table tfl add last_listening_end_date integer default 0");
            }
		}
	}

	static final String	TABLE_TFL						= "tfl";
	static final String	COL_ID							= "_id";
	static final String	COL_PROGRAM_START				= "program_start";
	static final String	COL_PROGRAM_END					= "program_end";
	static final String	COL_STATION_ID					= "station_id";
	static final String	COL_LISTEN_START				= "listen_start";
	static final String COL_REMAINING_TIME				= "remaining_time";
    static final String COL_SEEK_POSITION				= "seek_position";
    static final String COL_LAST_LISTENING_END_DATE		= "last_listening_end_date";

	SQLiteDatabase				db;

	public TimeFreeLimiterDB(Context context)
	{
		// getWritableDatabase creates the file or runs onUpgrade first, so the schema is current
		// before the purge below.
		db = new OpenHelper(context).getWritableDatabase();

		{
			long now = System.currentTimeMillis();
			// 1000 ms × 60 × 14400 minutes gives 864,000,000 ms, which is ten days. program_start
			// is compared against the cutoff as epoch milliseconds.
			long ms_10days = 1000L * 60 * (60 * 24 * 10);
			long limit = now - ms_10days;
			db.execSQL("delete from tfl where program_start < ? ", new Object[] { limit });
		}
	}

	public void dispose()
	{
		if (db != null)
		{
			db.close();
			db = null;
		}
	}

	/**
	 * Inserts a new row and stamps last_listening_end_date with the current time. If a row with
	 * the same key already exists, the unique index rejects the insert and the stored row stays as
	 * it was. SQLiteDatabase.insert reports that rejection through its return value rather than by
	 * throwing, so the catch below does not see it.
	 */
	public void save(String station_id, long program_start, long program_end, long listen_start,
			long remaining_time, long seek_position)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_PROGRAM_START, program_start);
			initialValues.put(COL_PROGRAM_END, program_end);
			initialValues.put(COL_STATION_ID, station_id);
			initialValues.put(COL_LISTEN_START, listen_start);
			initialValues.put(COL_REMAINING_TIME, remaining_time);
			initialValues.put(COL_SEEK_POSITION, seek_position);
			initialValues.put(COL_LAST_LISTENING_END_DATE, System.currentTimeMillis());
			db.insert(TABLE_TFL, null, initialValues);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Changes only remaining_time, and only on the row matching all three key values; if no row
	 * matches, nothing changes.
	 */
	public void updateRemainingTime(String station_id, long program_start, long program_end,
			long remaining_time)
	{
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_REMAINING_TIME, remaining_time);
			db.update(
					TABLE_TFL,
					initialValues,
					"program_start=? and program_end=? and station_id=?",
					new String[] { Long.toString(program_start), Long.toString(program_end),
							station_id });
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Writes both bookmark columns with the caller's values. save, by contrast, always stamps the
     * current time.
     */
    public void updateBookmarkInfo(String station_id, long program_start, long program_end,
                                   long seek_position, long last_listening_end_date)
    {
        try
        {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_SEEK_POSITION, seek_position);
            initialValues.put(COL_LAST_LISTENING_END_DATE, last_listening_end_date);
            db.update(
                    TABLE_TFL,
                    initialValues,
                    "program_start=? and program_end=? and station_id=?",
                    new String[] { Long.toString(program_start), Long.toString(program_end),
                            station_id });
        }
        catch (Throwable e)
        {
			e.printStackTrace();
        }
    }

	public List getRange(String station_id, String datespec)
	{
		List result = new List(station_id, datespec);

		try
		{
			// from is the start of the day that SolvolorTime derives from datespec. to adds
			// 86,400,000 ms, so rows match when from ≤ program_start < to.
			long from = SolvolorTime.parseProgramDateSpec(datespec, 5).getTimeInMillis();
			long to = from + 60 * 60 * 24 * 1000L;

			// The ordering is written into the selection string. It relies on that string being
			// placed last in the generated SQL, since no group, having or order arguments are
			// passed.
			Cursor c = db
					.query(TABLE_TFL,
							null,
							COL_PROGRAM_START + ">=? and " + COL_PROGRAM_START + " <? and "
									+ COL_STATION_ID + "=?"
									+ " order by program_start asc,program_end asc",
							new String[] { Long.toString(from), Long.toString(to), station_id },
							null, null, null);

			try
			{
				// Only these four columns are read, so seek_position and last_listening_end_date
				// stay 0 in the returned entries.
				int index_program_start = c.getColumnIndex(COL_PROGRAM_START);
				int index_program_end = c.getColumnIndex(COL_PROGRAM_END);
				int index_listen_start = c.getColumnIndex(COL_LISTEN_START);
				int index_remaining_time = c.getColumnIndex(COL_REMAINING_TIME);

				while (c.moveToNext())
				{
					Entry e = new Entry();
					e.program_start = c.getLong(index_program_start);
					e.program_end = c.getLong(index_program_end);
					e.listen_start = c.getLong(index_listen_start);
					e.remaining_time = c.getLong(index_remaining_time);
					result.add(e);
				}
			}
			finally
			{
				c.close();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		// On failure the list holds whatever rows were read before it, possibly none; it is never
		// null.
		return result;
	}

	/**
	 * Returns the matching row with its allowance fields filled (the unique index allows at most
	 * one). Returns null when nothing matches or the query fails.
	 */
	public Entry getEntry(String station_id, long program_start, long program_end)
	{
		try
		{
			Cursor c = db.query(
					TABLE_TFL,
					null,
					"program_start=? and program_end=? and station_id=?",
					new String[] { Long.toString(program_start), Long.toString(program_end),
							station_id }, null, null, null);

			try
			{
				int index_program_start = c.getColumnIndex(COL_PROGRAM_START);
				int index_program_end = c.getColumnIndex(COL_PROGRAM_END);
				int index_listen_start = c.getColumnIndex(COL_LISTEN_START);
				int index_remaining_time = c.getColumnIndex(COL_REMAINING_TIME);

				while (c.moveToNext())
				{
					Entry e = new Entry();
					e.program_start = c.getLong(index_program_start);
					e.program_end = c.getLong(index_program_end);
					e.listen_start = c.getLong(index_listen_start);
					e.remaining_time = c.getLong(index_remaining_time);
					return e;
				}
			}
			finally
			{
				c.close();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Same lookup as getEntry, but it fills only the bookmark fields, so the program times and
	 * remaining_time of the result are 0.
	 */
	public Entry getBookmarkEntry(String station_id, long program_start, long program_end)
    {
        try
        {
            Cursor c = db.query(
                    TABLE_TFL,
                    null,
                    "program_start=? and program_end=? and station_id=?",
                    new String[] { Long.toString(program_start), Long.toString(program_end),
                            station_id }, null, null, null);

            try
            {
                int index_seek_position = c.getColumnIndex(COL_SEEK_POSITION);
                int index_last_listening_end_date = c.getColumnIndex(COL_LAST_LISTENING_END_DATE);

                while (c.moveToNext())
                {
                    Entry e = new Entry();
                    e.seek_position = c.getLong(index_seek_position);
                    e.last_listening_end_date = c.getLong(index_last_listening_end_date);
                    return e;
                }
            }
            finally
            {
                c.close();
            }
        }
        catch (Throwable e)
        {
			e.printStackTrace();
        }

        return null;
    }
}
