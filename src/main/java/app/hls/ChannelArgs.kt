package app.hls

import io.flutter.plugin.common.MethodCall

/** Reading the arguments Dart sends. */
object ChannelArgs {
    /** Dart ints arrive as Integer or Long depending on their size. */
    fun asLong(value: Any?): Long? = (value as? Number)?.toLong()

    /** "lowLatency" gives "LOW_LATENCY", the name of the enum constant. */
    fun toConstantCase(value: String): String =
        value.replace(Regex("([a-z])([A-Z]+)"), "$1_$2")
            .replace(Regex("([A-Z])([A-Z][a-z])"), "$1_$2")
            .uppercase()

    /** The AudioContextAndroid Dart sends with setAudioContext. */
    fun audioContext(call: MethodCall): AudioContextAndroid =
        AudioContextAndroid(
            isSpeakerphoneOn = call.argument<Boolean>("isSpeakerphoneOn") ?: error("isSpeakerphoneOn is required"),
            stayAwake = call.argument<Boolean>("stayAwake") ?: error("stayAwake is required"),
            contentType = call.argument<Int>("contentType") ?: error("contentType is required"),
            usageType = call.argument<Int>("usageType") ?: error("usageType is required"),
            audioFocus = call.argument<Int>("audioFocus") ?: error("audioFocus is required"),
            audioMode = call.argument<Int>("audioMode") ?: error("audioMode is required"),
        )
}
