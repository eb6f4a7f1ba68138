package app.playback

import ads.m3u.AdBoundary
import ads.m3u.AdEntry
import app.hls.ContentType

/** What AdPlaybackManager reports of the ads of the item playing. */
interface PlaybackListener {
    fun onPodcastReady(contentId: String, audioRefNumber: Long)

    fun onAdStart(contentId: String, audioRefNumber: Long, entry: AdEntry, contentType: ContentType)

    fun onAdTrackingPathsLoaded(contentId: String, audioRefNumber: Long, tracking: List<*>)

    fun onPlaybackProgress(contentId: String, audioRefNumber: Long, liveStreamTime: Long?, position: Long?, isAdPlaying: Boolean)

    fun onAdRollEvent(
        contentId: String,
        audioRefNumber: Long,
        isStart: Boolean,
        playerTime: Double,
        contentType: ContentType,
        rollType: AdRollType,
        adId: String,
    )

    fun onAdBoundary(contentId: String, audioRefNumber: Long, entry: AdEntry, boundary: AdBoundary, playerTime: Long)
}
