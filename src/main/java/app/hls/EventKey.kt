package app.hls

/** Keys of the maps sent back to Dart, as replies and as events. */
enum class EventKey(val key: String) {
    ContentId("contentId"),
    AudioRefNumber("audioRefNumber"),
    Duration("duration"),
    PositionMs("positionMs"),
    LiveStreamTimestamp("liveStreamTimestamp"),
    IsAdPlaying("isAdPlaying"),
    Allowed("allowed"),
    AudioType("audioType"),
    Interrupted("interrupted"),
    PlayerState("playerState"),
    Error("error"),
    AdRollType("adRollType"),
    AdId("adId"),
    Revision("revision"),
    MediaList("mediaList"),
    ContentType("contentType"),
}
