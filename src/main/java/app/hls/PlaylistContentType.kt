/*
 * Recognises HLS playlist MIME types, ignoring parameters after ';', surrounding spaces and letter
 * case. For example, "Application/X-MPEGURL; charset=utf-8" matches, and a null header gives
 * false.
 */
package app.hls

object PlaylistContentType {
  private val mpegUrlTypes = listOf(
    "application/vnd.apple.mpegurl",
    "application/x-mpegURL",
  )

  fun isHlsContentType(contentType: String?): Boolean {
    val normalized = contentType
      ?.substringBefore(";")
      ?.trim()
      ?.lowercase()
      ?: return false

    return mpegUrlTypes.any { it.lowercase() == normalized }
  }
}
