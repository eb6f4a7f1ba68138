package app.playback

import ads.m3u.AdRecord
import N9.C0_2
import N9.N_2
import N9.O_2
import N9.Y_2
import N9.c0_2
import N9.i_2
import N9.z0_2
import kotlin.math.abs
import kotlin.math.min

class AdSkipper(
    private val getCurrentPositionMs: () -> Long,
    private val playedAdIdSet: Set<String>,
    private val findCurrentAdInfo: (ms: Long) -> AdRecord?,
    private val skipAdIfAlreadyPlayed: (adInfo: AdRecord) -> Unit,
) {
    private val supervisorJob = C0_2.b()
    private var pollingJob: z0_2? = null
    private val scope: N_2 = O_2.a(c0_2.a().plus(supervisorJob))
    private val windowMultiplier = 2
    private val scaleFactor = 0.5
    /**
     * 2 * 500 + 100 = 1100 ms of lookahead.
     */
    private val skipWindow get() = windowMultiplier * 500L + 100L

    // Distance in ms from the current playback position to the given position, read on the main thread
    private suspend fun getPositionDelta(ms: Long): Long {
        var result: Long = 0
        i_2.g(c0_2.c()) {
            val currentMs = getCurrentPositionMs()
            result = ms - currentMs
        }
        return result
    }

    // Polls in short steps until playback is within 10 ms of the given position
    private suspend fun runTicks(ms: Long) {
        val deltaMs = getPositionDelta(ms)
        // Twice the delta in 20 ms steps, so a delta of 1000 ms gives 100 ticks. A delta of zero
        // or less gives no ticks.
        val ticks = ((deltaMs / scaleFactor) / 20L).toInt()
        for (i in 0..<ticks) {
            val deltaMsCurrent = getPositionDelta(ms)
            if (deltaMsCurrent <= 10) {
                return
            }
            // The wait is capped at 20 ms and shrinks near the target, so a delta of 30 ms waits
            // 15 ms.
            val waitTime = min(20L, deltaMsCurrent / windowMultiplier)
            Y_2.a(waitTime)
        }
    }

    fun cancelPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    fun checkAndSkipAd() {
        val currentMs = getCurrentPositionMs()

        // Looks ahead by skipWindow so polling starts before the ad begins.
        val targetMs = currentMs + skipWindow
        val adInfo = findCurrentAdInfo(targetMs)

        // Conditions to start polling:
        // 1. There's an ad ahead within window
        // 2. Not already polling
        // 3. Ad is in the playedAdIdSet (already played)
        if (adInfo != null &&
            pollingJob == null &&
            adInfo.id in playedAdIdSet
        ) {
            pollingJob = i_2.d(scope) {
                // Wait until playback reaches the ad start
                runTicks(adInfo.startMs)

                // Cleared before the final check so a later checkAndSkipAd call can start polling
                // again.
                pollingJob = null
                i_2.g(c0_2.c()) {
                    val deltaMs = getPositionDelta(adInfo.startMs)

                    // The skip happens only if playback is within 50 ms of the ad start. A seek
                    // away during polling skips nothing.
                    if (abs(deltaMs) <= 50) {
                        skipAdIfAlreadyPlayed(adInfo)
                    }
                }
            }
        }
    }
}
