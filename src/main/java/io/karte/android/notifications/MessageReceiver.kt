/*
 * Handles a notification click delivered as a broadcast. It wraps the received intent in a
 * PushIntentParser and routes ignore-type messages to IgnoredMessageHandler. Any other message
 * goes to MessageHandler, and then the intent from the parser is started through the given
 * context.
 */
package io.karte.android.notifications

import logger.KarteLogger
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import handler.IgnoredMessageHandler
import handler.MessageHandler
import push.MessageType
import push.PushIntentParser

/**
 * 通知クリック時に呼び出されるBroadcastReceiver
 */
class MessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        KarteLogger.debug("Karte.MessageReceiver", "Received notification click. Intent=$intent")
        // The local intent shadows the parameter, so every later call acts on the parser.
        val intent = PushIntentParser(intent)

        if (intent.getEvent() == MessageType.MESSAGE_IGNORE) {
            IgnoredMessageHandler.handle(intent)
            return
        }

        MessageHandler.handle(intent)
        intent.restoreComponent()
        context.startActivity(intent.getIntent())
    }
}
