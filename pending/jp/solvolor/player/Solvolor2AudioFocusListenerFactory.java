/*
 * Requests music-stream audio focus when playback starts and gives it up when playback stops. An
 * atomic flag records whether focus is held, so repeated starts or stops do not request or abandon
 * twice. Focus changes reported by the system are re-posted onto the service's handler, where
 * Solvolor2Service.onAudioFocusChanged reacts to them.
 */
package jp.solvolor.Player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.LogCategory;

@TargetApi(8)
public class Solvolor2AudioFocusListenerFactory {
	static final LogCategory log = new LogCategory("RkAudioFocus");

	public Solvolor2AudioFocusListenerFactory(Solvolor2Service service){
		this.service = service;
		this.audio_manager = (AudioManager)service.getSystemService( Context.AUDIO_SERVICE) ;
	}

	/////////////////////////////////////////////////////////////
	// AudioFocus
	final Solvolor2Service service;
	final AudioManager audio_manager;
	final AtomicBoolean bAudioFocus = new AtomicBoolean(false);
	/**
	 * The change is handed to service_handler rather than handled in the callback, so the engine
	 * change runs on that handler's thread.
	 */
	AudioManager.OnAudioFocusChangeListener audio_focus_listener = new AudioManager.OnAudioFocusChangeListener(){
		@Override public void onAudioFocusChange(final int focusChange) {
			// 処理はサービスのハンドラ上で行う
			log.d("onAudioFocusChange %d",focusChange);
			service.service_handler.post(new Runnable(){
				@Override public void run(){
					service.onAudioFocusChanged(focusChange);
				}
			});
		}
	};

	public void onPlayStart(String msg){
		// オーディオフォーカスを要求
		if(!bAudioFocus.get() ){
			int rv = audio_manager.requestAudioFocus(audio_focus_listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			log.d("requestAudioFocus: rv=%d",rv);
			// The flag is set only on a grant. A refused request leaves it false, so the next
			// start tries again; a grant also sets the engine's volume rate to 0xffff, the value
			// the service uses for full app volume.
			if(rv==AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
				bAudioFocus.set(true);
				service.stream_engine.setVolumeRate(0xffff);
			}
		}
	}

	

	public void onPlayStop(boolean bWillRestart,int stop_reason){
		// オーディオフォーカスの要求を解除
		if( bAudioFocus.get() ){
			int rv = audio_manager.abandonAudioFocus(audio_focus_listener);
			// The flag is cleared whatever abandonAudioFocus returns, so a later start always
			// requests focus again.
			bAudioFocus.set(false);
			log.d("abandonAudioFocus %d",rv);
		}
	}
}
