package common

/** Method names of a Flutter method channel: each constant's name is the name Dart calls. */
enum class CarNavigationMethod {
    IsAndroidAutoConnected;

    val methodName: String
        get() = name
}
