/*
 * Builds a Notification with Notification.Builder from the same inputs as NotificationHelper10,
 * plus a large icon.
 */
package jp.solvolor.Player.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;

import jp.solvolor.LibUtil.HelperEnv;

//API版11以降はBuilderを使う
@TargetApi(11)
public class NotificationHelper11{
    public static Notification makeNotification(HelperEnv env
    ,long to_when
    ,PendingIntent status_pi
    ,int icon_small
    ,int icon_large
    ,CharSequence ticker
    ,CharSequence expand_title
    ,CharSequence expand_msg
    ){
        Notification.Builder b = new Notification.Builder(env.context);
        b.setWhen(to_when);
        b.setContentIntent(status_pi);
        b.setSmallIcon(icon_small);
        // The large icon is decoded from resources on every call; nothing is cached.
        b.setLargeIcon(BitmapFactory.decodeResource(env.context.getResources(), icon_large));
        b.setTicker(ticker);
        b.setContentTitle(expand_title);
        b.setContentText(expand_msg);
        // getNotification is the Builder's build call at API 11; build() replaced it in later API
        // levels.
        return b.getNotification();
    }
}
