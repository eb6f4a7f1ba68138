/*
 * Assembles the playback notification from fields fixed at construction, with build as the entry
 * point. It makes sure the channel exists and sets transport-category defaults. It then applies
 * metadata, delete intent, setCompactActions and actions in that order, before attaching the media
 * style from StyleProvider and the progress bar. Each helper sets a builder field only when its
 * input is present, so absent values leave the builder defaults.
 */
package com.rentedor.audioservice;

import androidx.core.app.NotificationCompat;
import androidx.media3.session.MediaStyleNotificationHelper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.List;

import app.session.MediaTextUtils;

/**
 * Builder for the playback notification.
 *
 * <p>Configures fields on the notification builder from the current playback snapshot. The media
 * style is supplied by the given {@link StyleProvider}.
 */
public final class MediaNotificationBuilder {

  public final Context context;
  public final String channelId;
  public final boolean ongoing;
  public final boolean hasDeleteIntent;
  /**
   * -1 means unset, and setCompactActions skips it.
   */
  public final int showActionIndex;
  /**
   * Passed to the media style as compact-view action indices, and only below API 33.
   */
  public final int[] compactViewIndices;
  public final List<NotificationCompat.Action> actions;
  public final PendingIntent contentIntent;
  public final PendingIntent deleteIntent;
  public final MediaItemMessage metadata;
  public final Bitmap largeIcon;
  public final boolean showProgress;
  public final long position;
  public final long bufferedPosition;
  public final StyleProvider styleProvider;

  public MediaNotificationBuilder(
      Context context,
      String channelId,
      boolean ongoing,
      boolean hasDeleteIntent,
      int showActionIndex,
      int[] compactViewIndices,
      List<NotificationCompat.Action> actions,
      PendingIntent contentIntent,
      PendingIntent deleteIntent,
      MediaItemMessage metadata,
      Bitmap largeIcon,
      boolean showProgress,
      long position,
      long bufferedPosition,
      StyleProvider styleProvider) {
    this.context = context;
    this.channelId = channelId;
    this.ongoing = ongoing;
    this.hasDeleteIntent = hasDeleteIntent;
    this.showActionIndex = showActionIndex;
    this.compactViewIndices = compactViewIndices;
    this.actions = actions;
    this.contentIntent = contentIntent;
    this.deleteIntent = deleteIntent;
    this.metadata = metadata;
    this.largeIcon = largeIcon;
    this.showProgress = showProgress;
    this.position = position;
    this.bufferedPosition = bufferedPosition;
    this.styleProvider = styleProvider;
  }

  /** Supplies the media style to apply to the notification. */
  public interface StyleProvider {
    MediaStyleNotificationHelper.MediaStyle create();
  }

  public Notification build() {
    // Creates the configured channel if it is missing, before the notification is built.
    NotificationChannelHelper.ensureChannel(context);

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, channelId)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setShowWhen(false)
            .setContentIntent(contentIntent)
            .setSmallIcon(NotificationChannelHelper.getIconResId(context));

    addMetadata(builder);
    addDeleteIntent(builder);
    setCompactActions(builder);
    addActions(builder);

    MediaStyleNotificationHelper.MediaStyle style = styleProvider.create();
    // Compact-view indices are applied only below API 33 (TIRAMISU).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      style.setShowActionsInCompactView(compactViewIndices);
    }

    if (ongoing) {
      builder.setOngoing(true);
    }

    builder.setStyle(style);
    addProgress(builder);
    return builder.build();
  }

  /**
   * The item subtitle becomes the content title, the item title becomes the content text, and the
   * description becomes the sub text. Null values leave their field unset.
   */
  public final void addMetadata(NotificationCompat.Builder builder) {
    CharSequence subtitle = MediaTextUtils.getItemSubtitle(metadata);
    CharSequence title = MediaTextUtils.getItemTitle(metadata);
    CharSequence artist = MediaTextUtils.getItemDescription(metadata);
    if (subtitle != null) builder.setContentTitle(subtitle);
    if (title != null) builder.setContentText(title);
    if (artist != null) builder.setSubText(artist);
    if (largeIcon != null) builder.setLargeIcon(largeIcon);
  }

  public final void addDeleteIntent(NotificationCompat.Builder builder) {
    if (hasDeleteIntent && deleteIntent != null) {
      builder.setDeleteIntent(deleteIntent);
    }
  }

  public final void setCompactActions(NotificationCompat.Builder builder) {
    if (showActionIndex != -1) {
      builder.setColor(showActionIndex);
    }
  }

  public final void addActions(NotificationCompat.Builder builder) {
    for (NotificationCompat.Action action : actions) {
      builder.addAction(action);
    }
  }

  public final void addProgress(NotificationCompat.Builder builder) {
    // Nothing is shown at position 0 or below. The bar's maximum is the position, and the filled
    // part is the buffered position capped at it. For example, position 90000 with buffered 120000
    // gives 90000 of 90000. setOnlyAlertOnce keeps repeated updates from alerting again.
    if (showProgress && position > 0) {
      builder
          .setProgress(toIntClamped(position), toIntClamped(Math.min(bufferedPosition, position)), false)
          .setOnlyAlertOnce(true);
    }
  }

  /**
   * Narrows a long to an int. Zero and negatives become 0, and values past Integer.MAX_VALUE
   * saturate, e.g. 3000000000 gives 2147483647.
   */
  public static int toIntClamped(long value) {
    if (value <= 0) return 0;
    if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
    return (int) value;
  }
}
