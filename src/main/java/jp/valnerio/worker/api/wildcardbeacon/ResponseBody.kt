package jp.valnerio.worker.api.wildcardbeacon

import app.util.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String?,
    val data: ResponseData?
) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }

            // getJSONObject throws when "data" is missing or not an object, and the catch then
            // returns null for the whole body, status included.
            try {
                return ResponseBody(
                    LibraryUtil.optString(json, "status"),
                    LibraryUtil.optString(json, "message"),
                    ResponseData.fromJson(json.getJSONObject("data"))
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
