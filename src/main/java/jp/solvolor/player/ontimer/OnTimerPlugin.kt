/*
 * Serves the on-timer method channel for Dart. registerWith opens the channel, sets this plugin as
 * its handler, and adds it to the engine, which then calls onAttachedToEngine with the application
 * context. onMethodCall needs that context and reports NO_CONTEXT before attachment or after
 * detachment. SetOnTimers checks the new list and turns off the alarms of the stored list. It then
 * saves the new JSON and schedules the new list through OnTimerScheduler. GetOnTimers returns the
 * stored JSON string, or null when nothing was saved.
 */
package jp.solvolor.player.ontimer

import android.app.AlarmManager
import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Keeps the on-timers Dart sets: they are stored as JSON under "preference_on_timers_key" in
 * "preferences" (read again by RescheduleAlarmWorker after a reboot) and their alarms are set.
 */
class OnTimerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set only between attach and detach; a null here makes every call fail with NO_CONTEXT.
     */
    private var context: Context? = null

    companion object {
        const val PREFERENCES = "preferences"
        const val KEY_ON_TIMERS = "preference_on_timers_key"

        fun registerWith(flutterEngine: FlutterEngine) {
            // The Dart side must use this exact channel name, or its calls never reach
            // onMethodCall.
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/on_timer")
            val plugin = OnTimerPlugin()
            channel.setMethodCallHandler(plugin)
            // Adding the plugin to the engine triggers onAttachedToEngine, which supplies the
            // context used by onMethodCall.
            flutterEngine.plugins.add(plugin)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A local copy of the field, so a detach during the call cannot null it mid-way.
        val context = this.context ?: return result.error("NO_CONTEXT", "OnTimerPlugin is not attached", null)
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        when (call.method) {
            "SetOnTimers" -> {
                val json = call.argument<String>("onTimers") ?: return result.error("INVALID_ARGUMENT", "onTimers is missing", null)
                // The new list is parsed before any stored state is touched: malformed JSON
                // returns INVALID_ARGUMENT and leaves the saved timers and their alarms as they
                // were.
                val timers = try {
                    OnTimer.onTimersFromJson(json)
                } catch (e: Exception) {
                    return result.error("INVALID_ARGUMENT", e.message, null)
                }
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The stored timers' alarms are cancelled first: a timer missing from the new list fires no more.
                preferences.getString(KEY_ON_TIMERS, null)?.let { stored ->
                    OnTimerScheduler.setNextAlarms(context, alarmManager, OnTimer.onTimersFromJson(stored).map { it.copy(enabled = false) })
                }
                // Saved before the new alarms are set; apply writes asynchronously, yet a read
                // through the same preferences object sees the new value at once.
                preferences.edit().putString(KEY_ON_TIMERS, json).apply()
                OnTimerScheduler.setNextAlarms(context = context, alarmManager = alarmManager, timers = timers)
                // Success carries no value; Dart reads the list back with GetOnTimers.
                result.success(null)
            }
            "GetOnTimers" -> result.success(preferences.getString(KEY_ON_TIMERS, null))
            else -> result.notImplemented()
        }
    }
}
