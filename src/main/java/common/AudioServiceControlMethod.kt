package common

/** Method names of a Flutter method channel: each constant's name is the name Dart calls. */
enum class AudioServiceControlMethod {
    StopForegroundServiceOnly,
    StopForegroundServiceAndDisposeFlutterEngine;

    val methodName: String
        get() = name
}
