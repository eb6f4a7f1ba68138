/*
 * Abstract base for network errors that keeps the request URI and response headers; subclasses
 * supply the code and errorType and extend this detail map.
 */
package ads

/**
 * ネットワーク例外（AP100台）
 * - [HttpException]
 * - [ConnectionException]
 */
abstract class NetworkException(
    code: String,
    message: String,
    detail: Map<String, Any?>,
    cause: Throwable?,
    /** リクエストURI */
    val uri: String?,
    /** レスポンスヘッダー */
    val responseHeaders: Map<String, Any?>?,
) : PlayerException(code, message, detail, cause) {
    /**
     * Each of uri and responseHeaders is added only when non-null, so an absent value leaves no
     * key.
     */
    override fun toDetailMap(): Map<String, Any?> =
        super.toDetailMap().toMutableMap().apply {
            uri?.let { put("uri", it) }
            responseHeaders?.let { put("responseHeaders", it) }
        }

    companion object
}
