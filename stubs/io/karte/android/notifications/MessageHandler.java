// Stand-in for the KARTE notifications library (io.karte.android, not served on Maven Central):
// turns a KARTE push (data "krt_push_notification" or "krt_mass_push_notification" = "true") into a
// notification. Its tap opens MessageReceiveActivity with the krt_* extras, which tracks the
// click and then opens the push's target: the activity that handles its "url", else the launcher.
package io.karte.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;
import org.json.JSONObject;

public final class MessageHandler {
    public static final String CHANNEL_ID = "krt_default_channel";

    private MessageHandler() {
    }

    /** True when the message came from KARTE and a notification was posted. */
    public static boolean handleMessage(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        boolean push = "true".equals(data.get("krt_push_notification"));
        boolean massPush = "true".equals(data.get("krt_mass_push_notification"));
        if (!push && !massPush) {
            return false;
        }
        String title = "";
        String body = "";
        String url = null;
        try {
            JSONObject attributes = new JSONObject(data.containsKey("krt_attributes") ? data.get("krt_attributes") : "{}");
            title = attributes.optString("title");
            body = attributes.optString("body");
            url = attributes.optString("url", null);
        } catch (org.json.JSONException e) {
            // A push without readable attributes is still shown, with empty texts.
        }

        Intent target = targetIntent(context, url);
        Intent tap = new Intent(context, MessageReceiveActivity.class);
        tap.setAction(target.getAction());
        tap.setData(target.getData());
        tap.putExtra("krt_push_notification", data.get("krt_push_notification"));
        tap.putExtra("krt_mass_push_notification", data.get("krt_mass_push_notification"));
        tap.putExtra("krt_event_values", data.get("krt_event_values"));
        tap.putExtra("krt_campaign_id", data.get("krt_campaign_id"));
        tap.putExtra("krt_shorten_id", data.get("krt_shorten_id"));
        tap.putExtra("krt_event_name", "message_open");
        if (target.getComponent() != null) {
            tap.putExtra("krt_component_name", target.getComponent().flattenToString());
        }
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestCode = (int) (System.currentTimeMillis() & 0x7fffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(requestCode, builder.build());
        return true;
    }

    private static Intent targetIntent(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(view, 0);
            if (info != null && info.activityInfo != null) {
                view.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                return view;
            }
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch != null ? launch : new Intent();
    }
}
