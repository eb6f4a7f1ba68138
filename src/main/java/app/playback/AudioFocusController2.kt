/*
 * Manages an Android AudioFocusRequest for a PlayerController, built from the player's audio
 * context. The request is built at construction, used to request focus when playback resumes, and
 * abandoned on demand. Both the request result and later focus changes are passed to the inherited
 * onAudioFocusChange.
 */
package app.playback

import android.media.AudioFocusRequest
import android.media.AudioManager
import app.hls.AudioContextAndroid

class AudioFocusController2(
    val player: PlayerController,
    override val onGranted: () -> Unit,
    override val onLoss: (Boolean) -> Unit,
) : AudioFocusController() {

    override val playerRef: PlayerController
        get() = player

    private var config: AudioContextAndroid = player.getAudioContext()

    /**
     * Setting this only replaces the stored context; the existing request keeps its old attributes
     * until pauseOnLoss rebuilds it.
     */
    override var focusType: AudioContextAndroid
        get() {
            return config
        }
        set(value) {
            config = value
        }

    override fun abandonFocus() {
        if (hasFocus()) {
            focusRequest?.let {
                audioManager.abandonAudioFocusRequest(it)
            }
        }
    }

    var focusRequest: AudioFocusRequest? = null
    /**
     * True whenever a request object exists, meaning the context asks for some focus type, not
     * that focus is currently held.
     */
    override fun hasFocus(): Boolean = focusRequest != null

    init {
        // Runs after config is initialised above, so the first request reflects the player's audio
        // context at construction.
        pauseOnLoss()
    }

    override fun resumeOnFocus() {
        playerRef.refreshPlayer()
        playerRef.flushPlayer()
        val result = audioManager.requestAudioFocus(focusRequest!!)
        playerRef.refreshPlayer()
        playerRef.flushPlayer()
        // The immediate request result is handled the same way as a later focus-change callback.
        onAudioFocusChange(result)
    }

    // Rebuilds the focus request; no request is kept when no focus is wanted.
    override fun pauseOnLoss() {
        focusRequest = when (focusType.audioFocus) {
            AudioManager.AUDIOFOCUS_NONE -> null
            else -> AudioFocusRequest.Builder(focusType.audioFocus).apply {
                setAudioAttributes(focusType.toAudioAttributes())
                setOnAudioFocusChangeListener {
                    notifyFocusChange(it)
                }
            }.build()
        }
    }

    private fun notifyFocusChange(focusChange: Int) {
        onAudioFocusChange(focusChange)
    }

}
