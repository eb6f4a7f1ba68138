/*
 * Turns the get_monitoring_beacons JSON into ResponseBody and its ResponseData.
 * ResponseBody.fromJson reads status and message, then hands the data object to
 * ResponseData.fromJson. That method reads the scalar settings, the holiday strings and five
 * arrays, using parseList with each element type's own fromJson. ResponseData.fromJson has no try
 * of its own, so its exceptions end in ResponseBody's catch.
 */
package jp.valnerio.worker.api.beacon

import app.util.LibraryUtil
import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.Group
import jp.valnerio.worker.api.Usergroup
import jp.valnerio.worker.api.parseList
import org.json.JSONObject

/** The reply to get_monitoring_beacons. */
data class ResponseBody(
    val status: String,
    val message: String,
    val data: ResponseData?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            json ?: return null
            return try {
                // data is null when the member is absent or JSON null. Otherwise, a failure
                // anywhere in ResponseData makes the whole reply null through the catch below.
                ResponseBody(
                    LibraryUtil.optString(json, "status"),
                    LibraryUtil.optString(json, "message"),
                    if (json.isNull("data")) null else ResponseData.fromJson(json.getJSONObject("data"))
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}

/** The beacon list with its groups, contents, geofences and holidays, and the next interval. */
data class ResponseData(
    val interval: Int,
    val range: Int,
    val locationDistanceThreshold: Double,
    val maskBeaconId: Int,
    val maskRssi: Int,
    val locationDigits: Int,
    val attributeParams: String,
    val holiday: List<String>,
    val contents: List<Content>,
    val usergroups: List<Usergroup>,
    val groups: List<Group>,
    val geofences: List<Geofence>,
    val beacons: List<Beacon>
) {
    companion object {
        fun fromJson(json: JSONObject): ResponseData {
            val holidays = mutableListOf<String>()
            // A missing or null holiday member leaves the list empty; otherwise each element is
            // read with getString, in array order.
            if (!json.isNull("holiday")) {
                val array = json.getJSONArray("holiday")
                for (i in 0 until array.length()) holidays.add(array.getString(i))
            }
            // range is read with -1 as its fallback argument. In each of the five arrays, an entry
            // whose fromJson gives null is skipped, so one bad beacon does not empty the list.
            return ResponseData(
                LibraryUtil.optInt(json, "interval"),
                LibraryUtil.optInt(json, "range", -1),
                LibraryUtil.optDouble(json, "location_distance_threshold"),
                LibraryUtil.optInt(json, "mask_beacon_id"),
                LibraryUtil.optInt(json, "mask_rssi"),
                LibraryUtil.optInt(json, "location_digits"),
                LibraryUtil.optString(json, "attribute_params"),
                holidays,
                json.parseList("contents") { Content.fromJson(it) },
                json.parseList("usergroups") { Usergroup.fromJson(it) },
                json.parseList("groups") { Group.fromJson(it) },
                json.parseList("geofences") { Geofence.fromJson(it) },
                json.parseList("beacons") { Beacon.fromJson(it) }
            )
        }
    }
}
