package methods

/** Method names of a Flutter method channel: each constant's name is the name Dart calls. */
enum class Klop2Method {
    Init,
    SetUserAgreement;

    fun methodName(): String = name
}
