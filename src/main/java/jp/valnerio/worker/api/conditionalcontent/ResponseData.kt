/*
 * Parses the payload of the conditional content reply: whether the condition is met, the next
 * expiry and an optional content object. It hands the content object to Content.fromJson.
 */
package jp.valnerio.worker.api.conditionalcontent

import app.util.LibraryUtil
import jp.valnerio.worker.api.Content
import org.json.JSONObject

data class ResponseData(
    val conditionSatisfied: Boolean,
    val expires: Long,
    val content: Content?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseData? {
            if (json == null) return null

            return try {

                // isNull is true both for a missing key and for JSON null, so either gives null
                // content. A content value that is not an object makes getJSONObject throw.
                val content = if(!json.isNull("content")) {
                    Content.fromJson(json.getJSONObject("content"))
                } else {
                    null
                }

                ResponseData(
                    conditionSatisfied = LibraryUtil.optBoolean(json, "condition_satisfied"),
                    expires = LibraryUtil.optLong(json, "expires"),
                    content = content
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception yields null data. The caller then stops before notifying or
                // updating the expiry.
                null
            }
        }
    }
}
