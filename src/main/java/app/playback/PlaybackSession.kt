package app.playback

import android.os.Bundle
import app.hls.BundleKey
import app.hls.ContentType
import app.hls.PlaybackMode
import java.net.URL

/**
 * Playback session state holder.
 *
 * Manages the current playback session configuration including:
 * - Content type and playback mode
 * - Extra bundles
 * - Callback for the play result
 *
 * Acts as a facade delegating position/bundle queries to [AdController].
 */
class PlaybackSession(
    private val playerHelper: AdController
) {

    // Playback state
    private var contentType: ContentType = ContentType.Radio
    private var playbackMode: PlaybackMode = PlaybackMode.Live
    private var autoPlay: Boolean = false
    private var playResultCallback: ((Any?) -> Unit)? = null
    private var extras: List<Bundle> = emptyList()

    // region Bundle Queries

    /**
     * Find a bundle matching the URL, and optionally content ID and audio reference number.
     *
     * Checks the player's current bundle first, then all extras.
     */
    fun findBundle(url: URL, contentId: String?, audioRefNum: Long?): Bundle? {
        // A null contentId or audioRefNum acts as a wildcard. The player's current bundle is
        // checked before any extras.
        val matchesInitial = playerHelper.url == url &&
                (contentId == null || playerHelper.contentId == contentId) &&
                (audioRefNum == null || playerHelper.audioRefNumber == audioRefNum)

        if (matchesInitial) {
            return playerHelper.getExtras()
        }

        // Extras store the URL as a string, so the match uses toString. When several extras match,
        // the first added wins.
        val urlString = url.toString()
        return extras.firstOrNull { bundle ->
            bundle.getString(BundleKey.URL.key) == urlString &&
                    (contentId == null || bundle.getString(BundleKey.ContentId.key) == contentId) &&
                    (audioRefNum == null || bundle.getLong(BundleKey.AudioRefNumber.key) == audioRefNum)
        }
    }

    // endregion

    // region Playback State

    fun startPlayback(
        contentType: ContentType,
        playbackMode: PlaybackMode,
        autoPlay: Boolean,
        playResultCallback: (Any?) -> Unit
    ) {
        this.contentType = contentType
        this.playbackMode = playbackMode
        this.autoPlay = autoPlay
        this.playResultCallback = playResultCallback
        // Extras from the previous session are dropped so findBundle cannot return a stale bundle.
        this.extras = emptyList()
        playerHelper.reset()
        playerHelper.setPlaybackType(contentType, playbackMode)
    }

    fun getAutoPlay(): Boolean = autoPlay

    fun getContentType(): ContentType = contentType

    fun getPlaybackMode(): PlaybackMode = playbackMode

    fun getPlayResultCallback(): ((Any?) -> Unit)? = playResultCallback

    // endregion

    // region Position & Content Info (delegated to player)

    fun getCurrentPosition(): Long = playerHelper.player.currentPosition

    fun seekTo(newPos: Long) {
        playerHelper.player.seekTo(newPos)
    }

    fun getCurrentContentId(): String? = playerHelper.contentId

    fun setContentId(value: String) {
        playerHelper.contentId = value
    }

    // endregion

    // region State modifiers

    fun setAutoPlay(newValue: Boolean) {
        autoPlay = newValue
    }

    fun setContentType(newValue: ContentType) {
        contentType = newValue
    }

    fun setPlaybackMode(newValue: PlaybackMode) {
        playbackMode = newValue
    }

    fun setPlayResultCallback(newValue: ((Any?) -> Unit)?) {
        playResultCallback = newValue
    }

    /**
     * This leaves exactly one extra. addExtras appends instead, keeping earlier bundles first in
     * the search order.
     */
    fun replaceExtras(extras: Bundle) {
        this.extras = listOf(extras)
    }

    fun addExtras(extras: Bundle) {
        this.extras = this.extras + extras
    }

    // endregion

}
