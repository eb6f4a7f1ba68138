/*
 * Stores app log records in a local database and reads or deletes them on background tasks. write
 * formats a record, encrypts it (or keeps plain UTF-8 bytes when the unencode debug flag is set),
 * and stores it under a time-based ID in the main table. When sending is enabled it stores the
 * same ID and bytes in the send table, and it trims each table to its limit by deleting the oldest
 * rows. read and delete start a ReadAsyncTask or DeleteAsyncTask only while mRequestState is NONE;
 * each task resets that state and hands its result once to the stored listener. The tasks, write
 * and the count query all hold the shared objLock, so a write cannot interleave with a running
 * read or delete.
 */
package com.android.alog;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 【アプリログコンポーネント】
 * IO制御を行うクラスです。
 */
class LogIOManagerBase {

    private static final String TAG = "LogIOManager";

    /** 読み取りタスクの排他Obj */
    static final Object objLock = new Object();

    /** ログ (状態) なし */
    static final int REQUEST_STATE_NONE     = 0x00; 	// 0;

    /** ログ (状態) 読み込み */
    static final int REQUEST_STATE_READ     = 0x01; 	// 1;

    /** ログ (状態) 削除 */
    static final int REQUEST_STATE_DELETE   = 0x02;		// 2;

    /**
     * Shared by read, delete, cancel and both tasks. Any value other than NONE makes read and
     * delete return -2, and only a task's onPostExecute or onCancelled sets it back to NONE, so a
     * new request is refused until the pending one has reported.
     */
    int mRequestState = REQUEST_STATE_NONE;

    /**
     * Set by read and called by the read task with its result, then nulled so the same listener is
     * not called twice.
     */
    AlogLib.ReadResultListener mReadResultListener;

    /** 削除リクエスト読み込み処理 */
    static final int REQUEST_DELETE_READ   = 0x01;
    /**
     * Bit flags for DeleteAsyncTask's type: READ selects the main table and SEND the send table;
     * ALL is 0x01 | 0x02 = 0x03 and selects both.
     */
    static final int REQUEST_DELETE_SEND   = 0x02;
    static final int REQUEST_DELETE_ALL    = REQUEST_DELETE_READ | REQUEST_DELETE_SEND;	// 二つを合わせる

    AlogLib.DeleteResultListener mDeleteResultListener;

    /**
     * Kept so cancel can reach the task started by the latest read or delete; a new request
     * replaces the reference and nothing clears it.
     */
    ReadAsyncTask mReadTask;
    DeleteAsyncTask mDeleteTask;

    //	 ログ取得タスク
    public class ReadAsyncTask extends AsyncTask<Context, Integer, Integer>{

        /** タスク実行終了 (正常Success) */
        private static final int SUCCESS_END = 0;

        /** タスク実行終了 (中断Cansel) */
        private static final int CANCEL_END = 1;

        /** タスク実行終了 (エラーError) */
        private static final int ERROR_END = 2;

        private final static String TAG = "ReadAsyncTask";

        /**
         * IDs to read, passed unchanged with the table name to DataAlogDBManager.getAlogCursor.
         */
        private List<String> mRequestIDList;

        /**
         * Filled by doInBackground on the worker thread and read in onPostExecute; null means the
         * read failed or was cancelled.
         */
        private List<DataAlogOutput> mAlogList;

        private String mReadTabelName;

        /**
         * Holds the ID list and table name for readLogs; the Context arrives later through
         * execute.
         */
        ReadAsyncTask(List<String> requestIDList,String selTabelName){

            this.mRequestIDList = requestIDList;
            this.mReadTabelName = selTabelName;
        }

        @Override
        protected Integer doInBackground(Context... params) {

            DebugLog.debugLog(TAG, "doInBackground");

            Context con = params[0];

            // The whole read holds objLock, so write and a DeleteAsyncTask wait until it finishes.
            synchronized (objLock) {

                this.mAlogList = readLogs(con);

                // Checked again after readLogs so a late cancel still yields CANCEL_END; for a
                // cancelled AsyncTask the framework calls onCancelled instead of onPostExecute.
                if (isCancelled()) {

                    DebugLog.debugLog(TAG,"doInBackground isCancelled end");
                    return CANCEL_END;
                }

                if (mAlogList == null) {

                    return ERROR_END;
                } else {

                    return SUCCESS_END;
                }
            }
        }

