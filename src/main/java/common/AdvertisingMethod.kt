package common

/** Method names of a Flutter method channel: each constant's name is the name Dart calls. */
enum class AdvertisingMethod {
    RequestAuthorization,
    GetAdvertisingIdentifier;

    val methodName: String
        get() = name
}
