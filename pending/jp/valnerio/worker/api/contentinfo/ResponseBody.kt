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
         * Returns null for null input or any parse error, including a missing data object.
         */
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            try {
                return ResponseBody(JsonHelpers.optString("status", json), JsonHelpers.optString("message", json), ResponseData.fromJson(json.getJSONObject("data")))
            } catch (e: Exception) {
                return null
            }
        }
    }
}
