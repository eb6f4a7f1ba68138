/*
 * Minimal job parameters pairing a single URL with a local-playback flag.
 */
package playback.source

data class UrlSource(
    val url: String,
    val isLocal: Boolean
) : JobParams
