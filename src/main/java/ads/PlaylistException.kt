/*
 * Reports failures to fetch or parse a playlist, building on ContentException. It adds an optional
 * playlist URL to the detail map after the content fields. The companion factories fix the code
 * and message, AP201 for fetch and AP202 for parse, and pass every other argument through
 * unchanged.
 */
package ads

/**
 * プレイリスト（取得/パース）関連の例外
 * （例外 「AP2xx」） プレイリストURLを保持可能
 */
class PlaylistException(
    code: String,
    message: String,
    contentId: String?,
    audioRefNumber: Int?,
    /**
     * （例外）プレイリストのURL
     */
    val playlistUrl: String?,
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
        get() = "PlaylistException"

    /**
     * A null playlistUrl leaves the key out of the map rather than storing null.
     */
    override fun toDetailMap(): Map<String, Any?> {
        val base = super.toDetailMap().toMutableMap()
        playlistUrl?.let { base["playlistUrl"] = it }
        // contentId / audioRefNumber は super で付与済み
        return base
    }

    companion object {
        /**
         * Used when getting the playlist fails, and yields code AP201 with the fixed fetch-failure
         * message.
         */
        fun fetchFailed(
            contentId: String?,
            audioRefNumber: Int?,
            playlistUrl: String?,
            detail: Map<String, Any?>,
            cause: Throwable?
        ) = PlaylistException(
            code = "AP201",
            message = "プレイリストの取得に失敗しました",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            playlistUrl = playlistUrl,
            detail = detail,
            cause = cause
        )

        /**
         * Used when the playlist was obtained but could not be parsed, and yields code AP202.
         */
        fun parseFailed(
            contentId: String?,
            audioRefNumber: Int?,
            playlistUrl: String?,
            detail: Map<String, Any?>,
            cause: Throwable?
        ) = PlaylistException(
            code = "AP202",
            message = "プレイリストのパースに失敗しました",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            playlistUrl = playlistUrl,
            detail = detail,
            cause = cause
        )
    }
}
