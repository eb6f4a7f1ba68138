/*
 * Owns at most one player built from the constructor's Context, attaches a single listener object
 * to it, and forwards each listener event to the supplied PlayerCallback. An init method must run
 * before the control and query methods have any effect, because every one of them goes through the
 * nullable player field. While that field is null, they do nothing or return a default. Both init
 * methods release any existing player first, so calling them again replaces the player rather than
 * adding a second one. releasePlayer detaches the same listener object before releasing.
 */
package app.playback

import D0.H0_2
import D0.w_2
import T0.D_2
import android.content.Context
import v0.J_2
import v0.K_2
import v0.L_2
import v0.b_2
import v0.j1_2
import v0.y_2

/**
 * audioAttributesProvider is called again on every init, so each new player gets the attributes
 * current at that moment, not those from construction time.
 */
class ExoPlayerHolder(
    private val context: Context,
    private val audioAttributesProvider: () -> b_2,
    private val callback: PlayerCallback
) {

    /**
     * Null until initPlayer or initPlayerDefault runs, and null again after releasePlayer; the
     * exoPlayer getter exposes it read-only so callers can reach the player directly.
     */
    private var player: w_2? = null

    val exoPlayer: w_2?
        get() = player

    /**
     * Each method matches one listener override and receives the same arguments unchanged, so a
     * caller sees player events without registering on the player itself.
     */
    interface PlayerCallback {
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int)
        fun onPositionDiscontinuity(oldPosition: L_2.e_2, newPosition: L_2.e_2, reason: Int)
        fun onPlayerErrorChanged(error: J_2?)
        fun onMediaItemTransition(mediaItem: y_2?, reason: Int)
        fun onIsPlayingChanged(isPlaying: Boolean)
        fun onPlaybackParametersChanged(playbackParameters: K_2)
        fun onRepeatModeChanged(repeatMode: Int)
        fun onPlaybackStateChanged(playbackState: Int)
        fun onPlayerError(error: J_2)
        fun onTimelineChanged(timeline: j1_2, reason: Int)
    }

    /**
     * One object is shared by both init methods and releasePlayer, so q in releasePlayer receives
     * the exact reference that K0 registered.
     */
    private val listener = object : L_2.d_2 {
        override fun D(playWhenReady: Boolean, reason: Int) {
            player?.a()
            callback.onPlayWhenReadyChanged(playWhenReady, reason)
        }

        override fun E(oldPosition: L_2.e_2, newPosition: L_2.e_2, reason: Int) {
            callback.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }

        override fun G(error: J_2?) {
            callback.onPlayerErrorChanged(error)
        }

        override fun I(mediaItem: y_2?, reason: Int) {
            callback.onMediaItemTransition(mediaItem, reason)
        }

        override fun K(isPlaying: Boolean) {
            player?.a()
            player?.l()
            callback.onIsPlayingChanged(isPlaying)
        }

        override fun e(playbackParameters: K_2) {
            callback.onPlaybackParametersChanged(playbackParameters)
        }

        override fun h(repeatMode: Int) {
            callback.onRepeatModeChanged(repeatMode)
        }

        override fun k(playbackState: Int) {
            player?.x0()
            player?.l()
            callback.onPlaybackStateChanged(playbackState)
        }

        override fun q(error: J_2) {
            callback.onPlayerError(error)
        }

        override fun t(timeline: j1_2, reason: Int) {
            callback.onTimelineChanged(timeline, reason)
        }
    }

    /**
     * Builds through the builder's g with the given loadControl. It then applies the provider's
     * current attributes with true as the second argument, calls P0(true) and registers the
     * listener.
     */
    fun initPlayer(loadControl: H0_2) {
        releasePlayer()
        
        val builder = w_2.b_2(context).g(loadControl)
        
        player = builder.f().apply {
            o0(audioAttributesProvider(), true)
            P0(true)
            K0(listener)
        }
    }

    /**
     * Same steps as initPlayer except that no loadControl is given to the builder, so the
     * builder's own setting applies.
     */
    fun initPlayerDefault() {
        releasePlayer()
        player = w_2.b_2(context).f().apply {
            o0(audioAttributesProvider(), true)
            P0(true)
            K0(listener)
        }
    }

    /**
     * With no player this only clears the field. Otherwise the listener is detached before
     * release, and the field always ends null so later calls fall back to their defaults.
     */
    fun releasePlayer() {
        player?.apply {
            q(listener)
            release()
        }
        player = null
    }

    fun play() {
        player?.W()
    }

    fun resumePlayback() {
        player?.f()
    }

    fun pausePlayback() {
        player?.a()
        player?.c0()
        player?.pause()
        player?.a()
        player?.c0()
    }

    fun stop() {
        player?.stop()
    }

    fun stopPlayback() {
        player?.a()
        player?.c0()
        player?.h()
        player?.a()
        player?.c0()
    }

    /**
     * Without a player the getters return fixed values: 0 for the position, 1 for the state, and
     * false for the three flags.
     */
    fun getCurrentPosition(): Long = player?.l() ?: 0L
    fun getPlaybackState(): Int = player?.a() ?: 1
    fun isPlaying(): Boolean = player?.L() ?: false
    fun isLoading(): Boolean = player?.Y0() ?: false
    fun getPlayWhenReady(): Boolean = player?.x0() ?: false

    fun setVolume(volume: Float) {
        player?.j(volume)
    }

    fun setRepeatMode(repeatMode: Int) {
        player?.k(repeatMode)
    }

    fun setPlaybackSpeed(speed: Float) {
        player?.g(speed)
    }

    fun seekTo(positionMs: Long) {
        player?.p0(positionMs)
    }

    fun setAudioAttributes(attrs: b_2, handleFocus: Boolean) {
        player?.o0(attrs, handleFocus)
    }

    fun prepare() {
        player?.r()
    }

    fun setMediaItem(item: y_2) {
        player?.a0(item)
    }

    fun setMediaSource(source: D_2) {
        player?.M0(source)
    }

    /**
     * A null positionMs selects V0 with the source alone; any non-null value, 0 included, goes to
     * T0 together with the source.
     */
    fun setMediaSourceAt(source: D_2, positionMs: Long? = null) {
        if (positionMs != null) {
            player?.T0(source, positionMs)
        } else {
            player?.V0(source)
        }
    }
}
