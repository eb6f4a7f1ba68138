/*
 * Exception for HTTP failures, always with code AP100, carrying the status code and optional
 * response body on top of the URI and headers handled by NetworkException.
 */
package ads

/**
 * HTTP例外 AP100
 */
class HttpException(
    /** HTTPステータスコード */
    val statusCode: Int,
    message: String,
    uri: String? = null,
    /** レスポンスのボディ */
    val responseBody: String? = null,
    responseHeaders: Map<String, Any?>? = null,
    detail: Map<String, Any?> = emptyMap(),
    cause: Throwable? = null,
) : NetworkException(
        code = "AP100",
        message = message,
        detail = detail,
        cause = cause,
        uri = uri,
        responseHeaders = responseHeaders,
    ) {
    override val errorType: String
        get() = "HttpException"

    /**
     * Builds on the parent map: statusCode is always added, while responseBody is added only when
     * it is non-null.
     */
    override fun toDetailMap(): Map<String, Any?> =
        super.toDetailMap().toMutableMap().apply {
            put("statusCode", statusCode)
            responseBody?.let { put("responseBody", it) }
        }

    companion object
}
