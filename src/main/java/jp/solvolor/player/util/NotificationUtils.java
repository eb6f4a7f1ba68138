/*
 * Posts local notifications through a static helper. init must run first: it stores the context
 * and the app name and, on Android O and later, sets up a channel group with a normal and an
 * emergency channel, each with its own raw sound. sendNotification checks that init has run, picks
 * the channel and sound by the emergency flag, builds a notification that opens the launcher
 * activity when tapped, and posts it under a new id. The static context, app name and id counter
 * are shared by all calls.
 */
package jp.solvolor.player.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.player.R;

public class NotificationUtils {

	private static final String NOTIFICATION_GROUP_ID = "SoundUD_Group";
	private static final String NOTIFICATION_EMERGENCY_CHANNEL_ID = "SoundUD_Emergency";
	private static final String NOTIFICATION_NORMAL_CHANNEL_ID = "SoundUD_Normal";

	private static Context mContext;
	/**
	 * Vibration pattern shared by the channels and the notifications: no delay, then 500 ms of
	 * vibration.
	 */
	private static final long[] vibrate = new long[]{0, 500};
	/**
	 * Incremented after every post, so each notification gets its own id and does not replace an
	 * earlier one.
	 */
	private static int NOTIFICATION_ID = 1;
	private static CharSequence mAppName;

	public static synchronized void init(Context context) {
		initializeNotificationHelper(context);
	}

	private static void initializeNotificationHelper(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Non-null context required.");
		}
		// The application context is kept when available, since it stays in a static field for the
		// life of the process.
		if (context.getApplicationContext() != null) {
			mContext = context.getApplicationContext();
		} else {
			mContext = context;
		}
		Resources res = context.getResources();
		//アプリ名を取得
		mAppName = res.getString(R.string.AppName);
		setupNotificationChannel();
	}

	public static void setupNotificationChannel() {
		// Channels exist only from O; below that, the sound is set on each notification instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannelGroup group = new NotificationChannelGroup(NOTIFICATION_GROUP_ID, "街の情報");
			notificationManager.createNotificationChannelGroup(group);
			// channelの削除
			notificationManager.deleteNotificationChannel(NOTIFICATION_EMERGENCY_CHANNEL_ID);
			notificationManager.deleteNotificationChannel(NOTIFICATION_NORMAL_CHANNEL_ID);

			NotificationChannel channel = new NotificationChannel(NOTIFICATION_NORMAL_CHANNEL_ID, "街の情報", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("SoundUD notification");
			// Configure the notification channel.
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setVibrationPattern(vibrate);
			channel.enableVibration(true);
			channel.setGroup(NOTIFICATION_GROUP_ID);

			// The sound is addressed as an android.resource URI built from the package name and
			// the raw resource id.
			Uri sounds_uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.normal);
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
					.build();
			channel.setSound(sounds_uri, attributes);
			notificationManager.createNotificationChannel(channel);

			//エマージェンシー
			channel = new NotificationChannel(NOTIFICATION_EMERGENCY_CHANNEL_ID, "街の情報(緊急)", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("SoundUD notification");
			// Configure the notification channel.
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setVibrationPattern(vibrate);
			channel.enableVibration(true);
			channel.setGroup(NOTIFICATION_GROUP_ID);

			sounds_uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.emergency);
			attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
					.build();
			channel.setSound(sounds_uri, attributes);
			notificationManager.createNotificationChannel(channel);
		}
	}


	public static void sendNotification(String title) {
		// The single string is passed as the message, and the null title makes the content title
		// fall back to the app name.
		sendNotification(null, title, false);
	}

	public static void sendNotification(String title, String message, boolean isEmergency) {
		sendNotification(title, message, isEmergency, null);
	}

	public static void sendNotification(String title, String message, boolean isEmergency, String info) {
		sendNotification(title, message, isEmergency, info, null);
	}

	public static void sendNotification(String title, String message, boolean isEmergency, String info, String summary) {
		sendNotification(title, message, isEmergency, info, summary, null);
	}

	public static void sendNotification(String title, String message, boolean isEmergency, String info
			, String summary, Bitmap largeIcon) {
		// Throws when init has not run, since every step below needs the stored context.
		checkIfValid();

		//タップ時処理
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.setComponent(new ComponentName(mContext.getPackageName(), "jp.solvolor.player.InitTermActivity"));
		// Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
		// updated on each post.
		PendingIntent mainPendingIntent = PendingIntent.getActivity(
				mContext, 0, mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		int sound_id;
		String channelId;
		//緊急情報
		if (isEmergency) {
			sound_id = R.raw.emergency;
			channelId = NOTIFICATION_EMERGENCY_CHANNEL_ID;
		} else {
			sound_id = R.raw.normal;
			channelId = NOTIFICATION_NORMAL_CHANNEL_ID;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
				.setAutoCancel(true)
				.setContentIntent(mainPendingIntent)
				.setDefaults(Notification.DEFAULT_LIGHTS) // only for light
				.setWhen(System.currentTimeMillis())//時刻表示を単に今にする
				.setVibrate(vibrate)
				.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_status50_solvolor : R.drawable.ic_status23_solvolor);

		try {
			// The preference defaults to on. From O the channel sound plays regardless of it, so
			// this setting only decides the sound below O.
			if (SolvolorPref.getConfig(mContext).getBoolean("key_town_data_receive_sound", true)) {
				Uri sounds_uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + sound_id);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					builder.setSound(sounds_uri);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		//タイトル
		builder.setContentTitle(StringUtils.isEmpty(title) ? mAppName : title);
		//Ticker テキスト
		if (!StringUtils.isEmpty(summary)) {
			builder.setTicker(summary);
		}
		//コンテンツ情報
		if (!StringUtils.isEmpty(info)) {
			// Content info is used before N, and subtext from N on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				builder.setContentInfo(info);
			} else {
				builder.setSubText(info);
			}
		}

		if (!StringUtils.isEmpty(message)) {
			builder.setContentText(message);
		}
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		NOTIFICATION_ID++;
	}

	/**
	 * 初期化されているか確認
	 */
	protected static void checkIfValid() {
		if (mContext == null) {
			throw new IllegalArgumentException("Non-null context required.");
		}
	}
}
