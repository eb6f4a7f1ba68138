/*
 * Turns control descriptions into notification actions whose PendingIntents broadcast to
 * MediaButtonReceiver. createAction resolves the icon name and builds the intent through
 * createPendingIntent. That method uses a named notification action when actionName maps the code,
 * and otherwise a media-button intent keyed by the ActionMapper's request code. A missing piece
 * makes the action null.
 */
package com.rentedor.audioservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Builds PendingIntents that target {@link MediaButtonReceiver} for notification actions.
 */
public final class MediaButtonIntentFactory {

  public final Context context;
  public final AudioService.ActionMapper actionMapper;

  public MediaButtonIntentFactory(Context context, AudioService.ActionMapper actionMapper) {
    this.context = context;
    this.actionMapper = actionMapper;
  }

  public androidx.core.app.NotificationCompat.Action createAction(AudioService.ControlInfo control) {
    // Any missing icon, label, resolvable resource or PendingIntent yields null rather than a
    // partial action.
    if (control == null || control.icon == null || control.label == null) {
      return null;
    }
    int iconResId = resolveResourceId(control.icon);
    PendingIntent pendingIntent = createPendingIntent(control.action);
    if (iconResId == 0 || pendingIntent == null) {
      return null;
    }
    return new androidx.core.app.NotificationCompat.Action(iconResId, control.label, pendingIntent);
  }

  public PendingIntent createDeletePendingIntent() {
    Intent intent = new Intent(context, MediaButtonReceiver.class);
    intent.setAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_DELETE");
    return PendingIntent.getBroadcast(
        context, 0, intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
  }

  public final PendingIntent createPendingIntent(long actionCode) {
    // Without an ActionMapper the request code is 0, which also rules out the media-button
    // fallback below.
    int requestCode = actionMapper != null ? actionMapper.toRequestCode(actionCode) : 0;
    String actionName = actionName(actionCode);

    if (actionName != null) {
      Intent intent = new Intent(context, MediaButtonReceiver.class);
      intent.setAction(actionName);
      return PendingIntent.getBroadcast(
          context, requestCode, intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    // Codes that actionName does not map fall back to MediaButtonReceiver's media-button intent,
    // but only with a nonzero request code; otherwise the result is null.
    return requestCode == 0
        ? null
        : MediaButtonReceiver.buildMediaButtonPendingIntent(context, requestCode);
  }

  public final int resolveResourceId(String resourceName) {
    // Expects exactly "type/name". For example, "drawable/ic_play" looks up ic_play of type
    // drawable in the app package. No slash, extra slashes or an unknown name give 0.
    String[] pieces = resourceName.split("/");
    if (pieces.length != 2) {
      return 0;
    }
    return context
        .getResources()
        .getIdentifier(
            pieces[1], pieces[0], context.getApplicationContext().getPackageName());
  }

  public final int withImmutableFlag(int flags) {
    // FLAG_IMMUTABLE is always set, and FLAG_UPDATE_CURRENT is kept when passed in.
    return flags == 0
        ? PendingIntent.FLAG_IMMUTABLE
        : (flags | PendingIntent.FLAG_IMMUTABLE);
  }

  public static String actionName(long actionCode) {
    PlaybackActions.MediaAction action = PlaybackActions.MediaAction.fromBitmask(actionCode);
    if (action == null) {
      return null;
    }
    // Fast-forward and seek-forward share one action string, as do rewind and seek-backward.
    // Bitmasks that fromBitmask does not recognise, and any other action, give null.
    switch (action) {
      case PLAY:
        return "com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PLAY";
      case PAUSE:
        return "com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PAUSE";
      case STOP:
        return "com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_STOP";
      case SKIP_TO_NEXT:
        return "com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_NEXT";
      case SKIP_TO_PREVIOUS:
        return "com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PREVIOUS";
      case FAST_FORWARD:
      case SEEK_FORWARD:
        return "com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_FAST_FORWARD";
      case REWIND:
      case SEEK_BACKWARD:
        return "com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_REWIND";
      default:
        return null;
    }
  }
}
