package ads.m3u

import app.playback.AdRollType
import java.util.Date

/**
 * One ad segment of a playlist as M3uAdParser reads it: the lines between two #EXTINF lines,
 * with the ad tags (#EXT-X-AD-ID, #EXT-X-DURATION, tracking and companion tags) found there.
 */
class AdEntry {
    var adId: String = ""
    var adRollType: AdRollType = AdRollType.UNDEFINED
    /** Seconds, from #EXT-X-DURATION. */
    var duration: Double = 0.0
    var startDate: Date = Date(0)
    var endDate: Date = Date(0)
    var impressions: List<String> = emptyList()
    var adTracking: List<String> = emptyList()
    var trackingEventStart: List<String> = emptyList()
    var trackingEventFq: List<String> = emptyList()
    var trackingEventMp: List<String> = emptyList()
    var trackingEventTq: List<String> = emptyList()
    var trackingEventEnd: List<String> = emptyList()
    var companionImagePath: String = ""
    var companionImageTracking: List<String> = emptyList()
    var companionLink: String = ""
    var companionClickTracking: List<String> = emptyList()
    var segmentUrl: String = ""
    var isDiscontinuity: Boolean = false
    var hasAdTracking: Boolean = false

    val hasAdId: Boolean
        get() = adId.isNotEmpty()

    /** Only segments tagged with an ad id are kept as ads. */
    val isValid: Boolean
        get() = hasAdId

    /** An ad id in a discontinuity: the ad replaces the content there and is tracked by quartile. */
    val adReplacement: Boolean
        get() = hasAdId && isDiscontinuity

    val hasCompanion: Boolean
        get() = companionImagePath.isNotEmpty()

    fun isSameAd(other: AdEntry): Boolean = adId == other.adId && startDate == other.startDate
}
