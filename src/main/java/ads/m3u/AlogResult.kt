/*
 * Collects ad entries parsed from HLS m3u playlists per playlist key (URL, content id and
 * media-sequence reference) and turns them into timed player messages that fire callbacks at ad
 * boundaries. parsePlaylist parses, deduplicates and stores entries plus their boundary events in
 * a CueState. maySetEvents later schedules the events that fall inside the player's current window
 * as Media3 PlayerMessages on the main looper, and keeps the rest for a later call. When a message
 * fires, onTriggerFired reports replacement, tracking and CM-boundary callbacks and updates the
 * controller's ad state. Companion images are emitted once per key, either during parsing or
 * through onAdFired.
 */
package ads.m3u

import android.os.Looper
import android.util.Log
import app.hls.CacheKeys
import app.hls.ContentType
import app.hls.PlaybackMode
import app.hls.isTimeFreeType
import app.playback.AdController
import app.playback.AdRollType
import androidx.media3.exoplayer.PlayerMessage
import java.net.URL
import java.util.Date

/** Keeps the ads parsed from m3u playlists and notifies callbacks at ad boundaries. */
class AlogResult(
    private val onCompanionImg: (
        contentId: String,
        audioRef: Long,
        ad: AdEntry,
        contentType: ContentType,
    ) -> Unit,
    private val onAdTracking: (
        contentId: String,
        audioRef: Long,
        tracking: List<String>,
    ) -> Unit,
    private val onAdReplacement: (
        contentId: String,
        audioRef: Long,
        replacing: Boolean,
        duration: Double,
        adRollType: AdRollType,
        adId: String,
    ) -> Unit,
    private val onCMBoundary: (
        contentId: String,
        audioRef: Long,
        adEntry: AdEntry,
        boundary: AdBoundary,
    ) -> Unit,
) {
    private val parser = M3uAdParser()
    /**
     * Every placed player message delivers onTriggerFired on this looper, so the callbacks run on
     * the main thread.
     */
    private val mainLooper = Looper.getMainLooper()

    /**
     * Per-key state: entries accumulates every distinct ad seen for a key, unsetEvents holds
     * boundary events not yet turned into player messages, and activated records that companion
     * images have already been emitted for the key.
     */
    private class CueState(
        var entries: List<AdEntry> = emptyList(),
        var unsetEvents: List<BoundaryEvent> = emptyList(),
        var activated: Boolean = false,
    )

    /**
     * Keyed by CacheKeys.makeUrlKey; entries are added only by parsePlaylist and dropped by
     * removeCue, removeCueFor, onPlayerReady or clearCues.
     */
    private val cues = mutableMapOf<String, CueState>()

    /**
     * Emits companion images for every entry stored under the key at most once. A missing key
     * returns silently, and the activated flag blocks repeats, including after parsePlaylist ran
     * with activateCompanionImg true. No controller or playback mode is passed, so the pre-roll
     * filter in emitCompanionImgs does not apply here.
     */
    fun onAdFired(
        url: URL,
        contentId: String,
        audioRef: Long,
        contentType: ContentType,
    ) {
        val key =
            CacheKeys.makeUrlKey(
                url = url,
                contentId = contentId,
                mediaSequence = audioRef,
            )
        val state = cues[key] ?: return
        if (state.activated) return
        state.activated = true
        emitCompanionImgs(state.entries, contentId, audioRef, contentType, null, null)
    }

    /**
     * Drops the cue stored for the controller's current URL, content id and reference number,
     * discarding its entries and any events still unplaced; nothing happens when the controller
     * has no URL.
     */
    fun onPlayerReady(playerHelper: AdController) {
        val keyUrl = playerHelper.url ?: return
        removeCueFor(keyUrl, playerHelper.contentId, playerHelper.audioRefNumber)
    }

    fun removeCue(key: String) { cues.remove(key) }

    fun removeCueFor(
        url: URL,
        contentId: String,
        audioRef: Long,
    ) {
        removeCue(CacheKeys.makeUrlKey(url, contentId, audioRef))
    }

    fun clearCues() { cues.clear() }

    /**
     * Schedules pending boundary events against the controller's current window. It must follow
     * parsePlaylist for the same URL, content id and reference; otherwise the key is absent and
     * the call only logs. Events outside the window stay in unsetEvents, so repeated calls as the
     * window moves pick them up.
     */
    fun maySetEvents(
        playerHelper: AdController,
        playlistUrl: URL?,
        contentId: String,
        audioRef: Long,
    ) {
        val keyUrl = playlistUrl
        if (keyUrl == null) {
            log("maySetEvents skipped: keyUrl=null playerUrl=${playerHelper.url} contentId=$contentId audioRef=$audioRef")
            return
        }
        val key =
            CacheKeys.makeUrlKey(
                url = keyUrl,
                contentId = contentId,
                mediaSequence = audioRef,
            )
        val state = cues[key]
        if (state == null) {
            log("maySetEvents skipped: no data key=$key url=$keyUrl contentId=$contentId audioRef=$audioRef knownKeys=${cues.keys}")
            return
        }
        log(
            "maySetEvents key=$key url=$keyUrl contentId=$contentId audioRef=$audioRef " +
                "unsetEvents=${state.unsetEvents.size} entries=${state.entries.size} " +
                "windowStartTimeMs=${playerHelper.timelineDurationMs} durationMs=${playerHelper.durationOrPeriod}",
        )
        if (state.unsetEvents.isNotEmpty()) {
            // Replacing the list with what placeEvents returns removes placed events, so this path
            // never schedules the same event twice.
            state.unsetEvents = placeEvents(playerHelper, state.unsetEvents)
            log("maySetEvents after place key=$key remainingUnsetEvents=${state.unsetEvents.size}")
        }
    }

    /**
     * @param activateCompanionImg when true, companion images of the new entries are emitted right away;
     * otherwise they are emitted by `onAdFired`.
     */
    fun parsePlaylist(
        url: URL,
        m3u: String,
        contentId: String,
        audioRef: Long,
        contentType: ContentType,
        playbackMode: PlaybackMode,
        playerHelper: AdController,
        adRollTypeMap: Map<String, AdRollType>,
        activateCompanionImg: Boolean,
    ) {
        // Playlists without an ad marker leave the cue map untouched, so a later maySetEvents for
        // this key finds no data.
        if (!parser.containsAdMarker(m3u)) return
        log("parse: $url\n$m3u")

        val key =
            CacheKeys.makeUrlKey(
                url = url,
                contentId = contentId,
                mediaSequence = audioRef,
            )
        // Creates the state on the first ad-bearing playlist for a key; later reloads of the same
        // playlist reuse it, which is what lets entries accumulate across refreshes.
        cues.getOrPut(key) { CueState() }
        val state = cues[key]!!

        // Radio uses the time-free parser only in time-free playback modes and the legacy parser
        // otherwise; every other content type uses the podcast parser. Each returns the entries
        // plus a summed duration in milliseconds.
        val (parsedEntries, sumMs) =
            when (contentType) {
                ContentType.Radio ->
                    if (playbackMode.isTimeFreeType()) {
                        parser.parsePlaylist(m3u, adRollTypeMap)
                    } else {
                        parser.parsePlaylistLegacy(m3u, adRollTypeMap)
                    }
                else ->
                    parser.parsePodcastPlaylist(m3u, adRollTypeMap)
            }
        // The controller's duration is overwritten with the parsed sum on every call, even when no
        // entry is new.
        playerHelper.durationMs = sumMs

        // Deduplicate: only process entries not already stored for this key
        val newEntries = parsedEntries.filter { e -> state.entries.none { it.isSameAd(e) } }

        log(
            "parse result url=$url key=$key contentId=$contentId audioRef=$audioRef " +
                "contentType=$contentType playbackMode=$playbackMode " +
                "sumDurationMs=$sumMs totalEntries=${parsedEntries.size} " +
                "newEntries=${newEntries.size} existingEntries=${state.entries.size} " +
                "activateCompanionImg=$activateCompanionImg",
        )
        newEntries.forEachIndexed { i, entry ->
            log("parse entry[$i]: ${describeEntry(entry)}")
        }

        // Only new entries that carry an ad id are passed to the controller's store; entries
        // without one still get boundary events and companion handling.
        val adRecords =
            newEntries.filter { it.hasAdId }.map {
                AdRecord(
                    adId = it.adId,
                    playStart = it.startDate,
                    playEnd = it.endDate,
                    duration = it.duration,
                    adRollType = it.adRollType,
                    hasDiscontinuity = it.isDiscontinuity,
                    adReplacement = it.adReplacement,
                )
            }
        playerHelper.storeAdInfo(
            url = url.toString(),
            contentId = contentId,
            audioRefNumber = audioRef,
            ads = adRecords,
        )

        // Accumulate
        state.entries = state.entries + newEntries
        // Each entry yields one Start event, or five events (Start, First, Second, Third, End)
        // when it is an ad replacement; appending keeps earlier unplaced events.
        val newEvents = newEntries.flatMap { buildBoundaries(it) }
        newEvents.forEachIndexed { i, e -> log("parse event[$i]: boundary=${e.boundary.label} time=${Date(e.time)} ${describeEntry(e.entry)}") }
        state.unsetEvents = state.unsetEvents + newEvents
        log("parse stored key=$key entries=${state.entries.size} unsetEvents=${state.unsetEvents.size}")

        // Setting activated here means a later onAdFired for this key emits nothing, so entries
        // added by later parses with activateCompanionImg false get no companion images through
        // that route.
        if (activateCompanionImg) {
            state.activated = true
            emitCompanionImgs(newEntries, contentId, audioRef, contentType, playerHelper, playbackMode)
        }
    }

    /**
     * Event times are absolute epoch milliseconds: the entry's start date plus a fraction of its
     * duration, which is converted from seconds to milliseconds before offsetByBoundary applies
     * the fraction.
     */
    private fun buildBoundaries(entry: AdEntry): List<BoundaryEvent> {
        val baseMs = entry.startDate.time
        val durationMs = (entry.duration * 1000).toDouble()
        return if (entry.adReplacement) {
            listOf(
                BoundaryEvent(AdBoundary.Start, offsetByBoundary(baseMs, durationMs, AdBoundary.Start), entry),
                BoundaryEvent(AdBoundary.First, offsetByBoundary(baseMs, durationMs, AdBoundary.First), entry),
                BoundaryEvent(AdBoundary.Second, offsetByBoundary(baseMs, durationMs, AdBoundary.Second), entry),
                BoundaryEvent(AdBoundary.Third, offsetByBoundary(baseMs, durationMs, AdBoundary.Third), entry),
                BoundaryEvent(AdBoundary.End, offsetByBoundary(baseMs, durationMs, AdBoundary.End), entry),
            )
        } else {
            listOf(BoundaryEvent(AdBoundary.Start, offsetByBoundary(baseMs, durationMs, AdBoundary.Start), entry))
        }
    }

    /**
     * Reports companion images through onCompanionImg, but only for entries whose hasCompanion is
     * true after the optional filter.
     */
    private fun emitCompanionImgs(
        entries: List<AdEntry>,
        contentId: String,
        audioRef: Long,
        contentType: ContentType,
        playerHelper: AdController?,
        playbackMode: PlaybackMode?,
    ) {
        // In time-free playback with isSuppressAds set, only pre-roll entries are kept
        val filteredEntries =
            if (playerHelper != null && playbackMode != null &&
                playbackMode.isTimeFreeType() &&
                playerHelper.isSuppressAds
            ) {
                // Example: three entries of which only one is PRE_ROLL leave one entry here, and
                // it is emitted only if it also has a companion.
                entries.filter { it.adRollType == AdRollType.PRE_ROLL }
            } else {
                entries
            }
        log(
            "emitCompanionImgs check contentId=$contentId audioRef=$audioRef " +
                "contentType=$contentType playbackMode=$playbackMode " +
                "isAdPlaying=${playerHelper?.isSuppressAds} entries=${entries.size} " +
                "filteredEntries=${filteredEntries.size}",
        )
        filteredEntries.forEach { entry ->
            log(
                "emitCompanionImgs entry hasCompanion=${entry.hasCompanion} companionImgPathEmpty=${entry.companionImagePath.isEmpty()} " +
                    "companionImgTrackingCount=${entry.companionImageTracking.size} ${describeEntry(entry)}",
            )
        }
        filteredEntries.filter { it.hasCompanion }.forEach { entry ->
            log("emitCompanionImgs emit contentId=$contentId audioRef=$audioRef adId=${entry.adId} companionImgPath=${entry.companionImagePath}")
            onCompanionImg(contentId, audioRef, entry, contentType)
        }
    }

    /**
     * Splits events into those scheduled now and those returned for a later call. An event is
     * scheduled only when its ad id has not been marked played and its time lies in the half-open
     * window from timelineDurationMs to timelineDurationMs plus durationOrPeriod. Example: start
     * 1,000,000 and durationOrPeriod 60,000 give an end of 1,060,000; an event at 1,030,000 is
     * placed, while events at 999,999 or 1,060,000 are kept.
     */
    private fun placeEvents(
        player: AdController,
        events: List<BoundaryEvent>,
    ): List<BoundaryEvent> {
        val windowStartTime = player.timelineDurationMs
        val windowEndTime = windowStartTime + player.durationOrPeriod
        log("windowStartTime: ${Date(windowStartTime)}")
        log("windowEndTime: ${Date(windowEndTime)}")
        val remaining = mutableListOf<BoundaryEvent>()
        for (event in events) {
            val isContainAdId = player.isAdPlayed(event.entry.adId)
            val isBetweenStartEnd = event.time in windowStartTime until windowEndTime
            if (!isContainAdId && isBetweenStartEnd) {
                log(
                    "placeEvents placing boundary=${event.boundary.label} time=${Date(event.time)} " +
                        "isContainAdId=$isContainAdId isBetweenStartEnd=$isBetweenStartEnd ${describeEntry(event.entry)}",
                )
                placeTrigger(player, event)
            } else {
                log(
                    "placeEvents skipped boundary=${event.boundary.label} time=${Date(event.time)} " +
                        "isContainAdId=$isContainAdId isBetweenStartEnd=$isBetweenStartEnd " +
                        "windowStart=${Date(windowStartTime)} windowEnd=${Date(windowEndTime)} " +
                        describeEntry(event.entry),
                )
                remaining.add(event)
            }
        }
        return remaining
    }

    /**
     * Converts the event's absolute time into a position relative to the window start and sends a
     * PlayerMessage that runs onTriggerFired at that position.
     */
    private fun placeTrigger(
        player: AdController,
        event: BoundaryEvent,
    ): PlayerMessage {
        // Content id and reference are read at placement, so the callbacks report these values
        // even if the controller changes before the message fires.
        val contentId = player.contentId
        val audioRef = player.audioRefNumber

        // Placed events are never before this start, so the offset is at least zero. Example: an
        // event at 1,030,000 with start 1,000,000 gives position 30,000, while an event exactly at
        // the start gives 0, which the floor raises to 2.
        val windowStartTime = player.timelineDurationMs

        // For about to fire events, set trigger to 2ms
        val triggerMs = maxOf(2L, event.time - windowStartTime)
        log(
            "placeTrigger: positionMs=$triggerMs time=${Date(event.time)} " +
                "boundary=${event.boundary.label} windowStart=${Date(windowStartTime)} " +
                "contentId=${player.contentId} " +
                "audioRef=${player.audioRefNumber} " +
                describeEntry(event.entry),
        )

        // The handler forwards to onTriggerFired with this instance, so the callbacks go through
        // this object's constructor lambdas.
        val trigger =
            player.player.createMessage { position, payload ->
                onTriggerFired(event, this, contentId, audioRef, player, position, payload)
            }
        // setLooper makes the handler run on the main thread; send hands the message to the
        // player, which delivers it when playback reaches triggerMs.
        val result =
            trigger
                .setPosition(triggerMs)
                .setLooper(mainLooper)
                .send()
        return result
    }

    /**
     * Reads whether debug logging is enabled for the TETManager tag each time the property is
     * accessed.
     */
    private object DebugLog {
        val isLoggable: Boolean
            get() = Log.isLoggable("TETManager", Log.DEBUG)
    }

    // Messages are not written out; only the loggable flag is read.
    private fun log(msg: String) {
        DebugLog.isLoggable
    }

    private fun describeEntry(e: AdEntry): String =
        "adId=${e.adId} hasAdId=${e.hasAdId} adRollType=${e.adRollType} " +
            "duration=${e.duration} hasDiscontinuity=${e.isDiscontinuity} " +
            "hasAdTracking=${e.hasAdTracking} " +
            "adReplacement=${e.adReplacement} playStart=${Date(e.startDate.time)} " +
            "playEnd=${Date(e.endDate.time)} eventTrackingCount=${e.adTracking.size} " +
            "startTrackingCount=${e.trackingEventStart.size} endTrackingCount=${e.trackingEventEnd.size} fileUrl=${e.segmentUrl}"

    companion object {
        /**
         * Adds the boundary's fraction of the duration to the base time, truncating toward zero.
         * Example: base 10,000, duration 30,000 ms and a fraction of 0.5 give 25,000.
         */
        fun offsetByBoundary(
            baseMs: Long,
            durationMs: Double,
            boundary: AdBoundary,
        ): Long = baseMs + (durationMs * boundary.fraction).toLong()

        /**
         * On Start, sets isSuppressAds from adReplacement, reports onAdReplacement for
         * discontinuity entries with hasAdId as the replacing flag, then reports the tracking list
         * when it is non-empty. On End, it marks podcast ads played and clears the ad on the
         * controller. Every boundary of an ad-replacement entry also reaches onCMBoundary, so such
         * an entry gives five CM callbacks, while a plain entry, having only a Start event, gives
         * none.
         */
        fun onTriggerFired(
            event: BoundaryEvent,
            alogResult: AlogResult,
            contentId: String,
            audioRef: Long,
            playerHelper: AdController,
            position: Int,
            payload: Any?,
        ) {
            val entry = event.entry
            alogResult.log(
                "trigger fired boundary=${event.boundary.label} contentId=$contentId audioRef=$audioRef currentPosition=${playerHelper.player.currentPosition} ${alogResult.describeEntry(entry)}",
            )
            if (event.boundary == AdBoundary.Start) {
                alogResult.log(
                    "adStart: hasAdId=${entry.hasAdId} adId=${entry.adId} " +
                        "hasDiscontinuity=${entry.isDiscontinuity} hasAdTracking=${entry.hasAdTracking} " +
                        "adRollType=${entry.adRollType} duration=${entry.duration}",
                )
                // This flag also drives the pre-roll filter in emitCompanionImgs, so companion
                // emission in time-free modes after this point sees the new value.
                playerHelper.isSuppressAds = entry.adReplacement

                // onAdReplacement
                if (entry.isDiscontinuity) {
                    alogResult.log(
                        "onAdReplacement emit replacing=${entry.hasAdId} " +
                            "contentId=$contentId audioRef=$audioRef " +
                            "adRollType=${entry.adRollType} adId=${entry.adId} duration=${entry.duration}",
                    )
                    alogResult.onAdReplacement(
                        contentId,
                        audioRef,
                        entry.hasAdId,
                        entry.duration,
                        entry.adRollType,
                        entry.adId,
                    )
                } else {
                    alogResult.log("onAdReplacement skipped reason=noDiscontinuity " + "contentId=$contentId audioRef=$audioRef ${alogResult.describeEntry(entry)}")
                }

                // onAdTracking
                if (entry.adTracking.isNotEmpty()) {
                    alogResult.log("onAdTracking emit contentId=${playerHelper.contentId} audioRef=$audioRef count=${entry.adTracking.size} adId=${entry.adId}")
                    alogResult.onAdTracking(contentId, audioRef, entry.adTracking)
                } else {
                    alogResult.log("onAdTracking skipped reason=empty contentId=$contentId audioRef=$audioRef adId=${entry.adId}")
                }
            }

            if (event.boundary == AdBoundary.End) {
                // Only podcast ads are marked played; once marked, placeEvents keeps every
                // remaining event for that ad id unplaced.
                if (playerHelper.contentType == ContentType.Podcast) {
                    playerHelper.markAdPlayed(entry.adId)
                }

                alogResult.log("finishAdReplacement boundary=End contentId=$contentId audioRef=$audioRef adId=${entry.adId}")

                playerHelper.clearAd(entry.adId)
            }
            // onCMBoundary — only for AdReplacements
            if (entry.adReplacement) {
                alogResult.log("onCMBoundary emit boundary=${event.boundary.label} contentId=$contentId audioRef=$audioRef adId=${entry.adId}")
                alogResult.onCMBoundary(
                    contentId,
                    audioRef,
                    entry,
                    event.boundary,
                )
            } else {
                alogResult.log("onCMBoundary skipped reason=notAdReplacement boundary=${event.boundary.label} contentId=$contentId audioRef=$audioRef ${alogResult.describeEntry(entry)}")
            }
        }
    }
}
