package ads.m3u

import app.playback.AdRollType
import java.util.Date

/** What the player keeps of a parsed ad (AdController.storeAdInfo). */
data class AdRecord(
    val adId: String,
    val playStart: Date,
    val playEnd: Date,
    val duration: Double,
    val adRollType: AdRollType,
    val hasDiscontinuity: Boolean,
    val adReplacement: Boolean,
)
