/*
 * Groups PlaybackMode values: Live and Chase count as live, TimeFree and TimeFree30 as time-free,
 * and isTimeFreeOrTrial also accepts Trial.
 */
package app.hls

fun app.hls.PlaybackMode.isLiveType(): Boolean {
    return this == app.hls.PlaybackMode.Live || this == app.hls.PlaybackMode.Chase
}

fun app.hls.PlaybackMode.isTimeFreeType(): Boolean {
    return this == app.hls.PlaybackMode.TimeFree || this == app.hls.PlaybackMode.TimeFree30
}

fun app.hls.PlaybackMode.isTimeFreeOrTrial(): Boolean {
    return isTimeFreeType() || this == app.hls.PlaybackMode.Trial
}
