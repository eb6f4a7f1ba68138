/*
 * Keeps a set of ad ID strings in the synchro_ads table, reached through the content provider. The
 * table appears at database version 2. save inserts an ID and reports false when the unique
 * constraint rejects it, and contains tells whether an ID is already stored.
 */
package jp.solvolor.player.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import jp.solvolor.player.alarm.DataProvider;
import jp.solvolor.player.common.SolvolorMeta1;

public class SynchroAdHistory {
    /** テーブルの名前 */
    public static final String TBL_NAME = "synchro_ads";

    /** プライマリキー、整数 */
    public static final String COL_ID = "_id";
    /** 広告ID、文字列 */
    public static final String COL_AD_ID = "ad_id";

    /**
     * Position of ad_id in a cursor that selects all columns, because ad_id is the second column
     * created after _id.
     */
    public static final int IDX_AD_ID = 1;

    public static final  DataProvider.TableMeta meta = new DataProvider.TableMeta(TBL_NAME, SolvolorMeta1.DATA_PROVIDER_AUTHORITY);

    public static void onCreateDB(SQLiteDatabase theDB) {
        String sql;

        // NOT NULL UNIQUE makes the database reject a null ad_id or one that is already stored.
        sql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_AD_ID + " TEXT NOT NULL UNIQUE);";
        theDB.execSQL(sql);
    }

    public static void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2 && newVersion >= 2) {
            onCreateDB(db);
        }
    }

    /**
     * Returns true when the insert completes. It returns false only when SQLiteConstraintException
     * reaches this catch; for example, saving the same ID twice gives false the second time.
     */
    public static boolean save(Context c, String ad_id) {
        ContentValues cv = new ContentValues();
        cv.put(COL_AD_ID, ad_id);
        try {
            c.getContentResolver().insert(meta.content_uri, cv);
            return true;
        }
        catch(SQLiteConstraintException ce){
            return false;
        }
    }

    public static boolean contains(ContentResolver cr, String ad_id) {
        Cursor c = null;
        boolean found = false;
        try {
            // Matches the exact ID string, and the cursor is closed in the finally block even if
            // getCount throws.
            c = cr.query(meta.content_uri, null, COL_AD_ID+" = ?", new String[]{ad_id}, null);
            if (c != null) {
                found = c.getCount() > 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return found;
    }
}
