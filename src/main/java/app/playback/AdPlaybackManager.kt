/*
 * Connects playlist parsing and ad events among the player helper, the session and an AlogResult
 * controller that is created on first use. parseM3u records which playlist URL belongs to each
 * content and audio reference pair, then hands the playlist to the controller. playMedia,
 * reloadUrl and restorePlayback later build the same CacheKeys key to choose a URL. The
 * controller's four callbacks return through private handlers to the PlaybackListener, and
 * playerHelper is updated when an ad starts. playMedia and parseM3u repost themselves to the main
 * looper when called from another thread.
 */
package app.playback

import ads.m3u.AdBoundary
import ads.m3u.AdEntry
import ads.m3u.AlogResult
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.hls.BundleKey
import app.hls.CacheKeys
import app.hls.ContentType
import app.hls.PlaylistParser
import java.net.URL

class AdPlaybackManager(
    private val listener: PlaybackListener,
    private val session: PlaybackSession,
    private val playerHelper: AdController,
    private val m3uHelper: PlaylistParser
) {

    /**
     * Maps a makeKey string to the URL parseM3u last stored for that pair; restorePlayback removes
     * single entries and reset clears them all.
     */
    private val pendingUrls = mutableMapOf<String, URL>()
    /**
     * Empty until setParsedM3u runs; each parseM3u passes the current map to the controller.
     */
    private var parsedM3u: Map<String, AdRollType> = emptyMap()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Built lazily on first access, so its callbacks capture this fully constructed manager.
     */
    private val playerController: AlogResult by lazy {
        createController()
    }

    val controller: AlogResult
        get() = playerController

    /**
     * Off the main looper this only posts and returns, so the controller fires later, not before
     * the call returns. On the main looper, a URL stored for the same pair takes precedence over
     * the url argument.
     */
    fun playMedia(url: URL, contentId: String, audioRefNumber: Long, contentType: ContentType) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post {
                playMediaOnMain(url, contentId, audioRefNumber, contentType)
            }
            return
        }
        
        val key = CacheKeys.makeKey(contentId, audioRefNumber)
        val resolvedUrl = pendingUrls[key] ?: url
        
        controller.onAdFired(
            url = resolvedUrl,
            contentId = contentId,
            audioRef = audioRefNumber,
            contentType = contentType
        )
    }

    /**
     * Re-enters playMedia on the main thread, where the looper check passes and the work runs.
     */
    private fun playMediaOnMain(url: URL, contentId: String, audioRefNumber: Long, contentType: ContentType) {
        playMedia(url, contentId, audioRefNumber, contentType)
    }

    fun reset() {
        controller.clearCues()
        pendingUrls.clear()
    }

    /**
     * Consumes the stored URL for the helper's current pair. If one exists, its cue is removed and
     * the entry dropped, so an immediate second call falls through to onPlayerReady.
     */
    fun restorePlayback() {
        val key = CacheKeys.makeKey(playerHelper.contentId, playerHelper.audioRefNumber)
        val pendingUrl = pendingUrls.remove(key)
        if (pendingUrl != null) {
            controller.removeCueFor(pendingUrl, playerHelper.contentId, playerHelper.audioRefNumber)
        } else {
            controller.onPlayerReady(playerHelper)
        }
    }

    /**
     * For podcasts the result is isSuppressAds alone. Otherwise an ad counts as playing while the
     * adjusted position is below durationOfAds: 12000 against 30000 gives true, 30000 against
     * 30000 gives false, and a null on either side gives false.
     */
    fun isAdPlaying(): Boolean {
        if (session.getContentType() == ContentType.Podcast) {
            return playerHelper.isSuppressAds
        }
        val durationOfAds = playerHelper.durationOfAds
        val playerTime = playerHelper.adjustedPositionMs
        return if (durationOfAds != null && playerTime != null) {
            playerTime < durationOfAds
        } else {
            false
        }
    }

    fun logDebug(message: String) {
        logger.isLoggable()
    }

    /**
     * Falls back to the helper's own url when parseM3u has stored nothing for the current pair.
     */
    fun reloadUrl() {
        val key = CacheKeys.makeKey(playerHelper.contentId, playerHelper.audioRefNumber)
        val pendingUrl = pendingUrls[key] ?: playerHelper.url
        controller.maySetEvents(
            playerHelper = playerHelper,
            playlistUrl = pendingUrl,
            contentId = playerHelper.contentId,
            audioRef = playerHelper.audioRefNumber
        )
    }

    /**
     * Missing ids come first from the Bundle the session finds for the url, then from the helper,
     * so the map key and the controller call use the same pair. Bundle.getLong returns 0 for an
     * absent key, so a found bundle without an audio reference yields 0, not the helper's value.
     */
    fun parseM3u(
        url: URL,
        m3u: String,
        contentId: String? = null,
        audioRefNumber: Long? = null,
        forceParseTimeline: Boolean = true
    ) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post {
                parseM3uOnMain(url, m3u, contentId, audioRefNumber, forceParseTimeline)
            }
            return
        }

        val bundle = session.findBundle(url, contentId, audioRefNumber)
        val finalContentId = contentId ?: bundle?.getString(BundleKey.ContentId.key) ?: playerHelper.contentId
        val finalAudioRef = audioRefNumber ?: bundle?.getLong(BundleKey.AudioRefNumber.key) ?: playerHelper.audioRefNumber
        val usedKeyUrl = url

        val keyForMap = CacheKeys.makeKey(finalContentId, finalAudioRef)
        // Stored before parsing, so later playMedia and reloadUrl calls for this pair use this
        // URL, replacing any earlier entry.
        pendingUrls[keyForMap] = usedKeyUrl
        logDebug("parseM3u: incomingUrl=$url usedKeyUrl=$usedKeyUrl playerUrl=${playerHelper.url}")

        controller.parsePlaylist(
            url = usedKeyUrl,
            m3u = m3u,
            contentId = finalContentId,
            audioRef = finalAudioRef,
            contentType = session.getContentType(),
            playbackMode = session.getPlaybackMode(),
            playerHelper = playerHelper,
            adRollTypeMap = parsedM3u,
            activateCompanionImg = forceParseTimeline
        )

        // Fires only for the pair the helper is currently on, and only once its durationMs is
        // above 0.
        if (session.getContentType() == ContentType.Podcast &&
            finalContentId == playerHelper.contentId &&
            finalAudioRef == playerHelper.audioRefNumber &&
            playerHelper.durationMs > 0
        ) {
            listener.onPodcastReady(finalContentId, finalAudioRef)
        }
    }

    private fun parseM3uOnMain(url: URL, m3u: String, contentId: String?, audioRefNumber: Long?, forceParseTimeline: Boolean) {
        parseM3u(url, m3u, contentId, audioRefNumber, forceParseTimeline)
    }

    /**
     * Replaces the whole map; only later parseM3u calls pass the new one to the controller.
     */
    fun setParsedM3u(m3u: String) {
        parsedM3u = m3uHelper.parseAdPositions(m3u)
    }

    private fun createController(): AlogResult {
        return AlogResult(
            onCompanionImg = { contentId, audioRefNumber, cue, contentType ->
                onAdStart(contentId, audioRefNumber, cue, contentType)
            },
            onAdTracking = { contentId, audioRefNumber, tracking ->
                onAdPodsLoaded(contentId, audioRefNumber, tracking)
            },
            onAdReplacement = { contentId, audioRefNumber, isStart, playerTime, rollType, adId ->
                onAdRollEvent(contentId, audioRefNumber, isStart, playerTime, rollType, adId)
            },
            onCMBoundary = { contentId, audioRefNumber, event, boundary ->
                onAdBoundary(contentId, audioRefNumber, event, boundary)
            }
        )
    }

    private fun onAdStart(contentId: String, audioRefNumber: Long, cue: AdEntry, contentType: ContentType) {
        listener.onAdStart(contentId, audioRefNumber, cue, contentType)
    }

    private fun onAdPodsLoaded(contentId: String, audioRefNumber: Long, tracking: List<*>) {
        listener.onAdTrackingPathsLoaded(contentId, audioRefNumber, tracking)
    }

    /**
     * A podcast mid-roll start first reports progress 0, 0 with true. The helper then records
     * every start, while end events skip both steps and are only forwarded.
     */
    private fun onAdRollEvent(contentId: String, audioRefNumber: Long, isStart: Boolean, playerTime: Double, rollType: AdRollType, adId: String) {
        if (isStart && session.getContentType() == ContentType.Podcast && rollType == AdRollType.MID_ROLL) {
            listener.onPlaybackProgress(contentId, audioRefNumber, 0L, 0L, true)
        }
        
        if (isStart) {
            playerHelper.startAd(audioRefNumber, adId, playerTime, rollType)
        }

        listener.onAdRollEvent(contentId, audioRefNumber, isStart, playerTime, session.getContentType(), rollType, adId)
    }

    /**
     * The event is dropped when the helper has no adjusted position, because the listener call
     * needs a player time.
     */
    private fun onAdBoundary(contentId: String, audioRefNumber: Long, event: AdEntry, boundary: AdBoundary) {
        val playerTime = playerHelper.adjustedPositionMs
        if (playerTime != null) {
            listener.onAdBoundary(contentId, audioRefNumber, event, boundary, playerTime)
        }
    }

    companion object {
        private val logger = AdLogger()
    }

    /**
     * Level 3 is Log.DEBUG, so this reports whether debug output is enabled for the AdService tag.
     */
    class AdLogger {
        fun isLoggable(): Boolean = Log.isLoggable("AdService", 3)
    }
}
