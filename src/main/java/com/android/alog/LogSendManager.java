/*
 * Uploads stored log records to a server in one run. run() checks the send-time setting, the
 * subscriber ID and the network check, then asks LogIOManager to read ids from the send table; the
 * read result arrives in onResult(int, LogReader). When records are present, a SendLogTask writes
 * their content to a CSV file, zips it, arms two timeouts that can cancel the task, and posts the
 * zip over HTTPS. Whether the task completes or is cancelled, sendResult2 stops the timers,
 * deletes the send directory and, after a success, deletes the sent records. Outcomes go to the
 * registered StateListener through callSendResult2 and out as broadcast codes.
 */
package com.android.alog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Extends Thread so that start() runs the checks in run() off the caller's thread. The timer
 * fields, sendLogTask and resultListener are shared by several threads: that thread, the AsyncTask
 * worker, the main thread that runs the AsyncTask callbacks, and the two timer threads.
 */
public class LogSendManager extends Thread implements
        AlogLib.ResultCallback, StateListener {

    /**
     * （インナークラス）ログデータ送信処理を行う
     */
    public class SendLogTask extends AsyncTask<String, Void, Integer> implements AlogLib.ListCallback {
        /**
         * Written unchanged to the CSV file in UTF-8 by sendData2.
         */
        public String logContent;
        /**
         * Set by sendData2 once a valid file name exists, and read by sendResult2 to delete the
         * send directory. It stays null if sendData2 returns before that point.
         */
        public String logDirectory = null;

        /**
         * SendlogTask コンストラクタ
         *
         * @param logContent 送信するログデータ
         */
        public SendLogTask(String logContent) {
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - SendlogTask");
            // Only stores the content; no file or network work happens until the task is executed.
            this.logContent = logContent;
            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - SendlogTask");
        }

        @Override
        public void onPreExecute() {
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - SendLogTask::onPreExcecute()");
            super.onPreExecute();
            DebugLog.logInfo("AlogSendManager#SendlogTask", "無線ログデータ送信開始契機 - ");
            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - SendLogTask::onPreExcecute()");
        }

        // バックグランドで実行する処理
        @Override
        public Integer doInBackground(String... param) {
            // Runs on an AsyncTask worker thread. The String parameters are ignored, and all input
            // comes from logContent and the outer context. The result is sendData2's code, so 0
            // means the upload finished and its response code passed the check, while every
            // failure is -1.
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - sendlogTask: doInBackground(Stirng...)");

            int ret = sendData2();

            if (ret == 0) {
                DebugLog.logWarning("AlogSendManager#SendlogTask", "Log Send Success");
            } else {
                DebugLog.logWarning("AlogSendManager#SendlogTask", "Log Send Error");
            }
            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - sendlogTask: doInBackground(Stirng...)");
            return ret;
        }

        @Override
        public void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once cancel has been requested,
            // whether by either timeout task or by clearSendLogTask. Cleanup therefore still runs,
            // and the outcome is reported as a failure.
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - sendlogTask::onCancelled()");
            sendResult2(false);
            DebugLog.logInfo("AlogSendManager#SendlogTask", "SendlogTask -> canceled");
            DebugLog.logInfo("AlogSendManager#SendlogTask", "無線ログデータ送信完了契機 - ret=" + false);
            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - sendlogTask::onCancelled()");
        }

        // バックグランド終了後に実行する処理
        @Override
        public void onPostExecute(Integer ret) {
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - sendlogTask: onPostExecute(Integer) result=" + ret);

            // Only a return of exactly 0 counts as success; every -1 branch of sendData2 and
            // uploadLog2 leads to the failure path of sendResult2.
            sendResult2((ret == 0) ? true : false);

            DebugLog.logInfo("AlogSendManager#SendlogTask", "SendlogTask -> end result=" + ret);
            DebugLog.logInfo("AlogSendManager#SendlogTask", "無線ログデータ送信完了契機 - ret=" + ret);
            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - sendlogTask: onPostExecute(Integer)");
        }

        @Override
        public void onResult(int result, List ids) {
            // Called as the ListCallback of the deleteLogs request made in sendResult2. The result
            // code and id list are not inspected, so reaching this callback is reported to the
            // listener as success.
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - onDelete()");
            callSendResult2(true);
            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - onDelete()");
            return;
        }

        /**
         * ログデータ送信処理
         *
         * @return 0：成功 0 以外：失敗
         */
        public final int sendData2() {
            // Each failing step returns -1 at once and skips the later ones. For example, a failed
            // zip leaves the stored send time unchanged, because the preference is only written
            // after both timers are armed.
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - sendData()");
            OutputStreamWriter outWriter = null;
            BufferedWriter bWriter = null;
            FileOutputStream outStream = null;

            // CSVファイル名作成
            String logFileName = UtilModel.createLogFileName(
                    context);
            // 作成したログファイル名有効値チェック
            if (TextUtils.isEmpty(logFileName)) {
                DebugLog.logInfo("AlogSendManager#SendlogTask", "logFileName create Error");
                // An empty or null name returns before logDirectory is set, so sendResult2 then
                // receives a null directory.
                return -1;
            }
            // 送信ログ出力パス取得
            logDirectory = LogFileUtil.getSendLogPath(context);
            // 送信用CSVファイル名作成
            String fullPath = logDirectory + "/" + logFileName + ".csv";
            // 送信用zipファイル名の設定
            String sendFileName = logFileName + ".zip";
            // For a name N, the CSV is written to <send path>/N.csv and the archive is named
            // N.zip; makeZipFile2 is later given the same directory.
            DebugLog.logWarning("AlogSendManager#SendlogTask", "sendFileName = " + sendFileName);

            // ログ出力用フォルダ作成
            File dir = new File(logDirectory);
            // Missing parent folders are created, and a send directory left over from an earlier
            // run is reused. sendResult2 removes this directory after every outcome, including a
            // failure here, so the next run can create it again.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                DebugLog.logInfo("AlogSendManager#SendlogTask", "mkdirs exist ");
                return -1;
            }
            // 送信データログファイル作成
            File separate = new File(fullPath);
            // The writer chain is opened as stream, then UTF-8 writer, then buffer. Append is
            // false, so a CSV left by an earlier run under the same name is overwritten.
            try {
                // ---ログ出力---
                // ファイル/フォルダと通信(入出力)するために使用用クラス
                outStream = new FileOutputStream(separate, false/* append */);
                outWriter = new OutputStreamWriter(outStream, "UTF-8");
                bWriter = new BufferedWriter(outWriter);
                // ファイルへ書き出す
                bWriter.write(logContent);
                // 出力ストリームをクリア(出力)する
                bWriter.flush();
            } catch (FileNotFoundException e) {
                DebugLog.logInfo("AlogSendManager#SendlogTask", "end1 - sendData() FileNotFoundException");
                return -1;
            } catch (UnsupportedEncodingException e) {
                DebugLog.logInfo("AlogSendManager#SendlogTask", "end1 - sendData() UnsupportedEncodingException");
                return -1;
            } catch (IOException e) {
                DebugLog.logInfo("AlogSendManager#SendlogTask", "end1 - sendData() IOException");
                return -1;
            } finally {

                // Closing runs from the outermost writer inward. Closing the BufferedWriter also
                // closes the writers beneath it; the separate closes on the inner ones cover
                // construction that failed partway, such as an encoding error that leaves bWriter
                // null.
                if (bWriter != null) {
                    try {
                        bWriter.close();
                    } catch (IOException e) {
                        DebugLog.logInfo("AlogSendManager#SendlogTask", "end2 - sendData() IOException");
                    }
                }
                if (outWriter != null) {
                    try {
                        outWriter.close();
                    } catch (IOException e) {
                        DebugLog.logInfo("AlogSendManager#SendlogTask", "end3 - sendData() IOException");
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        DebugLog.logInfo("AlogSendManager#SendlogTask", "end4 - sendData() IOException");
                    }
                }
            }

            // zipファイル作成
            String fName = LogFileUtil.makeZipFile2(
                    context, new String[]{fullPath},
                    new String[]{logFileName + ".csv"},
                    sendFileName, logDirectory);
            // A null result from makeZipFile2 ends the send with -1. Otherwise fName is the path
            // that uploadLog2 opens and streams.
            if (fName == null) {
                DebugLog.logInfo("AlogSendManager#SendlogTask", "end5 - sendData()");
                return -1;
            }

            // Both timeouts are armed before the connection is made. The 10 s task fires unless
            // uploadLog2 clears it after connecting, and the 30 s task bounds the whole upload.
            // Each uses its own single-thread executor, so shutdownNow in the clear methods drops
            // only that pending timeout.
            try {
                // 無線ログ送信タイムアウト契機設定（ソケットの接続でタイムアウト⇒10s）
                uploadConnectionTask = new UploadConnectionTimerTask();
                uploadConnectionTimer = Executors
                        .newSingleThreadScheduledExecutor();
                uploadConnectionTimer.schedule(
                        uploadConnectionTask,
                        10000L,
                        TimeUnit.MILLISECONDS);

                // 無線ログ送信タイムアウト契機設定（HTTP通信でタイムアウト⇒30s）
                uploadSendTask = new UploadSendTimerTask();
                uploadSendTimer = Executors
                        .newSingleThreadScheduledExecutor();
                uploadSendTimer.schedule(
                        uploadSendTask, 30000L,
                        TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                // A rejected schedule or a null executor ends the send before the send time and
                // the next-send broadcast are written.
                DebugLog.logException("AlogSendManager#SendlogTask", e);
                return -1;
            } catch (NullPointerException e) {
                DebugLog.logException("AlogSendManager#SendlogTask", e);
                return -1;
            }

            // 前回ログ送信日時を更新
            long currentTime = System.currentTimeMillis();
            // The send time is stored before the upload starts, so it advances even when
            // uploadLog2 later fails. broadcastNextSet then receives currentTime plus 82,800,000
            // ms, which is 23 × 3,600,000 ms, or 23 hours.
            AlogPreferenceUtil.setLogSendTime(context, currentTime);

            // 次回ログ送信時刻を設定
            BroadcastMessages.broadcastNextSet(context,
                    2, currentTime
                            + 82800000L,
                    -1);

            // The upload result becomes sendData2's result. The timers stay armed on return and
            // are stopped by sendResult2.
            int ret = uploadLog2(fName, sendFileName);

            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - sendData()");
            return ret;
        }

        /**
         * ログ送信・キャンセル時の後処理
         *
         * @param successFlag 送信結果 true：成功 false：失敗
         */
        public final void sendResult2(boolean successFlag) {
            // Runs on the main thread from onPostExecute or onCancelled. The timers are stopped
            // first so that neither timeout fires after the result is known. The whole send
            // directory, CSV and zip included, is then removed whatever the outcome.
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - sendlogTask: sendResult(boolean) result=" + successFlag);
            // ログデータ送信タイムアウト処理を解除
            clearUploadConnectionTimer();
            clearUploadSendTimer();
            // 送信用のログデータを削除する
            LogFileUtil.removeDirectoryAndFile2(logDirectory);

            if (successFlag == true) {
                // LOGデータの削除処理
                if (LogIOManager.getInstance().deleteLogs(context, this, null, 2) != 0) {
                    callSendResult2(false);
                }
                DebugLog.logWarning("AlogSendManager#SendlogTask", "end - send success - sendlogTask: sendResult(boolean)");
                BroadcastMessages.broadcastSendLogEnd(context,
                        0);
            } else {
                DebugLog.logWarning("AlogSendManager#SendlogTask", "end - send error - sendlogTask: sendResult(boolean)");
                // Failures and cancellations report false to the listener and broadcast end code
                // 1.
                callSendResult2(false);
                BroadcastMessages.broadcastSendLogEnd(context,
                        1);
            }
        }

        /**
         * 無線ログデータ送信処理
         *
         * @param fName       ファイルフルパス
         * @param sendlognane ファイル名
         * @return int 送信結果
         */
        public final int uploadLog2(String fName, String sendlognane) {
            // Returns 0 only after the whole file was written and flushed and the response code
            // passed UtilModel.isValidAccuracy; every other path returns -1.
            DebugLog.logInfo("AlogSendManager#SendlogTask", "start - uploadLog(String, String)");
            HttpsURLConnection connection;
            try {
                connection = UtilModel.getHttpsURLConnection2(
                        context, sendlognane,
                        10000);
                // A null connection returns before connect, so there is no connection to close.
                if (connection == null) {
                    return -1;
                }
                // ファイルを送信する
                DebugLog.logInfo("AlogSendManager#SendlogTask", "connection start");
                connection.connect();
                DebugLog.logInfo("AlogSendManager#SendlogTask", "connection complete!");
            } catch (IOException e) {
                DebugLog.logException("AlogSendManager#SendlogTask", e);
                DebugLog.logDebug("AlogSendManager#SendlogTask", "end3 - uploadLog(String, String)");
                return -1;
            } catch (SecurityException e) {
                // connect can throw SecurityException when the app lacks network permission; it is
                // handled like an I/O failure.
                DebugLog.logException("AlogSendManager#SendlogTask", e);
                DebugLog.logDebug("AlogSendManager#SendlogTask", "end3 - Internet Permission Error - uploadLog(String, String)");
                return -1;
            }

            DebugLog.logInfo("AlogSendManager#SendlogTask", "getCipherSuite() = " + connection.getCipherSuite());

            // A cancel request that arrived during connect, for example from the 10 s timeout,
            // takes effect here. The connection is closed explicitly because this return sits
            // outside the later finally block.
            if (isCancelled()) {
                DebugLog.logDebug("AlogSendManager#SendlogTask", "end4 - uploadLog(String, String)");
                connection.disconnect();
                return -1;
            }
            // ソケットも繋がったのでタイムアウト処理を解除
            clearUploadConnectionTimer();
            // From here only the 30 s timer can cancel the task, since the connection timer has
            // just been shut down.
            FileInputStream fIn = null;
            OutputStream os = null;
            try {
                os = connection.getOutputStream();
                fIn = new FileInputStream(fName);
                // Copies the zip in 4096-byte chunks; a 10,000-byte file goes out as 4096 + 4096 +
                // 1808. Cancellation is checked after each chunk, so a timeout stops the copy at
                // the next chunk boundary.
                byte[] buf = new byte[4096];
                int len;
                while ((len = fIn.read(buf)) != -1) {
                    DebugLog.logInfo("AlogSendManager#SendlogTask", "write()");
                    os.write(buf, 0, len);
                    if (isCancelled()) {
                        DebugLog.logDebug("AlogSendManager#SendlogTask", "end - send error - uploadLog(String, String)");
                        return -1;
                    }
                }
                // Flushing before getResponseCode sends every buffered byte before the status is
                // read.
                os.flush();

                // 通信が終わったことをサーバに伝える
                int responseCode = connection.getResponseCode();
                DebugLog.logInfo("AlogSendManager#SendlogTask", "responseCode = " + responseCode);
                // httpレスポンスチェック
                if (!UtilModel.isValidAccuracy(responseCode)) {
                    DebugLog.logWarning("AlogSendManager#SendlogTask",
                            "responseCode : " + responseCode);

                    DebugLog.logDebug("AlogSendManager#SendlogTask", "end5 - uploadLog(String, String)");
                    return -1;
                }
            } catch (IOException e) {
                DebugLog.logException("AlogSendManager#SendlogTask", e);
                DebugLog.logDebug("AlogSendManager#SendlogTask", "end6 - uploadLog(String, String)");
                return -1;
            } finally {
                // Releases the streams and the connection on every path from here on, including
                // the cancel return inside the loop. The output stream is closed before the input
                // file.
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    DebugLog.logException("AlogSendManager#SendlogTask", e);
                    DebugLog.logDebug("AlogSendManager#SendlogTask", "end7 - uploadLog(String, String)");
                }

                try {
                    if (fIn != null) {
                        fIn.close();
                    }
                } catch (IOException e) {
                    DebugLog.logException("AlogSendManager#SendlogTask", e);
                    DebugLog.logDebug("AlogSendManager#SendlogTask", "end7 - uploadLog(String, String)");
                }
                connection.disconnect();
            }
            DebugLog.logInfo("AlogSendManager#SendlogTask", "end - uploadLog(String, String)");
            return 0;
        }
    }

    /**
     * ソケット接続タイムアウト時に送信処理をキャンセルする
     */
    public class UploadConnectionTimerTask implements Runnable {

        /*
         * （非 Javadoc）
		 * @see java.lang.Runnable#run()
		 */
        @Override
        public void run() {
            // Runs on the connection timer's thread 10 s after arming, unless that timer was shut
            // down first. It cancels the current task with interruption and also shuts down the 30
            // s timer, so the later timeout cannot fire for the same send.
            DebugLog.logInfo("AlogSendManager", "start - UploadConnectionTimerTask:run() thread name = "
                    + Thread.currentThread().getName());
            if (sendLogTask != null) {
                sendLogTask.cancel(true);
            }
            clearUploadSendTimer();
            DebugLog.logInfo("AlogSendManager", "end - UploadConnectionTimerTask:run()");
        }
    }

    /**
     * 送信タイムアウト時に送信処理をキャンセルする
     */
    public class UploadSendTimerTask implements Runnable {

        /*
         * （非 Javadoc）
		 * @see java.lang.Runnable#run()
		 */
        @Override
        public void run() {
            // Fires 30 s after arming unless sendResult2 or the connection timeout shut its timer
            // down first. It only requests cancellation; the cleanup then follows in onCancelled.
            DebugLog.logInfo("AlogSendManager", "start - UploadSendTimerTask:run() thread name = "
                    + Thread.currentThread().getName());
            if (sendLogTask != null) {
                sendLogTask.cancel(true);
            }
            DebugLog.logInfo("AlogSendManager", "end - UploadSendTimerTask:run()");
        }
    }

    // コンテキスト
    public Context context;

    // 無線ログ送信処理
    public SendLogTask sendLogTask = null;

    // ログデータ送信タイムアウト処理用のTask
    public UploadConnectionTimerTask uploadConnectionTask;
    // ログデータ送信タイムアウト処理用のTask
    public UploadSendTimerTask uploadSendTask;

    // ログデータ送信タイムアウト処理用のTimer
    public ScheduledExecutorService uploadConnectionTimer;
    // ログデータ送信タイムアウト処理用のTimer
    public ScheduledExecutorService uploadSendTimer;

    /**
     * Set and cleared under lock. At most one listener is held, since setResultListener5 ignores a
     * new one while another is set.
     */
    public StateListener resultListener = null;

    /**
     * Guards resultListener only; clearUploadSendTimer and clearInstance3 synchronize on the
     * manager itself instead.
     */
    public final Object lock = new Object();

    /**
     * ALog送信処理クラス
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public LogSendManager(Context context) {
        // Stores the context used for files, preferences, broadcasts and the connection. No
        // listener is set, so results are dropped until setResultListener5 is called.
        this.context = context;
    }

    @Override
    public void onResult(int resultCode, LogReader result) {
        // Callback for the readLogIds request made in run(); resultCode is only logged. A null
        // reader, a null id list and an empty id list all report false and broadcast start code
        // 36, so only a non-empty id list starts a send.
        boolean hasReadLogs = true;
        DebugLog.logInfo("AlogSendManager", "onRead resultCode:" + resultCode);

        if (result == null) {
            hasReadLogs = false;
            callSendResult2(hasReadLogs);
            DebugLog.logWarning("AlogSendManager", "onRead readLogs null");
            BroadcastMessages.broadcastSendLogStart(context,
                    36);
            return;
        }
        List<String> ids = result.getLogIds();
        if (ids == null) {
            hasReadLogs = false;
            callSendResult2(hasReadLogs);
            DebugLog.logWarning("AlogSendManager", "onRead No send logs!!");
            BroadcastMessages.broadcastSendLogStart(context,
                    36);
            return;
        }
        if (ids.size() > 0) {
            String content = result.getLogContent();
            DebugLog.logInfo("AlogSendManager", "onRead logs:" + content);
            for (int i = 0; i < ids.size(); ++i) {
                DebugLog.logInfo("AlogSendManager", "onRead logid:" + ids.get(i));
            }

            // All records arrive as one string from getLogContent. The new task replaces any
            // earlier sendLogTask reference, and the timeout tasks and clearSendLogTask act on
            // that field.
            sendLogTask = new SendLogTask(content);
            try {
                // THREAD_POOL_EXECUTOR runs the task on the parallel pool rather than on
                // AsyncTask's serial default. Start code 0 is broadcast only after execution was
                // accepted.
                sendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                BroadcastMessages.broadcastSendLogStart(context,
                        0);
            } catch (IllegalStateException e) {
                // executeOnExecutor throws IllegalStateException when the task is not pending; the
                // send is then reported as failed with start code 99.
                DebugLog.logException("AlogSendManager", e);
                hasReadLogs = false;
                callSendResult2(hasReadLogs);
                BroadcastMessages.broadcastSendLogStart(context,
                        99);
            }
        } else {
            hasReadLogs = false;
            callSendResult2(hasReadLogs);
            DebugLog.logWarning("AlogSendManager", "onRead No send logs!!");
            BroadcastMessages.broadcastSendLogStart(context,
                    36);
        }
    }

    @Override
    public void onStateChanged(boolean state) {
        DebugLog.logInfo("AlogSendManager", "start - onSendResult()");

        // Forwards any state received as a StateListener straight to the registered result
        // listener.
        callSendResult2(state);
        DebugLog.logInfo("AlogSendManager", "end - onSendResult()");
    }

    /**
     * 無線ログ送信完了時処理
     */
    public final void callSendResult2(boolean ret) {
        DebugLog.logInfo("AlogSendManager", "start - callSendResult()");
        // Listener exceptions are caught and logged so that a failing listener cannot break the
        // caller, which may be the main thread inside an AsyncTask callback.
        try {
            if (resultListener != null) {
                resultListener.onStateChanged(ret);
            }
        } catch (Exception e) {
            DebugLog.logException("AlogSendManager", e);
            DebugLog.logDebug("AlogSendManager", "- Exception -");
        }
        DebugLog.logInfo("AlogSendManager", "end - callSendResult()");
    }

    /**
     * 無線ログデータ送信進行中にサービスがキャンセルされる場合の処理
     */
    public synchronized void clearInstance3() {

        // Both timers are shut down before the task is cancelled, so no timeout acts on the task
        // being cleared; the cancelled task still cleans up through onCancelled.
        DebugLog.logInfo("AlogSendManager", "start - clearInstance()");
        clearUploadConnectionTimer();
        clearUploadSendTimer();
        clearSendLogTask();
        DebugLog.logInfo("AlogSendManager", "end - clearInstance()");
    }

    /**
     * リスナー初期化処理
     */
    public void clearResultListener5() {
        DebugLog.logInfo("AlogSendManager", "start - clearResultListener()");
        // Clearing under lock pairs with setResultListener5; once the field is null, a new
        // listener can be set.
        synchronized (lock) {
            if (this.resultListener != null) {
                this.resultListener = null;
            }
        }
        DebugLog.logInfo("AlogSendManager", "end - clearResultListener()");
    }

    /*
     * スレッド開始処理
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {

        // The first check ends the run with false and start code 33 when UtilModel reports that
        // the send time is not enabled, before any device checks.
        DebugLog.logInfo("AlogSendManager", "start - run() thread name = "
                + Thread.currentThread().getName());

        // ログ定時送信タイミングかを確認
        // ログ送信時刻設定がtrueの場合
        if (!UtilModel.isSendLogTimeEnabled2(context)) {
            DebugLog.logWarning("AlogSendManager", "end - ログ送信不可 ログ送信時刻判定 - run()");
            callSendResult2(false);
            BroadcastMessages.broadcastSendLogStart(context,
                    33);
            return;
        }

        // Sending needs a non-null subscriber ID and isDomesticNetwork2 returning 0; otherwise the
        // run fails with start code 34.
        String subscriberID = DeviceInfoUtil.getSubscriberId2(context);

        // SubscriberIDが取得でき、回線判定が0の時
        if ((subscriberID != null) && (DeviceInfoUtil.isDomesticNetwork2(context) == 0)) {
            int ret;

            // ログIDリスト読込
            ret = LogIOManager.getInstance().readLogIds(context, this, null, "alogsendtable");
            // This object is passed as the callback, so on a zero return the outcome is reported
            // later from onResult(int, LogReader). A non-zero return fails at once with code 35.
            if (ret != 0) {
                DebugLog.logWarning("AlogSendManager", "read error !");
                callSendResult2(false);
                BroadcastMessages.broadcastSendLogStart(context,
                        35);
            }
        } else {
            DebugLog.logWarning("AlogSendManager", "SubscriberID get error !");
            callSendResult2(false);
            BroadcastMessages.broadcastSendLogStart(context,
                    34);
        }
        DebugLog.logInfo("AlogSendManager", "end - run()");
    }

    public final void clearSendLogTask() {
        // cancel(true) also interrupts the worker thread. The field is then nulled, so the timeout
        // tasks find no task to cancel afterwards.
        if (sendLogTask != null) {
            sendLogTask.cancel(true);
            sendLogTask = null;
            DebugLog.logInfo("AlogSendManager", "clearInstance - mSendlogTask");
        }
    }

    public final void clearUploadConnectionTimer() {
        // Needs both the task and the timer set, so calling it when nothing is armed, or a second
        // time, does nothing. shutdownNow drops the pending timeout and interrupts it if it is
        // running.
        if (this.uploadConnectionTask != null
                && this.uploadConnectionTimer != null) {
            this.uploadConnectionTimer.shutdownNow();
            this.uploadConnectionTimer = null;
            this.uploadConnectionTask = null;
            DebugLog.logInfo("AlogSendManager", "clearInstance - mUploadConnectionTimer");
        }
    }

    public final synchronized void clearUploadSendTimer() {
        // Same rule as clearUploadConnectionTimer, but synchronized on the manager, so it is
        // serialized with clearInstance3 and with the call from the connection timeout thread.
        if (this.uploadSendTask != null && this.uploadSendTimer != null) {
            this.uploadSendTimer.shutdownNow();
            this.uploadSendTimer = null;
            this.uploadSendTask = null;
            DebugLog.logInfo("AlogSendManager", "clearInstance - mUploadSendTimer");
        }
    }

    /**
     * リスナー設定処理
     *
     * @param listener リスナー
     */
    public void setResultListener5(StateListener listener) {
        DebugLog.logInfo("AlogSendManager", "start - setResultListener(AlogSendEndListener)");
        synchronized (lock) {
            // Only the first listener is kept. A later call while one is set is ignored, so
            // clearResultListener5 must run before a listener can be replaced.
            if (null == this.resultListener) {
                this.resultListener = listener;
            }
        }
        DebugLog.logInfo("AlogSendManager", "end - setResultListener(AlogSendEndListener)");
    }
}
