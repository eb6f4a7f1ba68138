/*
 * Shares focus-change and focus-request logic among subclasses, which supply the focus calls and
 * the loss and grant reactions. The AudioManager and the audio context are read from the
 * PlayerController. onAudioFocusChange maps system focus changes to onLoss or onGranted.
 * requestFocus reconciles the stored focus type with the player's before deciding. The companion
 * factory returns AudioFocusController2 instances.
 */
package app.playback

import android.media.AudioManager
import app.hls.AudioContextAndroid

abstract class AudioFocusController {
    abstract val playerRef: PlayerController
    abstract var focusType: AudioContextAndroid
    abstract val onLoss: (Boolean) -> Unit
    abstract val onGranted: () -> Unit
    abstract fun hasFocus(): Boolean
    abstract fun abandonFocus()
    abstract fun pauseOnLoss()
    abstract fun resumeOnFocus()

    val audioManager: AudioManager get() = playerRef.audioManager

    /**
     * A full loss passes false to onLoss and a transient loss passes true; gain calls onGranted,
     * and any other code, such as a loss that allows ducking, is ignored.
     */
    fun onAudioFocusChange(focusChange: Int) {
        playerRef.contentId
        playerRef.audioRefNumber
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> onLoss(false)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> onLoss(true)
            AudioManager.AUDIOFOCUS_GAIN -> onGranted()
        }
    }

    fun requestFocus() {
        // When the player's audio context differs from the stored type, the old focus is abandoned,
        // the type is updated and pauseOnLoss runs before focus is checked.
        if (focusType != playerRef.getAudioContext()) {
            abandonFocus()
            focusType = playerRef.getAudioContext()
            pauseOnLoss()
        }
        // When hasFocus is true, playback goes through resumeOnFocus; otherwise onGranted is
        // called directly from here.
        if (hasFocus()) resumeOnFocus() else onGranted()
    }

    companion object {
        val factory = AudioFocusFactory()
    }

    class AudioFocusFactory {
        fun create(player: PlayerController, onGranted: () -> Unit, onLoss: (Boolean) -> Unit): AudioFocusController {
            return AudioFocusController2(player, onGranted, onLoss)
        }
    }
}
