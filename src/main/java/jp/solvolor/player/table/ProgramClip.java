/*
 * Defines the SQLite table of saved program clips, where each row holds one program's station,
 * times and text fields plus a link to an alarm, and gives the calls that read and write it. The
 * database helper calls onCreateDB and onUpgradeDB, and an upgrade past version 2 creates the
 * table and copies programs out of the alarms table. After that, rows go through the content
 * provider URIs in meta: save and updateAlarmState write them, and load turns a cursor row back
 * into an item, using a ColIdx that caches column positions. The pair alarm_id -1 and
 * alarm_enabled 0 means "no alarm", and removeAlarmInfoByAlarmId writes that pair back to every
 * clip linked to a given alarm.
 */
package jp.solvolor.player.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.loader.content.CursorLoader;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.alarm.DataProvider;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.util.AlarmUtils;

public class ProgramClip {

    public static final String TABLE_NAME = "program_clips";

    /** プライマリキー。整数。autoincrement */
    public static final String COL_ID = "_id";
    /** 放送局ID。文字列 */
    public static final String COL_STATION_ID = "station_id";
    /** 放送局名。文字列 */
    public static final String COL_STATION_NAME = "station_name";
    /** 番組開始。文字列 */
    public static final String COL_FTL = "ftl";
    /** 番組終了。文字列 */
    public static final String COL_TOL = "tol";
    /** 放送開始時刻。文字列 */
    public static final String COL_FT = "ft";
    /** 放送終了時刻。文字列 */
    public static final String COL_TO = "to_";
    /** 放送時間。文字列 */
    public static final String COL_DUR = "dur";
    /** 番組名。文字列 */
    public static final String COL_TITLE = "title";
    /** サブタイトル。文字列 */
    public static final String COL_SUB_TITLE = "sub_title";
    /** パーソナリティ名。文字列 */
    public static final String COL_PFM = "pfm";
    /** 番組URL。文字列 */
    public static final String COL_URL = "url";
    /** 番組説明。文字列 */
    public static final String COL_DESC = "desc";
    /** 追加情報。文字列 */
    public static final String COL_INFO = "info";
    /** AlarmのPrimaryKey */
    public static final String COL_ALARM_ID = "alarm_id";
    /** alarm_idが示すアラームの有効フラグ。int */
    public static final String COL_ALARM_ENABLED = "alarm_enabled";

    /** 番組イメージ画像URL */
    public static final String COL_IMG = "img";

    /**
     * Supplies both the table URI (content_uri) and per-row URIs (getItemURI). Every method below
     * except the create, upgrade and migration steps reaches the table through a ContentResolver
     * with these URIs.
     */
    public static final DataProvider.TableMeta meta = new DataProvider.TableMeta(TABLE_NAME,
            SolvolorMeta1.DATA_PROVIDER_AUTHORITY);

    public static void onCreateDB(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgradeDB call this on a database that may already hold the table.
        // alarm_id defaults to -1 (no alarm) and alarm_enabled to 0, and all times are kept as
        // text.
        String ddl = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                COL_STATION_ID + " TEXT" + "," +
                COL_STATION_NAME + " TEXT" + "," +
                COL_FTL + " TEXT" + "," +
                COL_TOL + " TEXT" + "," +
                COL_FT + " TEXT" + "," +
                COL_TO + " TEXT" + "," +
                COL_DUR + " TEXT" + "," +
                COL_TITLE + " TEXT" + "," +
                COL_SUB_TITLE + " TEXT" + "," +
                COL_PFM + " TEXT" + "," +
                COL_URL + " TEXT" + "," +
                COL_DESC + " TEXT" + "," +
                COL_INFO + " TEXT" + "," +
                COL_ALARM_ID + " INTEGER DEFAULT -1" + "," +
                COL_ALARM_ENABLED + " INTEGER DEFAULT 0" + "," +
                COL_IMG + " TEXT" +
                ")";
        db.execSQL(ddl);
    }

    public static void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from version 1 to 4, this branch builds the full current schema and returns, so
        // the version-4 ALTER below is skipped; running it as well would fail, because SQLite
        // rejects adding a column that already exists.
        if (oldVersion < 2 && newVersion >= 2) {
            onCreateDB(db);

            // コピーする
            migrateFromAlarm(db);
            // 作成したテーブルには既にimg列がある
            return;
        }

