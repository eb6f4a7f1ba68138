package app.hls

/** What happens when playback completes; Dart sends "ReleaseMode.release" and the like (setReleaseMode). */
enum class ReleaseMode {
    RELEASE,
    LOOP,
    STOP,
}
