/*
 * Exception for playback failures that carries an optional playback position and duration; its
 * only factory fixes code AP232 and its message.
 */
package ads

/**
 * 再生例外
 */
class PlaybackException(
    code: String,
    message: String,
    contentId: String?,
    audioRefNumber: Int?,
    /** 再生位置 */
    val position: Int?,
    /** 再生時間 */
    val duration: Int?,
    detail: Map<String, Any?>,
    cause: Throwable?,
) : ContentException(code, message, contentId, audioRefNumber, detail, cause) {
    override val errorType: String
        get() = "PlaybackException"

    /**
     * Position and duration are added independently, each only when non-null. For example,
     * position 1500 with a null duration yields a "position" entry and no "duration" key.
     */
    override fun toDetailMap(): Map<String, Any?> =
        super.toDetailMap().toMutableMap().apply {
            position?.let { put("position", it) }
            duration?.let { put("duration", it) }
        }

    companion object {
        /** 再生失敗 AP232 */
        fun createPlaybackFailed(
            contentId: String?,
            audioRefNumber: Int?,
            position: Int?,
            duration: Int?,
            detail: Map<String, Any?>,
            cause: Throwable?,
        ) = PlaybackException(
            code = "AP232",
            message = "再生に失敗しました",
            contentId = contentId,
            audioRefNumber = audioRefNumber,
            position = position,
            duration = duration,
            detail = detail,
            cause = cause,
        )
    }
}
