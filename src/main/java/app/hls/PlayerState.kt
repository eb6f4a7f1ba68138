package app.hls

/** The player's state as PlayerHost reports it to Dart (OnPlayerStateChanged). */
enum class PlayerState {
    Playing,
    Paused,
    Buffering,
    Completed,
    None,
}
