/*
 * Wraps the PAL NonceLoader behind a method channel. GenerateNonce builds consent settings and a
 * nonce request from the call's arguments. It loads a NonceManager asynchronously and answers the
 * call from the load's success or failure listener. The manager from the most recent successful
 * load is kept, and the two playback calls act on it. Before any load succeeds, the playback calls
 * do nothing but still answer success.
 */
package jp.solvolor.player

import android.content.Context
import com.google.ads.interactivemedia.pal.ConsentSettings
import com.google.ads.interactivemedia.pal.NonceLoader
import com.google.ads.interactivemedia.pal.NonceManager
import com.google.ads.interactivemedia.pal.NonceRequest
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Makes PAL nonces for the ad requests Dart sends (GenerateNonce{descriptionUrl, ppid,
 * allowStorage} → nonce) and passes the playback signals of the last nonce on.
 */
class PalNoncePlugin(private val context: Context) : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Replaced on each successful load just before its nonce is answered, so playback signals go
     * to the manager whose nonce Dart received last.
     */
    private var nonceManager: NonceManager? = null

    companion object {
        fun registerWith(context: Context, flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/pal_nonce")
            val plugin = PalNoncePlugin(context)
            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "GenerateNonce" -> {
                // allowStorage defaults to false when Dart omits it.
                val consent = ConsentSettings.builder().allowStorage(call.argument<Boolean>("allowStorage") ?: false).build()
                // descriptionUrl and ppid are passed on without checks. A missing one reaches the
                // builder as null.
                val request = NonceRequest.builder()
                    .descriptionURL(call.argument<String>("descriptionUrl"))
                    .ppid(call.argument<String>("ppid"))
                    .build()
                // A new loader is made for each call. onMethodCall returns before the nonce
                // exists, and the call is answered later by whichever listener fires.
                NonceLoader(context.applicationContext, consent).loadNonceManager(request)
                    .addOnSuccessListener { manager ->
                        nonceManager = manager
                        result.success(manager.nonce)
                    }
                    .addOnFailureListener { e -> result.error("NONCE_FAILED", e.message, null) }
            }
            "SendPlaybackStart" -> {
                // With no manager yet, nothing is sent, but the call is still answered with
                // success. The same holds for SendPlaybackEnd.
                nonceManager?.sendPlaybackStart()
                result.success(null)
            }
            "SendPlaybackEnd" -> {
                nonceManager?.sendPlaybackEnd()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
