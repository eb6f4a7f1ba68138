package playback.source

/**
 * ソースの Map から変換したキューポイントのデータモデル。
 */
data class CuePoint(
    val id: String,
    val positionMillis: Long,
    val isRepeat: Boolean,
    val isWallClockBased: Boolean,
)
