/*
 * Exception for connection-level network failures, always with code AP102; it adds no fields and
 * reports its type as ConnectionException.
 */
package ads

/**
 * 接続例外 AP102
 */
class ConnectionException(
    message: String,
    uri: String? = null,
    responseHeaders: Map<String, Any?>? = null,
    detail: Map<String, Any?> = emptyMap(),
    cause: Throwable? = null,
) : NetworkException(
        code = "AP102",
        message = message,
        detail = detail,
        cause = cause,
        uri = uri,
        responseHeaders = responseHeaders,
    ) {
    override val errorType: String
        get() = "ConnectionException"

    companion object
}
