/*
 * Answers Dart's GetPreferences call with the whole contents of one SharedPreferences file, read
 * through the application context. The context is set when the engine attaches the plugin and
 * cleared when it detaches. onMethodCall refuses every call with NO_CONTEXT while the context is
 * null, so calls only work between those two callbacks.
 */
package jp.solvolor.player

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Lets Dart read what the native app stored, so its settings carry over: GetPreferences{name}
 * answers the entries of that preferences file (the native app's default file when no name).
 */
class LegacyDataAccessPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Null before attach and after detach. Each call reads it once into a local.
     */
    private var context: Context? = null

    companion object {
        fun registerWith(flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/legacy_data_access")
            val plugin = LegacyDataAccessPlugin()
            channel.setMethodCallHandler(plugin)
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
        val context = context ?: return result.error("NO_CONTEXT", "LegacyDataAccessPlugin is not attached", null)
        when (call.method) {
            "GetPreferences" -> {
                // Falls back to the package name plus _preferences. For package com.example that
                // is com.example_preferences.
                val name = call.argument<String>("name") ?: "${context.packageName}_preferences"
                val entries = context.getSharedPreferences(name, Context.MODE_PRIVATE).all
                // String sets become lists because the standard method codec carries lists but not
                // sets. Every other value is passed through as stored.
                result.success(entries.mapValues { (_, value) -> if (value is Set<*>) value.toList() else value })
            }
            else -> result.notImplemented()
        }
    }
}
