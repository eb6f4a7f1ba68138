/*
 * Downloads one file over HTTPS on a background thread and reports a result code, timestamps, byte
 * count and detected IP version to a single LogScheduleListener. execute2 starts the inner
 * DownloadFileTask on the thread-pool executor, and its doInBackground runs download2. download2
 * takes the URL from UtilEncryptedData, connects through a TlsSocketFactory and checks the
 * response code. It then asks the listener whether to read the body and streams it while reporting
 * progress. The result reaches the listener through onPostExecute, or through onCancelled if
 * cancel() ran. The listener must be set with setResultListener3 before execute2; without it
 * download2 returns -1 before connecting.
 */
package com.android.alog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Downloader class
 * Downloads a file over HTTPS in the background and reports the result to a listener
 */
public class Downloader {

    private static final String TAG = "ThreadDownload";

    // Task class
    public DownloadFileTask task = null;
    // Context
    public Context context;
    // Listener
    public LogScheduleListener resultListener;
    /**
     * Guards only the set and clear of resultListener; the task reads that field without taking
     * this lock, so it copies it to a local where the null check and the call must see the same
     * reference.
     */
    public final Object lock = new Object();

    /**
     * Constructor
     */
    public Downloader(Context context) {
        DebugLog.logInfo(TAG, "start - DownloadFileHTTP()");
        this.context = context;
        DebugLog.logInfo(TAG, "end - DownloadFileHTTP(Context, int, int)");
    }

    /**
     * method called from external in order to cancel processing
     */
    public void cancel() {
        DebugLog.logInfo(TAG, "start - cancel");
        // cancel(true) may interrupt the worker thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute. download2 also polls isCancelled before and during the read
        // loop. This does nothing if execute2 never assigned a task.
        if (task != null) task.cancel(true);
        DebugLog.logInfo(TAG, "end - cancel");
    }

    /**
     * clearResultListener
     */
    public void clearResultListener3() {
        DebugLog.logInfo(TAG, "start - clearResultListener()");

        synchronized (lock) {
            // Once cleared, download2's listener checks make it return -1, and onPostExecute only
            // logs.
            if (resultListener != null) {
                resultListener = null;
            }
        }

        DebugLog.logInfo(TAG, "end - clearResultListener()");
    }

    /**
     * Method to execute the download task internal class
     */
    public void execute2() {
        DebugLog.logInfo(TAG, "start - execute(String)");
        try {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queueing on the serial default, and no parameters are passed. A second execute2
            // overwrites task, so cancel() can then reach only the newest task.
            task = (DownloadFileTask) new DownloadFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            DebugLog.logException(TAG, e);
            try {
                if (resultListener != null) {
                    final long now = System.currentTimeMillis();
                    // A task that failed to start is reported as result -1 with endTime set to
                    // now. ipVersion is 99 (unknown) and statusCode -1, the same as the task
                    // fields' initial values.
                    resultListener.onRecordSaved(-1, 0, now, 0, 99, 0, -1);
                }

                // The assignment above did not complete, so task here can only be one left from an
                // earlier execute2, and that earlier task is cancelled.
                if (task != null) {
                    task.cancel(true);
                    task = null;
                }

            } catch (Exception ex) {
                DebugLog.logException(TAG, ex);
            }
        }
        DebugLog.logInfo(TAG, "end - execute(String)");
    }

    /**
     * setResultListener
     *
     * @param listener
     */
    public void setResultListener3(LogScheduleListener listener) {
        DebugLog.logInfo(TAG, "start - setResultListener(DownloadResultListener)");

        synchronized (lock) {
            // Only the first listener is kept; a later call while one is registered is ignored, so
            // clearResultListener3 must run first to replace it.
            if (resultListener == null) resultListener = listener;
        }

        DebugLog.logInfo(TAG, "end - setResultListener(DownloadResultListener)");
    }

    /**
     * Internal class for file download processing
     */
    public class DownloadFileTask extends AsyncTask<String, Void, Integer> {
        private static final String TAG = "DownloadFileTask";

