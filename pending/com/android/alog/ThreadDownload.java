/*
 * Runs one HTTPS GET of a download address taken from UtilModel on a background AsyncTask. It
 * measures connect and download times, the byte count and an IP version read from the body, and
 * reports them through an InternalListener.DownloadResultListener. A caller sets the listener with
 * setResultListener and then calls execute(). The inner task's download() fills the timing fields
 * while calling the listener's onConnectionStart, onConnectionEnd and onDownloadDSize.
 * onPostExecute or onCancelled then delivers the final onDownloadedEnd, and cancel() stops the
 * task so that the report becomes result 1 or 2.
 */
package com.android.alog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Threadクラスのダウンロード時に使用する制御クラス<br>
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class ThreadDownload {
    private static final String TAG = "ThreadDownload";                     //ログ出力用のタグ

    // Timeouts are recognised by comparing an exception's exact class name with this string, so
    // only SocketTimeoutException itself, not a subclass, yields the timeout result codes.
    private static final String TIMEOUT_EXCEPTION_VALUE =
            "java.net.SocketTimeoutException";                              // タイムアウト文言

    // Set by execute() to the running task so cancel() can stop it; it stays null until execute()
    // has started one.
    private DownloadFileTask mTask = null;                                  // ダウンロード通信タスク
    // Receives every progress and result callback. It is written under objLock by
    // setResultListener and clearResultListener but read without the lock by the task, which
    // checks it for null before each call.
    private InternalListener.DownloadResultListener mDownloadResultListener; // ダウンロード結果通知リスナー

    //同期オブジェクト
    private final Object objLock = new Object();
    //コンテキスト
    private Context mContext;

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     */
    ThreadDownload(Context context) {
        //----- ログ（開始）------------------------------------------------
        DebugLog.debugLog(TAG, "start - DownloadFileHTTP()");

        // Kept for UtilModel.getDecFileDLUrl and the debug storage path, both of which are read
        // later on the background thread.
        mContext = context;

        //----- ログ（終了）------------------------------------------------
        DebugLog.debugLog(TAG, "end - DownloadFileHTTP(Context, int, int)");
    }

    /**
     * ダウンロードを実行します<br>
     */
    void execute() {
        //----- ログ（開始）------------------------------------------------
        DebugLog.debugLog(TAG, "start - execute(String)");

        // Each call starts a new task. A failure to start it is reported to the listener at once
        // as result -1, with zero times and size, IP version 9 and RTT code -1, in the same
        // argument order onPostExecute uses.
        try{

            // Before API 11, AsyncTask.execute() already ran tasks in parallel. From API 11 on it
            // is serial, so executeOnExecutor with THREAD_POOL_EXECUTOR keeps this download from
            // waiting behind other AsyncTasks in the process.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // SDK ＜ 11の場合は通常の非同期処理を実行する。
                mTask = (DownloadFileTask) (new DownloadFileTask()).execute();
            } else {
                // SDK ＞＝ 11の場合はスレッドプールを使用する。
                mTask = (DownloadFileTask) (new DownloadFileTask()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }catch(Exception exception){
            //----- Exception -----

            //例外出力
            DebugLog.exceptionInformation(TAG, exception);

            //アプリ側へインターネットエラーを通知
            try{
                // Gives the caller a completed, failed report instead of no callback at all when
                // the task could not be started.
                if(mDownloadResultListener != null){
                    mDownloadResultListener.onDownloadedEnd(
                            -1,                                             // 処理結果
                            0,                                  // 接続終了時間
                            0,                                              // ダウンロード終了時間
                            0l,                                             // ダウンロードサイズ
                            9,                                              // 通信IPバージョン
                            0,                                              // 接続完了時間
                            -1);                                            // RTNERR
                }
                // Stops and drops whatever task mTask holds, so a later cancel() has no task to
                // act on.
                if( mTask != null ){
                    mTask.cancel(true);
                    mTask = null;
                }

            }catch( Exception e ){
                DebugLog.exceptionInformation(TAG, e);
            }

        }

        //----- ログ（終了）------------------------------------------------
        DebugLog.debugLog(TAG, "end - execute(String)");
    }

    /**
     * ダウンロードを中止します<br>
     */
    public void cancel() {
        //----- ログ（開始）------------------------------------------------
        DebugLog.debugLog(TAG, "start - cancel");

        // cancel(true) may interrupt the background thread, and download() polls isCancelled() to
        // end early. AsyncTask then calls onCancelled instead of onPostExecute. Calling this
        // before execute() does nothing.
        if(null != mTask) {
            mTask.cancel(true);
        }

        //----- ログ（終了）------------------------------------------------
        DebugLog.debugLog(TAG, "end - cancel");
    }

    /**
     * ダウンロード結果通知リスナー設定
     * @param downloadResultListener 設定するリスナー
     */
    void setResultListener(InternalListener.DownloadResultListener downloadResultListener) {
        //----- ログ（開始）------------------------------------------------
        DebugLog.debugLog(TAG, "start - setResultListener(DownloadResultListener)");

        // Only the first listener is kept, and a second call is ignored until
        // clearResultListener() resets the field. Example: set A, then set B, and A still receives
        // results; clear, then set B, and now B does.
        synchronized (objLock) {
            if(null == mDownloadResultListener) {                     // Nullならセット
                mDownloadResultListener = downloadResultListener;
            }
        }

        //----- ログ（終了）------------------------------------------------
        DebugLog.debugLog(TAG, "end - setResultListener(DownloadResultListener)");
    }

    /**
     * ダウンロード結果通知リスナー解除
     */
    void clearResultListener() {
        //----- ログ（開始）------------------------------------------------
        DebugLog.debugLog(TAG, "start - clearResultListener()");

        // After clearing, the running task finds null at its next check. It then skips the final
        // report, or, while inside download(), returns -1.
        synchronized (objLock) {
            if(null != mDownloadResultListener) {                     // NotNullなら開放
                mDownloadResultListener = null;
            }
        }

        //----- ログ（終了）------------------------------------------------
        DebugLog.debugLog(TAG, "end - clearResultListener()");
    }

    /**
     * ダウンロード用のバックグラウンドインナタスク<br>
     * 処理結果
     * 　正常時            ：　0
     * 　タイムアウト時    ：　1
     * 　停止ボタン押下時  ：　2
     * 　その他ハード起因時：　3
     * 　ソフト側起因時    ：　-1
     * その他エラー時：HTTPレスポンスコード
     */
    private class DownloadFileTask extends AsyncTask<String, Void, Integer> {
        /**
         * The fields below are written by download() on the background thread and read by
         * onPostExecute or onCancelled, which AsyncTask runs on the main thread after
         * doInBackground returns. mRttErrorCode ends as 0 when the server answered 200 and the
         * listener accepted it, 1 on a response timeout and 9 on other post-connect failures. It
         * stays Integer.MAX_VALUE when download() stops before reading a response. mIPVersion is 0
         * for IPv4, 1 for IPv6 and 9 when unknown.
         */
        private static final String TAG = "DownloadFileTask";                // ログ出力用のタグ

        /**
         * ダウンロード接続用Timeout
         */
        private static final int CONNECT_TIMEOUT = 5000;

        /**
         * ダウンロードデータ受信用Timeout
         */
        private static final int READ_TIMEOUT = 5000;

        /**コネクションフラグ*/
        private boolean mConnection = false;                      // コネクションフラグ
        /**接続完了時間*/
        private long mConnectedTime = 0;                          // 接続完了時間
        /**接続終了時間*/
        private long mConnectionEndTime = 0;                      // 接続終了時間
        /**ダウンロード終了時間*/
        private long mEndDownloadTime = 0;                        // ダウンロード終了時間
        /**ダウンロードサイズ*/
        private long mDownloadSize = 0;                           // ダウンロードサイズ
        /**接続エラーコード*/
        private int mRttErrorCode = -1;                           // 接続エラーコード
        /**通信対象IPバージョン*/
        private int mIPVersion = 9;                               // 通信対象IPバージョン

        /**
         * download() takes its address from UtilModel, so the varargs are never read; execute()
         * passes none.
         */
        @Override
        protected Integer doInBackground(String... serverUrl) {
            //----- ログ（開始）------------------------------------------------
            DebugLog.debugLog(TAG, "start - DownloadFileTask::doInBAckground(String...)");

            int retVal = download();

            DebugLog.debugLog(TAG, "doInBackground retVal : " + retVal);

            //----- ログ（終了）------------------------------------------------
            DebugLog.debugLog(TAG, "end - DownloadFileTask::doInBAckground(String...)");
            return retVal;
        }

        /**
         * Runs on the main thread only when the task was not cancelled, and forwards download()'s
         * result code with the collected timings. Exceptions thrown by the listener are logged,
         * not propagated.
         */
        @Override
        protected void onPostExecute(Integer result){
            //----- ログ（開始）------------------------------------------------
            DebugLog.debugLog(TAG, "start - DownloadFileTask::onPostExecute(String)");
            DebugLog.debugLog(TAG, "---------- onPostExecute result : " + result);

            try{
                if( mDownloadResultListener != null ){
                    mDownloadResultListener.onDownloadedEnd(
                            result,
                            mConnectionEndTime,
                            mEndDownloadTime,
                            mDownloadSize,
                            mIPVersion,
                            mConnectedTime,
                            mRttErrorCode);
                }
                else{
                    DebugLog.debugLog(TAG, "mDownloadResultListener = null");
                }
            }catch(Exception e){
                DebugLog.exceptionInformation(TAG, e);
            }

            //----- ログ（終了）------------------------------------------------
            DebugLog.debugLog(TAG, "end - DownloadFileTask::onPostExecute(String)");
        }

        /**
         * タスクがキャンセルされた場合に呼ばれます<br>
         */
        @Override
        protected void onCancelled() {
            //----- ログ（開始）------------------------------------------------
            DebugLog.debugLog(TAG, "start - DownloadFileTask::onCancelled()");

            try{

                // onCancelled ignores download()'s own return value. mConnection is true only
                // after a 200 response that onConnectionEnd accepted, so a cancel during the body
                // read reports 2 and a cancel before that reports 1.
                if( mConnection ){
                    if( mDownloadResultListener != null ){
                        mDownloadResultListener.onDownloadedEnd(
                                2,                                          // 接続成功
                                mConnectionEndTime,                         // 接続終了時間
                                mEndDownloadTime,                           // ダウンロード終了時間
                                mDownloadSize,                              // ダウンロードサイズ
                                mIPVersion,                                 // 通信IPバージョン
                                mConnectedTime,                             // 接続完了時間
                                mRttErrorCode);                             // RTNERR
                    }
                    else{
                        DebugLog.debugLog(TAG, "mDownloadResultListener = null");
                    }

                }
                else{
                    if( mDownloadResultListener != null ){
                        mDownloadResultListener.onDownloadedEnd(
                                1,                                          // 接続失敗
                                mConnectionEndTime,                         // 接続終了時間
                                mEndDownloadTime,                           // ダウンロード終了時間
                                mDownloadSize,                              // ダウンロードサイズ
                                mIPVersion,                                 // 通信IPバージョン
                                mConnectedTime,                             // 接続完了時間
                                mRttErrorCode);                             // RTNERR
                    }
                    else{
                        DebugLog.debugLog(TAG, "mDownloadResultListener = null");
                    }
                }
            }catch( Exception e ){
                DebugLog.exceptionInformation(TAG, e);
            }

            //----- ログ（終了）------------------------------------------------
            DebugLog.debugLog(TAG, "end - DownloadFileTask::onCancelled()");
        }

        /**
         * ダウンロード先からデータを受信し、受信サイズと通信IPバージョンを取得します<br>
         * @return 処理結果
         */
        private int download(){
            //----- ログ（開始）------------------------------------------------
            DebugLog.debugLog(TAG, "start - DownloadFileTask::download()");

            // Every measurement starts from zero for this run. mRttErrorCode uses
            // Integer.MAX_VALUE to mark that no response has been seen yet.
            mConnectionEndTime = 0;
            mEndDownloadTime = 0;
            mDownloadSize = 0;
            mConnectedTime = 0;
            mRttErrorCode = Integer.MAX_VALUE;
            // ダウンロードURLの割り当て
            URL wgetUrl = null;
            try {
                // A null address from UtilModel ends the run as a software-side error (-1) before
                // any network work, as does a malformed address below.
                String downloadUrl = UtilModel.getDecFileDLUrl(mContext);
                if(null == downloadUrl) {
                    DebugLog.debugLog(TAG, "end1 - DownloadFileTask::download()");
                    return -1;
                }
                wgetUrl = new URL(downloadUrl);

            } catch (MalformedURLException e) {
                DebugLog.exceptionInformation(TAG, e);
                DebugLog.errorLog(TAG, "end2 - DownloadFileTask::download()");
                return -1;
            }

            // HTTPSセッション確率
            HttpsURLConnection con = null;
            try {
                // The address must use https for this cast to succeed. An I/O failure while
                // opening counts as hardware-side (3), while failures setting up the SSL socket
                // factory are software-side (-1).
                con = (HttpsURLConnection) wgetUrl.openConnection();

                con.setSSLSocketFactory(new AlogSSLSocketFactory());         // SSL

            } catch (IOException e) {
                DebugLog.exceptionInformation(TAG, e);
                DebugLog.errorLog(TAG, "end3 - DownloadFileTask::download()");
                return 3;
            } catch (NoSuchAlgorithmException e) {
                DebugLog.exceptionInformation(TAG, e);
                DebugLog.errorLog(TAG, "end3 - DownloadFileTask::download()");
                return -1;
            } catch (KeyManagementException e) {
                DebugLog.exceptionInformation(TAG, e);
                DebugLog.errorLog(TAG, "end3 - DownloadFileTask::download()");
                return -1;
            }

            try {
                con.setRequestMethod("GET");
            } catch (ProtocolException e) {
                // From here on, every early return disconnects the connection first.
                con.disconnect();
                DebugLog.exceptionInformation(TAG, e);
                DebugLog.errorLog(TAG, "end4 - DownloadFileTask::download()");
                return -1;
            }
            // Both timeouts are 5000 ms. A slow connect raises SocketTimeoutException in connect()
            // (result 1), and a stalled read raises it while reading the response (result 1) or
            // inside the body loop (result 2).
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            // コネクションを閉じる設定
            con.setRequestProperty("Connection", "close");
            // キャッシュの設定
            con.setRequestProperty("Cache-Control", "no-store");
            // サーバからのgzip圧縮を無効化
            con.setRequestProperty("Accept-Encoding", "identity");

            // ダウンロード開始時刻の収集
            long startRttTime = 0;

            // Starts at -1 and is overwritten by getResponseCode(). Any status other than 200
            // becomes the task's result directly; for example, a 404 answer is reported as result
            // 404 with RTT code 9.
            int responseCode = -1;                              // レスポンスコード
            try{
                // The timestamp is taken just before connect() and handed to onConnectionStart.
                // Without a listener, the run ends as -1 before any connection is made.
                startRttTime = System.currentTimeMillis();
                // RTT接続開始
                InternalListener.DownloadResultListener startListener = mDownloadResultListener;
                // The check and the call both use one local copy, so a concurrent
                // clearResultListener cannot null it between them.
                if( startListener == null ){
                    return -1;
                }
                startListener.onConnectionStart(startRttTime);

                con.connect();

            }catch(IOException exception){
                // For a connect() failure, a timeout gives 1 and any other IOException gives 3. A
                // SecurityException, as raised when the app lacks network permission, gives -1.
                // mRttErrorCode stays Integer.MAX_VALUE on all three paths.
                con.disconnect();

                DebugLog.errorLog(TAG, "connect() IOException - DownloadFileTask::download()");

                // タイムアウトの場合
                if(TIMEOUT_EXCEPTION_VALUE.equals(exception.getClass().getName())) {
                    DebugLog.errorLog(TAG, "end7 - DownloadFileTask::download()");
                    // タイムアウト
                    return 1;
                }else{
                    DebugLog.exceptionInformation(TAG, exception);
                    DebugLog.errorLog(TAG, "end8 - DownloadFileTask::download()");
                    // ソケットエラー
                    return 3;
                }
            }catch( SecurityException se){
                //----- SecurityException -----

                //例外出力
                DebugLog.exceptionInformation(TAG, se);
                DebugLog.errorLog(TAG, "end3 - Internet Permission Error - uploadLog(String, String)");

                return -1;
            }

            // Marks the end of connect(), before the status line is read; onDownloadedEnd passes
            // it as the connection-complete time.
            mConnectedTime = System.currentTimeMillis();

            InputStream input = null;

            try{
                // レスポンスコード
                responseCode = con.getResponseCode();
                DebugLog.debugLog(TAG, "getCipherSuite() = " + con.getCipherSuite());

                // The time the response status arrived. onConnectionEnd receives it and can veto
                // the download.
                mConnectionEndTime = System.currentTimeMillis();

                if( HttpURLConnection.HTTP_OK == responseCode ){
                    if( mDownloadResultListener == null ){
                        mRttErrorCode = 9;
                        con.disconnect();

                        return -1;
                    }

                    // If onConnectionEnd returns false, the run ends as result 1 with RTT code 9
                    // and the body is never read. If it returns true, the connection is marked as
                    // made, so a later cancel reports 2.
                    if( mDownloadResultListener.onConnectionEnd(mConnectionEndTime) ){
                        mRttErrorCode = 0;
                        mConnection = true;
                    }else{
                        DebugLog.errorLog(TAG, "end5 - DownloadFileTask::download()");
                        mRttErrorCode = 9;
                        con.disconnect();

                        return 1;
                    }
                }else{
                    DebugLog.debugLog(TAG, "Response code : " + responseCode);
                    DebugLog.errorLog(TAG, "end6 - DownloadFileTask::download()");
                    mRttErrorCode = 9;
                    con.disconnect();

                    return responseCode;
                }

                // Reached only for a 200 response that the listener accepted.
                input = con.getInputStream();

            }catch(IOException exception){
                // A timeout while reading the status or opening the stream gives result 1 with RTT
                // code 1. Other I/O failures give 3 with RTT code 9.
                con.disconnect();

                DebugLog.errorLog(TAG, "getResponseCode() IOException - DownloadFileTask::download()");

                // タイムアウトの場合
                if(TIMEOUT_EXCEPTION_VALUE.equals(exception.getClass().getName())) {
                    DebugLog.errorLog(TAG, "end7 - DownloadFileTask::download()");
                    // タイムアウト
                    mRttErrorCode = 1;
                    return 1;
                }else{
                    DebugLog.exceptionInformation(TAG, exception);
                    DebugLog.errorLog(TAG, "end8 - DownloadFileTask::download()");
                    mRttErrorCode = 9;
                    // ソケットエラー
                    return 3;
                }
            }catch(Exception exception){
                con.disconnect();

                //例外出力
                DebugLog.exceptionInformation(TAG, exception);
                DebugLog.errorLog(TAG, "end - Exception - DownloadFileTask::download()");
                mRttErrorCode = 9;

                return -1;
            }finally{
                // Fills in the end time on paths where getResponseCode() threw, so any run that
                // got past connect() reports a nonzero connection end time.
                if(mConnectionEndTime == 0){
                    mConnectionEndTime = System.currentTimeMillis();
                }
            }

            // 途中でキャンセルが呼ばれていれば中断する。
            if(isCancelled()){
                // A cancel that arrived while the response was read ends the run as 1 before any
                // body bytes are read. mConnection is already true here, so onCancelled still
                // reports 2.
                DebugLog.debugLog(TAG, "end9 - DownloadFileTask::download()");
                if( input != null ){
                    try{
                        input.close();
                    }catch( IOException e ){
                        DebugLog.errorLog(TAG, e.toString());
                    }
                }
                con.disconnect();
                return 1;
            }

            // This buffer is reused for every read; only the head of the file, up to its size, is
            // kept for the IP version.
            byte[] buf = new byte[1024*10];
            // Keeps at most buf.length (10240) bytes of the body for IP version parsing. Example:
            // reads of 8000 and then 8000 bytes store 8000, then min(8000, 10240 - 8000) = 2240,
            // and later reads store nothing.
            ByteArrayOutputStream head = new ByteArrayOutputStream();

            int len2 = 0;
            try{
                DebugLog.debugLog(TAG, "start - downloadtest");
                if(input != null){
                    while (true){
                        // Each read() returns up to buf.length bytes, or -1 at the end of the
                        // stream. Every byte is counted, but only the head is kept.
                        len2 = input.read(buf);
                        if(len2 == -1){
                            // 最後まで読込
                            break;
                        }

                        // A cancel during the body read returns 2. The finally block below still
                        // closes the stream and records mEndDownloadTime.
                        if(isCancelled()){
                            DebugLog.debugLog(TAG, "end10 - DownloadFileTask::download()");
                            return 2;
                        }

                        // mDownloadSize is the running total passed to onDownloadDSize after every
                        // chunk. Example: chunks of 10240 and 3000 bytes report 10240, then 13240.
                        mDownloadSize += len2;
                        if(head.size() < buf.length){
                            head.write(buf, 0, Math.min(len2, buf.length - head.size()));
                        }

                        // Clearing the listener in the middle of the download aborts it with -1.
                        if( mDownloadResultListener == null ){
                            return -1;
                        }
                        mDownloadResultListener.onDownloadDSize(mDownloadSize);
                    }
                    DebugLog.debugLog(TAG, "end - downloadtest");
                    DebugLog.debugLog(TAG, "contents size(complete) : " + mDownloadSize);

                }else{
                    DebugLog.debugLog(TAG, "end11 - DownloadFileTask::download()");
                    return -1;
                }

            }catch(IOException exception){
                // タイムアウトの場合
                if(TIMEOUT_EXCEPTION_VALUE.equals(exception.getClass().getName())) {
                    // A read timeout in the middle of the body counts as 2, the same code as a
                    // stop, while other read errors count as 3.
                    DebugLog.debugLog(TAG, "end12 - DownloadFileTask::download()");

                    return 2;

                }
                else{
                    DebugLog.exceptionInformation(TAG, exception);
                    DebugLog.debugLog(TAG, "end13 - DownloadFileTask::download()");

                    return 3;
                }
            }catch(Exception exception){
                //----- Exception -----

                //例外出力
                DebugLog.exceptionInformation(TAG, exception);
                DebugLog.errorLog(TAG, "end - Exception - DownloadFileTask::download()");

                return -1;
            }finally{

                // Runs on every exit from the read block, including returns inside the loop. So
                // the stream is closed, the connection dropped and mEndDownloadTime set even when
                // the read fails.
                if( input != null ){
                    try{
                        input.close();
                    }catch( IOException e ){
                        // 通信エラー
                        DebugLog.errorLog(TAG, e.toString());
                        DebugLog.debugLog(TAG, "end15 - DownloadFileTask::download()");
                    }
                }
                con.disconnect();

                mEndDownloadTime = System.currentTimeMillis();
            }

            try{
                // テキストファイルに入っているIPバージョンを抽出
                String accresscheck = head.toString("UTF-8");
                // The kept head is decoded as UTF-8 and split on CRLF, and the third line holds
                // the version. Example: a body of "a\r\nb\r\n6\r\n..." gives splits[2] = "6", so
                // mIPVersion becomes 1. Fewer than three lines, or any other value, leaves it at
                // 9.
                if(!TextUtils.isEmpty(accresscheck)){
                    String splits[] = accresscheck.split("\r\n");
                    if(splits.length>=3){
                        switch (splits[2]) {
                        case "4":
                            DebugLog.debugLog(TAG, "IPVersion:IPv4");
                            mIPVersion = 0;
                            break;

                        case "6":
                            DebugLog.debugLog(TAG, "IPVersion:IPv6");
                            mIPVersion = 1;
                            break;

                        default:
                            DebugLog.debugLog(TAG, "IPVersion:UNKNOWN");
                            break;
                        }
                    }
                }
            }catch(PatternSyntaxException e){
                // A parsing failure leaves mIPVersion at 9 and does not change the result, which
                // stays 0.
                DebugLog.errorLog(TAG, e.toString());
                DebugLog.debugLog(TAG, "IPVersion:UNKNOWN");
            } catch (UnsupportedEncodingException e) {
                DebugLog.errorLog(TAG, e.toString());
                DebugLog.debugLog(TAG, "IPVersion:UNKNOWN");
            }

            DebugLog.debugLog(TAG, "end - DownloadFileTask::download()");
            // 0 means the whole body was read. onPostExecute passes it to the listener with the
            // final size and times.
            return 0;
        }

        /**
         * デバッグ用ストレージのdownload_filename.txtの内容を読み込んで返します<br>
         * （ファイルが存在しない場合はnullを返します）<br>
         * @return String ファイルの内容
         */
        private String getDownloadFileNameFromSD(){
            DebugLog.debugLog(TAG, "★★★SDカードからダウンロードURL読み込み★★★");

            //SDカードから指定されたファイルを読込んで、その内容を出力。

            //ファイルがある時と無い時でエラーログを切り分ける。
            File file = new File(UtilCommon.getDebugStoragePath(mContext) + "/download_filename.txt");
            // Reads download_filename.txt under the debug storage path and returns its whole
            // content as a UTF-8 string, with no trimming. A missing file or a read error returns
            // null.
            if(file.exists() == true){

                //ファイルが存在する場合
                FileInputStream fis = null;
                ByteArrayOutputStream baos = null;
                byte[] buf = new byte[1024];
                int len;
                try{
                    fis = new FileInputStream(file);
                    baos = new ByteArrayOutputStream();

                    // read() returns -1 at end of file, which ends the loop. Each chunk is
                    // appended in order, so the string matches the file byte for byte.
                    while((len = fis.read(buf)) > 0){
                        baos.write(buf, 0, len);
                    }

                    String downloadFileName = new String(baos.toByteArray(), "UTF-8");

                    return downloadFileName;
                }catch(FileNotFoundException fe){
                    DebugLog.errorLog(TAG, "★★★SDカードにファイルがありません★★★");
                }catch(IOException ie){
                    DebugLog.errorLog(TAG, "★★★IOException1★★★");
                }finally{

                    if(fis != null){
                        try {
                            fis.close();
                        } catch (IOException ie) {
                            DebugLog.warningLog(TAG, "★★★IOException2★★★");
                        }
                    }

                    if(baos != null){
                        try {
                            baos.close();
                        } catch (IOException ie) {
                            DebugLog.warningLog(TAG, "★★★IOException3★★★");
                        }
                    }
                }
            }else{
                DebugLog.errorLog(TAG, "★★★SDカードにファイルがありません★★★");
            }
            return null;
        }
    }
}
