/*
 * Reads HLS media playlist text in two ways. parseAdPositions walks the lines once, keeping a
 * trail of ad-id, date and discontinuity markers, and classes each ad id as pre-, mid- or
 * post-roll by the markers before it. removePlayedAds splits the text into segment blocks, drops
 * blocks of ads already played, and rebuilds program dates and the start offset over the kept
 * timeline.
 */
package app.hls

import app.hls.AlogTaskManager.AD_ID
import app.hls.AlogTaskManager.END_DISCONTINUITY
import app.hls.AlogTaskManager.END_LIST
import app.hls.AlogTaskManager.PROGRAM_DATE_TIME
import app.hls.AlogTaskManager.ROLL_DATE_TIME
import app.hls.AlogTaskManager.START_DISCONTINUITY
import app.playback.AdRollType
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PlaylistParser {
    fun parseAdPositions(m3u: String): Map<String, AdRollType> {
        val lines = m3u.lines()
        val passedTags = mutableListOf<Pair<AlogTaskManager, String>>()

        // Loops start with START_DISCONTINUITY and end with END_DISCONTINUITY.
        var hasOpenDiscontinuityTag = false
        var hasPodcastTags = false

        // This variable represents the correct advertisement roll type to apply to a given AD
        // ID when a "#EXT-X-ENDLIST" tag is encountered.
        var endlistRollType = AdRollType.UNDEFINED

        val adPositions = mutableMapOf<String, AdRollType>()

        var lastAdId: String? = null
        for (tag in lines) {
            when {
                tag.startsWith("#EXT-X-AD-ID:") -> {
                    // An id before any recorded tag is PRE_ROLL, one right after a program date is
                    // MID_ROLL, any other keeps the previous id's type; e.g. date, AD-ID:a,
                    // AD-ID:b makes both a and b MID_ROLL.
                    endlistRollType = when (passedTags.isEmpty()) {
                        true -> AdRollType.PRE_ROLL
                        false -> when (passedTags.lastOrNull()?.first == PROGRAM_DATE_TIME) {
                            true -> AdRollType.MID_ROLL
                            false -> endlistRollType
                        }
                    }
                    // An id closes the open discontinuity, so ENDLIST only counts as inside a roll
                    // when a DISCONTINUITY follows the last id.
                    hasOpenDiscontinuityTag = false
                    // 13 is the length of "#EXT-X-AD-ID:", so the id is the rest of the line; a
                    // repeated id keeps the type of its last occurrence.
                    lastAdId = tag.substring(13)
                    adPositions[lastAdId] = endlistRollType
                    passedTags.add(AD_ID to lastAdId)
                }
                tag.startsWith("#EXT-X-PODCAST-AD-ID:") -> {
                    endlistRollType = when (passedTags.isEmpty()) {
                        true -> AdRollType.PRE_ROLL
                        false -> when (passedTags.lastOrNull()?.first == PROGRAM_DATE_TIME) {
                            true -> AdRollType.MID_ROLL
                            false -> endlistRollType
                        }
                    }
                    hasOpenDiscontinuityTag = false
                    lastAdId = tag.substring(21)
                    adPositions[lastAdId] = endlistRollType
                    passedTags.add(AD_ID to lastAdId)
                    hasPodcastTags = true
                }
                tag.startsWith("#EXT-X-PROGRAM-DATE-TIME:") -> {
                    // Only the first date tag after any other tag is recorded.
                    when {
                        passedTags.lastOrNull()?.first == PROGRAM_DATE_TIME -> {}
                        passedTags.lastOrNull()?.first == ROLL_DATE_TIME -> {}
                        else -> {
                            val date = tag.substring(25)
                            // Inside an open discontinuity the date becomes ROLL_DATE_TIME, which
                            // the ENDLIST walk steps over; outside it becomes PROGRAM_DATE_TIME,
                            // which stops that walk and makes the next id MID_ROLL.
                            passedTags.add(when (hasOpenDiscontinuityTag) {
                                true -> ROLL_DATE_TIME
                                false -> PROGRAM_DATE_TIME
                            } to date)
                        }
                    }
                }
                tag == "#EXT-X-DISCONTINUITY" -> {
                    val current = when (hasOpenDiscontinuityTag) {
                        true -> END_DISCONTINUITY
                        false -> START_DISCONTINUITY
                    } to ""
                    passedTags.add(current)
                    hasOpenDiscontinuityTag = !hasOpenDiscontinuityTag
                }
                // Upon ENDLIST inside an open roll, the last ad and the ads before it, back to
                // the preceding program date tag, become POST_ROLL.
                tag == "#EXT-X-ENDLIST" && hasPodcastTags -> {
                    if (hasOpenDiscontinuityTag && lastAdId != null) {
                        endlistRollType = AdRollType.POST_ROLL
                        adPositions[lastAdId] = endlistRollType
                        val adIds = passedTags.filter { it.first == AD_ID }
                        // The walk starts just before the last entry holding lastAdId's value; at
                        // index 0 the range 0..-1 is empty and only the last id changes.
                        val lastAdIdIndex = passedTags.indexOfLast { it.second == lastAdId }
                        for (pair in passedTags.slice(0..lastAdIdIndex - 1).reversed()) {
                            when (pair.first) {
                                AD_ID -> {
                                    adPositions[pair.second] = endlistRollType
                                }
                                START_DISCONTINUITY,
                                END_DISCONTINUITY,
                                ROLL_DATE_TIME -> continue
                                PROGRAM_DATE_TIME,
                                END_LIST -> break
                            }
                        }
                    }
                    // Recorded so a later ENDLIST's backward walk stops here.
                    passedTags.add(END_LIST to "")
                }
                else -> {}
            }
        }
        return adPositions
    }


    fun removePlayedAds(m3u: String, minimumSequenceNumber: Long?, position: Long, playedAdIdList: List<String>): String {
        val lines = m3u.lines()
        var outputString = ""
        var replacedString: String
        // position is in milliseconds; integer division drops the fraction, so 30500 gives 30.0
        // seconds.
        var replaceStartOffset = (position / 1000).toDouble()
        // Carries over between blocks and is reset only at blocks containing a DISCONTINUITY, so
        // once a played ad's block sets it, every following segment is dropped until the next
        // discontinuity.
        var available = false
        var elapsedTime = 0.0
        var index = 0
        // True until a kept discontinuity block carries a podcast ad id; while false, kept
        // segments before the start offset push the offset later.
        var isFirstAdRoll = true
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        // The last line is skipped when it is empty, as it is after a trailing newline's final
        // "\n".
        while (index < lines.size - (if (lines.last().isEmpty()) 1 else 0)) {
            var adPodcastId = ""
            var hasDiscontinuity = false
            var isEndList = false
            var duration = 0.0
            replacedString = ""
            // Collects the lines of one segment, up to and including its URI line.
            while (true) {
                val tag = lines[index]
                // Dates become minimumSequenceNumber, used as epoch milliseconds (0 when null),
                // plus the kept elapsed time, formatted in the JVM default time zone. The final
                // replace consumes the last five of the six '=' in the START placeholder, so an
                // offset of 36.0 yields "TIME-OFFSET=36.0,PRECISE=YES".
                if (tag.startsWith("#EXT-X-START:")) {
                    replacedString += "#EXT-X-START:TIME-OFFSET======startOffsetReplacingString====,PRECISE=YES\n"
                } else if (tag.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                    // #EXT-X-PROGRAM-DATE-TIME:2024-07-29T18:40:03.010+0000
                    replacedString += "#EXT-X-PROGRAM-DATE-TIME:" + dateFormat.format(Date((1000 * elapsedTime + (minimumSequenceNumber ?: 0L)).toLong())) + "\n"
                } else {
                    replacedString += tag + "\n"
                }

                // A START line, an ENDLIST, or an EXTINF with its following URI line ends a block;
                // START and ENDLIST blocks count zero duration.
                if (tag.startsWith("#EXT-X-START:")) {
                    index += 1
                    isEndList = false
                    duration = 0.0
                    break
                } else if (tag.startsWith("#EXT-X-ENDLIST")) {
                    index += 1
                    duration = 0.0
                    isEndList = true
                    break
                } else if (tag.startsWith("#EXTINF:")) {
                    // The text before the first comma is the duration, so "6.006," and
                    // "6.006,title" both give 6.006.
                    duration = tag.substringAfter("#EXTINF:").substringBefore(",").toDoubleOrNull() ?: 0.0
                    // An EXTINF on the final line ends the block without a URI.
                    if (index + 1 >= lines.size) {
                        index += 1
                    } else {
                        replacedString += lines[index + 1] + "\n"
                        index += 2
                    }
                    isEndList = false
                    break
                }
                if (tag.startsWith("#EXT-X-PODCAST-AD-ID:")) {
                    adPodcastId = tag.substring(21)
                }
                if (tag == "#EXT-X-DISCONTINUITY") {
                    hasDiscontinuity = true
                }
                index += 1
                // Running out of lines ends the block as a zero-duration block that is not
                // ENDLIST.
                if (index < lines.size) continue
                isEndList = false
                duration = 0.0
                break
            }
            if (hasDiscontinuity) {
                if (isFirstAdRoll && adPodcastId.isEmpty()) {
                    // Before the first ad roll, discontinuity lines in blocks without an ad id are
                    // removed from the output.
                    replacedString = replacedString.replace("#EXT-X-DISCONTINUITY\n", "")
                }
                available = playedAdIdList.contains(adPodcastId)
            }
            // ENDLIST blocks are kept even while available is true.
            if (!available || isEndList) {
                val currentString = replacedString
                outputString += currentString
                if (hasDiscontinuity) {
                    isFirstAdRoll = adPodcastId.isEmpty()
                }
                // Example: with a start of 30.0 s, a kept unplayed ad segment of 6.0 s at elapsed
                // 0 moves the offset to 36.0 s.
                if (!isFirstAdRoll && elapsedTime < replaceStartOffset) {
                    replaceStartOffset += duration
                }
                // Dropped blocks add no time, so later dates and the offset follow the trimmed
                // timeline.
                elapsedTime += duration
            }
        }
        return outputString.replace("=====startOffsetReplacingString====", replaceStartOffset.toString())
    }
}
