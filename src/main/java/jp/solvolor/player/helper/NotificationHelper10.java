/*
 * Builds a Notification the pre-Builder way: icon, ticker and time go to the constructor, and
 * setLatestEventInfo adds the expanded title, the text and the tap PendingIntent.
 */
package jp.solvolor.Player.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;

import jp.solvolor.LibUtil.HelperEnv;

//API版11未満は旧形式のコンストラクタを使う
@TargetApi(4)
public class NotificationHelper10{
    @SuppressWarnings("deprecation")
	public static Notification makeNotification(HelperEnv env
    ,long to_when
    ,PendingIntent status_pi
    ,int icon_small
    ,CharSequence ticker
    ,CharSequence expand_title
    ,CharSequence expand_msg
    ){
        // No large icon is set here, unlike NotificationHelper11.
        Notification nsn = new Notification(icon_small, ticker, to_when);
        nsn.setLatestEventInfo(env.context, expand_title, expand_msg, status_pi);
        return nsn;
    }
}
