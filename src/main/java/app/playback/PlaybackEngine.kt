/*
 * Plays items with ExoPlayer, whose HTTP requests run on PlaylistLoader's client, and posts each
 * playlist the loader reads to onMediaPlaylist, where AdPlaybackManager parses it for ads.
 * playContent builds a SolvolorUrlSource and startItem resets all per-item state. Podcast and
 * time-free or trial items then get their media list, cached from Dart or fetched, and play it as
 * HLS; other items go straight to setItem. The first STATE_READY of an item sets prepared and
 * resolves the play-result callback that PlaybackSession holds. A failure tries the item's next
 * URL and then a single fallback. All callbacks run on the main looper.
 */
package app.playback

import ads.CueEvent
import ads.MediaListException
import ads.PlayerException
import ads.SourceName
import ads.SourceUrlResult
import ads.m3u.AdBoundary
import ads.m3u.AdEntry
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.hls.AudioContextAndroid
import app.hls.AudioType
import app.hls.AuthResult
import app.hls.ContentType
import app.hls.PlaybackMode
import app.hls.PlayerState
import app.hls.PlaylistLoader
import app.hls.PlaylistParser
import app.hls.isTimeFreeOrTrial
import java.net.URL
import okhttp3.Call
import playback.source.BytesSource
import playback.source.CuePoint
import playback.source.JobParams
import playback.source.SolvolorUrlSource
import playback.source.UrlSource

/**
 * Plays one player's items with Media3's ExoPlayer over the playlist client (PlaylistLoader):
 * live streams straight from their playlist, time-free and podcast items from their media list
 * (fetched, or handed over by Dart, played ads removed), with the ads of each playlist routed
 * through AdPlaybackManager. What happens is told to [listener]; [onPlayingChanged] is handed the
 * callback by which the playlist client asks Dart for a new auth token.
 */
