/*
 * Holds Android audio playback settings with media-playback defaults; toAudioAttributes builds
 * AudioAttributes from only the usage and content type, so the other four fields do not affect its
 * result.
 */
package app.hls

import android.media.AudioAttributes
import android.media.AudioManager

data class AudioContextAndroid(
    val isSpeakerphoneOn: Boolean = false,
    val stayAwake: Boolean = false,
    val contentType: Int = AudioAttributes.CONTENT_TYPE_MUSIC,
    val usageType: Int = AudioAttributes.USAGE_MEDIA,
    val audioFocus: Int = AudioManager.AUDIOFOCUS_GAIN,
    val audioMode: Int = AudioManager.MODE_NORMAL
) {
    fun toAudioAttributes(): AudioAttributes = AudioAttributes.Builder()
        .setUsage(usageType)
        .setContentType(contentType)
        .build()
}
