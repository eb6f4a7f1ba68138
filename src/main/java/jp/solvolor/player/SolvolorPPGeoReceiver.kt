/*
 * Geo event receiver for the SDK that accepts every event by returning true, with no further
 * handling.
 */
package jp.solvolor.player

import android.content.Context
import jp.co.evvetro.ppsdk.geo.PPGEOReceiver
import jp.co.evvetro.ppsdk.geo.PPGEOResult

/**
 * EvveTro GEOReceiver
 */
class SolvolorPPGeoReceiver : PPGEOReceiver() {
    override fun onGeoEvent(context: Context?, geoInfo: PPGEOResult): Boolean {
        return true
    }
}
