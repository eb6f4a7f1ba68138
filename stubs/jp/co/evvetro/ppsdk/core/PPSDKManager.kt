// Stand-in for the geo/notice push SDK's manager (jp.co.evvetro.ppsdk.core.PPSDKManager), whose core
// is missing here. Not the vendor's SDK: it keeps the SDK context, asks for the permissions the
// start flags name, starts the service (notice channel, state) and answers the start callback; geo
// events and notices then flow through PP3GGeoService / PPNoticeManager to the app's receivers.
package jp.co.evvetro.ppsdk.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import jp.co.evvetro.ppsdk.core.interfaces.PP3CAppSettingAccessorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CDebugLogGeneratorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CPPSdkState
import jp.co.evvetro.ppsdk.core.interfaces.PP3CPPSdkStateAccessorIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CSDKContextIF
import jp.co.evvetro.ppsdk.core.interfaces.PP3CUserDataAccessorIF
import jp.co.evvetro.ppsdk.geo.l2.PP3GGeoController
import jp.co.evvetro.ppsdk.notice.l2.PP3NNoticeController
import jp.co.evvetro.ppsdk.notice.util.NoticeChannelUtil

class PPSDKManager private constructor(context: Context) : PP3CPPSdkStateAccessorIF {

    companion object {
        const val TAG = "PPSDK"
        const val REQUEST_CODE_PERMISSION = 3001
        const val CODE_SUCCESS = "0"
        private const val PREFS = "jp.co.evvetro.ppsdk"
        private const val KEY_DEVICE_TOKEN = "device_token"
        const val META_NOTICE_LABEL = "jp.evvetro.ppsdk3.android.notice.label"

        private var instance: PPSDKManager? = null

        val sdkContext: PP3CSDKContextIF?
            get() = instance?.context

        @JvmStatic
        @Synchronized
        fun sharedManager(context: Context): PPSDKManager {
            return instance ?: PPSDKManager(context.applicationContext).also {
                instance = it
                PP3GGeoController.SharedInstance.getInstance().mSdkContext = it.context
                PP3NNoticeController.SharedInstance.getInstance().mSdkContext = it.context
            }
        }
    }

    val context: PP3CSDKContextIF = SdkContext(context)

    override var ppSdkState: PP3CPPSdkState = PP3CPPSdkState.STOP
        private set

    var geoServiceFlag: Boolean = false
        private set

    private var pendingListener: ((String, String) -> Unit)? = null

    /** Asks for the permissions whose flag is "true" and not yet granted, then starts. */
    fun serviceStart(activity: Activity, settings: HashMap<String, String>, listener: ((String, String) -> Unit)?) {
        val wanted = ArrayList<String>()
        if (settings["isRequestLocationPermit"] == "true") {
            wanted.add(Manifest.permission.ACCESS_FINE_LOCATION)
            wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (settings["isRequestBackgroundLocationPermit"] == "true" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wanted.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        if (settings["isRequestBluetoothPermit"] == "true" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wanted.add(Manifest.permission.BLUETOOTH_SCAN)
        }
        val missing = wanted.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            pendingListener = listener
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE_PERMISSION)
            return
        }
        start(listener)
    }

    /** Ends a start that waited for the permission dialog, whatever the user chose. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE_PERMISSION || pendingListener == null) return
        val listener = pendingListener
        pendingListener = null
        start(listener)
    }

    fun setGeoServiceFlag(flag: Boolean) {
        geoServiceFlag = flag
        context.debugLogGenerator.generateDebugLog("debug", "geo service flag: $flag", null)
    }

    private fun start(listener: ((String, String) -> Unit)?) {
        ppSdkState = PP3CPPSdkState.RUN
        try {
            NoticeChannelUtil.createNoticeChannel(context)
        } catch (e: Exception) {
            context.debugLogGenerator.storeErrorLog(e)
        }
        listener?.invoke(CODE_SUCCESS, "service started")
    }

    private class SdkContext(override val applicationContext: Context) : PP3CSDKContextIF {
        override val appSettingAccessor = object : PP3CAppSettingAccessorIF {
            var adidVersion: String? = null
            override fun setAdidVer(ver: String) {
                adidVersion = ver
            }

            override val noticeLabel: String
                get() {
                    val info = applicationContext.packageManager.getApplicationInfo(
                        applicationContext.packageName, PackageManager.GET_META_DATA)
                    return info.metaData?.getString(META_NOTICE_LABEL)
                        ?: throw IllegalStateException("no notice label")
                }
        }

        override val debugLogGenerator = object : PP3CDebugLogGeneratorIF {
            override fun generateDebugLog(level: String, message: String, extra: Any?) {
                if (level == "error") Log.e(TAG, message) else Log.d(TAG, message)
            }

            override fun storeErrorLog(e: Exception) {
                Log.e(TAG, "error", e)
            }
        }

        override val userDataAccessor = object : PP3CUserDataAccessorIF {
            override fun getDeviceToken(): String? =
                applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_TOKEN, null)
        }

        fun saveDeviceToken(token: String?) {
            applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_DEVICE_TOKEN, token).apply()
        }
    }

    /** Fetches the FCM token off the main thread and keeps it (what the SDK does on a new token). */
    fun refreshDeviceToken() {
        Thread {
            val token = NoticeChannelUtil.getDeviceToken(context.applicationContext, context)
            if (token != null && token != "device_token_error") {
                (context as SdkContext).saveDeviceToken(token)
            }
        }.start()
    }
}
