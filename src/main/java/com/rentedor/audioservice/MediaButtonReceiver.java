package com.rentedor.audioservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the notification's action broadcasts and media-button intents. Each notification
 * action is turned into the media key it stands for; Media3's receiver then hands the key to the
 * session service declared in the manifest.
 */
public class MediaButtonReceiver extends androidx.media3.session.MediaButtonReceiver {
    static final String ACTION_PREFIX = "com.rentedor.audioservice.intent.action.";

    /** A broadcast to this receiver that carries the key keyCode, with keyCode as request code. */
    public static PendingIntent buildMediaButtonPendingIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(context, MediaButtonReceiver.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith(ACTION_PREFIX)) {
            int keyCode = keyCodeFor(action.substring(ACTION_PREFIX.length()));
            if (keyCode == 0) return;
            intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setClass(context, MediaButtonReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
        super.onReceive(context, intent);
    }

    static int keyCodeFor(String name) {
        switch (name) {
            case "ACTION_NOTIFICATION_PLAY": return KeyEvent.KEYCODE_MEDIA_PLAY;
            case "ACTION_NOTIFICATION_PAUSE": return KeyEvent.KEYCODE_MEDIA_PAUSE;
            case "ACTION_NOTIFICATION_STOP":
            case "ACTION_NOTIFICATION_DELETE": return KeyEvent.KEYCODE_MEDIA_STOP;
            case "ACTION_NOTIFICATION_NEXT": return KeyEvent.KEYCODE_MEDIA_NEXT;
            case "ACTION_NOTIFICATION_PREVIOUS": return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            case "ACTION_NOTIFICATION_FAST_FORWARD": return KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
            case "ACTION_NOTIFICATION_REWIND": return KeyEvent.KEYCODE_MEDIA_REWIND;
            default: return 0;
        }
    }
}
