/*
 * Builds a Notification with the pre-builder API: small icon, ticker and time go to the
 * constructor, then expanded title, text and tap intent go through setLatestEventInfo.
 */
package jp.solvolor.LibUtil;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public class NotificationHelper10{
	public static Notification makeNotification(HelperEnv env,
			long when,
			PendingIntent pi,
			int icon_small,
			CharSequence ticker,
			CharSequence expand_title,
			CharSequence expand_msg
	){

		Notification n = new Notification(icon_small, ticker, when);
		n.setLatestEventInfo(env.context, expand_title, expand_msg, pi);
		return n;
	}
}
