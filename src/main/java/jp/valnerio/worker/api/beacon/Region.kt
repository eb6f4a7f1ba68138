/*
 * Builds a beacon Region from a JSON object holding uuid, major and minor. It returns null for
 * null input or on an exception.
 */
package jp.valnerio.worker.api.beacon

import org.json.JSONObject
import app.util.LibraryUtil

data class Region(
    val uuid: String,
    val major: Int,
    val minor: Int
) {
  companion object {
    fun fromJson(json: JSONObject?): Region? {
      if (json == null) return null
      try {
        return Region(
            LibraryUtil.optString(json, "uuid"),
            LibraryUtil.optInt(json, "major"),
            LibraryUtil.optInt(json, "minor")
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return null
    }
  }
}
