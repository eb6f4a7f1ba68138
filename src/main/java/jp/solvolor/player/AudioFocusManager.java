package jp.solvolor.player;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;

import java.util.EnumSet;

import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibService.Solvolor2AudioFocusListenerFactory.AudioEventType;
import jp.solvolor.LibService.StreamEngine;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.model.event.SoundUDSwitchingEvent;

/**
 * Holds the audio focus of the play service while playback or the sound-UD recording needs it:
 * it is requested when the first of them starts and abandoned when the last ends. Focus changes
 * are handled on the env's handler: a permanent loss stops playback, a transient loss silences
 * it (time-shift pauses), ducking lowers it, and a regain restores it.
 */
public class AudioFocusManager {
	static final LogCategory log = new LogCategory("RkAudioFocus");

	static final float DUCK_VOLUME = 0.2f;

	final Service service;
	final SolvolorUIBackground ui_backend;
	final HelperEnv env;
	final StreamEngine stream_engine;
	final AudioManager audio_manager;

	final EnumSet<AudioEventType> holders = EnumSet.noneOf(AudioEventType.class);
	boolean has_focus;

	public AudioFocusManager(Service service, SolvolorUIBackground ui_backend, HelperEnv env, StreamEngine stream_engine) {
		this.service = service;
		this.ui_backend = ui_backend;
		this.env = env;
		this.stream_engine = stream_engine;
		this.audio_manager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	final AudioManager.OnAudioFocusChangeListener audio_focus_listener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(final int focusChange) {
			log.d("onAudioFocusChange %d", focusChange);
			env.handler.post(new Runnable() {
				@Override
				public void run() {
					onAudioFocusChanged(focusChange);
				}
			});
		}
	};

	void onAudioFocusChanged(int focusChange) {
		// Nothing played yet (only the recording holds the focus): the engine has no volume to set.
		if (stream_engine.spec == null && focusChange != AudioManager.AUDIOFOCUS_LOSS)
			return;
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				stream_engine.setAudioFocus(1.0f, true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				stream_engine.setAudioFocus(DUCK_VOLUME, false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				stream_engine.setAudioFocus(0f, false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				// Another player took the focus for good: nothing holds it any more.
				holders.clear();
				has_focus = false;
				audio_manager.abandonAudioFocus(audio_focus_listener);
				if (stream_engine.isPlaying())
					stream_engine.stop(PlayStopReason.AudioFocusLost);
				break;
		}
	}

	public void requestIfNeeded(AudioEventType type) {
		if (!has_focus) {
			int rv = audio_manager.requestAudioFocus(audio_focus_listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			log.d("requestAudioFocus: type=%s rv=%d", type, rv);
			if (rv != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				return;
			has_focus = true;
			if (stream_engine.spec != null)
				stream_engine.setAudioFocus(1.0f, false);
		}
		// The recording's focus granted: sound-UD reception may start (SoundUDManager.enable).
		if (holders.add(type) && type == AudioEventType.RECORD)
			RxBus.publish(new SoundUDSwitchingEvent(SoundUDSwitchingEvent.EventType.ENABLE));
	}

	public void abandonIfNeeded(AudioEventType type) {
		holders.remove(type);
		if (has_focus && holders.isEmpty()) {
			log.d("abandonAudioFocus: type=%s", type);
			audio_manager.abandonAudioFocus(audio_focus_listener);
			has_focus = false;
		}
	}

	/**
	 * The sound-UD side has gone: its recording no longer holds the focus.
	 */
	public void setSoundudDispose() {
		abandonIfNeeded(AudioEventType.RECORD);
	}

	public void dispose() {
		holders.clear();
		if (has_focus) {
			audio_manager.abandonAudioFocus(audio_focus_listener);
			has_focus = false;
		}
	}
}
