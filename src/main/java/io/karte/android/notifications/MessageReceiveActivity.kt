/*
 * Handles a notification click that arrives as an Activity launch. It wraps the launching intent
 * in a PushIntentParser and sends ignore-type messages to IgnoredMessageHandler. Any other message
 * goes to MessageHandler, and then the intent from the parser is started and this Activity
 * finishes.
 */
package io.karte.android.notifications

import logger.KarteLogger
import android.app.Activity
import android.os.Bundle
import handler.IgnoredMessageHandler
import handler.MessageHandler
import push.MessageType
import push.PushIntentParser

/**
 * 通知クリック時に開かれるActivity
 */
class MessageReceiveActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        KarteLogger.debug("Karte.MessageReceiveActivity", "Received notification click. Intent=$intent")
        // From here on, intent names the parser and no longer the Activity's own intent, which was
        // already logged above.
        val intent = PushIntentParser(intent)

        if (intent.getEvent() == MessageType.MESSAGE_IGNORE) {
            IgnoredMessageHandler.handle(intent)
            return
        }

        MessageHandler.handle(intent)
        intent.restoreComponent()
        startActivity(intent.getIntent())
        finish()
    }
}
