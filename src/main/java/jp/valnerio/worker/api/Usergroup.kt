/*
 * Builds a Usergroup from one JSON object. Null input, or any exception while reading, gives null,
 * and parseList then leaves the entry out.
 */
package jp.valnerio.worker.api

import app.util.LibraryUtil
import org.json.JSONObject

/** A user group of a beacon group, as the server lists it. */
data class Usergroup(
    val usergroupId: Long,
    val groupId: Long,
    val name: String,
    val extraInfo: String,
    val contentIds: String,
    val conditionalContentIds: String
) {
    companion object {
        fun fromJson(json: JSONObject?): Usergroup? {
            json ?: return null
            return try {
                // Both ids are read with -1 passed as optLong's fallback argument, as Group does
                // for group_id; the other fields come from LibraryUtil's opt helpers.
                Usergroup(
                    LibraryUtil.optLong(json, "usergroup_id", -1),
                    LibraryUtil.optLong(json, "group_id", -1),
                    LibraryUtil.optString(json, "name"),
                    LibraryUtil.optString(json, "extra_info"),
                    LibraryUtil.optString(json, "content_ids"),
                    LibraryUtil.optString(json, "conditional_content_ids")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
