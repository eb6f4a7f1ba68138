package app.playback

import app.hls.AudioContextAndroid
import playback.source.JobParams

/** What PlayerController drives of any player: load, prepare, start, pause, seek, volumes. */
interface PlaybackBackend {
    fun load(source: JobParams)

    fun prepare()

    fun start()

    fun pause()

    fun stop()

    fun release()

    fun dispose()

    fun seekTo(position: Int)

    fun setVolumes(left: Float, right: Float)

    fun setLooping(looping: Boolean)

    fun setAudioContext(audioContext: AudioContextAndroid)

    fun getQuality(): Int?

    fun getDuration(): Int?
}
