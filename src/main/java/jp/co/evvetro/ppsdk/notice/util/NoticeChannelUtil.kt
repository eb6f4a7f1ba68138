/*
 * Sets up the notification channel used for notices and obtains the FCM device token for them.
 * createNoticeChannel asks getNoticeChannelName for a label only when the channel does not exist
 * yet, so the label is fixed when the channel is first created. getDeviceToken first checks that
 * notifications are enabled. It then fetches the token through the FirebaseMessaging instance from
 * FcmAppHolder. When a stored token exists and differs from the new one, it deletes the token and
 * fetches it again. Its token calls wait on Tasks.await, so the calling thread is blocked until
 * FCM answers.
 */
package jp.co.evvetro.ppsdk.notice.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import jp.co.evvetro.ppsdk.core.interfaces.PP3CSDKContextIF

/**
 * EvveTro Android SDK Notice
 * Notice Channel Util
 */
object NoticeChannelUtil {

    /**
     * Fixed channel ID that finds the channel across launches; a different value would create a
     * separate channel and leave this one in place.
     */
    private const val NOTICE_CHANNEL_ID = "jp.evvetro.ppsdk3.android.notice.ChannelId"

    /**
     * Notice Incoming Channel 用 Notification Channel を生成する
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun createNoticeChannel(sdkContext: PP3CSDKContextIF) {
        val notificationManager =
            sdkContext.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // An existing channel is left untouched, so the name, importance and visibility set below
        // apply only on first creation.
        var channel = notificationManager.getNotificationChannel(NOTICE_CHANNEL_ID)
        if (channel == null) {
            // Notice Incoming Channel 用 Notification Channel を生成する
            val name: String = getNoticeChannelName(sdkContext)
            channel = NotificationChannel(
                NOTICE_CHANNEL_ID,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Private visibility hides the notification contents on a secure lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Notice 用 Notification Channel に設定するチャンネル名を取得する
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getNoticeChannelName(sdkContext: PP3CSDKContextIF): String {

        val context = sdkContext.applicationContext
        // アプリ設定からラベルを取得する
        try {
            // Any RuntimeException from reading the configured label falls through to the app-name
            // fallback below.
            val noticeChannelIdLabel: String = sdkContext.appSettingAccessor.noticeLabel

            return noticeChannelIdLabel
        } catch (e: RuntimeException) {

            // ラベルが取得出来なかった際の処理

            // アプリ名を取得して、その後ろに「からのお知らせ」を付けてラベルにする
            val info = context.applicationInfo
            val stringId = info.labelRes
            // labelRes is 0 when the app label is not a string resource; in that case the
            // non-localized label is used instead.
            val iconName = if (stringId == 0) info.nonLocalizedLabel.toString() else context.getString(stringId)
            // Example: an app labelled Radio yields "Radioからのお知らせ".
            return "${iconName}からのお知らせ"
        }
    }

    /**
     * FCM から Device Token を取得する
     *
     * 取得した Device Token が、以前取得した Device Token と違っている場合、自動的にトークンを再発行する
     */
    @JvmStatic
    fun getDeviceToken(context: Context, sdkContext: PP3CSDKContextIF): String? {
        // Device Token が取得できない場合は、以下のエラーメッセージが利用される
        val errorDeviceToken = "device_token_error"

        return try {
            // ユーザから Push通知に対する許可を得ているかを確認する
            val notificationManagerCompat = NotificationManagerCompat.from(sdkContext.applicationContext)
            // Null here, unlike the error string, means only that notifications are turned off.
            when (notificationManagerCompat.areNotificationsEnabled()) {
                false -> {
                    // ユーザからの許可を得ていない場合は null で返す
                    null
                }

                true -> {
                    // ユーザからの許可を得ている場合、Device Token を取得する

                    // FCM の Device Token を取得するための FirebaseMessaging を取得する
                    (jp.co.evvetro.ppsdk.notice.l3.fcm.FcmAppHolder().getFirebaseApp(context, sdkContext)
                        .get(FirebaseMessaging::class.java) as FirebaseMessaging).let { firebaseMessaging ->
                        // Device Tokenを取得する
                        val newDeviceToken: String? = try {
                            val newTokenTask = firebaseMessaging.token
                            // Tasks.await blocks until the token task ends and throws when called
                            // on the main thread; that exception, like any other here, is logged
                            // and turned into the error string.
                            Tasks.await(newTokenTask)

                            when (newTokenTask.isSuccessful) {
                                false -> {
                                    // Because let is inline, this return leaves getDeviceToken
                                    // itself and skips the stored-token comparison.
                                    return errorDeviceToken
                                }

                                true -> {
                                    newTokenTask.result
                                }
                            }
                        } catch (e: Exception) {
                            sdkContext.debugLogGenerator.storeErrorLog(e)
                            return errorDeviceToken
                        }

                        // 以前の Device Token を取得して、以前のDevice Tokenと違っているかを確認する
                        val oldDeviceToken: String? = sdkContext.userDataAccessor.getDeviceToken()

                        // 以前の Device Token がない or 新しい Device Token と以前の Device Token が同じ => そのままの Device Tokenを返す
                        val isSame: Boolean = (oldDeviceToken == null || newDeviceToken == oldDeviceToken)

                        // 以前の Device Token が新しい Device Token と違っていれば、トークンを再発行する
                        when (isSame) {
                            // Example: stored null with new A gives A, and stored A with new A
                            // gives A; stored A with new B takes the refresh branch.
                            true -> {
                                newDeviceToken
                            }

                            false -> {
                                // A failed deletion is ignored and a new token is still requested;
                                // the stored token is only read in this method, never written.
                                try {
                                    // 現在のトークンを削除する
                                    val deleteTokenTask = firebaseMessaging.deleteToken()
                                    Tasks.await(deleteTokenTask)
                                } catch (e: Exception) {
                                    // 削除に失敗しても再取得を行う
                                }

                                // 再度トークンを取得
                                try {
                                    val refreshTokenTask = firebaseMessaging.token
                                    Tasks.await(refreshTokenTask)

                                    when (refreshTokenTask.isSuccessful) {
                                        false -> {
                                            // エラー
                                            errorDeviceToken
                                        }

                                        true -> {
                                            refreshTokenTask.result
                                        }
                                    }
                                } catch (e: Exception) {
                                    sdkContext.debugLogGenerator.storeErrorLog(e)
                                    errorDeviceToken
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Other failures, such as getting FirebaseMessaging from FcmAppHolder, also give the
            // error string, but without logging.
            errorDeviceToken
        }
    }
}
