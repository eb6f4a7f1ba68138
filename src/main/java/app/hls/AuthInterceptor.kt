/*
 * Checks OkHttp responses, and on a 403 for a playlist URL that carries the X-Solvolor-Reject-Code
 * header, asks an outside listener for a fresh auth token and stores it in the shared AdSkipper.
 * The listener gets a completion callback, and the OkHttp thread blocks on a latch until it
 * answers or six seconds pass. After a successful refresh the URL is registered with the skipper,
 * and the original 403 response is still returned. A failed refresh surfaces as an AuthException
 * thrown from intercept.
 */
package app.hls

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(
    private val skipper: AdSkipper,
    private val onGetAuthToken: (((AuthResult) -> Unit) -> Unit)?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val resp = chain.proceed(req)

        // Only a 403 that has the reject header and targets a playlist path goes further; every
        // other response passes through unchanged.
        if (resp.code != 403) return resp
        if (resp.header("X-Solvolor-Reject-Code") == null) return resp
        if (!isPlaylistRequest(req.url)) return resp

        val id = req.url.toString()
        // URLs the skipper already reports as active content get no refresh.
        if (skipper.isActiveContent(id)) return resp

        val count = skipper.getHitCount(id)
        // Refresh the auth token only while the count is below 3.
        if (count < 3) {
            // The response is closed before rethrowing, because the caller never receives it and
            // so cannot close it.
            val token = try {
                fetchAuthToken(id)
            } catch (e: AuthException) {
                resp.close()
                throw e
            }
            skipper.setAuthToken(token)
            skipper.registerContent(id)
        }

        // The request is not retried here, even after a token refresh.
        return resp
    }

    /**
     * Calls the listener with a callback that stores the AuthResult and releases the latch, then
     * waits up to 6 seconds; any outcome other than a new, non-blank token becomes an
     * AuthException.
     */
    private fun fetchAuthToken(url: String): String {
        val listener = onGetAuthToken ?: throw createAuthError(url, "getAuthToken provider is not available")
        val latch = CountDownLatch(1)
        // The result is written on the listener's thread, and the countDown/await pairing makes
        // that write visible here after await returns true.
        var result: AuthResult? = null

        listener { r ->
            result = r
            latch.countDown()
        }

        try {
            val awaited = latch.await(6, TimeUnit.SECONDS)
            if (!awaited) {
                throw createAuthError(url, "getAuthToken timed out after 6s on Android")
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so code further up this OkHttp thread still sees the
            // interrupt.
            Thread.currentThread().interrupt()
            throw createAuthError(url, "getAuthToken wait interrupted", e)
        }

        return when (val completed = result) {
            is AuthResult.Success -> {
                val token = completed.token?.takeIf { it.isNotBlank() }
                if (token == null) {
                    throw createAuthError(url, "getAuthToken returned null or blank")
                }
                // A token equal to the skipper's current non-blank token is rejected as not
                // refreshed.
                val previous = skipper.getAuthToken()?.takeIf { it.isNotBlank() }
                if (previous == token) {
                    throw createAuthError(url, "getAuthToken completed but auth token was not updated")
                }
                token
            }

            is AuthResult.Failure -> {
                throw createAuthError(
                    url,
                    "getAuthToken failed: code=${completed.code} message=${completed.message}"
                )
            }

            AuthResult.TimedOut -> {
                throw createAuthError(url, "getAuthToken timed out after 6s on Android")
            }

            null -> {
                throw createAuthError(url, "getAuthToken completed without a result")
            }
        }
    }

    /**
     * Every refresh failure is reported with status 403 and the reject header set to
     * auth_refresh_failed.
     */
    private fun createAuthError(url: String, message: String, cause: Throwable? = null): AuthException {
        return AuthException(
            message = message,
            url = url,
            statusCode = 403,
            headers = mapOf(
                "X-Solvolor-Reject-Code" to listOf("auth_refresh_failed")
            ),
            cause = cause
        )
    }

    /**
     * Example: a path ending in /Master_Playlist.m3u8 matches, while one ending in
     * /playlist_medialist.m3u8, or an empty path, does not.
     */
    private fun isPlaylistRequest(url: HttpUrl): Boolean {
        val last = url.pathSegments.lastOrNull()?.lowercase() ?: return false
        return "playlist" in last && "medialist" !in last
    }
}
