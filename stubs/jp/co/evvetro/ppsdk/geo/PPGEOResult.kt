// Stand-in for the push SDK's geo event result (jp.co.evvetro.ppsdk.geo.PPGEOResult): read from the
// extras of the geo work intent.
package jp.co.evvetro.ppsdk.geo

import android.content.Intent

class PPGEOResult(val geoId: Int, val geoName: String?, val geoTags: String?, val geoEvent: PPGEOEvent) {

    enum class PPGEOEvent(val value: String) {
        AT("at"), INSIDE("inside"), LEFT("left");

        companion object {
            fun of(value: String?): PPGEOEvent? = values().firstOrNull { it.value == value }
        }
    }

    fun toIntent(intent: Intent): Intent = intent
        .putExtra(EXTRA_GEO_ID, geoId)
        .putExtra(EXTRA_GEO_NAME, geoName)
        .putExtra(EXTRA_GEO_TAGS, geoTags)
        .putExtra(EXTRA_GEO_EVENT, geoEvent.value)

    companion object {
        const val EXTRA_GEO_ID = "geo_id"
        const val EXTRA_GEO_NAME = "geo_name"
        const val EXTRA_GEO_TAGS = "geo_tags"
        const val EXTRA_GEO_EVENT = "geo_event"

        /** Null when the intent names no known event. */
        @JvmStatic
        fun fromIntent(intent: Intent): PPGEOResult? {
            val event = PPGEOEvent.of(intent.getStringExtra(EXTRA_GEO_EVENT)) ?: return null
            return PPGEOResult(intent.getIntExtra(EXTRA_GEO_ID, -1), intent.getStringExtra(EXTRA_GEO_NAME),
                intent.getStringExtra(EXTRA_GEO_TAGS), event)
        }
    }
}