class PlaybackEngine(
    context: Context,
    private val listener: PlaybackListener,
    onPlayingChanged: ((AuthResult) -> Unit) -> Unit,
) : PlaybackBackend {

    /**
     * Every call in this class passes the item's contentId first and its audioRefNumber second, in
     * the parameter named position. All other arguments are filled by their order.
     */
    interface PlaybackListener {
        fun onStateChanged(contentId: String, position: Long, state: PlayerState, contentType: ContentType)
        fun onProgress(contentId: String, position: Long, bufferedPosition: Long?, duration: Long?, isLive: Boolean)
        fun onError(message: String)
        fun onCompletion(contentId: String, position: Long)
        fun onReady()
        fun onBuffering(contentId: String, position: Long, isBuffering: Boolean)
        fun onSourceUrlResult(result: SourceUrlResult)
        fun onCue(cueEvent: CueEvent)
        fun onAudioType(contentId: String, position: Long, audioType: AudioType)
        fun onAudioError(contentId: String, position: Long, code: String?, detail: Any?)
        fun onAdBoundary(contentId: String, position: Long, entry: AdEntry, boundary: AdBoundary, adIndex: Long)
        fun onAdRoll(contentId: String, position: Long, isDownload: Boolean, duration: Double, contentType: ContentType, adRollType: AdRollType, adId: String)
        fun onPlaylist(contentId: String, expireTime: Int, mediaList: String, contentType: ContentType, reloadPlaylist: String?)
        fun onPlaylistEnd(contentId: String, position: Long)
        fun onAdTracking(contentId: String, position: Long, eventAdTrackingPaths: List<String>)
        fun onListenerAttached(contentId: String, position: Long)
        fun onSourceError(contentId: String, position: Long, reload: Boolean, message: String?, error: PlayerException?)
        fun onStreamStarted(contentId: String, position: Long)
        fun onPausedByOffTimer(contentId: String, position: Long)
        fun onRetry(contentId: String, position: Long, error: PlayerException?, message: String?)
        fun onAdEntry(contentId: String, position: Long, entry: AdEntry, contentType: ContentType)
    }

    /**
     * This is the main-looper handler, the same looper the player is built on. Loader callbacks
     * are posted through it, so the player and this class's fields are only touched on that
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val parser = PlaylistParser()
    /**
     * The first lambda posts each playlist body the loader reads to onMediaPlaylist on the main
     * thread. The second passes on the auth-token callback. The third gives the loader the current
     * item's contentId and audioRefNumber, read each time it is called.
     */
    private val loader = PlaylistLoader(
        { url, body -> handler.post { onMediaPlaylist(url, body) } },
        onPlayingChanged,
        { contentId to audioRefNumber },
    )
    /**
     * loader.client is read for each request, so the player's fetches always use whichever client
     * the loader currently holds, including one rebuilt for a new timeout.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context)
        .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(Call.Factory { loader.client.newCall(it) })))
        .setLooper(Looper.getMainLooper())
        .build()
    /**
     * The player is shared with the ad controller, which reads its timeline and position.
     */
    private val adController = AdController(player)
    private val session = PlaybackSession(adController)
    /**
     * Ad events come back through AdListener, which forwards them to listener.
     */
    private val adManager = AdPlaybackManager(AdListener(), session, adController, parser)
    /**
     * The timer is handed playWhenReady as a query and pauseByOffTimer as its action.
     */
    private val sleepTimer = SleepTimer(handler, { player.playWhenReady }, { pauseByOffTimer() })

    /**
     * Starts at the default context and is applied in init; setAudioContext replaces it.
     */
    private var audioContext = AudioContextAndroid()
    private var allowCapture = true
    /**
     * This is the last volume from setVolumes. It is kept apart from the player's volume so that
     * unmuting restores it.
     */
    private var volume = 1f
    private var muted = false
    /**
     * The fetch callbacks compare this reference with their own source and drop results that
     * belong to an item replaced in the meantime.
     */
    private var source: JobParams? = null
    /**
     * Consumed by advanceToNext, which also runs on its own at STATE_ENDED unless stopForNext is
     * set.
     */
    private var nextSource: JobParams? = null
    private var stopForNext = false
    /**
     * Played once, after the URL list is exhausted or for a source that has no URL list.
     */
    private var fallbackUrl: String? = null
    /**
     * While true, errors neither walk the URL list nor start the fallback again, so a failing
     * fallback cannot loop.
     */
    private var fallbackPlaying = false
    /**
     * The index into the SolvolorUrlSource's urls that is being tried.
     */
    private var attemptIndex = 0
    /**
     * False until the first STATE_READY of an item. It gates state reports, currentPosition and
     * livePositionMilliseconds.
     */
    private var prepared = false
    /**
     * The base and elapsed times are only read by livePositionMilliseconds.
     */
    private var baseTimeMs: Long? = null
    private var elapsedTimeMs: Long? = null
    private var startPositionMs = 0L
    private var cues: List<CuePoint> = emptyList()
    /**
     * Holds the keys of cues already reported for this item; startItem clears it.
     */
    private val firedCues = mutableSetOf<String>()

    /**
     * Reports progress once a second. It only reposts itself while the player is playing, so the
     * chain ends on pause.
     */
    private val ticker = object : Runnable {
        override fun run() {
            notifyProgress()
            if (player.isPlaying) handler.postDelayed(this, 1_000L)
        }
    }

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) = onPlayerStateChanged(playbackState)

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Play/pause flips before the first READY are not reported; the READY branch
                // reports the initial state itself.
                if (!prepared) return
                listener.onStateChanged(contentId, audioRefNumber, if (isPlaying) PlayerState.Playing else PlayerState.Paused, session.getContentType())
                // The ticker is removed before it is posted, so at most one ticker chain runs.
                handler.removeCallbacks(ticker)
                if (isPlaying) handler.post(ticker)
            }

            override fun onPlayerError(error: PlaybackException) = onPlayerFailed(error)

            override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                // Only seeks report readiness here; other discontinuities, such as moving from one
                // period to the next, do not.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) listener.onReady()
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                // Live playlist refreshes change the timeline, so the ad manager reloads each time
                // the timeline has windows.
                if (!timeline.isEmpty) adManager.reloadUrl()
            }
        })
        // Applies the default audio context so the player has attributes and a wake mode from the
        // start.
        applyAudioAttributes()
    }

    val contentId: String
        get() = adController.contentId

    val audioRefNumber: Long
        get() = adController.audioRefNumber

    val contentType: ContentType
        get() = session.getContentType()

    val isSeekable: Boolean
        get() = player.isCurrentMediaItemSeekable

    val isLoading: Boolean
        get() = player.isLoading

    val isReady: Boolean
        get() = player.playbackState == Player.STATE_READY

    val isEnded: Boolean
        get() = player.playbackState == Player.STATE_ENDED

    val isLive: Boolean
        get() = player.isCurrentMediaItemLive

    val isAdPlaying: Boolean
        get() = adManager.isAdPlaying()

    val bufferedPosition: Long
        get() = player.bufferedPosition

    /** The wall-clock time (epoch ms) of the playing position of a stream with program dates. */
    val liveStreamTimestamp: Long?
        get() = adController.adjustedPositionMs

    /**
     * This is null until the item's first READY, and the Long position is narrowed to Int.
     */
    val currentPosition: Int?
        get() = if (prepared) player.currentPosition.toInt() else null

    /** For a live stream, the position in the programme: from its base time, else the player's plus the elapsed time. */
    val livePositionMilliseconds: Long?
        get() {
            // Example: with base 1,000,000 and a timestamp of 1,030,000 the result is 30,000, and
            // a timestamp below the base gives 0. Without both values, a player position of 5,000
            // plus an elapsed time of 60,000 gives 65,000.
            if (!prepared || !isLive) return null
            val base = baseTimeMs
            val live = liveStreamTimestamp
            if (base != null && live != null) return (live - base).coerceAtLeast(0L)
            return player.currentPosition + (elapsedTimeMs ?: 0L)
        }

    val isAudioRecordingAllowed: Boolean
        get() = allowCapture

    /**
     * Plays a single URL as attempt 0, and autoplays unless paused is set.
     */
    fun playContent(
        contentId: String,
        audioRefNumber: Long,
        url: String,
        bufferMs: Long?,
        baseTimeMs: Long?,
        elapsedTimeMs: Long?,
        positionMs: Long,
        paused: Boolean,
        contentType: ContentType,
        playbackMode: PlaybackMode,
        revision: Int,
        cachedMediaList: String?,
        playedAdIdList: List<String>,
        playResultCallback: (Boolean) -> Unit,
    ) {
        source = SolvolorUrlSource(
            urls = listOf(url),
            contentId = contentId,
            contentType = contentType,
            playbackMode = playbackMode,
            audioRefNumber = audioRefNumber,
            position = positionMs,
            baseTime = baseTimeMs,
            elapsedTime = elapsedTimeMs,
            bufferDuration = bufferMs ?: 0L,
            playedAdIdList = playedAdIdList,
            revision = revision,
            cachedMediaList = cachedMediaList,
        )
        // Only a result of true counts as success; false or null give false.
        startItem(source as SolvolorUrlSource, 0, !paused) { result -> playResultCallback(result == true) }
    }

    /**
     * Starts one attempt of an item. Stopping and clearing first keeps the old item's events apart
     * from the new one, and prepared = false makes the next READY the first. The ids are written
     * to the ad controller before any playlist loads, so onMediaPlaylist and the loader's id
     * lambda already see the new item.
     */
    private fun startItem(src: SolvolorUrlSource, attempt: Int, autoPlay: Boolean, playResultCallback: (Any?) -> Unit) {
        player.stop()
        player.clearMediaItems()
        prepared = false
        fallbackPlaying = false
        attemptIndex = attempt
        session.startPlayback(src.contentType, src.playbackMode, autoPlay, playResultCallback)
        adManager.reset()
        // attempt must be below urls.size; onPlayerFailed only passes attemptIndex + 1 when that
        // holds.
        val url = src.urls[attempt]
        // URL() throws MalformedURLException for a malformed string, which aborts the start after
        // the old item has already been cleared.
        adController.url = URL(url)
        adController.contentId = src.contentId
        adController.audioRefNumber = src.audioRefNumber
        baseTimeMs = src.baseTime
        elapsedTimeMs = src.elapsedTime
        startPositionMs = src.position
        cues = src.cues ?: emptyList()
        firedCues.clear()
        loader.updatePrerollUrl(url)
        // Setting this before prepare makes an autoplay item start as soon as it is ready.
        player.playWhenReady = autoPlay
        // Podcast and time-free or trial items are played from a media list instead of the URL
        // itself.
        if (src.contentType == ContentType.Podcast || src.playbackMode.isTimeFreeOrTrial()) {
            loader.updateMediaListUrl(url)
            val cached = src.cachedMediaList
            // A list that Dart cached from an earlier fetch skips the network round trip.
            if (cached != null) {
                startMediaList(url, cached, src)
                return
            }
            loader.fetch(url, { requestUrl, body ->
                handler.post {
                    // The result is dropped if another source started, or if a retry of this
                    // source moved to another URL.
                    if (source !== src || adController.url.toString() != url) return@post
                    // Dart is handed the fetched list so it can cache it; revision is sent as 0
                    // when absent.
                    listener.onPlaylist(src.contentId, src.revision ?: 0, body, src.contentType, requestUrl)
                    startMediaList(url, body, src)
                }
            }, { e ->
                handler.post {
                    if (source !== src || adController.url.toString() != url) return@post
                    // A failed fetch tries no further URL. It reports a source error with reload
                    // false, then resolves the play result as false and clears it so nothing
                    // resolves it twice.
                    val error = MediaListException.createFetchFailed(src.contentId, src.audioRefNumber.toInt(), url, emptyMap(), e)
                    listener.onSourceError(src.contentId, src.audioRefNumber, false, url, error)
                    session.getPlayResultCallback()?.invoke(false)
                    session.setPlayResultCallback(null)
                }
            })
            // The media item is set later, in startMediaList, once the list is available.
            return
        }
        // Live items play their URL directly, with the MIME type left for the player to infer.
        setItem(url, src.position, null)
    }

    /** A media list: its ad rolls read, played ads removed, and played from the playlist cache. */
    private fun startMediaList(url: String, body: String, src: SolvolorUrlSource) {
        // The ad manager keeps the whole list, while parseM3u below reads the trimmed one that
        // actually plays.
        adManager.setParsedM3u(body)
        val list = if (src.contentType == ContentType.Podcast) {
            // For a podcast, ads already played are removed, using the start position and the
            // played ids from Dart; a time-free list plays whole.
            parser.removePlayedAds(body, null, src.position, src.playedAdIdList)
        } else {
            body
        }
        loader.putBody(url, list, 1)
        adManager.parseM3u(URL(url), list, src.contentId, src.audioRefNumber)
        // Setting the MIME type to HLS makes the player treat the URL as a playlist whatever its
        // extension.
        setItem(url, src.position, MimeTypes.APPLICATION_M3U8)
    }

    private fun setItem(url: String, positionMs: Long, mimeType: String?) {
        val item = MediaItem.Builder().setUri(url).apply { if (mimeType != null) setMimeType(mimeType) }.build()
        // A position of 0 or less leaves the start to the player's default position rather than
        // seeking.
        if (positionMs > 0L) player.setMediaItem(item, positionMs) else player.setMediaItem(item)
        // Preparing begins loading; the first STATE_READY then reports the item and resolves the
        // play result.
        player.prepare()
    }

    /** Each playlist the client loads (live refreshes included) is read for its ads. */
    private fun onMediaPlaylist(url: URL, body: String) {
        // Live radio playlists are refreshed, so each new body replaces the kept list. Media lists
        // were already stored in startMediaList.
        if (contentType == ContentType.Radio && !session.getPlaybackMode().isTimeFreeOrTrial()) {
            adManager.setParsedM3u(body)
        }
        adManager.parseM3u(url, body, contentId, audioRefNumber)
    }

    private fun onPlayerStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                // Buffering is always reported, but the Buffering state is only reported once the
                // item is prepared.
                listener.onBuffering(contentId, audioRefNumber, true)
                if (prepared) listener.onStateChanged(contentId, audioRefNumber, PlayerState.Buffering, contentType)
            }
            Player.STATE_READY -> {
                listener.onBuffering(contentId, audioRefNumber, false)
                // Later READY events, after buffering or a seek, only clear buffering; the steps
                // below run once per item.
                if (prepared) return
                prepared = true
                listener.onAudioType(contentId, audioRefNumber, if (isLive) AudioType.Streaming else AudioType.File)
                (source as? SolvolorUrlSource)?.let { src ->
                    listener.onSourceUrlResult(SourceUrlResult(SourceName.Succeeded, src.contentId, src.audioRefNumber, null, attemptIndex, src.urls[attemptIndex]))
                }
                // playWhenReady is used here because isPlaying may not have turned true yet at
                // this point.
                listener.onStateChanged(contentId, audioRefNumber, if (player.playWhenReady) PlayerState.Playing else PlayerState.Paused, contentType)
                // The caller's result is resolved once and then cleared, so a later READY cannot
                // report success again.
                session.getPlayResultCallback()?.invoke(true)
                session.setPlayResultCallback(null)
            }
            Player.STATE_ENDED -> {
                handler.removeCallbacks(ticker)
                // The controller reports the completion (audio.onComplete) from the Completed state.
                listener.onStateChanged(contentId, audioRefNumber, PlayerState.Completed, contentType)
                // Auto-advance runs only when a next source is queued and stopForNext is not set.
                if (nextSource != null && !stopForNext) advanceToNext()
            }
        }
    }

    /**
     * Example: with three URLs, a failure on attempt 0 starts attempt 1 with the same autoplay
     * flag and callback. Only a failure on attempt 2 reaches onRetry, a false play result and the
     * fallback.
     */
    private fun onPlayerFailed(error: PlaybackException) {
        val src = source as? SolvolorUrlSource
        val failure = ads.PlaybackException.createPlaybackFailed(
            contentId, audioRefNumber.toInt(), player.currentPosition.toInt(), getDuration(), mapOf("errorCode" to error.errorCodeName), error,
        )
        if (src != null && !fallbackPlaying) {
            listener.onSourceUrlResult(SourceUrlResult(SourceName.Failed, src.contentId, src.audioRefNumber, failure, attemptIndex, src.urls[attemptIndex]))
            if (attemptIndex + 1 < src.urls.size) {
                // The pending callback is carried over so the original caller learns the final
                // outcome; if it was already resolved, an empty one is used.
                startItem(src, attemptIndex + 1, player.playWhenReady, session.getPlayResultCallback() ?: {})
                return
            }
        }
        // getOrNull gives null for sources without a URL list.
        listener.onRetry(contentId, audioRefNumber, failure, src?.urls?.getOrNull(attemptIndex))
        session.getPlayResultCallback()?.invoke(false)
        session.setPlayResultCallback(null)
        val fallback = fallbackUrl
        if (fallback != null && !fallbackPlaying) {
            // The flag is set before the fallback starts, so its own failure cannot restart it.
            // Resetting prepared lets its READY report the new state.
            fallbackPlaying = true
            prepared = false
            player.setMediaItem(MediaItem.fromUri(fallback))
            player.prepare()
            // The fallback plays even if playback had been paused.
            player.play()
        }
    }

    private fun notifyProgress() {
        val position = player.currentPosition
        // The arguments are filled in order: the live timestamp, then the live position or else
        // the player position, then whether an ad is playing.
        listener.onProgress(contentId, audioRefNumber, liveStreamTimestamp, livePositionMilliseconds ?: position, isAdPlaying)
        for (cue in cues) {
            // Cues at 0 ms or below are skipped, which also keeps the division below from being by
            // zero.
            if (cue.positionMillis <= 0L) continue
            // A repeating cue gets one key per period. With positionMillis 30,000 it fires as
            // "id:1" at 30,000, "id:2" at 60,000 or later, and so on. A one-off cue fires once per
            // item.
            val key = if (cue.isRepeat) "${cue.id}:${position / cue.positionMillis}" else cue.id
            if (position >= cue.positionMillis && firedCues.add(key)) {
                listener.onCue(CueEvent(cue.id, cue.positionMillis, position, contentId, audioRefNumber))
            }
        }
    }

    private fun pauseByOffTimer() {
        player.pause()
        listener.onPausedByOffTimer(contentId, audioRefNumber)
    }

    /**
     * A SolvolorUrlSource starts without autoplay and with an empty result callback. The other
     * kinds only set their media, and prepare() is needed afterwards.
     */
    override fun load(source: JobParams) {
        this.source = source
        when (source) {
            is SolvolorUrlSource -> startItem(source, 0, false) {}
            is UrlSource -> {
                prepared = false
                // A local path is turned into a file URI.
                player.setMediaItem(MediaItem.fromUri(if (source.isLocal) Uri.fromFile(java.io.File(source.url)).toString() else source.url))
            }
            is BytesSource -> {
                prepared = false
                // The bytes are read from memory; Uri.EMPTY only fills the media item's URI.
                player.setMediaSource(
                    ProgressiveMediaSource.Factory { ByteArrayDataSource(source.bytes) }.createMediaSource(MediaItem.fromUri(Uri.EMPTY)),
                )
            }
        }
    }

    /**
     * Nothing happens unless the player is idle and holds an item. A SolvolorUrlSource still
     * fetching its list is prepared by setItem instead.
     */
    override fun prepare() {
        // A media list still being fetched is prepared once it is set (setItem).
        if (player.playbackState == Player.STATE_IDLE && player.mediaItemCount > 0) player.prepare()
    }

    fun play() = start()

    override fun start() {
        player.play()
    }

    override fun pause() {
        player.pause()
    }

    /**
     * Pausing and rewinding keeps the item loaded, unlike player.stop.
     */
    override fun stop() {
        player.pause()
        player.seekTo(0)
    }

    /**
     * The player is kept and can be loaded again; dispose releases it for good.
     */
    override fun release() {
        handler.removeCallbacks(ticker)
        player.stop()
        player.clearMediaItems()
        prepared = false
        source = null
    }

    override fun dispose() {
        release()
        sleepTimer.cancelTimer()
        // Once released, the player cannot be used, so the engine is finished.
        player.release()
    }

    override fun seekTo(position: Int) {
        player.seekTo(position.toLong())
    }

    override fun setVolumes(left: Float, right: Float) {
        // ExoPlayer has one volume, so the louder channel is used: left 0.2 and right 0.8 give
        // 0.8.
        volume = maxOf(left, right)
        // Muting forces 0 but keeps the stored volume for later.
        player.volume = if (muted) 0f else volume
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        player.volume = if (muted) 0f else volume
    }

    override fun setLooping(looping: Boolean) {
        player.repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    override fun setAudioContext(audioContext: AudioContextAndroid) {
        this.audioContext = audioContext
        applyAudioAttributes()
    }

    fun setAudioRecordingAllowed(allowed: Boolean) {
        allowCapture = allowed
        applyAudioAttributes()
    }

    private fun applyAudioAttributes() {
        // The second argument, false, leaves audio focus unhandled by the player.
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(audioContext.usageType)
                .setContentType(audioContext.contentType)
                .setAllowedCapturePolicy(if (allowCapture) C.ALLOW_CAPTURE_BY_ALL else C.ALLOW_CAPTURE_BY_NONE)
                .build(),
            false,
        )
        // WAKE_MODE_LOCAL holds a wake lock during playback; WAKE_MODE_NONE holds none.
        player.setWakeMode(if (audioContext.stayAwake) C.WAKE_MODE_LOCAL else C.WAKE_MODE_NONE)
    }

    /** The bit rate of the audio playing, when the stream tells it. */
    override fun getQuality(): Int? = player.audioFormat?.bitrate?.takeIf { it > 0 }

    override fun getDuration(): Int? {
        // A podcast reports the length parsed from its playlist, with ads left out, once that is
        // known.
        if (contentType == ContentType.Podcast && adController.durationMs > 0L) return adController.durationMs.toInt()
        val duration = player.duration
        // C.TIME_UNSET, an unknown length such as during loading, gives null.
        return if (duration == C.TIME_UNSET) null else duration.toInt()
    }

    fun setContentUrl(url: String) {
        // Only the URL used by the ad code and the loader changes; the playing item is not
        // reloaded.
        adController.url = URL(url)
        loader.updatePrerollUrl(url)
    }

    fun setHeaders(masterHeaders: Map<String, String>?, mediaHeaders: Map<String, String>?) {
        loader.putHeaders(masterHeaders, mediaHeaders)
    }

    fun setPosition(position: Long) {
        player.seekTo(position)
    }

    fun bindSource(source: JobParams) = load(source)

    /** Seeks to [timeOffset] ms before the end of the window (the live edge of a stream). */
    fun setTimeOffset(timeOffset: Long) {
        val duration = player.duration
        // Example: a duration of 600,000 and an offset of 30,000 seek to 570,000, and an offset
        // above the duration seeks to 0. Nothing happens while the duration is unknown.
        if (duration != C.TIME_UNSET) player.seekTo((duration - timeOffset).coerceAtLeast(0L))
    }

    fun setSpeed(speed: Float) {
        player.setPlaybackSpeed(speed)
    }

    fun setMetadata(contentId: String, position: Long, bitRate: Long?, sampleRate: Long?) {
        // Only contentId is used, as the playlist title.
        player.playlistMetadata = MediaMetadata.Builder().setTitle(contentId).build()
    }

    /** Reports the position now rather than on the next tick. */
    fun flush() = notifyProgress()

    /** Reports the player's state again. */
    fun refresh() {
        // Nothing is reported before the item's first READY.
        if (!prepared) return
        // The checks run in order: ended wins over buffering, and buffering wins over playing.
        val state = when {
            isEnded -> PlayerState.Completed
            player.playbackState == Player.STATE_BUFFERING -> PlayerState.Buffering
            player.isPlaying -> PlayerState.Playing
            else -> PlayerState.Paused
        }
        listener.onStateChanged(contentId, audioRefNumber, state, contentType)
    }

    fun setNextSource(source: JobParams) {
        nextSource = source
    }

    fun setStopForNext(stop: Boolean) {
        stopForNext = stop
    }

    /** Plays the source set by SetNext, if any, and reports the advance. */
    fun advanceToNext() {
        val next = nextSource ?: return
        nextSource = null
        // An item that has ended counts as playing, so the auto-advance at STATE_ENDED continues
        // playback.
        val wasPlaying = player.playWhenReady || isEnded
        load(next)
        // This is set after load because startItem sets playWhenReady to false.
        player.playWhenReady = wasPlaying
        // For a SolvolorUrlSource this is a no-op; startItem or the fetch prepares it.
        prepare()
        // For a SolvolorUrlSource, load has already switched the ids, so the new item's contentId
        // and audioRefNumber are sent.
        listener.onCompletion(contentId, audioRefNumber)
    }

    fun setFallbackAudio(url: String) {
        fallbackUrl = url
    }

    fun updateLiveStreamInfo(contentId: String, audioRefNumber: Long, baseTimeMs: Long?, elapsedTimeMs: Long?) {
        // The update is ignored unless it is for the item playing. The new reference number is
        // carried by every later report.
        if (contentId != this.contentId) return
        adController.audioRefNumber = audioRefNumber
        this.baseTimeMs = baseTimeMs
        this.elapsedTimeMs = elapsedTimeMs
    }

    fun setOffTimer(minutes: Long) = sleepTimer.scheduleAutoPause(minutes)

    fun cancelOffTimer() = sleepTimer.cancelTimer()

    /**
     * The timeout arrives in ms as an Int and is widened for the loader.
     */
    fun setNetworkTimeout(timeoutMs: Int) = loader.setTimeout(timeoutMs.toLong())

    /** The ad events of the item playing, passed on to the player's listener. */
    private inner class AdListener : app.playback.PlaybackListener {
        override fun onPodcastReady(contentId: String, audioRefNumber: Long) =
            listener.onStreamStarted(contentId, audioRefNumber)

        override fun onAdStart(contentId: String, audioRefNumber: Long, entry: AdEntry, contentType: ContentType) =
            listener.onAdEntry(contentId, audioRefNumber, entry, contentType)

        // Each tracking entry is passed on as its toString().
        override fun onAdTrackingPathsLoaded(contentId: String, audioRefNumber: Long, tracking: List<*>) =
            listener.onAdTracking(contentId, audioRefNumber, tracking.map { it.toString() })

        override fun onPlaybackProgress(contentId: String, audioRefNumber: Long, liveStreamTime: Long?, position: Long?, isAdPlaying: Boolean) =
            listener.onProgress(contentId, audioRefNumber, liveStreamTime, position, isAdPlaying)

        override fun onAdRollEvent(contentId: String, audioRefNumber: Long, isStart: Boolean, playerTime: Double, contentType: ContentType, rollType: AdRollType, adId: String) =
            listener.onAdRoll(contentId, audioRefNumber, isStart, playerTime, contentType, rollType, adId)

        override fun onAdBoundary(contentId: String, audioRefNumber: Long, entry: AdEntry, boundary: AdBoundary, playerTime: Long) =
            listener.onAdBoundary(contentId, audioRefNumber, entry, boundary, playerTime)
    }
}
