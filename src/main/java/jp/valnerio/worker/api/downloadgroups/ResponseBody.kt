package jp.valnerio.worker.api.downloadgroups

import app.util.LibraryUtil
import org.json.JSONObject

data class ResponseBody(
    val status: String,
    val message: String?,
    val data: ResponseData?
)  {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            try {
                // optJSONObject returns null when "data" is missing or not an object. Such a response
                // then keeps its status and message with null data.
                return ResponseBody(
                    status = LibraryUtil.optString(json, "status"),
                    message = LibraryUtil.optString(json, "message"),
                    data = json.optJSONObject("data")?.let { ResponseData.fromJson(it) }
                )
            } catch (e: Exception) {
                // パース失敗
            }
            return null
        }
    }
}
