/*
 * Reads AudioService.NotificationConfig afresh on each call to derive the notification channel id,
 * name and small icon, and creates the channel once. ensureChannel returns early when a channel
 * with that id exists. Later config changes to name, description or badge therefore do not reach
 * an existing channel through this code.
 */
package com.rentedor.audioservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Helper utilities for notification channel creation and icon resolution.
 */
public abstract class NotificationChannelHelper {

  public static String getChannelId(Context context) {
    AudioService.NotificationConfig config = new AudioService.NotificationConfig(context);
    if (config.channelId != null) return config.channelId;
    // Without a configured id, falls back to the package name plus ".channel", e.g.
    // "com.example.player.channel".
    return context.getApplicationContext().getPackageName() + ".channel";
  }

  public static CharSequence getChannelName(Context context) {
    AudioService.NotificationConfig config = new AudioService.NotificationConfig(context);
    // A null or empty configured name falls back to the app label, and then to "Playback" when the
    // label is empty.
    if (config.channelName == null || config.channelName.isEmpty()) {
      CharSequence defaultName =
          context.getApplicationInfo().loadLabel(context.getPackageManager());
      if (defaultName == null || defaultName.length() <= 0) {
        defaultName = "Playback";
      }
      return defaultName;
    }
    return config.channelName;
  }

  public static void ensureChannel(Context context) {
    AudioService.NotificationConfig config = new AudioService.NotificationConfig(context);
    String channelId = getChannelId(context);
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager.getNotificationChannel(channelId) != null) {
      return;
    }

    NotificationChannel channel =
        new NotificationChannel(
            channelId, getChannelName(context), NotificationManager.IMPORTANCE_LOW);
    channel.setShowBadge(config.showBadge);
    if (config.channelDescription != null) {
      channel.setDescription(config.channelDescription);
    }
    notificationManager.createNotificationChannel(channel);
  }

  /**
   * Uses the same "type/name" format as MediaButtonIntentFactory but accepts null; anything
   * unresolvable gives 0.
   */
  public static int resolveResourceId(Context context, String resourceName) {
    if (resourceName == null) return 0;
    String[] components = resourceName.split("/");
    if (components.length != 2) return 0;
    return context
        .getResources()
        .getIdentifier(components[1], components[0], context.getApplicationContext().getPackageName());
  }

  public static int getIconResId(Context context) {
    AudioService.NotificationConfig config = new AudioService.NotificationConfig(context);
    // Returns 0 when no icon name is configured or when it cannot be resolved.
    return resolveResourceId(context, config.iconResourceName);
  }
}
