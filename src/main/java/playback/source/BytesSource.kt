package playback.source

/** Audio handed over as bytes (setSourceBytes, SetSource of type "BytesSource"). */
class BytesSource(val bytes: ByteArray) : JobParams
