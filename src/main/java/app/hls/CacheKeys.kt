/*
 * Builds cache keys as "contentId:sequence", optionally prefixed by the URL and "#".
 */
package app.hls

import java.net.URL

object CacheKeys {
  fun makeKey(contentId: String, mediaSequence: Long) = "$contentId:$mediaSequence"
  fun makeUrlKey(url: URL, contentId: String, mediaSequence: Long) =
    "$url#${makeKey(contentId, mediaSequence)}"
}
