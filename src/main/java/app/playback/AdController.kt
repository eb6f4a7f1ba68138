package app.playback

import ads.m3u.AdRecord
import android.os.Bundle
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import app.hls.BundleKey
import app.hls.ContentType
import app.hls.PlaybackMode
import java.net.URL

/**
 * The item the player holds, as the ad code sees it: its URL and ids, the ads parsed from its
 * playlists, which of them have played, and the player's timeline window, on which AlogResult
 * places the ad boundaries.
 */
class AdController(val player: ExoPlayer) {
    var url: URL? = null
    var contentId: String = ""
    var audioRefNumber: Long = 0L
    var contentType: ContentType = ContentType.Radio
        private set
    var playbackMode: PlaybackMode = PlaybackMode.Live
        private set

    /** The content's length in ms as the last parsed playlist gives it (ads of a podcast left out). */
    var durationMs: Long = 0L

    /** Set while a replacement ad plays (AlogResult sets it at each ad start). */
    var isSuppressAds: Boolean = false

    private val ads = mutableListOf<AdRecord>()
    private val playedAdIds = mutableSetOf<String>()
    private var currentAdId: String? = null

    fun reset() {
        ads.clear()
        playedAdIds.clear()
        currentAdId = null
        isSuppressAds = false
        durationMs = 0L
    }

    fun setPlaybackType(contentType: ContentType, playbackMode: PlaybackMode) {
        this.contentType = contentType
        this.playbackMode = playbackMode
    }

    fun storeAdInfo(url: String, contentId: String, audioRefNumber: Long, ads: List<AdRecord>) {
        if (contentId != this.contentId || audioRefNumber != this.audioRefNumber) return
        this.ads += ads
    }

    fun isAdPlayed(adId: String): Boolean = adId in playedAdIds

    fun markAdPlayed(adId: String) {
        playedAdIds += adId
    }

    fun startAd(audioRefNumber: Long, adId: String, playerTime: Double, rollType: AdRollType) {
        if (audioRefNumber == this.audioRefNumber) currentAdId = adId
    }

    fun clearAd(adId: String) {
        if (currentAdId == adId) {
            currentAdId = null
            isSuppressAds = false
        }
    }

    /** The ads played so far, for the next play (PlaylistParser.removePlayedAds). */
    val playedAdIdList: List<String>
        get() = playedAdIds.toList()

    private fun window(): Timeline.Window? {
        val timeline = player.currentTimeline
        if (timeline.isEmpty) return null
        return timeline.getWindow(player.currentMediaItemIndex, Timeline.Window())
    }

    /** The wall-clock time (epoch ms) at which the window starts; 0 when the stream gives none. */
    val timelineDurationMs: Long
        get() = window()?.windowStartTimeMs?.takeIf { it != C.TIME_UNSET } ?: 0L

    /** The window's length in ms. */
    val durationOrPeriod: Long
        get() = window()?.durationMs?.takeIf { it != C.TIME_UNSET } ?: 0L

    /** The wall-clock time (epoch ms) of the playing position, for streams that carry program dates; a podcast's position in its media. */
    val adjustedPositionMs: Long?
        get() = if (contentType == ContentType.Podcast) player.currentPosition
            else window()?.windowStartTimeMs?.takeIf { it != C.TIME_UNSET }?.let { it + player.currentPosition }

    /** The length of the pre-rolls in ms: ads play while the position is below it. */
    val durationOfAds: Long?
        get() = ads.filter { it.adRollType == AdRollType.PRE_ROLL }
            .takeIf { it.isNotEmpty() }
            ?.sumOf { (it.duration * 1000).toLong() }

    fun getExtras(): Bundle = Bundle().apply {
        putString(BundleKey.URL.key, url?.toString())
        putString(BundleKey.ContentId.key, contentId)
        putLong(BundleKey.AudioRefNumber.key, audioRefNumber)
    }
}
