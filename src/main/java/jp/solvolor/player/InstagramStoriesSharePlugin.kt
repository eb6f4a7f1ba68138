/*
 * Shares an image file to another app's stories screen through an explicit share intent. For
 * shareToInstagramStories, onMethodCall reads a file path, an app id and two background colors
 * from the call arguments and hands them to shareToInstagram. It replies with a map holding a
 * success flag and, on failure, an error text. shareToInstagram needs an attached activity, an
 * existing file and a FileProvider registered under the package name plus ".fileprovider". It
 * returns false when the activity, the file or a receiving app is missing.
 */
package jp.solvolor.player

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File

/**
 * The same channel name is bound in registerWith and in onAttachedToEngine. Both bindings point at
 * this instance, so the later one replaces the earlier.
 */
class InstagramStoriesSharePlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Assigned only in onAttachedToEngine; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private var activity: Activity? = null
    
    companion object {
        fun registerWith(flutterEngine: io.flutter.embedding.engine.FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/instagram_stories_share");
            val plugin = InstagramStoriesSharePlugin()

            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin);
        }
    }
    
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "com.solvolor-annex/methods/instagram_stories_share")
        channel.setMethodCallHandler(this)
    }
    
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
    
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
    
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "shareToInstagramStories" -> {
                // Missing colors default to "#000000" and a missing app id to an empty string;
                // only filePath is required.
                val facebookAppId = call.argument<String>("facebookAppId") ?: ""
                val filePath = call.argument<String>("filePath")
                val topColor = call.argument<String>("topColor") ?: "#000000"
                val bottomColor = call.argument<String>("bottomColor") ?: "#000000"
                
                if (filePath != null) {
                    val success = shareToInstagram(facebookAppId, filePath, topColor, bottomColor)
                    if (success) {
                        result.success(mapOf("success" to true))
                    } else {
                        // A false result covers every failure inside shareToInstagram (no
                        // activity, missing file or no app to receive the intent) under this
                        // single error text.
                        result.success(mapOf("success" to false, "error" to "Failed to open Instagram"))
                    }
                } else {
                    result.success(mapOf("success" to false, "error" to "Image data is null"))
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }
    
    fun shareToInstagram(facebookAppId: String, filePath: String, topColor: String, bottomColor: String): Boolean {
        val activity = this.activity ?: return false
        
        // ファイルからURIを作成
        val file = File(filePath)
        if (!file.exists()) {
            return false
        }
        
        // The file must lie under a path the FileProvider exposes; otherwise getUriForFile throws
        // IllegalArgumentException, which is not caught here.
        val contentUri = FileProvider.getUriForFile(
            activity.applicationContext,
            "${activity.packageName}.fileprovider",
            file
        )
        
        // Instagram Stories用のIntentを作成
        val intent = Intent("com.instagram.share.ADD_TO_STORY")
        // The MIME type is fixed to image/png, whatever the file actually holds.
        intent.setDataAndType(contentUri, "image/png")
        intent.putExtra("source_application", facebookAppId)
        intent.putExtra("top_background_color", topColor)
        intent.putExtra("bottom_background_color", bottomColor)
        // The read grant lets the receiving app open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        
        // Instagramアプリが存在するかチェック
        val packageManager = activity.packageManager
        // startActivity runs only when resolveActivity finds a handler for the action, which
        // avoids ActivityNotFoundException when none is installed.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            activity.startActivity(intent)
            return true
        }
        
        return false
    }
}
