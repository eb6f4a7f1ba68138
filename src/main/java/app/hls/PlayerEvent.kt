/*
 * Names the events this player streams to Dart. Each constant's eventName is the method name
 * Dart's event handler matches, and all of them share the audio. prefix. A constant may be renamed
 * freely, but its string must stay equal to the one Dart expects.
 */
package app.hls

/** Events streamed to Dart on xyz.luan/audioplayers/events/<playerId>, beside audio.onDuration and the like. */
enum class PlayerEvent(val eventName: String) {
    OnAudioType("audio.onAudioType"),
    OnInterrupted("audio.onInterrupted"),
    OnLostAudioFocus("audio.onLostAudioFocus"),
    OnPlayerStateChanged("audio.onPlayerStateChanged"),
    OnCurrentPosition("audio.onCurrentPosition"),
    OnPlaybackFailed("audio.onPlaybackFailed"),
    OnPausedByOffTimer("audio.onPausedByOffTimer"),
    OnSourceUrlResult("audio.onSourceUrlResult"),
    OnPreloadResult("audio.onPreloadResult"),
    OnAdTracking("audio.onAdTracking"),
    OnCompanionImg("audio.onCompanionImg"),
    OnCuePoint("audio.onCuePoint"),
    OnAdReplacement("audio.onAdReplacement"),
    OnLoadMediaListComplete("audio.onLoadMediaListComplete"),
    OnAdTet("audio.onAdTet"),
    OnAdvance("audio.onAdvance"),
}
