/*
 * Exposes SQLite tables in solvolor.db through the content-provider interface. Each registered
 * TableMeta gets two UriMatcher codes: one for the table URI and one for table/#. match_map turns
 * a code back into the table and an item flag. Every operation starts with matchUri, and unknown
 * URIs yield null or 0. Item URIs have their row id prepended to the caller's selection, and
 * writes notify observers through the content resolver.
 */
package jp.solvolor.Player;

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

/**
 * Content provider over solvolor.db. AlarmData.meta is the only table registered.
 */
public class DataProvider extends ContentProvider {
	static final String TAG = "RkData";
	public static final String DBNAME = "solvolor.db";

	/**
	 * Keyed by UriMatcher code; UriMatcher.NO_MATCH has no entry, so get returns null for unknown
	 * URIs.
	 */
	SparseArray<MatchResult> match_map;
	UriMatcher uri_matcher;
	DBHelper1 helper;

	static class MatchResult {
		TableMeta meta;
		boolean is_item;
		MatchResult(final TableMeta _meta,final boolean _is_item){
			this.meta = _meta;
			this.is_item = _is_item;
		}
	}
	
	static final class DBHelper1 extends SQLiteOpenHelper {
		DBHelper1( Context context ){
			// Schema version 1; raising it makes SQLiteOpenHelper pass the old and new versions to
			// AlarmData.onUpgradeDB on the next open.
			super( context, DBNAME, null, 1 );
		}
		public void onCreate(SQLiteDatabase db){
			AlarmData.onCreateDB(db);
		}
		public void onUpgrade(SQLiteDatabase db ,int oldVersion, int newVersion ){
			AlarmData.onUpgradeDB(db,oldVersion,newVersion);
		}
	}
	public DataProvider(){}
	@Override public boolean onCreate(){
		helper = new DBHelper1(getContext());
		uri_matcher = new UriMatcher( UriMatcher.NO_MATCH );
		match_map = new SparseArray<MatchResult>();

		int match_next = 1;
		// addUriMatching takes codes 1 (table) and 2 (item) here and returns 3, the next free code
		// for any further table.
		addUriMatching(match_next,AlarmData.meta);
		return true;
	}
    @Override public String getType( final Uri uri ){
		MatchResult match = this.matchUri( uri );
		if( match == null ) return null;
		final TableMeta meta = match.meta;
		return ( match.is_item ) ? meta.mimetype_item : meta.mimetype_dir;
    }

    @Override public Uri insert( final Uri uri, final ContentValues initialValues ){
		final MatchResult match = this.matchUri( uri );
		// Rows are inserted only through a table URI, and an item URI returns null. insertOrThrow
		// throws SQLException rather than returning -1.
		if( match == null || match.is_item ) return null;
		final TableMeta meta = match.meta;
		final SQLiteDatabase db = helper.getWritableDatabase();
		final long id = db.insertOrThrow( meta.table, null, initialValues );
		final Uri newUri = ContentUris.withAppendedId( meta.content_uri, id );
		getContext().getContentResolver().notifyChange( newUri, null );
		return newUri;
    }

    @Override public int delete( final Uri uri, final String whereClause, final String[] whereArgs ){
		final MatchResult match = this.matchUri( uri );
		if( match == null ) return 0;
		final TableMeta meta = match.meta;
		final SQLiteDatabase db = helper.getWritableDatabase();
		final int count;
		if( match.is_item ){
			count = db.delete( meta.table, selection_with_id(uri,whereClause), whereArgs );
		}else{
			count = db.delete( meta.table, whereClause, whereArgs );
		}
		// Observers of the whole table are notified even when a single row is deleted.
		getContext().getContentResolver().notifyChange( meta.content_uri, null );
		return count; 
    }

    @Override public int update( final Uri uri, final ContentValues values, final String whereClause, final String[] whereArgs ){
		final MatchResult match = this.matchUri( uri );
		if( match == null ) return 0;
		final TableMeta meta = match.meta;
		final SQLiteDatabase db = helper.getWritableDatabase();
		final int count;
		if( match.is_item ){
			count = db.update( meta.table
				, values
				, selection_with_id(uri,whereClause)
				, whereArgs
			);
			getContext().getContentResolver().notifyChange( uri, null );
			
		}else{
			count = db.update( meta.table
				, values
				, whereClause
				, whereArgs
			);
			getContext().getContentResolver().notifyChange( uri, null );
		}
		return count;
    }

    @Override public Cursor query( final Uri uri
		, final String[] projection
		, final String selection
		, final String[] selectionArgs
		, final String sortOrder
    ){
    	final MatchResult match = this.matchUri( uri );
		if( match == null ) return null;
		final TableMeta meta = match.meta;
		final SQLiteDatabase db = helper.getWritableDatabase();
		
		// Item URIs are narrowed to their row; the database is opened writable even for reads.
		final String selection_use = match.is_item ? selection_with_id(uri,selection) : selection;
	
		final Cursor cursor = db.query( meta.table
			, projection
			, selection_use
			, selectionArgs
			, null // groupBy
			, null // having
			, sortOrder
		);
		// Ties the cursor to the queried URI so a later notifyChange on that URI reaches the
		// cursor's observers.
		cursor.setNotificationUri( getContext().getContentResolver(), uri );
		return cursor;
    }
	private int addUriMatching( int match_next, TableMeta meta ){
    	final int match_dir = match_next++;
    	final int match_item= match_next++;
    	
		uri_matcher.addURI( meta.authority, meta.table, match_dir );
		uri_matcher.addURI( meta.authority, meta.table+"/#", match_item );

		match_map.put( match_dir , new MatchResult(meta,false));
		match_map.put( match_item, new MatchResult(meta, true));
		return match_next;
    }
	private MatchResult matchUri(Uri uri){
		final int code = uri_matcher.match(uri);
		return match_map.get(code);
	}
    private static final String selection_with_id( final Uri uri, final String selection ){
		// Segment 0 is the table and segment 1 the id matched by '#'. For table/5 with selection
		// 'a=?' the result is '_id=5 AND (a=?)'. The parentheses keep an OR in the caller's
		// selection from widening past the id.
		final long id = Long.parseLong( uri.getPathSegments().get(1) );
		return BaseColumns._ID
			+ "=" + Long.toString(id)
			+ ( ( selection==null ) ? "" : " AND (" + selection + ")" );
    }
    static public class TableMeta {
		public final Uri content_uri;
		public final String authority;
		public final String table;
		public final String mimetype_dir;
		public final String mimetype_item;
		public TableMeta(String _table,String _authority){
			this.table = _table;
			this.authority = _authority;
			this.content_uri = Uri.parse("content://" + this.authority + "/" + this.table );
			this.mimetype_dir = "vnd.android.cursor.dir/" + this.authority + "." + this.table;
			this.mimetype_item= "vnd.android.cursor.item/" + this.authority + "." + this.table;
		}
		public Uri getItemURI(long id){
			return Uri.withAppendedPath(this.content_uri,Long.toString(id));
		}
		public long getIDfromUri(Uri uri){
			// Parses the last path segment; a table URI, whose last segment is the table name,
			// fails to parse and yields -1.
			long id=-1;
			try{
				final List<String> url_path_segs = uri.getPathSegments();
				id = Long.parseLong( url_path_segs.get( url_path_segs.size() - 1 ), 10 );
			}catch(Throwable ex){
				Log.d(TAG, "cannot get row id from uri " + uri);
			}
			return id;
		}
	}
}
