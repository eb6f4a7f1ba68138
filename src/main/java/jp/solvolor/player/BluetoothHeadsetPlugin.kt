/*
 * Answers a Flutter method-channel call with the names of devices connected through the Bluetooth
 * headset profile. Attaching to the engine asks the default adapter for a headset profile proxy.
 * The ProfileListener stores that proxy in headset when the service connects and nulls it when the
 * service disconnects. onMethodCall reads whatever proxy headset holds at that moment, so before
 * the listener fires the reply is an empty list. Detaching from the engine closes the proxy and
 * drops it under stateLock.
 */
package jp.solvolor.player

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import methods.BluetoothHeadsetMethod

class BluetoothHeadsetPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    private var context: Context? = null
    private var activity: Activity? = null
    private var headset: BluetoothHeadset? = null

    /**
     * initLock guards the proxy request and stateLock guards teardown; they are separate monitors,
     * so a request and a teardown do not block each other.
     */
    private val initLock = Object()
    private val stateLock = Object()

    companion object {
        fun registerWith(flutterEngine: FlutterEngine) {
            val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.solvolor-annex/methods/bluetooth_headset");
            val plugin = BluetoothHeadsetPlugin()

            channel.setMethodCallHandler(plugin)
            flutterEngine.plugins.add(plugin);
        }

        val TAG = "BluetoothHeadsetPlugin"
    }

    private fun setHeadset(headset: BluetoothHeadset?) {
        this.headset = headset
    }

    private fun clear() {
        synchronized(stateLock) {
            context = null
            // The proxy is handed back to the adapter before the field is cleared; with no adapter
            // the close is skipped, but the field is still nulled.
            headset?.let { BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(BluetoothProfile.HEADSET, it) }
            setHeadset(null)
        }
    }

    fun requestHeadsetProxy(context: Application) {
        synchronized(initLock) {
            this.context = context
            val adapter = BluetoothAdapter.getDefaultAdapter();
            // getProfileProxy answers asynchronously through profileListener; on a device with no
            // Bluetooth adapter the request is skipped and headset stays null.
            adapter?.getProfileProxy(this.context, profileListener, BluetoothProfile.HEADSET);
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.requestHeadsetProxy(binding.applicationContext as Application);
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        clear()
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

    class ProfileListener : BluetoothProfile.ServiceListener {
        internal constructor(plugin: BluetoothHeadsetPlugin) {
            this.plugin = plugin
        }

        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            // Other profile ids are ignored, so only a HEADSET connection changes the plugin's
            // state.
            if (profile == BluetoothProfile.HEADSET) {
                plugin.setHeadset(proxy as BluetoothHeadset)
            }
        }

        override fun onServiceDisconnected(profile: Int) {
            if (profile == BluetoothProfile.HEADSET) plugin.setHeadset(null)
        }

        private val plugin: BluetoothHeadsetPlugin
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            BluetoothHeadsetMethod.ConnectedDevices.methodName() -> {
                // With no proxy yet, devices is null and the loop is skipped, so the reply is an
                // empty list rather than an error; a device whose name is unavailable adds a null
                // entry.
                val devices = headset?.connectedDevices
                val ret = arrayListOf<String?>()

                devices?.forEach {
                    ret.add(it.name)
                }

                result.success(ret)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Initialized with the instance even though it is declared last, so it exists before any
     * engine attach calls requestHeadsetProxy.
     */
    private val profileListener = ProfileListener(this)

}
