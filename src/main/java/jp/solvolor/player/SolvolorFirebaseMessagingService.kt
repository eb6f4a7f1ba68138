package jp.solvolor.player

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.co.evvetro.ppsdk.notice.PPNoticeManager

/**
 * Relays each Firebase Messaging callback to PPNoticeManager, together with the application
 * context.
 */
class SolvolorFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // Only the context is passed on; the new token argument is not forwarded.
        PPNoticeManager.onNewToken(applicationContext)
    }

    override fun onDeletedMessages() {
        PPNoticeManager.onDeletedMessages(applicationContext)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        PPNoticeManager.onMessageReceived(applicationContext, remoteMessage)
    }

    override fun onMessageSent(messageId: String) {
        PPNoticeManager.onMessageSent(messageId, applicationContext)
    }

    override fun onSendError(messageId: String, error: Exception) {
        PPNoticeManager.onSendError(messageId, error, applicationContext)
    }
}
