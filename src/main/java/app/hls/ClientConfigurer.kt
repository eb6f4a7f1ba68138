/*
 * Applies one timeout, in milliseconds, to connecting, reading and writing on an OkHttp client
 * builder, and returns the same builder so the caller can keep chaining.
 */
package app.hls

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** The request timeout PlaylistLoader's client uses (SetNetworkTimeout changes it). */
object ClientConfigurer {
    fun applyTimeout(builder: OkHttpClient.Builder, requestTimeoutMs: Long): OkHttpClient.Builder =
        builder
            .connectTimeout(requestTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(requestTimeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(requestTimeoutMs, TimeUnit.MILLISECONDS)
}
