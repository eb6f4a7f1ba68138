/*
 * Builds a Geofence from one JSON object of the server reply. It returns null when that object is
 * null or when building it throws.
 */
package jp.valnerio.worker.api.beacon

import org.json.JSONObject
import app.util.LibraryUtil

data class Geofence(
    val geofenceId: Long,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val radius: Double,
    val groups: String
) {

  companion object {
    /**
     * Reading the fields is left to the LibraryUtil helpers. An exception thrown while building is
     * printed, and the method then returns null.
     */
    fun fromJson(json: JSONObject?): Geofence? {
      if (json == null) return null
      try {
        return Geofence(
            LibraryUtil.optLong(json, "geofence_id"),
            LibraryUtil.optString(json, "name"),
            LibraryUtil.optDouble(json, "latitude"),
            LibraryUtil.optDouble(json, "longitude"),
            LibraryUtil.optDouble(json, "altitude"),
            LibraryUtil.optDouble(json, "radius"),
            LibraryUtil.optString(json, "groups")
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return null
    }
  }
}
