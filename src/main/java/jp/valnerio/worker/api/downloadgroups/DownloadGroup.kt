/*
 * Turns one download group JSON object into an immutable value. It collects the "beacons" array as
 * strings and reads the remaining fields through LibraryUtil helpers. It returns null for null
 * input or when any exception is thrown while parsing.
 */
package jp.valnerio.worker.api.downloadgroups

import app.util.LibraryUtil
import org.json.JSONObject

data class DownloadGroup(
    val groupId: Long,
    val name: String,
    val groupType: Int,
    val extraInfo: String,
    val contentIds: String,
    val conditionalContentIds: String,
    val usergroupIds: String,
    val beacons: List<String>
) {
    companion object {
        fun fromJson(json: JSONObject?): DownloadGroup? {
            if (json == null) {
                return null
            }
            try {
                val listBeacon = mutableListOf<String>()
                // isNull is true both for a missing key and for a JSON null, so either case leaves
                // beacons as an empty list.
                if (!json.isNull("beacons")) {
                    val arrayBeacons = json.getJSONArray("beacons")
                    // For ["a","b"], indexes 0 and 1 are read in order, so the list keeps the
                    // server's order.
                    for (index in 0 until arrayBeacons.length()) {
                        listBeacon.add(arrayBeacons.getString(index))
                    }
                }
                return DownloadGroup(
                    groupId = LibraryUtil.optLong(json, "group_id"),
                    name = LibraryUtil.optString(json, "name"),
                    groupType = LibraryUtil.optInt(json, "group_type"),
                    extraInfo = LibraryUtil.optString(json, "extra_info"),
                    contentIds = LibraryUtil.optString(json, "content_ids"),
                    conditionalContentIds = LibraryUtil.optString(json, "conditional_content_ids"),
                    usergroupIds = LibraryUtil.optString(json, "usergroup_ids"),
                    beacons = listBeacon
                )
            } catch (e: Exception) {
                // An exception, such as getJSONArray failing because "beacons" is not an array,
                // ends here and the method then returns null.
                e.printStackTrace()
            }
            return null
        }
    }
}
