// Stand-in for the push SDK's geo receiver base (jp.co.evvetro.ppsdk.geo.PPGEOReceiver): the app
// declares its subclass in the manifest with ACTION_GEO_EVENT; the SDK's geo controller broadcasts
// each geo event to the app's package and this hands it to onGeoEvent.
package jp.co.evvetro.ppsdk.geo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class PPGEOReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_GEO_EVENT = "jp.co.evvetro.ppsdk.geo.GEO_EVENT"
    }

    abstract fun onGeoEvent(context: Context?, geoInfo: PPGEOResult): Boolean

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_GEO_EVENT) return
        val result = PPGEOResult.fromIntent(intent) ?: return
        onGeoEvent(context, result)
    }
}
