/*
 * Turns M3U8 playlist text into a list of AdEntry objects plus a total duration in milliseconds,
 * using one of three line-by-line parsers. Each parser fills a current AdEntry from tag lines. On
 * every #EXTINF line, and once more at end of input, a local emitSegment either keeps or drops
 * that entry and then starts a fresh one. parsePlaylist and parsePlaylistLegacy date entries from
 * the latest EXT-X-PROGRAM-DATE-TIME and clear it on each close through resetSegmentAndDate.
 * parsePodcastPlaylist dates entries from a running clock built from EXTINF values, and
 * containsAdMarker is a standalone check for supported tags.
 */
package ads.m3u

import app.playback.AdRollType
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Parses M3U8 playlist content for ad segments.
 *
 * Provides three parsing modes:
 * - [parsePlaylist] — ad ID tagged playlists timed by EXT-X-PROGRAM-DATE-TIME
 * - [parsePodcastPlaylist] — podcast ad ID tagged playlists timed by a running clock
 * - [parsePlaylistLegacy] — same parsing as [parsePlaylist]
 */
class M3uAdParser {

    // ------------------------------------------------------------------
    // Detection
    // ------------------------------------------------------------------

    /** Returns true if the content contains at least one supported ad marker. */
    fun containsAdMarker(m3u: String): Boolean =
        m3u.contains("#EXT-X-AD-ID:") ||
            m3u.contains("#EXT-X-PODCAST-AD-ID:") ||
            m3u.contains("#EXT-X-AD-TRACKING:") ||
            m3u.lines().contains("#EXT-X-DISCONTINUITY")

    // ------------------------------------------------------------------
    // Shared helpers
    // ------------------------------------------------------------------

