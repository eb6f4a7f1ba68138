package jp.solvolor.LibService;

/**
 * What holds the audio focus that the play service requests: playback, or the sound-UD
 * microphone recording. The service's AudioFocusManager keeps the focus while either holds it.
 */
public class Solvolor2AudioFocusListenerFactory {

	public enum AudioEventType {
		PLAYBACK,
		RECORD,
	}
}
