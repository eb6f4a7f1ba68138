/*
 * Defines the SQLite table for saved on-air clips and moves SolvolorFeed values between it and a
 * content provider. Table creation and upgrades run against the SQLiteDatabase directly. Saving,
 * deleting and list loading go through the content URI from meta. load() fills a SolvolorFeed from
 * the current cursor row, using column indices that a ColIdx caches after its first call.
 */
package jp.solvolor.player.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.player.alarm.DataProvider;
import jp.solvolor.player.common.SolvolorMeta1;

public class OnAirClip {
	public static final String TBL_NAME = "onair_clips";
	public static final String COL_ID = "_id";
	public static final String COL_STATION_ID = "station_id";

	public static final String COL_STAMP = "stamp";
	public static final String COL_EVID = "evid";
	public static final String COL_ITEMID = "itemid";
	public static final String COL_PROGRAM_TITLE = "program_title";

	public static final String COL_HREF = "href";
	public static final String COL_IMG = "img";
	public static final String COL_ARTIST = "artist";
	public static final String COL_TITLE = "title";
	public static final String COL_AMAZON = "amazon";
	public static final String COL_RECOCHOKU = "recochoku";

	/**
	 * Gives the content URI and the per-item URI under the data provider authority that the
	 * loader, save and delete all use.
	 */
	public static final DataProvider.TableMeta meta = new DataProvider.TableMeta(TBL_NAME, SolvolorMeta1.DATA_PROVIDER_AUTHORITY);

	public static void onCreateDB(SQLiteDatabase db) {
		// itemid is NOT NULL UNIQUE, so saving the same item twice fails with a constraint error,
		// which save() reports as -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_NAME + "("
				+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COL_STATION_ID + " TEXT NOT NULL,"
				+ COL_STAMP + " TEXT,"
				+ COL_EVID + " TEXT,"
				+ COL_ITEMID + " TEXT NOT NULL UNIQUE,"
				+ COL_PROGRAM_TITLE + " TEXT,"
				+ COL_HREF + " TEXT,"
				+ COL_IMG + " TEXT,"
				+ COL_ARTIST + " TEXT,"
				+ COL_TITLE + " TEXT,"
				+ COL_AMAZON + " TEXT,"
				+ COL_RECOCHOKU+ " TEXT"
				+")"
		);
	}

	/**
	 * An upgrade that crosses version 2 creates the table with the full current schema, recochoku
	 * included, so the else branch skips the ALTER. For example, 1→3 only creates the table, while
	 * 2→3 only adds the column.
	 */
	public static void onUpgradeDB(SQLiteDatabase db, int from_ver, int to_ver) {
		if(from_ver<2&&2<=to_ver){
			onCreateDB(db);
		} else {
			if(from_ver<3&&3<=to_ver){
				db.execSQL("alter table "+TBL_NAME+" add "+COL_RECOCHOKU+" text ");
				return;
			}
		}
	}

	/** The saved clips, newest row first (as ProgramClip.getLoader lists program clips). */
	public static CursorLoader createLoader(Context c) {
		// Rows sorted by descending autoincrement _id, so the most recently inserted clip comes
		// first.
		return new CursorLoader(c, meta.content_uri, null, null, null, COL_ID + " desc");
	}

	public static void delete(Context context, SolvolorFeed c){
		// Deletes by db_id, so the feed must have been read back through load() for the row id to
		// be set.
		Uri uri = OnAirClip.meta.getItemURI(c.db_id);
		context.getContentResolver().delete(uri, null,null);
	}

	public static long save(Context context,SolvolorFeed c){
		ContentValues values=new ContentValues();
		values.put(COL_STATION_ID, c.station_id);
		values.put(COL_STAMP, c.stamp);
		values.put(COL_EVID, c.evid);
		values.put(COL_ITEMID, c.itemid);
		values.put(COL_PROGRAM_TITLE, c.program_title);
		values.put(COL_HREF, c.href);
		values.put(COL_IMG, c.img);
		values.put(COL_ARTIST, c.artist);
		values.put(COL_TITLE, c.title);
		values.put(COL_AMAZON, c.amazon);
		values.put(COL_RECOCHOKU, c.recochoku);
		try {
			// The provider returns the new row's URI, whose last segment is the row id. A
			// SQLiteConstraintException, for example from a repeated itemid, makes this method
			// return -1.
			Uri uri = context.getContentResolver().insert(meta.content_uri, values);
			return Long.valueOf(uri.getLastPathSegment());
		} catch ( SQLiteConstraintException ignored ){
			return -1;
		}
	}

	public static SolvolorFeed load(ColIdx idx, Cursor c) {
		// Indices are looked up only on the first call for a given ColIdx, so one ColIdx should be
		// reused only with cursors that have the same column layout.
		idx.prepare(c);
		SolvolorFeed r = new SolvolorFeed();
		r.db_id = c.getLong(idx.idx_id);
		r.station_id = c.getString(idx.idx_station_id);
		r.stamp = c.getString(idx.idx_stamp);
		r.evid = c.getString(idx.idx_evid);
		r.itemid = c.getString(idx.idx_itemid);
		r.program_title = c.getString(idx.idx_program_title);
		r.href = c.getString(idx.idx_href);
		r.img = c.getString(idx.idx_img);
		r.artist = c.getString(idx.idx_artist);
		r.title = c.getString(idx.idx_title);
		r.amazon = c.getString(idx.idx_amazon);
		r.recochoku= c.getString(idx.idx_recochoku);
		return r;
	}

	public static class ColIdx{
		/**
		 * -1 marks indices that have not been looked up yet. prepare() tests this field alone.
		 */
		public int idx_id=-1;
		public int idx_station_id;
		public int idx_stamp;
		public int idx_evid;
		public int idx_itemid;
		public int idx_program_title;

		public int idx_href;
		public int idx_img;
		public int idx_artist;
		public int idx_title;
		public int idx_amazon;
		public int idx_recochoku;
		public void prepare(Cursor c){
			// If the cursor has no _id column, getColumnIndex returns -1, the marker never
			// changes, and every call repeats the lookup.
			if( idx_id==-1 ){
				idx_id      = c.getColumnIndex(COL_ID);
				idx_station_id= c.getColumnIndex(COL_STATION_ID);

				idx_stamp= c.getColumnIndex(COL_STAMP);
				idx_evid= c.getColumnIndex(COL_EVID);
				idx_itemid= c.getColumnIndex(COL_ITEMID);
				idx_program_title= c.getColumnIndex(COL_PROGRAM_TITLE);

				idx_href = c.getColumnIndex(COL_HREF);
				idx_img = c.getColumnIndex(COL_IMG);
				idx_artist= c.getColumnIndex(COL_ARTIST);
				idx_title= c.getColumnIndex(COL_TITLE);
				idx_amazon= c.getColumnIndex(COL_AMAZON);
				idx_recochoku= c.getColumnIndex(COL_RECOCHOKU);
			}
		}
	}

}
