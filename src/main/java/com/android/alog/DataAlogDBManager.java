/*
 * Keeps log records, each a text alogid with a blob alogdata, in one SQLite file holding two
 * tables of the same shape, alogtable and alogsendtable. Each static method checks its arguments,
 * opens the shared alogHelper through openAlogDataBase, calls the helper method of the same name,
 * then closes the database again. The helper keeps the open handle in mSQLiteDatabase, and each of
 * its data methods checks that handle before use. After SQL errors or a failed open, the whole
 * database file is deleted. The static getAlogCursor opens nothing, so it needs openAlogDataBase
 * to have run first.
 */
package com.android.alog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Being abstract with only static members, it is used through its static methods, and they all
 * share the single alogHelper.
 */
public abstract class DataAlogDBManager {
    /**
     * Passed to SQLiteOpenHelper; onUpgrade and onDowngrade only log, so raising this number would
     * leave existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String LOG_TAG = "DataAlogDBManager";

    /**
     * Wraps one SQLiteDatabase handle; its data methods return false or null instead of touching a
     * handle that is null or closed.
     */
    public static class AlogSQLiteOpenHelper extends SQLiteOpenHelper {
        private static final String LOG_TAG = "AlogSQLiteOpenHelper";
        /**
         * Set by openDataBase2 and reset to null by closeDataBase; null means no database is open.
         */
        public SQLiteDatabase mSQLiteDatabase = null;
        /**
         * Kept so that error paths and onCreate can delete database files through the Context.
         */
        public Context mContext;

        public AlogSQLiteOpenHelper(Context context) {
            super(context, DataAlogDBManager.DB_NAME, null, DataAlogDBManager.DATABASE_VERSION);
            this.mContext = context;
        }

        // Doubles single quotes so an id can be placed inside a quoted SQL literal.
        private static String escapeSqlLiteral(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        @Override
        public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
            DebugLog.logInfo(LOG_TAG, "onCreate");
            DataAlogDBManager.deleteOldDataBase2(this.mContext);
            try {
                paramSQLiteDatabase.execSQL(SQLITE_ALOGTABLE_CREATE);
                paramSQLiteDatabase.execSQL(SQLITE_ALOGSENDTABLE_CREATE);
            } catch (SQLException localSQLException) {
                DebugLog.logErrorWithThrowable(LOG_TAG, "SQLException", localSQLException);
            }
            DebugLog.logInfo(LOG_TAG, "end - onCreate");
        }

        @Override
        public void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
            DebugLog.logInfo(LOG_TAG, "onDowngrade");
        }

