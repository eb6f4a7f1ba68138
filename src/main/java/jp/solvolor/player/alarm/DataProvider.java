/*
 * Serves six table classes from one SQLite database through a ContentProvider. onCreate registers
 * each table's TableMeta with the UriMatcher under two consecutive codes, one for the whole table
 * and one for a single row. match_map turns a matched code back into that table and the row flag.
 * Every query, insert, update and delete first resolves its URI this way and returns null or zero
 * when nothing matches; row URIs add an _id condition to the caller's selection. DBHelper1 creates
 * and upgrades the schema by handing the database to each table class's own onCreateDB or
 * onUpgradeDB, in the same order as the registrations.
 */
package jp.solvolor.player.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

import jp.solvolor.player.table.OnAirClip;
import jp.solvolor.player.table.ProgramClip;
import jp.solvolor.player.table.SynchroAdHistory;
import jp.solvolor.player.table.TimefreeFailedRecord;
import jp.solvolor.player.util.AlarmUtils;

public class DataProvider extends ContentProvider
{
	static final String TAG = "RkData";
	
	public static final String DBNAME = "solvolor.db";
	
	/**
	 * Pairs a matched table with whether the URI named a single row (table/#) or the whole table.
	 */
	static class MatchResult
	{
		final TableMeta meta;
		final boolean is_item;
		MatchResult(TableMeta meta, boolean is_item)
		{
			this.meta = meta; this.is_item = is_item;
		}
	};
	
	public static class TableMeta
	{
		public final String table, authority;
		public final Uri content_uri;
		public final String mimetype_dir, mimetype_item;
		public TableMeta(String table, String authority)
		{
			this.table = table; this.authority = authority;
			content_uri = Uri.parse("content://" + authority + "/"+table);
			mimetype_dir = "vnd.android.cursor.dir/"+authority+"."+table;
			mimetype_item = "vnd.android.cursor.item/"+authority+"."+table;
		}
		
		/**
		 * 行のIDをURIにつめる
		 * @param _id
		 * @return
		 */
		public Uri getItemURI(long _id)
		{
			return Uri.withAppendedPath(content_uri, Long.toString(_id));
		}
		
		/**
		 * URIから行のIDをとってくる
		 * @param uri
		 * @return
		 */
		public long getIDFromUri(Uri uri)
		{
			// Any failure, such as a non-numeric last segment or a URI with no path segments, is
			// logged and reported as -1.
			try {
				List<String> seg = uri.getPathSegments();
				return Long.parseLong(seg.get(seg.size()-1), 10);
			}
			catch(Throwable ex){
				Log.d(TAG, "cannot get row id from uri "+uri);
				return -1;
			}
		}
	}
	
	DBHelper1 helper;
	UriMatcher uri_matcher;
	/**
	 * Maps each UriMatcher code to its MatchResult; codes come in pairs from addUriMatching.
	 */
	SparseArray<MatchResult> match_map;
	
	@Override
	public boolean onCreate()
	{
		helper = new DBHelper1(getContext());
        uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
        match_map = new SparseArray<MatchResult>();

        // Codes start at 1, and an unmatched URI yields UriMatcher.NO_MATCH, which has no entry in
        // match_map, so matchUri returns null; the six registrations use codes 1 through 12.
        int m = 1;
        
        m = addUriMatching(m, AlarmUtils.meta);
        m = addUriMatching(m, OnAirClip.meta);
        m = addUriMatching(m, ProgramClip.meta);
        m = addUriMatching(m, SynchroAdHistory.meta);
        m = addUriMatching(m, TimefreeFailedRecord.meta);
        m = addUriMatching(m, OnTimer.meta);
        
        // m ends at 13 after the six registrations, so this returns true.
        return m > 0;
	}

