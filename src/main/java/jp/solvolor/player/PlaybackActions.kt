/*
 * Bridges a Flutter method channel to the Treasure Data Android SDK. onMethodCall routes three
 * methods: InitializeSDKs configures the shared TreasureData instance through setup, SendEvent
 * records a map as an event, and GetParameters returns the carrier name and the SDK's UUID. The
 * ActivityAware callbacks set and clear the current Activity. That activity is the context for
 * setup and the carrier lookup, and it hosts lifecycle callbacks that upload queued events on
 * pause and stop. Event sending, parameter reads and flushing all go through sharedInstance(),
 * which setup initializes.
 */
package jp.solvolor.player

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import androidx.annotation.NonNull
import channel.PlaybackSession
import com.treasuredata.android.TDCallback
import com.treasuredata.android.TreasureData
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaybackActions :
    FlutterPlugin,
    MethodCallHandler,
    ActivityAware {
    /**
     * Null while detached, in which case setup is skipped and getCarrierName returns an empty
     * string.
     */
    private var activity: Activity? = null

    /**
     * Registered on the Application, so it hears every activity in the app, not only the host; one
     * trip to the background hits both paused and stopped, calling flush twice.
     */
    private val lifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

            override fun onActivityStarted(activity: Activity) = Unit

            override fun onActivityResumed(activity: Activity) = Unit

            override fun onActivityPaused(activity: Activity) {
                flush()
            }

            override fun onActivityStopped(activity: Activity) {
                flush()
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) = Unit
        }

    fun sendEvent(arguments: Map<String, Any?>) {
        trackEvent(
            arguments = arguments,
        )
    }

    /**
     * Works on a copy, so the caller's map is left unchanged. For example {"rbt_uuid":"a","x":1}
     * is sent as {"x":1,"td_uuid":"a"}.
     */
    fun trackEvent(
        arguments: Map<String, Any?>,
    ) {
        val params = arguments.toMutableMap()
        val rbtUuid = params["rbt_uuid"] as? String
        if (rbtUuid != null) {
            // The uuid is sent under the "td_uuid" key instead of "rbt_uuid".
            params["td_uuid"] = rbtUuid
        }

        // Runs even when rbt_uuid was not a String, so a non-string value is dropped with no
        // td_uuid added.
        params.remove("rbt_uuid")

        // Success and failure are both ignored, so the Dart caller never learns whether the event
        // was accepted.
        TreasureData.sharedInstance().addEventWithCallback(
            "temporary",
            "v8_events",
            params,
            object : TDCallback {
                override fun onSuccess() {
                    // Intentionally left blank
                }

                override fun onError(errorCode: String?, error: Exception?) {
                    // Intentionally left blank
                }
            },
        )
    }

    /**
     * Reads the SIM operator name through the attached activity; a missing activity or any
     * exception yields an empty string.
     */
    fun getCarrierName(): String {
        val currentActivity = activity ?: return ""
        return try {
            val telephonyManager =
                currentActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.simOperatorName
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The endpoint and keys are set on the TreasureData class first, then the shared instance is
     * created from the context, then that instance is configured.
     */
    fun setup(context: Context, target: String?) {
        TreasureData.initializeApiEndpoint(resolveEndpoint(target))
        TreasureData.initializeDefaultApiKey("rbt")
        TreasureData.initializeEncryptionKey("")
        TreasureData.initializeSharedInstance(context, "rbt")

        TreasureData.disableLogging()

        // These defaults are the same database and table that trackEvent names explicitly.
        TreasureData.sharedInstance().setDefaultDatabase("temporary")
        TreasureData.sharedInstance().setDefaultTable("v8_events")
        TreasureData.sharedInstance().enableAutoAppendUniqId()
        TreasureData.sharedInstance().enableAutoAppendModelInformation()
        TreasureData.sharedInstance().enableAutoAppendAppInformation()
        TreasureData.sharedInstance().enableAutoAppendLocaleInformation()
        TreasureData.sharedInstance().enableServerSideUploadTimestamp()
        TreasureData.sharedInstance().enableAutoAppendRecordUUID("device_id")
    }

    /**
     * onMethodCall passes the current activity here, so InitializeSDKs before attachment
     * configures nothing yet still answers success.
     */
    fun setupIfAttached(context: Context?, target: String?) {
        if (context == null) {
            return
        }

        setup(context, target)
    }

    private fun flush() {
        TreasureData.sharedInstance().uploadEvents()
    }

    override fun onAttachedToEngine(
        @NonNull binding: FlutterPlugin.FlutterPluginBinding,
    ) {
        // Intentionally left blank
    }

    override fun onMethodCall(
        @NonNull call: MethodCall,
        @NonNull result: Result,
    ) {
        val method = call.method ?: return
        when {
            method == PlaybackSession.InitializeSDKs.methodName() -> {
                // The cast checks only that arguments is a Map; key and value types are not
                // verified.
                val arguments = call.arguments as? Map<String, Any?>
                val target = arguments?.get("target") as? String
                setupIfAttached(activity, target)
                result.success(1)
            }

            method == PlaybackSession.SendEvent.methodName() -> {
                val arguments = call.arguments as? Map<String, Any?>
                // Only a map argument is forwarded and answered.
                if (arguments != null) {
                    sendEvent(arguments)
                    result.success(1)
                }
            }

            method == PlaybackSession.GetParameters.methodName() -> {
                val params = mutableMapOf<String, Any?>()

                params["td_carrier"] = getCarrierName()

                // The SDK's UUID goes out under rbt_uuid, the same key trackEvent renames to
                // td_uuid when events come back in.
                params["rbt_uuid"] = TreasureData.sharedInstance().getUUID()

                // Launching on Dispatchers.Main posts the reply to the main thread after
                // onMethodCall has returned.
                CoroutineScope(Dispatchers.Main).launch {
                    result.success(params)
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(
        @NonNull binding: FlutterPlugin.FlutterPluginBinding,
    ) {
        // Intentionally left blank
    }

    /**
     * Attach and reattach register the callbacks; each detach path unregisters before clearing
     * activity, so the object is never registered twice.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activity?.application?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * A configuration change unregisters against the old activity;
     * onReattachedToActivityForConfigChanges then registers against the new one.
     */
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

    companion object {
        private val TAG = PlaybackActions::class.java.simpleName
        private const val PROD_ENDPOINT = "https://rbt.example/temporary/v8_events"
        private const val STAGING_ENDPOINT = "https://rbt-staging.example/temporary/v8_events"

        /**
         * Only the exact string "prod" selects production; null or any other value, such as
         * "Prod", selects staging.
         */
        private fun resolveEndpoint(target: String?): String =
            if (target == "prod") PROD_ENDPOINT else STAGING_ENDPOINT

        // Registers the plugin and its method channel with the given engine.
        fun registerWith(flutterEngine: FlutterEngine) {
            val channel =
                MethodChannel(
                    flutterEngine.dartExecutor.binaryMessenger,
                    "com.solvolor-annex/methods/treasure_data",
                )
            // A single instance is both the channel's handler and an engine plugin, so the
            // engine's activity callbacks reach the object that answers calls.
            val plugin = PlaybackActions()
            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin)
        }
    }
}
