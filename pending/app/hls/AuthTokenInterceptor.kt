/*
 * Retries rejected playlist requests after getting a fresh auth token. intercept sends the
 * request, and when the response is a 403 with the X-Solvolor-Reject-Code header for a playlist
 * URL, it asks the caller-supplied provider for a token. It stores that token and the content key
 * in the shared PlaylistCache and sends the same request again. fetchAuthToken blocks the OkHttp
 * thread for up to 6 seconds waiting for the provider's callback, and newRefreshException turns
 * each refresh failure into an AuthException.
 */
package app.hls

import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class AuthTokenInterceptor(
    private val skipper: PlaylistCache,
    private val tokenProvider: (((AuthResult) -> Unit) -> Unit)?,
) : Interceptor {
    /**
     * The first response is returned untouched unless shouldRetry holds. After a retry, the last
     * response is returned even if it is still a rejected 403, because the loop also stops once
     * the hit count for this URL reaches 3.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        if (!shouldRetry(request, response)) {
            return response
        }
        // The full request URL string is the key for both the hit count and the stored content.
        val contentKey = request.url.toString()
        // Refresh the auth token and retry while the playlist is still rejected, up to three times.
        while (shouldRetry(request, response) && skipper.getHitCount(contentKey) < 3) {
            val freshAuthToken = try {
                fetchAuthToken(contentKey)
            } catch (error: AuthException) {
                Log.w(
                    TAG,
                    "authRefreshFailed content=$contentKey " +
                        "url=${request.url} " +
                        "reason=${error.message}",
                )
                // The rejected response is never returned on this path, so it is closed before the
                // exception leaves the interceptor.
                response.close()
                throw error
            }
            // The token and content key are written to the cache before the loop condition reads
            // the hit count for this key again.
            skipper.setAuthToken(freshAuthToken)
            skipper.registerContent(contentKey)
            Log.d(
                TAG,
                "authRetry content=$contentKey attempt=${skipper.getHitCount(contentKey)} " +
                    "url=${request.url}",
            )
            // Releases the previous response's body and connection before the same request is sent
            // through the chain again.
            response.close()
            response = chain.proceed(request)
        }
        return response
    }

    /**
     * Turns the provider's callback API into a blocking call. The provider gets a callback that
     * stores the result and releases the latch. If the provider calls back on the same thread
     * before returning, await returns at once.
     */
    private fun fetchAuthToken(contentKey: String): String {
        val tokenProvider = tokenProvider ?: throw newRefreshException(
            contentKey = contentKey,
            reason = "getAuthToken provider is not available",
        )
        val latch = CountDownLatch(1)
        var result: AuthResult? = null
        tokenProvider { authResult ->
            result = authResult
            latch.countDown()
        }
        try {
            // await returns false when 6 seconds pass without the callback.
            if (!latch.await(6L, TimeUnit.SECONDS)) {
                throw newRefreshException(
                    contentKey = contentKey,
                    reason = "getAuthToken timed out after 6s on Android",
                )
            }
        } catch (error: InterruptedException) {
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt()
            throw newRefreshException(
                contentKey = contentKey,
                reason = "getAuthToken wait interrupted",
                cause = error,
            )
        }

        return when (val authResult = result) {
            is AuthResult.Success -> {
                val authToken = authResult.token?.takeIf(String::isNotBlank)
                    ?: throw newRefreshException(
                        contentKey = contentKey,
                        reason = "getAuthToken returned null or blank",
                    )
                // A success whose token equals the one already cached is treated as a failure, so
                // the loop does not resend with unchanged credentials.
                val oldToken = skipper.getAuthToken()?.takeIf(String::isNotBlank)
                if (oldToken != null && oldToken == authToken) {
                    throw newRefreshException(
                        contentKey = contentKey,
                        reason = "getAuthToken completed but auth token was not updated",
                    )
                }
                authToken
            }
            is AuthResult.Failure -> throw newRefreshException(
                contentKey = contentKey,
                reason = "getAuthToken failed: code=${authResult.errorCode} message=${authResult.errorMessage}",
            )
            AuthResult.TimedOut -> throw newRefreshException(
                contentKey = contentKey,
                reason = "getAuthToken timed out after 6s on Android",
            )
            null -> throw newRefreshException(
                contentKey = contentKey,
                reason = "getAuthToken completed without a result",
            )
        }
    }

    /**
     * Every refresh failure gets code 403, the reject-code header value auth_refresh_failed and
     * the content key as url. Only the message and optional cause differ.
     */
    private fun newRefreshException(
        contentKey: String,
        reason: String,
        cause: Throwable? = null,
    ): AuthException =
        AuthException(
            message = reason,
            url = contentKey,
            code = 403,
            headers = mapOf(
                "X-Solvolor-Reject-Code" to listOf("auth_refresh_failed"),
            ),
            cause = cause,
        )

    /**
     * All three conditions must hold, and only the header's presence is checked, not its value. A
     * 403 for .../Playlist.m3u8 with the header returns true, and the same 403 without it returns
     * false.
     */
    fun shouldRetry(request: Request, response: Response): Boolean =
        response.code == 403 &&
            response.header("X-Solvolor-Reject-Code") != null &&
            isPlaylistRequest(request.url)

    private fun isPlaylistRequest(url: HttpUrl): Boolean {
        // Only playlist requests are retried; medialist requests are excluded.
        val name = url.pathSegments.lastOrNull()?.lowercase() ?: return false
        return name.contains("playlist") && !name.contains("medialist")
    }

    private companion object {
        const val TAG = "AuthTokenInterceptor"
    }
}