	@Override
	public String getType(Uri uri)
	{
		final MatchResult m = matchUri(uri);
		if(m == null) return null;
		final TableMeta meta = m.meta;
		return m.is_item ? meta.mimetype_item : meta.mimetype_dir;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		final MatchResult m = matchUri(uri);
		// Inserts are accepted only on a table URI; a row URI or an unknown URI returns null
		// without touching the database.
		if(m == null || m.is_item) return null;
		
		final TableMeta meta = m.meta;
        SQLiteDatabase db = helper.getWritableDatabase();
        // insertOrThrow passes SQLite errors, such as a missing not-null column, to the caller
        // instead of returning -1.
        long _id = db.insertOrThrow(meta.table, null, values);
        Uri new_url = ContentUris.withAppendedId(meta.content_uri, _id);

        getContext().getContentResolver().notifyChange(new_url, null);
        
		return new_url;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		final MatchResult m = matchUri(uri);
		if(m == null) return 0;
		
		final TableMeta meta = m.meta;
		SQLiteDatabase db = helper.getWritableDatabase();
    	int del;
    	
    	if(m.is_item){
    		del = db.delete(meta.table,
    				selection_with_id(uri, selection),
    				selectionArgs);
    	}
    	else {
    		del = db.delete(meta.table, selection, selectionArgs);
    	}
    	
    	// Notification uses the requested URI, table or row, even when no row was deleted.
    	getContext().getContentResolver().notifyChange(uri, null);

        return del;
	}

	@Override
	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs)
	{
		final MatchResult m = matchUri(uri);
		if(m == null) return 0;

		final TableMeta meta = m.meta;

		SQLiteDatabase db = helper.getWritableDatabase();
		
		int updated;
        if(m.is_item){
        	updated = db.update(meta.table, values, selection_with_id(uri, selection), selectionArgs);
        	getContext().getContentResolver().notifyChange(uri, null);
        }
        else {
        	updated = db.update(meta.table, values, selection, selectionArgs);
        	getContext().getContentResolver().notifyChange(uri, null);
        }

        return updated;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs,
			String sortOrder)
	{
		final MatchResult m = matchUri(uri);
		if(m == null) return null;

		final TableMeta meta = m.meta;
		SQLiteDatabase db = helper.getWritableDatabase();
    	if(m.is_item){
    		selection = selection_with_id(uri, selection);
    	}
    	
    	Cursor cursor = db.query(meta.table, projection,
    			selection, selectionArgs, null, null, sortOrder);

    	// Registering the requested URI lets this cursor's observers hear the notifyChange calls
    	// that insert, update and delete make.
    	cursor.setNotificationUri(getContext().getContentResolver(), uri);
    	
    	return cursor;
	}
	

	/**
	 * Registers table as code a and table/# as code a+1, then returns the next free code; e.g. a=3
	 * registers 3 and 4 and returns 5.
	 */
	private int addUriMatching(int a, TableMeta meta)
	{
		uri_matcher.addURI(meta.authority, meta.table, a);
        uri_matcher.addURI(meta.authority, meta.table+"/#", a+1);
        match_map.put(a,   new MatchResult(meta, false));
        match_map.put(a+1, new MatchResult(meta, true));
		return a+2;
	}
	
	private MatchResult matchUri(Uri uri)
	{
		int code =uri_matcher.match(uri);
		return match_map.get(code);
	}
	
	private static String selection_with_id(Uri uri, String selection)
	{
		
		// Reads the id from the second path segment, matching the table/# shape. The caller's
		// selection is wrapped in parentheses so an OR inside it stays bound to the id; id 7 with
		// selection enabled=1 gives _id=7 AND (enabled=1).
		long _id = Long.parseLong(uri.getPathSegments().get(1));
		return BaseColumns._ID+"="+Long.toString(_id)+(
				selection == null ? "" : " AND ("+selection+")");
	}
	

	static final class DBHelper1 extends SQLiteOpenHelper
	{
		DBHelper1(Context context)
		{
			// Schema version 6; raising it runs onUpgrade on existing databases, where each table
			// class decides from the old and new numbers what to change.
			super(context, DBNAME, null, 6);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Each table class creates its own table. A new table needs a call here, a call in
			// onUpgrade and an addUriMatching line in onCreate.
			AlarmUtils.onCreateDB(db);
			OnAirClip.onCreateDB(db);
			ProgramClip.onCreateDB(db);
			SynchroAdHistory.onCreateDB(db);
			TimefreeFailedRecord.onCreateDB(db);
			OnTimer.onCreateDB(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			AlarmUtils.onUpgradeDB(db, oldVersion, newVersion);
			OnAirClip.onUpgradeDB(db, oldVersion, newVersion);
			ProgramClip.onUpgradeDB(db, oldVersion, newVersion);
			SynchroAdHistory.onUpgradeDB(db, oldVersion, newVersion);
			TimefreeFailedRecord.onUpgradeDB(db, oldVersion, newVersion);
			OnTimer.onUpgradeDB(db, oldVersion, newVersion);
		}
	};
}
