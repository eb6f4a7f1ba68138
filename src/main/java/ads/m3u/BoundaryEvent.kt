package ads.m3u

/** An ad boundary at [time] (epoch ms) still to be placed on the player's timeline. */
data class BoundaryEvent(
    val boundary: AdBoundary,
    val time: Long,
    val entry: AdEntry,
)
