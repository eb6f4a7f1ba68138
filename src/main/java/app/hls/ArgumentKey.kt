/*
 * Names the arguments of the method calls Dart sends to the player. Each constant's key is the
 * exact string looked up in the call's argument map, so changing a string breaks reading that
 * argument.
 */
package app.hls

/** Argument names of the calls Dart sends on xyz.luan/audioplayers. */
enum class ArgumentKey(val key: String) {
    MasterPlaylistHeaders("masterPlaylistHeaders"),
    MediaPlaylistHeaders("mediaPlaylistHeaders"),
    AudioRefNumber("audioRefNumber"),
    URL("url"),
    ContentId("contentId"),
    Paused("paused"),
    PositionMs("positionMs"),
    BaseTimeMs("baseTimeMs"),
    ElapsedTimeMs("elapsedTimeMs"),
    BufferMs("bufferMs"),
    ContentType("contentType"),
    PlaybackMode("playbackMode"),
    Revision("revision"),
    CachedMediaList("cachedMediaList"),
    PlayedAdIdList("playedAdIdList"),
    PlaybackRate("playbackRate"),
    Allow("allow"),
    Minutes("minutes"),
}
