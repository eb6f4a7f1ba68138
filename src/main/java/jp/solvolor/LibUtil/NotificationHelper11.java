/*
 * Builds a Notification with Notification.Builder, including a large icon decoded from a resource
 * id. Ticker, title and text are set only when non-null and non-empty, so an empty string leaves
 * that field unset rather than blank.
 */
package jp.solvolor.LibUtil;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationHelper11{
	public static Notification makeNotification(HelperEnv env,
			long when,
			PendingIntent pi,
			int icon_small,
			int icon_large,
			CharSequence ticker,
			CharSequence expand_title,
			CharSequence expand_msg
	){
		Notification.Builder b=new Notification.Builder(env.context)
		.setWhen(when)
		.setContentIntent(pi)
		.setSmallIcon(icon_small)
		.setLargeIcon(BitmapFactory.decodeResource(env.context.getResources(), icon_large));

		if(ticker!=null&&ticker.length()>0){
			b.setTicker(ticker);
		}
		if(expand_title!=null&&0<expand_title.length())
		{
			b.setContentTitle(expand_title);
		}

		if(expand_msg!=null&&0<expand_msg.length())
		{
			b.setContentText(expand_msg);
		}
		return b.getNotification();
	}
}
