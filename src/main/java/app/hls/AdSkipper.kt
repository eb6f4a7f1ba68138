/*
 * Acts as an OkHttp interceptor that answers some requests locally and adjusts headers on the
 * rest. intercept tries, in order, the short-lived response cache, the playlist cache (whose body
 * still passes through rewritePrerollBody), and the stored skip target, which is answered with a
 * fixed stub playlist. Failing those, it forwards the request with the headers that selectHeaders
 * picks. Callers feed it state through the setters, updateHeaders and the cache methods, and most
 * methods that touch this shared state hold this object's monitor. Content registration, hit
 * counts and rewritten-URL tracking are bookkeeping that callers read back; intercept never
 * consults them.
 */
package app.hls

import android.os.SystemClock
import java.net.URI
import java.net.URL
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * authProvider, when set, supplies the current content id and audio reference number;
 * matchSkipTarget treats a null pair or a null id as an empty id and 0.
 */
internal class AdSkipper(
    private val authProvider: (() -> Pair<String?, Long>?)? = null,
) : Interceptor {
    /**
     * remainingHits is how many more reads the entry serves. fetchedAtMs uses the elapsedRealtime
     * clock, so the TTL check does not shift when wall-clock time changes.
     */
    data class CachedPlaylist(
        val body: String,
        val fetchedAtMs: Long,
        val remainingHits: Int,
    )

    /**
     * headers is a snapshot of the chosen map or null; authToken is non-null only when it is
     * non-blank and the URL qualifies.
     */
    data class HeaderSelection(
        val headers: Map<String, String?>?,
        val authToken: String?,
    )

    data class CachedResponse(
        val body: ByteArray,
        val contentType: String?,
        val fetchedAtMs: Long,
        val remainingHits: Int,
    )

    /**
     * A request matches only when its URL parses equal to uri and the session's content id and
     * audio reference number both equal these fields.
     */
    data class SkipTarget(
        val uri: URI,
        val contentId: String,
        val audioRefNumber: Long,
        val matchedLogEmitted: Boolean = false,
    )

    private var prerollUrl: String? = null
    private var mediaListUrl: String? = ""
    /**
     * It is dropped when matchSkipTarget or resetSkipTarget sees a different session, or when
     * setMediaListUrl receives a different non-blank URL.
     */
    private var skipTarget: SkipTarget? = null
    private var authToken: String? = null
    private var prerollHeaders: MutableMap<String, String?>? = null
    private var mediaListHeaders: MutableMap<String, String?>? = null

    private val activeContentIds = LinkedHashSet<String>()
    private val hitCounts = LinkedHashMap<String, Int>()
    private val playlistCache = LinkedHashMap<String, CachedPlaylist>()
    private val responseCache = LinkedHashMap<String, CachedResponse>()
    private val rewrittenUrls = LinkedHashSet<String>()
    private val stubPlaylist =
        """
        #EXTM3U
        #EXT-X-VERSION:6
        #EXT-X-TARGETDURATION:5
        #EXT-X-ALLOW-CACHE:NO
        #EXT-X-DISCONTINUITY-SEQUENCE:0
        """.trimIndent()

    /**
     * This leaves caches, headers, URLs and the skip target untouched; only content bookkeeping is
     * reset.
     */
    @Synchronized
    fun clearState() {
        activeContentIds.clear()
        hitCounts.clear()
    }

    @Synchronized
    fun getPrerollUrl(): String? = prerollUrl

    @Synchronized
    fun getAuthToken(): String? = authToken

    @Synchronized
    fun setAuthToken(value: String?) { authToken = value }

    @Synchronized
    fun getMediaListUrl(): String? = mediaListUrl

    @Synchronized
    fun setPrerollUrl(value: String?) { prerollUrl = value }

    @Synchronized
    fun setMediaListUrl(value: String?) {
        // This runs before the assignment so the target is compared with the incoming URL; a null
        // or blank value keeps the target.
        clearSkipTargetIfMismatch(value)
        mediaListUrl = value
    }

    @Synchronized
    fun setSkipTarget(
        url: URL? = null,
        contentId: String? = null,
        audioRefNumber: Long? = null,
    ) {
        // A null url clears the target. A missing id and number default to empty and 0, which
        // match a session whose provider returns null.
        skipTarget = url?.let {
            SkipTarget(
                uri = it.toURI(),
                contentId = contentId ?: "",
                audioRefNumber = audioRefNumber ?: 0L,
            )
        }
    }

    @Synchronized
    fun getHitCount(contentId: String?): Int {
        if (contentId.isNullOrBlank()) return 0
        return hitCounts[contentId] ?: 0
    }

    @Synchronized
    fun isActiveContent(contentId: String?): Boolean {
        if (contentId.isNullOrBlank()) return false
        return contentId in activeContentIds
    }

    // Returns the skip target when the request hits it for the current session; a target from another session is dropped.
    fun matchSkipTarget(requestUrl: HttpUrl): SkipTarget? {
        // The provider is invoked before the lock is taken, so it runs without holding this
        // object's monitor.
        val auth = authProvider?.invoke()
        synchronized(this) {
            val target = skipTarget ?: return null
            if (!urlEquals(requestUrl, target.uri.toString())) return null
            val requestContentId = auth?.first ?: ""
            val requestAudioRefNumber = auth?.second ?: 0L
            if (target.contentId != requestContentId ||
                target.audioRefNumber != requestAudioRefNumber
            ) {
                skipTarget = null
                return null
            }
            // The flag flips once, on the first match. The returned value is the copy read before
            // the flip, so on that first match it still carries false.
            if (!target.matchedLogEmitted) {
                skipTarget = target.copy(matchedLogEmitted = true)
            }
            return target
        }
    }

    fun stubPlaylistBody(): ResponseBody =
        stubPlaylist.toResponseBody("application/vnd.apple.mpegurl".toMediaType())

    @Synchronized
    fun resetSkipTarget(currentContentId: String, currentAudioRefNumber: Long) {
        // The target is kept only if both fields equal the current session's values; any
        // difference clears it.
        val target = skipTarget ?: return
        if (target.contentId == currentContentId &&
            target.audioRefNumber == currentAudioRefNumber
        ) return
        skipTarget = null
    }

    private fun clearSkipTargetIfMismatch(candidatePlaylistUrl: String?) {
        val target = skipTarget ?: return
        if (candidatePlaylistUrl.isNullOrBlank()) return
        // The comparison goes through HttpUrl parsing, so URLs that canonicalize the same, such as
        // differing only in host case, count as equal.
        if (matchesUrl(target.uri.toString(), candidatePlaylistUrl)) return
        skipTarget = null
    }

    @Synchronized
    fun getCachedPlaylist(url: String): String? {
        // Each read consumes one hit. Example: an entry stored with hits 2 is returned and kept
        // with 1, then returned again and removed, and the third read misses. An entry older than
        // 10 000 ms is removed and misses whatever its hits.
        val entry = playlistCache[url] ?: return null
        val ageMs = SystemClock.elapsedRealtime() - entry.fetchedAtMs
        if (ageMs > PLAYLIST_CACHE_TTL_MS) {
            playlistCache.remove(url)
            return null
        }
        val newHits = entry.remainingHits - 1
        if (newHits <= 0) {
            playlistCache.remove(url)
        } else {
            playlistCache[url] = entry.copy(remainingHits = newHits)
        }
        return entry.body
    }

    @Synchronized
    fun getCachedResponse(url: String): CachedResponse? {
        // Same TTL and hit rules as getCachedPlaylist. It returns the whole entry so that
        // intercept can restore the content type.
        val entry = responseCache[url] ?: return null
        val ageMs = SystemClock.elapsedRealtime() - entry.fetchedAtMs
        if (ageMs > PLAYLIST_CACHE_TTL_MS) {
            responseCache.remove(url)
            return null
        }
        val newHits = entry.remainingHits - 1
        if (newHits <= 0) {
            responseCache.remove(url)
        } else {
            responseCache[url] = entry.copy(remainingHits = newHits)
        }
        return entry
    }

    @Synchronized
    fun cachePlaylist(url: String, body: String, hits: Int) {
        // This overwrites any entry for the URL and restarts its clock. Hits below 1, including 0
        // or negative values, become 1, so the entry serves at least one read.
        playlistCache[url] =
            CachedPlaylist(
                body = body,
                fetchedAtMs = SystemClock.elapsedRealtime(),
                remainingHits = hits.coerceAtLeast(1),
            )
    }

    @Synchronized
    fun cacheResponse(url: String, body: ByteArray, contentType: String?, hits: Int) {
        responseCache[url] =
            CachedResponse(
                body = body,
                contentType = contentType,
                fetchedAtMs = SystemClock.elapsedRealtime(),
                remainingHits = hits.coerceAtLeast(1),
            )
    }

    @Synchronized
    fun selectHeaders(url: HttpUrl): HeaderSelection {
        // Name checks on the last path segment win over endpoint checks, and medialist is tested
        // before playlist. Example: a path ending in medialist.m3u8 on the preroll host gets the
        // media-list headers.
        val last = url.pathSegments.lastOrNull()?.lowercase(Locale.ROOT)
        val base =
            when {
                last?.contains("medialist") == true -> mediaListHeaders
                last?.contains("playlist") == true -> prerollHeaders
                sameEndpoint(url, prerollUrl) -> prerollHeaders
                sameEndpoint(url, mediaListUrl) -> mediaListHeaders
                else -> null
            }
        // The map is copied so the caller iterates a snapshot while updateHeaders may mutate the
        // stored maps.
        val headers = base?.toMap()
        // A blank token counts as none, so intercept strips the header. The token is only sent
        // to the requests the headers above are chosen for: playlists and media lists by name, or
        // the preroll or media-list endpoints.
        val forPlaylist = last?.contains("medialist") == true || last?.contains("playlist") == true ||
            sameEndpoint(url, prerollUrl) || sameEndpoint(url, mediaListUrl)
        val token = authToken?.takeIf { it.isNotBlank() && forPlaylist }
        return HeaderSelection(headers, token)
    }

    fun isMasterPlaylist(body: String): Boolean {
        // Only the stream-info tag marks a master playlist here; media playlists lack it.
        return body.contains("#EXT-X-STREAM-INF")
    }

    // With preroll=3, an incomplete media playlist from another endpoint is replaced by an empty VOD playlist.
    fun rewritePrerollBody(requestUrl: HttpUrl, body: String): String {
        val prerollTarget = prerollUrl ?: return body
        val prerollHttpUrl = prerollTarget.toHttpUrlOrNull() ?: return body
        val preroll = prerollHttpUrl.queryParameter("preroll")
        if (preroll != "3") return body
        // Bodies from the preroll URL's own scheme, host and port are left alone; only other
        // endpoints are rewritten.
        if (sameEndpoint(requestUrl, prerollUrl)) return body
        if (isMasterPlaylist(body)) return body
        val hasHeader = body.contains("#EXTM3U")
        val hasVersion = body.contains("#EXT-X-VERSION")
        val hasPlaylistType = body.contains("#EXT-X-PLAYLIST-TYPE:VOD")
        val hasEndlist = body.contains("#EXT-X-ENDLIST")
        // All four tags must be present for the body to be kept. Example: a playlist with header
        // and version but no ENDLIST tag is replaced.
        if (hasHeader && hasVersion && hasPlaylistType && hasEndlist) return body
        synchronized(this) {
            // The URL is recorded so that removeRewrittenUrl can later report and consume it once.
            rewrittenUrls.add(requestUrl.toString())
        }
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n" +
            "#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-ENDLIST\n"
    }

    @Synchronized
    fun updateHeaders(
        prerollHeaders: Map<String, String?>?,
        mediaListHeaders: Map<String, String?>?,
    ) {
        // For each map, null clears the stored map and the token, an empty map changes nothing,
        // and otherwise entries merge: a null value removes its key and any other value sets it.
        // The auth-token key, matched without case, goes into authToken instead of the map. The
        // media-list map is processed second, so its token, or its null, wins over the preroll
        // one.
        if (prerollHeaders == null) {
            this.prerollHeaders = null
            authToken = null
        } else if (prerollHeaders.isNotEmpty()) {
            val prerollMap = this.prerollHeaders ?: LinkedHashMap()
            for ((key, value) in prerollHeaders) {
                if (key.equals("X-Solvolor-AuthToken", ignoreCase = true)) {
                    authToken = value
                    continue
                }
                if (value == null) {
                    prerollMap.remove(key)
                } else {
                    prerollMap[key] = value
                }
            }
            this.prerollHeaders = prerollMap
        }
        if (mediaListHeaders == null) {
            this.mediaListHeaders = null
            authToken = null
        } else if (mediaListHeaders.isNotEmpty()) {
            val mediaListMap = this.mediaListHeaders ?: LinkedHashMap()
            for ((key, value) in mediaListHeaders) {
                if (key.equals("X-Solvolor-AuthToken", ignoreCase = true)) {
                    authToken = value
                    continue
                }
                if (value == null) {
                    mediaListMap.remove(key)
                } else {
                    mediaListMap[key] = value
                }
            }
            this.mediaListHeaders = mediaListMap
        }
    }

    @Synchronized
    fun registerContent(contentId: String?) {
        // Every registration is counted, repeats included, while the set keeps one entry per id;
        // blank ids are ignored.
        if (contentId.isNullOrBlank()) return
        activeContentIds.add(contentId)
        val nextCount = (hitCounts[contentId] ?: 0) + 1
        hitCounts[contentId] = nextCount
    }

    fun isPlaylistRequest(requestUrl: HttpUrl): Boolean {
        // An endpoint match ignores the path. Otherwise a whole path segment must equal one of the
        // three names after lowercasing, unlike selectHeaders, which tests containment in the last
        // segment only.
        val segments = requestUrl.pathSegments.map { it.lowercase(Locale.ROOT) }
        if (sameEndpoint(requestUrl, prerollUrl) ||
            sameEndpoint(requestUrl, mediaListUrl)
        ) {
            return true
        }
        if (segments.isNotEmpty() &&
            segments.any {
                it == "playlist.m3u8" || it == "playlist" || it == "medialist"
            }
        ) {
            return true
        }
        return false
    }

    private fun matchesUrl(url: String, candidateUrl: String?): Boolean {
        val httpUrl = url.toHttpUrlOrNull() ?: return false
        return urlEquals(httpUrl, candidateUrl)
    }

    private fun urlEquals(requestUrl: HttpUrl, candidateUrl: String?): Boolean {
        // The candidate is parsed and compared with HttpUrl equality; a null or unparsable
        // candidate never matches.
        return candidateUrl?.toHttpUrlOrNull() == requestUrl
    }

    @Synchronized
    fun removeActiveContent(contentId: String?): Boolean {
        if (contentId.isNullOrBlank()) return false
        // Only the id is removed from the set; its hit count stays.
        val removed = activeContentIds.remove(contentId)
        return removed
    }

    @Synchronized
    fun removeRewrittenUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return rewrittenUrls.remove(url)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val rawUrl = chain.request().url.toString()
        // The response cache is checked first, so a URL present in both caches is served from it
        // and its playlist entry is not consumed.
        val cachedResponse = getCachedResponse(rawUrl)
        if (cachedResponse != null) {
            val builder =
                Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_2)
                    .code(200)
                    .message("OK")
                    .body(
                        cachedResponse.body.toResponseBody(
                            cachedResponse.contentType?.toMediaType(),
                        ),
                    )
            val contentType = cachedResponse.contentType
            if (contentType != null) {
                // The media type is already on the body; this header also exposes it to code that
                // reads response headers.
                builder.addHeader("content-type", contentType)
            }
            return builder.build()
        }
        val cachedBody = getCachedPlaylist(rawUrl)
        if (cachedBody != null) {
            val rewritten = rewritePrerollBody(chain.request().url, cachedBody)
            return Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_2)
                .code(200)
                .message("OK")
                .body(rewritten.toResponseBody("application/vnd.apple.mpegurl".toMediaType()))
                .addHeader("content-type", "application/vnd.apple.mpegurl")
                .build()
        }
        // This check runs after both caches, so a cached URL is answered from cache even if it
        // equals the target.
        val skipTarget = matchSkipTarget(chain.request().url)
        if (skipTarget != null) {
            return Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_2)
                .code(200)
                .message("")
                .body(stubPlaylistBody())
                .build()
        }
        val selection = selectHeaders(chain.request().url)
        val headers = selection.headers
        if (headers == null && selection.authToken == null) {
            // With neither headers nor token, the request goes out unchanged, including any token
            // header it already carries.
            return chain.proceed(chain.request())
        }
        val builder = chain.request().newBuilder()
        val token = selection.authToken
        // Any token already on the request is replaced or stripped, so only the selected token
        // reaches the server.
        if (token != null) {
            builder.header("X-Solvolor-AuthToken", token)
        } else {
            builder.removeHeader("X-Solvolor-AuthToken")
        }
        // User-Agent replaces any existing value, while other keys are appended, so a key already
        // on the request ends up with two values.
        for ((key, value) in headers ?: emptyMap()) {
            if (value == null) {
                builder.removeHeader(key)
            } else if (key.equals("User-Agent", ignoreCase = true)) {
                builder.header(key, value)
            } else {
                builder.addHeader(key, value)
            }
        }
        val request = builder.build()
        return chain.proceed(request)
    }

    /**
     * Example: two https URLs on one host with no explicit port both get port 443 and match, even
     * with different paths and queries.
     */
    private fun sameEndpoint(requestUrl: HttpUrl, candidateUrl: String?): Boolean {
        val candidate = candidateUrl?.toHttpUrlOrNull() ?: return false
        return requestUrl.scheme == candidate.scheme &&
            requestUrl.host == candidate.host &&
            requestUrl.port == candidate.port
    }

    companion object {
        /**
         * This limit is shared by both caches.
         */
        private const val PLAYLIST_CACHE_TTL_MS = 10_000L
    }
}
