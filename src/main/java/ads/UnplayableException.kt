/*
 * Errors for content that cannot be played, built on ContentException with a required reason
 * string and an optional mode. The companion factories pair each code with a reason: AP240 with
 * expired and AP242 with server_exception. The reason always lands in the detail map, while mode
 * is included only when non-null.
 */
package ads

/**
 * 再生不可（期限切れ / サーバーエラー）
 * （例外 「AP24x」）
 */
class UnplayableException(
    code: String,
    message: String,
    /**
     * （例外）理由（"expired", "server_exception"）
     */
    val reason: String,
    contentId: String?,
    audioRefNumber: Int?,
    val mode: String?,
    detail: Map<String, Any?>,
    cause: Throwable?
) : ContentException(
    code = code,
    message = message,
    contentId = contentId,
    audioRefNumber = audioRefNumber,
    detail = detail,
    cause = cause
) {
    override val errorType: String
        get() = "UnplayableException"

    /**
     * reason is non-null, so it is always written and replaces any reason key already in the map
     * from the superclass call. mode is skipped when null.
     */
    override fun toDetailMap(): Map<String, Any?> {
        val base = super.toDetailMap().toMutableMap()
        base["reason"] = reason
        mode?.let { base["mode"] = it }
        return base
    }

    companion object {
        /**
         * Expired content gives AP240 with reason expired.
         */
        fun expired(
            contentId: String?,
            audioRefNumber: Int?,
            mode: String?,
            detail: Map<String, Any?>,
            cause: Throwable?
        ) = UnplayableException(
            code = "AP240",
            message = "再生不可（期限切れ）",
            reason = "expired",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            mode = mode,
            detail = detail,
            cause = cause
        )

        /**
         * A server-side failure gives AP242 with reason server_exception.
         */
        fun serverError(
            contentId: String?,
            audioRefNumber: Int?,
            mode: String?,
            detail: Map<String, Any?>,
            cause: Throwable?
        ) = UnplayableException(
            code = "AP242",
            message = "再生不可（サーバーエラー）",
            reason = "server_exception",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            mode = mode,
            detail = detail,
            cause = cause
        )
    }
}
