package jp.valnerio.worker.api.contentinfo

import org.json.JSONObject

import unnamed.JsonHelpers

data class ResponseBody (
    val status: String,
    val message: String?,
    val data: ResponseData?
) {
    companion object {
        /**
         * Returns null for null input or any parse error. A missing data object gives null data.
         */
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            try {
                return ResponseBody(JsonHelpers.optString("status", json), JsonHelpers.optString("message", json), json.optJSONObject("data")?.let { ResponseData.fromJson(it) })
            } catch (e: Exception) {
                return null
            }
        }
    }
}
