/*
 * Flutter host activity that runs on the engine owned by the audio service and registers the app's
 * platform-channel plugins on it. It also reports Android Auto connection changes to Dart.
 * onCreate and onNewIntent pass intents to LocalNotificationLaunchPlugin, and onResume hands the
 * current intent to PPNoticeManager. onDestroy unregisters the car listener, then stops the audio
 * service and engine.
 */
package jp.solvolor.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import car.connection.CarConnection
import com.rentedor.audioservice.AudioServicePlugin
import common.AudioServiceController
import common.CarNavigationMethod
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import jp.co.evvetro.ppsdk.core.PPSDKManager
import jp.co.evvetro.ppsdk.notice.PPNoticeManager
import jp.solvolor.player.ontimer.OnTimerPlugin
import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity(), CarConnection.Listener {

    private var carConnection: CarConnection? = null

    companion object MainActivityCompanion {
        const val INTENT_KEY_STATION_ID = "stationId"
        fun createStationIntent(context: Context, stationId: String): Intent {
            // Builds a FlutterActivity intent, then points its component at MainActivity; NEW_TASK
            // lets a non-activity context start it, and the station ID travels as the stationId
            // extra.
            return FlutterActivity.withNewEngine().build(context).apply {
                component = ComponentName(context.applicationContext, MainActivity::class.java)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(INTENT_KEY_STATION_ID, stationId)
            }
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Generated plugins are registered first, then the app's own channels; each registerWith
        // sets its handlers on this engine.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        PlaybackActions.registerWith(flutterEngine)
        AdvertisingIdPlugin.registerWith(flutterEngine)
        EvveTroPlugin.registerWith(flutterEngine)
        LegacyDataAccessPlugin.registerWith(flutterEngine)
        OnTimerPlugin.registerWith(flutterEngine)
        DevicePlugin.registerWith(flutterEngine)
        KarteSetupPlugin.registerWith(this, flutterEngine)
        ValneRioPlugin.registerWith(flutterEngine)
        BluetoothHeadsetPlugin.registerWith(flutterEngine)
        Klop2Plugin.registerWith(this, flutterEngine)
        InstagramStoriesSharePlugin.registerWith(flutterEngine)
        PalNoncePlugin.registerWith(this, flutterEngine)
        AudioServiceControlPlugin.registerWith(flutterEngine)
        LocalNotificationLaunchPlugin.registerWith(flutterEngine)
    }

    private fun sendCarNavigationState(connected: Boolean) {
        // A new channel is built on each call; with no engine attached, the state is dropped
        // without notice.
        val channel = flutterEngine?.dartExecutor?.binaryMessenger?.let {
            io.flutter.plugin.common.MethodChannel(it, "com.solvolor-annex/methods/car_navigation_connected")
        }
        // Dart receives the IsAndroidAutoConnected method with a map holding
        // isCarNavigationConnected.
        channel?.invokeMethod(
            CarNavigationMethod.IsAndroidAutoConnected.methodName,
            mapOf<String, Any?>("isCarNavigationConnected" to connected)
        )
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // audio_service の FlutterEngine を使用する
        val flutterEngine: FlutterEngine? = AudioServicePlugin.getFlutterEngine(context)
        flutterEngine.toString()
        return flutterEngine
    }

    override fun onConnected() {
        sendCarNavigationState(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.let {
            it.action
        }
        intent?.extras.toString()

        // Hands the launch intent to the local-notification plugin; onNewIntent does the same for
        // later intents.
        LocalNotificationLaunchPlugin.handleIntent(intent)

        // 車載機器との接続状態を監視する
        carConnection = CarConnection(this).also { it.setListener(this) }.also { it.register() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener registered in onCreate.
        carConnection?.unregister()
        if (isFinishing) {
        }
        // Runs on every destroy, whether or not isFinishing is true.
        AudioServiceController.stopForegroundServiceAndDisposeFlutterEngine(this, "onDestroy")
    }

    override fun onDisconnected() {
        sendCarNavigationState(false)
    }

    override fun onNewIntent(intent: Intent) {
        LocalNotificationLaunchPlugin.handleIntent(intent)
        super.onNewIntent(intent)

        // Notificationからのintentを引き受ける
        if (intent.action == "SELECT_NOTIFICATION") {
            // Replacing the stored intent lets onResume pass this notification intent to
            // PPNoticeManager instead of the original launch intent.
            setIntent(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results to the SDK manager after FlutterActivity's own handling.
        PPSDKManager
            .sharedManager(applicationContext)
            .onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    public override fun onResume() {
        super.onResume()
        val intent = this.intent
        // Runs on every resume with whatever intent is current, so the same intent is passed again
        // on later resumes.
        PPNoticeManager.onNoticeClick(intent, applicationContext)
    }
}
