/*
 * Maps the method names Dart invokes on the player channel to constants. A constant may be
 * renamed, but its methodName must equal exactly the name Dart sends, or that call is no longer
 * recognised.
 */
package app.hls

/** Methods Dart calls on xyz.luan/audioplayers besides the plain audioplayers ones. */
enum class PlayerMethod(val methodName: String) {
    SetHeaders("setHeaders"),
    Play("play"),
    SetNext("setNext"),
    AdvanceToNext("advanceToNext"),
    SetFallbackAudio("setFallbackAudio"),
    SetPlaybackRate("setPlaybackRate"),
    StopForNext("stopForNext"),
    SetSource("setSource"),
    UpdateLiveStreamInfo("updateLiveStreamInfo"),
    GetAudioRecording("getAudioRecording"),
    SetAudioRecording("setAudioRecording"),
    SetOffTimer("setOffTimer"),
    CancelOffTimer("cancelOffTimer"),
    SetNetworkTimeout("setNetworkTimeout"),
    Pause("pause"),
    Resume("resume"),
    Stop("stop"),
    Seek("seek"),
}
