/*
 * Records the start, end and station of programs whose retrieval failed, in the tf_failed table
 * that appears at database version 5. save first prunes old rows and then inserts, relying on a
 * unique index over all three columns to drop repeats. contains later checks whether the same
 * exact triple is already recorded.
 */
package jp.solvolor.player.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import jp.solvolor.player.alarm.DataProvider;
import jp.solvolor.player.common.SolvolorMeta1;

public class TimefreeFailedRecord {
    /** テーブルの名前 */
    public static final String TBL_NAME = "tf_failed";

    /** プライマリキー、整数 */
    public static final String COL_ID = "_id";
    /** 放送開始時刻 */
    public static final String COL_PROGRAM_START = "program_start";
    /** 放送終了時刻 */
    public static final String COL_PROGRAM_END = "program_end";
    /** 取得に失敗した番組のstation_id */
    public static final String COL_STATION_ID = "station_id";

    public static final DataProvider.TableMeta meta = new DataProvider.TableMeta(TBL_NAME, SolvolorMeta1.DATA_PROVIDER_AUTHORITY);

    public static void onCreateDB(SQLiteDatabase db) {
        String sql;

        sql = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_PROGRAM_START + " integer not null,"+
                COL_PROGRAM_END + " integer not null,"+
                COL_STATION_ID + " text not null" +
                ")";
        db.execSQL(sql);

        // Because this unique index covers all three columns, inserting an identical start, end
        // and station triple raises a constraint error, which save ignores.
        db.execSQL("CREATE unique index IF NOT EXISTS "+TBL_NAME+"_idx1 on "+TBL_NAME+" ("+
                COL_PROGRAM_START +","+COL_PROGRAM_END+","+COL_STATION_ID+")");
    }

    public static void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 5 && newVersion >= 5) {
            onCreateDB(db);
        }
    }

    /**
     * The cutoff is now minus 14*24*60*60*1000 = 1,209,600,000 ms, which fits in an int before it
     * is subtracted from the long time in milliseconds. Pruning therefore only works as intended
     * when program_start holds epoch milliseconds.
     */
    public static void save(ContentResolver cr, long program_start, long program_end, String station_id) {
        // 2週間より前に開始した番組のレコードを削除する
        cr.delete(meta.content_uri, COL_PROGRAM_START+" < ?",
                new String[]{Long.toString(System.currentTimeMillis()-14*24*60*60*1000)});

        // 登録
        ContentValues cv = new ContentValues();
        cv.put(COL_PROGRAM_START,program_start);
        cv.put(COL_PROGRAM_END,program_end);
        cv.put(COL_STATION_ID, station_id);
        try {
            // A repeated triple throws SQLiteConstraintException, so a second save of the same
            // program leaves one row and does not fail.
            cr.insert(meta.content_uri, cv);
        }
        catch(SQLiteConstraintException e){
            // 重複する項目はスキップ
        }
    }

    /**
     * Returns true only when a row matches all three values exactly. A null cursor or any
     * exception (which is printed) gives false, and the cursor is closed before the result is
     * returned.
     */
    public static boolean contains(ContentResolver cr, long program_start, long program_end, String station_id) {
        try {
            Cursor c = cr.query(meta.content_uri, null,
                    COL_PROGRAM_START + " = ? and " +
                            COL_PROGRAM_END + " = ? and " +
                            COL_STATION_ID + " = ? ",
                    new String[]{Long.toString(program_start), Long.toString(program_end), station_id}, null);
            if (c != null) {
                try {
                    return c.getCount() > 0;
                } finally {
                    c.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
