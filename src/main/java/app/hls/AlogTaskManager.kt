package app.hls

/** The playlist tags PlaylistParser remembers while it walks a playlist to place the ad rolls. */
enum class AlogTaskManager {
    AD_ID,
    START_DISCONTINUITY,
    END_DISCONTINUITY,
    PROGRAM_DATE_TIME,
    ROLL_DATE_TIME,
    END_LIST,
}
