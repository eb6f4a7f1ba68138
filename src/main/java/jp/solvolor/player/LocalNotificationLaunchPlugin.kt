/*
 * Records what opened the app and delivers it to Dart in two ways. handleIntent stores the details
 * and pushes them at once over the channel if one is registered. GetLaunchDetails hands over the
 * stored details and clears them. Both fields live in the companion object, so every plugin
 * instance shares them and they outlive any one engine; detaching clears only the channel. If
 * handleIntent runs before registerWith, the details wait until Dart asks for them.
 */
package jp.solvolor.player

import android.content.Intent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Tells Dart what opened the app: a local notification (action SELECT_NOTIFICATION with its
 * payload) or a station intent (MainActivity.createStationIntent). GetLaunchDetails answers the
 * last one once; one that arrives while Dart runs is also sent as OnLaunch.
 */
class LocalNotificationLaunchPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Set by registerWith and cleared on detach. While it is null, OnLaunch is not sent.
         */
        private var channel: MethodChannel? = null
        /**
         * Holds only the latest accepted intent, because each one overwrites the previous details.
         */
        private var launchDetails: Map<String, Any?>? = null

        fun registerWith(flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/local_notification_launch")
            val plugin = LocalNotificationLaunchPlugin()
            channel.setMethodCallHandler(plugin)
            this.channel = channel
            flutterEngine.plugins.add(plugin)
        }

        fun handleIntent(intent: Intent?) {
            intent ?: return
            val stationId = intent.getStringExtra(MainActivity.INTENT_KEY_STATION_ID)
            // Keeps an intent only if it selects a notification or carries a station id. For
            // example, a plain launcher intent with neither is ignored and leaves earlier details
            // in place.
            if (intent.action != "SELECT_NOTIFICATION" && stationId == null) return
            val details = mapOf(
                "action" to intent.action,
                "payload" to intent.getStringExtra("payload"),
                "stationId" to stationId,
            )
            launchDetails = details
            // Details sent here also stay stored until Dart calls GetLaunchDetails, so Dart may
            // see the same launch twice.
            channel?.invokeMethod("OnLaunch", details)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "GetLaunchDetails" -> {
                // Answers null when nothing is stored. Clearing right after means a second call
                // also answers null.
                result.success(launchDetails)
                launchDetails = null
            }
            else -> result.notImplemented()
        }
    }
}
