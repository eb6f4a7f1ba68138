/*
 * Runs radio playback as a media browser service and connects the stream engine to Android media
 * controls, notifications and broadcasts. onCreate prepares env and app_meta, registers one
 * receiver for power, battery, headset and noisy-audio broadcasts, and creates a
 * MediaSessionCompat. Session callbacks and notification buttons both lead to
 * mediaActionPlay/Pause/Next/Prev, which stop playback or rebuild a SolvolorPlaySpec in
 * restartPlay. When no usable spec exists, randomPlay or play_start builds one, and every path
 * ends in startPlay. The base class calls back into makeNotification and
 * onControllerStart__/onControllerEnd__, which keep the notification, session state, audio focus
 * and time-free bookmarks in step. onDestroy reads isNormalFinish and a stored timestamp to decide
 * whether a system kill should be announced.
 */
package jp.solvolor.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.android.alog.AlogLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorPlayStatus;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibService.CMTrackingController;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibService.Solvolor2AudioFocusListenerFactory.AudioEventType;
import jp.solvolor.LibService.SolvolorServiceBase;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.App1;
import jp.solvolor.player.AudioFocusManager;
import jp.solvolor.player.R;
import jp.solvolor.player.V6MinimizePlayer;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.model.event.AbEndPlayServiceEvent;
import jp.solvolor.player.model.event.RestartAreaCheckEvent;
import jp.solvolor.player.model.event.SendPlaybackEvent;
import jp.solvolor.player.model.event.TimeFreePlayFinishEvent;

public class PlayService extends SolvolorServiceBase
{
	static final boolean debug = false;
	/**
	 * ACTION_PLAY_RESTART starts playback through mediaActionPlay only when nothing is playing. On
	 * Android O and later, ACTION_INIT_NOTIFICATION cancels any existing service notification so
	 * that onStartCommand posts a fresh one.
	 */
	public static final String ACTION_PLAY_RESTART	            = "play_restart";
	public static final String ACTION_INIT_NOTIFICATION	        = "init_notification";
	public static final String ACTION_APP_END   = "jp.solvolor.Player.ACTION_APP_END";
	/**
	 * Window of 1000 * 60 * 30 = 1,800,000 ms (30 minutes). onDestroy announces an abnormal end
	 * only when two unexpected kills during playback fall inside this window.
	 */
	private static final long ABNORMAL_END_DECISION_LIMIT_TIME	= 1000 * 60 * 30L;
	/**
	 * Set to true by ACTION_APP_END, and by ACTION_BACKGROUND_BOOT_END when nothing is playing.
	 * While it stays false, onDestroy treats a shutdown during playback as a kill by the system.
	 */
	private boolean isNormalFinish = false;

	public static final String ACTION_BACKGROUND_BOOT_START = "jp.solvolor.Player.ACTION_BACKGROUND_BOOT_START";
	public static final String ACTION_BACKGROUND_BOOT_END = "jp.solvolor.Player.ACTION_BACKGROUND_BOOT_END";
	public static final String ACTION_REQUEST_SOUNDUD_ENABLE = "jp.solvolor.Player.ACTION_REQUEST_SOUNDUD_ENABLE";
	public static final String ACTION_REQUEST_SOUNDUD_DISABLE = "jp.solvolor.Player.ACTION_REQUEST_SOUNDUD_DISABLE";
	public static final String ACTION_INFORM_SOUNDUD_DISPOSED = "jp.solvolor.Player.ACTION_INFORM_SOUNDUD_DISPOSED";

	/**
	 * Action strings carried by the notification buttons' PendingIntents back to this service.
	 * onStartCommand matches them and returns before any other handling.
	 */
	static final String PI_MEDIA_PREV  = "jp.solvolor.Player.PI_MEDIA_PREV";
	static final String PI_MEDIA_NEXT  = "jp.solvolor.Player.PI_MEDIA_NEXT";
	static final String PI_MEDIA_PLAY  = "jp.solvolor.Player.PI_MEDIA_PLAY";
	static final String PI_MEDIA_PAUSE = "jp.solvolor.Player.PI_MEDIA_PAUSE";

	HelperEnv env;
	MediaSessionCompat media_session;
	PlaybackStateCompat.Builder play_state_builder;
	AudioFocusManager audioFocusManager;

	// ヘッドセットの状態 (1: 接続, 0: 未接続, -1: 不明)
	int headset_state = -1;

