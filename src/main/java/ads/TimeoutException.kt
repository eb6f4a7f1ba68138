/*
 * Network timeout error with the fixed code AP101 that passes the URI and response headers to
 * NetworkException and adds an optional timeout duration to the detail map.
 */
package ads

/**
 * タイムアウト
 * （例外「AP101」） ネットワークのタイムアウトに関するエラー
 */
class TimeoutException(
    message: String,
    /**
     * （例外）対象のリソースID
     */
    uri: String? = null,
    /**
     * （例外）タイムアウト期間
     */
    val timeoutDuration: Long? = null,
    responseHeaders: Map<String, Any?>? = null,
    detail: Map<String, Any?> = emptyMap(),
    cause: Throwable? = null
) : NetworkException(
    code = "AP101",
    message = message,
    detail = detail,
    cause = cause,
    uri = uri,
    responseHeaders = responseHeaders
) {
    override val errorType: String
        get() = "TimeoutException"

    /**
     * timeoutDuration is written only when set, on top of whatever NetworkException already put in
     * the map.
     */
    override fun toDetailMap(): Map<String, Any?> {
        val base = super.toDetailMap().toMutableMap()
        timeoutDuration?.let { base["timeoutDuration"] = it }
        return base
    }

    companion object
}
