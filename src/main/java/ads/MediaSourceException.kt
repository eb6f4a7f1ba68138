/*
 * Exceptions for media source failures in the AP220 range. The constructor accepts any code, and
 * the companion factories pin AP220 for load, AP221 for decode and AP222 for unsupported format,
 * each with its own fixed message. No fields or detail entries are added beyond those passed to
 * ContentException, so the subtypes differ only by code and message.
 */
package ads

/**
 * メディアソース例外（AP220台）
 * - 読み込み、デコード、未対応フォーマット
 */
class MediaSourceException(
    code: String,
    message: String,
    contentId: String?,
    audioRefNumber: Int?,
    detail: Map<String, Any?>,
    cause: Throwable?,
) : ContentException(code, message, contentId, audioRefNumber, detail, cause) {
    override val errorType: String
        get() = "MediaSourceException"

    /**
     * No factory has default arguments, so callers must pass detail and cause explicitly, even
     * when they are an empty map or null.
     */
    companion object {
        /** メディアソース読み込み失敗 AP220 */
        fun createLoadFailed(
            contentId: String?,
            audioRefNumber: Int?,
            detail: Map<String, Any?>,
            cause: Throwable?,
        ) = MediaSourceException(
            code = "AP220",
            message = "メディアソースの読み込みに失敗しました",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            detail = detail,
            cause = cause,
        )

        /** メディアソースデコード失敗 AP221 */
        fun createDecoderFailed(
            contentId: String?,
            audioRefNumber: Int?,
            detail: Map<String, Any?>,
            cause: Throwable?,
        ) = MediaSourceException(
            code = "AP221",
            message = "メディアソースのデコードに失敗しました",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            detail = detail,
            cause = cause,
        )

        /** 未対応フォーマット AP222 */
        fun createUnsupportedFormat(
            contentId: String?,
            audioRefNumber: Int?,
            detail: Map<String, Any?>,
            cause: Throwable?,
        ) = MediaSourceException(
            code = "AP222",
            message = "サポートされていないフォーマットです",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            detail = detail,
            cause = cause,
        )
    }
}
