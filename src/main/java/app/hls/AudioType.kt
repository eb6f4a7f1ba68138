package app.hls

/** Whether a source is a file (known duration) or a live stream (OnAudioType). */
enum class AudioType {
    File,
    Streaming,
}
