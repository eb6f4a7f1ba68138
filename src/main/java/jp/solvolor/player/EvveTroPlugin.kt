/*
 * Connects a Flutter method channel to PPSDKManager. registerWith creates the channel on the
 * engine's messenger, sets a new plugin as its handler and adds that plugin to the engine. The
 * plugin keeps the current activity from the ActivityAware callbacks and clears it on each detach.
 * Both methods need that activity, so while none is attached they answer with the NO_ACTIVITY
 * error.
 */
package jp.solvolor.player

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import jp.co.evvetro.ppsdk.core.PPSDKManager

/**
 * Starts the push/geo SDK (PPSDKManager) for Dart: ServiceStart{settings} asks for the permissions
 * the settings name and replies with the SDK's result code and message; SetGeoServiceFlag{flag}.
 */
class EvveTroPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private var activity: Activity? = null

    companion object {
        fun registerWith(flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/evvetro")
            val plugin = EvveTroPlugin()
            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * During a configuration change the old activity is dropped, and
     * onReattachedToActivityForConfigChanges supplies the new one.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "ServiceStart" -> {
                // return leaves onMethodCall after replying, so no call gets a second result.
                val activity = activity ?: return result.error("NO_ACTIVITY", "ServiceStart needs an activity", null)
                val settings = HashMap<String, String>()
                // Values are turned into strings with Kotlin's toString. For example, {"a": 1,
                // "b": true} becomes "1" and "true", and a null value becomes "null". A missing
                // settings map leaves the map empty.
                call.argument<Map<String, Any?>>("settings")?.forEach { (key, value) -> settings[key] = value.toString() }
                // The Dart reply waits for the SDK's callback, which carries the code and message.
                PPSDKManager.sharedManager(activity).serviceStart(activity, settings) { code, message ->
                    result.success(mapOf("code" to code, "message" to message))
                }
            }
            "SetGeoServiceFlag" -> {
                val activity = activity ?: return result.error("NO_ACTIVITY", "SetGeoServiceFlag needs an activity", null)
                // A missing flag argument counts as false.
                PPSDKManager.sharedManager(activity).setGeoServiceFlag(call.argument<Boolean>("flag") ?: false)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
