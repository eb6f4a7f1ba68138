/*
 * Lets Dart stop the audio foreground service through AudioServiceController, either alone or
 * together with disposing the Flutter engine. Adding the plugin to the engine in registerWith
 * triggers onAttachedToEngine, which stores the application context that the dispose path needs.
 * After detach the context is null, and that path replies with an error instead.
 */
package jp.solvolor.player

import android.app.Service
import android.content.Context
import common.AudioServiceControlMethod
import common.AudioServiceController
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * AudioService制御用プラグイン
 */
class AudioServiceControlPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Application context from the engine binding; null before attach and after detach.
     */
    private var context: Context? = null

    companion object AudioServiceControlPluginCompanion {
        fun registerWith(flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/audio_service_control")
            val plugin = AudioServiceControlPlugin()
            channel.setMethodCallHandler(plugin)

            // FlutterEngine のプラグインとして登録する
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
        val method = call.method ?: return
        when (method) {
            AudioServiceControlMethod.StopForegroundServiceOnly.methodName -> {
                // A missing mode defaults to "remove"; "detach" maps to STOP_FOREGROUND_DETACH, and
                // "remove" or any other value maps to STOP_FOREGROUND_REMOVE.
                val mode = call.argument<String>("mode") ?: "remove"
                // STOP_FOREGROUND_DETACH keeps the notification shown after the service leaves the
                // foreground, while STOP_FOREGROUND_REMOVE takes it away.
                val stopForegroundMode = when (mode) {
                    "detach" -> Service.STOP_FOREGROUND_DETACH
                    else -> Service.STOP_FOREGROUND_REMOVE
                }
                // Engineは維持したままServiceのみ停止する
                AudioServiceController.stopForegroundServiceOnly("calledFromFlutter", stopForegroundMode)
                result.success(null)
            }
            AudioServiceControlMethod.StopForegroundServiceAndDisposeFlutterEngine.methodName -> {
                // Copied to a local so the null check smart-casts, since the property is a mutable
                // var.
                val context = this.context
                if (context == null) {
                    // Dart receives this as a PlatformException with code NO_CONTEXT.
                    result.error("NO_CONTEXT", "StopForegroundServiceAndDisposeFlutterEngine: Contextがnullです", null)
                } else {
                    AudioServiceController.stopForegroundServiceAndDisposeFlutterEngine(context, "calledFromFlutter")
                    result.success(null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
