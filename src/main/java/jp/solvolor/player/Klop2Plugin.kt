/*
 * Bridges Flutter calls to KLoP2Manager and, once it is initialized, forwards the app's resume and
 * pause events to it. Init sets the initialized flag on success and clears it on failure. While an
 * activity is attached, lifecycleCallbacks are registered on its Application and report resume and
 * pause to KLoP2Manager only when that flag is set. SetUserAgreement validates its arguments
 * first, then skips the library and still replies true when Init has not succeeded.
 */
package jp.solvolor.player

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.norvalix.KLoP2Manager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import methods.Klop2Method

/**
 * init uses the constructor's context, not the engine binding. initialized gates every
 * KLoP2Manager call after Init.
 */
class Klop2Plugin(private val context: Context): FlutterPlugin, MethodCallHandler, ActivityAware {
    private var activity: Activity? = null
    /**
     * Starts false, so resume and pause events before a successful Init are ignored; a failed Init
     * sets it back to false even after an earlier success.
     */
    private var initialized: Boolean = false

    private val lifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Any Exception from the library is swallowed, so it does not propagate into the
                // activity lifecycle callback.
                if (initialized == false) return;

                try {
                    KLoP2Manager.notifyAppActive()
                } catch (e: Exception) {}
            }

            override fun onActivityPaused(activity: Activity) {
                if (initialized == false) return;

                try {
                    KLoP2Manager.notifyAppInactive()
                } catch (e: Exception) {}
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        }

    companion object {
        fun registerWith(context: Context, flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/klop2")
            val plugin = Klop2Plugin(context)

            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // Each attach registers and each detach unregisters, so a config change does not leave two
        // copies registered; the callbacks fire for every activity of the Application, not only
        // the bound one.
        activity?.application?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        activity?.application?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onDetachedFromActivity() {
        activity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // A null method name returns with no reply.
        when (call.method ?: return) {
            Klop2Method.Init.methodName() -> {
                try {
                    // Any Exception from init leaves initialized false and is reported with code
                    // INIT_FAILED, with the exception message as details.
                    KLoP2Manager.init(context, false, null)
                    initialized = true
                    result.success(true)
                }
                catch (ex: java.lang.Exception) {
                    initialized = false
                    result.error("INIT_FAILED", "KLoP2の初期化に失敗しました", ex.message)
                }
            }
            Klop2Method.SetUserAgreement.methodName() -> {
                // A non-map argument or a non-Boolean isAgreement replies with an error.
                val args = call.arguments as? Map<String, Any> ?: return result.error("INVALID_ARGUMENTS", "Arguments must be a map", null)
                val isAgreement = args["isAgreement"] as? Boolean ?: return result.error("INVALID_ARGUMENTS", "Missing isAgreement", null)

                // Before a successful Init the agreement value is dropped, not stored, yet the
                // reply is still true, so Dart cannot tell this case from a real update.
                if (initialized == false) {
                    result.success(true)
                    return
                }

                try {
                    KLoP2Manager.setUserAgreement(isAgreement)
                    result.success(true)
                }
                catch (ex: java.lang.Exception) {
                    // Only a failure inside setUserAgreement reaches here; argument errors were
                    // already answered with INVALID_ARGUMENTS.
                    result.error("SET_USER_AGREEMENT_FAILED", "ユーザー同意設定に失敗しました", ex.message)
                }
            }
            else -> result.notImplemented()
        }
    }
}
