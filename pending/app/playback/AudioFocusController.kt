package app.playback

import android.media.AudioManager
import app.hls.AudioContext

abstract class AudioFocusController {
    abstract fun getPlayerRef(): PlayerController
    abstract fun getFocusType(): AudioContext
    abstract fun setFocusType(focusType: AudioContext)
    abstract fun getOnLoss(): (Boolean) -> Unit
    abstract fun getOnGranted(): () -> Unit
    abstract fun hasFocus(): Boolean
    abstract fun abandonFocus()
    abstract fun pauseOnLoss()
    abstract fun resumeOnFocus()

    fun getAudioManager(): AudioManager = getPlayerRef().getAudioManager()

    /**
     * Permanent loss passes false to onLoss and transient loss passes true. Any other change,
     * including transient loss that allows ducking, is ignored.
     */
    fun onAudioFocusChange(focusChange: Int) {
        getPlayerRef().getContentId()
        getPlayerRef().getPosition()
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> getOnLoss().invoke(false)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> getOnLoss().invoke(true)
            AudioManager.AUDIOFOCUS_GAIN -> getOnGranted().invoke()
        }
    }

    fun requestFocus() {
        // When the player's audio context differs from the stored type, the type is updated and
        // pauseOnLoss runs before focus is checked.
        if (getFocusType() != getPlayerRef().getAudioContext()) {
            setFocusType(getPlayerRef().getAudioContext())
            pauseOnLoss()
        }
        if (hasFocus()) resumeOnFocus() else getOnGranted().invoke()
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
