/*
 * Parses one beacon record from a JSON object, reading scalar fields through LibraryUtil's opt
 * helpers and three nested arrays through the Content, Usergroup and Group parsers. Each array is
 * optional: a missing key or a JSON null leaves an empty list. Elements whose parser returns null
 * are dropped. Any exception during parsing, such as an array element that is not an object, makes
 * the whole result null rather than a partial record.
 */
package jp.valnerio.worker.api.wildcardbeacon

import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.Group
import jp.valnerio.worker.api.Usergroup
import app.util.LibraryUtil
import org.json.JSONObject

data class ResponseData(
    val beaconId: Long,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val proximity: Int,
    val groupIds: String,
    val groups: List<Group>,
    val usergroups: List<Usergroup>,
    val contents: List<Content>,
    val attributesJson: String
) {
    companion object {
        /**
         * A null input returns null without throwing, the same result a parse failure gives.
         */
        fun fromJson(json: JSONObject?): ResponseData? {
            if (json == null) {
                return null
            }

            try {
                val contents: MutableList<Content> = ArrayList<Content>()
                // isNull is true both for a missing key and for a JSON null value, so either gives
                // an empty list; a value that is not an array makes getJSONArray throw, and the
                // method returns null.
                if (!json.isNull("contents")) {
                    val array = json.getJSONArray("contents")
                    (0..array.length() - 1).map { e -> array.getJSONObject(e) }.forEach { e ->
                        val content = Content.fromJson(e)
                        // Skipping null entries means three contents with one that fails to parse
                        // give a list of two, so list positions no longer match the JSON array.
                        if (content != null) {
                            contents.add(content)
                        }
                    }
                }

                // Built the same way as contents: an absent or null key gives an empty list, and
                // unparsable entries are skipped.
                val usergroups: MutableList<Usergroup> = ArrayList()
                if (!json.isNull("usergroups")) {
                    val array = json.getJSONArray("usergroups")
                    (0..array.length() - 1).map { e -> array.getJSONObject(e) }.forEach { e ->
                        val usergroup = Usergroup.fromJson(e)
                        if (usergroup != null) {
                            usergroups.add(usergroup)
                        }
                    }
                }

                // Built the same way again; this parsed list sits beside the raw group_ids string
                // and is not derived from it.
                val groups: MutableList<Group> = ArrayList<Group>()
                if (!json.isNull("groups")) {
                    val array = json.getJSONArray("groups")
                    (0..array.length() - 1).map { e -> array.getJSONObject(e) }.forEach { e ->
                        val group = Group.fromJson(e)
                        if (group != null) {
                            groups.add(group)
                        }
                    }
                }

                // The JSON key "id" fills beaconId and "attributes" fills attributesJson. The
                // other fields use snake_case keys matching their names.
                return ResponseData(
                    LibraryUtil.optLong(json, "id"),
                    LibraryUtil.optString(json, "name"),
                    LibraryUtil.optDouble(json, "latitude"),
                    LibraryUtil.optDouble(json, "longitude"),
                    LibraryUtil.optDouble(json, "altitude"),
                    LibraryUtil.optInt(json, "proximity"),
                    LibraryUtil.optString(json, "group_ids"),
                    groups,
                    usergroups,
                    contents,
                    LibraryUtil.optString(json, "attributes")
                )

            } catch (e: Exception) {
                // The stack trace is printed and null returned, so the caller cannot tell a
                // malformed record from a missing one.
                e.printStackTrace()
                return null
            }
        }
    }
}
