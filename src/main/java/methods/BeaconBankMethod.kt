package methods

/** Method names of a Flutter method channel: each constant's name is the name Dart calls. */
enum class BeaconBankMethod {
    ServiceStart,
    RegisterFCMToken;

    fun methodName(): String = name
}
