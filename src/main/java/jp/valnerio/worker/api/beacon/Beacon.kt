/*
 * Builds a Beacon from one element of the beacons array that ResponseData.fromJson parses. Each
 * field is read by its snake_case key through LibraryUtil. A null object gives null, and any
 * exception is printed and also gives null, so only that beacon is dropped from the list.
 */
package jp.valnerio.worker.api.beacon

import app.util.LibraryUtil
import org.json.JSONObject

/** A registered beacon of get_monitoring_beacons; groups is the comma-separated group id list. */
data class Beacon(
    val beaconId: Long,
    val name: String,
    val uuid: String,
    val major: Int,
    val minor: Int,
    val address: String,
    val wildcardId: Long,
    val priority: Int,
    val isTargetbeacon: Int,
    val longitude: Double,
    val latitude: Double,
    val altitude: Double,
    val proximity: Int,
    val isPopupNg: Int,
    val attributesJson: String,
    val groups: String
) {
    companion object {
        fun fromJson(json: JSONObject?): Beacon? {
            json ?: return null
            return try {
                // is_targetbeacon is read with 1 passed as the fallback argument, unlike the other
                // integers. The attributes member is kept as text in attributesJson, and groups
                // stays a comma-separated string.
                Beacon(
                    LibraryUtil.optLong(json, "beacon_id"),
                    LibraryUtil.optString(json, "name"),
                    LibraryUtil.optString(json, "uuid"),
                    LibraryUtil.optInt(json, "major"),
                    LibraryUtil.optInt(json, "minor"),
                    LibraryUtil.optString(json, "address"),
                    LibraryUtil.optLong(json, "wildcard_id"),
                    LibraryUtil.optInt(json, "priority"),
                    LibraryUtil.optInt(json, "is_targetbeacon", 1),
                    LibraryUtil.optDouble(json, "longitude"),
                    LibraryUtil.optDouble(json, "latitude"),
                    LibraryUtil.optDouble(json, "altitude"),
                    LibraryUtil.optInt(json, "proximity"),
                    LibraryUtil.optInt(json, "is_popup_ng"),
                    LibraryUtil.optString(json, "attributes"),
                    LibraryUtil.optString(json, "groups")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
