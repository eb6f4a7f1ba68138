/*
 * Serves device identity and app-control calls over a Flutter method channel. The engine and
 * activity lifecycle callbacks keep context and activity current, and the preference helpers read
 * and write a private "preferences" store through context. getDeviceId creates a random UUID on
 * first use and persists it, so later calls return the same stored id.
 */
package jp.solvolor.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.UUID
import methods.DeviceMethod

/**
 * context is the application context after engine attach, but an activity replaces it while
 * attached. Any activity detach sets it back to the application context.
 */
class DevicePlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    private var context: Context? = null
    private var activity: Activity? = null

    companion object {
        fun registerWith(flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/device");
            val plugin = DevicePlugin()

            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin);
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        context = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
        // Falling back to the application context keeps preference reads working while no activity
        // is attached.
        context = context?.applicationContext
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        context = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
        context = context?.applicationContext
    }

    /**
     * Throws if called while context is null, for example after the engine detaches.
     */
    fun getPreferences(): SharedPreferences {
        return context!!.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }

    fun saveDeviceId(id: String) {
        getPreferences().edit().putString("deviceId", id).apply()
    }

    fun getDeviceId(): String {
        val preferences = getPreferences()
        var deviceId = preferences.getString("deviceId", null)

        // On the first call no id is stored, so a new random UUID string is saved with apply,
        // which writes asynchronously, and is returned at once without waiting for the write.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString()
            saveDeviceId(deviceId)
        }

        return deviceId
    }

    fun getAndroidId(): String? {
        // The platform's per-device ANDROID_ID setting is returned as it stands and may be null,
        // which onMethodCall passes on unchanged.
        return Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // A null method name returns without replying to result.
        when (call.method ?: return) {
            DeviceMethod.GetDeviceID.methodName() -> {
                result.success(getDeviceId())
            }
            DeviceMethod.GetAndroidID.methodName() -> {
                result.success(getAndroidId())
            }
            DeviceMethod.SendToBackground.methodName() -> {
                // moveTaskToBack(true) moves the whole task back even if this activity is not its
                // root; with no attached activity nothing moves, but the call still replies with
                // success.
                activity?.moveTaskToBack(true)
                result.success(null)
            }
            DeviceMethod.Shutdown.methodName() -> {
                System.exit(0)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

}
