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
            if (json == null) return null

            // A missing "data" key makes getJSONObject throw, so the whole body becomes null and
            // the caller treats it as no response.
            return try {
                ResponseBody(
                    status = LibraryUtil.optString(json, "status"),
                    message = LibraryUtil.optString(json, "message"),
                    data = ResponseData.fromJson(json.getJSONObject("data"))
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