        // Whether downloading has started
        public boolean streamOpened = false;
        // time measurement
        public long connectTime = 0;
        /**
         * Like connectTime, these are absolute System.currentTimeMillis values rather than
         * durations. bytesRead counts every byte received, not just the part kept for parsing.
         * streamOpened is set just before the body stream opens and decides whether onCancelled
         * reports 2 or 1.
         */
        public long responseTime = 0;
        public long endTime = 0;
        public long bytesRead = 0;
        // Result status
        public int statusCode = -1;
        // IP version
        public int ipVersion = 99;

        /**
         * doInBackground
         *
         * @param inparam: unused
         * @return: download result code, see download2()
         */
        @Override
        public Integer doInBackground(String... inparam) {
            DebugLog.logInfo(TAG, "start - DownloadFileTask::doInBAckground(String...)");

            // return value
            final int retVal = download2();

            // download2 sets endTime only in the finally block after reading. On any earlier
            // return it is still 0 and is stamped here, so the listener always gets a nonzero end
            // time.
            if (endTime == 0) {
                endTime = System.currentTimeMillis();
            }
            DebugLog.logInfo(TAG, "doInBackground retVal : " + retVal);
            DebugLog.logInfo(TAG, "end - DownloadFileTask::doInBAckground(String...)");

            // AsyncTask hands this value to onPostExecute on the main thread. If the task was
            // cancelled, it calls onCancelled instead, and this value never reaches the listener.
            return retVal;
        }

        /**
         * onPostExecute
         *
         * @param result: download result code, see download2()
         */
        @Override
        public void onPostExecute(Integer result) {
            DebugLog.logInfo(TAG, "start - DownloadFileTask::onPostExecute(String)");
            DebugLog.logInfo(TAG, "---------- onPostExecute result : " + result);
            try {
                if (resultListener != null) {
                    // Exceptions thrown by the listener are caught and logged so they do not
                    // escape onPostExecute.
                    resultListener.onRecordSaved(result, responseTime, endTime, bytesRead, ipVersion, connectTime, statusCode);
                } else {
                    DebugLog.logInfo(TAG, "mDownloadResultListener = null");
                }
            } catch (Exception e) {
                DebugLog.logException(TAG, e);
            }
            DebugLog.logInfo(TAG, "end - DownloadFileTask::onPostExecute(String)");
        }

