package channel

/** Method names of a Flutter method channel: each constant's name is the name Dart calls. */
enum class PlaybackSession {
    InitializeSDKs,
    SendEvent,
    GetParameters;

    fun methodName(): String = name
}
