package app.hls

/** Keys of the extras bundle that describes one playback item. */
enum class BundleKey(val key: String) {
    URL("url"),
    ContentId("contentId"),
    AudioRefNumber("audioRefNumber"),
}
