/*
 * An IOException that also carries the failing URL, HTTP status and response headers.
 */
package app.hls

import java.io.IOException

class AuthException(
    message: String,
    val url: String?,
    val statusCode: Int?,
    val headers: Map<String, List<String>>?,
    cause: Throwable?
) : IOException(message, cause)
