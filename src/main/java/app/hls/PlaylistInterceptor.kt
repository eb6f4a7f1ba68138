/*
 * An OkHttp interceptor that inspects responses recognised as HLS playlists by content type or by
 * the skipper's URL check. It peeks up to 1,000,000 bytes without consuming the body, lets the
 * skipper rewrite successful, untruncated bodies, reports a one-line preview through onDump and
 * the final text through onPlaylist, and swaps the response body only when the rewrite changed it.
 */
package app.hls

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.net.URL

internal class PlaylistInterceptor(
    private val skipper: AdSkipper,
    private val onPlaylist: (URL, String) -> Unit,
    private val onDump: (String) -> Unit
) : Interceptor {

    companion object {
        private val TAG = PlaylistInterceptor::class.java.simpleName
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val res = chain.proceed(chain.request())
        val contentType = res.header("content-type")
        val inspectByContentType = PlaylistContentType.isHlsContentType(contentType)
        val inspectByUrl = skipper.isPlaylistRequest(chain.request().url)
        if (inspectByContentType || inspectByUrl) {

            val peeked = res.peekBody(1e6.toLong())
            // A peek that fills the whole limit may be cut off, so a body of 1,000,000 bytes or
            // more is passed on unrewritten.
            val truncated = peeked.contentLength() >= 1e6.toLong()
            val body = peeked.string()

            val rewritten = if (res.isSuccessful && !truncated) skipper.rewritePrerollBody(chain.request().url, body) else body
            val firstLine = body.lineSequence().firstOrNull().orEmpty()
            // At most 2048 characters, with CR and LF escaped so the dump stays on one line.
            val preview = rewritten
                .take(2048)
                .replace("\r", "\\r")
                .replace("\n", "\\n")

            onDump(
                "m3u8: url=${chain.request().url} contentType=$contentType inspectByContentType=$inspectByContentType inspectByUrl=$inspectByUrl firstLine=$firstLine preview=$preview"
            )

            if (res.isSuccessful) {
                onPlaylist(chain.request().url.toUrl(), rewritten)
            }

            // 返回新的播放列表覆盖原 m3u8
            if (res.isSuccessful && rewritten != body) {
                // The original body is closed before the response is rebuilt with the new one,
                // since the new response no longer refers to it.
                res.body?.close()
                return res.newBuilder()
                    .header("content-type", "application/vnd.apple.mpegurl")
                    .body(rewritten.toResponseBody("application/vnd.apple.mpegurl".toMediaType()))
                    .build()
            }
        }

        return res
    }
}
