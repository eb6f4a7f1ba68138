/*
 * Outcome of an auth-token request: a possibly null token, a coded failure, or a timeout.
 */
package app.hls

sealed class AuthResult {
    data class Success(val token: String?) : AuthResult()

    data class Failure(
        val code: String,
        val message: String? = null,
        val details: Any? = null,
    ) : AuthResult()

    object TimedOut : AuthResult()
}