        // Going from version 3 to 4, for example, the table already exists without img, so the
        // column is added and old rows read NULL for it.
        if (oldVersion < 4 && newVersion >= 4) {
            String sql = "alter table " + TABLE_NAME + " add " + COL_IMG + " text";
            db.execSQL(sql);
        }
    }

    /** alarmsテーブルから取り出し、このテーブルに保存。 */
    private static void migrateFromAlarm(SQLiteDatabase db) {
        // The whole alarms table is read and handed to AlarmUtils.getProgramList. Nothing is
        // inserted when that table is empty or the list comes back null or empty, and the cursor
        // is closed in every case.
        Cursor c = db.query("alarms", null, null, null, null, null, null);
        if (c != null) {
            try {
            if (c.getCount() > 0) {
                SolvolorProgram.List pl = AlarmUtils.getProgramList(c);
                if (pl!=null) {
                    if (pl.size() > 0) {
                        // All inserts share one transaction. If any insert throws,
                        // setTransactionSuccessful is never reached, and endTransaction rolls back
                        // every row copied so far.
                        db.beginTransaction();
                        try {
                            // The 15 placeholders match the 15 listed columns in order. img is
                            // left out, so migrated rows get NULL there, and _id is assigned by
                            // AUTOINCREMENT.
                            String sql = "INSERT INTO `"+ TABLE_NAME + "` (`"+
                                    COL_STATION_ID +"`,`"+
                                    COL_STATION_NAME +"`,`"+
                                    COL_FTL +"`,`"+
                                    COL_TOL +"`,`"+
                                    COL_FT +"`,`"+
                                    COL_TO +"`,`"+
                                    COL_DUR +"`,`"+
                                    COL_TITLE +"`,`"+
                                    COL_SUB_TITLE +"`,`"+
                                    COL_PFM +"`,`"+
                                    COL_URL +"`,`"+
                                    COL_DESC +"`,`"+
                                    COL_INFO +"`,`"+
                                    COL_ALARM_ID +"`,`"+
                                    COL_ALARM_ENABLED +"`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
                            // The statement is compiled once and rebound for each program. All 15
                            // indexes are bound on every pass, so no value is left over from the
                            // previous program.
                            SQLiteStatement statement = db.compileStatement(sql);

                            try {
                                for (SolvolorProgram.Item p : pl) {
                                    // A null field in a program is stored as NULL.
                                    bindStringOrNull(statement, 1, p.station_id);
                                    // station_name, dur and sub_title do not come from the
                                    // program. They are written as empty strings, matching what
                                    // save writes.
                                    statement.bindString(2, "");
                                    bindStringOrNull(statement, 3, p.ftl);
                                    bindStringOrNull(statement, 4, p.tol);
                                    bindStringOrNull(statement, 5, p.ft);
                                    bindStringOrNull(statement, 6, p.to);
                                    statement.bindString(7, "");
                                    bindStringOrNull(statement, 8, p.title);
                                    statement.bindString(9, "");
                                    bindStringOrNull(statement, 10, p.pfm);
                                    bindStringOrNull(statement, 11, p.url);
                                    bindStringOrNull(statement, 12, p.desc);
                                    bindStringOrNull(statement, 13, p.info);
                                    statement.bindLong(14, p.alarm_id);
                                    // The boolean is stored as 1 or 0 to fit the INTEGER
                                    // alarm_enabled column.
                                    statement.bindLong(15, p.alarm_enabled ? 1 : 0);
                                    statement.executeInsert();
                                }
                            } finally {
                                statement.close();
                            }

                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }
            }
            } finally {
                c.close();
            }
        }
    }

    /**
     * SQLiteStatement.bindString rejects a null value with an exception, so nulls are routed to
     * bindNull and end up as SQL NULL.
     */
    private static void bindStringOrNull(SQLiteStatement st, int index, String value) {
        if (value == null) {
            st.bindNull(index);
        } else {
            st.bindString(index, value);
        }
    }

    /** Cursorから各カラムの列位置を検索しただけの構造体。
     * prepare()は最初の一回だけ列位置を検索する */
    public static class ColIdx{
        /**
         * -1 marks "not yet looked up". prepare searches column positions only while idx_id is
         * still -1, so one ColIdx can be reused for every row of a cursor.
         */
        public int idx_id = -1;
        public int idx_station_id;
        public int idx_station_name;
        public int idx_ftl;
        public int idx_tol;
        public int idx_ft;
        public int idx_to;
        public int idx_dur;
        public int idx_title;
        public int idx_sub_title;
        public int idx_pfm;
        public int idx_url;
        public int idx_desc;
        public int idx_info;
        public int idx_alarm_id;
        public int idx_alarm_enabled;
        public int idx_img;

        /**
         * Positions are found once and then trusted, so a ColIdx must only be reused with cursors
         * that have the same column layout. If the cursor has no _id column, getColumnIndex
         * returns -1 and the lookup is repeated on the next call.
         */
        public void prepare(Cursor c){
            if(idx_id==-1) {
                idx_id = c.getColumnIndex(COL_ID);
                idx_station_id = c.getColumnIndex(COL_STATION_ID);
                idx_station_name = c.getColumnIndex(COL_STATION_NAME);
                idx_ftl = c.getColumnIndex(COL_FTL);
                idx_tol = c.getColumnIndex(COL_TOL);
                idx_ft = c.getColumnIndex(COL_FT);
                idx_to = c.getColumnIndex(COL_TO);
                idx_dur = c.getColumnIndex(COL_DUR);
                idx_title = c.getColumnIndex(COL_TITLE);
                idx_sub_title = c.getColumnIndex(COL_SUB_TITLE);
                idx_pfm = c.getColumnIndex(COL_PFM);
                idx_url = c.getColumnIndex(COL_URL);
                idx_desc = c.getColumnIndex(COL_DESC);
                idx_info = c.getColumnIndex(COL_INFO);
                idx_alarm_id = c.getColumnIndex(COL_ALARM_ID);
                idx_alarm_enabled = c.getColumnIndex(COL_ALARM_ENABLED);
                idx_img = c.getColumnIndex(COL_IMG);
            }
        }
    }

    /** CursorからProgramClipの内容をItemクラスに取り出す */
    public static SolvolorProgram.Item load(Cursor c, ColIdx ci) {
        // When no ColIdx is passed, a new one is built and searched for every row; callers looping
        // over a cursor can pass one shared instance instead. station_name, dur and sub_title are
        // not read into the item, and any nonzero alarm_enabled value becomes true.
        SolvolorProgram.Item r = new SolvolorProgram.Item();
        if(ci== null) ci = new ColIdx();
        ci.prepare(c);
        r.db_id = c.getLong(ci.idx_id);
        r.ftl = c.getString(ci.idx_ftl);
        r.tol = c.getString(ci.idx_tol);
        r.ft = c.getString(ci.idx_ft);
        r.to = c.getString(ci.idx_to);
        r.title = c.getString(ci.idx_title);
        r.pfm = c.getString(ci.idx_pfm);
        r.url = c.getString(ci.idx_url);
        r.desc = c.getString(ci.idx_desc);
        r.info = c.getString(ci.idx_info);
        r.alarm_id = c.getLong(ci.idx_alarm_id);
        r.alarm_enabled = c.getInt(ci.idx_alarm_enabled)!=0;
        r.img = c.getString(ci.idx_img);
        r.station_id = c.getString(ci.idx_station_id);

        // Runs only after every field, including the time strings, has been filled in.
        r.calcUnixTime();
        return r;
    }

    /** 指定したIDのレコードを削除 */
    public static void delete(Context c, SolvolorProgram.Item p) {
        // Deletes the single row addressed by the item's db_id.
        c.getContentResolver().delete(meta.getItemURI(p.db_id), null, null);
    }

    /**
     * db_id -1 means "not yet stored". In that case the row is inserted and p.db_id is set from
     * the new row's URI, so a second save of the same item updates that row instead of adding
     * another.
     */
    public static long save(Context c, SolvolorProgram.Item p) {
        ContentValues cv = new ContentValues();

        cv.put(COL_STATION_ID, p.station_id);
        cv.put(COL_STATION_NAME, "");
        cv.put(COL_FTL, p.ftl);
        cv.put(COL_TOL, p.tol);
        cv.put(COL_FT, p.ft);
        cv.put(COL_TO, p.to);
        cv.put(COL_DUR, "");
        cv.put(COL_TITLE, p.title);
        cv.put(COL_SUB_TITLE, "");
        cv.put(COL_PFM, p.pfm);
        cv.put(COL_URL, p.url);
        cv.put(COL_DESC, p.desc);
        cv.put(COL_INFO, p.info);
        cv.put(COL_IMG, p.img);
        cv.put(COL_ALARM_ID, p.alarm_id);
        // A clip with no alarm is never stored as enabled. For example, alarm_id -1 with
        // alarm_enabled true writes false.
        cv.put(COL_ALARM_ENABLED, p.alarm_id!=-1 && p.alarm_enabled);
        if (p.db_id == -1) {
            // The new row id is parsed from the last path segment of the URI that insert returns.
            // If insert returns null, this line throws.
            p.db_id = Long.valueOf(c.getContentResolver().insert(meta.content_uri, cv).getLastPathSegment());
        }
        else {
            c.getContentResolver().update(meta.getItemURI(p.db_id), cv, null, null);
        }
        return p.db_id;
    }

    /**
     * Changes only the two alarm columns of one row, addressed by its row id rather than by an
     * item.
     */
    public static void updateAlarmState(Context c, long db_id, long alarm_id, boolean alarm_enabled) {
        ContentValues cv = new ContentValues();
        cv.put(COL_ALARM_ID, alarm_id);
        cv.put(COL_ALARM_ENABLED, alarm_enabled?1:0);
        c.getContentResolver().update(meta.getItemURI(db_id), cv, null, null);
    }

    public static CursorLoader getLoader(Context c) {
        // Because _id is AUTOINCREMENT, sorting it descending lists the most recently inserted
        // clips first.
        return new CursorLoader(c, meta.content_uri, null, null, null, COL_ID+" desc");
    }

    /** 指定したAlarmにリンクしている番組クリップの状態を初期化 */
    public static void removeAlarmInfoByAlarmId(Context c, long alarm_id) {
        // An id of -1 or lower is skipped. An id of -1 would match every clip that has no alarm
        // and rewrite those rows with the values they already hold.
        if (alarm_id > -1l) {
            ContentValues cv = new ContentValues();
            cv.put(ProgramClip.COL_ALARM_ID, -1);
            cv.put(ProgramClip.COL_ALARM_ENABLED, 0);
            // Every clip whose alarm_id equals the given id is reset, so several rows can change
            // in one call.
            c.getContentResolver().update(ProgramClip.meta.content_uri, cv,
                    ProgramClip.COL_ALARM_ID+" = ?", new String[]{String.valueOf(alarm_id)});
        }
    }

    /**
     * 同じ番組がすでに保存されているかを確認。
     * @return チェック対象がすでにテーブルに存在するならtrue
     */
    public static boolean hasDuplicate(ContentResolver cr, SolvolorProgram.Item timer) {
        // A null resolver or item gives false without any query. The check runs hasDuplicateB only
        // when hasDuplicateA finds nothing, so an item counts as a duplicate if the same station
        // has either the same ft and to, or the same title.
        return (cr != null && timer != null) && (hasDuplicateA(cr, timer) || hasDuplicateB(cr, timer));
    }

    private static boolean hasDuplicateA(ContentResolver cr, SolvolorProgram.Item timer) {
        Cursor c;
        boolean valid = false;
        try {
            // ft and to are compared as exact text. Any exception from the query is printed and
            // counted as "no match".
            c = cr.query(meta.content_uri, null,
                    COL_STATION_ID + "=? and " +
                            COL_FT + "=? and " +
                            COL_TO + "=?",
                    new String[]{
                            timer.station_id,
                            timer.ft,
                            timer.to,},
                    null);
            if (c != null) {
                try {
                    valid = c.getCount() > 0;
                }finally {
                    c.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return valid;
    }

    private static boolean hasDuplicateB(ContentResolver cr, SolvolorProgram.Item timer) {
        Cursor c;
        boolean valid = false;
        try {
            // Matches on station and exact title only, so the same title at another time also
            // counts as a duplicate. Any exception gives false.
            c = cr.query(meta.content_uri, null,
                    COL_STATION_ID + "=? and " +
                            COL_TITLE + "=? ",
                    new String[]{
                            timer.station_id,
                            timer.title,},
                    null);
            if (c != null) {
                try {
                    valid = c.getCount() > 0;
                }finally {
                    c.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return valid;
    }
}
