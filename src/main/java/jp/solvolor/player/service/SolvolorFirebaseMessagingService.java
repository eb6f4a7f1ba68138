/*
 * Receives FCM messages and first offers each one to the KARTE handler and then to
 * PPNoticeManager. It builds its own notification only when neither SDK claims the message. On
 * Android 8 and later it registers its channel on every message before posting. The notification
 * opens InitTermActivity, with the message's "link_url" data as the intent URI when that value is
 * present. If an image URL is present, posting waits for Glide to load the bitmap. Refreshed
 * tokens are forwarded to both SDKs.
 */
package jp.solvolor.player.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.karte.android.notifications.MessageHandler;
import io.karte.android.notifications.Notifications;
import jp.co.evvetro.ppsdk.notice.PPNoticeManager;
import jp.solvolor.player.R;

/**
 * Firebase 向けコントローラー
 */
public class SolvolorFirebaseMessagingService extends FirebaseMessagingService {

    // 定数
    private static final String CLASS_ACTIVITY = "InitTermActivity";
    /**
     * The channel that self-built notifications are posted to. It is created below, before any
     * notify call.
     */
    private static final String CHANNEL_ID = "notification_channel";
    public static final String SCHEME_KEY = "link_url";
    /**
     * Every self-built notification uses this one id, so a new message replaces the one already
     * shown rather than adding another.
     */
    private static final int CONTENT_ID = 114;

    /**
     * コンストラクタ
     */
    public SolvolorFirebaseMessagingService() {
        super();
    }

    /**
     * メッセージ受信時に呼び出される
     * @param remoteMessage 受信メッセージ
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // SDK用の処理 (KARTE, then the push SDK's notices, which carry its notification_id)
        boolean handledBySdk = MessageHandler.handleMessage(this, remoteMessage) || PPNoticeManager.onMessageReceived(getApplicationContext(), remoteMessage);

        // The application context, which the Glide callbacks below capture to post the
        // notification later.
        Context context = getApplicationContext();

        // OS Android O 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // チャネル準備
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registered with low importance and no badge, and visible on the lock screen.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setDescription("Media playback controls");
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // SDKが処理しなかった場合
        if (!handledBySdk) {
            // タイトルとロゴ
            String title = "";
            // For a data-only message, getNotification returns null and the title and text stay
            // empty strings.
            String text = "";
            Uri imgUri = null;

            RemoteMessage.Notification notification = remoteMessage.getNotification();

            // Notification がある場合
            if (notification != null) {
                // The getters may return null when the payload omits that field, so title and text
                // can end up null.
                title = notification.getTitle();
                text = notification.getBody();
                imgUri = notification.getImageUrl();
            }

            // Notification 構築
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

            int resourceId;
            // Picks the status-bar icon by API level: Lollipop and later, Honeycomb and later, or
            // the oldest variant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                resourceId = R.drawable.ic_status50_solvolor;
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                resourceId = R.drawable.ic_status30_solvolor;
            else
                resourceId = R.drawable.ic_status23_solvolor;

            // ステータスバーに入れる小さいアイコン
            builder.setSmallIcon(resourceId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true);

            // Intent 設定
            Intent intent = new Intent();
            // The activity is addressed by package name plus a class-name string, so renaming that
            // class breaks this tap target.
            ComponentName cn = new ComponentName(getPackageName(), "jp.solvolor.player." + CLASS_ACTIVITY);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The data value under "link_url" is parsed as a URI and becomes the intent's data,
            // which the activity uses to open the detail screen.
            String url = remoteMessage.getData().get(SCHEME_KEY);
            if(null != url) {
                // 詳細画面へ遷移するためにActivityを起動してる
                intent.setData(Uri.parse(url));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent,
            // updating it with the newest intent data. FLAG_IMMUTABLE is required when targeting
            // Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Intent 設定
            builder.setContentIntent(pendingIntent);

            // 画像がなければそのまま表示
            if (null == imgUri) {
                // With no image, the notification is posted at once.
                NotificationManagerCompat.from(context).notify(CONTENT_ID, builder.build());
            // 画像がある場合　画像をロード
            } else {
                // submit() loads the image asynchronously, so the notification appears only when a
                // callback runs. Both the failure path and the success path post it.
                Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(imgUri)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Bitmap> target, boolean isFirstResource) {
                                NotificationManagerCompat.from(context).notify(CONTENT_ID, builder.build());
                                // Returning false lets Glide carry on with its normal failure
                                // handling after the notification has been posted without a large
                                // icon.
                                return false;
                            }

                            // ロード成功時ロゴ設定する
                            @Override
                            public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                // The loaded bitmap becomes the large icon before the post.
                                builder.setLargeIcon(resource);
                                NotificationManagerCompat.from(context).notify(CONTENT_ID, builder.build());
                                return false;
                            }
                        })
                        .submit();
            }
        }
    }

    /**
     * This override and the two that follow only call the superclass.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(@NonNull String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception exception) {
        super.onSendError(msgId, exception);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The refreshed token is handed to the SDKs that handle messages above, so they can keep
        // reaching this device.
        Notifications.registerFCMToken(token);
        PPNoticeManager.onNewToken(getApplicationContext());
    }
}
