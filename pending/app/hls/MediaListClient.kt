/*
 * Fetches an HLS media list asynchronously over OkHttp and hands the body text to callbacks. The
 * client places AuthTokenInterceptor before the PlaylistCache interceptor, and both share one
 * PlaylistCache instance. Values set through setCookies and tokens refreshed on 403 therefore live
 * in the same object. setTimeout builds a new client around the same cache and cookie jar, and
 * calls already enqueued keep using the old client.
 */
package app.hls

import android.util.Log
import java.io.IOException
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MediaListClient(private val tokenProvider: (((AuthResult) -> Unit) -> Unit)?) {
    /**
     * These two are created once per MediaListClient and reused by every rebuilt client, so their
     * state survives setTimeout.
     */
    private val cookieStore = PlaylistCache()
    private val responseCache = SingleUrlCookieJar()
    private var client: OkHttpClient

    init {
        client = buildClient(15000L)
    }

    /**
     * AuthTokenInterceptor is added first, so it wraps the PlaylistCache interceptor and each
     * retry it makes passes through the cache again.
     */
    private fun buildClient(defaultTimeout: Long): OkHttpClient {
        val client = OkHttpClient().newBuilder()
            .addInterceptor(AuthTokenInterceptor(cookieStore, tokenProvider))
            .addInterceptor(cookieStore)
            .cookieJar(responseCache)

        return ClientConfigurer.applyTimeout(client, defaultTimeout).build()
    }

    fun clearCookies() {
        cookieStore.clearState()
    }

    fun fetchMediaList(
        url: String,
        onSuccess: (streamUrl: URL, result: String) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        val mediaListRequest = Request.Builder().url(url).build()

        // The callbacks run on an OkHttp dispatcher thread, not on the caller's thread.
        client.newCall(mediaListRequest).enqueue(
            MediaListCallback(onFailure, mediaListRequest, onSuccess)
        )
    }

    /**
     * A null map clears the values through updateHeaders(null, null). An empty map does nothing
     * and keeps the existing values. A non-empty map is passed as both arguments.
     */
    fun setCookies(cookies: Map<String, String>?) {
        if (cookies == null) {
            cookieStore.updateHeaders(null, null)
            return
        }
        if (cookies.isEmpty()) return

        cookieStore.updateHeaders(cookies, cookies)
    }

    fun setTimeout(timeout: Long) {
        client = buildClient(timeout)
    }

    internal class MediaListCallback(
        private val onFailure: (Exception) -> Unit,
        private val request: Request,
        private val onSuccess: (streamUrl: URL, result: String) -> Unit
    ) : Callback {

        /**
         * The response is checked in order: status, then content type, then body. Each failure
         * calls onFailure once and returns, and use closes the response on every path, including
         * early returns.
         */
        override fun onResponse(call: Call, response: Response) {
            response.use {
                Log.d(
                    TAG,
                    "getMediaList response successful=${it.isSuccessful} code=${it.code} message=${it.message} " +
                        "request=${request.url} contentType=${it.header("content-type")} " +
                        "bodyContentType=${it.body?.contentType()} " +
                        "transferEncoding=${it.header("transfer-encoding")} " +
                        "contentEncoding=${it.header("content-encoding")}"
                )
                val contentType = it.header("content-type")

                if (!it.isSuccessful) {
                    onFailure(IllegalStateException("getMediaList failed: http=${it.code}"))
                    return
                }

                // A 200 response is still rejected unless its content type is accepted as HLS.
                if (!PlaylistContentType.isHlsContentType(contentType)) {
                    onFailure(IllegalStateException("getMediaList failed: content-type=$contentType"))
                    return
                }

                try {
                    Log.v(TAG, "getMediaList reading body request=${request.url}")
                    // string reads the whole body into memory, and read errors fall into the catch
                    // below.
                    val mediaListResponse = it.body?.string()
                    if (mediaListResponse == null) {
                        onFailure(IllegalStateException("getMediaList failed: body is null"))
                        return
                    }

                    Log.v(TAG, "getMediaList request=${request.url} response_head=${mediaListResponse.lineSequence().firstOrNull().orEmpty()}")

                    // onSuccess is inside the try, so an exception thrown from onSuccess itself is
                    // caught, logged and passed to onFailure as well.
                    onSuccess(request.url.toUrl(), mediaListResponse)
                } catch (e: Exception) {
                    Log.e(TAG, "getMediaList failed: request=${request.url}", e)
                    onFailure(e)
                }
            }
        }

        /**
         * Called for transport failures such as connection errors, timeouts or cancellation. The
         * exception is passed on unchanged.
         */
        override fun onFailure(call: Call, e: IOException) {
            Log.e(TAG, "Failed request: $e")
            onFailure(e)
        }
    }

    companion object {
        val TAG = MediaListClient::class.java.simpleName
    }
}
