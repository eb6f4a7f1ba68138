/*
 * Exceptions for media list problems, built through four factories that each fix one code and one
 * Japanese message: AP210 for a fetch failure, AP211 for a parse failure, AP243 for an empty
 * preroll list and AP244 for an invalid format such as a live list. The content id and audio
 * reference number are passed on to ContentException. The media list URL is kept in this class and
 * added to the detail map.
 */
package ads

/**
 * メディアリスト例外
 * - メディアリストの取得・解析
 * - 空、または不正なメディアリスト
 */
class MediaListException(
    code: String,
    message: String,
    contentId: String?,
    audioRefNumber: Int?,
    /** メディアリストのURL */
    val mediaListUrl: String?,
    detail: Map<String, Any?>,
    cause: Throwable?,
) : ContentException(code, message, contentId, audioRefNumber, detail, cause) {
    override val errorType: String
        get() = "MediaListException"

    /**
     * Adds mediaListUrl only when it is non-null, so with a null URL the result holds exactly the
     * parent's entries.
     */
    override fun toDetailMap(): Map<String, Any?> =
        super.toDetailMap().toMutableMap().apply {
            mediaListUrl?.let { put("mediaListUrl", it) }
        }

    /**
     * The fetch and parse factories require every argument. The empty and invalid-format factories
     * default every argument to null or an empty detail map, so createEmpty() with no arguments
     * builds a valid AP243 exception.
     */
    companion object {
        /** プレイリスト取得失敗 AP210 */
        fun createFetchFailed(
            contentId: String?,
            audioRefNumber: Int?,
            mediaListUrl: String?,
            detail: Map<String, Any?>,
            cause: Throwable?,
        ) = MediaListException(
            code = "AP210",
            message = "メディアリストの取得に失敗しました",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            mediaListUrl = mediaListUrl,
            detail = detail,
            cause = cause,
        )

        /** プレイリスト解析失敗 AP211 */
        fun createParseFailed(
            contentId: String?,
            audioRefNumber: Int?,
            mediaListUrl: String?,
            detail: Map<String, Any?>,
            cause: Throwable?,
        ) = MediaListException(
            code = "AP211",
            message = "メディアリストのパースに失敗しました",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            mediaListUrl = mediaListUrl,
            detail = detail,
            cause = cause,
        )

        /** プレロールのメディアリストが空 AP243 */
        fun createEmpty(
            contentId: String? = null,
            audioRefNumber: Int? = null,
            mediaListUrl: String? = null,
            detail: Map<String, Any?> = emptyMap(),
            cause: Throwable? = null,
        ) = MediaListException(
            code = "AP243",
            message = "プレロールのメディアリストが空です",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            mediaListUrl = mediaListUrl,
            detail = detail,
            cause = cause,
        )

        /** プリロールのメディアリストがライブ形式等、不正 AP244 */
        fun createInvalidFormat(
            contentId: String? = null,
            audioRefNumber: Int? = null,
            mediaListUrl: String? = null,
            detail: Map<String, Any?> = emptyMap(),
            cause: Throwable? = null,
        ) = MediaListException(
            code = "AP244",
            message = "プリロールのメディアリストがライブ形式等、不正です",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            mediaListUrl = mediaListUrl,
            detail = detail,
            cause = cause,
        )
    }
}
