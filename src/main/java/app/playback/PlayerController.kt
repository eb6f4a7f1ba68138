/*
 * Coordinates playback by keeping request flags (shouldPlay, idle, restartPending, pendingSeek)
 * apart from the observed playing flag, pushing commands to a PlaybackBackend and sending
 * engine-only calls to it when it is a PlaybackEngine. A source set through the source property
 * goes through replaceSource, which loads and prepares the backend with the cached volume, pan and
 * looping; play() instead hands its arguments straight to the engine. Engine listener callbacks
 * come back through createBackend's listener: the first Playing or Paused state marks playback
 * started, which applies any deferred seek and requests focus. A Completed state runs
 * handleStateUpdate, which either parks playback with restartPending or stops it. Focus gain and
 * loss callbacks read shouldPlay to decide whether to restart or pause.
 */
package app.playback

import android.media.AudioManager
import app.hls.AudioContextAndroid
import app.hls.AuthResult
import app.hls.AudioType
import app.hls.ContentType
import app.hls.EventStreamBridge
import app.hls.PlaybackMode
import app.hls.PlayerHost
import app.hls.PlayerState
import app.hls.ReleaseMode
import app.hls.isTimeFreeOrTrial
import ads.CueEvent
import ads.PlayerException
import ads.SourceUrlResult
import ads.m3u.AdBoundary
import ads.m3u.AdEntry
import playback.source.JobParams
import playback.source.SolvolorUrlSource
import java.net.MalformedURLException

/**
 * ラジオ・ポッドキャスト再生を制御するコントローラー。
 *
 * [PlaybackBackend] を保持し、[PlaybackEngine] 固有の操作は `as? PlaybackEngine` で判定して委譲する。
 */