        @Override
        public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
            DebugLog.logInfo(LOG_TAG, "onUpgrade");
        }

        /**
         * Runs the given query and returns true only if the first column of the first row is the
         * text "1". With the COUNT(*) queries from openAlogDataBase, an existing table gives "1"
         * (true) and a missing one gives "0" (false). It also returns false when no row comes back
         * or the database is not open.
         */
        public boolean isTableExist(String sql) {
            DebugLog.logInfo(LOG_TAG, "start - isTableExist query = " + sql);
            boolean ret = false;
            if ((this.mSQLiteDatabase != null) && (this.mSQLiteDatabase.isOpen())) {
                Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            String table = cursor.getString(0);
                            if (table.equals("1")) {
                                ret = true;
                            } else {
                                ret = false;
                            }
                        }
                    } catch (CursorIndexOutOfBoundsException e) {
                        DebugLog.logException(LOG_TAG, e);
                    } finally {
                        cursor.close();
                    }
                }
                DebugLog.logInfo(LOG_TAG, "end - isTableExist ret = " + ret);
                return ret;
            } else {
                DebugLog.logInfo(LOG_TAG, "isTableExist mSQLiteDatabase == null");
                return false;
            }
        }

        /**
         * A true reporting opens through getReadableDatabase, which the read-only count and list
         * queries use; false opens through getWritableDatabase, which setAlog needs. Either call
         * may run onCreate on first use. Returns false on SQLiteException or a null handle, and
         * openAlogDataBase then deletes the file.
         */
        public boolean openDataBase2(boolean reporting) {
            DebugLog.logInfo(LOG_TAG, "start - openDataBase");
            try {
                if (reporting) {
                    this.mSQLiteDatabase = super.getReadableDatabase();
                    DebugLog.logInfo(LOG_TAG, "openDataBase getReadableDatabase = " + this.mSQLiteDatabase);
                } else {
                    this.mSQLiteDatabase = super.getWritableDatabase();
                    DebugLog.logInfo(LOG_TAG, "openDataBase getWritableDatabase = " + this.mSQLiteDatabase);
                }
            } catch (SQLiteException ex) {
                DebugLog.logErrorWithThrowable(LOG_TAG, "SQLiteException", ex);
                DebugLog.logInfo(LOG_TAG, "end1 - openDataBase(boolean)");
                return false;
            }
            if (this.mSQLiteDatabase == null) {
                DebugLog.logInfo(LOG_TAG, "mSQLiteDatabase get err");
                DebugLog.logInfo(LOG_TAG, "end1 - openDataBase");
                return false;
            } else {
                DebugLog.logInfo(LOG_TAG, "end - openDataBase");
                return true;
            }
        }

        /**
         * Inserts or updates by id: when isExist finds the id, only alogdata is replaced, using a
         * bound argument; otherwise both columns are inserted. A read-only handle is refused, so
         * the database must have been opened with reporting false. A negative row id from insert
         * means failure and gives false.
         */
        public boolean setAlog(String alogid, byte[] alogData, String tableName) {
            DebugLog.logInfo(LOG_TAG, "start - setAlog");
            if ((this.mSQLiteDatabase == null) || (!this.mSQLiteDatabase.isOpen()) || (this.mSQLiteDatabase.isReadOnly())) {
                DebugLog.logInfo(LOG_TAG, "setAlogID mSQLiteDatabase err");
                return false;
            }
            ContentValues contentValues = new ContentValues();
            if (isExist(alogid, tableName)) {
                DebugLog.logInfo(LOG_TAG, "setAlog update db");
                contentValues.put("alogdata", alogData);
                String where = "alogid = ?";
                String [] selectionArgs = {alogid};
                this.mSQLiteDatabase.update(tableName, contentValues, where, selectionArgs);
            } else {
                DebugLog.logInfo(LOG_TAG, "setAlog insert db");
                contentValues.put("alogid", alogid);
                contentValues.put("alogdata", alogData);
                long rowID = this.mSQLiteDatabase.insert(tableName, null, contentValues);
                if (rowID < 0) {
                    DebugLog.logInfo(LOG_TAG, "setAlog insert db error");
                    return false;
                }
            }
            DebugLog.logInfo(LOG_TAG, "end - setAlog");
            return true;
        }

        /**
         * Clearing the field after close makes every later helper call see a closed database until
         * openDataBase2 runs again; the helper object itself is kept.
         */
        public void closeDataBase() {
            DebugLog.logInfo(LOG_TAG, "start - closeDataBase");
            if (this.mSQLiteDatabase != null) {
                this.mSQLiteDatabase.close();
                this.mSQLiteDatabase = null;
            }
            DebugLog.logInfo(LOG_TAG, "end - closeDataBase");
        }

        /**
         * The in argument must already be a comma-separated list of quoted literals. For example,
         * in "'a','b'" with table alogtable gives DELETE FROM alogtable WHERE alogid IN ('a','b').
         * An empty or null argument returns false before any SQL runs. On SQLException the whole
         * database file is deleted.
         */
        public final boolean deleteExecute(String in, String tableName) {
            DebugLog.logInfo(LOG_TAG, "start - deleteExecute in:" + in);
            if ((in == null) || (in.equals("")) || (tableName == null) || (tableName.equals(""))) {
                return false;
            }
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("DELETE FROM ");
            sbQuery.append(tableName);
            sbQuery.append(" WHERE alogid IN (");
            sbQuery.append(in);
            sbQuery.append(")");
            DebugLog.logInfo(LOG_TAG, "deleteAlogID statement:" + sbQuery.toString());
            try {
                this.mSQLiteDatabase.compileStatement(sbQuery.toString()).execute();
            } catch (SQLException localSQLException) {
                DebugLog.logErrorWithThrowable(LOG_TAG, "SQLException", localSQLException);
                DataAlogDBManager.deleteDataBase2(this.mContext);
                return false;
            }
            DebugLog.logInfo(LOG_TAG, "end - deleteExecute");
            return true;
        }

        /**
         * Wraps one id as a quoted literal with its quotes doubled, so it's becomes 'it''s', then
         * passes it to deleteExecute.
         */
        public boolean deleteAlogID(String alogid, String tableName) {
            DebugLog.logInfo(LOG_TAG, "start - deleteAlogID");
            if ((this.mSQLiteDatabase == null) || (!this.mSQLiteDatabase.isOpen())) {
                DebugLog.logInfo(LOG_TAG, "deleteAlogID mSQLiteDatabase == null");
                return false;
            }
            StringBuilder sbuilder = new StringBuilder();
            sbuilder.append("'");
            sbuilder.append(escapeSqlLiteral(alogid));
            sbuilder.append("'");

            DebugLog.logInfo(LOG_TAG, "deleteAlog in:" + sbuilder);
            boolean bRet = deleteExecute(sbuilder.toString(), tableName);
            DebugLog.logInfo(LOG_TAG, "end - deleteAlogID");
            return bRet;
        }

        /**
         * Builds the IN list from the list's String elements; ["x","y"] gives 'x','y', with no
         * comma after the last one. An empty list gives an empty string, which deleteExecute
         * rejects, so the result is false.
         */
        public boolean deleteAlog(List list, String tableName) {
            DebugLog.logInfo(LOG_TAG, "start - deleteAlog");
            if ((this.mSQLiteDatabase == null) || (!this.mSQLiteDatabase.isOpen()) || (list == null) || (tableName == null) || (tableName.equals(""))) {
                DebugLog.logInfo(LOG_TAG, "deleteAlog mSQLiteDatabase == null");
                return false;
            }
            StringBuilder sbuilder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                String alogid = (String)list.get(i);
                sbuilder.append("'");
                sbuilder.append(escapeSqlLiteral(alogid));
                sbuilder.append("'");
                if (i < list.size() - 1) {
                    sbuilder.append(",");
                }
            }
            DebugLog.logInfo(LOG_TAG, "deleteAlog in:" + sbuilder);
            boolean bRet = deleteExecute(sbuilder.toString(), tableName);
            DebugLog.logInfo(LOG_TAG, "end - deleteAlog");
            return bRet;
        }

        /**
         * MIN on the text column picks the smallest id in text order, so "10" is chosen before
         * "9". The chosen id is then removed through deleteAlogID, whose result is returned.
         */
        public boolean deleteMostOldAlog(String alogtable) {
            DebugLog.logInfo(LOG_TAG, "start - deleteMostOldAlog table = " + alogtable);
            if ((this.mSQLiteDatabase == null) || (!this.mSQLiteDatabase.isOpen())) {
                DebugLog.logInfo(LOG_TAG, "deleteMostOldAlog mSQLiteDatabase == null");
                return false;
            }
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT MIN(alogid) FROM ");
            sbQuery.append(alogtable);
            DebugLog.logInfo(LOG_TAG, "deleteMostOldAlog statement:" + sbQuery.toString());
            Cursor cursor = this.mSQLiteDatabase.rawQuery(sbQuery.toString(), null);
            boolean ret = false;
            if (cursor != null) {
                try {
                    int oldestAlogNum = cursor.getCount();
                    // The count check and moveToFirst guard the read of column 0, which is the MIN
                    // value.
                    if (oldestAlogNum > 0 && cursor.moveToFirst()) {
                        ret = deleteAlogID(cursor.getString(0), alogtable);
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                    DebugLog.logException(LOG_TAG, e);
                } finally {
                    cursor.close();
                }
            }
            DebugLog.logInfo(LOG_TAG, "end - deleteMostOldAlog");
            return ret;
        }

        /**
         * Used for the CREATE TABLE statements. On SQLException the database file is deleted and
         * false is returned, so openAlogDataBase reports failure.
         */
        public boolean executeSql(String sql) {
            DebugLog.logInfo(LOG_TAG, "start - execSQL(String) query = " + sql);
            if ((this.mSQLiteDatabase == null) || (!this.mSQLiteDatabase.isOpen())) {
                DebugLog.logInfo(LOG_TAG, "execSQL mSQLiteDatabase == null");
                return false;
            }
            boolean ret = false;
            try {
                this.mSQLiteDatabase.execSQL(sql);
                ret = true;
            } catch (SQLException e) {
                DebugLog.logErrorWithThrowable(LOG_TAG, "SQLException", e);
                DataAlogDBManager.deleteDataBase2(this.mContext);
                ret = false;
            }
            DebugLog.logInfo(LOG_TAG, "end - execSQL(String)");
            return ret;
        }

        /**
         * A null list selects alogid and alogdata from every row. Otherwise it selects all columns
         * of the rows whose ids appear in the quoted, comma-separated list. The caller owns the
         * returned cursor and has to read and close it before closeDataBase.
         */
        public Cursor getAlogCursor(List list, String tableName) {
            DebugLog.logInfo(LOG_TAG, "start - getAlogCursor");
            if ((this.mSQLiteDatabase == null) || (!this.mSQLiteDatabase.isOpen())) {
                DebugLog.logInfo(LOG_TAG, "getAlogCursor mSQLiteDatabase == null");
                return null;
            }
            Cursor cursor = null;
            if (list == null) {
                cursor = this.mSQLiteDatabase.query(tableName, new String[] {"alogid" , "alogdata"}, null, null, null, null, null);
            } else {
                StringBuilder sbQuery = new StringBuilder();
                for (int numAlogs = 0; numAlogs < list.size(); numAlogs++) {
                    String alogid = (String)list.get(numAlogs);
                    sbQuery.append("'");
                    sbQuery.append(escapeSqlLiteral(alogid));
                    sbQuery.append("'");
                    if (numAlogs < list.size() - 1) {
                        sbQuery.append(",");
                    }
                }
                StringBuilder querySb = new StringBuilder();
                querySb.append("SELECT * FROM ");
                querySb.append(tableName);
                querySb.append(" WHERE alogid IN (");
                querySb.append(sbQuery.toString());
                querySb.append(")");
                cursor = this.mSQLiteDatabase.rawQuery(querySb.toString(), null);
            }
            DebugLog.logInfo(LOG_TAG, "end - getAlogCursor");
            return cursor;
        }

        /**
         * Binds the id as a selection argument and counts matching rows. Because alogid is the
         * primary key, the count is 0 or 1. The cursor is closed before the result is decided.
         */
        public boolean isExist(String alogid, String tableName) {
            DebugLog.logInfo(LOG_TAG, "start - isExist");
            boolean bRet = false;
            if ((this.mSQLiteDatabase == null) || (!this.mSQLiteDatabase.isOpen())) {
                DebugLog.logInfo(LOG_TAG, "isExist mSQLiteDatabase == null");
                return false;
            }
            String selection = "alogid = ?";
            String [] selectionArgs = {alogid};

            Cursor cursor = this.mSQLiteDatabase.query(tableName, new String[] {"alogid"}, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                DebugLog.logInfo(LOG_TAG, "isExist query Cursor == null");
                return false;
            }
            int count = cursor.getCount();
            DebugLog.logInfo(LOG_TAG, "isExist count:" + count);
            cursor.close();
            if (count > 0) {
                bRet = true;
            } else {
                bRet = false;
            }
            DebugLog.logInfo(LOG_TAG, "end - isExist ret:" + bRet);
            return bRet;
        }
    }
    /**
     * Created on the first openAlogDataBase call with that call's context, then reused for all
     * later calls.
     */
    public static AlogSQLiteOpenHelper alogHelper = null;

    /**
     * The current file name; deleteOldDataBase2 keeps this one and removes the other alog files.
     */
    private static final String DB_NAME = "alog_5.db";
    /**
     * Closes the handle but keeps the helper, so the next openAlogDataBase reuses it.
     */
    public static void closeAlogDataBase() {
        DebugLog.logInfo(LOG_TAG, "start - closeAlogDataBase");
        if (alogHelper != null) {
            alogHelper.closeDataBase();
        }
        DebugLog.logInfo(LOG_TAG, "end - closeAlogDataBase");
    }

    /**
     * Follows the same steps as every static write: check the arguments, open for writing, call
     * the helper, close, and return the helper's result.
     */
    public static boolean deleteAlogID(Context paramContext, String paramString, String paramTable) {
        DebugLog.logInfo(LOG_TAG, "start - delete");
        if ((paramContext == null) || (paramString == null) || (paramString.equals("")) || (paramTable == null) || (paramTable.equals(""))) {
            DebugLog.logInfo(LOG_TAG, "delete param error");
            return false;
        }
        if (!openAlogDataBase(paramContext, false)) {
            DebugLog.logInfo(LOG_TAG, "delete openAlogIDDataBase error");
            return false;
        }

        boolean bRet = alogHelper.deleteAlogID(paramString, paramTable);

        closeAlogDataBase();
        DebugLog.logInfo(LOG_TAG, "end - delete ret:" + bRet);
        return bRet;
    }

    /**
     * A null list is rejected here. An empty list still opens the database and gets false from the
     * helper.
     */
    public static boolean deleteAlog(Context paramContext, List paramList, String paramTable) {
        DebugLog.logInfo(LOG_TAG, "start - delete");
        if ((paramContext == null) || (paramList == null) || (paramTable == null) || (paramTable.equals(""))) {
            DebugLog.logInfo(LOG_TAG, "delete param error");
            return false;
        }
        if (!openAlogDataBase(paramContext, false)) {
            DebugLog.logInfo(LOG_TAG, "delete openAlogIDDataBase error");
            return false;
        }

        boolean bRet = alogHelper.deleteAlog(paramList, paramTable);

        closeAlogDataBase();
        DebugLog.logInfo(LOG_TAG, "end - delete ret:" + bRet);
        return bRet;
    }

    /**
     * Deletes the current database file, losing every stored record. The next open creates it
     * again and runs onCreate.
     */
    public static void deleteDataBase2(Context context) {
        DebugLog.logInfo(LOG_TAG, "start - deleteDataBase(Context)");
        boolean deleteDRet = context.deleteDatabase(DB_NAME);
        DebugLog.logInfo(LOG_TAG, "end - deleteDataBase(Context) ret = " + deleteDRet);
    }

    /**
     * Returns nothing; the helper's result only appears in the log.
     */
    public static void deleteMostOldAlog(Context context, String tableName) {
        DebugLog.logInfo(LOG_TAG, "start - deleteMostOldAlog");
        if ((context == null) || (tableName == null) || (tableName.equals(""))) {
            DebugLog.logInfo(LOG_TAG, "deleteMostOldAlog param error");
            return;
        }
        if (!openAlogDataBase(context, false)) {
            DebugLog.logInfo(LOG_TAG, "deleteMostOldAlog openAlogIDDataBase error");
            return;
        }

        boolean bRet = alogHelper.deleteMostOldAlog(tableName);

        closeAlogDataBase();
        DebugLog.logInfo(LOG_TAG, "end - deleteMostOldAlog ret:" + bRet);
    }

    /**
     * Lists the app's database files and deletes every alog_ plus digits .db file except DB_NAME,
     * and also alog.db. For example, alog_4.db and alog.db are deleted, while alog_5.db, alog_x.db
     * and other names are kept.
     */
    public static void deleteOldDataBase2(Context paramContext) {
        DebugLog.logInfo(LOG_TAG, "deleteOldDataBase(): start");
        if (paramContext == null) {
            DebugLog.logInfo(LOG_TAG, "deleteOldDataBase(): context is null");
            return;
        }
        String[] arrayOfDatabase2 = paramContext.databaseList();
        int i = arrayOfDatabase2.length;

        for (int j = 0; j < i; j++) {
            String str = arrayOfDatabase2[j];
            if (!DB_NAME.equals(str)) {
                // String.matches has to match the whole name, so alog_12.db matches but
                // alog_12.db-journal does not.
                boolean bMatches = str.matches("alog_[0-9]+\\.db");
                if ((!bMatches) && (!"alog.db".equals(str))) {
                    continue;
                }
                DebugLog.logInfo(LOG_TAG, "deleteOldDataBase(): delete database file = " + str);
                paramContext.deleteDatabase(str);
            }
        }
        DebugLog.logInfo(LOG_TAG, "deleteOldDataBase(): end");
    }

    /**
     * Opens and closes nothing and uses alogHelper directly. It therefore depends on an earlier
     * openAlogDataBase having created the helper and left the database open.
     */
    public static Cursor getAlogCursor(Context paramContext, List paramList, String tableName) {
        DebugLog.logInfo(LOG_TAG, "start - getAlogCursor");
        if ((paramContext == null) || (tableName == null) || (tableName.equals(""))) {
            DebugLog.logInfo(LOG_TAG, "getAlogCursor param error");
            return null;
        }
        Cursor retCursor = alogHelper.getAlogCursor(paramList, tableName);

        DebugLog.logInfo(LOG_TAG, "end - getAlogCursor");
        return retCursor;
    }

    /**
     * Opens with reporting true and collects column 0, the alogid, from each row in cursor order.
     * An empty table gives an empty list. Bad arguments, a failed open or a null cursor give null.
     */
    public static List getAlogIDList(Context context, String tableName) {
        DebugLog.logInfo(LOG_TAG, "start - getAlogIDList");
        if ((context == null) || (tableName == null) || (tableName.equals(""))) {
            DebugLog.logInfo(LOG_TAG, "getAlogIDList param error");
            return null;
        }
        if (!openAlogDataBase(context, true)) {
            DebugLog.logInfo(LOG_TAG, "getAlogIDList openAlogIDDataBase error");
            return null;
        }
        Cursor cursor = alogHelper.getAlogCursor(null, tableName);
        if (cursor == null) {
            DebugLog.logInfo(LOG_TAG, "getAlogIDList Cursor null");
            return null;
        }
        List alogIDList = new ArrayList();
        int numAlogs = cursor.getCount();
        DebugLog.logInfo(LOG_TAG, "getAlogIDList count:" + numAlogs);
        try {
            if (cursor.moveToFirst()) {
                // The loop stops at the row count or when moveToNext fails, whichever comes first,
                // so it never reads past the last row.
                for (int i = 0; i < numAlogs; i++) {
                    String temp = cursor.getString(0);
                    DebugLog.logInfo(LOG_TAG, "getAlogIDList alogID:" + temp);
                    alogIDList.add(temp);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            DebugLog.logException(LOG_TAG, e);
        } finally {
            cursor.close();
        }
        closeAlogDataBase();
        DebugLog.logInfo(LOG_TAG, "end - getAlogIDList");
        return alogIDList;
    }

    /**
     * Counts rows by reading the cursor of the whole table. A result of 0 is returned for an empty
     * table and also for bad arguments or a failed open.
     */
    public static int getAlogIDListNum(Context context, String tableName) {
        DebugLog.logInfo(LOG_TAG, "start - getAlogIDListNum");
        if ((context == null) || (tableName == null) || (tableName.equals(""))) {
            DebugLog.logInfo(LOG_TAG, "getAlogIDListNum param err");
            return 0;
        }
        if (!openAlogDataBase(context, true)) {
            DebugLog.logInfo(LOG_TAG, "getAlogIDListNum openAlogIDDataBase error");
            return 0;
        }
        Cursor cursor = alogHelper.getAlogCursor(null, tableName);
        if (cursor == null) {
            DebugLog.logInfo(LOG_TAG, "getAlogIDListNum Cursor null");
            return 0;
        }
        int alogIDListNum = cursor.getCount();
        cursor.close();
        closeAlogDataBase();
        DebugLog.logInfo(LOG_TAG, "end - getAlogIDListNum alogIDListNum:" + alogIDListNum);
        return alogIDListNum;
    }

    // Opens the database and creates missing tables; if opening fails the database file is deleted.
    public static boolean openAlogDataBase(Context context, boolean reporting) {
        DebugLog.logInfo(LOG_TAG, "start - openAlogDataBase");
        boolean ret = false;
        // Lazy creation keeps one helper, and so one handle, across all static calls.
        if (alogHelper == null) {
            alogHelper = new AlogSQLiteOpenHelper(context);
        }
        ret = alogHelper.openDataBase2(reporting);
        if (ret) {
            // COUNT(*) returns one row, "1" when the table exists and "0" when it does not, which
            // is the value isTableExist compares against.
            String tableSql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='alogtable';";
            boolean bRet = alogHelper.isTableExist(tableSql);
            if (!bRet) {
                DebugLog.logInfo(LOG_TAG, "alogtable not exist");
                // The result now depends on whether this creation succeeded.
                ret = alogHelper.executeSql(SQLITE_ALOGTABLE_CREATE);
            }

            tableSql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='alogsendtable';";
            bRet = alogHelper.isTableExist(tableSql);
            if (!bRet) {
                DebugLog.logInfo(LOG_TAG, "alogsendtable not exist");
                // executeSql runs first and its result is then combined with the earlier ret. If
                // alogtable could not be created, the result stays false even when this creation
                // works.
                ret = alogHelper.executeSql(SQLITE_ALOGSENDTABLE_CREATE) && ret;
            }
        }
        else {
            // Deleting the file after a failed open lets the next open start with a new file.
            deleteDataBase2(context);
        }
        DebugLog.logInfo(LOG_TAG, "end - openAlogDataBase");
        return ret;
    }

    /**
     * Rejects a null or empty id, a null data array and a null or empty table name. It opens with
     * reporting false because the helper's setAlog refuses a read-only handle.
     */
    public static boolean setAlog(Context context, String alogID, byte[] alogData, String tableName) {
        DebugLog.logInfo(LOG_TAG, "start - setAlog setAlog:" + alogID);
        if ((context == null) || (alogID == null) || (alogID.equals("")) || (alogData == null) || (tableName == null) || (tableName.equals(""))) {
            DebugLog.logInfo(LOG_TAG, "setAlog param error");
            return false;
        }
        if (!openAlogDataBase(context, false)) {
            DebugLog.logInfo(LOG_TAG, "setAlog openAlogIDDataBase error");
            return false;
        }
        boolean bRet = alogHelper.setAlog(alogID, alogData, tableName);

        closeAlogDataBase();
        DebugLog.logInfo(LOG_TAG, "end - setAlog ret:" + bRet);
        return bRet;
    }
    /**
     * The primary key allows one row per alogid, and alogdata cannot be null. Both tables share
     * this shape, so the tableName argument of each method selects the table.
     */
    private static final String SQLITE_ALOGTABLE_CREATE = "create table alogtable ( alogid text primary key,alogdata blob not null );";
    private static final String SQLITE_ALOGSENDTABLE_CREATE = "create table alogsendtable ( alogid text primary key,alogdata blob not null );";
}