        @Override
        protected void onCancelled() {

            DebugLog.debugLog(TAG, "onCancelled");

            // Frees the manager for the next request; the listener receives -3 and no logs.
            mRequestState = REQUEST_STATE_NONE;

            if (mReadResultListener != null) {

                mReadResultListener.onRead(-3, null);
                mReadResultListener = null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            DebugLog.debugLog(TAG, "onPostExecute"+result);

            mRequestState = REQUEST_STATE_NONE;

            int resultCode = 0;

            // ERROR_END and CANCEL_END both map to -99. For example, a readLogs that returned null
            // gives ERROR_END, and the listener gets -99 with null logs.
            if (result != SUCCESS_END) {
                // 途中で止めた場合はエラーコードを返す
                resultCode = -99;
            }

            if(mReadResultListener != null) {

                AlogReadLogs readlogs = null;

                if(resultCode == 0) {

                    // Only a successful run wraps the list; any other result hands the listener
                    // null.
                    readlogs = new AlogReadLogs(this.mAlogList);

                    // Debug-only: when the file output flag is set, the formatted log text is also
                    // written to a CSV file.
                    if (UtilConstants.DEBUG_FLAG_FILEOUTPUT) {
                        String fileOutLogs = readlogs.getLog();

                        outputReadFile(fileOutLogs);
                    }
                }

                mReadResultListener.onRead(resultCode, readlogs);
                // Cleared so this listener fires once; the next read stores its own.
                mReadResultListener = null;
            }
        }

        /**
         * データベースからALogを読み込みます。<br>
         *
         * @param context コンテキスト
         * @return  読み込み結果(Alog) List型の1次元配列に入れて格納する。
         */
        private List<DataAlogOutput> readLogs(Context context) {

            DebugLog.debugLog(TAG, "start - readALogDB");

            // A null context, a failed open or a null cursor returns null, which doInBackground
            // turns into ERROR_END.
            if (context == null) {

                DebugLog.debugLog(TAG, "readALogDB param error");

                return null;
            }

            if (!DataAlogDBManager.openAlogDataBase(context, true)) {

                DebugLog.debugLog(TAG, "getAlogCursor openAlogIDDataBase error");

                return null;
            }

            Cursor cur = DataAlogDBManager.getAlogCursor(context, mRequestIDList, mReadTabelName);

            if (cur == null) {

                return null;
            }

            // Cancellation is polled before the loop and on every row, so a cancelled read stops
            // early; the cursor is closed before each of these returns.
            if (isCancelled()) {

                cur.close();

                return null;
            }

            List<DataAlogOutput> alogList = new ArrayList<DataAlogOutput>();

            int count = cur.getCount();

            // Rows are walked by count rather than by the return value of moveToNext, so every
            // branch below must advance the cursor before the next pass. With zero rows the loop
            // does not run and an empty list is returned.
            cur.moveToFirst();

            for (int i = 0; i < count; i++) {

                if (isCancelled()) {

                    cur.close();

                    return null;
                }

                // Column 0 is read as the log ID and column 1 as the stored bytes.
                String alogID = cur.getString(0);

                byte[] alog = cur.getBlob(1);

                DebugLog.debugLog(TAG, "readLogs alogID:" + alogID);

                byte[] decryptionLog;

                // Mirrors write: with the unencode flag the stored bytes are already plain UTF-8,
                // otherwise they go through getDec.
                if (UtilConstants.DEBUG_FLAG_UNENCODE) {

                    decryptionLog = alog;
                } else {

                    decryptionLog = getDec(alog);
                }

                // A row that cannot be decrypted is removed from the main table, and from the send
                // table under the same ID when sending is enabled. It is skipped rather than
                // failing the whole read.
                if (decryptionLog == null || decryptionLog.length <= 0) {

                    DebugLog.debugLog(TAG, "readLogFiles decryption err i:" + i);

                    // 読み取り不可なログは削除する
                    DataAlogDBManager.delete(context, alogID, "alogtable");

                    if (UtilConstants.LOG_SEND_FUNCTION) {

                        DataAlogDBManager.delete(context, alogID, "alogsendtable");
                    }

                    cur.moveToNext();

                    continue;
                }

                String decLogStr = null;

                try {

                    decLogStr = new String(decryptionLog, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    DebugLog.debugLog(TAG, "readLogFiles UnsupportedEncodingException i:" + i);

                    e.printStackTrace();

                    // 読み取り不可なログは削除する
                    DataAlogDBManager.delete(context, alogID, "alogtable");

                    if (UtilConstants.LOG_SEND_FUNCTION) {

                        DataAlogDBManager.delete(context, alogID, "alogsendtable");
                    }

                    cur.moveToNext();

                    continue;
                }

                // Rows recorded under another log version are deleted from both tables the same
                // way. Matching rows with non-empty text become DataAlogOutput entries, in cursor
                // order.
                if (!checkLogVersion(context, decLogStr)) {

                    // 記録されたログのバージョンが現在のバージョンと異なる場合は削除する
                    DataAlogDBManager.delete(context, alogID, "alogtable");

                    if (UtilConstants.LOG_SEND_FUNCTION) {
                        DataAlogDBManager.delete(context, alogID, "alogsendtable");
                    }

                    cur.moveToNext();

                } else {

                    if (decLogStr.length() > 0) {

                        DataAlogOutput alogOut = new DataAlogOutput(alogID, decLogStr);
                        alogList.add(alogOut);
                    }

                    cur.moveToNext();
                }
            }

            // On the normal end the cursor is closed first and then the database opened at the
            // start of this method.
            cur.close();
            DataAlogDBManager.closeAlogDataBase();
            DebugLog.debugLog(TAG, "end - readLogs");

            return alogList;
        }

        /**
         * デバッグ用：ログ取得時にファイルを出力します。<br>
         *
         * @param log 出力するログ
         */
        private void outputReadFile(String log) {

            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("", Locale.JAPAN);
            // Builds the file name from the current time formatted with df and places it under the
            // debug external directory.
            String fileName = "/ReadALog_" + df.format(date) + ".csv";
            String filePath = UtilConstants.DEBUG_EXTERNAL_DIRECTORY + fileName;

            DebugLog.debugLog(TAG, "outputReadFile filePath:" + filePath);

            File dir = new File(UtilConstants.DEBUG_EXTERNAL_DIRECTORY);
            // mkdir creates only the last path level; if the directory neither exists nor can be
            // made, nothing is written. Write errors are logged and swallowed, so this debug
            // output never changes the read result.
            if ((dir.exists()) || (dir.mkdir()))
            {
                File file = new File(filePath);

                try {

                    FileOutputStream fos = new FileOutputStream(file, false);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    BufferedWriter bw = new BufferedWriter(osw);

                    bw.write(log);
                    bw.flush();
                    bw.close();

                    fos.close();

                } catch (Exception e) {

                    DebugLog.debugLog(TAG, "outputReadFile() Exception");
                }
            }
        }
    }

    /**
     * 指定したテーブルからログを非同期で取得する。<br>
     *
     * @param context 			コンテキスト
     * @param listener 			読み込み完了イベントリスナー
     * @param reqIDList 		読み込みログのidリスト
     * @param readTabelName 	読み込み対象のデータベーステーブル
     * @return result			0　正常終了
     * 							-1　パラメータエラー
     *                          -2　実行中
     */
    synchronized int read(Context context, AlogLib.ReadResultListener listener, List<String> reqIDList,String readTabelName) {

        // Returns -1 when no listener is given, -2 while a read or delete is pending, and 0 after
        // starting the task. Only 0 means the listener will later be called.
        int result = -1;

        DebugLog.debugLog(TAG, "start - read logIDList");

        if (listener == null) {

            result = -1;

        } else if (mRequestState != REQUEST_STATE_NONE) {

            result = -2;

        } else {

            result = 0;

            // State and listener are set before execute, so a second call already sees the busy
            // state and the task callbacks find the listener.
            mRequestState = REQUEST_STATE_READ;

            mReadResultListener = listener;

            mReadTask = new ReadAsyncTask(reqIDList,readTabelName);
            // The context reaches doInBackground as params[0].
            mReadTask.execute(context);

            DebugLog.debugLog(TAG, "end - read logIDList");
        }

        return result;
    }

    //	 ログ削除タスク
    public class DeleteAsyncTask extends AsyncTask<Context, Integer, Integer> {

        /** タスク実行終了 (正常Success) */
        private static final int SUCCESS_END = 0;

        /** タスク実行終了 (中断Cansel) */
        private static final int CANCEL_END = 1;

        /** タスク実行終了 (エラーError) */
        private static final int ERROR_END = 2;

        private final static String TAG = "DeleteAsyncTask";

        /**
         * IDs to delete. When null and the READ bit is set, doInBackground replaces it with every
         * ID in the main table, and that list is then reported as deleted.
         */
        private List<String> mDeleteReqLogIDList;

        /**
         * List handed to the listener: the requested or fetched ID list after a successful table
         * delete, null after a failed one.
         */
        private List<String> mDeletedLogIDList;

        /**
         * Bit mask built from REQUEST_DELETE_READ and REQUEST_DELETE_SEND.
         */
        private int mDeletetype;

        DeleteAsyncTask(List<String> deleteReqIDList,int type) {

            mDeleteReqLogIDList = deleteReqIDList;
            mDeletetype = type;
        }

        @Override
        protected Integer doInBackground(Context... params) {

            DebugLog.debugLog(TAG, "doInBackground");

            Context con = params[0];
            int ret = SUCCESS_END;
            // Keeps the caller's own list, since mDeleteReqLogIDList may be replaced below; the
            // send-table step uses it to tell whether all send rows were requested.
            List<String> reqLogIDList = mDeleteReqLogIDList;

            synchronized (objLock) {

                // Main-table step. For example, type ALL (0x03) & 0x01 is 0x01, so this runs,
                // while type SEND (0x02) & 0x01 is 0 and skips it.
                if ((mDeletetype & REQUEST_DELETE_READ) == REQUEST_DELETE_READ) {
                    // データベースから削除する

                    if(mDeleteReqLogIDList == null){

                        mDeleteReqLogIDList = DataAlogDBManager.getAlogIDList(con,"alogtable");
                    }

                    boolean deleteResult = DataAlogDBManager.delete(con,mDeleteReqLogIDList,"alogtable");
                    if(deleteResult){
                        DebugLog.debugLog(TAG, "doInBackground delete success read table");
				
                        this.mDeletedLogIDList = this.mDeleteReqLogIDList;
                        ret = SUCCESS_END;
                    }else{
                        DebugLog.debugLog(TAG, "doInBackground delete error read table");
				
                        this.mDeletedLogIDList = null;
                        ret = ERROR_END;
                    }
                }

                // 送信機能が無効の場合は送信テーブルが存在しない
                if (UtilConstants.LOG_SEND_FUNCTION) {

                    if ((mDeletetype & REQUEST_DELETE_SEND) == REQUEST_DELETE_SEND) {
                        // With a null request list this fetches every ID of the send table itself
                        // instead of reusing the main-table list fetched above.
                        List<String> mDeleteReqLogSendIDList = (reqLogIDList != null) ? reqLogIDList : DataAlogDBManager.getAlogIDList(con,"alogsendtable");

                        boolean deleteResult = DataAlogDBManager.delete(con, mDeleteReqLogSendIDList, "alogsendtable");
                        if (deleteResult) {
                            DebugLog.debugLog(TAG, "doInBackground delete success send table");
                            // The send-table outcome overwrites ret and mDeletedLogIDList, so with
                            // type ALL this last step decides what is reported. The reported list
                            // is still mDeleteReqLogIDList.
                            mDeletedLogIDList = this.mDeleteReqLogIDList;
                            ret=SUCCESS_END;
                        } else {
                            DebugLog.debugLog(TAG, "doInBackground delete error send table");
                            this.mDeletedLogIDList = null;
                            ret=ERROR_END;
                        }
                    }
                }

                // Cancellation is checked only after both deletes, so rows already removed stay
                // removed; the listener then gets -3 through onCancelled.
                if (isCancelled()) {
                    DebugLog.debugLog(TAG, "doInBackground isCancelled");
                    ret = CANCEL_END;
                }
            }
            return ret;
        }

        @Override
        protected void onCancelled() {

            DebugLog.debugLog(TAG, "onCancelled");

            // Unlike the read task, the cancel callback passes whatever list was recorded as
            // deleted so far, which may be null.
            mRequestState = REQUEST_STATE_NONE;

            if (mDeleteResultListener != null) {

                mDeleteResultListener.onDelete(-3, this.mDeletedLogIDList);
                mDeleteResultListener = null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            DebugLog.debugLog(TAG, "onPostExecute"+result);

            mRequestState = REQUEST_STATE_NONE;

            int resultCode = 0;

            // ERROR_END becomes -99; the listener still receives mDeletedLogIDList, which is null
            // after a failed table delete.
            if (result != SUCCESS_END) {
                // 途中で止めた場合はエラーコードを返す
                resultCode = -99;
            }

            if (mDeleteResultListener != null) {

                mDeleteResultListener.onDelete(resultCode, this.mDeletedLogIDList);

                mDeleteResultListener = null;
            }
        }
    }

    /**
     * 指定したログIDのログを削除する。<br>
     *
     * @param context 								コンテキスト
     * @param listener 								削除完了イベントリスナー
     * @param deleteIDList 							削除対象ログIDのリスト
     * @param type 									削除対象テーブルの種別
     * @return result									0　正常終了
     * 													-1　パラメータエラー
     * 													-2　実行中
     */
    public int delete(Context context, AlogLib.DeleteResultListener listener, List<String>deleteIDList,int type) {

        // Same return codes and busy check as read, but it sets the DELETE state and stores the
        // delete listener.
        int result = -1;

        DebugLog.debugLog(TAG, "start - delete");

        if (listener == null) {

            result = -1;

        } else if (mRequestState != REQUEST_STATE_NONE) {

            result = -2;

        } else {

            result = 0;

            mRequestState = REQUEST_STATE_DELETE;

            mDeleteResultListener = listener;

            // type selects the tables through the REQUEST_DELETE_* bits; a null deleteIDList means
            // every ID in each selected table.
            mDeleteTask = new DeleteAsyncTask(deleteIDList,type);
            mDeleteTask.execute(context);

            DebugLog.debugLog(TAG, "end - delete");
        }

        return result;
    }

    /**
     * 処理中のログ読み取り・削除をキャンセルします。<br>
     */
    public synchronized void cancel() {

        DebugLog.debugLog(TAG, "start - cancel");

        // Only the task that matches the current state is cancelled, and with no pending request
        // nothing happens. cancel(true) may interrupt the worker thread, and the task's
        // onCancelled then resets the state and reports -3.
        if (mReadTask != null) {

            if (mRequestState == REQUEST_STATE_READ) {

                DebugLog.debugLog(TAG, "cancel read");

                mReadTask.cancel(true);
            }
        }

        if (mDeleteTask != null) {

            if (mRequestState == REQUEST_STATE_DELETE) {

                DebugLog.debugLog(TAG, "cancel delete");

                mDeleteTask.cancel(true);
            }
        }

        DebugLog.debugLog(TAG, "end - cancel");
    }


    /**
     * ログ出力<br>
     * <ul>
     * <li>排他処理</li>
     * <li>記録ログフォーマットに変換する</li>
     * <li>暗号化する</li>
     * <li>IDを発行する</li>
     * <li>データベースに書き込み</li>
     * <li>最大保持数を超えているか調べ、超えていたら</li>
     * <li>最大保持数を下回るようになるまで最も古いログから削除する</li>
     * </ul>
     *
     * @param context コンテキスト
     * @param logCollectType ログ取得区分
     * @param alogData ログ
     * @param maxLogCnt ログ最大保持数
     * @param maxSendLogCnt 送信ログ最大保持数
     */
    synchronized boolean write(
            Context context, int logCollectType, DataAlogInput alogData,
            int maxLogCnt, int maxSendLogCnt) {

        DebugLog.debugLog(TAG, "start - write");

        boolean ret = false;

        // Returns false for a null context or data, empty formatted text, an encoding or
        // encryption failure, or a failed main-table insert.
        if (context != null && alogData != null ) {

            // Holds objLock across formatting, storing and trimming, so a read or delete task runs
            // before or after the whole write. getStoreLogsNum takes the same lock again, which
            // Java monitors allow on the same thread.
            synchronized (objLock) {

                String log = LogIOFormatter.formatLogData(logCollectType, alogData);

                DebugLog.debugLog(TAG, "write formatLogData: [" + log + "]");

                if (log == null || log.equals("")) {

                    return false;
                }

                byte[] encryptionLog;

                // With the unencode debug flag the plain UTF-8 bytes are stored, matching the same
                // branch in readLogs; otherwise getEnc encrypts them.
                if (UtilConstants.DEBUG_FLAG_UNENCODE) {

                    try {
                        encryptionLog = log.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {

                        DebugLog.debugLog(TAG, "write UnsupportedEncodingException getBytes(UTF-8)");

                        return false;
                    }

                } else {

                    byte[] inputLog;

                    try {
                        inputLog = log.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {

                        DebugLog.debugLog(TAG, "write UnsupportedEncodingException getBytes(UTF-8)");
                        return false;
                    }

                    encryptionLog = getEnc(inputLog);
                }

                if (encryptionLog == null) {

                    DebugLog.debugLog(TAG, "write encrypt err");
                    return false;
                }

                String logID = createLogID();

                // The send table is written only after the main insert succeeds. Both tables get
                // the same ID and bytes, which lets readLogs and DeleteAsyncTask remove a log from
                // both by one ID.
                ret = DataAlogDBManager.setAlog(context,logID,encryptionLog,"alogtable");

                if(ret) {

                    // ログのデータベース保持数
	                int storeNum = getStoreLogsNum(context,"alogtable");

	                DebugLog.debugLog(TAG, "write maxStoreNum:" + maxLogCnt);
	                DebugLog.debugLog(TAG, "write storeNum:" + storeNum);

	                // Deletes the oldest row once per excess row: with maxLogCnt 100 and storeNum
	                // 103, the loop runs 3 times and leaves 100.
	                if(maxLogCnt<storeNum){

	                    int i;
	                    for(i=0;i<(storeNum-maxLogCnt);i++){

	                        DataAlogDBManager.deleteMostOldAlog(context,"alogtable");
	                    }
	                }

	                // The result of the send-table insert does not affect ret.
	                if (UtilConstants.LOG_SEND_FUNCTION) {

	                    // 暗号化した物と同じデータを送信データベースに格納する
	                    DataAlogDBManager.setAlog(context, logID, encryptionLog,"alogsendtable");


	                    // 送信ログの最大保持数を超えた分は古いものから削除する
	                    int storeSendNum = getStoreLogsNum(context, "alogsendtable");

	                    DebugLog.debugLog(TAG, "write maxStoreSendNum:" + maxSendLogCnt);
	                    DebugLog.debugLog(TAG, "write storeSendNum:" + storeSendNum);

	                    // Same trimming for the send table: with maxSendLogCnt 50 and 52 stored
	                    // rows, the 2 oldest are deleted.
	                    if (maxSendLogCnt < storeSendNum) {

	                        int i;
	                        for (i = 0; i < (storeSendNum - maxSendLogCnt); i++) {

	                            DataAlogDBManager.deleteMostOldAlog(context,"alogsendtable");
	                        }
	                    }
	                }
                }
            }

            DebugLog.debugLog(TAG, "end - write :" + ret);

        }

        return ret;
    }

    /**
     * データベース内のログの数を取り出します。<br>
     *
     * @param context コンテキスト
     * @param selTabelName データベース内ログテーブル
     * @return num ログのデータベース内保持数
     */
    private int getStoreLogsNum(Context context,String selTabelName) {

        DebugLog.debugLog(TAG, "getStoreLogsNum");

        int num;

        // Counts the IDs in the given table under objLock; write calls it right after its insert
        // so the new row is included.
        synchronized (objLock) {

            num =  DataAlogDBManager.getAlogIDListNum(context,selTabelName);
        }

        DebugLog.debugLog(TAG, "getStoreLogsNum num:" + num);

        return num;
    }

    /**
     *  現在日時からログIDを作成します。<br>
     *
     * @return ログID
     */
    private String createLogID() {

        DebugLog.debugLog(TAG, "start - createLogID");

        // The ID is the current time in milliseconds as formatted by UtilSystem.getDateTime.
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();

        String logID = UtilSystem.getDateTime(time);

        DebugLog.debugLog(TAG, "end - createLogID logID:" + logID);

        return logID;
    }

    /**
     * データ暗号化を行います。<br>
     *
     * @param src データ文字列
     * @return 暗号化結果
     */
    private byte[] getEnc(byte[] src) {

        DebugLog.debugLog(TAG, "start - getEnc");

        byte[] bs = null;

        // Returns null for null input or when the digest cannot be set up; write treats null as an
        // encryption error and stores nothing.
        if (src == null) {

            DebugLog.debugLog(TAG, "getEnc param error end");

            return bs;
        }

        MessageDigest md;

        try {
            md = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {

            DebugLog.errorLog(TAG, "NoSuchAlgorithmException");

            return null;
        }

        try {
            md.update("".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

            DebugLog.errorLog(TAG, "UnsupportedEncodingException", e);

            return null;
        }

        // The digest output goes to UtilEncryption.encrypt as its second argument and an empty
        // array as its third. getDec builds its digest by the same steps, so stored data decrypts
        // only while both methods match.
        bs = UtilEncryption.encrypt(src, md.digest(),new byte[]{});

        DebugLog.debugLog(TAG, "end - getEnc");

        return bs;
    }

    /**
     * データ復号を行います。<br>
     *
     * @param src 暗号化済みデータバイト配列
     * @return 復号化結果byte配列またnullもありうる
     */
    private byte[] getDec(byte[] src) {

        DebugLog.debugLog(TAG, "start - getDec");

        byte[] bs = null;

        // A null return here makes readLogs delete the row as unreadable, the same as an empty
        // result.
        if (src == null) {

            DebugLog.debugLog(TAG, "getDec param error end");

            return bs;
        }

        MessageDigest md;

        try {
            md = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {

            DebugLog.errorLog(TAG, "NoSuchAlgorithmException");

            return bs;
        }

        try {
            md.update("".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

            DebugLog.errorLog(TAG, "UnsupportedEncodingException", e);

            return bs;
        }

        bs = UtilEncryption.decrypt(src, md.digest(), new byte[]{});

        DebugLog.debugLog(TAG, "end - getDec");

        return bs;
    }

    /**
     * ログが作られたのが今のバージョンであるかを記録ログの最初の要素のバージョンを読み確認します。<br>
     *
     * @param context コンテキスト
     * @param logStr 記録ログ文字列
     * @return {@code true}：記録されたAlogと今のAlogVersionが一緒、
     * 		  {@code false}：記録されたAlogと今のAlogVersionが違う。
     */
    private boolean checkLogVersion(Context context,String logStr) {

        DebugLog.debugLog(TAG, "start - checkLogVersion");

        // 最初の要素をバージョンとした
        String[] splitStr = logStr.split(",");
        // Splits the decrypted text on commas and parses field 0 as an integer. For text starting
        // with "3," the version is 3, and it is compared with the version stored in shared
        // preferences.
        int logVersion = Integer.valueOf(splitStr[0]);

        int nowLogVersion = UtilSharedPreferences.getLogVersion(context);

        if (logVersion != nowLogVersion) {

            DebugLog.debugLog(TAG, "end1 - checkLogVersion");
            return false;
        }

        DebugLog.debugLog(TAG, "end - checkLogVersion");

        return true;
    }

}
