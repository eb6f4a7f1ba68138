package app.hls

/** What is played; [value] is the name Dart sends. */
enum class ContentType(val value: String) {
    Radio("radio"),
    Podcast("podcast"),
}
