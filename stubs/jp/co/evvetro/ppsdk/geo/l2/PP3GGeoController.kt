// Stand-in for the push SDK's geo controller (jp.co.evvetro.ppsdk.geo.l2.PP3GGeoController): takes
// the geo work of PP3GGeoService and, while the service runs with the geo flag set, broadcasts the
// event to the app's PPGEOReceiver.
package jp.co.evvetro.ppsdk.geo.l2

import android.content.Intent
import jp.co.evvetro.ppsdk.core.PPSDKManager
import jp.co.evvetro.ppsdk.core.interfaces.PP3CPPSdkState
import jp.co.evvetro.ppsdk.core.interfaces.PP3CSDKContextIF
import jp.co.evvetro.ppsdk.geo.PPGEOReceiver
import jp.co.evvetro.ppsdk.geo.PPGEOResult

class PP3GGeoController private constructor() {

    object SharedInstance {
        private val instance = PP3GGeoController()

        @JvmStatic
        fun getInstance(): PP3GGeoController = instance
    }

    var mSdkContext: PP3CSDKContextIF? = null

    fun onIntentReceive(intent: Intent) {
        val sdk = mSdkContext ?: return
        val manager = PPSDKManager.sharedManager(sdk.applicationContext)
        if (manager.ppSdkState == PP3CPPSdkState.STOP || !manager.geoServiceFlag) {
            sdk.debugLogGenerator.generateDebugLog("debug", "geo service off: event dropped", null)
            return
        }
        val result = PPGEOResult.fromIntent(intent) ?: return
        val context = sdk.applicationContext
        context.sendBroadcast(result.toIntent(Intent(PPGEOReceiver.ACTION_GEO_EVENT).setPackage(context.packageName)))
    }
}
