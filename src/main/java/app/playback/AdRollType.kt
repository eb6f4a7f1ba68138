package app.playback

/** Where an ad stands in the content; [value] is the name sent to Dart. */
enum class AdRollType(val value: String) {
    UNDEFINED("undefined"),
    PRE_ROLL("preRoll"),
    MID_ROLL("midRoll"),
    POST_ROLL("postRoll"),
}
