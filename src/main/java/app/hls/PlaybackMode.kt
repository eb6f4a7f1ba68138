package app.hls

/** How a stream is played; [value] is the name Dart sends (SolvolorUrlSource also accepts the constant's name). */
enum class PlaybackMode(val value: String) {
    Live("live"),
    Chase("chase"),
    TimeFree("timeFree"),
    TimeFree30("timeFree30"),
    Trial("trial"),
}
