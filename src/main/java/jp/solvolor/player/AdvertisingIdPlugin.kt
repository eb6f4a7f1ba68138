/*
 * Answers advertising-ID requests from Dart on the advertising method channel. registerWith sets
 * the channel handler and adds the plugin to the engine, so the activity lifecycle callbacks keep
 * the activity field current. fetchAdvertisingId needs that activity. It runs the blocking lookup
 * on the IO dispatcher, while the reply is sent from the main thread.
 */
package jp.solvolor.player

import android.app.Activity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import common.AdvertisingMethod
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Advertising identifier 取得用
 */
class AdvertisingIdPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  companion object AdvertisingIdPluginCompanion {
    private val TAG: String = AdvertisingIdPlugin::class.java.simpleName
    fun registerWith(flutterEngine: FlutterEngine) {
      val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/advertising")
      val plugin = AdvertisingIdPlugin()
      channel.setMethodCallHandler(plugin)
      // LifeCycleに加える(Activityのライフサイクルが更新されるようにする)
      flutterEngine.plugins.add(plugin)
    }
  }
  /**
   * Non-null only while an activity is attached; with none, the lookup yields an empty string.
   */
  private var activity: Activity? = null

  /**
   * Left empty because the channel is created in registerWith, not from this binding.
   */
  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val method = call.method ?: return
    when (method) {
      // Always answers true, without prompting the user.
      AdvertisingMethod.RequestAuthorization.methodName -> result.success(true)
      AdvertisingMethod.GetAdvertisingIdentifier.methodName -> {
        // Launched on Main so result.success is called on the main thread; fetchAdvertisingId
        // itself switches to IO.
        CoroutineScope(Dispatchers.Main).launch {
          result.success(fetchAdvertisingId())
        }
      }
      else -> result.notImplemented()
    }
  }

  /**
   * Advertising Identifier を非同期的に取得するメソッド
   */
  private suspend fun fetchAdvertisingId(): String = withContext(Dispatchers.IO) {
    try {
      // getAdvertisingIdInfo blocks, hence the IO dispatcher; a null activity leaves identifier
      // null.
      val identifier = activity?.let {
        AdvertisingIdClient.getAdvertisingIdInfo(it)
      }
      // Limit Ad Tracking
      if(identifier?.isLimitAdTrackingEnabled == true) {
        // With limited ad tracking the ID is withheld and an empty string is returned.
        Log.d(TAG, "isLimitAdTrackingEnabled")
        return@withContext ""
      }
      // An empty string also stands for no activity, no ID, or any exception below, so Dart cannot
      // tell these cases apart.
      identifier?.id ?: ""
    } catch (e: Exception) {
      Log.d(TAG, "getAdvertisingId exception " + e)
      ""
    }
  }
}