        /**
         * onCancelled
         */
        @Override
        public void onCancelled() {
            DebugLog.logInfo(TAG, "start - DownloadFileTask::onCancelled()");

            try {
                // The stream opens only after a 200 response that the listener accepted. A cancel
                // after that is reported as 2 and a cancel before it as 1, each with the field
                // values doInBackground left behind.
                if (streamOpened) {
                    if (resultListener != null) {
                        final int result = 2;
                        resultListener.onRecordSaved(result, responseTime, endTime, bytesRead, ipVersion, connectTime, statusCode);
                    } else {
                        DebugLog.logInfo(TAG, "mDownloadResultListener = null");
                    }
                } else {
                    if (resultListener != null) {
                        final int result = 1;
                        resultListener.onRecordSaved(result, responseTime, endTime, bytesRead, ipVersion, connectTime, statusCode);
                    } else {
                        DebugLog.logInfo(TAG, "mDownloadResultListener = null");
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(TAG, e);
            }
            DebugLog.logInfo(TAG, "end - DownloadFileTask::onCancelled()");
        }

        /**
         * download
         *
         * @return: download result code
         * 0: success
         * 1: timeout or response refused
         * 2: cancelled or timed out while reading
         * 3: I/O error
         * 4: malformed URL
         * 5: SSL error
         * -1: other error
         * otherwise the HTTP response code when it is not 200
         */
        public final int download2() {
            DebugLog.logInfo(TAG, "start - DownloadFileTask::download()");
            // Reset so each run reports only its own measurements.
            responseTime = 0;
            endTime = 0;
            bytesRead = 0;
            connectTime = 0;
            // Default status: illegal value
            statusCode = Integer.MAX_VALUE;

            // Variables
            URL url;
            HttpsURLConnection urlConnection = null;

            // Download URL creating
            try {
                final String url_s = UtilEncryptedData.getDecryptedFileUrl(context);
                // A missing URL ends the run with -1 before any network access.
                if (url_s == null) {
                    DebugLog.logInfo(TAG, "end1 - DownloadFileTask::download()");
                    return -1;
                }
                url = new URL(url_s);
            } catch (MalformedURLException e) {
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end2 - DownloadFileTask::download()");
                return 4;
            }

            // URL Connection creating
            try {

                urlConnection = (HttpsURLConnection) url.openConnection(); //java.net.URL.openConnection()
                // TLS
                urlConnection.setSSLSocketFactory(new TlsSocketFactory());
            } catch (IOException e) {
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end3 - DownloadFileTask::download()");

                // SSLException is a subclass of IOException, so TLS failures are split out as 5
                // and any other I/O failure gives 3.
                if (e instanceof SSLException) {
                    return 5;
                } else {
                    return 3;
                }
            } catch (NoSuchAlgorithmException e) {
                // These two come from constructing the TlsSocketFactory and are reported as the
                // generic -1.
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end3 - DownloadFileTask::download()");
                return -1;
            } catch (KeyManagementException e) {
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end3 - DownloadFileTask::download()");
                return -1;
            }


            try {
                //java.net.HttpURLConnection.setRequestMethod()
                urlConnection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                //java.net.HttpURLConnection.disconnect()
                urlConnection.disconnect();
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end4 - DownloadFileTask::download()");
                return -1;
            }

            //java.net.URLConnection.setConnectTimeout()
            urlConnection.setConnectTimeout(5000);

            //java.net.URLConnection.setReadTimeout()
            urlConnection.setReadTimeout(5000);

            // Close
            //java.net.URLConnection.setRequestProperty()
            urlConnection.setRequestProperty("Connection", "close");
            // No cache
            urlConnection.setRequestProperty("Cache-Control", "no-store");
            // No compression
            urlConnection.setRequestProperty("Accept-Encoding", "identity");

            //
            // connect
            //
            try {
                // This timestamp is taken just before connect and handed to the listener through
                // onTimeUpdate, so connectTime minus it gives the connect duration.
                final long tmpTime = System.currentTimeMillis();
                // time update
                final LogScheduleListener listener = resultListener;
                if (listener != null) {
                    listener.onTimeUpdate(tmpTime);
                } else {
                    // With no listener the run stops here with -1, before any connection is
                    // attempted.
                    return -1;
                }

                //java.net.URLConnection.connect()
                urlConnection.connect();
            } catch (IOException e) {
                //java.net.HttpURLConnection.disconnect()
                urlConnection.disconnect();
                DebugLog.logDebug(TAG, "connect() IOException - DownloadFileTask::download()");

                // The class-name comparison matches only SocketTimeoutException itself. A connect
                // timeout returns 1 and leaves statusCode at MAX_VALUE.
                if ("java.net.SocketTimeoutException".equals(e.getClass().getName())) {
                    DebugLog.logDebug(TAG, "end7 - DownloadFileTask::download()");
                    return 1;
                } else {
                    DebugLog.logException(TAG, e);
                    DebugLog.logDebug(TAG, "end8 - DownloadFileTask::download()");
                    if (e instanceof SSLException) {
                        return 5;
                    } else {
                        return 3;
                    }
                }
            } catch (SecurityException e) {
                // The log text ties this to the Internet permission; connect throws
                // SecurityException when the app may not open sockets.
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end3 - Internet Permission Error - uploadLog(String, String)");
                return -1;
            }

            // Set only after a successful connect, so it stays 0 on every failure path above.
            connectTime = System.currentTimeMillis();

            //
            // getResponseCode
            //
            InputStream inputStream2 = null;

            try {
                // getResponseCode sends the GET and reads the status line. responseTime is taken
                // right after it, so responseTime minus connectTime is the wait for the first
                // response.
                final int responseCode = urlConnection.getResponseCode();
                final String suite = urlConnection.getCipherSuite();
                DebugLog.logInfo(TAG, "getCipherSuite() = " + suite);
                responseTime = System.currentTimeMillis();

                // Only 200 proceeds. Any other code, such as 404, is returned as the result itself
                // with statusCode 9. Because HTTP codes start at 100, they cannot be confused with
                // the small result codes 0 to 5.
                if (HttpsURLConnection.HTTP_OK == responseCode) {
                    // resultListener
                    final LogScheduleListener sendListener = resultListener;
                    if (sendListener == null) {
                        statusCode = 9;
                        if (responseTime == 0) {
                            // time measurement
                            responseTime = System.currentTimeMillis();
                        }
                        urlConnection.disconnect();
                        return -1;
                    }

                    // The listener decides from the response time whether to read the body. A
                    // refusal returns 1, the same code as a connect or response timeout, but with
                    // statusCode 9.
                    if (sendListener.shouldSend(responseTime)) {
                        statusCode = 0;
                        // Set before opening the stream so that a cancel from here on is reported
                        // as 2.
                        streamOpened = true;
                        //java.net.URLConnection.getInputStream()
                        inputStream2 = urlConnection.getInputStream();
                    } else {
                        DebugLog.logDebug(TAG, "end5 - DownloadFileTask::download()");
                        statusCode = 9;
                        urlConnection.disconnect();
                        return 1;
                    }

                } else {
                    DebugLog.logInfo(TAG, "Response code : " + responseCode);
                    DebugLog.logDebug(TAG, "end6 - DownloadFileTask::download()");
                    statusCode = 9;
                    urlConnection.disconnect();
                    return responseCode;
                }

            } catch (IOException e) {
                urlConnection.disconnect();
                DebugLog.logDebug(TAG, "getResponseCode() IOException - DownloadFileTask::download()");

                if ("java.net.SocketTimeoutException".equals(e.getClass().getName())) {
                    DebugLog.logDebug(TAG, "end7 - DownloadFileTask::download()");
                    // A response-stage timeout sets statusCode 1, unlike the connect-stage timeout
                    // above, which leaves statusCode unchanged.
                    statusCode = 1;
                    return 1;
                } else {
                    DebugLog.logException(TAG, e);
                    DebugLog.logDebug(TAG, "end8 - DownloadFileTask::download()");
                    statusCode = 9;
                    if (e instanceof SSLException) {
                        return 5;
                    } else {
                        return 3;
                    }
                }
            } catch (Exception e) {
                urlConnection.disconnect();
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end - Exception - DownloadFileTask::download()");
                statusCode = 9;
                return -1;
            } finally {
                // This finally block keeps responseTime nonzero even when getResponseCode threw,
                // so a failed attempt still carries a timestamp.
                if (responseTime == 0) {
                    // time measurement
                    responseTime = System.currentTimeMillis();
                }
            }

            // Reaching here means streamOpened is already true. Since the task is cancelled, the
            // listener gets 2 from onCancelled, not this return value.
            if (isCancelled()) {
                DebugLog.logInfo(TAG, "end9 - DownloadFileTask::download()");
                if (inputStream2 != null) {
                    try {
                        inputStream2.close();
                    } catch (IOException e) {
                        DebugLog.logDebug(TAG, e.toString());
                    }
                }
                urlConnection.disconnect();
                return 1;
            }

            //
            // read input stream
            //
            final byte[] buffer = new byte[10240];
            // The 10240-byte buffer is reused for every read, and body keeps at most the first
            // 10240 bytes. For chunks of 8000 and 8000, body takes 8000, then min(8000, 2240) =
            // 2240. It then holds 10240 bytes and later chunks are skipped, while bytesRead keeps
            // counting to 16000 and beyond.
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            long len;
            DebugLog.logInfo(TAG, "start - downloadtest");
            try {
                if (inputStream2 != null) {
                    while ((len = inputStream2.read(buffer)) != -1) {
                        if (isCancelled()) {
                            DebugLog.logInfo(TAG, "end10 - DownloadFileTask::download()");
                            // Like the check before reading, this return value does not reach the
                            // listener; onCancelled reports 2.
                            return 2;
                        }
                        bytesRead += len;
                        // Only the head is kept: the IP version sits on the third line.
                        if (body.size() < buffer.length) {
                            body.write(buffer, 0, (int) Math.min(len, buffer.length - body.size()));
                        }
                        if (resultListener != null) {
                            // Called after every chunk with the running total. If the listener is
                            // cleared mid-download, reading stops with -1, and the finally block
                            // still closes the stream and stamps endTime.
                            resultListener.onRetryScheduled(bytesRead);
                        } else {
                            return -1;
                        }

                    }
                    DebugLog.logInfo(TAG, "end - downloadtest");
                    DebugLog.logInfo(TAG, "contents size(complete) : " + bytesRead);
                } else {
                    DebugLog.logInfo(TAG, "end11 - DownloadFileTask::download()");
                    return -1;
                }
            } catch (IOException e) {
                // A read timeout returns 2, the same code as a cancel during reading.
                if ("java.net.SocketTimeoutException".equals(e.getClass().getName())) {
                    DebugLog.logInfo(TAG, "end12 - DownloadFileTask::download()");
                    return 2;
                }
                DebugLog.logException(TAG, e);
                DebugLog.logInfo(TAG, "end13 - DownloadFileTask::download()");
                if (e instanceof SSLException) {
                    return 5;
                } else {
                    return 3;
                }
            } catch (Exception e) {
                DebugLog.logException(TAG, e);
                DebugLog.logDebug(TAG, "end - Exception - DownloadFileTask::download()");
                return -1;
            } finally {
                if (inputStream2 != null) {
                    try {
                        inputStream2.close();
                    } catch (IOException e) {
                        DebugLog.logDebug(TAG, e.toString());
                        DebugLog.logInfo(TAG, "end15 - DownloadFileTask::download()");
                    }
                }
                // This finally block runs on every exit from the read block, including the returns
                // of 2 and -1, so each of those results carries a real endTime.
                urlConnection.disconnect();
                endTime = System.currentTimeMillis();
            }

            //
            // IP version
            //
            try {
                // The kept head is decoded as UTF-8 and split on CRLF only. For "a\r\nb\r\n6\r\n",
                // strary[2] is "6" and ipVersion becomes 2. Text separated by bare newlines, or a
                // third line beyond the first 10240 bytes, leaves ipVersion at 99.
                final String str = body.toString("UTF-8");

                if (!TextUtils.isEmpty(str)) {
                    final String[] strary = str.split("\r\n");
                    if (strary.length >= 3) {
                        // The match is exact, so a third line such as "4 " with a trailing space
                        // falls to the default case.
                        switch (strary[2]) {
                            case "4":
                                DebugLog.logInfo(TAG, "IPVersion:IPv4");
                                ipVersion = 1;
                                break;
                            case "6":
                                DebugLog.logInfo(TAG, "IPVersion:IPv6");
                                ipVersion = 2;
                                break;
                            default:
                                DebugLog.logInfo(TAG, "IPVersion:UNKNOWN");
                                break;
                        }
                    }
                }
            } catch (PatternSyntaxException e) {
                DebugLog.logDebug(TAG, e.toString());
                DebugLog.logInfo(TAG, "IPVersion:UNKNOWN");
            } catch (UnsupportedEncodingException e) {
                DebugLog.logDebug(TAG, e.toString());
                DebugLog.logInfo(TAG, "IPVersion:UNKNOWN");
            }


            DebugLog.logInfo(TAG, "end - DownloadFileTask::download()");
            // Success is returned whether or not the IP version was recognised; parsing failures
            // only leave ipVersion at 99.
            return 0;
        }
    }
}
