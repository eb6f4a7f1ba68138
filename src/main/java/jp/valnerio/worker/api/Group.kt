/*
 * Builds a Group from one JSON object of a server list, reading each field by its snake_case key
 * through LibraryUtil; null input gives null.
 */
package jp.valnerio.worker.api

import app.util.LibraryUtil
import org.json.JSONObject

/** A beacon group of the server's lists; the id lists stay comma-separated strings. */
data class Group(
    val groupId: Long,
    val name: String,
    val groupType: Int,
    val extraInfo: String,
    val contentIds: String,
    val conditionalContentIds: String,
    val usergroupIds: String
) {
    companion object {
        fun fromJson(json: JSONObject?): Group? {
            json ?: return null
            return try {
                // group_id is read with -1 passed to optLong as the fallback argument. A read that
                // throws is printed and yields null, which parseList skips.
                Group(
                    LibraryUtil.optLong(json, "group_id", -1),
                    LibraryUtil.optString(json, "name"),
                    LibraryUtil.optInt(json, "group_type"),
                    LibraryUtil.optString(json, "extra_info"),
                    LibraryUtil.optString(json, "content_ids"),
                    LibraryUtil.optString(json, "conditional_content_ids"),
                    LibraryUtil.optString(json, "usergroup_ids")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
