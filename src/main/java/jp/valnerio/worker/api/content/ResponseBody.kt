package jp.valnerio.worker.api.content

import app.util.LibraryUtil
import org.json.JSONObject

data class ResponseBody (
        val status: String,
        val message: String?,
        val data: ResponseData?
    ) {
        companion object {
            /**
             * Returns null for null input, or when any read fails. That includes a missing or
             * non-object "data", because getJSONObject throws; the exception is dropped silently.
             */
            fun fromJson(json: JSONObject?): ResponseBody? {
                if (json == null) {
                    return null
                }
                try {
                    val status = LibraryUtil.optString(json, "status")
                    return ResponseBody(
                        status,
                        LibraryUtil.optString(json, "message"),
                        ResponseData.fromJson(json.getJSONObject("data"))
                    )
                } catch (e: Exception) {
                }
                return null
            }
        }
    }
