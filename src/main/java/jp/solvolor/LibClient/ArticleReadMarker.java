/*
 * Records which articles have been read by storing their keys in a one-column SQLite table. The
 * constructor opens a writable connection that stays open until dispose closes it. isMarked,
 * setMark and deleteMark all use that connection, so they must not be called after dispose. Null
 * keys are ignored, and database errors are printed and swallowed, so a failed lookup reports
 * false.
 */
package jp.solvolor.LibClient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.LogCategory;

/**
 * 既読の記事をマークします。
 */
public class ArticleReadMarker {
	@SuppressWarnings("unused")
	static final LogCategory log = new LogCategory("ArticleReadMarker");
	
	final Context context;
	final Handler handler;
	final SolvolorMeta app_meta;
	final Callback callback;
	final SQLiteDatabase database;

	static final String DATABASE = "ArticleReadMarker";
	static final String TABLE = "mark";
	static final String COL_KEY = "key";
	/**
	 * Because the key column is the primary key, each key is stored at most once.
	 */
	static final String SQL_CREATE_TABLE =
			"CREATE TABLE " + TABLE + " ( key text PRIMARY KEY )";

	public class DatabaseHelper
	extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// The schema is version 1 and no cursor factory is used.
			super(context, DATABASE, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs this only when the database file is first created.
			db.execSQL(SQL_CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	public interface Callback {
	}
	
	public ArticleReadMarker(Context context, Handler handler, SolvolorMeta app_meta, Callback callback) {
		this.context = context;
		this.handler = handler;
		this.callback = callback;
		this.app_meta = app_meta;
		
		final DatabaseHelper helper = new DatabaseHelper(context);
		// Opening happens synchronously inside the constructor, and on first use it creates the
		// file and runs onCreate.
		database = helper.getWritableDatabase();
	}
	
	public void onUIActivated() {
	}

	public void onUIDeactivated() {
	}
	
	
	/**
	 * 開放する
	 */
	public void dispose() {
		database.close();
	}
	
	public boolean isMarked(String key) {
		try {
			if (key != null) {
				final Cursor c = database.query(TABLE, null, COL_KEY + "=?", new String[]{key}, null, null, null);
				try {
					// Any row with the key means it is marked, and the finally block closes the
					// cursor on both the true and false paths.
					if (c.getCount() > 0) {
						return true;
					}
				} finally {
					c.close();
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public void setMark(String key) {
		if (key != null) try {
			final ContentValues cv = new ContentValues();
			cv.put(COL_KEY, key);
			// replace inserts the row or overwrites the row with the same primary key, so marking
			// twice leaves one row.
			database.replace(TABLE, null, cv);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void deleteMark(String key) {
		if (key != null) try {
			// Deleting a key that was never marked removes nothing and raises no error.
			database.delete(TABLE, COL_KEY + "=?", new String[]{key});
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
