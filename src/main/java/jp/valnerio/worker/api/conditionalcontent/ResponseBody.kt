/*
 * Parses the top-level JSON reply of the conditional content query into a status, an optional
 * message and optional data. ResponseData.fromJson parses the nested payload.
 */
package jp.valnerio.worker.api.conditionalcontent

import app.util.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String?,
    val data: ResponseData?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            // A null input returns null at once, which getConditionalContent treats as an unusable
            // reply.
            if (json == null) return null

            // A missing or non-object "data" gives null data; the status and message are kept.
            return try {
                ResponseBody(
                    status = LibraryUtil.optString(json, "status"),
                    message = LibraryUtil.optString(json, "message"),
                    data = ResponseData.fromJson(json.optJSONObject("data"))
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception while building the object gives null rather than a partial body.
                null
            }
        }
    }
}
