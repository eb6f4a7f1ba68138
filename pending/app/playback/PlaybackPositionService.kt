/*
 * Tracks the playback position of an ExoPlayer session, reports it and the remaining time, and
 * emits cue events when playback reaches cue positions or when enough playing time has passed. A
 * BufferWatcher posts a runnable on the handler that polls the player and calls
 * notifyCurrentPosition whenever the raw position changes, then reschedules itself at a rate set
 * by the player state. notifyCurrentPosition derives a position through computePosition and
 * reports it to the listener. While playing, it arms cues once through scanCues, adds up elapsed
 * real time, and calls fireDueCues. setCues, resetTo, resetAndNotify and restartFrom all clear cue
 * state through reset, so the next playing tick re-arms cues from a start position; startCue and
 * clearCueAnchor hold the reported radio position at a target while the calculated position
 * catches up.
 */
package app.playback

import ads.CueEvent
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import app.hls.ContentType
import app.hls.PlayerState
import app.hls.isTimeFreeOrTrial
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import playback.source.CuePoint

internal class PlaybackPositionService(private val handler: Handler,
                                       private val session: PlaybackSession,
                                       private val playerHelper: AdController,
                                       private val listener: PlaybackEngine.PlaybackListener,
                                       private val isFallbackAudioPlaying: () -> Boolean,
                                       private val playerStateProvider: () -> PlayerState,
                                       private val playerProvider: () -> ExoPlayer?,
                                       private val onRemainingChanged: ((Long) -> Unit)?) {

    /**
     * Last positive duration seen; when it changes, remainingZeroLogged is cleared so the
     * remaining=0 message is logged at most once per duration.
     */
    private var durationMs: Long? = null
    private var remainingZeroLogged: Boolean = false
    /**
     * Raw player position from the latest notifyCurrentPosition, or 0 with no player;
     * BufferWatcher compares the player against it to decide whether to notify.
     */
    private var lastPosition: Long = 0L
    /**
     * Position-based cue schedules keyed by cueKey; each entry fires once the reported position
     * reaches anchor plus offset.
     */
    private val activeCues: LinkedHashMap<String, PlaybackCueState> = LinkedHashMap()
    /**
     * Wall-clock cue schedules compared against progressElapsedMs, the playing time accumulated by
     * ticks, not against the stream position.
     */
    private val wallClockCues: LinkedHashMap<String, WallClockCueState> = LinkedHashMap()
    /**
     * Sum of positive real-time deltas between Playing ticks; non-playing ticks refresh
     * lastTickElapsedMs, so paused time is not added.
     */
    private var progressElapsedMs: Long = 0L
    /**
     * Position recorded by the latest tick; getCurrentPosition and fireDueCues prefer it over a
     * fresh computation.
     */
    private var lastProgressPositionMs: Long? = null
    /**
     * Previous tick position that resyncIfJumped compares against to detect seeks.
     */
    private var lastObservedPosition: Long? = null
    private var lastTickElapsedMs: Long? = null
    /**
     * Stays false after reset until the first Playing tick runs scanCues.
     */
    private var wallClockCuesArmed: Boolean = false
    /**
     * This value and the two notify flags below are consumed and cleared by scanCues.
     */
    private var pendingStartPosition: Long? = null
    private var pendingNotify: Boolean = false
    private var notifyWithPosition: Boolean = false
    /**
     * Non-null while a radio cue anchor is held; resolveCuePosition reads it.
     */
    private var cueStartPosition: Long? = null
    private var cueStartRealtimeMs: Long = 0L
    private var cueReason: String? = null
    private var cues: List<CuePoint> = emptyList()
    private val bufferWatcher = BufferWatcher()

    /**
     * A null list means no cues; replacing the list always clears cue state, so the new cues are
     * armed on the next Playing tick.
     */
    fun setCues(cues: List<CuePoint>?, startPosition: Long? = null) {
        this.cues = cues ?: emptyList()
        reset(startPosition)
    }

    fun resetTo(startPosition: Long?) {
        reset(startPosition)
    }

    fun startBufferWatcher() {
        bufferWatcher.start()
    }

    fun stopBufferWatcher() {
        bufferWatcher.stop()
    }

    /**
     * The next scanCues also emits every cue with a positive position once, right away, carrying
     * the current position in the event.
     */
    fun resetAndNotify(startPosition: Long?) {
        reset(startPosition, notifyCurrentCue = true, notifyWithPosition = true)
    }

    /**
     * Returns the last ticked position if one is set, or else computes it live; gives null when
     * the player is missing or idle.
     */
    fun getCurrentPosition(): Long? {
        return lastProgressPositionMs ?: computePosition()
    }

    /**
     * For podcasts a positive AdController duration takes priority; otherwise the player duration
     * is used, with unset treated as null. Both are clamped to Int.MAX_VALUE, so anything past
     * 2,147,483,647 ms (about 24.8 days) reads as that maximum.
     */
    fun getDurationInt(): Int? {
        if (session.contentType == ContentType.Podcast) {
            val canonicalDuration = playerHelper.getDurationMs()
            if (canonicalDuration > 0L) {
                return canonicalDuration.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            }
        }
        val durationMs = readDuration()
        return durationMs?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt()
    }

    fun getLiveStreamTime(): Long? = playerHelper.getAdjustedPositionMs()

    fun clearLastProgressPosition() {
        lastProgressPositionMs = null
    }

    /**
     * Rebuilds position cues relative to currentPosition; wall-clock cues are left alone.
     * Repeating cues re-anchor here, and one-shot cues already passed are dropped. Example at
     * 45000: a one-shot cue at 30000 is skipped, and a cue repeating every 60000 next fires at
     * 105000.
     */
    fun resetActiveCues(currentPosition: Long) {
        activeCues.clear()
        cues.forEach { cue ->
            if (cue.isWallClockBased) return@forEach
            if (cue.positionMillis <= 0L) return@forEach
            val key = cueKey(cue)
            if (cue.isRepeat) {
                activeCues[key] = PlaybackCueState(anchorPlaybackPositionMs = currentPosition, nextFireOffsetMs = cue.positionMillis)
                return@forEach
            }
            if (currentPosition >= cue.positionMillis) return@forEach
            activeCues[key] = PlaybackCueState(anchorPlaybackPositionMs = 0L, nextFireOffsetMs = cue.positionMillis)
        }
    }

    /**
     * Clears schedules, counters and tick history but keeps the cue list, durationMs and any cue
     * anchor; wallClockCuesArmed=false makes the next Playing tick rescan.
     */
    private fun reset(startPosition: Long?, notifyCurrentCue: Boolean = false, notifyWithPosition: Boolean = false) {
        activeCues.clear()
        wallClockCues.clear()
        progressElapsedMs = 0L
        lastProgressPositionMs = null
        lastObservedPosition = null
        lastTickElapsedMs = null
        pendingStartPosition = startPosition
        pendingNotify = notifyCurrentCue
        this.notifyWithPosition = notifyWithPosition
        wallClockCuesArmed = false
    }

    /**
     * Behaves like resetTo, with no cue notification on arming.
     */
    fun restartFrom(startPosition: Long?) {
        reset(startPosition, notifyCurrentCue = false)
    }

    fun notifyCurrentPosition() {
        if (isFallbackAudioPlaying()) {
            log("notifyCurrentPosition skipped: fallback audio playing")
            return
        }
        // The raw value is stored before any derivation, because BufferWatcher's change check
        // compares against it.
        val rawPosition = playerProvider()?.currentPosition
        lastPosition = rawPosition ?: 0L
        val currentPosition = computePosition()
        val duration = readDuration()
        if (currentPosition == null) {
            log("notifyCurrentPosition: currentPosition=null playbackState=${playerProvider()?.playbackState}")
        }
        if (duration != null && duration > 0L && duration != durationMs) {
            durationMs = duration
            log("duration determined durationMs=$duration playbackState=${playerProvider()?.playbackState}")
            remainingZeroLogged = false
        }
        if (duration != null && duration > 0L) {
            // For radio time-free or trial and for podcasts, remaining uses the raw player
            // position and is not rejected past the duration; coerceAtLeast then clamps to 0.
            // Example: duration 600000 and position 590000 give 10000.
            val usePlayerPositionForRemaining = (
                (session.contentType == ContentType.Radio && isTimeFreeOrTrial(session.playbackMode)) ||
                    (session.contentType == ContentType.Podcast)
                )
            val positionForRemaining = if (usePlayerPositionForRemaining) {
                playerProvider()?.currentPosition
            } else {
                currentPosition
            }
            if (positionForRemaining == null) {
                log("remaining skipped: positionForRemaining=null playbackMode=${session.playbackMode} contentType=${session.contentType}")
            } else if (!usePlayerPositionForRemaining && positionForRemaining > duration) {
                log("remaining skipped: currentPosition > duration currentPosition=$positionForRemaining duration=$duration playbackMode=${session.playbackMode} contentType=${session.contentType}")
            } else {
                val remaining = (duration - positionForRemaining).coerceAtLeast(0L)
                if (remaining == 0L && !remainingZeroLogged) {
                    remainingZeroLogged = true
                    log("remaining=0 currentPosition=$currentPosition duration=$duration lastPosition=$lastPosition playbackState=${playerProvider()?.playbackState} playerState=${playerStateProvider()} contentId=${playerHelper.getContentId()} audioRefNumber=${playerHelper.getAudioRefNumber()} playbackMode=${session.playbackMode} baseTimeMs=${playerHelper.getBaseTimeMs()} liveStreamTime=${playerHelper.getAdjustedPositionMs()} elapsedTimeMs=${playerHelper.getElapsedTimeMs()} realPosition=${playerHelper.getPlayerPositionMs()}")
                }
                onRemainingChanged?.invoke(remaining)
            }
        } else if (currentPosition != null) {
            log("remaining unavailable currentPosition=$currentPosition duration=$duration playbackState=${playerProvider()?.playbackState}")
        }
        // The listener gets a position only when the state is not None and a position could be
        // derived.
        if (playerStateProvider() != PlayerState.None) {
            if (currentPosition != null) {
                listener.onPosition(
                    playerHelper.getContentId(),
                    playerHelper.getAudioRefNumber(),
                    playerHelper.getAdjustedPositionMs(),
                    currentPosition,
                    isLiveBehindBase()
                )
            } else {
                log("notifyCurrentPosition skipped: currentPosition=null state=${playerStateProvider()}")
            }
        } else {
            log("notifyCurrentPosition skipped: state=None currentPosition=$currentPosition")
        }
        // When not playing, the position and tick time are snapshotted, so resuming neither counts
        // the paused time nor looks like a jump; cue firing is skipped.
        if (playerStateProvider() != PlayerState.Playing) {
            log("cueMonitor(non-playing): rawCurrentPosition=$rawPosition lastProgressPositionMs=$lastProgressPositionMs")
            lastProgressPositionMs = currentPosition
            lastObservedPosition = currentPosition
            lastTickElapsedMs = SystemClock.elapsedRealtime()
            return
        }
        // The stored progress position is updated before the jump check, so a seek both updates
        // reporting and re-anchors cues.
        if (currentPosition != null) {
            lastProgressPositionMs = currentPosition
            resyncIfJumped(currentPosition)
        }
        val nowElapsedMs = SystemClock.elapsedRealtime()
        // On the first Playing tick after reset, cues are armed from the best known start: the
        // computed position, then the pending start, then the last raw position. The elapsed
        // counter starts from this tick.
        if (!wallClockCuesArmed) {
            val startPosition = currentPosition ?: pendingStartPosition ?: lastPosition
            scanCues(startPosition)
            wallClockCuesArmed = true
            lastTickElapsedMs = nowElapsedMs
        } else {
            lastTickElapsedMs?.let { last ->
                val delta = nowElapsedMs - last
                // A non-positive delta is ignored, so the elapsed counter never decreases.
                if (delta > 0L) {
                    progressElapsedMs += delta
                }
            }
            lastTickElapsedMs = nowElapsedMs
        }
        log("cueMonitor: rawCurrentPosition=$rawPosition lastProgressPositionMs=$lastProgressPositionMs")
        fireDueCues()
    }

    /**
     * For podcasts this reuses the suppress-ads flag; otherwise it is true only when the adjusted
     * live time is before the base time, and it is false if either value is missing.
     */
    fun isLiveBehindBase(): Boolean {
        if (session.contentType == ContentType.Podcast) {
            return playerHelper.isSuppressAds()
        }
        val baseTime = playerHelper.getBaseTimeMs() ?: return false
        val liveStreamTime = playerHelper.getAdjustedPositionMs() ?: return false
        return liveStreamTime < baseTime
    }

    /**
     * Derives the position from the player's playback state; with no player or an idle player it
     * returns null.
     */
    private fun computePosition(): Long? {
        val player = playerProvider()
        val playerState = player?.playbackState ?: Player.STATE_IDLE
        when (playerState) {
            Player.STATE_BUFFERING -> {
                // While buffering, an active cue anchor takes priority, and the last ticked
                // position comes next, so a transient player value does not move the reported
                // position.
                var position = player?.currentPosition ?: playerHelper.getPositionMs()
                val resolved = resolveCuePosition(position)
                if (resolved != null) {
                    position = resolved
                } else {
                    lastProgressPositionMs?.let { position = it }
                }
                return position
            }
            Player.STATE_READY -> {
                if (session.contentType == ContentType.Podcast) {
                    // For podcasts the ad-aware progress is used when available, and player
                    // position plus elapsed time otherwise.
                    val canonical = playerHelper.getCurrentAdProgressMs()
                    return canonical ?: (playerHelper.getPlayerPositionMs() + playerHelper.getElapsedTimeMs())
                }
                // While a pre-roll is active, its remaining time is returned as the position.
                val preRollRemaining = playerHelper.getPreRollRemainingMs()
                if (preRollRemaining != null) {
                    return preRollRemaining
                }
                // With a base time, the position is the live time's offset from base, and a
                // negative offset is clamped to 0. Example: base 1000000 and live 1045000 give
                // 45000, while live 990000 gives 0.
                val base = playerHelper.getBaseTimeMs()
                val fallbackPosition = if (base != null) {
                    val liveStreamTime = playerHelper.getAdjustedPositionMs()
                    val baseOffset = liveStreamTime?.let { time ->
                        (time - base).takeIf { it >= 0 } ?: 0L
                    }
                    baseOffset ?: (playerHelper.getPlayerPositionMs() + playerHelper.getElapsedTimeMs())
                } else {
                    playerHelper.getPlayerPositionMs() + playerHelper.getElapsedTimeMs()
                }
                val resolved = resolveCuePosition(fallbackPosition)
                return resolved ?: fallbackPosition
            }
            Player.STATE_ENDED -> {
                // For podcasts an ended player reports the full positive duration; otherwise the
                // last ticked position is held.
                if (session.contentType == ContentType.Podcast) {
                    val canonicalDuration = playerHelper.getDurationMs()
                    return if (canonicalDuration > 0L) canonicalDuration else null
                }
                return lastProgressPositionMs ?: player?.currentPosition
            }
        }
        return null
    }

    /**
     * Arms cues once per reset. Cues with a non-positive position are ignored entirely, including
     * for notification. Wall-clock cues first fire after that much playing time. Repeating
     * position cues anchor at the start, and one-shot cues at or before the start are skipped.
     */
    private fun scanCues(position: Long) {
        cues.forEach { cue ->
            val key = cueKey(cue)
            if (cue.positionMillis <= 0L) return@forEach
            if (pendingNotify) {
                emitCue(cue, position, notifyWithPosition)
            }
            if (cue.isWallClockBased) {
                wallClockCues[key] = WallClockCueState(nextFireAtMs = cue.positionMillis)
                return@forEach
            }
            if (cue.isRepeat) {
                activeCues[key] = PlaybackCueState(anchorPlaybackPositionMs = position, nextFireOffsetMs = cue.positionMillis)
                return@forEach
            }
            if (position >= cue.positionMillis) return@forEach
            activeCues[key] = PlaybackCueState(anchorPlaybackPositionMs = 0L, nextFireOffsetMs = cue.positionMillis)
        }
        // The pending values are cleared, so the notification and start position apply only to
        // this one arming.
        pendingStartPosition = null
        pendingNotify = false
        notifyWithPosition = false
    }

    /**
     * The current position is included only when withPosition is set; otherwise the event's
     * position is null.
     */
    private fun emitCue(cue: CuePoint, position: Long?, withPosition: Boolean) {
        listener.onCue(
            CueEvent(
                cueId = cue.id,
                cuePositionMs = cue.positionMillis,
                currentPositionMs = if (withPosition) position else null,
                contentId = playerHelper.getContentId(),
                audioRefNumber = playerHelper.getAudioRefNumber(),
            )
        )
    }

    /**
     * At most one interval is advanced per cue per tick, so a large gap catches up over later
     * ticks. Example: a repeat every 60000 anchored at 0 with subMs 130000 fires and moves to
     * 120000, then fires again on the next tick and moves to 180000. Cues without a schedule are
     * skipped.
     */
    private fun fireDueCues() {
        if (cues.isEmpty()) return
        // The position falls back through the ticked, computed, pending start and raw positions,
        // so it is never null.
        val subMs = lastProgressPositionMs ?: computePosition() ?: pendingStartPosition ?: lastPosition

        cues.forEach { cue ->
            val key = cueKey(cue)
            if (cue.isWallClockBased) {
                val state = wallClockCues[key] ?: return@forEach
                if (cue.isRepeat) {
                    if (cue.positionMillis <= 0L) return@forEach
                    if (progressElapsedMs >= state.nextFireAtMs) {
                        wallClockCues[key] = state.copy(nextFireAtMs = state.nextFireAtMs + cue.positionMillis)
                        emitCue(cue, subMs, withPosition = false)
                    }
                    return@forEach
                }
                if (progressElapsedMs >= state.nextFireAtMs) {
                    // A one-shot cue is removed before it is emitted, so it can fire only once per
                    // arming.
                    wallClockCues.remove(key)
                    emitCue(cue, subMs, withPosition = false)
                }
                return@forEach
            }
            val state = activeCues[key] ?: return@forEach
            val fireAt = state.anchorPlaybackPositionMs + state.nextFireOffsetMs
            if (cue.isRepeat) {
                if (cue.positionMillis <= 0L) return@forEach
                if (subMs >= fireAt) {
                    activeCues[key] = state.copy(nextFireOffsetMs = state.nextFireOffsetMs + cue.positionMillis)
                    emitCue(cue, subMs, withPosition = false)
                }
                return@forEach
            }
            if (subMs >= fireAt) {
                activeCues.remove(key)
                emitCue(cue, subMs, withPosition = false)
            }
        }
    }

    /**
     * A move back of more than 1 s or forward of more than 10 s counts as a seek. Example: 50000
     * to 48500 (delta -1500) re-anchors cues, while 50000 to 59000 does not. The first observation
     * only records the position.
     */
    private fun resyncIfJumped(currentPosition: Long) {
        val previousPosition = lastObservedPosition
        lastObservedPosition = currentPosition
        if (previousPosition == null) return
        val delta = currentPosition - previousPosition
        if (delta < -1000L || delta > 10000L) {
            log("cueMonitor(resync): currentPosition=$currentPosition lastObservedPosition=$previousPosition delta=$delta")
            resetActiveCues(currentPosition)
        }
    }

    private fun readDuration(): Long? {
        val duration = playerProvider()?.duration
        // An unset ExoPlayer duration is mapped to null so that callers can treat it as unknown.
        return if (duration == C.TIME_UNSET) null else duration
    }

    companion object {
        private fun isDebugLoggable(): Boolean {
            return Log.isLoggable("PlaybackPositionService", Log.DEBUG)
        }
    }

    /**
     * Polls the player on the handler's thread. The runnable reschedules itself every 500 ms while
     * playing, every 200 ms while buffering and every 1000 ms while paused; any other state, or a
     * missing player, ends the loop until start is called again.
     */
    inner class BufferWatcher {
        private val tickRunnable = object : Runnable {
            override fun run() {
                val player = playerProvider() ?: run {
                    log("bufferWatcher.run: player=null (stop scheduling)")
                    return
                }
                val live = playerHelper.getAdjustedPositionMs()
                // Nine hours in milliseconds.
                val liveReal = live?.plus(32_400_000L)
                val timeline = player.currentTimeline
                val windowInfo = if (!timeline.isEmpty && player.currentMediaItemIndex != C.INDEX_UNSET) {
                    val window = Timeline.Window()
                    timeline.getWindow(player.currentMediaItemIndex, window)
                    "windowStartTimeMs=${window.windowStartTimeMs} windowDurationMs=${window.durationMs} positionInFirstPeriodMs=${window.positionInFirstPeriodMs}"
                } else {
                    "window=none"
                }
                log("bufferWatcher.run: state=${playerStateProvider()} playbackState=${player.playbackState} pos=${player.currentPosition} realPlusElapsed=${playerHelper.getPlayerPositionMs() + playerHelper.getElapsedTimeMs()} livePlusAdBase=$liveReal $windowInfo")
                // Notifies only when the raw position has moved. A playing tick with an unchanged
                // position leaves lastTickElapsedMs alone, so the next notifying tick adds the
                // whole gap.
                if (player.currentPosition != lastPosition) {
                    notifyCurrentPosition()
                } else {
                    log("bufferWatcher.run: position unchanged lastPosition=$lastPosition")
                    if (playerStateProvider() != PlayerState.Playing) {
                        lastTickElapsedMs = SystemClock.elapsedRealtime()
                    }
                }
                when (playerStateProvider()) {
                    PlayerState.Playing -> {
                        log("bufferWatcher.schedule: Playing 500ms")
                        handler.postDelayed(this, 500)
                    }
                    PlayerState.Buffering -> {
                        log("bufferWatcher.schedule: Buffering 200ms")
                        handler.postDelayed(this, 200)
                    }
                    PlayerState.Paused -> {
                        log("bufferWatcher.schedule: Paused 1000ms")
                        handler.postDelayed(this, 1_000)
                    }
                    else -> {
                        log("bufferWatcher.schedule: state=${playerStateProvider()} (stop scheduling)")
                    }
                }
            }
        }

        fun start() {
            log("bufferWatcher.start")
            // Removing the callback first keeps a single pending runnable, so calling start
            // repeatedly does not speed up polling.
            handler.removeCallbacks(tickRunnable)
            handler.post(tickRunnable)
        }

        fun stop() {
            log("bufferWatcher.stop")
            handler.removeCallbacks(tickRunnable)
        }
    }

    // Holds the reported position at the anchored start position until the calculated
    // position catches up, the anchor times out, or the context no longer supports it.
    private fun resolveCuePosition(calculatedPosition: Long): Long? {
        val startPosition = cueStartPosition ?: return null
        if (!isRadioLive()) {
            clearCueAnchor("unsupported-context")
            return null
        }
        // The timeout is checked before arrival, so after 3 s the anchor is dropped whatever the
        // position.
        val elapsedMs = SystemClock.elapsedRealtime() - cueStartRealtimeMs
        val timedOut = elapsedMs > 3000L
        // The target counts as reached within 1 s. Example: with an anchor at 120000, a position
        // of 119500 releases it, while 50000 inside 3 s reports 120000.
        val reached = calculatedPosition >= startPosition - 1000L
        if (timedOut) {
            clearCueAnchor("timeout calculatedPosition=$calculatedPosition elapsedMs=$elapsedMs")
            return null
        }
        if (reached) {
            clearCueAnchor("reached calculatedPosition=$calculatedPosition")
            return null
        }
        val shouldLock = calculatedPosition <= 0L || calculatedPosition < startPosition - 1000L
        return if (shouldLock) startPosition else null
    }

    private fun isRadioLive(): Boolean {
        return session.contentType == ContentType.Radio && isTimeFreeOrTrial(session.playbackMode)
    }

    /**
     * Only applies to radio time-free or trial with a positive start. It seeds the ticked and
     * observed positions with the target, so getCurrentPosition reports it at once and
     * resyncIfJumped measures jumps from it.
     */
    fun startCue(startPositionMs: Long, reason: String) {
        if (!isRadioLive() || startPositionMs <= 0L) return
        cueStartPosition = startPositionMs
        cueStartRealtimeMs = SystemClock.elapsedRealtime()
        cueReason = reason
        lastProgressPositionMs = startPositionMs
        lastObservedPosition = startPositionMs
    }

    /**
     * Does nothing without an anchor; it clears the ticked and observed positions only while they
     * still equal the anchor, so newer positions are kept.
     */
    fun clearCueAnchor(reason: String) {
        val startPosition = cueStartPosition ?: return
        if (lastProgressPositionMs == startPosition) {
            lastProgressPositionMs = null
        }
        if (lastObservedPosition == startPosition) {
            lastObservedPosition = null
        }
        cueStartPosition = null
        cueStartRealtimeMs = 0L
        cueReason = null
    }

    /**
     * Combines all identifying fields, so cues sharing an id but differing in position or mode are
     * tracked separately, while identical cues share one entry.
     */
    private fun cueKey(cue: CuePoint): String {
        return "${cue.id}:${cue.positionMillis}:${cue.isRepeat}:${cue.isWallClockBased}"
    }

    // Only the debug log level is checked; the message itself is not written.
    private fun log(message: String) {
        isDebugLoggable()
    }

    /**
     * A cue is due at anchor plus offset; a repeating cue adds its interval to the offset each
     * time it fires.
     */
    private data class PlaybackCueState(val anchorPlaybackPositionMs: Long, val nextFireOffsetMs: Long)

    /**
     * A playing-time threshold compared against progressElapsedMs; a repeating cue adds its
     * interval each time it fires.
     */
    private data class WallClockCueState(val nextFireAtMs: Long)
}
