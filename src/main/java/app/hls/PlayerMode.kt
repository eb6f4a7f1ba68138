package app.hls

/** The player kind Dart asks for (setPlayerMode); only MEDIA_PLAYER is served by ExoPlayer. */
enum class PlayerMode {
    MEDIA_PLAYER,
    LOW_LATENCY,
}