class PlayerController(
    private val host: PlayerHost,
    val bridge: EventStreamBridge,
    audioContext: AudioContextAndroid
) {
    /**
     * Observed state, changed only through setPlaying; it turns true on the first Playing or
     * Paused state, so an engine-paused item still counts as playing.
     */
    private var playing = false
    /**
     * Requested intent: set by play(!paused) and resume, cleared by pause, completion handling and
     * replaceSource(null); focus callbacks and updateAudioContext read it.
     */
    private var shouldPlay = false

    /**
     * Changed only by replaceSource; play() leaves it untouched, so playbackMode and
     * reportRadioProgress see whatever source was assigned before.
     */
    private var currentSource: JobParams? = null

    /**
     * True while nothing is loaded; volume, pan and looping changes are then only cached, and
     * release and resume return early.
     */
    private var idle = true
    private var eventsSuppressed = false
    /**
     * Set when a completion is parked; the next Completed state is sent to the host as Paused once
     * and the flag is cleared.
     */
    private var restartPending = false
    /**
     * -1 means no deferred seek; any value of 0 or more is applied in onPlaybackStarted.
     */
    private var pendingSeek = -1

    /**
     * Volume and pan are cached so prepareBackend can apply them to each newly loaded item.
     */
    private var volume = 1f
    private var speed = 1f
    private var pan = 0f
    private var audioContext = audioContext

    /**
     * Focus gain restarts the backend only while shouldPlay is set. On loss, a true flag pauses
     * only the backend and keeps shouldPlay, so a later gain resumes. Otherwise pause
     * clears shouldPlay.
     */
    private val progressTicker = AudioFocusController.factory.create(
        this,
        { if (shouldPlay) backend?.start() },
        { removeFocus ->
            if (removeFocus) {
                // Transient loss: the backend pauses but shouldPlay stays set, so the gain
                // callback restarts it.
                backend?.pause()
            } else {
                // Full loss goes through pause(), which clears shouldPlay, so a later gain does
                // nothing.
                pause()
                host.sendLostAudioFocus(this)
            }
        }
    )

    /**
     * Created as a PlaybackEngine and set to null only by dispose, after which every delegating
     * call does nothing.
     */
    private var backend: PlaybackBackend? = createBackend()

    val isPlaying: Boolean
        get() = playing

    /**
     * Assigning routes through replaceSource, so setting the current source again may only re-send
     * prepared.
     */
    var source: JobParams?
        get() = currentSource
        set(value) = replaceSource(value)

    /** 再生イベント発火抑止フラグ */
    fun isEventsSuppressed(): Boolean = eventsSuppressed

    fun handleError(where: String, message: String?, cause: Any?) = host.sendError(this, where, message, cause)

    fun handleLog(message: String) = host.sendLog(this, message)

    /**
     * The engine-only queries below report false when the backend is not an engine or has been
     * disposed.
     */
    val isSeekablePlayer: Boolean
        get() = (backend as? PlaybackEngine)?.isSeekable ?: false

    val isLoadingPlayer: Boolean
        get() = (backend as? PlaybackEngine)?.isLoading ?: false

    val isPlayerReady: Boolean
        get() = (backend as? PlaybackEngine)?.isReady ?: false

    val isPlayerEnded: Boolean
        get() = (backend as? PlaybackEngine)?.isEnded ?: false

    internal val isLooping: Boolean
        get() = releaseMode == ReleaseMode.LOOP

    /**
     * Reports a position only for a SolvolorUrlSource of type Radio in time-free or trial mode
     * whose timeFreeBodyDurationMs is known; otherwise it returns without sending anything.
     */
    private fun reportRadioProgress(tag: String) {
        val source = currentSource as? SolvolorUrlSource ?: return
        if (source.contentType != ContentType.Radio) return

        val mode = playbackMode ?: return
        if (!mode.isTimeFreeOrTrial()) return

        val duration = source.timeFreeBodyDurationMs
        if (duration == null) {
            val contentId = contentId
            val pos = audioRefNumber
            return
        } else {
            val contentId = contentId
            val pos = audioRefNumber
        }
        // Arguments follow onProgress order: audioRefNumber fills the position slot and
        // liveStreamTimestamp the buffered slot.
        host.sendCurrentPosition(this, contentId, audioRefNumber, liveStreamTimestamp, duration, false)
    }

    fun onBufferingProgress(percent: Int) {
    }

    fun onPlaybackStateChanged() {
        handleStateUpdate("playerState")
    }

    /**
     * Reached from onStateChanged the first time a Playing or Paused state arrives while playing
     * is false.
     */
    fun onPlaybackStarted() {
        setPlaying(true)
        host.sendDuration(this)
        // A start requested with paused=true leaves shouldPlay false, so focus is not taken until
        // resume.
        if (shouldPlay) {
            requestAudioFocus()
        }
        // A seek made before start is applied once here, then cleared.
        if (pendingSeek >= 0) {
            backend?.seekTo(pendingSeek)
            pendingSeek = -1
        }
    }

    /**
     * Before the engine reports a start this only clears the intent, since the backend is paused
     * only while playing.
     */
    fun pause() {
        if (shouldPlay) {
            shouldPlay = false
        }
        if (playing) {
            backend?.pause()
        }
    }

    /** コントローラーのリソースを解放する */
    fun dispose() {
        // Release runs first so the backend stop and source release reach a live backend before it
        // is disposed.
        release()
        backend?.dispose()
        backend = null
        bridge.dispose()
    }

    @Throws(MalformedURLException::class)
    fun play(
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
        // Play loads its item without replaceSource: the controller holds a source from here on.
        idle = false
        // paused=true keeps shouldPlay false, so onPlaybackStarted skips focus and a later
        // resume() can start playback.
        shouldPlay = !paused
        (backend as? PlaybackEngine)?.playContent(
            contentId, audioRefNumber, url, bufferMs, baseTimeMs, elapsedTimeMs, positionMs, paused, contentType, playbackMode, revision, cachedMediaList, playedAdIdList, playResultCallback,
        )
    }

    /**
     * Focus is dropped even when idle; otherwise the backend is stopped if playing, and
     * replaceSource(null) sets idle, clears shouldPlay and releases the backend.
     */
    fun release() {
        releaseMode.toString()
        progressTicker.abandonFocus()
        if (idle) return
        if (playing) {
            backend?.stop()
        }
        replaceSource(null)
    }

    internal fun requestAudioFocus() {
        progressTicker.requestFocus()
    }

    fun resume() {
        // Ignored when playback is already wanted or nothing is loaded.
        if (shouldPlay || idle) return
        shouldPlay = true
        // When already playing, only focus is requested here; the gain callback is what calls
        // backend.start() while shouldPlay is set.
        if (playing) {
            requestAudioFocus()
        } else {
            (backend as? PlaybackEngine)?.play()
        }
    }

    /**
     * While not playing only the last position is kept, for example seek(5000) then seek(8000)
     * leaves 8000, which is applied when playback starts.
     */
    fun seek(pos: Int) {
        if (playing) {
            backend?.seekTo(pos)
            pendingSeek = -1
        } else {
            pendingSeek = pos
        }
    }

    fun setMutedState(muted: Boolean) {
        (backend as? PlaybackEngine)?.setMuted(muted)
    }

    /**
     * Equal values return early; while idle the value is only cached and reaches the backend in
     * prepareBackend.
     */
    fun setBalance(pan: Float) {
        if (this.pan == pan) return
        this.pan = pan
        if (!idle) {
            backend?.let { applyVolumePan(it, volume, pan) }
        }
    }

    fun setContentUrl(url: String) {
        (backend as? PlaybackEngine)?.setContentUrl(url)
    }

    fun setHeaders(headers: Map<String, String>?, dataHeaders: Map<String, String>?) {
        (backend as? PlaybackEngine)?.setHeaders(headers, dataHeaders)
    }

    fun setPosition(position: Long) {
        (backend as? PlaybackEngine)?.setPosition(position)
    }

    /** [source] をバックエンドに設定する */
    fun bindSource(source: JobParams) {
        (backend as? PlaybackEngine)?.bindSource(source)
    }

    fun setTimeOffset(timeOffset: Long) {
        (backend as? PlaybackEngine)?.setTimeOffset(timeOffset)
    }

    fun setPlaybackRate(speed: Float) {
        (backend as? PlaybackEngine)?.setSpeed(speed)
    }

    /**
     * The host hears sendPrepared only on a real change, so repeated calls with the same value are
     * silent.
     */
    internal fun setPlaying(playing: Boolean) {
        if (this.playing == playing) return
        this.playing = playing
        host.sendPrepared(this, playing)
    }

    /**
     * RELEASE makes stop() drop the source; LOOP skips the stop-or-park branch of
     * handleStateUpdate and is pushed as looping.
     */
    var releaseMode = ReleaseMode.RELEASE
        set(mode) {
            if (field == mode) return
            field = mode
            if (!idle) {
                backend?.setLooping(isLooping)
            }
        }

    /**
     * The listener below relays engine callbacks to the host; onPlayingChanged asks the host for
     * an auth token through registerCallback.
     */
    private fun createBackend(): PlaybackBackend = PlaybackEngine(
        context = host.appContext,
        listener = object : PlaybackEngine.PlaybackListener {
            override fun onStateChanged(contentId: String, position: Long, state: PlayerState, contentType: ContentType) {
                // Runs before the suppression check, so suppressed events still mark playback
                // started, apply pending seeks and request focus.
                if (!isPlaying && (state == PlayerState.Playing || state == PlayerState.Paused)) {
                    onPlaybackStarted()
                }
                if (isEventsSuppressed()) return
                if (state == PlayerState.Buffering) onBufferingProgress(0)
                // handleStateUpdate may set restartPending here, which then changes how this same
                // Completed state is sent below.
                if (state == PlayerState.Completed) onPlaybackStateChanged()
                when (contentType) {
                    ContentType.Radio -> {
                        // A Completed state while restartPending is set is held back here and sent
                        // as Paused afterwards.
                        if (!(state == PlayerState.Completed && restartPending)) {
                            host.sendPlayerState(this@PlayerController, contentId, position, state, contentType)
                        }
                    }
                    ContentType.Podcast -> {
                        if (!(state == PlayerState.Completed && restartPending)) {
                            host.sendPlayerState(this@PlayerController, contentId, position, state, contentType)
                        }
                    }
                }
                // 再開待ちの完了は一時停止として通知する
                if (state == PlayerState.Completed && restartPending) {
                    restartPending = false
                    host.sendPlayerState(this@PlayerController, contentId, position, PlayerState.Paused, contentType)
                }
            }

            override fun onProgress(contentId: String, position: Long, bufferedPosition: Long?, duration: Long?, isLive: Boolean) {
                host.sendCurrentPosition(this@PlayerController, contentId, position, bufferedPosition, duration, isLive)
            }

            override fun onError(message: String) {
                handleLog(message)
            }

            // Completion of an item reaches the host as advance, while playlist end and listener
            // attach reach it as complete.
            override fun onCompletion(contentId: String, position: Long) {
                host.sendAdvance(this@PlayerController, contentId, position)
            }

            override fun onReady() {
                host.sendSeekComplete(this@PlayerController)
            }

            override fun onBuffering(contentId: String, position: Long, isBuffering: Boolean) {
                host.sendInterrupted(this@PlayerController, contentId, position, isBuffering)
            }

            override fun onSourceUrlResult(result: SourceUrlResult) {
                host.sendSourceUrl(this@PlayerController, result)
            }

            override fun onCue(cueEvent: CueEvent) {
                host.sendCuePoint(cueEvent)
            }

            override fun onAudioType(contentId: String, position: Long, audioType: AudioType) {
                host.sendAudioType(this@PlayerController, contentId, position, audioType)
            }

            override fun onAudioError(contentId: String, position: Long, code: String?, detail: Any?) {
                handleError("AndroidAudioError", code, detail)
            }

            override fun onAdBoundary(contentId: String, position: Long, entry: AdEntry, boundary: AdBoundary, adIndex: Long) {
                host.sendAdBoundary(this@PlayerController, contentId, position, entry, boundary, adIndex)
            }

            override fun onAdRoll(contentId: String, position: Long, isDownload: Boolean, duration: Double, contentType: ContentType, adRollType: AdRollType, adId: String) {
                host.sendAdReplacement(this@PlayerController, contentId, position, isDownload, duration, contentType, adRollType, adId)
            }

            override fun onPlaylist(contentId: String, expireTime: Int, mediaList: String, contentType: ContentType, reloadPlaylist: String?) {
                host.sendMediaListComplete(this@PlayerController, contentId, expireTime, mediaList, contentType, reloadPlaylist)
            }

            override fun onPlaylistEnd(contentId: String, position: Long) {
                host.sendComplete(this@PlayerController)
            }

            override fun onAdTracking(contentId: String, position: Long, eventAdTrackingPaths: List<String>) {
                host.sendAdTracking(this@PlayerController, contentId, position, eventAdTrackingPaths)
            }

            override fun onListenerAttached(contentId: String, position: Long) {
                // Sends the time-free radio position, if any, before announcing completion.
                reportRadioProgress("listener")
                host.sendComplete(this@PlayerController)
            }

            override fun onSourceError(contentId: String, position: Long, reload: Boolean, message: String?, error: PlayerException?) {
                host.sendPreloadResult(this@PlayerController, contentId, position, reload, message, error)
            }

            override fun onStreamStarted(contentId: String, position: Long) {
                host.sendDuration(this@PlayerController)
            }

            override fun onPausedByOffTimer(contentId: String, position: Long) {
                host.sendPausedByOffTimer(this@PlayerController, contentId, position)
            }

            override fun onRetry(contentId: String, position: Long, error: PlayerException?, message: String?) {
                host.sendPlaybackFailed(this@PlayerController, contentId, position, error, message)
            }

            override fun onAdEntry(contentId: String, position: Long, entry: AdEntry, contentType: ContentType) {
                host.sendCompanionImg(this@PlayerController, contentId, position, entry, contentType)
            }
        },
        onPlayingChanged = { registerCallback(it) },
    )

    /**
     * The token result reaches the engine through the callback that host.getAuthToken receives.
     */
    private fun registerCallback(callback: (AuthResult) -> Unit) {
        host.getAuthToken(callback)
    }

    internal fun replaceSource(src: JobParams?) {
        // Treated as the same when equal and either non-null or both null while idle; replacing
        // null with null while idle only re-sends prepared.
        val same = currentSource == src && (src != null || idle)
        // A same SolvolorUrlSource that is marked playing, no longer wanted and loaded is reloaded
        // rather than acknowledged.
        val needReload = same && src is SolvolorUrlSource && playing && !shouldPlay && !idle
        if (same && !needReload) {
            host.sendPrepared(this, true)
            return
        }
        currentSource = src
        // Any new source resets playing, so the host hears prepared=false if it was true.
        setPlaying(false)
        if (src != null) {
            idle = false
            backend?.load(src)
            // Prepare runs after load so the cached volume, pan and looping apply to the new item.
            backend?.let { prepareBackend(it) }
        } else {
            idle = true
            shouldPlay = false
            backend?.release()
        }
    }

    fun setEventsSuppressed(suppressed: Boolean) {
        eventsSuppressed = suppressed
    }

    /** 音量を設定して再生中のストリームに適用する */
    fun setVolume(volume: Float) {
        if (this.volume == volume) return
        this.volume = volume
        if (!idle) {
            backend?.let { applyVolumePan(it, volume, pan) }
        }
    }

    fun flushPlayer() {
        (backend as? PlaybackEngine)?.flush()
    }

    private fun applyVolumePan(backend: PlaybackBackend, volume: Float, pan: Float) {
        // pan runs left to right: volume 1, pan 0.5 gives left min(1, 0.5)=0.5 and right min(1,
        // 1.5)=1; pan 0 gives both sides the full volume.
        backend.setVolumes(volume * minOf(1f, 1f - pan), volume * minOf(1f, pan + 1f))
    }

    /** 再生完了を受けて停止または再開待ちに切り替える */
    private fun handleStateUpdate(tag: String) {
        // While an ad is playing, completion changes no flags and sends nothing.
        val adPlayerReady = (backend as? PlaybackEngine)?.isAdPlaying ?: false
        val shouldAct = shouldAdvance(adPlayerReady)
        releaseMode.toString()
        contentId.toString()
        audioRefNumber.toString()
        isPlayerReady.toString()
        // Example: a podcast end is parked with restartPending, while a live radio end (not
        // time-free) calls stop(), which releases the source in RELEASE mode.
        if (releaseMode != ReleaseMode.LOOP && !adPlayerReady) {
            if (shouldAct) {
                contentId.toString()
                audioRefNumber.toString()
                shouldPlay = false
                progressTicker.abandonFocus()
                restartPending = true
            } else {
                contentId.toString()
                audioRefNumber.toString()
                stop()
            }
        }
        // Complete is sent for every non-ad completion, looping included.
        if (!adPlayerReady) {
            contentId.toString()
            audioRefNumber.toString()
            reportRadioProgress(tag)
            host.sendComplete(this)
        }
    }

    /**
     * Podcasts always advance; other content advances only when the current source's playbackMode
     * is time-free or trial, and a null mode gives false.
     */
    private fun shouldAdvance(adPlayerReady: Boolean): Boolean {
        if (adPlayerReady) return false
        if (contentType == ContentType.Podcast) return true
        val mode = playbackMode ?: return false
        if (!mode.isTimeFreeOrTrial()) return false
        return true
    }

    private fun prepareBackend(b: PlaybackBackend) {
        applyVolumePan(b, volume, pan)
        b.setLooping(isLooping)
        b.prepare()
    }

    fun refreshPlayer() {
        (backend as? PlaybackEngine)?.refresh()
    }

    /**
     * While idle only the backend is stopped; in RELEASE mode the source is dropped; otherwise the
     * intent is cleared and the backend stopped with the source kept.
     */
    fun stop() {
        progressTicker.abandonFocus()
        if (idle) {
            backend?.stop()
            return
        }
        if (releaseMode == ReleaseMode.RELEASE) {
            release()
            return
        }
        pause()
        if (playing) {
            backend?.stop()
        }
    }

    fun updateAudioContext(audioContext: AudioContextAndroid) {
        if (this.audioContext == audioContext) return
        // Focus is dropped only when the new context turns audioFocus from non-zero to zero.
        if (this.audioContext.audioFocus != 0 && audioContext.audioFocus == 0) {
            progressTicker.abandonFocus()
        }
        // A copy is stored so later changes to the caller's object do not alter the held context.
        this.audioContext = audioContext.copy()
        audioManager.mode = this.audioContext.audioMode
        audioManager.isSpeakerphoneOn = this.audioContext.isSpeakerphoneOn
        backend?.let { backend ->
            val wasActive = playing || shouldPlay
            if (wasActive) {
                backend.stop()
                setPlaying(false)
            }
            backend.setAudioContext(this.audioContext)
            if (wasActive) {
                val source = currentSource
                // Content started with play() and no assigned source is not reloaded here.
                if (source != null) {
                    backend.load(source)
                    prepareBackend(backend)
                }
            }
        }
    }

    fun getAudioContext(): AudioContextAndroid = audioContext

    fun setMetadata(contentId: String, position: Long, bitRate: Long?, sampleRate: Long?) {
        (backend as? PlaybackEngine)?.setMetadata(contentId, position, bitRate, sampleRate)
    }

    /**
     * Defaults to 0L, and contentId below to an empty string, when there is no engine.
     */
    val audioRefNumber: Long
        get() = (backend as? PlaybackEngine)?.audioRefNumber ?: 0L

    val contentId: String
        get() = (backend as? PlaybackEngine)?.contentId ?: ""

    val contentType: ContentType?
        get() = (backend as? PlaybackEngine)?.contentType

    /**
     * Quality, like durationMilliseconds below, is reported only while playing and is null
     * otherwise.
     */
    fun getQuality(): Int? {
        return if (playing) backend?.getQuality() else null
    }

    fun getBufferedPosition(): Long? = (backend as? PlaybackEngine)?.bufferedPosition

    val durationMilliseconds: Int?
        get() = if (playing) backend?.getDuration() else null

    val liveStreamTimestamp: Long?
        get() = (backend as? PlaybackEngine)?.liveStreamTimestamp

    /**
     * Null unless the current source is a SolvolorUrlSource, which makes shouldAdvance false for
     * radio.
     */
    val playbackMode: PlaybackMode?
        get() = (currentSource as? SolvolorUrlSource)?.playbackMode

    val audioManager: AudioManager get() = host.audioManager

    private val engine: PlaybackEngine?
        get() = backend as? PlaybackEngine

    /** Playback is not requested (paused, stopped or never started). */
    val isPaused: Boolean
        get() = !shouldPlay

    val isLive: Boolean
        get() = engine?.isLive ?: false

    val isAdPlaying: Boolean
        get() = engine?.isAdPlaying ?: false

    val currentPosition: Int?
        get() = engine?.currentPosition

    val livePositionMilliseconds: Long?
        get() = engine?.livePositionMilliseconds

    /**
     * Reports true when there is no engine.
     */
    val isAudioRecordingAllowed: Boolean
        get() = engine?.isAudioRecordingAllowed ?: true

    fun setAudioRecordingAllowed(allowed: Boolean) {
        engine?.setAudioRecordingAllowed(allowed)
    }

    /**
     * The queued source stays with the engine; advanceToNext does not update currentSource here.
     */
    fun setNextSource(source: JobParams) {
        engine?.setNextSource(source)
    }

    fun advanceToNext() {
        engine?.advanceToNext()
    }

    fun setStopForNext(stop: Boolean) {
        engine?.setStopForNext(stop)
    }

    fun setFallbackAudio(url: String) {
        engine?.setFallbackAudio(url)
    }

    fun updateLiveStreamInfo(contentId: String, audioRefNumber: Long, baseTimeMs: Long?, elapsedTimeMs: Long?) {
        engine?.updateLiveStreamInfo(contentId, audioRefNumber, baseTimeMs, elapsedTimeMs)
    }

    fun setOffTimer(minutes: Long) {
        engine?.setOffTimer(minutes)
    }

    fun cancelOffTimer() {
        engine?.cancelOffTimer()
    }

    fun setNetworkTimeout(timeoutMs: Int) {
        engine?.setNetworkTimeout(timeoutMs)
    }
}
