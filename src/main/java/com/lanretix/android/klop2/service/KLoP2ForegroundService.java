/*
 * Runs a foreground service that keeps an ongoing, silent notification on screen while
 * KLoP2Manager reports the service as started; on Android 14 and later the service is typed as
 * location. onStartCommand takes its notification from createDefaultNotification, which builds it
 * with drawableToBitmap (app icon) and createLaunchIntent (tap action). It then reports its status
 * to KLoP2Manager, and either records itself in runningService or stops. The static fields are
 * shared by all code in the process: setCachedNotification swaps in a notification of its own, and
 * isRunning and needsRestart read runningService, which onDestroy clears.
 */
package com.lanretix.android.klop2.service;

import androidx.core.app.NotificationCompat;

import app.norvalix.KLoP2Manager;

import app.common.AppLogger;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.IBinder;

import androidx.core.graphics.drawable.IconCompat;

public class KLoP2ForegroundService extends Service {

    /**
     * When set, createDefaultNotification returns it as is and builds nothing, so the channel
     * refresh still runs but the text, icons and tap intent come from whoever set it.
     */
    public static Notification cachedNotification = null;
    /**
     * Set only after KLoP2Manager accepts the start in onStartCommand and cleared in onDestroy, so
     * it marks a service that both entered foreground and was accepted.
     */
    public static Service runningService = null;

    @Override
    public void onDestroy() {
        // Reports the stop before the reference is cleared, matching the status call made after
        // startForeground in onStartCommand.
        KLoP2Manager.setForegroundServiceStatus(false);
        runningService = null;
    }

    public final Notification createDefaultNotification() {
        // The importance and the hidden badge are applied only when the channel is first created;
        // for an existing channel only the name is refreshed.
        final int importance = NotificationManager.IMPORTANCE_NONE;
        String channelId = "KLOP_CHANNEL";
        String channelName = "Example位置情報";

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 通知チャネルの取得
        NotificationChannel ch = notificationManager.getNotificationChannel(channelId);
        if (ch == null) {
            // 無ければ作成
            ch = new NotificationChannel(channelId, channelName, importance);
            ch.setShowBadge(false);
            notificationManager.createNotificationChannel(ch);
        } else {
            // あるなら、名前だけ更新
            ch.setName(channelName);
            notificationManager.createNotificationChannel(ch);
        }

        Notification notification = null;

        if (cachedNotification != null) {
            notification = cachedNotification;
        } else {
            String contentText = "快適な通信をお届けします！";
            String information = null;
            IconCompat smallIcon=null;
            Bitmap largeIcon=null;
            PendingIntent pendingIntent;

            // アプリ名とSMALLアイコン特徴量データ取得
            try {
                // Any failure in the icon or label lookup lands in the catch, leaving the title
                // and both icons null; the builder still runs, and the null checks below skip
                // whichever icon is missing.
                String packName = getPackageName();
                PackageManager manager = getPackageManager();
                // アプリアイコン
                Drawable iconDrawable = manager.getApplicationIcon(packName);
                // アプリ名
                ApplicationInfo appInfo = manager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
                information = manager.getApplicationLabel(appInfo).toString();

                // large icon
                largeIcon = drawableToBitmap(iconDrawable);

                // small icon
                smallIcon = IconCompat.createWithBitmap(largeIcon);
            } catch (Exception e) {
                AppLogger.log("KLoP2ForegroundService", e.getMessage());
            }
            // Ongoing and not auto-cancelled so a tap does not dismiss it, alerting only once
            // across updates, and secret visibility keeps it off the lock screen.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId) // CHANNEL IDは必須
                    .setContentTitle(information)
                    .setContentText(contentText)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET);



            // smallIcon
            if (smallIcon != null) {
                builder.setSmallIcon(smallIcon);
            } else {
                AppLogger.log("KLoP2ForegroundService", "createDefaultNotification(): small icon data can't get.");
            }
            // largeIcon
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            } else {
                AppLogger.log("KLoP2ForegroundService", "createDefaultNotification(): large icon data can't get.");
            }

            // ContentIntent
            String applicationName = getPackageName();
            PackageManager packageManager = getPackageManager();
            pendingIntent = createLaunchIntent(packageManager, applicationName);
            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent);
            } else {
                AppLogger.log("KLoP2ForegroundService", "createDefaultNotification(): pendingIntent is null.");
            }

            notification = builder.build();
        }

        return notification;
    }

    /**
     * Returns a bitmap for bitmap and adaptive icons and null for any other drawable. For an
     * adaptive icon the background and foreground are stacked and drawn at the LayerDrawable's
     * intrinsic size, so layers of 108 by 108 pixels give a 108 by 108 ARGB_8888 bitmap.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        // 既にBitmapDrawableの場合
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is handed back; nothing new is drawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // AdaptiveIconDrawableの場合
        if (drawable instanceof AdaptiveIconDrawable) {
            LayerDrawable temp = new LayerDrawable(new Drawable[] {
                    ((AdaptiveIconDrawable) drawable).getBackground(),
                    ((AdaptiveIconDrawable) drawable).getForeground()
            });

            Bitmap bitmap = Bitmap.createBitmap(temp.getIntrinsicWidth(), temp.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            temp.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            temp.draw(canvas);
            return bitmap;
        }

        // その他のDrawableの場合（例えば、VectorDrawableなど）
        return null;
    }

    /**
     * startForeground runs before the status check, so even a rejected start enters foreground
     * briefly before stopping itself. The fixed id 999 means a repeat start replaces the
     * notification rather than adding another.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(999, createDefaultNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(999, createDefaultNotification());
        }

        // Results 0 and 2 count as success; any other value stops the service and returns
        // START_NOT_STICKY so the system does not recreate it. On success START_REDELIVER_INTENT
        // asks the system to restart the service and redeliver the last intent if the process is
        // killed.
        int result = KLoP2Manager.setForegroundServiceStatus(true);

        if ((result != 0) && (result != 2)) {
            AppLogger.log("KLoP2ForegroundService", "onStartCommand(): result = " + result + " stopself");
            stopSelf();
            return START_NOT_STICKY;
        } else {
            runningService = this;
        }

        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Launcher画面から自分(Pending)を起動させるIntent生成
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public final PendingIntent createLaunchIntent(PackageManager packageManager, String packageName) {
        PendingIntent pendingIntent = null;

        // Null when the package has no launcher activity, in which case null is returned and the
        // notification gets no tap action.
        final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Android 12 and later require an explicit mutability flag, so the immutable flag is
            // used there; earlier versions pass 0.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            }
        }

        return pendingIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setCachedNotification(Notification notification) {
        cachedNotification = notification;
    }

    public static boolean isRunning() {
        if (runningService != null) {
            return true;
        }
        return false;
    }

    /**
     * True only while an accepted instance is running on Android 12 or later; each call logs its
     * answer.
     */
    public static boolean needsRestart() {
        // 起動中かつAndroid 12以上であれば再開が必要
        if (runningService != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AppLogger.log("KLoP2ForegroundService", "needRestartService(): true");
                return true;
            }
        }

        AppLogger.log("KLoP2ForegroundService", "needRestartService(): false");

        return false;
    }
}
