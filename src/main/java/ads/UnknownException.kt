/*
 * Catch-all player error that adds no fields of its own, since only errorType is overridden and
 * its detail map is PlayerException's unchanged.
 */
package ads

/**
 * 不明な例外
 * （例外「AP400」） その他の原因不明なエラーです
 */
class UnknownException(
    // code / message が未指定なら AP400 と既定メッセージを利用
    code: String? = null,
    message: String? = null,
    detail: Map<String, Any?> = emptyMap(),
    cause: Throwable? = null
) : PlayerException(
    code = code ?: "AP400",
    message = message ?: "不明なエラーが発生しました",
    detail = detail,
    cause = cause
) {
    override val errorType: String
        get() = "UnknownException"

    companion object
}
