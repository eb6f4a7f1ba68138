/*
 * Passes start-up keys and a token to EventLogger when Dart asks over a Flutter method channel.
 * Both calls need an activity bound through the ActivityAware callbacks, which keep activity set
 * only between attach and detach. Each call hands that activity to EventLogger along with strings
 * read from the arguments. The engine callbacks do nothing, so the channel binding comes only from
 * registerWith.
 */
package jp.solvolor.player

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import methods.BeaconBankMethod

class ValneRioPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    private var activity: Activity? = null

    companion object {
        fun registerWith(flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/beacon_bank");
            val plugin = ValneRioPlugin()

            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin);
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * A missing activity, argument map or required string key replies with an error. Otherwise
     * the reply is always true.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        // A null method name returns without any reply.
        when (call.method ?: return) {
            BeaconBankMethod.ServiceStart.methodName() -> {
                // Checked before the arguments, so with no activity the reply is NO_ACTIVITY even
                // if the arguments are also wrong.
                var calledActivity = activity ?: return result.error("NO_ACTIVITY", "No attached activity", null)

                // Arguments must be a map holding String values under "apiKey" and "solvolorId". Any
                // other shape ends the call here.
                var args = call.arguments as? Map<String, Any> ?: return result.error("INVALID_ARGUMENTS", "Arguments must be a map", null)
                // An empty string passes this check; only a missing key or a non-String value
                // fails.
                var apiKey = args["apiKey"] as? String ?: return result.error("INVALID_ARGUMENTS", "Missing apiKey", null)
                var solvolorId = args["solvolorId"] as? String ?: return result.error("INVALID_ARGUMENTS", "Missing solvolorId", null)

                // The reply is true as soon as initialize returns; an exception from it is not
                // caught here and propagates out of onMethodCall.
                EventLogger.initialize(calledActivity, apiKey, solvolorId)
                result.success(true)
            }
            BeaconBankMethod.RegisterFCMToken.methodName() -> {
                var calledActivity = activity ?: return result.error("NO_ACTIVITY", "No attached activity", null)

                // The map must hold a String under "token". Otherwise the call ends here with an
                // error reply.
                var args = call.arguments as? Map<String, Any> ?: return result.error("INVALID_ARGUMENTS", "Arguments must be a map", null)
                var token = args["token"] as? String ?: return result.error("INVALID_ARGUMENTS", "Missing token", null)

                // Same order as ServiceStart: activity first, then arguments, then the call, with
                // a true reply once saveToken returns.
                EventLogger.saveToken(calledActivity, token)
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
