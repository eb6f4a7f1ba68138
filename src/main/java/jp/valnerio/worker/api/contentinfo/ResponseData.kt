/*
 * Parses the data object of a content info response into an optional Content, returning null for
 * null input or on any parse error.
 */
package jp.valnerio.worker.api.contentinfo

import jp.valnerio.worker.api.Content

import org.json.JSONObject

data class ResponseData (
    val content: Content?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseData? {
            if (json == null) {
                return null
            }
            try {
                // A missing or JSON-null content key gives null content instead of failing.
                return ResponseData(if (!json.isNull("content")) Content.fromJson(json.getJSONObject("content")) else null)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
