/*
 * Wraps a Context to build and post notifications on one channel. On Android 8 and later, the
 * constructor creates the channel from the given id, name and importance. getNotification then
 * returns a compat builder bound to that channel id, or one with no channel on older versions.
 * notify posts through a NotificationManager that is fetched lazily and cached.
 */
package jp.solvolor.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notification ヘルパークラス
 */
public class NotificationHelper extends ContextWrapper {

    private NotificationManager manager;
    private NotificationChannel notificationChannel = null;
    private String channelId;
    private String channelName;

    /**
     * コンストラクタ
     *
     * @param base        コンテキスト
     * @param id          チャネルID
     * @param name        チャネル名
     * @param importance  重要度
     */
    public NotificationHelper(Context base, String id, String name, int importance) {
        super(base);
        channelId = id;
        channelName = name;

        // Android 8以上の場合
        if (isOreoOrLater()) {
            // Channels exist only from Android 8, so this is the only place the channel is
            // registered, and it must happen before anything is posted to channelId.
            this.notificationChannel = new NotificationChannel(id, name, importance);
            getSystemService(NotificationManager.class).createNotificationChannel(this.notificationChannel);
        }
    }

    /**
     * Notification を取得する
     * @return  Notification
     */
    public NotificationCompat.Builder getNotification() {
        // The single-argument builder has no channel, which is what devices below Android 8
        // expect.
        return (isOreoOrLater()) ?
                new NotificationCompat.Builder(this, channelId) :
                new NotificationCompat.Builder(this);
    }

    /**
     * 通知する
     *
     * @param id                ID
     * @param builder           ビルダ
     */
    public void notify(int id, Notification.Builder builder) {
        // The parameter is a platform Notification.Builder, not the compat builder that
        // getNotification returns. Its build() needs API 16, so on older devices this method posts
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getManager().notify(id, builder.build());
        }
    }

    /**
     * マネージャーを取得する
     * @return  マネージャー
     */
    private NotificationManager getManager() {
        // The manager is looked up on first use and then reused for later calls.
        if (null == this.manager) {
            this.manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return this.manager;
    }

    /**
     * Android8 以上か判定する
     * @return Android8以上:true その他:false
     */
    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
