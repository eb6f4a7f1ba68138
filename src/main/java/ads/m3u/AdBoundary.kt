package ads.m3u

/** The points of an ad at which tracking is reported: start, the three quartiles and the end. */
enum class AdBoundary(val trackingType: String, val fraction: Double, val label: String) {
    Start("start", 0.0, "Start"),
    First("firstQuartile", 0.25, "First"),
    Second("midpoint", 0.5, "Second"),
    Third("thirdQuartile", 0.75, "Third"),
    End("complete", 1.0, "End"),
}
