/*
 * Bridges a Flutter method channel to the KARTE SDK: each Dart call reaches onMethodCall, which
 * maps the method name to one KarteApp, Tracker or Notifications call and then answers the call.
 * The plugin keeps no state beyond the context it was built with, so the attach and detach
 * callbacks have nothing to do. This handler does not require Setup to come first, so the other
 * calls reach the SDK in whatever order Dart sends them.
 */
package jp.solvolor.player

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.karte.android.KarteApp
import io.karte.android.notifications.Notifications
import io.karte.android.tracking.Tracker

/**
 * Sets up KARTE from Dart (Setup{appKey}) and passes the consent, the user, events and the FCM
 * token on to it.
 */
class KarteSetupPlugin(private val context: Context) : FlutterPlugin, MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Sets up the plugin by hand. The channel name must match the one the Dart side opens.
         * Adding the plugin to the engine's registry ties its lifecycle callbacks to that engine.
         */
        fun registerWith(context: Context, flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/karte_setup")
            val plugin = KarteSetupPlugin(context)
            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "Setup" -> {
                // A missing or null appKey ends the call with INVALID_ARGUMENT before
                // KarteApp.setup runs. The `?: return` leaves onMethodCall right after
                // result.error.
                val appKey = call.argument<String>("appKey") ?: return result.error("INVALID_ARGUMENT", "appKey is missing", null)
                // Passes the application context, which lives as long as the process, rather than
                // the context the plugin was built with.
                KarteApp.setup(context.applicationContext, appKey)
                result.success(true)
            }
            "OptIn" -> {
                KarteApp.optIn()
                result.success(null)
            }
            "OptOut" -> {
                KarteApp.optOut()
                result.success(null)
            }
            "Identify" -> {
                val userId = call.argument<String>("userId") ?: return result.error("INVALID_ARGUMENT", "userId is missing", null)
                // values is optional. When Dart omits it, null is passed to Tracker.identify as it
                // stands, and the same holds for Track below.
                Tracker.identify(userId, call.argument<Map<String, Any?>>("values"))
                result.success(null)
            }
            "Track" -> {
                val name = call.argument<String>("name") ?: return result.error("INVALID_ARGUMENT", "name is missing", null)
                Tracker.track(name, call.argument<Map<String, Any?>>("values"))
                result.success(null)
            }
            "RegisterFCMToken" -> {
                // A missing token is not an error, unlike the other calls. Nothing is registered
                // and the call still succeeds with null.
                call.argument<String>("token")?.let { Notifications.registerFCMToken(it) }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
