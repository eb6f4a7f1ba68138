/*
 * Sends a string body by HTTP POST with a Basic Authorization header built from AppConfig values,
 * then parses a 200 reply as a JSON object, unzipping it first when the server reports gzip. The
 * method sits in the companion object, so callers use HttpUtil.postJson without an instance. A
 * non-200 status, timeout, refused connection or other exception inside the try yields null, while
 * a malformed URL throws before the try. The finally block disconnects on every path through the
 * try.
 */
package app.util

import android.util.Base64
import app.config.AppConfig
import org.json.JSONObject
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream

abstract class HttpUtil {

    companion object {

        private val TAG: String = HttpUtil::class.java.simpleName

        /**
         * JSONデータを送信してJSONレスポンスを受け取る
         *
         * @param urlStr 接続先URL
         * @param param 送信JSONデータ（文字列）
         * @return 受信時JSON（受信失敗時はnull）
         */
        @Throws(MalformedURLException::class)
        fun postJson(urlStr: String, param: String): JSONObject? {

            // URL生成
            val url = URL(urlStr)
            // コネクション取得（HttpURLConnectionは「openConnection」で取得した時点では接続されていない）
            val conn = url.openConnection() as HttpURLConnection
            try {
                // Basic認証 ここから-------------------------------------------------------
                val userPassword = "${AppConfig.testUserId}/${AppConfig.testApiKey}"
                // NO_WRAP keeps the Base64 text on one line, since a line break inside a header
                // value would corrupt the request.
                val basicStr = "Basic " + Base64.encodeToString(userPassword.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                conn.setRequestProperty("Authorization", basicStr)
                // Basic認証 ここまで-------------------------------------------------------

                // gzip圧縮されたレスポンスを受け付ける
                conn.setRequestProperty("Accept-Encoding", "gzip")

                // リクエストメソッド設定
                conn.requestMethod = "POST"

                // リクエストボディ付きの接続を許可
                conn.doOutput = true

                // 接続（リクエスト送信）
                conn.connect()

                val os = conn.outputStream
                val ps = PrintStream(os)
                ps.print(param)
                // Closing the PrintStream also closes the connection's output stream, which
                // completes the body before responseCode is read.
                ps.close()

                // HTTPレスポンスコード（数値）
                val httpStatusCode = conn.responseCode
                // Any other status, including other 2xx codes such as 201 or 204, is logged and
                // gives null.
                if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                    DebugLogger.debug.logInfo(
                        TAG,
                        "HttpUtil HTTP responseCode:$httpStatusCode  url:$urlStr"
                    )
                    return null
                }
                val enc = conn.getHeaderField("Content-Encoding")
                DebugLogger.debug.logInfo(TAG, "enc: $enc ($urlStr)")

                var inputStream: InputStream = conn.inputStream
                // A missing header leaves enc null, so the comparison is false and the raw stream
                // is read; a value of "GZIP" also matches after lowercase().
                if (enc?.lowercase() == "gzip") {
                    inputStream = GZIPInputStream(conn.inputStream)
                }

                // 返却用JSONデータ
                val strJSON = InputStreamReader(inputStream, Charsets.UTF_8)
                    .buffered()
                    .readText()

                DebugLogger.debug.logInfo(TAG, "strJSON:$strJSON")
                // Text that is not a JSON object, such as a top-level array "[1]", throws
                // JSONException here, which the general catch turns into null.
                return JSONObject(strJSON)

            } catch (e: SocketTimeoutException) {
                DebugLogger.debug.logError(TAG, "タイムアウト: $urlStr")
                return null
            } catch (e: ConnectException) {
                DebugLogger.debug.logError(TAG, "接続できませんでした: $urlStr")
                return null
            } catch (e: Exception) {
                return null
            } finally {
                // コネクション切断
                conn.disconnect()
            }
        }  // end fun postJson
    }
}
// end class HttpUtil