	/**
	 * One receiver instance is registered once for each of five filters in onCreate. Headset and
	 * battery broadcasts are sticky, so their current state arrives as soon as the receiver is
	 * registered. Stops are posted to the handler rather than run inside onReceive.
	 */
	BroadcastReceiver battery_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			log.d("broadcast received: %s", action);
			if (Intent.ACTION_POWER_CONNECTED.equals(action))
			{
				bPowerConnected.set(true);
			}
			else if (Intent.ACTION_POWER_DISCONNECTED.equals(action))
			{
				bPowerConnected.set(false);
			}
			else if(Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				Bundle bundle = intent.getExtras();
				// A plugged value of 0 means the device runs on battery. Any non-zero source
				// counts as connected, whether AC, USB or wireless. The containsKey check leaves
				// the flag unchanged when the extra is absent.
				if(bundle.containsKey(BatteryManager.EXTRA_PLUGGED))
				{
					int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					bPowerConnected.set(plugType != 0);
				}
			}
			else if(Intent.ACTION_HEADSET_PLUG.equals(action))
			{
				// The "state" extra is 1 when plugged and 0 when unplugged. The default of -1
				// marks a broadcast without the extra, and such a broadcast is ignored.
				int plug_state = intent.getIntExtra("state", -1);
				if(plug_state != -1)
				{
					// Only a change from known-connected (1) to unplugged (0) stops playback.
					// headset_state starts at -1, so the sticky broadcast delivered at
					// registration only records the state. Because of that, an already-unplugged
					// headset never triggers a stop.
					if(headset_state == 1 && plug_state == 0)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								stream_engine.stop(PlayStopReason.Headset_Unplug);
							}
						});
					}
					headset_state = plug_state;
				}
			}
			else if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
			{
				// ACTION_AUDIO_BECOMING_NOISY fires when audio is about to move to the device
				// speaker, for example when an output is disconnected. Playback stops with the
				// Audio_Unplug reason.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						stream_engine.stop(PlayStopReason.Audio_Unplug);
					}
				});

			}
		}
	};

	@Override
	public void onCreate()
	{
		// env and app_meta are assigned before super.onCreate() is called, so they are already
		// initialized during that call.
		env = new HelperEnv(this);
		app_meta = new SolvolorMeta1(env);

		super.onCreate();

		// The library call is wrapped in a catch of Throwable, so any failure, including a linkage
		// error, is only logged and service creation continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try {
				AlogLib.getInstance().enable3(getApplicationContext());
				log.d("KDDI ALog enable succeeded.");
			} catch(Throwable e)
			{
				log.e("KDDI ALog enable failed.");
				e.printStackTrace();
			}
		}

		// Created after super.onCreate(). It receives the same stream_engine that the receiver and
		// the media actions stop and query.
		audioFocusManager = new AudioFocusManager(this, App1.ui_backend, env, stream_engine);

		// unregisterReceiver in onDestroy removes all five registrations at once, because they
		// share one receiver object.
		registerReceiver(battery_receiver, new IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG));
		registerReceiver(battery_receiver, new IntentFilter(android.content.Intent.ACTION_POWER_CONNECTED));
		registerReceiver(battery_receiver, new IntentFilter(android.content.Intent.ACTION_POWER_DISCONNECTED));
		registerReceiver(battery_receiver, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(battery_receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

		createMediaSession();
	}

	@Override
	public void onDestroy()
	{
		// Worked example: with no stored time, prevTime defaults to 0, so now - 0 exceeds the
		// window and the first kill only records now. If a second kill happens 20 minutes later,
		// 1,200,000 < 1,800,000, so the dialog flag is set, the timestamp is cleared and
		// AbEndPlayServiceEvent is published. If it happens 40 minutes later, the timestamp is
		// simply replaced.
		if (!isNormalFinish) {
			if (stream_engine.isPlaying()) {
				long now = System.currentTimeMillis();
				long prevTime = PreferencesUtils.getLong(context, "KEY_PLAY_SERVICE_KILL_BY_SYSTEM_TIME_MILLIS", 0L);
				if (now - prevTime < ABNORMAL_END_DECISION_LIMIT_TIME) {
					// イレギュラーな死に方をシステムがしたときのみ、アナウンス通知を出す.
					// ダイアログは次回表示されるようにフラグを立てておく.
					PreferencesUtils.putBoolean(context, "KEY_HAS_SHOW_SERVICE_KILLED_BY_SYSTEM_DIALOG", true);
					PreferencesUtils.remove(context, "KEY_PLAY_SERVICE_KILL_BY_SYSTEM_TIME_MILLIS");

					RxBus.publish(new AbEndPlayServiceEvent());
				} else {
					PreferencesUtils.putLong(context, "KEY_PLAY_SERVICE_KILL_BY_SYSTEM_TIME_MILLIS", now);
				}
			}
		}

		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the exception is
		// swallowed to let the session release and focus disposal still run.
		try { this.unregisterReceiver(battery_receiver); }catch (Throwable e) {}
		disposeMediaSession();

		audioFocusManager.dispose();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return super.onBind(intent);
	}

	@Override
	public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
	{
		// Every client gets the same root, with no check on the package or uid. onLoadChildren
		// always returns an empty list, so browsing clients can connect but see no items.
		return new BrowserRoot("solvolor", null);
	}

	@Override
	public void onLoadChildren(String parentMediaId,
			MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result)
	{
		List<MediaBrowserCompat.MediaItem> media_items = new ArrayList<>();
		result.sendResult(media_items);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// handleIntent returns a KeyEvent only for media-button intents, which it also dispatches
		// to the session's controller. Those intents return at once and skip both the notification
		// check and super.onStartCommand.
		if (null != media_session)
		{
			KeyEvent key_event = MediaButtonReceiver.handleIntent(media_session, intent);
			if (key_event != null)
			{
				log.d("onStartCommand: MediaButtonReceiver KeyEvent %s", key_event.toString());
				return START_STICKY;
			}
		}
		// A null intent, such as one delivered on a sticky restart, yields a null action. No
		// branch matches it, so it falls through to the notification check and
		// super.onStartCommand.
		String action = (intent == null) ? null : intent.getAction();

		if(ACTION_BACKGROUND_BOOT_START.equals(action))
		{
			// Boot start takes the wake lock and shows the boot-start notification with the
			// SplashProgress reason.
			wakelock_runnable.run();
			showNotification(NOTIFICATION_BOOT_START, null, PlayStopReason.SplashProgress);
		}
		else if(ACTION_BACKGROUND_BOOT_END.equals(action))
		{
			// The wake lock is released and the service leaves the foreground only when playback
			// is idle. While playing, boot end is ignored.
			if(!stream_engine.isPlaying())
			{
				wakelock_release_runnable.run();
				// onDestroy() で異常終了として扱わないようにする.
				isNormalFinish = true;

				// Passing false keeps the current notification on screen while the service leaves
				// the foreground.
				stopForeground(false);
			}
		}

		else if (ACTION_PLAY_RESTART.equals(action))
		{
			if (!stream_engine.isPlaying())
			{
				mediaActionPlay();
			}
		}

		else
		{
			// The do/while(false) block only groups the action checks. Each match returns
			// START_STICKY, skipping the Android O notification check and super.onStartCommand.
			// Unmatched actions leave the block and continue below.
			do
			{
				if (PI_MEDIA_PREV.equals(action))
				{
					log.d("notification action: %s", action);
					mediaActionPrev();
					return START_STICKY;
				}
				if (PI_MEDIA_NEXT.equals(action))
				{
					log.d("notification action: %s", action);
					mediaActionNext();
					return START_STICKY;
				}
				if (PI_MEDIA_PLAY.equals(action))
				{
					log.d("notification action: %s", action);
					// Ignored while already playing, so a repeated tap cannot restart the stream.
					if (!stream_engine.isPlaying())
					{
						mediaActionPlay();
					}
					return START_STICKY;
				}
				if (PI_MEDIA_PAUSE.equals(action))
				{
					log.d("notification action: %s", action);
					mediaActionPause();
					return START_STICKY;
				}
				if (ACTION_REQUEST_SOUNDUD_ENABLE.equals(action))
				{
					log.d("notification action: %s", action);
					// The RECORD focus type is separate from the PLAYBACK type requested in
					// onControllerStart__ and abandoned in onControllerEnd__.
					audioFocusManager.requestIfNeeded(AudioEventType.RECORD);

					return START_STICKY;
				}
				if (ACTION_REQUEST_SOUNDUD_DISABLE.equals(action))
				{
					log.d("notification action: %s", action);
					audioFocusManager.abandonIfNeeded(AudioEventType.RECORD);

					return START_STICKY;
				}
				if (ACTION_INFORM_SOUNDUD_DISPOSED.equals(action))
				{
					log.d("notification action: %s", action);
					audioFocusManager.setSoundudDispose();

					return START_STICKY;
				}
			}
			while (false);
		}

		// On Android O and later, the loop looks for an active notification whose ID is
		// getResID(21). If it is found and the action is ACTION_INIT_NOTIFICATION, it is cancelled
		// and show_service_notification stays true, so a PLAY_STOP notification replaces it. If it
		// is found for any other action, nothing is posted. If it is not found, the PLAY_STOP
		// notification is posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			boolean show_service_notification = true;
			NotificationManager notification_manager = (NotificationManager)env.context.getSystemService(Context.NOTIFICATION_SERVICE);
			for (StatusBarNotification s : notification_manager.getActiveNotifications())
			{
				// サービス通知の ID
				if (s.getId() == app_meta.getResID(21))
				{
					if (ACTION_INIT_NOTIFICATION.equals(action))
						notification_manager.cancel(s.getId());
					else
						show_service_notification = false;
					break;
				}
			}
			if (show_service_notification)
			{
				showNotification(NOTIFICATION_PLAY_STOP, null, PlayStopReason.NoError);
			}
		}

		// ACTION_APP_END is checked after the notification block, so on Android O and later a
		// notification may be posted just before check_exit runs.
		if (ACTION_APP_END.equals(action))
		{
			isNormalFinish = true;
			check_exit();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		// The last play data is saved only when both the UI backend and its preferences exist.
		// Otherwise the task is removed with nothing saved.
		if (null != App1.ui_backend && null != App1.ui_backend.pref)
		{
			V6MinimizePlayer.getInstance().SaveLastPlayData(App1.ui_backend.pref);
		}
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Shared by createChannel and the builder in makeNotification, so the notification is posted
	 * to the channel created here.
	 */
	private static final String CHANNEL_ID = "media_playback_channel";

	@Override
	protected Notification makeNotification(int type, SolvolorPlaySpec spec, PlayStopReason reason)
	{
		// The defaults apply to any type not handled by the switch: the app name as title and an
		// "appname version:x" text. Only the three listed types replace the ticker and text.
		String title, ticker, art_high, art_wide;
		title = app_meta.getAppName();
		art_high = String.format("%s version:%s", app_meta.getAppName(), app_meta.getAppVersion());
		ticker = null;
		art_wide = null;
		// A null spec gives an empty station name for the text templates. It also skips the
		// metadata and action buttons further down.
		String station_name = (spec == null) ? "" : spec.station.name;
		switch (type)
		{
		case NOTIFICATION_PLAY_START:
			ticker = app_meta.getText(R.string.PlayStart_Ticker, station_name);
			art_high = app_meta.getText(R.string.PlayStart_Message, station_name);
			break;
		case NOTIFICATION_PLAY_STOP:
			ticker = app_meta.getText(R.string.PlayStop_Ticker, station_name);
			art_high = app_meta.getText(R.string.PlayStop_Message, station_name);
			// A stop reason's own message is kept only for abnormal stops. It is shown later as a
			// toast, not in the notification itself.
			if (reason != PlayStopReason.NoError)
				art_wide = app_meta.getText(reason.getStringId(context));
			break;

		case NOTIFICATION_BOOT_START:
			art_high = ticker = "初期化中";
			break;
		}
		// Runs on every notification build, for every type, before the CM reason check.
		CMTrackingController.clearWorkers();
		// reason is dereferenced here, so callers must pass a non-null reason; every call in this
		// file does. A stop on a CM point signals the end of time-free playback, and art_wide is
		// cleared so no toast appears.
		if(reason.equals(PlayStopReason.TimeShiftLastPointIsCM) == true)
		{
			// CMで停止したときは、タイムフリー再生の終了を通知する.
			RxBus.publish(new TimeFreePlayFinishEvent());
			art_wide = null;
		}
		if (art_wide != null && art_wide.length() > 0)
			showToast(true, art_wide);
		PendingIntent content_intent = PendingIntent.getActivity(this, 0, app_meta.createNotificationIntent(), PendingIntent.FLAG_IMMUTABLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Called on every build. Creating a channel with an existing ID is allowed, and the
			// platform keeps the existing channel.
			createChannel();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(env.context, CHANNEL_ID);
		// setDefaults(0) turns off default sound, vibration and lights. setOngoing(false) lets the
		// user dismiss the notification. The small icon is chosen by SDK level, with three
		// variants.
		builder.setWhen(System.currentTimeMillis())
			.setShowWhen(false)
			.setContentIntent(content_intent)
			.setDefaults(0)
			.setOngoing(false)
			.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_status50_solvolor : ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.drawable.ic_status30_solvolor : R.drawable.ic_status23_solvolor));

		MediaMetadataCompat.Builder meta_builder = new MediaMetadataCompat.Builder();
		// A duration of -1 marks the length as unknown. The ticker becomes the artist and the app
		// name the title, but this metadata reaches the session only when a spec is given.
		meta_builder.putLong(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DURATION, -1L);
		if (!TextUtils.isEmpty(ticker))
		{
			meta_builder.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST, ticker);
			builder.setTicker(ticker);
		}
		if (!TextUtils.isEmpty(title))
		{
			meta_builder.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE, title);
			builder.setContentTitle(title);
		}
		if (!TextUtils.isEmpty(art_high))
		{
			builder.setContentText(art_high);
		}
		// Worked example: for live playback the buttons are prev, play or pause, and next, so
		// action_count is 3 and the compact view shows indices {0, 1, 2}. For time-shift only play
		// or pause is added, so the compact view is {0}.
		if (null != media_session && null != spec)
		{
			media_session.setMetadata(meta_builder.build());
			int action_count = 0;
			if (!spec.isTimeShift())
			{
				Intent intent = new Intent(this, PlayService.class);
				intent.setAction(PI_MEDIA_PREV);
				// Each button uses its own request code: 1 for prev, 2 for next, 3 for play and 4
				// for pause. This keeps the four PendingIntents distinct.
				PendingIntent pi = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
				builder.addAction(R.drawable.ic_media_prev, env.getString(R.string.media_prev), pi);
				++action_count;
			}

			// A play-start notification offers pause. Every other type offers play, which
			// onStartCommand ignores when playback is already running.
			if (type == NOTIFICATION_PLAY_START)
			{
				Intent intent = new Intent(this, PlayService.class);
				intent.setAction(PI_MEDIA_PAUSE);
				PendingIntent pi = PendingIntent.getService(this, 4, intent, PendingIntent.FLAG_IMMUTABLE);
				builder.addAction(R.drawable.ic_media_pause, env.getString(R.string.media_pause), pi);
			}
			else
			{
				Intent intent = new Intent(this, PlayService.class);
				intent.setAction(PI_MEDIA_PLAY);
				PendingIntent pi = PendingIntent.getService(this, 3, intent, PendingIntent.FLAG_IMMUTABLE);
				builder.addAction(R.drawable.ic_media_play, env.getString(R.string.media_play), pi);
			}
			++action_count;

			if (!spec.isTimeShift())
			{
				Intent intent = new Intent(this, PlayService.class);
				intent.setAction(PI_MEDIA_NEXT);
				PendingIntent pi = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_IMMUTABLE);
				builder.addAction(R.drawable.ic_media_next, env.getString(R.string.media_next), pi);
				++action_count;
			}

			int[] compactViewActions = new int[action_count];
			for (int i = 0; i < action_count; ++i)
				compactViewActions[i] = i;

			androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle(builder);
			style.setMediaSession(media_session.getSessionToken());
			style.setShowActionsInCompactView(compactViewActions);

			builder.setStyle(style);
		}

		return builder.build();
	}

	private void createChannel()
	{
		NotificationChannel channel;
		NotificationManager notification_manager = (NotificationManager)env.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Low importance posts the notification without sound. Public lock-screen visibility shows
		// the playback controls on the lock screen.
		channel = new NotificationChannel(CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW);
		channel.setDescription("Media playback controls");
		channel.setShowBadge(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		notification_manager.createNotificationChannel(channel);
	}

	@Override
	protected void onControllerStart__(SolvolorPlaySpec spec)
	{
		// Focus is requested before the session is activated and reports the playing state. The
		// session steps are skipped once disposeMediaSession has cleared it.
		audioFocusManager.requestIfNeeded(AudioEventType.PLAYBACK);

		if (null != media_session)
		{
			media_session.setActive(true);
			updatePlaybackState(spec, true, PlayStopReason.NoError);
		}
	}

	@Override
	protected void onControllerEnd__(boolean retry_check, SolvolorPlaySpec spec, PlayStopReason reason)
	{
		// For any stop other than a finished playlist, the bookmark position is advanced by the
		// time elapsed since its last update. Worked example: seek_position 600,000 ms, last
		// updated 120,000 ms ago, gives a stored position of 720,000 ms with the date set to now.
		// A finished playlist instead resets the position to program_start and publishes
		// TimeFreePlayFinishEvent, even when the UI backend is null.
		audioFocusManager.abandonIfNeeded(AudioEventType.PLAYBACK);
		if (null != media_session)
		{
			media_session.setActive(false);
			updatePlaybackState(spec, false, reason);
		}
		long now = System.currentTimeMillis();
		if(reason != PlayStopReason.PlayListFinished)
		{
			if(null == App1.ui_backend) return;
			TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(spec.station.id, spec.program_start, spec.program_end);
			// No bookmark entry for this station and program range means nothing is written.
			if(entry != null)
			{
				long playtime = now - entry.last_listening_end_date; // 今回の再生時間はまだ反映されていないので加算する.
				App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(spec.station.id, spec.program_start, spec.program_end, entry.seek_position + playtime, now);
			}
		}
		else
		{
			if(null != App1.ui_backend)
				App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(spec.station.id, spec.program_start, spec.program_end, spec.program_start, now);
			RxBus.publish(new TimeFreePlayFinishEvent());
		}
	}

	@Override
	protected void onAreaFreeStateChanged__()
	{
		// A change in area-free state asks listeners on RxBus to rerun the area check.
		RxBus.publish(new RestartAreaCheckEvent());
	}

	/**
	 * The live masks include skip to previous and next. The time-shift masks leave them out,
	 * matching mediaActionNext/Prev, which ignore time-shift specs. The playing masks offer PAUSE,
	 * and the paused masks offer PLAY.
	 */
	static final long actions_live_playing = (
				PlaybackStateCompat.ACTION_PAUSE                 |
				PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS      |
				PlaybackStateCompat.ACTION_SKIP_TO_NEXT          |
				PlaybackStateCompat.ACTION_PLAY_PAUSE            |
				PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH      |
				PlaybackStateCompat.ACTION_PLAY_FROM_URI
					);

	static final long actions_live_paused = (
				PlaybackStateCompat.ACTION_PLAY                  |
				PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS      |
				PlaybackStateCompat.ACTION_SKIP_TO_NEXT          |
				PlaybackStateCompat.ACTION_PLAY_PAUSE            |
				PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH      |
				PlaybackStateCompat.ACTION_PLAY_FROM_URI
					);

	static final long actions_timeshift_paused = (
				PlaybackStateCompat.ACTION_PLAY                 |
				PlaybackStateCompat.ACTION_PLAY_PAUSE           |
				PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH     |
				PlaybackStateCompat.ACTION_PLAY_FROM_URI
					);

	static final long actions_timeshift_playing = (
				PlaybackStateCompat.ACTION_PAUSE                |
				PlaybackStateCompat.ACTION_PLAY_PAUSE           |
				PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH     |
				PlaybackStateCompat.ACTION_PLAY_FROM_URI
					);

	private void updatePlaybackState(SolvolorPlaySpec spec, boolean playing, PlayStopReason reason)
	{
		// Only STATE_PLAYING or STATE_STOPPED is reported, with an unknown position and a speed of
		// 1.0. Both spec and media_session must be non-null; the callers check only the session.
		int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED;
		play_state_builder.setState(
					state,
					PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
					1.0f)
					.setActions(spec.isTimeShift() ?
								(playing ? actions_timeshift_playing : actions_timeshift_paused) :
								(playing ? actions_live_playing : actions_live_paused));

		media_session.setPlaybackState(play_state_builder.build());
	}

	private void disposeMediaSession()
	{
		// Setting media_session to null makes later calls in onStartCommand, makeNotification and
		// the controller callbacks skip their session work.
		media_session.release();
		media_session = null;
	}

	/**
	 * Only onPlay, onPause, onSkipToNext, onSkipToPrevious and onPlayFromUri do any work. Every
	 * other callback, including onStop and onSeekTo, only logs.
	 */
	private final MediaSessionCompat.Callback mediaSessionCallback =
		new MediaSessionCompat.Callback()
		{
			@Override
			public void onCommand(String command, Bundle extras, ResultReceiver cb)
			{
				log.d("mediaSessionCallback.onCommand %s", command);
			}

			@Override
			public boolean onMediaButtonEvent(Intent intent)
			{
				log.d("mediaSessionCallback.onMediaButtonEvent %s", intent);
				return super.onMediaButtonEvent(intent);
			}

			@Override
			public void onPrepare()
			{
				log.d("mediaSessionCallback.onPrepare");
			}

			@Override
			public void onPrepareFromMediaId(String mediaId, Bundle extras)
			{
				log.d("mediaSessionCallback.onPrepareFromMediaId");
			}

			@Override
			public void onPrepareFromSearch(String query, Bundle extras)
			{
				log.d("mediaSessionCallback.onPrepareFromSearch");
			}

			@Override
			public void onPrepareFromUri(Uri uri, Bundle extras)
			{
				log.d("mediaSessionCallback.onPrepareFromUri");
			}

			@Override
			public void onPlay()
			{
				log.d("mediaSessionCallback.onPlay");
				mediaActionPlay();
			}

			@Override
			public void onPlayFromMediaId(String mediaId, Bundle extras)
			{
				log.d("mediaSessionCallback.onPlayFromMediaId");
			}

			@Override
			public void onPlayFromSearch(String query, Bundle extras)
			{
				log.d("mediaSessionCallback.onPlayFromSearch");
			}

			@Override
			public void onPlayFromUri(Uri uri, Bundle extras)
			{
				// The URI is opened by an activity of this same package. FLAG_ACTIVITY_NEW_TASK is
				// required because the start comes from a service context, not an activity.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				intent.setPackage(getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				log.d("mediaSessionCallback.onPlayFromUri");
			}

			@Override
			public void onSkipToQueueItem(long id)
			{
				log.d("mediaSessionCallback.onSkipToQueueItem");
			}

			@Override
			public void onPause()
			{
				log.d("mediaSessionCallback.onPause");
				mediaActionPause();
			}

			@Override
			public void onStop()
			{
				log.d("mediaSessionCallback.onStop");
			}

			@Override
			public void onSkipToNext()
			{
				log.d("mediaSessionCallback.onSkipToNext");
				mediaActionNext();
			}

			@Override
			public void onSkipToPrevious()
			{
				log.d("mediaSessionCallback.onSkipToPrevious");
				mediaActionPrev();
			}

			@Override
			public void onFastForward()
			{
				log.d("mediaSessionCallback.onFastForward");
			}

			@Override
			public void onRewind()
			{
				log.d("mediaSessionCallback.onRewind");
			}

			@Override
			public void onSeekTo(long pos)
			{
				log.d("mediaSessionCallback.onSeekTo");
			}

			@Override
			public void onSetRating(RatingCompat rating)
			{
				log.d("mediaSessionCallback.onSetRating");
			}

			@Override
			public void onSetRepeatMode(int repeatMode)
			{
				log.d("mediaSessionCallback.onSetRepeatMode");
			}

			@Override
			public void onCustomAction(String action, Bundle extras)
			{
				log.d("mediaSessionCallback.onCustomAction %s", action);
			}

			@Override
			public void onAddQueueItem(MediaDescriptionCompat description)
			{
				log.d("mediaSessionCallback.onAddQueueItem");
			}

			@Override
			public void onAddQueueItem(MediaDescriptionCompat description, int index)
			{
				log.d("mediaSessionCallback.onAddQueueItem");
			}

			@Override
			public void onRemoveQueueItem(MediaDescriptionCompat description)
			{
				log.d("mediaSessionCallback.onRemoveQueueItem");
			}

			@Override
			public void onRemoveQueueItemAt(int index)
			{
				log.d("mediaSessionCallback.onRemoveQueueItemAt");
			}
		};

	void createMediaSession()
	{
		// The session is tied to the application context. The broad initial action set applies
		// until updatePlaybackState replaces it on the first start or end of playback.
		media_session = new MediaSessionCompat(context.getApplicationContext(), "solvolor");

		media_session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
				MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		play_state_builder = new PlaybackStateCompat.Builder();
		play_state_builder.setActions(
				PlaybackStateCompat.ACTION_PAUSE |
				PlaybackStateCompat.ACTION_PLAY |
				PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
				PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
				PlaybackStateCompat.ACTION_PLAY_PAUSE |
				PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
				PlaybackStateCompat.ACTION_PLAY_FROM_URI
		);

		media_session.setPlaybackState(play_state_builder.build());
		media_session.setCallback(mediaSessionCallback);

		// Publishes the session token so clients that connect through the media browser receive
		// this session.
		setSessionToken(media_session.getSessionToken());
		// The controller and its empty callback are not kept in a field.
		MediaControllerCompat mediaController = new MediaControllerCompat(this, media_session);
		mediaController.registerCallback((new MediaControllerCompat.Callback() {
		}));
	}

	private void mediaActionPause()
	{
		// Pause is implemented as a stop with the UserControl reason. Resuming then goes through
		// restartPlay.
		stopPlay(PlayStopReason.UserControl, 0L, null);
	}

	private void mediaActionPlay()
	{
		// A command of 0 replays the current station, or for time-shift the current position,
		// without changing the station.
		restartPlay(0);
	}

	private void mediaActionNext()
	{
		// Skipping does nothing before any playback has happened or during time-shift playback.
		if (null != last_spec && !last_spec.isTimeShift())
		{
			restartPlay(+1);
		}
	}

	private void mediaActionPrev()
	{
		if (null != last_spec && !last_spec.isTimeShift())
		{
			restartPlay(-1);
		}
	}

	/**
	 * The random source randomPlay uses to pick a station index.
	 */
	final Random random = new Random();

	/**
	 * cmd is 0 to replay, +1 for the next station or -1 for the previous one in the area's list.
	 * Without a previous spec or an engine spec there is nothing to copy, so a random local
	 * station is played instead. Otherwise the running engine spec is copied and adjusted.
	 */
	void restartPlay(int cmd)
	{
		if(null == last_spec || null == stream_engine.spec)
		{
			randomPlay();
		}
		else
		{
			SolvolorPlaySpec new_spec = new SolvolorPlaySpec(stream_engine.spec);

			SolvolorUIBackground ui_backend = App1.ui_backend;
			if(new_spec.isTimeShift())
			{
				// 再生中の位置から再開する. 番組終了間際なら番組の先頭から.
				SolvolorPlayStatus status = play_status.status;
				// A stream_time_update of 0 means the status has no position, so the copied
				// seek_time is kept. Worked example: program_end 3,600,000 and stream_time
				// 3,595,000 is at or past 3,590,000, so playback restarts at program_start.
				if(status.stream_time_update > 0)
				{
					new_spec.seek_time = status.stream_time;
					if(new_spec.seek_time >= (new_spec.program_end - 10000))
						new_spec.seek_time = new_spec.program_start;
				}
			}
			else
			{
				// A live replay (cmd 0) or a missing UI backend keeps the copied station
				// unchanged.
				if(0 != cmd && ui_backend != null)
				{
					String area_or_region_id = new_spec.area_or_region_id;
					// The id is tried first as an area; if that fails, the station list of the
					// region with that id is used.
					SolvolorStation.List list = ui_backend.area_auth.result.getStationList(area_or_region_id);
					if(list == null)
					{
						SolvolorRegion region = ui_backend.area_auth.result.getRegionList().findRegion(area_or_region_id);
						if(region != null)
						{
							list = region.station_list;
						}
					}
					// del tutorial if exist
					new_spec.tutorial = null;
					new_spec.kpi = null;
					// The tutorial and KPI values are cleared before the list checks, so they are
					// gone even when the code falls back to randomPlay.
					PreferencesUtils.remove(context, "KEY_TET_PARAMETER_TUTORIAL_SELECTED");
					PreferencesUtils.remove(context, "KEY_TET_PARAMETER_KPI");

					if(null == list || list.isEmpty())
					{
						log.d("can't find station list for %s", area_or_region_id);
						randomPlay();
						return;
					}
					int current_pos = list.findStationIndex(new_spec.station.id);
					if(current_pos == -1)
					{
						log.d("station %s is not found in list.", new_spec.station.id);
						randomPlay();
						return;
					}
					// Adding size keeps the sum non-negative before %. Worked example with 5
					// stations: index 0 with -1 gives (0-1+5)%5 = 4, the last station, and index 4
					// with +1 gives (4+1+5)%5 = 0.
					int new_pos = (current_pos + cmd + list.size()) % list.size();
					SolvolorStation station = list.get(new_pos);

					new_spec.station = station;
					// The sub-station is looked up with the key "<area or region id>_<station
					// id>".
					new_spec.subStationId = ui_backend.area_auth.result.findSubStation(area_or_region_id + "_" + station.id);
					CurrentProgramInfo liveProgramInfo = V6MinimizePlayer.getInstance().getLiveProgramMap();
					// The title is reset. If there is no live program entry for the new station,
					// the copied spec keeps the previous station's program_start and program_end.
					new_spec.title = "";
					if(liveProgramInfo != null) {
						SolvolorProgram.Item programItem = liveProgramInfo.get(station.id);
						if(programItem != null) {
							new_spec.title = programItem.title;
							new_spec.program_start = programItem.time_start;
							new_spec.program_end = programItem.time_end;
						}
					}
				}
			}
			if(ui_backend != null)
			{
				if(ui_backend.app_meta != null)
				{
					new_spec.audience_one_param = ui_backend.audience_one.encodePostData(
							ui_backend.app_meta.getDeviceName(),
							ui_backend.area_auth.result.getLocalArea().id,
							ui_backend.login_state, ui_backend.area_auth.result.getInstallID(),
							new_spec.station.id);
				}
				int last_offtimer_seconds = ui_backend.pref.getInt("last_offtimer_seconds", 0);
				// A stored 0 means no off timer, so Long.MAX_VALUE is used. Otherwise, for
				// example, 1800 seconds gives now + 1,800,000 ms; the 1000L factor keeps the
				// multiplication in long.
				new_spec.offtimer_epoch = (last_offtimer_seconds == 0) ? Long.MAX_VALUE : System.currentTimeMillis() + last_offtimer_seconds * 1000L;
				new_spec.auth_result = ui_backend.area_auth.result;
				V6MinimizePlayer.getInstance().SaveLastPlayData(ui_backend.pref);
			}

			// Time-shift restarts go through V6MinimizePlayer.playMedia, and live ones through
			// startPlay. setNewScreen receives new_spec either way.
			if(new_spec.isTimeShift())
				V6MinimizePlayer.getInstance().playMedia();
			else
				startPlay(new_spec);
			ActCustomSchema.setNewScreen(new_spec);

		}
	}

	@Override
	public void startPlay(SolvolorPlaySpec spec)
	{
		// The player is told about the program change before the base class starts the stream.
		// SendPlaybackEvent is published only after super.startPlay returns.
		V6MinimizePlayer.getInstance().ProgramChange(spec);

		super.startPlay(spec);

		RxBus.publish(new SendPlaybackEvent(spec));
	}

	// 現在地エリアの放送局からランダムに選んで再生する.
	void randomPlay()
	{
		// Each missing piece (UI backend, local area or a non-empty station list) logs and returns
		// without starting playback.
		SolvolorUIBackground ui_backend = App1.ui_backend;
		if(null == ui_backend)
		{
			log.d("randomPlay: ui_backend is null");
			return;
		}
		AreaAuthResult auth_result = ui_backend.area_auth.result;
		SolvolorArea area = auth_result.getLocalArea();
		if(null == area)
		{
			log.d("randomPlay: getLocalArea() is null");
			return;
		}
		SolvolorStation.List list = auth_result.getStationList(area.id);
		if(null == list || list.isEmpty())
		{
			log.d("randomPlay: getStationListByArea() is null or empty");
			return;
		}
		// The list is non-empty here, so nextInt(size) picks an index from 0 to size-1. The zero
		// times, seek and flags request plain live playback of that station.
		SolvolorStation station = list.get(random.nextInt(list.size()));
		play_start(ui_backend, area.id, station, 0, 0, 0, 0, PlayStopReason.NoError);
	}

	/**
	 * Only area_or_region_id and station are null-checked. ui_backend, its area result and its
	 * login account must already be present.
	 */
	public void play_start(
				SolvolorUIBackground ui_backend,
				String area_or_region_id,
				SolvolorStation station, long program_start, long program_end, long seek_time, int flags,
				PlayStopReason dummy_stop_reason)
	{
		if(null == area_or_region_id)
		{
			log.d("play_start: missing area_or_region_id ");
			return;
		}
		if(null == station)
		{
			log.d("play_start: missing station ");
			return;
		}

		AreaAuthResult auth_result = ui_backend.area_auth.result;
		// The background session update is delayed before account_data is read for the member key.
		ui_backend.login_state.delayBackgroundSessionUpdate();
		LoginAPIResponse account_info = ui_backend.login_state.account_data;

		// True when the station is missing from the local area's list, meaning it can be played
		// only under area-free.
		boolean areafree_only = auth_result.getStationList(auth_result.getLocalArea().id).findStation(station.id) == null;
		int remaining_time = ui_backend.app_meta.getRemainingTime(auth_result.getConfig().get1("remaining_time_of_timefree"));
		int available_time = ui_backend.app_meta.getAvailableTime(auth_result.getConfig().get1("available_time_of_timefree"));
		SharedPreferences pref = ui_backend.pref;
		SolvolorPlaySpec new_spec = new SolvolorPlaySpec();
		new_spec.auth_result = auth_result;
		// Falls back to the new spec's own default buffer duration when no value is stored.
		new_spec.buffer_duration = pref.getInt("last_playlist_seconds", new_spec.buffer_duration);
		new_spec.last_ui_login_session = AuthManager.getInstance().getAccessToken();
		new_spec.member_ukey = account_info.sub;

		new_spec.station                = station;
		new_spec.area_or_region_id      = area_or_region_id;
		new_spec.areafree_only          = areafree_only;
		new_spec.seek_time              = seek_time;
		new_spec.from_share             = false;

		new_spec.program_start          = program_start;
		new_spec.program_end            = program_end;
		new_spec.dummy_stop_reason      = dummy_stop_reason;
		new_spec.flags                  = flags;
		new_spec.remaining_time         = remaining_time;
		new_spec.available_time         = available_time;
		new_spec.audience_one_param = ui_backend.audience_one.encodePostData(
				ui_backend.app_meta.getDeviceName(),
				ui_backend.area_auth.result.getLocalArea().id,
				ui_backend.login_state, ui_backend.area_auth.result.getInstallID(),
				new_spec.station.id);

		int last_offtimer_seconds = ui_backend.pref.getInt("last_offtimer_seconds", 0);
		new_spec.offtimer_epoch = (last_offtimer_seconds == 0) ? Long.MAX_VALUE : System.currentTimeMillis() + last_offtimer_seconds * 1000L;
		new_spec.auth_result = ui_backend.area_auth.result;

		// startPlay publishes SendPlaybackEvent, and the screen is then switched to the new spec.
		startPlay(new_spec);
		ActCustomSchema.setNewScreen(new_spec);
	}
}