    /**
     * Parses an EXT-X-PROGRAM-DATE-TIME value.
     * Handles both "...+09:00" (colon offset) and "...+0900" formats,
     * with or without milliseconds.
     */
    fun parseProgramDateTime(s: String): Date? {
        // A trailing colon offset such as "+09:00" is rewritten to "+0900", the digit form the Z
        // pattern accepts; an offset without a colon passes through unchanged.
        val normalized = s.replace(Regex("""\+(\d+):(\d+)$"""), "+$1$2")
        // A failed match with milliseconds returns null here because of the ParsePosition
        // overload. The fallback uses the same overload, so it returns null when neither pattern
        // matches.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.JAPAN).parse(normalized, ParsePosition(0))
            ?: SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN).parse(normalized, ParsePosition(0))
    }

    // ------------------------------------------------------------------
    // Variant A — ad ID playlist parsing
    // ------------------------------------------------------------------

    /**
     * Parses an ad ID tagged M3U8 playlist.
     *
     * @param m3u text content of the playlist
     * @param adRollTypeMap [AdRollType] for each ad ID
     * @return Pair of (ad segments, total playlist duration ms)
     */
    fun parsePlaylist(
        m3u: String,
        adRollTypeMap: Map<String, AdRollType>,
    ): Pair<List<AdEntry>, Long> {
        // entry, duration and programDate sit in Ref holders shared by the local emitSegment and
        // the line loop, which replace their contents in place; extinfDuration keeps the last
        // parsed EXTINF value across lines.
        val segments = mutableListOf<AdEntry>()
        val entry = Ref.ObjectRef<AdEntry?>(); entry.element = AdEntry()
        val duration = Ref.DoubleRef()
        val programDate = Ref.ObjectRef<Date?>()
        // Despite the name, this sums raw EXTINF values in seconds and is scaled by 1000 only at
        // the return.
        var totalMs = 0.0
        var extinfDuration = 0.0

        fun emitSegment() {
            // An entry failing isValid is dropped, but duration and date are still cleared so
            // neither carries over into the next entry.
            if (!entry.element!!.isValid) {
                resetSegmentAndDate(entry, duration, programDate)
                return
            }
            // A valid entry is kept only if a PROGRAM-DATE-TIME was parsed since the previous
            // close; without one it is discarded silently.
            programDate.element?.let { date ->
                entry.element!!.duration = duration.element
                entry.element!!.startDate = date
                // The end is the start plus EXT-X-DURATION in milliseconds, for example a duration
                // of 15.5 gives an end 15500 ms after the start.
                entry.element!!.endDate = Date(date.time + (duration.element * 1000).toInt())
                segments += entry.element!!
            }
            resetSegmentAndDate(entry, duration, programDate)
        }

        // Lines are split on any line terminator, so CRLF input parses the same as LF input.
        m3u.lines().forEach { line ->
            when {
                line.startsWith("#EXTINF:") -> {
                    // For "#EXTINF:15.0," the text before the first comma gives 15.0, and any
                    // title after the comma is ignored. If the number fails to parse, the previous
                    // EXTINF value is reused.
                    extinfDuration = line
                        .substringAfter("#EXTINF:")
                        .substringBefore(",")
                        .toDoubleOrNull() ?: extinfDuration
                    // Every EXTINF line adds to the total, including one whose number failed to
                    // parse and so repeats the previous value.
                    totalMs += extinfDuration
                    // This EXTINF closes the entry built from the lines read since the previous
                    // EXTINF, so tags and a segment URL seen before it belong to the emitted
                    // entry, and lines after it start the next one.
                    emitSegment()
                }
                line.startsWith("#EXT-X-AD-ID:") -> {
                    // Each substring index equals the length of its tag prefix, leaving only the
                    // text after the colon; the roll type is set only when the map holds this ID,
                    // otherwise the entry keeps its default.
                    entry.element!!.adId = line.substring(13)
                    adRollTypeMap[entry.element!!.adId]?.let {
                        entry.element!!.adRollType = it
                    }
                }
                line.startsWith("#EXT-X-DURATION:") -> {
                    // An unparsable value becomes 0.0, which makes the end date equal the start
                    // date.
                    duration.element = line.substring(16).toDoubleOrNull() ?: 0.0
                }
                line.startsWith("#EXT-X-IMPRESSION:") -> {
                    // Repeatable tags such as impressions and tracking URLs are combined with +,
                    // so several lines accumulate, while the companion image path and link keep
                    // only the last value seen.
                    entry.element!!.impressions = entry.element!!.impressions + line.substring(18)
                }
                line.startsWith("#EXT-X-AD-TRACKING:") -> {
                    entry.element!!.adTracking = entry.element!!.adTracking + line.substring(19)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-START:") -> {
                    entry.element!!.trackingEventStart = entry.element!!.trackingEventStart + line.substring(28)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-FQ:") -> {
                    entry.element!!.trackingEventFq = entry.element!!.trackingEventFq + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-MP:") -> {
                    entry.element!!.trackingEventMp = entry.element!!.trackingEventMp + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-TQ:") -> {
                    entry.element!!.trackingEventTq = entry.element!!.trackingEventTq + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-END:") -> {
                    entry.element!!.trackingEventEnd = entry.element!!.trackingEventEnd + line.substring(26)
                }
                line.startsWith("#EXT-X-COMPANION-IMG-PATH:") -> {
                    entry.element!!.companionImagePath = line.substring(26)
                }
                line.startsWith("#EXT-X-COMPANION-IMG-TRACKING:") -> {
                    entry.element!!.companionImageTracking = entry.element!!.companionImageTracking + line.substring(30)
                }
                line.startsWith("#EXT-X-COMPANION-LINK:") -> {
                    entry.element!!.companionLink = line.substring(22)
                }
                line.startsWith("#EXT-X-COMPANION-CLICK-TRACKING:") -> {
                    entry.element!!.companionClickTracking = entry.element!!.companionClickTracking + line.substring(32)
                }
                line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") -> {
                    // If the date fails to parse, the lambda returns for this line only and any
                    // date parsed earlier in the same entry stays in place.
                    programDate.element = parseProgramDateTime(line.substring(25)) ?: return@forEach
                }
                // Reached only when no tag branch above matched, so a tag whose URL ends in .ts
                // goes to its own branch; any other line containing ".aac" or ".ts" becomes the
                // segment URL, and the last one wins.
                line.contains(".aac") || line.contains(".ts") -> {
                    entry.element!!.segmentUrl = line
                }
                // Only an exact whole-line match sets the flag, which then lasts until the entry
                // is closed.
                line == "#EXT-X-DISCONTINUITY" -> {
                    entry.element!!.isDiscontinuity = true
                }
            }
        }
        // Closes the trailing entry, which has no following EXTINF to trigger it.
        emitSegment()
        // For EXTINF values 10.0 and 5.5 the total is 15.5 seconds, returned as 15500.
        return Pair(segments, (totalMs * 1000).toLong())
    }

    // ------------------------------------------------------------------
    // Variant B — Podcast feed parsing (date-offset driven)
    // ------------------------------------------------------------------

    /**
     * Parses a podcast M3U8 feed.
     *
     * Unlike [parsePlaylist], this uses a rolling date-based clock rather than
     * relying on EXT-X-PROGRAM-DATE-TIME for segment boundaries.
     * Ad segments are only emitted if they carry an ad ID or an ad tracking tag.
     *
     * @return Pair of (ad segments, total duration ms minus the durations of discontinuity ad segments)
     */
    fun parsePodcastPlaylist(
        m3u: String,
        adRollTypeMap: Map<String, AdRollType>,
    ): Pair<List<AdEntry>, Long> {
        val segments = mutableListOf<AdEntry>()
        val entry = Ref.ObjectRef<AdEntry?>(); entry.element = AdEntry()
        val duration = Ref.DoubleRef()
        // Sums EXT-X-DURATION of kept entries marked as discontinuities, and is subtracted from
        // the total at the end.
        val offset = Ref.DoubleRef()
        // The base is the epoch, where removePlayedAds starts the program dates it writes. Each
        // startDate is this base plus the running sum of EXTINF values.
        val clock = Ref.ObjectRef<Date?>(); clock.element = Date(0L)
        // Held in a Ref so emitSegment reads the value parsed on the EXTINF line that triggered
        // it, or the last one at end of input.
        val extinfDuration = Ref.DoubleRef()
        var totalMs = 0.0

        fun resetSegment() {
            entry.element = AdEntry()
            duration.element = 0.0
        }

        fun emitSegment() {
            // No PROGRAM-DATE-TIME is needed here; an entry is kept when it has an ad ID or an ad
            // tracking tag.
            if (entry.element!!.hasAdId || entry.element!!.hasAdTracking) {
                entry.element!!.duration = duration.element
                if (entry.element!!.isDiscontinuity) offset.element += duration.element
                entry.element!!.startDate = clock.element!!
                entry.element!!.endDate = Date(clock.element!!.time + (duration.element * 1000).toInt())
                // The clock moves by the latest EXTINF value, not the entry's EXT-X-DURATION.
                // Trace: clock 0, EXTINF:10 closes an ad with duration 8, giving start 0, end 8000
                // and clock 10000; a following non-ad EXTINF:5 moves the clock to 15000.
                clock.element = Date(clock.element!!.time + (extinfDuration.element * 1000).toInt())
                segments += entry.element!!
                resetSegment()
            } else {
                resetSegment()
                // A dropped entry still advances the clock, so later ads keep their position in
                // the timeline.
                clock.element = Date(clock.element!!.time + (extinfDuration.element * 1000).toInt())
            }
        }

        m3u.lines().forEach { line ->
            when {
                line.startsWith("#EXTINF:") -> {
                    extinfDuration.element = line
                        .substringAfter("#EXTINF:")
                        .substringBefore(",")
                        .toDoubleOrNull() ?: extinfDuration.element
                    totalMs += extinfDuration.element
                    emitSegment()
                }
                // The prefix is 21 characters long, so the substring keeps only the ID; this
                // variant ignores plain #EXT-X-AD-ID lines.
                line.startsWith("#EXT-X-PODCAST-AD-ID:") -> {
                    entry.element!!.adId = line.substring(21)
                    adRollTypeMap[entry.element!!.adId]?.let {
                        entry.element!!.adRollType = it
                    }
                }
                line.startsWith("#EXT-X-DURATION:") -> {
                    duration.element = line.substring(16).toDoubleOrNull() ?: 0.0
                }
                line.startsWith("#EXT-X-IMPRESSION:") -> {
                    entry.element!!.impressions = entry.element!!.impressions + line.substring(18)
                }
                line.startsWith("#EXT-X-AD-TRACKING:") -> {
                    entry.element!!.adTracking = entry.element!!.adTracking + line.substring(19)
                    // Only this variant sets hasAdTracking, and the flag is one of the two
                    // conditions emitSegment checks.
                    entry.element!!.hasAdTracking = true
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-START:") -> {
                    entry.element!!.trackingEventStart = entry.element!!.trackingEventStart + line.substring(28)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-FQ:") -> {
                    entry.element!!.trackingEventFq = entry.element!!.trackingEventFq + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-MP:") -> {
                    entry.element!!.trackingEventMp = entry.element!!.trackingEventMp + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-TQ:") -> {
                    entry.element!!.trackingEventTq = entry.element!!.trackingEventTq + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-END:") -> {
                    entry.element!!.trackingEventEnd = entry.element!!.trackingEventEnd + line.substring(26)
                }
                line.startsWith("#EXT-X-COMPANION-IMG-PATH:") -> {
                    entry.element!!.companionImagePath = line.substring(26)
                }
                line.startsWith("#EXT-X-COMPANION-IMG-TRACKING:") -> {
                    entry.element!!.companionImageTracking = entry.element!!.companionImageTracking + line.substring(30)
                }
                line.startsWith("#EXT-X-COMPANION-LINK:") -> {
                    entry.element!!.companionLink = line.substring(22)
                }
                line.startsWith("#EXT-X-COMPANION-CLICK-TRACKING:") -> {
                    entry.element!!.companionClickTracking = entry.element!!.companionClickTracking + line.substring(32)
                }
                // The tag is consumed with no effect, because dates here come from the running
                // clock.
                line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") -> {
                    // ignored in this variant
                }
                line.contains(".aac") || line.contains(".ts") -> {
                    entry.element!!.segmentUrl = line
                }
                line == "#EXT-X-DISCONTINUITY" -> {
                    entry.element!!.isDiscontinuity = true
                }
            }
        }
        // Closes the trailing entry and advances the clock once more by the last EXTINF value.
        emitSegment()
        // For EXTINF values summing to 60 seconds, with one kept discontinuity ad of duration 15,
        // the result is (60 - 15) * 1000 = 45000.
        val remaining = ((totalMs - offset.element) * 1000).toLong()
        return Pair(segments, remaining)
    }

    // ------------------------------------------------------------------
    // Variant C — Legacy parsing
    // ------------------------------------------------------------------

    /**
     * Parses an ad ID tagged M3U8 playlist the same way as [parsePlaylist],
     * using EXT-X-PROGRAM-DATE-TIME for segment dates.
     *
     * @return Pair of (ad segments, total playlist duration ms)
     */
    fun parsePlaylistLegacy(
        m3u: String,
        adRollTypeMap: Map<String, AdRollType>,
    ): Pair<List<AdEntry>, Long> {
        // State, closing rules and tag handling match parsePlaylist line for line, so a change to
        // one body is not reflected in the other.
        val segments = mutableListOf<AdEntry>()
        val entry = Ref.ObjectRef<AdEntry?>(); entry.element = AdEntry()
        val duration = Ref.DoubleRef()
        val programDate = Ref.ObjectRef<Date?>()
        var totalMs = 0.0
        var extinfDuration = 0.0

        fun emitSegment() {
            if (!entry.element!!.isValid) {
                resetSegmentAndDate(entry, duration, programDate)
                return
            }
            // As in parsePlaylist, a valid entry with no parsed date since the previous close is
            // discarded.
            programDate.element?.let { date ->
                entry.element!!.duration = duration.element
                entry.element!!.startDate = date
                entry.element!!.endDate = Date(date.time + (duration.element * 1000).toInt())
                segments += entry.element!!
            }
            resetSegmentAndDate(entry, duration, programDate)
        }

        m3u.lines().forEach { line ->
            when {
                // A title after the comma is ignored, and a number that fails to parse reuses the
                // previous EXTINF value.
                line.startsWith("#EXTINF:") -> {
                    extinfDuration = line
                        .substringAfter("#EXTINF:")
                        .substringBefore(",")
                        .toDoubleOrNull() ?: extinfDuration
                    totalMs += extinfDuration
                    emitSegment()
                }
                line.startsWith("#EXT-X-AD-ID:") -> {
                    entry.element!!.adId = line.substring(13)
                    adRollTypeMap[entry.element!!.adId]?.let {
                        entry.element!!.adRollType = it
                    }
                }
                line.startsWith("#EXT-X-DURATION:") -> {
                    duration.element = line.substring(16).toDoubleOrNull() ?: 0.0
                }
                line.startsWith("#EXT-X-IMPRESSION:") -> {
                    entry.element!!.impressions = entry.element!!.impressions + line.substring(18)
                }
                line.startsWith("#EXT-X-AD-TRACKING:") -> {
                    entry.element!!.adTracking = entry.element!!.adTracking + line.substring(19)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-START:") -> {
                    entry.element!!.trackingEventStart = entry.element!!.trackingEventStart + line.substring(28)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-FQ:") -> {
                    entry.element!!.trackingEventFq = entry.element!!.trackingEventFq + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-MP:") -> {
                    entry.element!!.trackingEventMp = entry.element!!.trackingEventMp + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-TQ:") -> {
                    entry.element!!.trackingEventTq = entry.element!!.trackingEventTq + line.substring(25)
                }
                line.startsWith("#EXT-X-TRACKING-EVENT-END:") -> {
                    entry.element!!.trackingEventEnd = entry.element!!.trackingEventEnd + line.substring(26)
                }
                line.startsWith("#EXT-X-COMPANION-IMG-PATH:") -> {
                    entry.element!!.companionImagePath = line.substring(26)
                }
                line.startsWith("#EXT-X-COMPANION-IMG-TRACKING:") -> {
                    entry.element!!.companionImageTracking = entry.element!!.companionImageTracking + line.substring(30)
                }
                line.startsWith("#EXT-X-COMPANION-LINK:") -> {
                    entry.element!!.companionLink = line.substring(22)
                }
                line.startsWith("#EXT-X-COMPANION-CLICK-TRACKING:") -> {
                    entry.element!!.companionClickTracking = entry.element!!.companionClickTracking + line.substring(32)
                }
                line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") -> {
                    // On a parse failure only this line is skipped, so an earlier date stays in
                    // place.
                    programDate.element = parseProgramDateTime(line.substring(25)) ?: return@forEach
                }
                // Checked after every tag branch, so only lines no tag matched can become the
                // segment URL.
                line.contains(".aac") || line.contains(".ts") -> {
                    entry.element!!.segmentUrl = line
                }
                line == "#EXT-X-DISCONTINUITY" -> {
                    entry.element!!.isDiscontinuity = true
                }
            }
        }
        // Closes the trailing entry that no EXTINF follows.
        emitSegment()
        // The summed EXTINF seconds are converted to milliseconds, as in parsePlaylist.
        return Pair(segments, (totalMs * 1000).toLong())
    }
}

// ------------------------------------------------------------------
// Top-level helpers (private, file scope)
// ------------------------------------------------------------------

private fun resetSegmentAndDate(
    entry: Ref.ObjectRef<AdEntry?>,
    duration: Ref.DoubleRef,
    programDate: Ref.ObjectRef<Date?>,
) {
    // Clearing programDate along with the entry means each entry needs its own PROGRAM-DATE-TIME
    // after the previous close to be kept.
    entry.element = AdEntry()
    duration.element = 0.0
    programDate.element = null
}
