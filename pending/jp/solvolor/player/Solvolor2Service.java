/*
 * Runs the player as a service: it plugs app metadata into the base service, builds the ongoing
 * status-bar notification for each play state, and reacts to outside events that should change
 * playback. Audio focus is delegated to Solvolor2AudioFocusListenerFactory when that object can be
 * built. Power, battery and headset broadcasts and phone call state are watched through a receiver
 * and a phone listener, registered in onCreate and released in onDestroy. Reactions that touch
 * stream_engine are posted to service_handler rather than run inside the callbacks.
 */
package jp.solvolor.Player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibService.SolvolorServiceBase;
import jp.solvolor.Player.helper.NotificationHelper10;
import jp.solvolor.Player.helper.NotificationHelper11;

public class Solvolor2Service extends SolvolorServiceBase{
	static final boolean debug=false;
	HelperEnv env;
	/**
	 * Last headset plug state seen: -1 until a headset broadcast carries a state, then the last
	 * non -1 state received.
	 */
	int headset_state = -1;

	//////////////////////////////////////////////////
	// ライフサイクル
	
	@Override public void onCreate(){
		this.env = new HelperEnv(this);
		// Assigned before super.onCreate, so app_meta is already set when the base class setup
		// runs.
		super.app_meta = new SolvolorMeta1(env);
		super.onCreate();

		///////////////////////////////////////////////////
		// AudioFocus

		if(Build.VERSION.SDK_INT >= 8) {
			// If the factory cannot be built, the exception is only printed and
			// audio_focus_factory stays null. onPlayStart and onPlayStop then do nothing, and a
			// non-idle call state stops playback instead.
			try{
				audio_focus_factory = new Solvolor2AudioFocusListenerFactory(this);
			}catch(Throwable ex ){
				ex.printStackTrace();
			}
		}

		//////////////////////////////////////////////////
		// 電源・ヘッドセット状態の変化を受信登録
		registerReceiver(battery_receiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		registerReceiver(battery_receiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		registerReceiver(battery_receiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
		registerReceiver(battery_receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(battery_receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		
		//////////////////////////////////////////////////
		// 通話状態の変化を監視
		tm = (TelephonyManager)getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// LISTEN_NONE is zero, so the mask is just the OR of the listed events; only
		// onCallStateChanged is overridden in tm_listener.
		int events = PhoneStateListener.LISTEN_NONE
			| PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR
			| PhoneStateListener.LISTEN_CALL_STATE
			| PhoneStateListener.LISTEN_DATA_ACTIVITY
			| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
			| PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
		;
		tm.listen(tm_listener, events);
	}

	@Override public void onDestroy(){
		// The base teardown runs first. Listening with 0 (LISTEN_NONE) stops phone-state
		// callbacks, and System.exit(0) then ends the whole process.
		super.onDestroy();
		// 例外が出ると後続の処理が進まない場合があるので全部例外キャッチする
		try{ unregisterReceiver(battery_receiver); }catch(Throwable ex){}
		try{ tm.listen(tm_listener, 0);}catch(Throwable ex){}
		
		System.exit(0);
	}

	///////////////////////////////////////////////////////
	// 

	@Override protected Notification makeNotification(int notification_type,Object...args) {
		// ステータスバーの表示をつくる
		String ticker = "?";
		String msg = "?";
		// Types 1, 2 and 3 pick the ticker and message strings from app_meta by index; any other
		// type leaves both as "?". Type 2 expects a String station name in args[0] and type 3 an
		// Integer stop reason, so any other argument type throws ClassCastException.
		switch( notification_type ){
		case 1:
			ticker = app_meta.getString(36);
			msg = app_meta.getString(24);
			break;
		case 2:
			String station_name = (String)args[ 0 ];
			ticker = String.format( app_meta.getString(30), station_name);
			msg = String.format(app_meta.getString(23), station_name);
			break;
		case 3:
			final int stop_reason = (Integer)args[ 0 ];
			msg = app_meta.getString(24);
			switch( stop_reason ){
			// Stop reasons 301, 303, 304 and 305 each get their own ticker; every other reason,
			// 302 included, uses the default one.
			default:  ticker = app_meta.getString(35); break;
			case 301: ticker = app_meta.getString(34); break;
			case 303: ticker = app_meta.getString(31); break;
			case 304: ticker = app_meta.getString(32); break;
			case 305: ticker = app_meta.getString(33); break;
			}
			break;
		}
		// 主要なアクティビティに戻るようにする
		String title = app_meta.getString(1);
		
		Intent pending_intent = app_meta.createNotificationIntent();

		PendingIntent pi = PendingIntent.getActivity( this, 0, pending_intent , 0);
		Notification notification;
		// API 10 and below use the older helper with the small icon only; newer levels also pass
		// the launcher icon.
		if(Build.VERSION.SDK_INT<=10 ){
			notification = NotificationHelper10.makeNotification(env,System.currentTimeMillis(), pi,R.drawable.ic_status23_solvolor,ticker,title, msg );
		}else{
			notification = NotificationHelper11.makeNotification(env,System.currentTimeMillis(), pi,R.drawable.ic_status30_solvolor,R.drawable.ic_launcher_solvolor,ticker,title, msg );
		}
		// Ongoing and no-clear keep the notification from being swiped away or removed by
		// clear-all.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		return notification;
	}
	
	/////////////////////////////////////////////////
	// AudioFocusListenerFactory 
	Solvolor2AudioFocusListenerFactory audio_focus_factory = null;

	@Override protected void onPlayStart(String msg){
		if(audio_focus_factory!=null) 	audio_focus_factory.onPlayStart(msg);
	}

	@Override protected void onPlayStop(boolean bWillRestart,int stop_reason){
		if(audio_focus_factory!=null) audio_focus_factory.onPlayStop(bWillRestart,stop_reason);
	}
	
	public void onAudioFocusChanged(final int focusChange){
		// App volume uses 0xffff as full. A transient loss mutes (0), and a duckable loss drops to
		// 0x3333, which is 13107, one fifth of 65535. Regaining focus restores 0xffff, and only a
		// permanent loss stops the stream.
		switch(focusChange){
		case AudioManager.AUDIOFOCUS_GAIN:
			// フォーカス取得
			// 音量をアプリとして最大にする(システム設定のMediaVolumeを変えるのとは別)
			stream_engine.setAppVolume(0xffff);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			stream_engine.stop();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// 音量をアプリとして下げる(システム設定のMediaVolumeを変えるのとは別)
			stream_engine.setAppVolume(0);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// 音量をアプリとして下げる(システム設定のMediaVolumeを変えるのとは別)
			stream_engine.setAppVolume(0x3333);
			break;
		}
	}

	////////////////////////////////////////////////////
	// 電源・ヘッドセット状態変化
	BroadcastReceiver battery_receiver = new BroadcastReceiver(){
		@Override public void onReceive(android.content.Context context, Intent intent){
			final String action = intent.getAction();
			// Connection state comes from the connect and disconnect broadcasts and from the
			// battery broadcast's plugged extra, where any nonzero value counts as connected. A
			// battery broadcast without that extra leaves bPowerConnected unchanged.
			if( Intent.ACTION_POWER_CONNECTED.equals(action)  ){
				bPowerConnected = true;
			}else if( Intent.ACTION_POWER_DISCONNECTED.equals(action) ){
				bPowerConnected = false;
			}else if (Intent.ACTION_BATTERY_CHANGED.equals(action) ) {
				final String key = "plugged";
				if( intent.getExtras().containsKey(key) ){
					int plugged = intent.getIntExtra( key, 0);
					bPowerConnected = (plugged != 0);
				}
			}else if(Intent.ACTION_HEADSET_PLUG.equals(action) ){
				final int state = intent.getIntExtra("state",-1);
				if(state != -1){
					// 最初の１回は状態が変わってないかもしれない
					if(headset_state==1 && state==0){
						// headset disconnected
						service_handler.post(new Runnable(){
							@Override public void run(){
								stream_engine.stop();
							}
						});
					}
					headset_state = state;
				}
			}
		}
	};
	
	/////////////////////////////////////////////////
	// 通話状態変化時の処理
	TelephonyManager tm;
	PhoneStateListener tm_listener = new PhoneStateListener() {
		@Override public void onCallStateChanged(int state, final String incomingNumber) {
			// Ringing and off-hook both count as non-idle; the idle state does nothing here.
			if(state != TelephonyManager.CALL_STATE_IDLE) {
				service_handler.post(new Runnable(){
					@Override public void run(){
						// API Level 8以降を使っているならこちらは動作しない
						if(audio_focus_factory==null ){
							stream_engine.stop();
						}
					}
				});
			}
		}
	};
}
