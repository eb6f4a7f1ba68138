/*
 * Holds the parameters for playing content from a list of URLs and builds them from a loosely
 * typed map. fromMap reads each key through lenient converters that turn missing or mistyped
 * values into null, defaults or empty lists, but throws when urls, contentId or audioRefNumber are
 * unusable. For radio content in a time-free or trial mode, the body length is computed last from
 * the start_at and end_at query parameters of the first URL that yields a positive span.
 */
package playback.source

import android.net.Uri
import app.hls.ContentType
import app.hls.PlaybackMode
import app.hls.isTimeFreeOrTrial
import java.text.SimpleDateFormat
import java.util.Locale

data class SolvolorUrlSource(
    // URLリスト
    val urls: List<String>,
    // MimeType
    val mimeType: String? = null,
    // コンテンツID
    val contentId: String,
    // コンテンツタイプ
    val contentType: ContentType,
    /** 再生モード */
    val playbackMode: PlaybackMode,
    // 音声参照番号
    val audioRefNumber: Long,
    // ネットワークが無い状態で制約なく再生するフラグ
    val isLocal: Boolean = false,
    // 再生開始位置
    val position: Long = 0,
    // 再生開始点の放送基準時刻
    val baseTime: Long? = null,
    // 再生開始位置のコンテンツ始まりからの経過時間
    val elapsedTime: Long? = null,
    // 再生開始位置のコンテンツ終わりからのオフセット時間
    val timeOffsetFromLive: Long? = null,
    // ネットワークが遮断された状態で再生する時に保証するバッファリング時間
    val bufferDuration: Long = 0,
    // 一時停止中もLIVE位置に追従させるフラグ
    val followLiveWhilePaused: Boolean = false,
    // 再生済みの広告IDリスト
    val playedAdIdList: List<String> = emptyList(),
    // キャッシュリビジョン
    val revision: Int? = null,
    // プレイリスト
    val cachedMediaList: String? = null,
    // CuePoint リスト
    val cues: List<CuePoint>? = null,
    // 再生末尾の何ミリ秒前にプリロードするか
    val preloadBeforeEndMillis: Long = 0L,
    // urls の start_at / end_at から求めたタイムフリー本体の長さ（ミリ秒）
    val timeFreeBodyDurationMs: Long? = null,
) : JobParams {
    companion object {
        /**
         * Throws IllegalArgumentException for empty urls and IllegalStateException for a missing
         * or non-String contentId or a non-numeric audioRefNumber.
         */
        fun fromMap(map: Map<String, Any?>): SolvolorUrlSource {
            // Non-String elements are dropped before the emptiness check, so a list holding only
            // numbers also fails.
            val urlList = toStringList(map["urls"]).apply {
                require(isNotEmpty()) { "urls is required" }
            }
            val id = map["contentId"] as? String ?: error("contentId is required")
            val audio = toLong(map["audioRefNumber"]) ?: error("audioRefNumber is required")
            val type = toContentType(map["contentType"])
            val mode = toPlaybackMode(map["playbackMode"])
            return SolvolorUrlSource(
                urls = urlList,
                mimeType = map["mimeType"] as? String,
                contentId = id,
                contentType = type,
                playbackMode = mode,
                audioRefNumber = audio,
                isLocal = toBoolean(map["isLocal"]) ?: false,
                position = toLong(map["position"]) ?: 0L,
                baseTime = toLong(map["baseTime"]),
                elapsedTime = toLong(map["elapsedTime"]),
                timeOffsetFromLive = toLong(map["timeOffsetFromLive"]),
                bufferDuration = toLong(map["bufferDuration"]) ?: 0L,
                followLiveWhilePaused = toBoolean(map["followLiveWhilePaused"]) ?: false,
                playedAdIdList = toStringList(map["playedAdIdList"]),
                revision = toInt(map["revision"]),
                cachedMediaList = map["cachedMediaList"] as? String,
                cues = toCuePoints(map["cues"]),
                preloadBeforeEndMillis = toLong(map["preloadBeforeEndMillis"]) ?: 0L,
                timeFreeBodyDurationMs = findTimeOffset(urlList, type, mode)
            )
        }

        /**
         * Anything other than a List becomes an empty list rather than null.
         */
        fun toStringList(o: Any?): List<String> =
            (o as? List<*>)?.mapNotNull { it as? String } ?: emptyList()

        /**
         * Any Number is accepted and truncated, so 1.9 becomes 1, while numeric strings give null.
         */
        fun toLong(o: Any?): Long? = (o as? Number)?.toLong()

        fun toInt(o: Any?): Int? = (o as? Number)?.toInt()

        /**
         * String parsing is case-sensitive, so only "true" and "false" convert and "TRUE" gives
         * null.
         */
        fun toBoolean(o: Any?): Boolean? = when (o) {
            is Boolean -> o
            is String -> o.toBooleanStrictOrNull()
            else -> null
        }

        /**
         * Matches the enum's value or its name ignoring case, taking the first in declaration
         * order, and falls back to Live when absent or unknown.
         */
        fun toPlaybackMode(o: Any?): PlaybackMode {
            val name = o as? String ?: return PlaybackMode.Live
            return PlaybackMode.values().firstOrNull {
                it.value.equals(name, ignoreCase = true) || it.name.equals(name, ignoreCase = true)
            } ?: PlaybackMode.Live
        }

        /**
         * Same matching as toPlaybackMode, with Radio as the fallback.
         */
        fun toContentType(o: Any?): ContentType {
            val name = o as? String ?: return ContentType.Radio
            return ContentType.values().firstOrNull {
                it.value.equals(name, ignoreCase = true) || it.name.equals(name, ignoreCase = true)
            } ?: ContentType.Radio
        }

        /**
         * Map のリストから CuePoint リストを解析する。
         * id / positionMillis が存在しない・不正な要素はスキップし、結果が空なら null を返す。
         */
        fun toCuePoints(o: Any?): List<CuePoint>? {
            // A non-list value gives null, and so does a list whose elements all get skipped.
            val list = o as? List<*> ?: return null
            return list.mapNotNull { item ->
                (item as? Map<*, *>)?.let { m ->
                    val id = m["id"] as? String ?: return@let null
                    // The position must be numeric; a cue with a string position is skipped
                    // entirely.
                    val positionMillis = toLong(m["positionMillis"]) ?: return@let null
                    CuePoint(
                        id = id,
                        positionMillis = positionMillis,
                        isRepeat = toBoolean(m["isRepeat"]) ?: false,
                        isWallClockBased = toBoolean(m["isWallClockBased"]) ?: false,
                    )
                }
            }.takeIf { it.isNotEmpty() }
        }

        /**
         * urls のいずれかから start_at / end_at の差分（ミリ秒）を返す。
         *
         *  1. ContentType.Radio かつタイムフリー／トライアルの再生モードの場合のみ適用
         *  2. 空白でない url を順にパース
         *  3. start_at / end_at のクエリパラメータを形式 yyyyMMddHHmmss でDateに変換して差分取得
         */
        fun findTimeOffset(
            urls: List<String>,
            type: ContentType,
            playbackMode: PlaybackMode,
        ): Long? {
            // Other content types and modes never get a body duration.
            if (type != ContentType.Radio || !playbackMode.isTimeFreeOrTrial()) return null
            // The sequence is lazy, so parsing stops at the first URL whose span is positive.
            return urls
                .asSequence()
                .filter { it.isNotBlank() }
                .mapNotNull { url -> parseDurationMillis(url) }
                .firstOrNull() // ← 最初の非null値を採用
        }

        /** start_at / end_at から差分（ミリ秒）を返す（差分が正のとき） */
        fun parseDurationMillis(candidate: String): Long? {
            val start = parseTimeQueryParam(candidate, "start_at") ?: return null
            val end = parseTimeQueryParam(candidate, "end_at") ?: return null
            // Equal or reversed times give null, and that URL is passed over; values one hour
            // apart give 3600000.
            return (end - start).takeIf { it > 0 }
        }

        fun parseTimeQueryParam(url: String, param: String): Long? {
            // Malformed dates or URIs that cannot be queried raise exceptions that end up as null
            // here.
            return runCatching {
                val value = Uri.parse(url).getQueryParameter(param)
                // This return leaves parseTimeQueryParam itself, because runCatching is inline.
                if (value.isNullOrBlank()) return null
                // Both ends are parsed with the same default time zone, so their difference is not
                // shifted by the zone offset.
                SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(value)?.time
            }.getOrNull()
        }
    }

}
