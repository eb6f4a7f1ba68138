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

            // When "data" is missing or not an object, data is null and the status and
            // message are still returned.
            try {
                return ResponseBody(
                    LibraryUtil.optString(json, "status"),
                    LibraryUtil.optString(json, "message"),
                    json.optJSONObject("data")?.let { ResponseData.fromJson(it) }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
